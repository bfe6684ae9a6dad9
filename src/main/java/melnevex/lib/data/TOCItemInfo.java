/*
 * Holds one table-of-contents entry: its index, id, page name and title. It is read from and
 * written to JSON under the keys index, id, pagename and title.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TOCItemInfo {
	private static final String INDEX = "index";
	private static final String ID = "id";
	private static final String PAGENAME = "pagename";
	private static final String TITLE = "title";

	private int _index;
	private String _pageName;
	private String _id;
	private String _title;

	public TOCItemInfo(int index, String id, String pageName, String title) {
		_index = index;
		_id = id;
		_pageName = pageName;
		_title = title;
	}

	public String getTitle() {
		return this._title;
	}

	public String getId() {
		return this._id;
	}

	public String getPageName() {
		return this._pageName;
	}

	public int getIndex() {
		return this._index;
	}

	/**
	 * Reads the keys in order and stops silently at the first one that is missing or cannot be
	 * converted, so later fields keep their defaults. For example, a missing pagename leaves both
	 * page name and title null.
	 */
	public TOCItemInfo(JSONObject jsonData) {
		try {
			this._index = jsonData.getInt(INDEX);
			this._id = jsonData.getString(ID);
			this._pageName = jsonData.getString(PAGENAME);
			this._title = jsonData.getString(TITLE);

		} catch (JSONException je) {

		}
	}

	public JSONObject parseToJson() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put(INDEX, _index);
			jsonData.put(ID, _id);
			jsonData.put(PAGENAME, _pageName);
			jsonData.put(TITLE, _title);
		} catch (JSONException je) {

		}
		return jsonData;
	}

}
