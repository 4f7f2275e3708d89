/*
 * Builds the three concrete setting items. Each is titled by the settings_array entry at its key
 * and given its own label array, and the key doubles as its preference key.
 */
package pl.weldevo.pianos.settings;

import android.content.res.Resources;

import pl.weldevo.pianounicorn.R;

class SettingsItemFactory {
    public static SettingItem createLanguageSetting(int key, SettingsAdapter settingsAdapter) {
        Resources resources = settingsAdapter.getResources();
        return new LanguageSetting(getSettingNames(resources)[key],
                resources.getStringArray(R.array.languages_array),
                key,
                settingsAdapter);
    }

    private static String[] getSettingNames(Resources resources) {
        return resources.getStringArray(R.array.settings_array);
    }

    public static SettingItem createKeysPerScreenSetting(int key, SettingsAdapter adapter) {
        Resources resources = adapter.getResources();

        // Labels are the strings 10 to 24, so spinner index i means i + 10 keys, e.g. index 4 is
        // 14; SettingsAdapter.getKeysPerScreen undoes the same offset.
        String[] keyCounts = new String[15];
        for (int i = 0; i < keyCounts.length; i++) {
            keyCounts[i] = Integer.toString(i + 10);
        }
        return new KeysPerScreenSetting(getSettingNames(resources)[key],
                keyCounts,
                key,
                adapter);
    }

    public static SettingItem createBooleanSetting(int key, SettingsAdapter adapter) {
        Resources resources = adapter.getResources();
        return new BooleanSetting(getSettingNames(resources)[key],
                resources.getStringArray(R.array.boolean_array),
                key,
                adapter);
    }
}
