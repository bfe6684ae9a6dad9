/*
 * Exposes the MetaMagazineIssueInfo list under GetMetaMagazineIssueInfosResult as the result; it
 * starts empty, so a missing key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseResult;

public class MetaMagazineIssueRequestResult extends BaseResult<List<MetaMagazineIssueInfo>>{

	@SerializedName("GetMetaMagazineIssueInfosResult")
	private List<MetaMagazineIssueInfo> _result = new ArrayList<MetaMagazineIssueInfo>();
	
	@Override
	public List<MetaMagazineIssueInfo> getResult() {
		return _result;
	}

}
