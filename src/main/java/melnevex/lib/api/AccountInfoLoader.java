/*
 * Loads the signed-in user's cached account record from a per-user folder under the app directory,
 * decrypting the file and parsing the resulting text into an AccountInfo. createResponse runs
 * first and records the user id folder, which toResponse then hands to an AccountTask along with
 * the shared API client, so toResponse relies on createResponse having run. Any read, decrypt or
 * parse failure is logged and yields a holder around null.
 */
package melnevex.lib.api;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import melnevex.lib.BookFileUtils;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.AccountInfo;

public class AccountInfoLoader extends AbstractRequest<AccountInfo>{
	private String userFolder;

	@Override
	protected ValueHolder<AccountInfo> createResponse() {
		AccountInfo info = null;
		// The user id from the shared service status names the cache folder and is kept in the
		// field for toResponse.
		userFolder = ServiceManager.getInstance().getStatus().getUserId();
		
		// cache
		final File rootDir = new File(StorageConfig.getAppDir(), userFolder);

		if (!rootDir.isDirectory()||!rootDir.exists()) {
			rootDir.mkdir();
		}

		final File accountFile = new File(rootDir, "accountInfomation.txt");
		// With no cache file nothing is read and the holder wraps null.
		if (accountFile.exists()) {
			FileInputStream in = null;
			try {
				in  = new FileInputStream(accountFile);
				byte[] buffer = BookFileUtils.readAllBytes(in);
				in.close();
				byte[] key = BookFileUtils.decrypt(buffer, true);
				String value = new String(key,"UTF-8");
				AccountParser parser = new AccountParser();
				info = (AccountInfo) parser.parse(value);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (JsonConvertException e) {
				Log.e("JsonConvertException", "convert json error");

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new ValueHolder<AccountInfo>(info);
	}

	@Override
	public CallbackRequest<AccountInfo> toResponse(ValueHolder<AccountInfo> response) {
		return new AccountTask(userFolder,ServiceManager.getInstance().getApiClient());
	}
	
}
