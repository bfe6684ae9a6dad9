// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): the audio renderer; the player plays its source through android.media.MediaPlayer.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    private final ExtractorSampleSource source;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source) {
        this.source = source;
    }

    ExtractorSampleSource getSource() {
        return source;
    }
}
