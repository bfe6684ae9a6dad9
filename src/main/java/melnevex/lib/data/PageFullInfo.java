package melnevex.lib.data;

import com.h.a.b.a.a.a_2;
import com.h.a.b.a.a.d_2;
import com.h.a.b.a.a.f_2;
import com.h.a.b.a.a.h_2;
import com.h.a.b.a.a.i_2;
import com.h.a.b.a.a.j_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.EmailLink;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageScrollWidget;
import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.data.ui.PageLink;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.UrlLink;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page layout read from page JSON: name, four insets, optional media and crop box frames, and the
 * widgets on the page.
 */
public class PageFullInfo {
	private static final String KEY_PAGENAME = "PageName";
	private static final String KEY_PAGEINSET = "PageInsets";
	private static final String KEY_LEFT = "Left";
	private static final String KEY_TOP = "Top";
	private static final String KEY_RIGHT = "Right";
	private static final String KEY_BOTTOM = "Bottom";
	private static final String KEY_WIDTH = "Width";
	private static final String KEY_HEIGHT = "Height";
	private static final String KEY_FILENAME = "Filename";
	private static final String KEY_PATH = "Path";
	
	private static final String KEY_WIDGETS = "Widgets";
	
	public static final String KEY_WIDGETTYPE = "WidgetType";
	
	private String _pageName;
	/**
	 * Insets are kept in the order left, top, right, bottom. The getters and parseToJson index by
	 * this order, so every constructor must fill it the same way.
	 */
	private int[] _inset = new int[]{0,0,0,0};
	private List<WidgetInfo> _widgets = new ArrayList<WidgetInfo>();
	private boolean mIsSupportMediaBox;
	private static final String KEY_MEDIABOXFRAME = "MediaBoxFrame";
	private static final String KEY_CROPBOXFRAME = "CropBoxFrame";
	private int mediaBoxWidth;
	private int mediaBoxHeight;
	private int cropBoxX;
	private int cropBoxY;

	public PageFullInfo(String pageName) {
		// The name is wrapped, so "cover" becomes "(cover)*". This keeps it apart from names read
		// from JSON.
		_pageName = "(" + pageName + ")*";
	}
	
	public PageFullInfo(JSONObject json) {
		try {
			_pageName = json.getString(KEY_PAGENAME);
			org.json.JSONArray arrayInset = json.getJSONArray(KEY_PAGEINSET);
			// An array with fewer than four entries leaves the remaining insets at 0.
			for (int i = 0; i < arrayInset.length(); i++) {
				_inset[i] = arrayInset.getInt(i);
			}
		} catch (JSONException e) {
			// After a failure, the values read so far are kept and the rest stay at their
			// defaults.
			e.printStackTrace();
		}
	}
	
	public boolean isSupportMediaBox(){
		return mIsSupportMediaBox;
	}
	
	public PageFullInfo(d_2 json) {
		h_2 v;
		_pageName = json.b(KEY_PAGENAME).a();
		// left
		d_2 insetObj = (d_2)json.a(KEY_PAGEINSET);
		v = insetObj.a(KEY_LEFT);
		// Each inset accepts a REAL or an INTEGER value. REAL values are converted with intValue.
		// Any other type leaves that inset at 0.
		if(v.b()==i_2.REAL)
		{
			_inset[0] = ((j_2)v).a().intValue();
		}
		else if(v.b()==i_2.INTEGER)
		{
			_inset[0] = ((f_2)v).a();
		}
		
		// top
		v = insetObj.a(KEY_TOP);
		if(v.b()==i_2.REAL)
		{
			_inset[1] = ((j_2)v).a().intValue();
		}
		else if(v.b()==i_2.INTEGER)
		{
			_inset[1] = ((f_2)v).a();
		}
		
		// right
		v = insetObj.a(KEY_RIGHT);
		if(v.b()==i_2.REAL)
		{
			_inset[2] = ((j_2)v).a().intValue();
		}
		else if(v.b()==i_2.INTEGER)
		{
			_inset[2] = ((f_2)v).a();
		}
		// bottom
		v = insetObj.a(KEY_BOTTOM);
		if(v.b()==i_2.REAL)
		{
			_inset[3] = ((j_2)v).a().intValue();
		}
		else if(v.b()==i_2.INTEGER)
		{
			_inset[3] = ((f_2)v).a();
		}
		
		// A present media box frame turns media box support on. Only REAL width and height are
		// read; other types leave them at 0.
		d_2 mediaBoxFrame = (d_2) json.a(KEY_MEDIABOXFRAME);
		if(mediaBoxFrame != null){
			mIsSupportMediaBox = true;
			v = mediaBoxFrame.a(this.KEY_WIDTH);
			if(v.b() == i_2.REAL){
				mediaBoxWidth = ((j_2)v).a().intValue();
			}
			v = mediaBoxFrame.a(this.KEY_HEIGHT);
			if(v.b() == i_2.REAL){
				mediaBoxHeight= ((j_2)v).a().intValue();
			}
		}
		// This is read after the media box because it can turn support back off. Only REAL offsets
		// are taken.
		d_2 cropBoxFrame = (d_2) json.a(KEY_CROPBOXFRAME);
		if(cropBoxFrame != null){
			v = cropBoxFrame.a(KEY_LEFT);
			if(v.b() == i_2.REAL){
				cropBoxX= ((j_2)v).a().intValue();
			}
			v = cropBoxFrame.a(KEY_TOP);
			if(v.b() == i_2.REAL){
				cropBoxY= ((j_2)v).a().intValue();
			}
			// a crop box without both offsets disables media box support
			if(cropBoxX == 0 || cropBoxY == 0){
				mIsSupportMediaBox = false;
			}
		}
		// Widgets that initWidget cannot map are dropped. The list keeps the recognised ones in
		// source order.
		a_2 listWidget = json.d(KEY_WIDGETS);
		if(listWidget != null) {
			if(!listWidget.isEmpty()) {
				Iterator<h_2> iterator = listWidget.iterator();
				while(iterator.hasNext()) {
					v = iterator.next();
					WidgetInfo widgetInfo = initWidget(v);
					if(widgetInfo != null) {
						_widgets.add(widgetInfo);
					}
				}
			}
		}
	}
	
	/**
	 * The match ignores case: the string is trimmed and upper-cased first, so " foo " matches FOO.
	 * Returns null for a null class, a null string or no match, instead of throwing.
	 */
	public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
	    if( c != null && string != null ) {
	        try {
	            return Enum.valueOf(c, string.trim().toUpperCase());
	        } catch(IllegalArgumentException ex) {
	        }
	    }
	    return null;
	}
	

	/**
	 * Unlike getEnumFromString, this only trims and matches case-sensitively. An unknown name is
	 * logged and yields null.
	 */
	public static WidgetType fromString(String typeString) {
		WidgetType wt=null;
        try {
        	wt = WidgetType.valueOf(typeString.trim());
        }
        catch (IllegalArgumentException iae){
			iae.printStackTrace();
        	System.out.println("error on WidgetType = " + typeString);
        }
        
        return wt;
      }
	
	
	/**
	 * Only the page name and insets are written. Media box, crop box and widgets are left out.
	 */
	public JSONObject parseToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_PAGENAME, _pageName);
			
			org.json.JSONArray array = new org.json.JSONArray();
			array.put(_inset[0]);
			array.put(_inset[1]);
			array.put(_inset[2]);
			array.put(_inset[3]);
			json.put(KEY_PAGEINSET, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getPageName() {
		return _pageName;
	}
	

	/**
	 * Returns null for any type not listed below, including unknown names, so callers must check
	 * for null. The object must carry a WidgetType field.
	 */
	public static WidgetInfo initWidget(h_2 obj) {
		WidgetInfo widget = null;
		
		WidgetType widgetType = PageFullInfo.fromString(
				((d_2)obj).b("WidgetType").a());
		d_2 jObj = (d_2)obj;
		
			if (widgetType == WidgetType.SlideshowButton) {
				widget = new SlideshowButton(jObj);
			}
			else if (widgetType == WidgetType.PopupVideoButton) {
				widget = new PopupVideoButton(jObj);
			}
			else if (widgetType == WidgetType.PageLink) {
				widget = new PageLink(jObj);
			}
			else if (widgetType == WidgetType.UrlLink) {
				widget = new UrlLink(jObj);
			}
			else if (widgetType == WidgetType.EmailLink) {
				widget = new EmailLink(jObj);
			}
			else if (widgetType == WidgetType.EmbeddedVideo) {
				widget = new EmbeddedVideo(jObj);
			}
			else if (widgetType == WidgetType.ImageView360) {
				widget = new ImageView360(jObj);
			}
			else if (widgetType == WidgetType.AudioPlayer) {
				widget = new AudioPlayer(jObj);
			}
			else if (widgetType == WidgetType.ImageScrollWidget) {
				widget = new ImageScrollWidget(jObj);
			}
		
		return widget;
	}

	/**
	 * Returns the internal array itself, so a caller's changes alter this page's insets.
	 */
	public int[] getInset() {
		return _inset;
	}
	public int getInsetLeft() {
		return _inset[0];
	}
	public int getInsetTop() {
		return _inset[1];
	}
	public int getInsetRight() {
		return _inset[2];
	}
	public int getInsetBottom() {
		return _inset[3];
	}
	public int getMediaBoxWidth(){
		return mediaBoxWidth;
	}
	public int getMediaBoxHeight(){
		return mediaBoxHeight;
	}
	
	public int getCropboxX()
	{
		return cropBoxX;
	}

	public int getCropboxY()
	{
		return cropBoxY;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<WidgetInfo> getListWidget() {
		return _widgets;
	}

}
