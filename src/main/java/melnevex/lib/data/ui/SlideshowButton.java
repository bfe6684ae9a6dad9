/*
 * Reads a slideshow popup widget from a property-list dictionary. The base constructor sets up the
 * button and the visual style. This constructor then reads the image file names, popup frame and
 * style, close-button visibility, content background colour and background-shade flag, with a
 * default for each missing entry. Getters expose these values, and verifyWidget marks the widget
 * ready only when every listed image is found as an asset beside the page file.
 */
package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.BookFileUtils;
import melnevex.lib.data.PageInfo;

public class SlideshowButton extends WidgetInfo {
    private static final String BUTTON_STYLE = "ButtonStyle";
    private static final String IMAGEFILENAMES = "ImageFileNames";
    private static final String POPUP_FRAME = "PopupFrame";
    private static final String POPUP_STYLE = "PopupStyle";
    private static final String CLOSEBUTTON_VISIBLE = "CloseButtonVisible";
    private static final String CONTENT_BACKGROUND_COLOR = "ContentBackgroundColor";
    private static final String HASBACKGROUNDSHARD = "HasBackgroundShade";
    public static final int POPUP_FROMSHEET = 0;
    public static final int POPUP_FULLSCREEN = 1;
    public static final int POPUP_CUSTOMSIZE = 2;

    private int _buttonStyle;
    private boolean _closeButtonVisible;
    private int _contentBackgroundColor;
    private boolean _hasBackgroundShard;
    private int _popupStyle = POPUP_FROMSHEET;
    /**
     * True only when the try block at the end of the constructor finishes without a
     * NullPointerException, which needs a HasBackgroundShade entry.
     */
    private boolean newVersion;

    private RectF _popupFrame = new RectF();
    private List<String> _imageFileNames = new ArrayList<>();

    public SlideshowButton(Dict node) {
        super(node);
        _widgetType = WidgetType.SlideshowButton;
        com.longevitysoft.android.xml.plist.domain.Integer buttonStyle = node.getConfigurationInteger(BUTTON_STYLE);
        if (buttonStyle != null)
            _buttonStyle = buttonStyle.getValue();

        // A missing array or a non-string element ends the loop through the swallowed exception,
        // and any names added before the failure are kept.
        try {
            Array imageFileNames = node.getConfigurationArray(IMAGEFILENAMES);
            for (
                    PListObject image : imageFileNames) {
                _imageFileNames.add(((com.longevitysoft.android.xml.plist.domain.String) image).getValue());
            }
        } catch (Exception e) {

        }
        // Example: "{{10, 20}, {100, 50}}" gives left 10, top 20, right 110 and bottom 70; without
        // the entry the frame stays an empty RectF.
        com.longevitysoft.android.xml.plist.domain.String popupFrame = node.getConfiguration(POPUP_FRAME);
        if (popupFrame != null)
            _popupFrame = stringToRectF(popupFrame.getValue());

        com.longevitysoft.android.xml.plist.domain.Integer popupStyle = node.getConfigurationInteger(POPUP_STYLE);
        if (popupStyle == null) {
            _popupStyle = POPUP_FROMSHEET;
        } else
            _popupStyle = popupStyle.getValue();

        // This runs after the popup style is read because the default depends on it. Without an
        // explicit entry the close button shows only for POPUP_CUSTOMSIZE; with an entry, only a
        // TRUE-typed value makes it visible, and any other type counts as hidden.
        PListObject closeBtn = node.getConfigurationObject(CLOSEBUTTON_VISIBLE);
        if (closeBtn == null) {
            if (_popupStyle == POPUP_CUSTOMSIZE) {
                _closeButtonVisible = true;
            } else
                _closeButtonVisible = false;
        } else {
            PListObjectType closebtnState = closeBtn.getType();
            _closeButtonVisible = (closebtnState == PListObjectType.TRUE);

        }
        try {

            // A missing colour becomes fully transparent black, with all channels 0; a present one
            // is parsed by stringToIntColor as four floats from 0 to 1.
            if (node.getConfiguration(CONTENT_BACKGROUND_COLOR) == null) {
                _contentBackgroundColor = Color.argb(0, 0, 0, 0);
            } else
                _contentBackgroundColor = stringToIntColor(node.getConfiguration(CONTENT_BACKGROUND_COLOR).getValue());

            // If the shade entry is absent this call throws and skips both assignments below, so
            // the shade flag stays false and newVersion becomes false, while the colour set above
            // is kept.
            PListObjectType boolBackgroundShard = node.getConfigurationObject(HASBACKGROUNDSHARD).getType();
            boolean hasBackgroundShard = (boolBackgroundShard == PListObjectType.TRUE);
            _hasBackgroundShard = hasBackgroundShard;
            newVersion = true;
        } catch (NullPointerException e) {
            // a missing background shade entry marks the older format
            newVersion = false;
        }

    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public int getButtonStyle() {
        return _buttonStyle;
    }

    public boolean isCloseButtonVisible() {
        return _closeButtonVisible;
    }


    public int getContentBackgroundColor() {
        return _contentBackgroundColor;
    }

    public boolean hasBackgroundShard() {
        return _hasBackgroundShard;
    }

    public int getPopupStyle() {
        return _popupStyle;
    }

    public RectF getPopupFrame() {
        return _popupFrame;
    }

    public List<String> getImageFileNames() {
        return _imageFileNames;
    }

    @Override
    public void verifyWidget(PageInfo page) {
        // A widget that is already complete skips the file checks. One missing image returns early
        // and leaves isComplete false, so a later call tries again; an empty name list completes
        // at once.
        if (!isComplete) {
            File contentFile = new File(page.getFilePath());
            for (String imageFileName : _imageFileNames) {
                int pageLevel = page.getSourcePageIndex();
                if (!BookFileUtils.hasInteractiveAsset(contentFile.getParentFile(), imageFileName, pageLevel)) {
                    return;
                }
            }
            isComplete = true;
        }
    }
}
