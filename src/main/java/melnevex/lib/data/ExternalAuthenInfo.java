/*
 * Holds the fields of an authentication reply: success flag, message, account and publisher ids,
 * access key, expiry, a registration-server number and account-type flags. All of them are read
 * once from a JSONObject in the constructor and never change afterwards. The email is not part of
 * that reply and is filled only through setEmail.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class ExternalAuthenInfo {
    private boolean _isSucess;
    private String _accessKey;
    private boolean _requestUpldateLibrary;
    private boolean _isTestAccount;
    private int _accountId;
    private String _message;
    private String _email;
    private int _publisherId;
    private int _expire;
    private int _registServer;
    private boolean _isAppleAccount;

    /**
     * Every key is read with an opt call, so a missing or mistyped key never throws. Booleans fall
     * back to false, ints to 0, and both strings to an empty string.
     */
    public ExternalAuthenInfo(JSONObject obj) {
        _isSucess = obj.optBoolean("IsSuccess");
        _message = obj.optString("Message","");
        _accountId = obj.optInt("AccountId" , 0);
        _requestUpldateLibrary = obj.optBoolean("RequestUpldateLibrary");
        _isTestAccount = obj.optBoolean("IsTestAccount");
        _isAppleAccount = obj.optBoolean("IsAppleAccount");
        _publisherId = obj.optInt("PublisherId");
        _accessKey = obj.optString("AccessKey");
        _expire = obj.optInt("Expire");
        _registServer = obj.optInt("RegistServer");

    }
    public void setEmail(String email) {
        _email = email;
    }
    public String getEmail(){
        return _email;
    }

    public boolean isSucess() {
        return _isSucess;
    }

    public boolean isRequestUpdateLibrary() {
        return _requestUpldateLibrary;
    }

    public boolean isTestAcccout() {
        return _isTestAccount;
    }

    public boolean isAppleAccount() {
        return _isAppleAccount;
    }
    public int getAccountId() {
        return _accountId;
    }

    public int getPublisherId() {
        return _publisherId;
    }

    public int getExpire() {
        return _expire;
    }
    public int getRegisServer() {
        return _registServer;
    }

    public String getMessage() {
        return _message;
    }
    public String getAccessKey() {
        return _accessKey;
    }
 }
