/*
 * Reads a property-list dictionary describing a publication: name, description, table-of-contents
 * page name, a single-cover flag, a default page background color and a dictionary of pages keyed
 * by page number. The constructor does all parsing. It builds a PageFullInfo per page and a cache
 * from page name back to page number, so later lookups by number or name need no further parsing.
 */
package melnevex.lib.data;

import android.graphics.Color;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PListInfo {
    private static final String KEY_NAME = "NAME";
    private static final String KEY_ISSUCCESSFULLY = "ISSUCCESSFULLY";
    private static final String KEY_DESCRIPTION = "DESCRIPTION";
    private static final String KEY_HASSINGLECOVERPAGE = "HASSINGLECOVERPAGE";
    private static final String KEY_TABLEOFCONTENTPAGENAME = "TABLEOFCONTENTPAGENAME";
    private static final String KEY_PAGES = "PAGES";
    private static final String KEY_DEFAULTPAGE_BACKGROUND_COLOR = "DEFAULTPAGEBACKGROUNDCOLOR";
    private boolean _isSuccessfully;
    private String _name;
    private String _description;
    private boolean _hasSingleCorver;
    private Map<String, PageFullInfo> _pages = new HashMap<>();
    private String _tableOfContentPageName;
    /**
     * Holds INVALID_POSITION until a background color is recognized, and isSupportBackgroundColor
     * tests against that marker.
     */
    private int mBackgroundColor = INVALID_POSITION;

    public static final int INVALID_POSITION = -99;
    /**
     * Shared by all instances and created on the first constructor call. DEFAULT_STRING supplies
     * an empty value for absent text keys.
     */
    public static com.longevitysoft.android.xml.plist.domain.String DEFAULT_STRING;
    public static com.longevitysoft.android.xml.plist.domain.Integer DEFAULT_INTEGER;

    // cache
    private Map<String, Integer> _pageLinkName = new HashMap<String, Integer>();

    private int _pageCount;

    public PListInfo(Dict dict) {
        if(DEFAULT_STRING == null) {
            DEFAULT_STRING = new com.longevitysoft.android.xml.plist.domain.String();
            DEFAULT_STRING.setValue("");

            DEFAULT_INTEGER = new com.longevitysoft.android.xml.plist.domain.Integer();
            DEFAULT_INTEGER.setValue(0);
        }
        // keys are matched case-insensitively by upper-casing them
        Map<String, PListObject> values  = dict.getConfigMap();
        Map<String, PListObject> normalized = new HashMap<>();
        for (Map.Entry<String, PListObject> entry : values.entrySet()) {
            normalized.put(entry.getKey().toUpperCase(), entry.getValue());
        }
        // The normalized map replaces the caller's dictionary contents, so the passed Dict is
        // changed. If two keys differ only by case, only one survives. Only top-level keys are
        // normalized, not those inside PAGES.
        dict.setConfigMap(normalized);

        com.longevitysoft.android.xml.plist.domain.String defaultPageBackgroundColor = dict.getConfigurationWithDefault(KEY_DEFAULTPAGE_BACKGROUND_COLOR, null);

        if (defaultPageBackgroundColor != null) {
            String color = defaultPageBackgroundColor.getValue();
            if (color != null) {
               // A value containing "#" goes to Color.parseColor, which throws
               // IllegalArgumentException on a malformed code and aborts the constructor. Other
               // values are matched by upper-cased name, so "white" gives Color.WHITE, and an
               // unknown name leaves the color unset.
               if (color.contains("#")) {
                   mBackgroundColor = Color.parseColor(color);
                } else {
                   color = color.toUpperCase();
                   if (color.equals("BLACK")) {
                       mBackgroundColor = Color.BLACK ;
                   } else if (color.equals("WHITE")) {
                       mBackgroundColor = Color.WHITE ;
                   }else if (color.equals("BLUE")) {
                       mBackgroundColor = Color.BLUE ;
                   }else if (color.equals("CYAN")) {
                       mBackgroundColor = Color.CYAN ;
                   }else if (color.equals("GREEN")) {
                       mBackgroundColor = Color.GREEN ;
                   }else if (color.equals("YELLOW")) {
                       mBackgroundColor = Color.YELLOW ;
                   }else if (color.equals("GRAY")) {
                       mBackgroundColor = Color.GRAY ;
                   }else if (color.equals("DARKGRAY") || color.equals("DKGRAY")) {
                       mBackgroundColor = Color.DKGRAY ;
                   }else if (color.equals("MAGENTA")) {
                       mBackgroundColor = Color.MAGENTA ;
                   }else if (color.equals("LTGRAY") || color.equals("LIGHTGRAY"))  {
                       mBackgroundColor = Color.LTGRAY ;
                   }else if (color.equals("RED")) {
                       mBackgroundColor = Color.RED ;
                   }
                }

            }
        }

        // Absent text keys fall back to DEFAULT_STRING, giving empty strings rather than null.
        _description = dict.getConfigurationWithDefault(KEY_DESCRIPTION, DEFAULT_STRING).getValue();
        _name = dict.getConfigurationWithDefault(KEY_NAME, DEFAULT_STRING).getValue();
        _tableOfContentPageName = dict.getConfigurationWithDefault(KEY_TABLEOFCONTENTPAGENAME, DEFAULT_STRING).getValue();
        PListObject singleCover = dict.getConfigurationObject(KEY_HASSINGLECOVERPAGE);
        // True only when the key is present with a boolean true; an absent key or false both give
        // false.
        _hasSingleCorver = (singleCover != null && singleCover.getType() == PListObjectType.TRUE);
        Dict pagesDict = (Dict) dict.getConfigurationObject(KEY_PAGES);
        if (pagesDict != null) {
            Set<String> keys = pagesDict.getConfigMap().keySet();
            // Counts every key under PAGES, including entries that are not dictionaries.
            _pageCount = keys.size();
            for (String key : keys) {
                PListObject value = pagesDict.getConfigurationObject(key);
                if (value != null && value.getType() == PListObjectType.DICT) {
                    Dict pageProperty = (Dict)value;
                    PageFullInfo pageInfo = new PageFullInfo(pageProperty);
                    _pages.put(key, pageInfo);
                    // Each page key must parse as an integer, or Integer.parseInt throws
                    // NumberFormatException out of the constructor. When two pages share a page
                    // name, the one iterated last wins in the name cache.
                    _pageLinkName.put(pageInfo.getPageName(), Integer.parseInt(key));
                }
                else {
                    // A non-dictionary entry still yields a page, built from the key alone.
                    PageFullInfo pageInfo = new PageFullInfo(key);
                    _pages.put(key, pageInfo);
                    _pageLinkName.put(pageInfo.getPageName(), Integer.parseInt(key));
                    continue;
                }
            }
        }
    }

    /**
     * Starts false, since the constructor never sets it; only setSuccessFully changes it.
     */
    public boolean isSuccessfully() {
        return _isSuccessfully;
    }

    public int getPageCount() {
        return _pageCount;
    }

    public void setTableOfContentPageName(String tableOfContentPageName) {
        _tableOfContentPageName = tableOfContentPageName;
    }

    public void setSuccessFully(boolean isSuccessFully) {
        _isSuccessfully = isSuccessFully;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    public String getName() {
        return _name;
    }

    public String getTableOfContentPageName() {
        return _tableOfContentPageName;
    }

    public boolean hasSingleCover() {
        return _hasSingleCorver;
    }

    public PageFullInfo getPage(int pageIndex) {
        // Looks up by the decimal string of the index, so page key "3" is found by getPage(3). A
        // key written "03" is not found, although it parses to 3 for the name cache.
        return _pages.get(Integer.toString(pageIndex));
    }

    public int getSorcePageIndexFromPageName(String pageName) {
        try {
            // An unknown name makes get return null, and unboxing that throws
            // NullPointerException, which is caught and turned into INVALID_POSITION (-99).
            return _pageLinkName.get(pageName);
        } catch (Exception e) {
            return INVALID_POSITION;
        }
    }

    public int getBackGroundColor() {
        return mBackgroundColor;
    }
    public boolean isSupportBackgroundColor() {
        return mBackgroundColor != INVALID_POSITION;
    }
}
