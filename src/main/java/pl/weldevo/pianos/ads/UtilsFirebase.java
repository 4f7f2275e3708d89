/*
 * Helpers that open a store page or another link from an activity and show short toasts.
 */
package pl.weldevo.pianos.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import pl.weldevo.appstore.DeviceChecker;
import pl.weldevo.pianounicorn.R;

@SuppressWarnings({"SameParameterValue", "WeakerAccess", "unused"})

public class UtilsFirebase {

    // Does nothing for an empty package name; otherwise opens the link built by getMarketLink.
    public static void openMarketLink(Activity activity, String packageName) {
        if (!packageName.equals("")) {
            openLink(activity, getMarketLink(activity, packageName));
        }
    }

    // Appends the package to a resource prefix: samsung_app_id_link when
    // DeviceChecker.isPlayFlavor() is true, play_app_id_link otherwise.
    private static String getMarketLink(Activity activity, String packageName) {
        return activity.getString(DeviceChecker.isPlayFlavor() ? R.string.samsung_app_id_link : R.string.play_app_id_link) + packageName;
    }

    public static void showShortToast(Activity activity, String toastMessage) {
        Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
    }

    public static void openLink(Activity activity, String link) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            showShortToast(activity, activity.getResources().getString(R.string.msg_browser_not_found));
        }
    }

}
