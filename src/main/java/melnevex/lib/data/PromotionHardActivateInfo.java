package melnevex.lib.data;

import org.d.b_2;
import org.d.c_2;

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
	 * A failed read leaves that field and all later ones null.
	 */
	public PromotionHardActivateInfo(c_2 info) {
		try {
			_name = info.h(NAME);
			_hash = info.h(HASH);
			_description = info.h(DESCRIPTION);
			_image_url = info.h(IMAGE_URL);
			_update_time = info.h(UPDATE_TIME);
		} catch (b_2 e) {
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
	
	public boolean isNew(String compareHash) {
		// Any difference in hash counts as new, and a null compareHash also counts as new.
		return !_hash.equals(compareHash);
	}
	@Override
	public String toString() {
		// Only the name and hash are included.
		return _name + "," + _hash;
	}
	public c_2 parseToJson() {
		c_2 obj = new c_2();
		try {
			obj.b(NAME, _name);
			obj.b(HASH, _hash);
			obj.b(DESCRIPTION, _description);
			obj.b(IMAGE_URL, _image_url);
			obj.b(UPDATE_TIME, _update_time);
		} catch (b_2 e) {
			e.printStackTrace();
		}
		return obj;
	}
}
