/*
 * Turns digest bytes into lowercase hex text, two digits per byte in array order; an empty array
 * gives an empty string.
 */
package melnevex.lib;

/**
 * Hex text of digest bytes.
 */
public class HashUtils {

    /** Two lowercase hex digits per byte, e.g. {0x0a, (byte) 0xff} gives "0aff". */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits a negative byte carries: (byte) 0xff is
            // -1, -1 >> 4 is still -1, and & 0xf leaves 15, written 'f'.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16));
            hex.append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
