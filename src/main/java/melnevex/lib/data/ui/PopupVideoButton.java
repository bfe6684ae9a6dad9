/*
 * Reads the video file name from its plist dict and, on verification, looks for it beside the page
 * file until found.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.File;

import melnevex.lib.BookFileUtils;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;

/**
 * A button on a page that plays a video in a popup; the video is one of the page's asset files.
 */
public class PopupVideoButton extends WidgetInfo {

    private final static String VIDEOFILENAME = "VideoFileName";
    private String _videoFileName;

    public PopupVideoButton(Dict dict) {
        super(dict);
        _widgetType = WidgetType.PopupVideoButton;
        // A missing VideoFileName falls back to PListInfo.DEFAULT_STRING.
        _videoFileName = dict.getConfigurationWithDefault(VIDEOFILENAME, PListInfo.DEFAULT_STRING).getValue();
    }

    public String getVideoFileName() {
        return _videoFileName;
    }

    /**
     * Complete once the video is in the folder of the page file.
     */
    @Override
    public void verifyWidget(PageInfo parent) {
        // Once the video is found it is not looked up again; the page folder and the page's source
        // index go to the lookup.
        if (!isComplete) {
            isComplete = BookFileUtils.hasInteractiveAsset(new File(parent.getFilePath()).getParentFile(),
                    _videoFileName, parent.getSourcePageIndex());
        }
    }
}
