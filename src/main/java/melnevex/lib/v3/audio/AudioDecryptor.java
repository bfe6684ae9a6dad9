/*
 * Decrypts a chapter file while it is still downloading and streams the plaintext to listeners.
 * initCipher builds an AES key by XOR-ing two encoded key parts and prepares an ECB no-padding
 * decrypt cipher. start then runs a worker thread that reads the encrypted file in 1024-byte
 * chunks, waits two seconds whenever it catches up with the download, and hands each decrypted
 * chunk to every DecryptListener. skipByteCount records how much has been delivered, so a later
 * start resumes from there. The loop ends on requestStop or when the downloader reports
 * completion.
 */
package melnevex.lib.v3.audio;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

import melnevex.lib.ByteCodec;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class AudioDecryptor {

    protected SecretKeySpec secretKey;
    protected Cipher cipher;
    /**
     * ECB with NoPadding decrypts each 16-byte block on its own, so every input to doFinal must be
     * a whole number of blocks; a 1024-byte chunk is 64 blocks.
     */
    protected String transformation = "AES/ECB/NoPadding";
    protected Thread thread;
    private int bufferLimit = 256;
    private int bufferSize = 1024;
    private int blockSize = 16;
    private byte[] keyBytes;
    private File encryptedFile;
    protected String keyPartA = "";
    protected String keyPartB = "";
    protected boolean initialized = false;
    protected String keyHex;
    /**
     * Set by requestStop; the worker checks it after each successful read and before each sleep.
     */
    private boolean stopRequested = false;
    /**
     * Bytes already handed to listeners. start skips this many encrypted bytes, which equals the
     * plaintext count because ECB without padding keeps lengths equal; after three full chunks it
     * is 3072.
     */
    private long skipByteCount = 0;
    private long lastOffset = 0;
    private FileInputStream inputStream;

    private File keyFile;

    /**
     * Download of the encrypted file; its isFullyDownloaded flag decides whether end of file means
     * finished or wait for more.
     */
    private final AudioDownloader chapter;

    private ArrayList<DecryptListener> listeners = new ArrayList<>();
    /**
     * When true, start returns without launching a worker.
     */
    private boolean paused = false;

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public AudioDecryptor(String keyA, String keyB, File keyFile, File encryptedFile, AudioDownloader chap) {
        this.keyPartA = keyA;
        this.keyPartB = keyB;
        this.keyFile = keyFile;
        this.encryptedFile = encryptedFile;
        chapter = chap;
        initCipher();
    }

    private Runnable decryptRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d("Dev.ObAudioCryto", "mRunnale Decrypt");

                bufferLimit = bufferSize;

                stopRequested = false;
                Log.d("Dev.ObAudioCryto", "mRunnale Decrypt skipByteCount at : " + skipByteCount);
                Log.d("Dev.ObAudioCryto", "mRunnale Decrypt mEncryptFile length is : " + encryptedFile.length());


                int readLength;


                // Creating an empty file lets the stream open before the first bytes arrive.
                if (!encryptedFile.exists()) {
                    encryptedFile.createNewFile();
                }

                inputStream = new FileInputStream(encryptedFile);
                inputStream.skip(skipByteCount);
                int offset = 0;
                byte[] contentBytes = new byte[1024];
                // Keeps polling the growing file until the chapter is fully downloaded or a stop is requested
                while (true) {
                    // Reads into the unfilled tail of the buffer, so a chunk may be built over
                    // several short reads; offset counts the buffered bytes, for example reads of
                    // 600 and then 424 complete one chunk.
                    readLength = inputStream.read(contentBytes, offset, contentBytes.length - offset);

                    // End of file ends the loop only once the downloader reports completion;
                    // otherwise the last branch waits for more data.
                    if (readLength <= -1 && chapter.isFullyDownloaded()) {
                        break;
                    }else if (readLength != -1) {
                        offset += readLength;

                        // Only full 1024-byte chunks are decrypted inside the loop, which keeps
                        // each doFinal call block-aligned.
                        if (offset == 1024) {
                            byte[] decryptedToBytes = cipher.doFinal(contentBytes);
                            notifyDecrypted(decryptedToBytes);

                            offset = 0;
                        }

                        if (stopRequested) break;
                    }else{

                        if(stopRequested)break;
                        // Caught up with the download: wait two seconds, then read again from the
                        // same stream position.
                        Thread.sleep(2000);
                    }
                }


                // Bytes left in the buffer at end of file are decrypted only when the download is
                // complete. After a stop on a partial file they are dropped and not counted in
                // skipByteCount, so the next run reads them again.
                if (chapter.isFullyDownloaded()) {
                    byte[] finalContentBytes = Arrays.copyOf(contentBytes, offset);

                    if (offset>0) {
                        byte[] decryptedToBytes = cipher.doFinal(finalContentBytes);

                        notifyDecrypted(decryptedToBytes);
                    }


                }

                inputStream.close();

                // A requested stop reports onDecryptStopped to listeners; a natural end reports
                // onDecryptEnd.
                if (stopRequested) notifyFinished();
                else {
                    notifyStopped();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                notifyError();
            } finally {
                // Closes the stream on the error path too; closeQuietly ignores a stream that is
                // already closed.
                IOUtils.closeQuietly(inputStream);
            }
        }
    };

    private void notifyFinished() {

        for (DecryptListener listener : listeners) {
            listener.onDecryptStopped();
        }
    }

    /**
     * Returns true at once after a successful first call. Each key byte is the XOR of the bytes at
     * the same index in the two decoded parts, and the key length comes from part A, so part B
     * must be at least as long. Any failure leaves initialized false and returns false.
     */
    public boolean initCipher() {

        if (initialized) {
            return true;
        }

        try {

            byte[] key1 = ByteCodec.decode(keyPartA);
            byte[] key2 = ByteCodec.decode(keyPartB);
            keyBytes = new byte[key1.length];
            for (int i = 0; i < keyBytes.length; i++) {
                keyBytes[i] = (byte) (key1[i] ^ key2[i]);
            }
            keyHex = ByteCodec.encode(keyBytes);
            secretKey = new SecretKeySpec(keyBytes, "AES");
            cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            encryptedFile.createNewFile();
            initialized = true;
        } catch (Exception ex) {
            initialized = false;
            ex.printStackTrace();
        }
        return initialized;
    }


    /**
     * Each call launches a new worker thread that resumes at skipByteCount.
     */
    public void start() {

        if (isPaused()) return;

        stopRequested = false;
        thread = new Thread(decryptRunnable);
        thread.start();
    }


    public Cipher getCipher() {
        return cipher;
    }


    public void addListener(DecryptListener listener) {

        listeners.add(listener);
    }


    public boolean removeListener(DecryptListener listener) {

        return listeners.remove(listener);
    }


    public void notifyStopped() {

        for (DecryptListener listener : listeners) {
            listener.onDecryptEnd();
        }
    }


    public void setSkipByteCount(long value) {
        skipByteCount = value;
    }


    /**
     * skipByteCount advances here, after the listeners run, so a restarted worker skips exactly
     * the bytes already delivered.
     */
    public void notifyDecrypted(byte[] buffer) {
        for (DecryptListener listener : listeners) {
            listener.onDecrypted(buffer);
        }
        skipByteCount += buffer.length;

    }


    /**
     * Exceptions thrown by listeners are swallowed, so error reporting cannot throw out of the
     * worker's catch block.
     */
    public void notifyError() {
        try {
            for (DecryptListener listener : listeners) {
                listener.onDecryptError();
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Takes effect at the worker's next check, so one more chunk may still be delivered, and a
     * sleeping worker notices only after its two-second wait.
     */
    public void requestStop() {
        stopRequested = true;
    }
}
