// Stand-in for ExoPlayer 2.11 (no reachable registry serves it): only the members that
// net.lanbeno.survey.Player calls.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
