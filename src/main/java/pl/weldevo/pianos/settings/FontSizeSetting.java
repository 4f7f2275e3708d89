package pl.weldevo.pianos.settings;

class FontSizeSetting extends SettingItem {

    private static final int minSize = SettingsAdapter.getDefaultFontSize() - 10;

    public FontSizeSetting(String title, String[] values, int prefKey, SettingsAdapter settingsAdapter) {
        super(title, values, prefKey, settingsAdapter);
    }

    @Override
    protected void onValueChanged(int value) {
        saveValue(value);
        // spinner index 0 stands for font size 10
        getSettingsAdapter().setFontSize(value + 10);
    }

    @Override
    protected int getDefaultValue() {
        return minSize;
    }
}
