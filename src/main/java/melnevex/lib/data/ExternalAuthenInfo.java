package melnevex.lib.data;

import org.d.c_2;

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
     * Every field except the email is filled once here from the response keys. The email stays
     * null until setEmail is called.
     */
    public ExternalAuthenInfo(c_2 obj) {
        _isSucess = obj.l("IsSuccess");
        _message = obj.a("Message","");
        _accountId = obj.a("AccountId" , 0);
        // The key string must match the response exactly as spelled, including "Upldate".
        _requestUpldateLibrary = obj.l("RequestUpldateLibrary");
        _isTestAccount = obj.l("IsTestAccount");
        _isAppleAccount = obj.l("IsAppleAccount");
        _publisherId = obj.n("PublisherId");
        _accessKey = obj.r("AccessKey");
        _expire = obj.n("Expire");
        _registServer = obj.n("RegistServer");

    }
    /**
     * This is the only value not taken from the response. Callers attach it after construction.
     */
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
