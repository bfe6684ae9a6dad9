// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): the MP4 format reader; MediaPlayer reads the container itself.
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.extractor.Extractor;

public final class Mp4Extractor implements Extractor {
}
