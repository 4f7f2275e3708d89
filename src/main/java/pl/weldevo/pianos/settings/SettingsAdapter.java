/*
 * List adapter that renders each SettingItem as a title plus spinner row and links the items to
 * the activity and a private SharedPreferences file. Items save their spinner index under
 * KEY_PREFIX plus their key number (0 language, 1 keys per screen, 2 subtitles), and the adapter
 * reads those keys back itself. It also shows three overlay fragments in one container, keeping
 * each in a field so handleBack can remove the most specific one, and keeps a persisted counter
 * for ad display.
 */
package pl.weldevo.pianos.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.PianoApplication;
import pl.weldevo.pianos.ads.MoreAppsFragment;
import pl.weldevo.pianounicorn.R;

public class SettingsAdapter extends ArrayAdapter<SettingItem> {

    private static final String SHARED_PREFERENCE_SETTINGS = "SettingsManager";
    private static final String LANGUAGES_KEY = "LANGUAGES_KEY";
    private static final String KEY_PREFIX = "KEY_PREFIX";
    private static final String ADS_COUNTER_KEY = "ADS_COUNTER_KEY";

    private final PianoActivity activity;
    private final List<SettingItem> settings;
    private SettingsFragment settingsFragment;
    private MoreAppsFragment moreAppsFragment;
    private AboutFragment aboutFragment;
    private final FrameLayout container;
    private final TextView title;

    public SettingsAdapter(PianoActivity activity, FrameLayout container, TextView title) {
        super(activity, 0);
        this.activity = activity;
        this.container = container;
        this.title = title;
        settings = createSettings();
        addAll(settings);
    }

    /**
     * Static so a bare Context is enough; falls back to language_code when nothing is saved. This
     * holds the code string written by setLanguage, not the spinner index stored under key 0.
     */
    public static String getSavedLanguage(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_SETTINGS, Context.MODE_PRIVATE).getString(LANGUAGES_KEY, context.getString(R.string.language_code));
    }

    /**
     * 18 on tablets, 14 otherwise; both lie in the 10 to 24 range offered by the keys-per-screen
     * spinner.
     */
    public static int getDefaultKeysPerScreen() {
        boolean isTablet = PianoApplication.getInstance().getBaseContext().getResources().getBoolean(R.bool.isTablet);
        if (isTablet)
            return 18;
        else
            return 14;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so each row's spinner
        // is bound anew and re-reads its saved value.
        View rowView = inflater.inflate(R.layout.settings_element, parent, false);
        TextView description = rowView.findViewById(R.id.settingElementTextView);
        SettingItem settingItem = settings.get(position);
        description.setText(settingItem.getTitle());
        settingItem.bindSpinner(rowView.findViewById(R.id.settingElementSpinner));
        return rowView;
    }

    /**
     * List position, factory key and index into settings_array coincide; getKeysPerScreen and
     * isSubtitlesOn depend on keys 1 and 2.
     */
    private List<SettingItem> createSettings() {
        List<SettingItem> items = new ArrayList<>();
        items.add(SettingsItemFactory.createLanguageSetting(0, this));
        items.add(SettingsItemFactory.createKeysPerScreenSetting(1, this));
        items.add(SettingsItemFactory.createBooleanSetting(2, this));
        return items;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    /**
     * Applies the language to the activity, then saves the code under LANGUAGES_KEY for
     * getSavedLanguage.
     */
    public void setLanguage(String language) {
        activity.changeLanguage(language);
        saveLanguage(language);
    }

    private void saveLanguage(String language) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(SettingsAdapter.LANGUAGES_KEY, language).apply();
    }

    public int getPrefInt(int prefKey, int defaultValue) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        // The key is the prefix string with the number appended, e.g. key 1 becomes KEY_PREFIX1.
        return sharedPreferences.getInt(KEY_PREFIX + prefKey, defaultValue);
    }

    public void setPrefInt(int prefKey, int value) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_PREFIX + prefKey, value).apply();
    }

    public void setKeysPerScreen(int keysPerScreen) {
        activity.setKeysPerScreen(keysPerScreen);
    }

    public int getKeysPerScreen() {
        // The stored value is a spinner index, so the count is index plus 10; the default goes
        // through the same shift, e.g. a phone with nothing saved gets 14 - 10 = 4, returned as
        // 14.
        return getPrefInt(1, getDefaultKeysPerScreen() - 10) + 10;
    }

    /**
     * The adapter is given to the fragment before it is added, so its onCreateView can attach it
     * to the list.
     */
    public void showSettings() {
        title.setText(R.string.settings);
        settingsFragment = new SettingsFragment();
        settingsFragment.setAdapter(this);
        container.setVisibility(View.VISIBLE);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.settingsFragmentLayout, settingsFragment).commit();
    }

    /**
     * Removes at most one fragment per call, checked in the order about, more apps, settings, and
     * returns whether anything was removed.
     */
    public boolean handleBack() {
        if (aboutFragment != null) {
            container.setVisibility(View.INVISIBLE);
            activity.getSupportFragmentManager().beginTransaction().remove(aboutFragment).commit();
            aboutFragment = null;
            title.setText(R.string.settings);
            return true;

        } else if (moreAppsFragment != null) {
            container.setVisibility(View.INVISIBLE);
            activity.getSupportFragmentManager().beginTransaction().remove(moreAppsFragment).commit();
            moreAppsFragment = null;
            title.setText(R.string.settings);
            return true;
        }else if (settingsFragment != null) {
            container.setVisibility(View.INVISIBLE);
            activity.getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
            settingsFragment = null;
            return true;
        }
        return false;
    }

    public void showMoreApps() {
        title.setText(R.string.more_apps);
        moreAppsFragment = MoreAppsFragment.newInstance();
        container.setVisibility(View.VISIBLE);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.settingsFragmentLayout, moreAppsFragment).commit();
    }

    public void showAbout() {
        title.setText(R.string.about_title);
        aboutFragment = new AboutFragment();
        container.setVisibility(View.VISIBLE);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.settingsFragmentLayout, aboutFragment).commit();
    }

    public void setSubtitlesOn(boolean subtitlesOn) {
        activity.setSubtitles(subtitlesOn);
    }

    public boolean isSubtitlesOn() {
        // On only when key 2 holds index 1, as BooleanSetting saves it; unset means off.
        return getPrefInt(2, 0) == 1;
    }

    /**
     * Increments a persisted counter on every call and returns true on even counts, so calls
     * alternate false, true, false, starting with false.
     */
    public boolean shouldShowAd() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        int savedInt = sharedPreferences.getInt(ADS_COUNTER_KEY, 0);
        savedInt++;
        sharedPreferences.edit().putInt(ADS_COUNTER_KEY, savedInt).apply();
        return savedInt % 2 == 0;
    }
}
