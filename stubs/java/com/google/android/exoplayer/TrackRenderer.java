// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): a renderer handed to ExoPlayer.prepare.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
