/*
 * Encodes bytes as single-line Base64; NO_WRAP drops the line breaks that DEFAULT inserts every 76
 * characters.
 */
package melnevex.lib;

import android.util.Base64;

/**
 * Base64 text of raw bytes, as the library service expects in JSON fields (one line, no breaks).
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
