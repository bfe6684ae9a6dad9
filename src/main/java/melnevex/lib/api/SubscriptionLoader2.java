package melnevex.lib.api;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.BookFileUtils;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.UserSubscriptionInfo;

/**
 * Serves for tracking user subscription record.
 * 
 */
public class SubscriptionLoader2 extends AbstractRequest<List<UserSubscriptionInfo>>{
	private SubscriptionLoader loader;

	/**
	 * Reads this user's cached subscription list once per instance. A missing file, or any failure
	 * while reading, decrypting or parsing it, leaves the list empty.
	 */
	@Override
	protected ValueHolder<List<UserSubscriptionInfo>> createResponse() {
		// The first result, even an empty one, is kept in cachedList, so the file is not read again by
		// this instance.
		if (cachedList == null) {
			File filepath = new File(StorageConfig.getAppDir(), ServiceManager.getInstance().getStatus().getUserId() + "/shop/subscription/usersubscription.txt");
			List<UserSubscriptionInfo> list = new ArrayList<UserSubscriptionInfo>();
			if (filepath.exists()) {
				try {
					FileInputStream inputStream = new FileInputStream(filepath);
					byte[] bytes = BookFileUtils.readAllBytes(inputStream);
					inputStream.close();
	
					// The file is stored encrypted, so it must be decrypted before it is decoded
					// as UTF-8 JSON.
					bytes = BookFileUtils.decrypt(bytes, true);
					String json = new String(bytes, "UTF-8");
					
					list = (List<UserSubscriptionInfo>) new SubscriptionParser2().listConverter().parse(json);
				}
				catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				catch (JsonConvertException e) {
					Log.e("JsonConvertException", "convert json error");
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else {
				list = new ArrayList<UserSubscriptionInfo>();
			}
			cachedList = new ValueHolder<List<UserSubscriptionInfo>>(list);
		}
		return cachedList;
	}
	private ValueHolder<List<UserSubscriptionInfo>> cachedList;

	/**
	 * Each call builds a new SubscriptionLoader on the current session and replaces the one held
	 * in loader.
	 */
	@Override
	public CallbackRequest<List<UserSubscriptionInfo>> toResponse(ValueHolder<List<UserSubscriptionInfo>> value) {
		ApiClient api = ServiceManager.getInstance().getApiClient();
		loader = new SubscriptionLoader(api);
		return loader;
	}
}
