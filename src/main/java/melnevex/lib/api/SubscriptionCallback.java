package melnevex.lib.api;

import java.util.List;

import melnevex.lib.data.UserSubscriptionInfo;

/**
 * Receives the loaded list of user subscriptions.
 * 
 */
public interface SubscriptionCallback {
	/**
	 * Takes the whole list in one call, not one subscription at a time.
	 */
	void onLoaded(List<UserSubscriptionInfo> info);
}
