package melnevex.lib.api;

import melnevex.lib.data.FileInfo;

public class FileInfoParser extends JsonConverter {

	@Override
	protected Object parseCore(org.d.c_2 json) throws org.d.b_2 {
		return parseFileInfo(json);
	}

	/**
	 * Copies one file entry into a FileInfo keyed by FileId. Keys must match exactly, e.g.
	 * "SecondURL" next to "PrimaryUrl". PP and PS are stored together through setPPPS.
	 */
	protected FileInfo parseFileInfo(org.d.c_2 json) throws org.d.b_2 {
		String fileId = json.h("FileId");
		int fileSize = json.d("FileSize");
		String primaryUrl = json.h("PrimaryUrl");
		String magazineIssueCode = json.h("MagazineIssueCode");
		String secondUrl = json.h("SecondURL");
		int width = json.d("Width");
		int height = json.d("Height");
		String requestId = json.h("RequestId");
		String pp = json.r("PP");
		String ps = json.r("PS");
		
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
