// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): MediaController's view of an ExoPlayer.
package com.google.android.exoplayer.util;

import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl implements MediaController.MediaPlayerControl {

    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    @Override
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public int getDuration() {
        long duration = exoPlayer.getDuration();
        return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        long position = exoPlayer.getCurrentPosition();
        return position == ExoPlayer.UNKNOWN_TIME ? 0 : (int) position;
    }

    @Override
    public void seekTo(int timeMillis) {
        exoPlayer.seekTo(timeMillis);
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        long buffered = exoPlayer.getBufferedPosition();
        long duration = exoPlayer.getDuration();
        return buffered == ExoPlayer.UNKNOWN_TIME || duration <= 0 ? 0 : (int) (buffered * 100 / duration);
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 here; ExoPlayer's PlayerControl throws UnsupportedOperationException instead.
        return 0;
    }
}
