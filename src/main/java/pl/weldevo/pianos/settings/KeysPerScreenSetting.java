/*
 * Keys-per-screen setting whose stored value is a spinner index; index i means i + 10 keys.
 */
package pl.weldevo.pianos.settings;

class KeysPerScreenSetting extends SettingItem {

    /**
     * The default index is the default key count less 10, so it maps back to that count.
     */
    private static final int minSize = SettingsAdapter.getDefaultKeysPerScreen() - 10;

    public KeysPerScreenSetting(String title, String[] values, int prefKey, SettingsAdapter settingsAdapter) {
        super(title, values, prefKey, settingsAdapter);
    }

    @Override
    protected void onValueChanged(int value) {
        saveValue(value);
        // spinner index 0 stands for 10 keys per screen
        getSettingsAdapter().setKeysPerScreen(value + 10);
    }

    @Override
    protected int getDefaultValue() {
        return minSize;
    }
}
