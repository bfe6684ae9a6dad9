/*
 * Builds a request signature from a social login's secret code, access token and salt.
 * getSignature joins the three as secret|token|salt and returns the SHA-256 digest of that text,
 * converted to hex by HashUtils.
 */
package melnevex.lib.data;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import melnevex.lib.HashUtils;
import melnevex.lib.api.ApiClient;

public class SocialAuthenInfo {
    private String _salt;
    private String _accessToken;
    private String _secretCode;
    private ApiClient.LoginType _loginType;

    public SocialAuthenInfo(String salt, String accessToken, String secretCode,
                            ApiClient.LoginType loginType) {
        _salt = salt;
        _accessToken = accessToken;
        _secretCode = secretCode;
        _loginType = loginType;
    }

    /**
     * Order matters: secret "s", token "t" and salt "x" give "s|t|x". A null part appears as the
     * text null.
     */
    private String getFullDetail() {
        return String.format("%s|%s|%s", _secretCode, _accessToken, _salt);
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public String getSecretCode() {
        return _secretCode;
    }

    /**
     * Encodes the input as UTF-8 before hashing. If SHA-256 or UTF-8 is unavailable, the error is
     * logged and an empty string is returned instead of an exception.
     */
    private String computeHash(String input) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes("UTF-8"));

            return HashUtils.toHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getSignature() {
        return computeHash(getFullDetail());
    }
}
