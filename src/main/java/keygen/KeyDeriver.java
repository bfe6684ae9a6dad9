/*
 * Derives a fixed-length key by hashing the seed once with SHA-256.
 */
package keygen;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Turns a seed into a key of a given length: the first bytes of the seed's SHA-256 digest. The
 * same seed always gives the same key.
 */
public class KeyDeriver {

    public static byte[] derive(byte[] seed, int length) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed);
        // copyOf keeps the first length bytes; a length of 16 gives the first half of the 32-byte
        // digest.
        return Arrays.copyOf(digest, length);
    }
}
