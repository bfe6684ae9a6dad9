// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): the player, handing the stream of the prepared audio renderer to android.media.MediaPlayer.
package com.google.android.exoplayer;

import android.media.MediaPlayer;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private MediaPlayer player;
    /**
     * Only idle, preparing, ready and ended are ever set here; unlike ExoPlayer, this stub never
     * reports STATE_BUFFERING.
     */
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int bufferedPercent;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        releasePlayer();
        // Only the last MediaCodecAudioTrackRenderer among the arguments is played, through
        // MediaPlayer, and any other renderer is ignored, whereas ExoPlayer renders every track it
        // is given.
        MediaCodecAudioTrackRenderer audio = null;
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecAudioTrackRenderer) {
                audio = (MediaCodecAudioTrackRenderer) renderer;
            }
        }
        if (audio == null) {
            return;
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != player) {
                    return;
                }
                bufferedPercent = 100;
                if (playWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercent = percent;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player) {
                    setState(STATE_ENDED);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == player) {
                    fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(audio.getSource().openMediaDataSource());
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e));
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Listeners hear of a change of playWhenReady or of the state once; a call that changes
        // neither tells nobody.
        boolean changed = this.playWhenReady != playWhenReady;
        int oldState = state;
        this.playWhenReady = playWhenReady;
        if (player != null && (state == STATE_READY || state == STATE_ENDED)) {
            if (playWhenReady) {
                player.start();
                state = STATE_READY;
            } else if (player.isPlaying()) {
                player.pause();
            }
        }
        if (!changed && state == oldState) {
            return;
        }
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
            if (changed) {
                listener.onPlayWhenReadyCommitted();
            }
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        // A seek while the player is neither ready nor ended, for example during preparation, is
        // dropped here; ExoPlayer keeps it and applies it once prepared.
        if (player != null && (state == STATE_READY || state == STATE_ENDED)) {
            player.seekTo((int) positionMs);
        }
    }

    @Override
    public void stop() {
        releasePlayer();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releasePlayer();
        state = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public long getDuration() {
        return isPrepared() ? player.getDuration() : UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getBufferedPosition() {
        return isPrepared() ? (long) player.getDuration() * bufferedPercent / 100 : UNKNOWN_TIME;
    }

    private boolean isPrepared() {
        return player != null && (state == STATE_READY || state == STATE_ENDED);
    }

    private void releasePlayer() {
        if (player != null) {
            MediaPlayer old = player;
            player = null;
            old.release();
        }
        bufferedPercent = 0;
    }

    private void fail(ExoPlaybackException error) {
        releasePlayer();
        state = STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int newState) {
        state = newState;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}
