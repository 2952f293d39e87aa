// Stand-in for ExoPlayer 2.11 (no reachable registry serves it): only the members that
// net.lanbeno.survey.Player calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * ExoPlayer's own MediaSource has no getUri().
 */
public interface MediaSource {
    /** The media's address, which the stand-in player hands to MediaPlayer. */
    Uri getUri();
}
