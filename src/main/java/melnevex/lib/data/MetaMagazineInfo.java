package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineInfo {
    private static final String CODE = "Code";
    private static final String REVISION = "Revision";
    private static final String HASH = "Hash";
    private static final String SORTINDEX = "SortIndex";
    private String _code;
    private int _revision;
    private String _hash;
    private int _sortIndex;

    /**
     * A JSONException is caught and printed. Fields read before the failing key keep their values and later
     * ones stay null or 0. The read order is code, revision, hash, then sort index.
     */
    public MetaMagazineInfo(JSONObject obj) {
        try {
            _code = obj.getString(CODE);
            _revision = obj.getInt(REVISION);
            _hash = obj.getString(HASH);
            _sortIndex = obj.getInt(SORTINDEX);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCode() {
        return _code;
    }

    public int getRevision() {
        return _revision;
    }

    public String getHash() {
        return _hash;
    }

    public int getSortIndex() {
        return _sortIndex;
    }
}
