/*
 * Checks Player's timing through MainActivity under Robolectric, with files written into the play
 * folder before the screen starts. Images are tiny PNGs whose width tells them apart, videos are
 * empty files given a duration through ShadowMediaPlayer and ShadowMediaMetadataRetriever, and a
 * create listener collects the shadow of every media player made. Images load on a background
 * thread, so the helpers alternate real sleeps with looper idles until the expected width shows,
 * then move the looper clock on to check each switch time.
 */
package net.lanbeno.survey;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: Player loops the play folder's images (seconds from the name) and mp4 videos. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity activity;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void trackPlayers() {
        // Registered before any screen starts, so players.get(0) is the first player Player
        // creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void clean() {
        Clean.delete(App.DIR);
    }

    @Test
    public void imagesAndVideoPlayInNameOrderAndLoop() throws Exception {
        // Written out of order on purpose; the loop plays them sorted by name: a, then b, then c.
        image("b_4.png", 2);
        video("c.mp4", 2000);
        image("a_5.jpg", 1);
        start();

        // a_5 shows for 5 s, then b_4 for 4 s.
        shows(1, 5000);
        shows(2, 4000);
        // b's time is up: the video plays, the image is hidden.
        assertEquals(View.VISIBLE, activity.video.getVisibility());
        assertEquals(View.INVISIBLE, activity.image.getVisibility());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        idle(1800); // 1.9 s of the 2 s clip
        assertEquals(View.VISIBLE, activity.video.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        idle(200);
        // The clip ended: its player is released and the loop is back at the first file.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(View.INVISIBLE, activity.video.getVisibility());
        // Back at a_5 after the clip; shows passes its 5 s, so await(2) sees b_4 follow once more.
        shows(1, 5000);
        await(2);
    }

    @Test
    public void imageTimeIsAtLeast3sAnd30sWithoutNumber() throws Exception {
        image("a_1.png", 1);
        image("b.png", 2);
        start();

        // a_1 asks for 1 s but is held for 3 s; b has no number and gets 30 s.
        shows(1, 3000);
        shows(2, 30000);
        await(1);
    }

    @Test
    public void videoThatCannotOpenIsSkipped() throws Exception {
        new File(App.DIR_PLAY, "a.mp4").createNewFile(); // no MediaInfo: setDataSource throws
        image("b_3.png", 1);
        start();

        // The video that failed to open is skipped and b_3 shows at once; each failed open adds
        // one toast.
        await(1);
        assertEquals(1, ShadowToast.shownToastCount());
        shows(1, 3000);
        // The loop came round to a.mp4 again, which failed again, and b shows again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("video error : TYPE_SOURCE", ShadowToast.getTextOfLatestToast());
        await(1);
        assertEquals(View.INVISIBLE, activity.video.getVisibility());
    }

    @Test
    public void imageLoadsIntoViewWithoutSize() throws Exception {
        start();
        image("a.png", 2);
        // thank is gone, so it has no size, as a view has before its first layout.
        Util.lazyLoad(activity.thank, new File(App.DIR_PLAY, "a.png"), null);
        // Polls up to 100 times 20 ms for lazyLoad's background thread to set a bitmap.
        for (int i = 0; i < 100 && !(activity.thank.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Width 2 proves the bitmap kept the file's own size although the view had none.
        assertEquals(2, ((BitmapDrawable) activity.thank.getDrawable()).getBitmap().getWidth());
    }

    // A PNG width pixels wide, so the shown bitmap's width tells which file is on screen.
    private static void image(String name, int width) throws Exception {
        // One pixel high; only the width matters.
        ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", new File(App.DIR_PLAY, name));
    }

    private static void video(String name, int durationMs) throws Exception {
        File file = new File(App.DIR_PLAY, name);
        file.createNewFile();
        // The shadow media player only opens sources registered here; the duration lets it end the
        // clip after that many milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The same duration, registered for metadata reads by file path.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The image of the given width shows until 0.1 s before ms; the test then stands 0.1 s after.
    // await() only runs what is due, so the next file showing then proves the switch at ms.
    private void shows(int width, long ms) throws Exception {
        await(width);
        idle(ms - 100);
        assertEquals("still shown 0.1 s before its time", width, shownWidth());
        // 0.2 s more puts the clock 0.1 s past ms.
        idle(200);
    }

    // Waits for lazyLoad's thread to show the image and post the image's timer.
    private void await(int width) throws Exception {
        // Up to 100 rounds of 20 ms, about two seconds, before the test fails.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            if (shownWidth() == width) {
                Thread.sleep(20); // the timer is posted right after the bitmap
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("image " + width + " px wide never shown");
    }

    private int shownWidth() {
        // Player clears the image with setImageBitmap(null): a BitmapDrawable without a bitmap.
        BitmapDrawable shown = (BitmapDrawable) activity.image.getDrawable();
        // -1 means nothing is on screen: the view is hidden, has no drawable, or holds a cleared
        // one.
        if (activity.image.getVisibility() != View.VISIBLE || shown == null || shown.getBitmap() == null) return -1;
        return shown.getBitmap().getWidth();
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
