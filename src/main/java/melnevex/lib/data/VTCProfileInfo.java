package melnevex.lib.data;

import org.d.b_2;
import org.d.c_2;

public class VTCProfileInfo {

    private static final String USERNAME = "username";
    private static final String COIN = "Coins";

    private String _userName;
    private int _coin;
    private String _message;
    private int _resultCode;

    public VTCProfileInfo(final String username) {
        _userName = username;
    }

    public void setCoin(int _coin) {
        this._coin = _coin;
    }

    public int getCoin() {
        return _coin;
    }

    public String getUserName() {
        return _userName;
    }

    public String getMessage() {
        return _message;
    }

    public int getResultCode() {
        return _resultCode;
    }

    /**
     * A b_2 stops parsing; fields set before it keep their values, the rest stay null or 0.
     */
    public VTCProfileInfo(c_2 json) {
        try {
            _userName = json.h(USERNAME);
            _coin = json.d(COIN);
        } catch (b_2 e) {
            
        }
    }

    /**
     * Keeps the username; a b_2 leaves the later fields unchanged.
     */
    public void setLastedRequest(c_2 json) {
        try {
            c_2 jsonChild = json.f("d");
            _coin = jsonChild.d(COIN);
            _message = jsonChild.h("Message");
            _resultCode = jsonChild.d("ResultCode");
        } catch (b_2 e) {
        }
    }

    /**
     * Message and result code are not written, so they do not round-trip.
     */
    public c_2 parseToJson() {
        c_2 json = new c_2();
        try {
            json.b(USERNAME, this._userName);
            json.b(COIN, this._coin);
        } catch (b_2 e) {
        }
        return json;
    }
}
