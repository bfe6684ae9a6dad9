/*
 * Reads a scroll strip from its plist dict at construction. verifyWidget then checks on each call,
 * without caching, that all images, the images' own widgets and the strip's widgets are on disk.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;

/**
 * A scrolling strip of images on a page (listed under "Images"), with widgets of its own (under
 * "Widgets"). It is ready once every image and every widget of it is on disk.
 */
public class ImageScrollWidget extends WidgetInfo {

    private final static String IMAGES = "Images";
    private final static String WIDGETS = "Widgets";
    private final List<ImageWidget> _images = new ArrayList<>();
    private final List<WidgetInfo> _subWidgets;

    public ImageScrollWidget(Dict dict) {
        super(dict);
        _widgetType = WidgetType.ImageScrollWidget;
        PListObject images = dict.getConfigurationObject(IMAGES);
        // A missing or non-array Images entry leaves the strip empty; entries that are not dicts
        // are skipped.
        if (images instanceof Array) {
            for (PListObject item : (Array) images) {
                if (item instanceof Dict) {
                    _images.add(new ImageWidget((Dict) item));
                }
            }
        }
        _subWidgets = ImageWidget.readWidgets(dict, WIDGETS);
    }

    public List<ImageWidget> getListImageWidget() {
        return _images;
    }

    public List<WidgetInfo> getSubWidget() {
        return _subWidgets;
    }

    @Override
    public void verifyWidget(PageInfo parent) {
        boolean complete = true;
        // ImageWidget.verifyWidget checks only its own file, so each image's sub-widgets are
        // verified here as well.
        for (ImageWidget image : _images) {
            image.verifyWidget(parent);
            for (WidgetInfo widget : image.getSubWidget()) {
                widget.verifyWidget(parent);
                // &= does not short-circuit, so every widget is still verified after one is found
                // missing. Example: two images ready but one of their widgets missing gives false.
                complete &= widget.isReady();
            }
            complete &= image.isReady();
        }
        for (WidgetInfo widget : _subWidgets) {
            widget.verifyWidget(parent);
            complete &= widget.isReady();
        }
        // Recomputed on each call, so the strip can go back to incomplete.
        isComplete = complete;
    }
}
