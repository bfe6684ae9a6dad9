/*
 * Builds a FileInfo from one file-description JSON object. Every key read with getString or getInt
 * is required and throws JSONException when missing; PP and PS use optString and default instead
 * of throwing.
 */
package melnevex.lib.api;

import melnevex.lib.data.FileInfo;

public class FileInfoParser extends JsonConverter {

	@Override
	protected Object parseCore(org.json.JSONObject json) throws org.json.JSONException {
		return parseFileInfo(json);
	}

	protected FileInfo parseFileInfo(org.json.JSONObject json) throws org.json.JSONException {
		String fileId = json.getString("FileId");
		int fileSize = json.getInt("FileSize");
		String primaryUrl = json.getString("PrimaryUrl");
		String magazineIssueCode = json.getString("MagazineIssueCode");
		String secondUrl = json.getString("SecondURL");
		int width = json.getInt("Width");
		int height = json.getInt("Height");
		String requestId = json.getString("RequestId");
		String pp = json.optString("PP");
		String ps = json.optString("PS");
		
		FileInfo data = new FileInfo(fileId);
		data.setFileSize(fileSize);
		data.setPrimaryUrl(primaryUrl);
		data.setMagazineIssueCode(magazineIssueCode);
		data.setSecondUrl(secondUrl);
		data.setWidth(width);
		data.setHeight(height);
		data.setRequestId(requestId);
		data.setPPPS(pp, ps);

		return data;
	}
}
