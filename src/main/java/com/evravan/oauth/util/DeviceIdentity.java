/*
 * Derives a device id and stores string values for the OAuth code. The id joins ANDROID_ID with
 * one digit per Build field, hashes the result with SHA-256 and adds a fixed prefix. Values are
 * kept in the default SharedPreferences under a prefixed key, and every helper is static and uses
 * OAuthManager's context.
 */
package com.evravan.oauth.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.evravan.oauth.OAuthManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdentity {

    public static String generateDeviceId(){
        String ANDROID_ID = Settings.Secure.getString(
                OAuthManager.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Each Build field contributes one digit, its length mod 10; a 12-character MODEL gives 2.
        // With the leading "35" the string is 15 characters long.
        String m_szDevIDShort = "35" +
                Build.BOARD.length()%10 +
                Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 +
                Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 +
                Build.HOST.length()%10 +
                Build.ID.length()%10 +
                Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 +
                Build.TYPE.length()%10 +
                Build.USER.length()%10 ; //13 digits

        // get hashed from SHA-256
        m_szDevIDShort = ANDROID_ID + m_szDevIDShort;
        // The hex digest is always 64 characters, so the id is 66 characters with the "A0" prefix.
        m_szDevIDShort = "A0" + sha256Hex(m_szDevIDShort );

        return m_szDevIDShort;
    }

    /**
     * Hashes the bytes of base in the platform default charset; each byte is masked to 0–255 and
     * padded to two lowercase hex digits, so -1 becomes "ff" and 10 becomes "0a".
     */
    public static String sha256Hex(String base){
        StringBuffer hexString = new StringBuffer();

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        byte[] hash = digest.digest(base.getBytes());
        for (int i = 0; i < hash.length; i++) {
            String hex = Integer.toHexString(0xff & hash[i]);
            while (hex.length() < 2)
                hex = "0" + hex;
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * The key is "OAuthStorage_" plus field, e.g. "OAuthStorage_ACCESS_TOKEN"; commit writes
     * synchronously, blocking the caller until the write ends.
     */
    public static void storeValue(String value, String field){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OAuthManager.getContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("OAuthStorage_" + field, value);
        prefsEditor.commit();
    }

}
