/*
 * Checks under Robolectric, on an 800x400 dp landscape screen, that SettingsAdapter reports keys
 * per screen as the int saved under preference 1 plus ten, or 14 when nothing is saved. Setup
 * calls Host.SERVER.baseUrl() once before the test builds the adapter on the activity from
 * Host.startPiano().
 */
package pl.weldevo.pianos.settings;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.weldevo.pianos.Host;
import pl.weldevo.pianos.PianoActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class SettingsAdapterTest {

    @BeforeClass
    public static void songsServer() {
        Host.SERVER.baseUrl();
    }

    @Test
    public void keysPerScreenIsTheSavedSpinnerIndexPlusTen() throws Exception {
        PianoActivity piano = Host.startPiano();
        SettingsAdapter settings = new SettingsAdapter(piano, new FrameLayout(piano), new TextView(piano));
        // nothing saved: the phone default
        assertEquals(14, settings.getKeysPerScreen());
        // Indices 0, 6 and 14 must give 10, 16 and 24.
        for (int index : new int[] {0, 6, 14}) {
            settings.setPrefInt(1, index);
            assertEquals(index + 10, settings.getKeysPerScreen());
        }
    }
}
