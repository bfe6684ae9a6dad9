/*
 * Holds one page's indices, size, file path, revision and name, plus bitmaps and a thumbnail file
 * name that callers attach later. The org.json constructors read capitalised keys such as
 * PresentationPageIndex. The Jackson annotations instead bind the lower-case names pageName,
 * presentationPageIndex and sourcePageIndex, and unknown properties are ignored during that
 * binding.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageInfo {
	
	private static final String KEY_PRESENTSTATIONINDEX = "PresentationPageIndex";
	private static final String KEY_SOURCEPAGEINDEX = "SourcePageIndex";
	private static final String KEY_FILENAME = "FileName";
	private static final String KEY_PAGENAME = "PageName";
	private static final String KEY_WIDTH = "Width";
	private static final String KEY_HEIGHT = "Height";
	private static final String KEY_FILEPATH = "FilePath";
	private static final String KEY_REVISION = "Revision";
	private Bitmap _bm;
	private Bitmap _sampleThumbnail = null;
	private String _thumbnailFile;
	@JsonProperty("pageName")
	private String mPageName;
	public int _res;
	@JsonProperty("presentationPageIndex")
	private int presentationPageIndex;
	@JsonProperty("sourcePageIndex")
	private int sourcePageIndex;
	private int _width;
	private int _height;
	private String _pathFile;
	private int _revision;
	

	/**
	 * Gives Jackson a no-argument constructor to bind the annotated fields into.
	 */
	public PageInfo() {
		
	}

	/**
	 * Reads only the two indices, each defaulting to 0 when absent; every other field stays unset.
	 */
	public PageInfo(JSONObject json, boolean isNewVersion) {
		presentationPageIndex = json.optInt(KEY_PRESENTSTATIONINDEX);
		sourcePageIndex = json.optInt(KEY_SOURCEPAGEINDEX);
	}

	/**
	 * A null object leaves every field at its default. Both indices are required: if either is
	 * missing, the JSONException is printed and the optional fields and the page name are never
	 * read. Width, Height, FilePath and Revision are read only when present, and a missing
	 * PageName becomes an empty string.
	 */
	public PageInfo(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			presentationPageIndex = json.getInt(KEY_PRESENTSTATIONINDEX);
			sourcePageIndex = json.getInt(KEY_SOURCEPAGEINDEX);
			
			// only checked for presence; the file name itself is not read
			json.has(KEY_FILENAME);
			if(json.has(KEY_WIDTH)){
				_width = json.getInt(KEY_WIDTH);
			}
			if(json.has(KEY_HEIGHT)){
				_height = json.getInt(KEY_HEIGHT);
			}
			if(json.has(KEY_FILEPATH)){
				_pathFile = json.getString(KEY_FILEPATH);
			}
			if(json.has(KEY_REVISION)){
				_revision = json.getInt(KEY_REVISION);
			}
			mPageName = json.optString(KEY_PAGENAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public int getRevision(){
		return _revision;
	}
	public void setFilePath(String s) {
		_pathFile = s;
	}
	public String getFilePath() {
		return _pathFile;
	}
	public int getWidth(){
		return _width;
	}
	public int getHeight(){
		return _height;
	}
	public void setThumbnailFile(String file){
		_thumbnailFile = file;
	}
	
	public String getThumbnailFile(){
		return _thumbnailFile;
	}
	public int getSourcePageIndex() {
		return sourcePageIndex;
	}

	public void setSourcePageIndex(int sourcePageIndex) {
		this.sourcePageIndex = sourcePageIndex;
	}

	public int getPresentationPageIndex() {
		return presentationPageIndex;
	}
	
	public Bitmap getBitmap() {
		return _bm;
	}
	
	public void setBitmap(Bitmap bitmap) {
		_bm = bitmap;
	}
	
	public Bitmap getSample() {
		return _sampleThumbnail;
	}
	
	public void setSample(Bitmap bitmap) {
		_sampleThumbnail = bitmap;
	}
	public String getPageName() {
		return mPageName;
	}
}
