/*
 * Runs an endless slideshow of the png, jpg, jpeg and mp4 files in App.DIR_PLAY, showing images on
 * an ImageView and videos on a TextureView. start builds a sorted list and calls next. next clears
 * the current media, moves the head of the list to its tail and hands the file to image or video.
 * Each of those later calls next again, through a posted timer or a player callback. The list, the
 * two timer Runnables and the single ExoPlayer are shared state; stop cancels the timers, empties
 * the list and releases the player.
 */
package net.lanbeno.survey;

import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Player {
    private MainActivity activity;
    private ImageView image;
    private TextureView video;
    private View mask;
    private SimpleExoPlayer exo;
    /**
     * Rotation queue: next moves the head to the tail, so the list keeps its size while playing
     * and the order repeats.
     */
    private ArrayList<File> play = new ArrayList<>();
    /**
     * Pending next-callbacks are kept so that stop and the player callbacks can remove them before
     * they fire; each is null when nothing is posted.
     */
    private Runnable imageTimer;
    private Runnable videoTimer;

    public Player(MainActivity activity, ImageView image, TextureView video) {
        this.activity = activity;

        this.image = image;
        this.video = video;

        // The mask is a black view added to the video's parent, which must be a FrameLayout or the
        // cast throws. It fills that parent and, added last, draws above the video.
        mask = new View(activity);
        mask.setBackgroundColor(Color.BLACK);
        mask.setVisibility(View.INVISIBLE);
        ((FrameLayout)video.getParent()).addView(mask, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void start()
    {
        Log.d("*****Player", "start");

        // Clearing first keeps a repeated start from duplicating entries.
        play.clear();

        File[] files = App.DIR_PLAY.listFiles();
        // listFiles returns null when the directory is missing or unreadable; the list then stays
        // empty and next only hides the views.
        if(files!=null) {
            for(File each : files) {
                // Lower-casing makes the extension test case-insensitive, so "A.JPG" is included.
                String name = each.getName().toLowerCase();
                if(name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".mp4"))
                    play.add(each);
            }

            // Files sort by path as text, so the show order follows the names; "10_x.png" comes
            // before "2_x.png".
            Collections.sort(play);
        }

        next();
    }

    public void stop() {
        Log.d("*****Player", "stop");

        if(imageTimer!=null) {
            image.removeCallbacks(imageTimer);
            imageTimer = null;
        }

        if(videoTimer!=null) {
            video.removeCallbacks(videoTimer);
            videoTimer = null;
        }

        // With the list empty, any callback that still reaches next only clears the views and
        // returns.
        play.clear();

        clear();
    }

    private void clear() {
        image.setVisibility(View.INVISIBLE);
        image.setImageBitmap(null);

        video.setVisibility(View.INVISIBLE);

        // The player is stopped and released on every switch, so each video gets a fresh instance
        // from video.
        if (exo != null) {
            exo.stop();
            exo.release();
            exo = null;
        }
    }

    private void next() {
        Log.d("*****Player", "next: " + play.toString());

        clear();
        // An empty list leaves both views hidden and schedules nothing, which ends the loop.
        if(play.isEmpty()) return;

        // Rotation example: [a, b, c] shows a and leaves [b, c, a].
        File file = play.remove(0);
        play.add(file);

        if(file.getName().toLowerCase().endsWith(".mp4")) {
            // The mask stays over the video area until STATE_READY hides it.
            mask.setVisibility(View.VISIBLE);
            video.setVisibility(View.VISIBLE);
            video(file);
        } else {
            mask.setVisibility(View.INVISIBLE);
            image.setVisibility(View.VISIBLE);
            image(file);
        }
    }

    private void image(File file) {
        Log.d("*****Player", "image: " + file.getName());

        // display time in seconds is taken from the file name suffix after the last '_'
        long delay;
        try {
            String name = file.getName();
            // Example: "promo_12.5.jpg" yields "12.5", a delay of 12500 ms. "x_2.png" yields 2,
            // which is raised to the 3000 ms minimum. "photo.jpg" has no '_', so parsing starts at
            // index 0, "photo" fails, and the catch sets 30000 ms.
            float sec = Float.parseFloat(name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf(".")));
            delay = sec < 3 ? 3000 : (long)(sec * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            delay = 30000;
        }

        final long fdelay = delay;
        // The timer is started from lazyLoad's callback. imageTimer is kept so that stop() can
        // cancel it.
        Util.lazyLoad(image, file, ()->{
            // The Runnable is stored as it is posted so that stop can remove it. The delay counts
            // from lazyLoad's callback.
            image.postDelayed(imageTimer = ()->next(), fdelay);
        });
    }

    private void video(File file) {
        Log.d("*****Player", "video: " + file.getName());

        // A new player for every video; clear in next has already released the previous one.
        exo = ExoPlayerFactory.newSimpleInstance(activity);
        exo.setVideoTextureView(video);
        exo.addListener(new com.google.android.exoplayer2.Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                        break;
                    case com.google.android.exoplayer2.Player.STATE_ENDED:
                        // Removing the backup timer keeps next from running a second time for the
                        // same clip.
                        if(videoTimer!=null) {
                            video.removeCallbacks(videoTimer);
                            videoTimer = null;
                        }
                        next();
                        break;
                    case com.google.android.exoplayer2.Player.STATE_IDLE:
                        break;
                    case com.google.android.exoplayer2.Player.STATE_READY:
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(file.getAbsolutePath());
                        try {
                            // The duration comes from the file's metadata, plus 500 ms, and posts
                            // a backup advance in case STATE_ENDED never arrives. For example, a
                            // 10000 ms clip schedules next at 10500 ms.
                            long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            mmr.release();
                            // The mask is hidden only when the duration is read. If the metadata
                            // fails, the mask stays up and only STATE_ENDED or an error moves on.
                            mask.setVisibility(View.INVISIBLE);
                            video.postDelayed(videoTimer = ()->next(), duration + 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                mmr.release();
                            } catch (Exception ignored) {
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                e.printStackTrace();

                String what;
                switch (e.type) {
                    case ExoPlaybackException.TYPE_OUT_OF_MEMORY:
                        what = "TYPE_OUT_OF_MEMORY";
                        break;
                    case ExoPlaybackException.TYPE_REMOTE:
                        what = "TYPE_REMOTE";
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        what = "TYPE_RENDERER";
                        break;
                    case ExoPlaybackException.TYPE_SOURCE:
                        what = "TYPE_SOURCE";
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        what = "TYPE_UNEXPECTED";
                        break;
                    default:
                        what = "unknown reason";
                        break;
                }
                Toast.makeText(activity, "video error : " + what, Toast.LENGTH_SHORT).show();

                if(videoTimer!=null) {
                    video.removeCallbacks(videoTimer);
                    videoTimer = null;
                }

                next();
            }
        });

        // playWhenReady is set before prepare, so playback starts as soon as the source is ready.
        // The two true flags reset the position and state.
        exo.setPlayWhenReady(true);
        exo.prepare(makeMediaSource(Uri.fromFile(file)), true, true);
    }

    private MediaSource makeMediaSource(Uri uri) {
        // DefaultDataSourceFactory takes this user-agent string, and for a file URI it reads the
        // local file.
        String userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(activity, "ysurvey");
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(activity, userAgent);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // A progressive source with default extractors plays the single local mp4.
        return new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
    }
}
