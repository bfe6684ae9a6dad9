package melnevex.lib.data;

import org.d.b_2;
import org.d.c_2;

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
     * A b_2 is caught and printed. Fields read before the failing key keep their values and later
     * ones stay null or 0. The read order is code, revision, hash, then sort index.
     */
    public MetaMagazineInfo(c_2 obj) {
        try {
            _code = obj.h(CODE);
            _revision = obj.d(REVISION);
            _hash = obj.h(HASH);
            _sortIndex = obj.d(SORTINDEX);
        } catch (b_2 e) {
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
