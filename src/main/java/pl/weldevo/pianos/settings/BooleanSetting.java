/*
 * Two-choice setting: index 1 turns subtitles on and any other index turns them off; the index is
 * saved, and when unset it defaults to 0.
 */
package pl.weldevo.pianos.settings;

class BooleanSetting extends SettingItem {
    BooleanSetting(String title, String[] values, int prefKey, SettingsAdapter settingsAdapter) {
        super(title, values, prefKey, settingsAdapter);
    }

    @Override
    protected void onValueChanged(int value) {
        getSettingsAdapter().setSubtitlesOn(value == 1);
        saveValue(value);
    }

    @Override
    protected int getDefaultValue() {
        return 0;
    }
}
