/*
 * Describes one bookmark in an ePub chapter: the chapter, page index, font size, page count and
 * chapter title at save time, plus a text modified date. It converts to and from JSON, and
 * getCurrentIndexPage moves the saved index onto a chapter laid out with a different number of
 * pages.
 */
package melnevex.lib.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkEpubInfo {

	private static final String CHAPTER = "Chapter";
	private static final String INDEX = "Index";
	private static final String FONTSIZE = "Fonsize";
	private static final String TITLECHAPTER = "titleChapter";
	private static final String MODIFIEDATE = "MODIFIEDDATE";
	private static final String PAGECOUNT = "PageCount";
	private static final String PROPORTION = "Proportion";
	private int _chapter;
	private int _index;
	private int _pageCount;
	private int _fontSize;
	private String _titleChapter;
	private String _modifiedDate;



	@Override
	public String toString() {
	    return "BookMarkEpubInfo [_chapter=" + _chapter + ", _index=" + _index + ", _fontSize=" + _fontSize + ", _titleChapter=" + _titleChapter + ", _modifiedDate=" + _modifiedDate + ", _pageCount=" + _pageCount + "]";
	}



	/**
	 * New bookmarks are stamped with the current day through saveDate, while the JSON constructor
	 * keeps the stored text instead.
	 */
	public BookMarkEpubInfo(int chapter, int index, int fontSize, int pageCount, String titleChapter){
		_chapter = chapter;
		_index = index;
		_pageCount = pageCount;
		_fontSize = fontSize;
		_titleChapter = titleChapter;
		saveDate();
	}

	public JSONObject parseToJson(){
		JSONObject rt = new JSONObject();
		try {
			rt.put(CHAPTER, _chapter);
			rt.put(INDEX, _index);
			rt.put(FONTSIZE, _fontSize);
			rt.put(TITLECHAPTER, _titleChapter);
			rt.put(MODIFIEDATE, _modifiedDate);
			rt.put(PAGECOUNT, _pageCount);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rt;
	}



	public BookMarkEpubInfo(JSONObject json){
		try{
			// Keys are read in order, so the first missing one leaves its field and every later
			// field at 0 or null.
			_chapter = json.getInt(CHAPTER);
			_index = json.getInt(INDEX);
			_fontSize = json.getInt(FONTSIZE);
			_titleChapter = json.getString(TITLECHAPTER);
			_modifiedDate = json.getString(MODIFIEDATE);
			_pageCount = json.getInt(PAGECOUNT);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	private void saveDate(){
		long currentTime = System.currentTimeMillis();
		Date currentDate = new Date(currentTime);
		// Formats the day with the full month name in the default locale; the text is only shown
		// and stored, and nothing here parses it back.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
		_modifiedDate = sdf.format(currentDate);
	}

	public String getModifiedDate(){
		return _modifiedDate;
	}



	/*
	 * return chapter of the bookmark
	 * */
	public int getChapter(){
		return _chapter;
	}



	public int getIndex(){
		return _index;
	}

	/**
	 * Stored index shifted down by one; for example, a stored index of 5 gives 4.
	 */
	public int getSourceIndex(){
		return _index-1;
	}



	public String getTitleChapter(){
		return _titleChapter;
	}



	/*
	 * page count at the time the bookmark was saved
	 * */
	public int getRememberPageCount(){
		return _pageCount;
	}
	/*
	 * get fontsize of the saved page
	 * */
	public int getFontSize(){
		return _fontSize;
	}


	/*
	 * maps the saved index onto a new page count
	 * */
	public int getCurrentIndexPage(int newPageCount){

		// With an unchanged page count the result is the index minus one; for example, index 7
		// saved with 20 pages gives 6 when asked for 20.
		if(_pageCount == newPageCount){
			int realPage = _index-1;
			return realPage;

		}else{
			// Otherwise the index is scaled by the ratio of the new page count to the old one
			// through CommonUtil.divide, and a result of 0 is raised to 1.
			int newIndex = CommonUtil.divide(_index * newPageCount, _pageCount);
			if(newIndex == 0){
				newIndex = 1;

			}
			return newIndex;
		}
	}

}
