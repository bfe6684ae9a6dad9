/*
 * Builds one page's layout from parsed data: its name, four edge insets, an optional media-box
 * size, crop-box offsets, and the interactive widgets placed on the page. The property-list
 * constructor is the full path: it reads the insets and the media and crop boxes, then passes each
 * entry of the Widgets array to initWidget. initWidget reads the entry's WidgetType and builds the
 * matching widget class. The JSON constructor and parseToJson handle only the name and insets, so
 * a page written out and read back loses its widgets and box data. The getters return the stored
 * state directly, without copying it.
 */
package melnevex.lib.data;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Real;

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
	 * Insets are stored in the order left, top, right, bottom; every constructor starts them at
	 * zero, so a value that is never read stays 0.
	 */
	private int[] _inset = new int[]{0,0,0,0};
	private List<WidgetInfo> _widgets = new ArrayList<WidgetInfo>();
	/**
	 * Set true only when a MediaBoxFrame dict is present; it is cleared again when a crop box has
	 * a zero offset.
	 */
	private boolean mIsSupportMediaBox;
	private static final String KEY_MEDIABOXFRAME = "MediaBoxFrame";
	private static final String KEY_CROPBOXFRAME = "CropBoxFrame";
	private int mediaBoxWidth;
	private int mediaBoxHeight;
	private int cropBoxX;
	private int cropBoxY;

	/**
	 * Page built without source data: the name is wrapped, so "cover" becomes "(cover)*", the
	 * insets stay 0 and the widget list is empty.
	 */
	public PageFullInfo(String pageName) {
		_pageName = "(" + pageName + ")*";
	}
	
	/**
	 * Reads PageName and then the PageInsets array, copying its values by position into the inset
	 * slots. A JSONException is printed and stops parsing at that point, so later fields keep
	 * their defaults.
	 */
	public PageFullInfo(JSONObject json) {
		try {
			_pageName = json.getString(KEY_PAGENAME);
			org.json.JSONArray arrayInset = json.getJSONArray(KEY_PAGEINSET);
			for (int i = 0; i < arrayInset.length(); i++) {
				_inset[i] = arrayInset.getInt(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSupportMediaBox(){
		return mIsSupportMediaBox;
	}
	
	public PageFullInfo(Dict json) {
		PListObject v;
		_pageName = json.getConfiguration(KEY_PAGENAME).getValue();
		// left
		Dict insetObj = (Dict)json.getConfigurationObject(KEY_PAGEINSET);
		v = insetObj.getConfigurationObject(KEY_LEFT);
		if(v.getType()==PListObjectType.REAL)
		{
			_inset[0] = ((Real)v).getValue().intValue();
		}
		else if(v.getType()==PListObjectType.INTEGER)
		{
			_inset[0] = ((com.longevitysoft.android.xml.plist.domain.Integer)v).getValue();
		}
		
		// top
		v = insetObj.getConfigurationObject(KEY_TOP);
		if(v.getType()==PListObjectType.REAL)
		{
			_inset[1] = ((Real)v).getValue().intValue();
		}
		else if(v.getType()==PListObjectType.INTEGER)
		{
			_inset[1] = ((com.longevitysoft.android.xml.plist.domain.Integer)v).getValue();
		}
		
		// right
		v = insetObj.getConfigurationObject(KEY_RIGHT);
		if(v.getType()==PListObjectType.REAL)
		{
			_inset[2] = ((Real)v).getValue().intValue();
		}
		else if(v.getType()==PListObjectType.INTEGER)
		{
			_inset[2] = ((com.longevitysoft.android.xml.plist.domain.Integer)v).getValue();
		}
		// bottom
		v = insetObj.getConfigurationObject(KEY_BOTTOM);
		if(v.getType()==PListObjectType.REAL)
		{
			_inset[3] = ((Real)v).getValue().intValue();
		}
		else if(v.getType()==PListObjectType.INTEGER)
		{
			_inset[3] = ((com.longevitysoft.android.xml.plist.domain.Integer)v).getValue();
		}
		
		// Only REAL width and height values are read here; an integer entry leaves the size at 0
		// even though the flag is already set.
		Dict mediaBoxFrame = (Dict) json.getConfigurationObject(KEY_MEDIABOXFRAME);
		if(mediaBoxFrame != null){
			mIsSupportMediaBox = true;
			v = mediaBoxFrame.getConfigurationObject(this.KEY_WIDTH);
			if(v.getType() == PListObjectType.REAL){
				mediaBoxWidth = ((Real)v).getValue().intValue();
			}
			v = mediaBoxFrame.getConfigurationObject(this.KEY_HEIGHT);
			if(v.getType() == PListObjectType.REAL){
				mediaBoxHeight= ((Real)v).getValue().intValue();
			}
		}
		// Runs after the media-box block so that its check can override the flag; without a
		// MediaBoxFrame the flag is already false. Example: Left 0.0 and Top 40.0 give a cropBoxX
		// of 0, which turns media-box support off.
		Dict cropBoxFrame = (Dict) json.getConfigurationObject(KEY_CROPBOXFRAME);
		if(cropBoxFrame != null){
			v = cropBoxFrame.getConfigurationObject(KEY_LEFT);
			if(v.getType() == PListObjectType.REAL){
				cropBoxX= ((Real)v).getValue().intValue();
			}
			v = cropBoxFrame.getConfigurationObject(KEY_TOP);
			if(v.getType() == PListObjectType.REAL){
				cropBoxY= ((Real)v).getValue().intValue();
			}
			// a crop box without both offsets disables media box support
			if(cropBoxX == 0 || cropBoxY == 0){
				mIsSupportMediaBox = false;
			}
		}
		// Entries that initWidget cannot map return null and are dropped, so the list keeps only
		// recognised widgets, in source order.
		Array listWidget = json.getConfigurationArray(KEY_WIDGETS);
		if(listWidget != null) {
			if(!listWidget.isEmpty()) {
				Iterator<PListObject> iterator = listWidget.iterator();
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
	 * Upper-cases the trimmed text before the lookup, so " red " looks up a constant named RED. A
	 * null class, a null string or an unknown name gives null.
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
	 * Unlike getEnumFromString, this only trims and keeps the case, so the text must match a
	 * WidgetType constant exactly. An unknown name is logged and gives null.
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
	 * Writes only PageName and the four insets, as an array in left, top, right, bottom order,
	 * which is the same shape the JSON constructor reads.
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
	 * Expects a Dict carrying a WidgetType string. That string picks one widget class, and the
	 * class then reads its own fields from the same dict. A type with no branch, or one fromString
	 * cannot resolve, gives null.
	 */
	public static WidgetInfo initWidget(PListObject obj) {
		WidgetInfo widget = null;
		
		WidgetType widgetType = PageFullInfo.fromString(
				((Dict)obj).getConfiguration("WidgetType").getValue());
		Dict jObj = (Dict)obj;
		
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
	 * Returns the internal array itself, so writes by a caller change this page's insets.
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
	
	public List<WidgetInfo> getListWidget() {
		return _widgets;
	}

}
