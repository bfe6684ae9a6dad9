/*
 * Collects the turn's file names from the plist at construction. verifyWidget checks them against
 * the page folder until all are found, and then stops checking.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.BookFileUtils;
import melnevex.lib.data.PageInfo;

/**
 * A 360-degree view on a page: the images of the turn, in order, under "ImageFileNames".
 */
public class ImageView360 extends WidgetInfo {

    private final static String IMAGEFILENAMES = "ImageFileNames";
    private final List<String> _listName = new ArrayList<>();

    public ImageView360(Dict dict) {
        super(dict);
        _widgetType = WidgetType.ImageView360;
        PListObject names = dict.getConfigurationObject(IMAGEFILENAMES);
        if (names instanceof Array) {
            for (PListObject item : (Array) names) {
                // Only plist string entries are kept and other entry types are skipped, so the
                // names keep their plist order.
                if (item instanceof com.longevitysoft.android.xml.plist.domain.String) {
                    _listName.add(((com.longevitysoft.android.xml.plist.domain.String) item).getValue());
                }
            }
        }
    }

    public List<String> getListName() {
        return _listName;
    }

    /**
     * Complete once every image is in the folder of the page file.
     */
    @Override
    public void verifyWidget(PageInfo parent) {
        // Once complete it stays complete, and later calls touch no files.
        if (isComplete) {
            return;
        }
        File dir = new File(parent.getFilePath()).getParentFile();
        for (String name : _listName) {
            // The first missing image ends the check and leaves the view incomplete for the next
            // call. An empty list is complete at once.
            if (!BookFileUtils.hasInteractiveAsset(dir, name, parent.getSourcePageIndex())) {
                return;
            }
        }
        isComplete = true;
    }
}
