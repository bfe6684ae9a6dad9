/*
 * Converts between bytes and lowercase hexadecimal text with Bouncy Castle's Hex encoder.
 */
package melnevex.lib;

import org.bouncycastle.util.encoders.Hex;

/**
 * Key bytes as hexadecimal text and back, e.g. {0x0a, 0xff} and "0aff".
 */
public class ByteCodec {

    public static byte[] decode(String hex) {
        return Hex.decode(hex);
    }

    public static String encode(byte[] bytes) {
        return Hex.toHexString(bytes);
    }
}
