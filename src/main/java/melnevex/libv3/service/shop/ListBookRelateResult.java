/*
 * Exposes the WidgetInfo list under GetBookRelateResult. Unlike the sibling wrappers it has no
 * empty default, so a missing key gives null.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import melnevex.library.BaseResult;

public class ListBookRelateResult extends BaseResult<List<WidgetInfo>> {

	@SerializedName("GetBookRelateResult")
	private List<WidgetInfo> _result;
	
	@Override
	public List<WidgetInfo> getResult() {
		return _result;
	}

}
