/*
 * Describes one promotion by name, hash, description, image URL and update time, read from and
 * written back to JSON under the same keys. The hash is what isNew compares.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionHardActivateInfo {
	private static final String DESCRIPTION = "Description";
	private static final String NAME = "Name";
	private static final String UPDATE_TIME = "UpdateTime";
	private static final String IMAGE_URL = "ImageUrl";
	private static final String HASH = "Hash";
	
	private String _name;
	private String _hash;
	private String _description;
	private String _image_url;
	private String _update_time;
	
	public PromotionHardActivateInfo(String name, String hash, String description, 
			String image_url, String update_time) {
		_name = name;
		_hash = hash;
		_description = description;
		_image_url = image_url;
		_update_time = update_time;
	}
	
	/**
	 * Keys are read in the order Name, Hash, Description, ImageUrl, UpdateTime. The first missing
	 * key prints the exception and leaves that field and every later one null.
	 */
	public PromotionHardActivateInfo(JSONObject info) {
		try {
			_name = info.getString(NAME);
			_hash = info.getString(HASH);
			_description = info.getString(DESCRIPTION);
			_image_url = info.getString(IMAGE_URL);
			_update_time = info.getString(UPDATE_TIME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getName() {
		return _name;
	}
	public String getHash() {
		return _hash;
	}
	public String getDescription() {
		return _description;
	}
	public String getImageUrl() {
		return _image_url;
	}
	public String getUpdateTime() {
		return _update_time;
	}
	
	/**
	 * True whenever the stored hash differs from the given one, including when compareHash is
	 * null.
	 */
	public boolean isNew(String compareHash) {
		return !_hash.equals(compareHash);
	}
	@Override
	public String toString() {
		return _name + "," + _hash;
	}
	/**
	 * Uses the same keys the JSON constructor reads, so the output can be fed back into it.
	 */
	public JSONObject parseToJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(NAME, _name);
			obj.put(HASH, _hash);
			obj.put(DESCRIPTION, _description);
			obj.put(IMAGE_URL, _image_url);
			obj.put(UPDATE_TIME, _update_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
