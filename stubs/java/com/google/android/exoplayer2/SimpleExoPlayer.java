// Stand-in for ExoPlayer 2.11 (no reachable registry serves it): only the members that
// net.lanbeno.survey.Player calls.
// Playback is handed on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    // Like ExoPlayer, an error reaches the listeners later on the main thread, not from within prepare().
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    /**
     * Only a texture that is already available is used; ExoPlayer also waits for a later one.
     */
    public void setVideoTextureView(TextureView textureView) {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        if (texture != null) mediaPlayer.setSurface(new Surface(texture));
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Only stored for prepare(); ExoPlayer starts or pauses at once.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * resetPosition and resetState are ignored here.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        mediaPlayer.setOnPreparedListener(mp -> {
            if (playWhenReady) mp.start();
            state(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> state(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error(ExoPlaybackException.TYPE_RENDERER, new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
        } catch (Exception e) {
            handler.post(() -> error(ExoPlaybackException.TYPE_SOURCE, e));
            return;
        }
        state(STATE_BUFFERING);
        mediaPlayer.prepareAsync();
    }

    /**
     * Listeners get no STATE_IDLE here, unlike ExoPlayer.
     */
    public void stop() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            // ExoPlayer's stop() is allowed in every state; MediaPlayer's is not.
        }
    }

    public void release() {
        mediaPlayer.release();
    }

    private void state(int state) {
        for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    /**
     * No STATE_IDLE follows an error here, as in ExoPlayer.
     */
    private void error(int type, Throwable cause) {
        ExoPlaybackException error = new ExoPlaybackException(type, cause);
        for (Player.EventListener listener : listeners) listener.onPlayerError(error);
    }
}
