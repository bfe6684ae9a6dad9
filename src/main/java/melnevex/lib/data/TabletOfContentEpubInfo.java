/*
 * Holds a book's title and its ordered table-of-contents entries as TOCItemInfo objects. It reads
 * and writes JSON with bookTitle and a ListHtmlContent array, handing each entry to TOCItemInfo.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabletOfContentEpubInfo {
	private static final String BOOK_TITLE = "bookTitle";
	private static final String LIST_HTML_CONTENT = "ListHtmlContent";

	private String _bookTitle;
	private List<TOCItemInfo> _listHtmlName;

	public TabletOfContentEpubInfo() {
		this._listHtmlName = new ArrayList<TOCItemInfo>();
	}

	/**
	 * The list is created before the try, so it is never null. A missing bookTitle stops parsing
	 * before any entry is read, and a failure inside the array keeps the entries read before it.
	 */
	public TabletOfContentEpubInfo(JSONObject jsonData) {
		this._listHtmlName = new ArrayList<TOCItemInfo>();
		try {
			this._bookTitle = jsonData.getString(BOOK_TITLE);
			JSONArray jsonArr = jsonData.getJSONArray(LIST_HTML_CONTENT);
			for (int loop = 0; loop < jsonArr.length(); loop++) {
				_listHtmlName.add(new TOCItemInfo(jsonArr.getJSONObject(loop)));
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	public void setBookTitle(String title) {
		this._bookTitle = title;
	}

	public String getBooKTitle() {
		return this._bookTitle;
	}

	/**
	 * Returns the live list that addTOCInfo appends to and parseToJson writes.
	 */
	public List<TOCItemInfo> getListHTMLName() {
		return this._listHtmlName;
	}

	public void addTOCInfo(TOCItemInfo tocItem) {
		_listHtmlName.add(tocItem);
	}

	public JSONObject parseToJson() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put(BOOK_TITLE, _bookTitle);
			JSONArray jsonArr = new JSONArray();
			for (TOCItemInfo item : _listHtmlName) {
				jsonArr.put(item.parseToJson());
			}
			jsonData.put(LIST_HTML_CONTENT, jsonArr);

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonData;
	}

}
