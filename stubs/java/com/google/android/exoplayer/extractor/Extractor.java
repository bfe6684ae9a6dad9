// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): a container format reader; MediaPlayer reads the container itself.
package com.google.android.exoplayer.extractor;

public interface Extractor {
}
