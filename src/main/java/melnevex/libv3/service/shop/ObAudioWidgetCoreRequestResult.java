/*
 * Reads a reply with apiVersion and data keys. The ObAudioBookInfo under data becomes the result
 * and the version string is kept beside it; each is null when its key is absent.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.library.BaseResult;

public class ObAudioWidgetCoreRequestResult extends BaseResult<ObAudioBookInfo> {

	@SerializedName("apiVersion")
	private String _apiVersion;
	
	@SerializedName("data")
	private ObAudioBookInfo _result;
	
	@Override
	public ObAudioBookInfo getResult() {
		return _result;
	}

	public String getApiVersion() {
		return _apiVersion;
	}
	

	
}
