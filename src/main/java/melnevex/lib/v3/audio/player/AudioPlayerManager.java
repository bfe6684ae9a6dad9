/*
 * Singleton front end that picks one AudioPlayer2 backend when it is built and passes every
 * playback call on to it. setup must be called first: it stores the AudioDownloader, attaches the
 * listener and hands the track to the backend's play. After that, play, seek, pause, stop and the
 * query methods all act on that same backend.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.os.Build;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class AudioPlayerManager {

    private static AudioPlayerManager instance;
    private AudioPlayer2 player;
    private AudioDownloader track;

    private AudioPlayerManager(){
        init();
    }

    private void init(){
        player = createPlayer();
    }

    public static AudioPlayerManager getInstance(){
        // Created on the first call, so the backend is chosen once and then kept in the static
        // field.
        if (instance == null){
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    public void setup(Context context, final AudioDownloader track, PlayerListener listener){
        this.track = track;
        player.setListener(listener);
        player.play(context, this.track);
    }

    public void play(){
        player.start();
    }

    public void seek(int msec){
        player.seekTo(msec);
    }

    public int getPosition(){
        return player.getCurrentPosition();
    }

    public boolean isReady(){
        return player.isPrepared();
    }

    public void stop(){
        player.stop();
    }

    public void pause(){
        player.pause();
    }

    public int getDuration(){
        return player.getDuration();
    }

    public boolean isPlaying(){
        return player.isPlaying();
    }

    public long getBufferedLength(){
        return player.getBufferedLength();
    }

    public void writeData(byte[] data){
        player.appendCache(data);
    }

    public void release(){
        player.release();
    }

    public void reset(){
        // For the Exo backend this is stopPlayback, which also deletes the decrypted file and
        // closes the cache stream.
        player.stopPlayback();
    }

    private AudioPlayer2 createPlayer(){
        // API level 16 (JELLY_BEAN) and above gets the ExoPlayer-based player, and older devices
        // get NativeAudioPlayer. Both are singletons, so every manager call reaches one shared
        // object.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? ExoAudioPlayer.getInstance() : NativeAudioPlayer.getInstance();
    }
}
