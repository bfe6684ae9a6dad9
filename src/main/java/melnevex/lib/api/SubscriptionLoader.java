/*
 * Fetches the user's subscriptions from the API and, on success, stores them as an encrypted
 * {"d":[...]} JSON file before passing the result on. onStart starts the request, and its callback
 * serializes the items with appendSubscriptionJson and writeSubscriptionFile. onCancel cancels a
 * pending request.
 */
package melnevex.lib.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.BookFileUtils;
import melnevex.lib.data.UserSubscriptionInfo;

public class SubscriptionLoader extends CallbackRequest<List<UserSubscriptionInfo>> {
	private ApiClient apiClient;
	private AsyncRequest<List<UserSubscriptionInfo>> task;
	/**
	 * Entries are appended on each successful result of this instance and are never cleared.
	 */
	public org.json.JSONArray subscriptionJson = new org.json.JSONArray();

	public SubscriptionLoader(ApiClient service) {
		apiClient = service;
	}

	@Override
	protected void onStart() {
		super.onStart();
		task = apiClient.getUserSubscriptions();
		task.setListener(new ResultCallback<List<UserSubscriptionInfo>>() {

			@Override
			public void onResult(RequestResult<List<UserSubscriptionInfo>> result) {
				if (result.isSuccess()) {
					List<UserSubscriptionInfo> fixedPages = result.getValue();
					appendSubscriptionJson(fixedPages);
					// create json
					org.json.JSONObject parser = new org.json.JSONObject();
					try {
						parser.put("d", subscriptionJson);
						String fullList = parser.toString();
						byte[] byteFullList = fullList.getBytes("UTF-8");
						writeSubscriptionFile(byteFullList);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
				}
				// The result is posted whether or not the file was written; failed fetches skip
				// saving.
				postResult(result);
			}
		});

		task.start2(context);

	}

	private void appendSubscriptionJson(List<UserSubscriptionInfo> list) {
		int max = list.size();
		for (int i = 0; i < max; i++) {
			UserSubscriptionInfo item = list.get(i);
			subscriptionJson.put(item.parseToJson());
		}
	}

	/**
	 * Writes to <appDir>/<userId>/shop/subscription/usersubscription.txt, creating each level when
	 * it is absent; returns true only when the write and the close both succeed.
	 */
	private boolean writeSubscriptionFile(byte[] byteList) {
		File appDir = new File(StorageConfig.getAppDir(), ServiceManager.getInstance().getStatus().getUserId());
		if (!appDir.isDirectory() || !appDir.exists()) {
			appDir.mkdir();
		}
		File shop = new File(appDir, "shop");
		if (!shop.isDirectory() || !shop.exists()) {
			shop.mkdir();
		}
		File folder = new File(shop, "subscription");
		if (!folder.isDirectory() || !folder.exists()) {
			folder.mkdir();
		}
		File pageList = new File(folder, "usersubscription.txt");
		try {
			FileOutputStream fo = new FileOutputStream(pageList);
			try {
				fo.write(BookFileUtils.encrypt(byteList, true));
				fo.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected void onCancel() {
		if (task != null) {
			task.cancel();
		}
		super.onCancel();
	}
}
