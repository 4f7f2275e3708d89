/*
 * Robolectric tests, on a landscape 800 by 400 dp screen, of the piano screen's extras: the
 * settings drawer with its about and more-apps pages, store links, the banner, the interstitial
 * after score dialogs and the playlist's native ad row. Each test starts the piano through
 * Host.startPiano, then lets posted and background work run with click or Host.idle before
 * asserting. Store links are checked from the VIEW intents the activity starts, which opened picks
 * out.
 */
package pl.weldevo.pianos;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.weldevo.pianos.dialog.SingleButtonDialog;
import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.game.GameSongScore;
import pl.weldevo.pianounicorn.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class ExtrasAndAdsTest {
    /**
     * Expected store links are this prefix plus a package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @BeforeClass
    public static void songsServer() {
        // Reading SERVER runs Host's static setup, so the songs server is up before the first
        // activity.
        Host.SERVER.baseUrl();
    }

    /** Clicks, then runs the drawer's slide (a device steps it from computeScroll in each frame drawn). */
    private static void click(PianoActivity piano, int id) throws InterruptedException {
        // Id 0 skips the click, only letting the drawer settle after onBackPressed.
        if (id != 0) piano.findViewById(id).performClick();
        DrawerLayout drawer = piano.findViewById(R.id.drawer_layout);
        // Forty steps of 20 ms give the slide 800 ms of looper time.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        Host.idle(100);
    }

    private static Fragment shownInDrawer(PianoActivity piano) {
        // Null when the drawer shows no page.
        return piano.getSupportFragmentManager().findFragmentById(R.id.settingsFragmentLayout);
    }

    /** The next page opened, passing over the splash's own (maybe late) start of the piano. */
    private static String opened(PianoActivity piano) {
        Intent intent;
        // Drops started intents that are not VIEW; returns null once none are left.
        do {
            intent = shadowOf(piano).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction()));
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void drawerOpensShowsAboutAndGoesBackALevelThenCloses() throws Exception {
        PianoActivity piano = Host.startPiano();
        DrawerLayout drawer = piano.findViewById(R.id.drawer_layout);
        View menu = piano.findViewById(R.id.drawer_menu);
        click(piano, R.id.settingsButton);
        assertTrue(drawer.isDrawerOpen(menu));
        click(piano, R.id.aboutUsMenuImageView);
        TextView about = (TextView) ((ViewGroup) shownInDrawer(piano).getView()).getChildAt(0);
        assertEquals(piano.getString(R.string.about_txt), about.getText().toString());
        // The first back closes only the about page; the drawer stays open.
        piano.onBackPressed();
        click(piano, 0);
        assertNull(shownInDrawer(piano));
        assertTrue(drawer.isDrawerOpen(menu));
        // The second back closes the drawer.
        piano.onBackPressed();
        click(piano, 0);
        assertFalse(drawer.isDrawerOpen(menu));

        click(piano, R.id.settingsButton);
        click(piano, R.id.aboutUsMenuImageView);
        // Clicking the drawer menu steps back the same way: the page first, then the drawer.
        click(piano, R.id.drawer_menu);
        assertNull(shownInDrawer(piano));
        assertTrue(drawer.isDrawerOpen(menu));
        click(piano, R.id.drawer_menu);
        assertFalse(drawer.isDrawerOpen(menu));
    }

    @Test
    public void moreAppsShowsFourAppsFromAssetsOrFromTheRemoteList() throws Exception {
        PianoActivity piano = Host.startPiano();
        click(piano, R.id.settingsButton);
        click(piano, R.id.moreAppsMenuImageView);
        View apps = shownInDrawer(piano).getView();
        for (int id : new int[]{R.id.ads1, R.id.ads2, R.id.ads3, R.id.ads4}) {
            // Waits up to 400 steps of 20 ms for each image, as an image may appear only after
            // background work.
            for (int i = 0; i < 400 && ((ImageView) apps.findViewById(id)).getDrawable() == null; i++) Host.idle(20);
            assertNotNull(((ImageView) apps.findViewById(id)).getDrawable());
        }
        // With the bundled list the fourth image links to this app's own store page.
        apps.findViewById(R.id.ads4).performClick();
        assertEquals(STORE + "pl.weldevo.pianounicorn", opened(piano));

        // the splash stores the database's list; the first icon is there as storage would deliver it
        File doc = File.createTempFile("firebase", ".json");
        // $0 is the matched digit, so the four entries get packages com.remote.app1 to
        // com.remote.app4.
        String apps4 = "1,2,3,4".replaceAll("\\d", "{\"package_name\":\"com.remote.app$0\",\"iconLink\":\"gs://i/\",\"version\":1}");
        // The top key is the app's package with semicolons in place of dots.
        Files.write(doc.toPath(), ("{\"pl;weldevo;pianounicorn\":{\"moreApps\":[" + apps4 + "]}}").getBytes());
        // The property applies only while this second piano starts; finally clears it so it does
        // not leak into later tests.
        System.setProperty("firebase.database.file", doc.getPath());
        try {
            piano = Host.startPiano();
        } finally {
            System.clearProperty("firebase.database.file");
        }
        // commit writes synchronously, so the MoreAppsImages entry for com.remote.app1 exists
        // before the page opens.
        piano.getSharedPreferences("MoreAppsImages", 0).edit().putString("com.remote.app1", doc.getPath()).commit();
        // This time the page is opened with the piano's ad button rather than through the drawer.
        click(piano, R.id.pianoAdButton);
        apps = shownInDrawer(piano).getView();
        apps.findViewById(R.id.ads1).performClick();
        assertEquals(STORE + "com.remote.app1", opened(piano));
        // The second image is expected to open a package that is not in the remote list.
        apps.findViewById(R.id.ads2).performClick();
        assertEquals(STORE + "pl.weldevo.unicornmirror.unicornmirror", opened(piano));
    }

    @Test
    public void rateUsAndTheTwoAppImageOpenStorePages() throws Exception {
        PianoActivity piano = Host.startPiano();
        click(piano, R.id.settingsButton);
        click(piano, R.id.rateUsImageView);
        assertEquals(STORE + "pl.weldevo.pianounicorn", opened(piano));
        View twoApps = piano.findViewById(R.id.multiAppsImageView);
        // An ACTION_UP at the left edge must open the first app and one at the right edge the
        // second, so the image is split by touch x.
        twoApps.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(STORE + "pl.weldevo.uninotepad", opened(piano));
        twoApps.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, twoApps.getWidth() - 1, 1, 0));
        assertEquals(STORE + "pl.weldevo.unicornmirror.unicornmirror", opened(piano));
    }

    @Test
    public void withoutABrowserTheNoBrowserToastShows() throws Exception {
        PianoActivity piano = Host.startPiano();
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so nothing is started and the toast is expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(piano, R.id.rateUsImageView);
        assertNull(opened(piano));
        assertEquals(piano.getString(R.string.msg_browser_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerIsShownOnResumeAndRemovedOnPause() throws Exception {
        PianoActivity piano = Host.startPiano();
        ViewGroup container = piano.findViewById(R.id.adsLayout);
        assertTrue(container.getChildAt(0) instanceof AdView);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing must remove the banner view, and resuming must put one back as the first child.
        host.callActivityOnPause(piano);
        assertEquals(0, container.getChildCount());
        host.callActivityOnResume(piano);
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void everySecondScoreDialogAsksForTheInterstitial() throws Exception {
        PianoActivity piano = Host.startPiano();
        // getField reads private fields by name, so renaming them breaks this test.
        GameController game = getField(piano, "playbackController");
        InterstitialAd interstitial = getField(getField(piano, "adController"), "interstitialAd");
        // Expected isLoading after each closed dialog: 1 false, 2 true, 3 false, 4 true.
        for (int dialog = 1; dialog <= 4; dialog++) {
            game.showScoreDialog(new GameSongScore());
            Host.idle(100);
            for (Fragment f : piano.getSupportFragmentManager().getFragments()) {
                // Closes every open score dialog by its first button.
                if (f instanceof SingleButtonDialog) f.getView().findViewById(R.id.firstButton).performClick();
            }
            // the stand-in never fills, so asking for the interstitial starts a new load
            assertEquals(dialog % 2 == 0, interstitial.isLoading());
            Host.idle(100);
        }
    }

    /** Opens the playlist with the folders button; its row 3 is the ad row. */
    private static ListView playlist(PianoActivity piano) throws InterruptedException {
        piano.findViewById(R.id.foldersButton).performClick();
        Host.idle(300);
        return getField(getField(piano, "playlistFragment"), "playlistListView");
    }

    private static View adRow(ListView list) {
        // Passing null as convertView makes the adapter build the row afresh.
        return list.getAdapter().getView(3, null, list);
    }

    @Test
    public void playlistShowsTheLoadedNativeAdsOrThePlaceholderThatOpensTheDiaryApp() throws Exception {
        PianoActivity piano = Host.startPiano();
        // The application's list of loaded ads is filled directly, with no ad request.
        ArrayList<NativeAd> ads = PianoApplication.getInstance().getLoadedAds();
        NativeAd.Image image = new NativeAd.Image(new ColorDrawable());
        ads.add(new NativeContentAd("Content", Collections.singletonList(image), "Body", null, "Open", "Advertiser"));
        assertEquals("Content", ((TextView) adRow(playlist(piano)).findViewById(R.id.contentad_headline)).getText().toString());
        // Back closes the playlist so the next playlist call opens it again with a new row 3.
        piano.onBackPressed();
        // Swaps the first ad for an app-install ad, whose headline has its own view id.
        ads.set(0, new NativeAppInstallAd("Install", "Body", image, "Get", 4.5, null, "Free"));
        assertEquals("Install", ((TextView) adRow(playlist(piano)).findViewById(R.id.appinstall_headline)).getText().toString());
        piano.onBackPressed();

        // With no loaded ads, row 3 must be a placeholder, not a NativeAdView.
        ads.clear();
        ListView list = playlist(piano);
        assertFalse(adRow(list) instanceof NativeAdView);
        // Clicking the placeholder must open the diary app's store page and close the playlist,
        // leaving playlistFragment null.
        list.performItemClick(adRow(list), 3, 3);
        assertEquals(STORE + "pl.weldevo.diaryunicorn", opened(piano));
        assertNull(getField(piano, "playlistFragment"));
    }
}
