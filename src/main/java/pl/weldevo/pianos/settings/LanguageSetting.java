/*
 * Language setting whose spinner index picks a code from languages_codes_array; a change applies
 * that code through the adapter and saves the index.
 */
package pl.weldevo.pianos.settings;

import pl.weldevo.pianounicorn.R;

class LanguageSetting extends SettingItem {
    LanguageSetting(String title, String[] values, int prefKey, SettingsAdapter settingsAdapter) {
        super(title, values, prefKey, settingsAdapter);
    }

    @Override
    protected void onValueChanged(int index) {
        // Relies on the codes array having the same order as the languages_array labels shown in
        // the spinner.
        String[] languageCodes = getSettingsAdapter().getResources().getStringArray(R.array.languages_codes_array);
        getSettingsAdapter().setLanguage(languageCodes[index]);
        saveValue(index);
    }

    @Override
    protected int getDefaultValue() {
        String languageCode = getSettingsAdapter().getResources().getString(R.string.language_code);
        String[] languageCodes = getSettingsAdapter().getResources().getStringArray(R.array.languages_codes_array);
        // The default is the position of the current language_code in the codes array, for example
        // 2 if it is the third entry, or 0 with no match.
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(languageCode)) {
                return i;
            }
        }
        return 0;
    }

}
