// Stand-in for ExoPlayer 2.11 (no reachable registry serves it): only the members that
// net.lanbeno.survey.Player calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ProgressiveMediaSource implements MediaSource {
    private final Uri uri;

    private ProgressiveMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        /**
         * Both factories are ignored here; ExoPlayer loads the media through them.
         */
        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }
}
