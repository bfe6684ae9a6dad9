/*
 * Exposes the MagazineInfo list under GetMagazineInfosExResult as the result; it starts empty, so
 * a missing key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseResult;

public class MagazineRequestResult extends BaseResult<List<MagazineInfo>> {
	
	@SerializedName("GetMagazineInfosExResult")
	private List<MagazineInfo> _result = new ArrayList<MagazineInfo>();
	
	@Override
	public List<MagazineInfo> getResult() {
		return _result;
	}

}
