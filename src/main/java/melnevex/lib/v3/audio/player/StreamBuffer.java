/*
 * Writes arrive in order under the object's lock. getData hands out the live array without
 * copying, so readers must stay within getAvailableLength.
 */
package melnevex.lib.v3.audio.player;

/**
 * The decrypted sound of one chapter, in an array of the chapter's full size that fills up as the
 * blocks arrive; readers of getData() see the bytes up to getAvailableLength().
 */
public class StreamBuffer {

    private final byte[] data;
    private int available;

    public StreamBuffer(int totalLength) {
        data = new byte[totalLength];
    }

    /** Copies the block after the bytes already there; what does not fit is dropped. */
    public synchronized void append(byte[] block) {
        // The copy is capped at the free space, e.g. with 10 bytes free a 16-byte block copies 10
        // bytes.
        int length = Math.min(block.length, data.length - available);
        System.arraycopy(block, 0, data, available, length);
        available += length;
    }

    public byte[] getData() {
        return data;
    }

    public synchronized int getAvailableLength() {
        return available;
    }

    public int getTotalLength() {
        return data.length;
    }
}
