/*
 * Activity helpers. One builds an error-logging consumer for Rx subscriptions; the other compares
 * the saved language with the language code of the current resources and, if they differ, applies
 * the saved locale and recreates the activity.
 */
package pl.weldevo.pianos.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import io.reactivex.functions.Consumer;

import java.util.Locale;

import pl.weldevo.pianos.settings.SettingsAdapter;
import pl.weldevo.pianounicorn.R;

public class LanguageUtils {

    public static Consumer<? super Throwable> logError(String message) {
        return throwable -> Log.e("devuser", message, throwable);
    }

    /**
     * Returns true only when the locale was switched and a recreate was requested; a matching
     * language returns false and changes nothing.
     */
    public static boolean updateLocale(Activity activity) {
        String savedLanguage = SettingsAdapter.getSavedLanguage(activity);
        if (!savedLanguage.equals(activity.getResources().getString(R.string.language_code))) {
            Locale locale = new Locale(savedLanguage);
            // A fresh Configuration carrying only the locale is applied, not a copy of the current
            // one.
            Configuration config = new Configuration();
            config.locale = locale;
            activity.getResources().updateConfiguration(config, null);
            activity.recreate();
            return true;
        }
        return false;
    }
}
