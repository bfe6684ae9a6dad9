/*
 * Decodes Base64 with the platform decoder and turns its IllegalArgumentException on bad input
 * into a checked IOException.
 */
package melnevex.lib;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 text to bytes; the platform's decoder does the work. Text that is not Base64 gives an
 * IOException.
 */
public class Base64Decoder {

    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
