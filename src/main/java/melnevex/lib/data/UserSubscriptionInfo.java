/*
 * Records a user's subscription to one magazine: its code, name and remaining issue count. These
 * are read from and written to JSON under MagazineCode, MagazineName and RemainingIssueCount.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionInfo {
    private static final String MAGAZINECODE = "MagazineCode";
    private static final String MAGAZINENAME = "MagazineName";
    private static final String REMAININGISSUECOUNT = "RemainingIssueCount";

    private String _magazineCode;
    private String _magazineName;
    private int _remainingIssueCount;
    /**
     * Changed only through setIsAutoDownload and never read from or written to JSON, so it starts
     * false and is lost on a round trip.
     */
    private boolean isAutoDownload;

    public boolean isAutoDownload() {
        return this.isAutoDownload;
    }

    public void setIsAutoDownload(boolean isAutoDownload) {
        this.isAutoDownload = isAutoDownload;
    }

    /**
     * Stops silently at the first missing key, leaving the later fields at null or 0.
     */
    public UserSubscriptionInfo(JSONObject jsonData) {
        try {
            _magazineCode = jsonData.getString(MAGAZINECODE);
            _magazineName = jsonData.getString(MAGAZINENAME);
            _remainingIssueCount = jsonData.getInt(REMAININGISSUECOUNT);

        } catch (JSONException je) {

        }
    }

    public JSONObject parseToJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(MAGAZINECODE, _magazineCode);
            jsonData.put(MAGAZINENAME, _magazineName);
            jsonData.put(REMAININGISSUECOUNT, _remainingIssueCount);
        } catch (JSONException je) {
        }
        return jsonData;
    }

    public int getRemaining() {
        return this._remainingIssueCount;
    }

    public String getMagazineCode() {
        return this._magazineCode;
    }

    public String getMagazineName() {
        return this._magazineName;
    }
}
