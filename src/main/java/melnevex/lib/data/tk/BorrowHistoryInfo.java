/*
 * Holds one borrow-history record read from a JSON object; the getters only return what the
 * constructor stored.
 */
package melnevex.lib.data.tk;

import org.json.JSONObject;
import org.json.JSONException;

public class BorrowHistoryInfo {

	private String _borrowDate;
	private String _bookCode;
	private String _bookName;
	private String _returnDate;
	private String _bookType;
	
		
	/**
	 * BookCode and BookName are required and read first, so if either is missing the exception
	 * skips the rest and every later field stays null. The borrow date, return date and book type
	 * use optString, which gives an empty string when the key is absent.
	 */
	public BorrowHistoryInfo(JSONObject infoPersers) {
		try {
			_bookCode = infoPersers.getString("BookCode"); 
			_bookName = infoPersers.getString("BookName");
			_borrowDate = infoPersers.optString("BorrowDateStr");
			_returnDate = infoPersers.optString("ReturnDateString");
			_bookType = infoPersers.optString("BookType"); 
		} catch (JSONException e) {
			
		}
	}

	
	public String getBorrowDate() {
		return _borrowDate;
	}

	public String getCode() {
		return _bookCode;
	}

	public String getBookName() {
		return _bookName;
	}


	public String getReturnDate() {
		return _returnDate;
	}

	
	public String getBookType() {
		return _bookType;
	}
	
}
