/*
 * Decrypts in one call. The constructor fixes the key and setIv may replace the IV beforehand.
 * decrypt then Base64-decodes the text, runs AES/CBC decryption with padding removal, and reads
 * the result as UTF-8.
 */
package melnevex.lib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a text value the library service sends encrypted (the issue archive's password):
 * AES/CBC/PKCS5Padding over the Base64-decoded text. The key is the UTF-8 bytes of the key text
 * and the IV the UTF-8 bytes of the IV text, each cut or zero-padded to 16 bytes; the result is
 * read as UTF-8.
 */
public class StringCipher {
    private final byte[] key;
    private byte[] iv = new byte[16];

    public StringCipher(String key) {
        this.key = toBlock(key);
    }

    public void setIv(String iv) {
        this.iv = toBlock(iv);
    }

    public String decrypt(String text) throws Exception {
        // A fresh Cipher is made per call, so calls share no cipher state. A wrong key, IV or text
        // ends in an exception from doFinal, and text that is not Base64 ends in one from
        // Base64.decode.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] toBlock(String text) {
        // Always 16 bytes, so the key is AES-128: a 20-byte text keeps its first 16 bytes and a
        // shorter one is padded; null counts as empty. The cut can fall inside a multi-byte UTF-8
        // character.
        return Arrays.copyOf((text == null ? "" : text).getBytes(StandardCharsets.UTF_8), 16);
    }
}
