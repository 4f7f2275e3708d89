/*
 * Checks how LoadFirebase merges a remote "more apps" list into the one stored in
 * SharedPreferences. The remote database is a temporary JSON file named by a system property. The
 * stored list has two items at versions 1 and 2, and the remote list has three. Only the first
 * place changes, because its remote version is newer. The second keeps the local item because the
 * versions are equal, and the third remote item has no stored place to fill.
 */
package pl.weldevo.pianos.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.weldevo.pianos.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadFirebaseTest {

    @BeforeClass
    public static void songsServer() {
        Host.SERVER.baseUrl();
    }

    private static String item(String pkg, int version) {
        return "{\"package_name\":\"" + pkg + "\",\"iconLink\":\"gs://i/\",\"version\":" + version + "}";
    }

    @Test
    public void aRemoteItemReplacesTheStoredOneOnlyWhenItsVersionIsNewer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("MoreApps", 0);
        prefs.edit().putString("MoreApps", "[" + item("local.a", 1) + "," + item("local.b", 2) + "]").commit();
        File doc = File.createTempFile("firebase", ".json");
        Files.write(doc.toPath(), ("{\"pl;weldevo;pianounicorn\":{\"moreApps\":[" + item("remote.a", 2) + ","
                + item("remote.b", 2) + "," + item("remote.c", 1) + "]}}").getBytes());
        // Cleared in finally so that later tests do not read this file.
        System.setProperty("firebase.database.file", doc.getPath());
        try {
            new LoadFirebase(context, context.getPackageName()).loadMoreApps();
            Host.idle(100);
        } finally {
            System.clearProperty("firebase.database.file");
        }
        MoreAppsItem[] stored = new Gson().fromJson(prefs.getString("MoreApps", null), MoreAppsItem[].class);
        assertEquals("remote.a", stored[0].getPackage_name());
        assertEquals("gs://i/remote.a.png", stored[0].getIconLink());
        assertEquals("local.b", stored[1].getPackage_name());
        assertEquals(2, stored.length); // a longer remote list fills only the stored places
    }
}
