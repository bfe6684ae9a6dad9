/*
 * Holds a profile's username and coin count, read from a JSON object with keys "username" and
 * "Coins" and written back under the same keys by parseToJson. setLastedRequest later updates
 * coins, message and result code from the nested "d" object, while the username set by either
 * constructor stays. Every JSONException is caught and dropped, so callers get default or earlier
 * values and no exception.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class VTCProfileInfo {

    /**
     * The JSON constructor reads these keys and parseToJson writes them, so both sides use the
     * same names.
     */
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
     * A JSONException stops parsing; fields set before it keep their values, the rest stay null or 0.
     */
    public VTCProfileInfo(JSONObject json) {
        try {
            _userName = json.getString(USERNAME);
            _coin = json.getInt(COIN);
        } catch (JSONException e) {
            
        }
    }

    /**
     * Keeps the username; a JSONException leaves the later fields unchanged.
     */
    public void setLastedRequest(JSONObject json) {
        try {
            // Unlike the JSON constructor, this reads from the nested "d" object rather than the
            // top level.
            JSONObject jsonChild = json.getJSONObject("d");
            _coin = jsonChild.getInt(COIN);
            _message = jsonChild.getString("Message");
            _resultCode = jsonChild.getInt("ResultCode");
        } catch (JSONException e) {
        }
    }

    public JSONObject parseToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(USERNAME, this._userName);
            json.put(COIN, this._coin);
        } catch (JSONException e) {
        }
        return json;
    }
}
