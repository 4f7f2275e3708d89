/*
 * Opens an app's store page or any URL through an ACTION_VIEW intent, and shows a short toast
 * instead of failing when the intent cannot be started.
 */
package pl.weldevo.appstore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class AppLinks {

    public static void openAppPage(Activity activity, String googlePlayAppId) {
        String url = buildStoreLink(activity, googlePlayAppId);
        openUrl(activity, url);
    }

    /**
     * Chooses one of two link-prefix string resources by DeviceChecker.isPlayFlavor(), then
     * appends the id with no separator or encoding.
     */
    private static String buildStoreLink(Activity activity, String googlePlayAppId) {
        String url;
        if (DeviceChecker.isPlayFlavor()) {
            url = activity.getString(ResourceIds.StringIds.samsung_app_id_link);
        } else {
            url = activity.getString(ResourceIds.StringIds.play_app_id_link);
        }
        url = url + googlePlayAppId;
        return url;
    }

    public static void showToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            showToast(activity, activity.getResources().getString(ResourceIds.StringIds.msg_browser_not_found));
        }
    }
}
