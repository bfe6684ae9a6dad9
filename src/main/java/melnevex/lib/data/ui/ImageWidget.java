/*
 * Reads an image name and nested widgets from a plist dict. verifyWidget marks the widget complete
 * once the image is found beside the page file. readWidgets is shared with ImageScrollWidget to
 * build widget lists from any array key.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.BookFileUtils;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;

/**
 * An image shown on a page, which may carry widgets of its own (listed under "Widgets").
 */
public class ImageWidget extends WidgetInfo {

    private final static String IMAGEFILENAME = "ImageFileName";
    private final static String WIDGETS = "Widgets";
    private String _imageFileName;
    private final List<WidgetInfo> _subWidgets;

    public ImageWidget(Dict dict) {
        super(dict);
        _widgetType = WidgetType.ImageWidget;
        // A missing ImageFileName falls back to PListInfo.DEFAULT_STRING instead of leaving the
        // field null.
        _imageFileName = dict.getConfigurationWithDefault(IMAGEFILENAME, PListInfo.DEFAULT_STRING).getValue();
        _subWidgets = readWidgets(dict, WIDGETS);
    }

    public String getImageFileName() {
        return _imageFileName;
    }

    public List<WidgetInfo> getSubWidget() {
        return _subWidgets;
    }

    /**
     * Complete once the image is in the folder of the page file.
     */
    @Override
    public void verifyWidget(PageInfo parent) {
        // Once found, the image is not looked up again. The sub-widgets are not checked here; the
        // strip that holds the image verifies them.
        if (!isComplete) {
            isComplete = BookFileUtils.hasInteractiveAsset(new File(parent.getFilePath()).getParentFile(),
                    _imageFileName, parent.getSourcePageIndex());
        }
    }

    /** The widgets of the array under key, skipping entries of no known widget type. */
    static List<WidgetInfo> readWidgets(Dict dict, String key) {
        List<WidgetInfo> widgets = new ArrayList<>();
        PListObject value = dict.getConfigurationObject(key);
        if (value instanceof Array) {
            for (PListObject item : (Array) value) {
                // An entry must be a dict with a WidgetType key. PageFullInfo.initWidget may still
                // return null for a type it does not build, and that entry is dropped.
                if (item instanceof Dict && ((Dict) item).getConfigurationObject("WidgetType") != null) {
                    WidgetInfo widget = PageFullInfo.initWidget(item);
                    if (widget != null) {
                        widgets.add(widget);
                    }
                }
            }
        }
        // Never null: a missing or non-array key gives an empty list.
        return widgets;
    }
}
