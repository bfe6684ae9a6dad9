/*
 * Plays an encrypted MP4 track through ExoPlayer in one of two modes chosen by play. If the local
 * download is complete, a background task decrypts the whole file into decrypted.mp4 and then
 * plays it. Otherwise a progressive mode opens decrypted.oba, which appendCache fills, and polls
 * once a second until 5% of the track size is there; it then plays through a DecryptingDataSource.
 * The methods share the file, outputStream, progressive, prepared and pollHandler fields.
 * stopPlayback clears them before each new track, and ExoPlayer state callbacks are passed on to
 * the PlayerListener.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class ExoAudioPlayer implements com.google.android.exoplayer.ExoPlayer.Listener, AudioPlayer2 {

    private com.google.android.exoplayer.ExoPlayer exoPlayer;
    private com.google.android.exoplayer.util.PlayerControl mediaPlayer;
    private AudioDownloader track;
    private Context context;

    private static ExoAudioPlayer instance;

    private final int mode = 1;
    private File file;
    private FileOutputStream outputStream;
    private PlayerListener listener;
    private boolean prepared = false;
    private boolean active = true;
    private boolean progressive = true;
    private boolean decryptFailed = false;
    /**
     * Kept so stopPlayback can remove pending buffer-poll callbacks before it deletes the file
     * they read.
     */
    private Handler pollHandler;

    private ExoAudioPlayer(){
        initPlayer();
    }

    public static ExoAudioPlayer getInstance(){
        if (instance == null){
            instance = new ExoAudioPlayer();
        }
        return instance;
    }

    private void initPlayer(){
        if (exoPlayer == null){
            // One renderer slot, which matches the single audio renderer passed to prepare in
            // playStream.
            exoPlayer = com.google.android.exoplayer.ExoPlayer.Factory.newInstance(1);
            exoPlayer.addListener(this);
        }

        if (mediaPlayer == null){
            // The PlayerControl wrapper gives the position, duration, seek and pause calls that
            // most methods here use. It is recreated whenever stopPlayback has nulled it.
            mediaPlayer = new com.google.android.exoplayer.util.PlayerControl(exoPlayer);
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null){
            // If the wrapper allows seeking in neither direction, the request is dropped without
            // notice.
            if (mediaPlayer.canSeekForward() || mediaPlayer.canSeekBackward()){
                mediaPlayer.seekTo(msec);
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null){
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getBufferedLength(){
        long bufferedLength = 0L;
        if (mediaPlayer != null){
            // In full-file mode this returns the decrypted file's size in bytes. Otherwise it
            // returns the player's buffered position, so the unit depends on the mode. It returns
            // 0 when no player exists.
            if (progressive == false && file != null && file.exists() ) {
                bufferedLength = file.length();
            }
            else {
                bufferedLength = exoPlayer.getBufferedPosition();
            }
        }
        return bufferedLength;
    }

    @Override
    public void appendCache(byte[] data) {
        try {
            // The stream is opened by play in progressive mode. If a write fails, the error is
            // printed and that chunk is lost.
            this.outputStream.write(data);
        } catch (java.io.IOException e) {
            e.printStackTrace();

        }
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void pause() {
        // The listener hears onPauseTrack only when a pause was actually issued.
        if (exoPlayer != null && mediaPlayer.canPause()){
            mediaPlayer.pause();
            if (listener != null) listener.onPauseTrack();
        }
    }

    @Override
    public void release() {
        if (exoPlayer != null){
            exoPlayer.release();
        }
    }

    @Override
    public void stopPlayback() {
        try {
            // Pending polls are removed first, so a delayed poll cannot call playStream on a track
            // that is being torn down.
            if (pollHandler != null) pollHandler.removeCallbacksAndMessages(null);
            // The player is stopped, released and nulled only after it reached READY. playStream
            // later rebuilds it through initPlayer.
            if (prepared == true) {
                stop();
                seekTo(0);
                release();
                exoPlayer = null;
                mediaPlayer = null;
            }
            active = false;
            prepared = false;
            // Setting file to null also makes any pending onPostExecute or poll runnable return
            // early.
            if ( file != null && file.exists()){
                file.delete();
                file = null;
            }
            // Any exception here, including from a stream that was never opened, is swallowed by
            // the empty catch.
            outputStream.close();
        }catch (Exception ex) {}
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null){
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Builds a pipeline of data source, MP4 extractor and audio renderer for uri and prepares the
     * player with it. In progressive mode the source is wrapped in DecryptingDataSource. In
     * full-file mode the file was already decrypted, so it is read directly.
     */
    public void  playStream(Uri uri, byte[] data, boolean autoPlay){
        String appName = "AudioReader";
        String userAgent = com.google.android.exoplayer.util.Util.getUserAgent(context, appName);
        com.google.android.exoplayer.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer.upstream.DefaultBandwidthMeter();
        // The allocator hands out 64 KiB segments, and the sample source below asks for a 10 MiB
        // buffer (10485760 bytes).
        com.google.android.exoplayer.upstream.DefaultAllocator allocator = new com.google.android.exoplayer.upstream.DefaultAllocator(65536);

        com.google.android.exoplayer.extractor.ExtractorSampleSource exoPlayerSample = null;
        com.google.android.exoplayer.upstream.DefaultUriDataSource dataSource = new com.google.android.exoplayer.upstream.DefaultUriDataSource(context, bandwidthMeter, userAgent);
        if ( progressive == true ) {

            DecryptingDataSource dataSourceDecrypt = new
                    DecryptingDataSource(dataSource);

            exoPlayerSample = new com.google.android.exoplayer.extractor.ExtractorSampleSource(
                    uri, dataSourceDecrypt, allocator,
                    10485760,
                    new com.google.android.exoplayer.extractor.Extractor[]{
                            new com.google.android.exoplayer.extractor.mp4.Mp4Extractor()
                    });
        } else {
            exoPlayerSample  = new com.google.android.exoplayer.extractor.ExtractorSampleSource(uri, dataSource, allocator, 10485760,
                    new com.google.android.exoplayer.extractor.Extractor[]{
                            new com.google.android.exoplayer.extractor.mp4.Mp4Extractor()
                    });
        }

        com.google.android.exoplayer.MediaCodecAudioTrackRenderer audioTrack = new com.google.android.exoplayer.MediaCodecAudioTrackRenderer(exoPlayerSample);

        // Prepare ExoPlayer
        initPlayer();

        // initPlayer must run before this line, because stopPlayback may have set exoPlayer and
        // mediaPlayer to null.
        exoPlayer.prepare(new com.google.android.exoplayer.TrackRenderer[]{audioTrack});
        exoPlayer.setPlayWhenReady(autoPlay);
    }

    /**
     * Runs on an AsyncTask worker thread. It streams the downloaded track through the decryptor's
     * Cipher into a new decrypted.mp4, and sets decryptFailed so onPostExecute can report errors
     * on the main thread.
     */
    private void downloadDecrypted() {
        // Create a file to hold the decrypted audio
        file = createMp4File();
        File decrypted = file;
        decryptFailed = false;

        BufferedOutputStream bos = null;
        try {
            // If opening fails, bos stays null and the first write below throws. The inner catch
            // turns that into decryptFailed.
            bos = new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        InputStream stream = null;
        try {
            // Get the audio data
            stream = track.openInputStream();
            if (stream == null) return;

            Cipher cipher = track.getDecryptor().getCipher();

            // The data is read in 1024-byte chunks. update may return null while the cipher holds
            // back a partial block, and doFinal writes the last block after the loop.
            byte[] buffer = new byte[1024];
            int read;
            try {
                while ((read = stream.read(buffer)) > 0) {
                    byte[] out = cipher.update(buffer, 0, read);
                    if (out != null) bos.write(out);
                }
                bos.write(cipher.doFinal());
            } catch (Exception e) {
                e.printStackTrace();
                decryptFailed = true;
            }
        } finally {
            // This runs in finally even after an early return or a decrypt error, so the decryptor
            // always gets the number of bytes written so far.
            track.getDecryptor().setSkipByteCount(decrypted.length());
            IOUtils.closeQuietly(stream);
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * The file has a fixed name in the app files directory. It is deleted and recreated so each
     * track starts empty. The field file is assigned as a side effect, and null is returned if
     * creation fails.
     */
    private File createMp4File(){
        File filesDir = this.context.getFilesDir();
        try {
            file = new File(filesDir,"decrypted.mp4");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            return file;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same as createMp4File, but for the progressive-mode cache that appendCache fills.
     */
    private File createOfflineFile(){
        File filesDir = this.context.getFilesDir();
        try {
            file = new File(filesDir,"decrypted.oba");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            return file;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void start() {
        if (mediaPlayer != null){
            mediaPlayer.start();

            if (listener != null) listener.onStartTrack();
        }
    }

    @Override
    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) return mediaPlayer.isPlaying();
        return false;
    }

    @Override
    public void onPlayerStateChanged(boolean playbackState, int state) {
        switch (state) {
            case com.google.android.exoplayer.ExoPlayer.STATE_IDLE:
                break;
            case com.google.android.exoplayer.ExoPlayer.STATE_PREPARING:
                break;
            case com.google.android.exoplayer.ExoPlayer.STATE_BUFFERING:
                break;
            case com.google.android.exoplayer.ExoPlayer.STATE_READY:
                if ( !prepared ) {
                    prepared = true;
                    if (listener != null) listener.onPreparedTrack();
                }
                break;
            case com.google.android.exoplayer.ExoPlayer.STATE_ENDED:
                if (listener != null) listener.onFinishTrack();
                break;
            default:
                if (listener != null) listener.onError(0,0,0);
                break;
        }
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void play(final Context context, final AudioDownloader track) {
        try {
            this.context = context;
            stopPlayback();
            this.track = track;
            if (this.track.getLocalFile().length() >= this.track.getFileSize()){
                // Decrypt and download track
                progressive = false;
                this.track.getDecryptor().setPaused(true);
                new AsyncTask<Void, Integer, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        downloadDecrypted();
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // A null file means creation failed or stopPlayback ran while decryption
                        // was in progress.
                        if (file == null) return;
                        if (decryptFailed) {
                            if (listener != null) listener.onError(0,0,0);
                            return;
                        }
                        // Start playback of the new file
                        String path = "" + file.getPath();
                        Uri uri = Uri.parse(path);
                        playStream(uri, null, true);
                        if (listener != null) listener.onStartPlayOffline();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                // Decrypt while buffering, then launch the track
                progressive = true;
                try {
                    file = createOfflineFile();
                    this.outputStream = (new FileOutputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // The background step is empty. The task is used only so that onPostExecute runs
                // on the main thread, where the Handler is created and bound to that thread's
                // looper.
                new AsyncTask<Void, Integer, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // Once this is filled some data start the player
                        String path = "" + file.getPath();
                        Log.d("Player.exoTest", "loaddata path " + path);
                        Uri uri = Uri.parse(path);
                        final Handler h = new Handler();
                        pollHandler = h;
                        h.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (file == null) return;

                                // Float division gives a percentage. For a 1,000,000-byte track,
                                // 40,000 written bytes gives 4.0 and the poll retries in 1000 ms;
                                // 50,000 bytes gives 5.0 and playback starts.
                                float bufferedPercent = (float) file.length() / ExoAudioPlayer.this.track.getFileSize() * 100.0f;
                                if (bufferedPercent >= 5) { // Hard coded
                                    playStream(uri, null, true);
                                } else {
                                    h.postDelayed(this, 1000); // Hard coded
                                }
                            }
                        }, 1000); // Hard coded
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex){
            // Failures while setting up are only printed, and the listener is not told.
            ex.printStackTrace();
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    /**
     * Player errors that arrive here are not passed to the listener.
     */
    @Override
    public void onPlayerError(com.google.android.exoplayer.ExoPlaybackException error) {

    }
}
