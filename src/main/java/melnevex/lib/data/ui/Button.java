/*
 * Parses a button's appearance and behaviour from a plist dictionary into a frame, colours, a
 * style and interaction flags. The constructor takes one of two paths: a script container reads
 * only the frame and icon visibility, while an ordinary button reads every key and fills in
 * defaults for those that are absent. WidgetInfo helpers convert the frame and colour strings, and
 * stringToGravity turns the icon anchor text into an AnchorGravity.
 */
package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

public class Button {

	/**
	 * Starts empty, so a missing or unreadable Frame leaves a zero rectangle rather than null.
	 */
	private RectF _frame = new RectF();
	private static final String FRAME = "Frame";
	private static final String FRAMESTYLE = "FrameStyle";
	private int _frameStyle;

	/**
	 * Style codes compared with the FrameStyle integer; only the underline style skips reading a
	 * frame colour.
	 */
	public static final int FRAME_STYLE_UNDERLINE = 0;
	public static final int FRAME_STYLE_NO_BORDER = 1;
	public static final int FRAME_STYLE_REDIANBORDER = 2;
	private static final String FRAME_COLOR = "FrameColor";
	private int _frameColor;

	private static final String BACKGROUND_COLOR = "BackgroundColor";
	private int _backgroundColor;

	private static final String BACKGROUNDINTERACTABLE = "BackgroundInteractable";
	private boolean _backgroundInteractable;

	private static final String PUSHBACKGROUNDCOLOR = "PushedBackgroundColor";
	private int _pushBackgroundColor;

	private static final String ICONVISIBLE = "IconVisible";
	/**
	 * Defaults to visible when no IconVisible entry is given.
	 */
	private boolean _iconvisible = true;

	private static final String PUSHEDEFFECTENABLED = "PushedEffectEnabled";
	private boolean _pushEffectEnabled;

	private static final String ISTOGGLEBUTTON = "IsToggleButton";
	private boolean _isToggleButton;

	private static final String ICONUSERINTERACTIVE = "IconUserInteractive";
	private boolean _iconUserInteractive;

	private static final String ICONANCHOR = "IconAnchor";
	private AnchorGravity _anchorGravity;

	private static final String BUTTON = "Button";

	/**
	 * isScriptContainer selects the short path. There, the fields it does not set keep Java
	 * defaults: frame style is underline (0), background and pushed colours are 0, every other
	 * flag is false and the anchor stays null.
	 */
	public Button(final Dict buttonInRoot, boolean isScriptContainer) {
		if (isScriptContainer) {
			com.longevitysoft.android.xml.plist.domain.String f;
			try {// get Frame
				// Any failure here, including a missing entry or a value of another type, is
				// swallowed and the empty frame is kept.
				f = (com.longevitysoft.android.xml.plist.domain.String) buttonInRoot.getConfiguration(FRAME);
				_frame = WidgetInfo.stringToRectF(f.getValue());
			} catch (Exception ignoe) {
			}

			PListObject r;
			r = buttonInRoot.getConfigurationObject(ICONVISIBLE);
			if (r != null) {
				_iconvisible = r.getType() == PListObjectType.TRUE;
			}

			// A nested Button dictionary may carry its own IconVisible, which overrides the root
			// value because it is read second.
			final Dict buttonDict = (Dict) buttonInRoot.getConfigurationObject(BUTTON);
			if (buttonDict != null) {
				r = buttonDict.getConfigurationObject(ICONVISIBLE);
				if (r != null) {
					_iconvisible = r.getType() == PListObjectType.TRUE;
				}
			}
			// Script containers use cyan as the frame colour.
			_frameColor = Color.CYAN;
		} else {
			com.longevitysoft.android.xml.plist.domain.String f;
			com.longevitysoft.android.xml.plist.domain.Integer frameS;
			try {// get Frame
				f = (com.longevitysoft.android.xml.plist.domain.String) buttonInRoot.getConfiguration(FRAME);
				_frame = WidgetInfo.stringToRectF(f.getValue());
			} catch (Exception ignoe) {
			}

			// Without a FrameStyle entry, the button uses the underline style.
			frameS = (com.longevitysoft.android.xml.plist.domain.Integer) buttonInRoot.getConfigurationInteger(FRAMESTYLE);

			if (frameS != null) {
				_frameStyle = frameS.getValue();
			} else
				_frameStyle = FRAME_STYLE_UNDERLINE;

			// Non-underline styles expect a FrameColor string, while underline buttons get cyan.
			if (_frameStyle != FRAME_STYLE_UNDERLINE) { // has color
				f = (com.longevitysoft.android.xml.plist.domain.String) buttonInRoot.getConfiguration(FRAME_COLOR);
				_frameColor = WidgetInfo.stringToIntColor(f.getValue());
			} else { // no color
				_frameColor = Color.CYAN;
			}

			f = (com.longevitysoft.android.xml.plist.domain.String) buttonInRoot.getConfiguration(BACKGROUND_COLOR);
			if (f == null) {
				// An absent background colour means fully transparent.
				_backgroundColor = Color.argb(0, 0, 0, 0);
			} else {
				_backgroundColor = WidgetInfo.stringToIntColor(f.getValue());
			}

			PListObject r;
			r = buttonInRoot.getConfigurationObject(BACKGROUNDINTERACTABLE);
			if (r == null) {
				_backgroundInteractable = false;
			} else {
				_backgroundInteractable = r.getType() == PListObjectType.TRUE;
			}

			f = (com.longevitysoft.android.xml.plist.domain.String) buttonInRoot.getConfiguration(PUSHBACKGROUNDCOLOR);
			if (f == null) {
				// An absent pushed colour defaults to opaque yellow.
				_pushBackgroundColor = Color.rgb(255, 255, 0);
			} else {
				_pushBackgroundColor = WidgetInfo.stringToIntColor(f.getValue());
			}

			r = buttonInRoot.getConfigurationObject(ICONVISIBLE);
			if (r != null) {
				_iconvisible = r.getType() == PListObjectType.TRUE;
			}

			r = buttonInRoot.getConfigurationObject(PUSHEDEFFECTENABLED);
			if (r == null) {
				_pushEffectEnabled = false;
			} else {
				_pushEffectEnabled = r.getType() == PListObjectType.TRUE;
			}

			r = buttonInRoot.getConfigurationObject(ISTOGGLEBUTTON);
			if (r == null) {
				_isToggleButton = false;
			} else {
				_isToggleButton = r.getType() == PListObjectType.TRUE;
			}

			// Unlike the other flags, icon interaction defaults to true when the key is absent.
			r = buttonInRoot.getConfigurationObject(ICONUSERINTERACTIVE);
			if (r == null) {
				_iconUserInteractive = true;
			} else {
				_iconUserInteractive = r.getType() == PListObjectType.TRUE;
			}

			f = (com.longevitysoft.android.xml.plist.domain.String) buttonInRoot.getConfiguration(ICONANCHOR);
			if (f == null) {
				// An absent anchor centres the icon.
				_anchorGravity = AnchorGravity.Center;
			} else {
				String iconAnchor = f.getValue();
				_anchorGravity = stringToGravity(iconAnchor);
			}
		}
	}

	/**
	 * Splits the text at commas and trims the first two parts. The first picks the row (top,
	 * bottom, anything else centre) and the second picks the column (left, right, anything else
	 * centre), matched exactly and case-sensitively. For example, "bottom, right" gives
	 * Bottom_Right and "middle,x" gives Center. The text must contain a comma, since the second
	 * part is always read.
	 */
	private AnchorGravity stringToGravity(String value) {
		WidgetInfo.removeBucket(value);
		final String[] split = value.split(",");
		split[0] = split[0].trim();
		split[1] = split[1].trim();
		if (split[0].equals("top")) {
			if (split[1].equals("left"))
				return AnchorGravity.Top_Left;
			else if (split[1].equals("right"))
				return AnchorGravity.Top_Right;
			else
				return AnchorGravity.Top_Center;
		} else if (split[0].equals("bottom")) {
			if (split[1].equals("left"))
				return AnchorGravity.Bottom_Left;
			else if (split[1].equals("right"))
				return AnchorGravity.Bottom_Right;
			else
				return AnchorGravity.Bottom_Center;
		} else {
			if (split[1].equals("left"))
				return AnchorGravity.Center_Left;
			else if (split[1].equals("right"))
				return AnchorGravity.Center_Right;
			else
				return AnchorGravity.Center;
		}
	}

	public RectF getFrame() {
		return _frame;
	}

	public int getFrameStyle() {
		return _frameStyle;
	}

	public int getFrameColor() {
		return _frameColor;
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}

	public boolean isBackgroundInteractable() {
		return _backgroundInteractable;
	}

	public int getPushBackgroundColor() {
		return _pushBackgroundColor;
	}

	public boolean isPushEffectEnabled() {
		return _pushEffectEnabled;
	}

	public boolean isToggleButton() {
		return _isToggleButton;
	}

	public boolean isIconVisible() {
		return _iconvisible;
	}

	public boolean isIconUserInteract() {
		return _iconUserInteractive;
	}

	/**
	 * Nine anchor positions, each combining a vertical row with a horizontal column.
	 */
	private static enum AnchorGravity {
		Top_Left, Top_Center, Top_Right, Center_Left, Center, Center_Right, Bottom_Left, Bottom_Center, Bottom_Right;

	}
}
