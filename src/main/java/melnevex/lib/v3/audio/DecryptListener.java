/*
 * Callbacks an AudioDecryptor fires while it reads a chapter file: one call per decrypted block,
 * then an end, a stop or an error to say why reading ended.
 */
package melnevex.lib.v3.audio;

/**
 * Receives what an AudioDecryptor reads from a chapter file: each decrypted block, the end of the
 * file, a stop on request, or an error.
 */
public interface DecryptListener {

    void onDecrypted(byte[] buffer);

    /** The whole file was read. */
    void onDecryptEnd();

    /** The read stopped because a stop was requested. */
    void onDecryptStopped();

    void onDecryptError();
}
