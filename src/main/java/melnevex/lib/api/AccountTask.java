/*
 * Fetches the account info through ApiClient when the request starts and, on success, stores it
 * before passing the result on. The info's JSON goes under key "d" of a JSON object, is encoded as
 * UTF-8, run through BookFileUtils.encrypt and written to accountInfomation.txt in the folderName
 * subfolder of the app directory. The result is posted whether or not the fetch or the save
 * worked.
 */
package melnevex.lib.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import melnevex.lib.BookFileUtils;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.AccountInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountTask extends CallbackRequest<AccountInfo> {

	private String folderName;
	/**
	 * Kept across calls, so each save replaces the "d" entry of the same object.
	 */
	private JSONObject json = new JSONObject();
	private ApiClient apiService;

	public AccountTask(String folderName, ApiClient apiService) {
		this.folderName = folderName;
		this.apiService = apiService;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AsyncRequest<AccountInfo> core = apiService.getAccountInfo();
		core.setListener(new ResultCallback<AccountInfo>() {

			@Override
			public void onResult(RequestResult<AccountInfo> e) {
				if (e.isSuccess()) {
					// The save runs before postResult, so the file is already written when
					// listeners hear of a success.
					saveAccountInfo(e.getValue());
				}
				postResult(e);
			}

		});
		core.start2(context);
	}

	private void saveAccountInfo(AccountInfo info) {
		try {
			json.put("d", info.parseToJson());
			writeToFile(json.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private boolean writeToFile(byte[] bytes) {
		File myNewFolder = new File(StorageConfig.getAppDir(), folderName);
		// mkdir creates only this last level; getAppDir has already made its parent. If the folder
		// is still missing, the FileOutputStream constructor throws FileNotFoundException and the
		// method returns false.
		if (!myNewFolder.isDirectory() || !myNewFolder.exists()) {
			myNewFolder.mkdir();
		}
		File str = new File(myNewFolder, "accountInfomation.txt");
		FileOutputStream fostream;
		try {
			fostream = new FileOutputStream(str);
			try {
				byte aby[] = BookFileUtils.encrypt(bytes, true);
				fostream.write(aby);
				fostream.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

}
