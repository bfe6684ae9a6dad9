/*
 * Keeps the ePub bookmarks of one book in three views: every bookmark, bookmarks grouped by
 * chapter, and the bookmarks of the chapter on screen keyed by page index. initBookmark loads them
 * from JSON. initDisplayBookmark or updateDisplayBookmark then fills the page view for a chapter
 * and its current page count, and getCurrentBookmarkPage and removeBookmark read that view.
 */
package melnevex.lib.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpubBookmarkStore
{
	private List<BookMarkEpubInfo> _listAll = new ArrayList<BookMarkEpubInfo>();
	private Map<Integer, List<BookMarkEpubInfo>> _mapChapter = new HashMap<Integer, List<BookMarkEpubInfo>>();
	private Map<Integer, BookMarkEpubInfo> _mapPage = new HashMap<Integer, BookMarkEpubInfo>();
	/**
	 * Links each rescaled display copy to the stored bookmark it came from, keyed by object
	 * identity.
	 */
	private Map<BookMarkEpubInfo, BookMarkEpubInfo> _mapOrigin = new IdentityHashMap<BookMarkEpubInfo, BookMarkEpubInfo>();


	/**
	 * Finds the bookmark by page index in the page view and, through _mapOrigin, removes the
	 * stored original from the other views. Returns false when no bookmark is on that page.
	 */
	public boolean removeBookmark(BookMarkEpubInfo info){
		BookMarkEpubInfo me = _mapPage.remove(info.getIndex());
	
		if(me != null){
			BookMarkEpubInfo origin = _mapOrigin.remove(me);
			if(origin != null)
				me = origin;
			_listAll.remove(me);
			List<BookMarkEpubInfo> list = _mapChapter.get(me.getChapter());
			if(list != null)
				list.remove(me);
			return true;
		}
		return false;
	}

	private Integer mCurrentBookmarkPagecount;
	private void setPagecount(BookMarkEpubInfo info){
		mCurrentBookmarkPagecount = info.getRememberPageCount();
	}


	public void addBookmark(BookMarkEpubInfo info){
		int chapter = info.getChapter();
		_listAll.add(info);
		List<BookMarkEpubInfo> list = _mapChapter.get(info.getChapter());
		if(list == null){
			list = new ArrayList<BookMarkEpubInfo>();
			_mapChapter.put(chapter, list);
		}
		list.add(info);
		_mapPage.put(info.getIndex(), info);
		setPagecount(info);
	}



	List<BookMarkEpubInfo> listBookmark;
	/**
	 * Rebuilds the page view for one chapter without changing stored bookmarks. Bookmarks with the
	 * same title but another page count are shown as rescaled copies remembered in _mapOrigin, and
	 * a bookmark landing on an index already taken replaces the earlier one.
	 */
	public void initDisplayBookmark(int chapter, int pageCount, String titleChapter,int fontSize){

		listBookmark = _mapChapter.get(chapter);
		_mapPage.clear();
		_mapOrigin.clear();
		if(listBookmark == null){
			mCurrentBookmarkPagecount = 0;
		}else {
			for(BookMarkEpubInfo info : listBookmark){
				if(titleChapter.equalsIgnoreCase(info.getTitleChapter())){
					if(info.getRememberPageCount() != pageCount){
						BookMarkEpubInfo origin = info;
						info = new BookMarkEpubInfo(info.getChapter(), info.getCurrentIndexPage(pageCount), fontSize, pageCount, info.getTitleChapter());
						_mapOrigin.put(info, origin);
					}
				}
				Log.i("EpubStore mappage", info.toString());
				_mapPage.put(info.getIndex(), info);
			}
		}




	}

	/**
	 * Unlike initDisplayBookmark, this replaces stored bookmarks whose title matches, in every
	 * chapter, with rescaled copies and rebuilds all views; only matching bookmarks enter the page
	 * view.
	 */
	public void updateDisplayBookmark(int chapter, int pageCount, String titleChapter,int fontSize){
		listBookmark = _mapChapter.get(chapter);


		List<BookMarkEpubInfo> listUpdated = _listAll;


		_listAll = new ArrayList<BookMarkEpubInfo>();
		// With no bookmarks it returns here, leaving the page and chapter views as they were.
		if(listUpdated.isEmpty()) return;
		_listAll.clear();
		_mapPage.clear();
		_mapChapter.clear();
		for(BookMarkEpubInfo info : listUpdated){
			if(titleChapter.equalsIgnoreCase(info.getTitleChapter())){

				if(info.getRememberPageCount() != pageCount){
					info = new BookMarkEpubInfo(info.getChapter(), info.getCurrentIndexPage(pageCount), fontSize, pageCount, info.getTitleChapter());
				}
				_mapPage.put(info.getIndex(), info);
			}
			Log.i("EpubStore listBookmark", info.toString());
			_listAll.add(info);
			List<BookMarkEpubInfo> list = _mapChapter.get(info.getChapter());
			if(list == null){
				list = new ArrayList<BookMarkEpubInfo>();
				_mapChapter.put(info.getChapter(), list);
			}
			list.add(info);
		}
		listBookmark = _mapChapter.get(chapter);
	}

	/**
	 * The argument is a page index, not a count; null means that page has no bookmark.
	 */
	public BookMarkEpubInfo getCurrentBookmarkPage(int pagecount){
		Log.i("EpubStore getCurrentBookmarkPage", "index :" + pagecount + "     _mapPage.get(index)" + String.valueOf(_mapPage.get(pagecount)));
		return _mapPage.get(pagecount);
	}


	/**
	 * Replaces the stored bookmarks from a JSON array. The page view stays empty until a display
	 * method runs, and a parse error keeps the entries read before it.
	 */
	public void initBookmark(String json){
		_listAll.clear();
		_mapChapter.clear();
		_mapPage.clear();
		try {
			JSONArray bookmarkArray = new JSONArray(json);
			int length = bookmarkArray.length();
			for(int i =0;i <length ;i++){
				JSONObject bookmarkData = bookmarkArray.getJSONObject(i);
				BookMarkEpubInfo info = new BookMarkEpubInfo(bookmarkData);
				List<BookMarkEpubInfo> list = _mapChapter.get(info.getChapter());
				if(list == null){
					list = new ArrayList<BookMarkEpubInfo>();
					_mapChapter.put(info.getChapter(), list);
				}
				list.add(info);
				_listAll.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}




	public List<BookMarkEpubInfo> getListALL(){
		return _listAll;
	}

}
