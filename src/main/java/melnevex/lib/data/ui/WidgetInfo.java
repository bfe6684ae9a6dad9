/*
 * Base for widgets parsed from property-list dictionaries: the constructor picks where the button
 * properties live and reads the visual style, subclasses set the widget type and the isComplete
 * flag that isReady reports, and the static helpers turn brace-wrapped numeric strings into
 * colours and rectangles.
 */
package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public abstract class WidgetInfo {


    public final static int VIRTUAL_STYLE_UNDERLINE = 0;
    public final static int VIRTUAL_STYLE_NO_BORDER = 1;
    public final static int VIRTUAL_STYLE_REDIANBORDER = 2;
    public final static int VIRTUAL_STYLE_NONE = -1;
    protected WidgetType _widgetType;
    protected boolean isComplete;
    protected Button _button;
    protected int _virtualStyle;

    private static final String WIDGET_TYPE = "WidgetType";
    private static final String VISTUALSTYLE = "VisualStyle";
    private static final String BUTTON = "Button";
    private static final String FRAME = "Frame";

    public WidgetInfo(Dict node) {

        // Button properties come from the node itself, with the flag true, when there is no nested
        // Button dictionary or when the node carries its own Frame; only otherwise is the nested
        // dictionary used, with the flag false.
        Dict button = (Dict) node.getConfigurationObject(BUTTON);
        com.longevitysoft.android.xml.plist.domain.String frame = node.getConfiguration(FRAME);
        // some time property can contain in self when button node not found
        if (button == null) {
            _button = new Button(node, true);
        } else if (frame != null) {
            _button = new Button(node, true);
        } else {
            _button = new Button(button, false);
        }
        com.longevitysoft.android.xml.plist.domain.Integer visualStyle = node.getConfigurationInteger(VISTUALSTYLE);
        // A missing VisualStyle becomes VIRTUAL_STYLE_NONE, which is -1.
        if (visualStyle != null) {
            _virtualStyle = visualStyle.getValue();
        } else
            _virtualStyle = VIRTUAL_STYLE_NONE;

    }

    /**
     * Leaves every field at its default: a null type and button, and a visual style of 0, which
     * equals VIRTUAL_STYLE_UNDERLINE.
     */
    public WidgetInfo() {
    }


    public WidgetType getWidgetType() {
        return _widgetType;
    }

    public Button getButtonProterty() {
        return _button;
    }

    public boolean isReady() {
        return isComplete;
    }

    public int getVirtualStyle() {
        return _virtualStyle;
    }

    /**
     * Channels are read in red, green, blue, alpha order as floats from 0 to 1, scaled by 255 and
     * truncated, so "{1, 0.5, 0, 1}" gives argb(255, 255, 127, 0).
     */
    public static int stringToIntColor(String colorString) {
        String src = removeBucket(colorString);

        String[] colorChannel = src.split(",");
        int r = (int) (255f * Float.parseFloat(colorChannel[0]));
        int g = (int) (255f * Float.parseFloat(colorChannel[1]));
        int b = (int) (255f * Float.parseFloat(colorChannel[2]));
        int a = (int) (255f * Float.parseFloat(colorChannel[3]));

        return Color.argb(a, r, g, b);

    }

    /**
     * The third and fourth numbers are width and height, which are added to left and top to get
     * right and bottom.
     */
    public static RectF stringToRectF(String value) {
        String src = removeBucket(value);

        String[] rectChannel = src.split(",");
        float left = Float.parseFloat(rectChannel[0]);
        float top = Float.parseFloat(rectChannel[1]);
        float right = Float.parseFloat(rectChannel[2]) + left;
        float bottom = Float.parseFloat(rectChannel[3]) + top;

        return new RectF(left, top, right, bottom);
    }

    public static String removeBucket(String value) {
        return value.replace("{", "").replace("}", "");

    }

    public abstract void verifyWidget(PageInfo page);
}
