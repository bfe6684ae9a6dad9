/*
 * Holds a named page bookmark with a source index, a present index and the time it was made, and
 * converts it to and from JSON using one date pattern.
 */
package melnevex.lib.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMarksInfo
{

	private static final String INDEX = "sourceIndex";
	private static final String SAVENAME = "SaveName";
	private static final String MARKDATE = "MarkDate";
	private static final String PRESENTINDEX = "presentIndex";
	private int _sourceIndex, _presentIndex;
	private String _saveName;
	private Date _markDate;
	/**
	 * Any error, including a bad date, is caught and only printed, so the fields read before it
	 * stay set and the rest keep their defaults.
	 */
	public BookMarksInfo(JSONObject object){
		try {
			_sourceIndex = object.getInt(INDEX);
			_presentIndex = object.getInt(PRESENTINDEX);
			_saveName = object.getString(SAVENAME);
			String date = object.getString(MARKDATE);
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			_markDate = format.parse(date);
		} catch (Exception e) {
			
			System.out.println("error parseing bookmark");}
		
	}
	
	public BookMarksInfo(int sourceIndex, int presentIndex, String savename){
		_sourceIndex = sourceIndex;
		_presentIndex = presentIndex;
		_saveName = savename;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			// Formatting and then parsing drops the milliseconds, so the stored time equals what
			// parseToJson writes and later reads back.
			_markDate = format.parse(format.format(new Date(System.currentTimeMillis())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	public void changeName(String name){
		_saveName = name;
	}
	
	public JSONObject parseToJson(){
		JSONObject rt = new JSONObject();
		try {
			rt.put(INDEX, _sourceIndex);
			rt.put(PRESENTINDEX, _presentIndex);
			rt.put(SAVENAME, _saveName);
			// Passes _markDate straight to the formatter, so this needs a bookmark whose date was
			// set.
			rt.put(MARKDATE, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(_markDate));
		} catch (JSONException e) {
			System.out.println("error parseing bookmark");
		}
		return rt;
		
	}
	public int getSourceIndex(){
		return _sourceIndex;
	}
	
	public String getSaveName(){
		return _saveName;
	}
	public Date getDate(){
		return _markDate;
	}
	public int getPresentInfex(){
		return _presentIndex;
	}
	/**
	 * Edit flag used only for display; parseToJson does not save it, and both constructors leave
	 * it false.
	 */
	private boolean isEdit;
	public boolean isEdit(){
	    return isEdit;
	}
	
	public void setIsedit(boolean val){
	    isEdit=val;
	}
}
