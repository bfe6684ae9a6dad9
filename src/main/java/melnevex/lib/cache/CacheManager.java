/*
 * Hands out one ProgressTracker per ContentItem from a single shared instance, creating it on
 * first request and returning the same tracker afterwards; lookup relies on ContentItem's equals
 * and hashCode.
 */
package melnevex.lib.cache;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.content.ContentItem;

public class CacheManager {
	private Map<ContentItem, ProgressTracker> trackers = new HashMap<ContentItem, ProgressTracker>();
	private static CacheManager instance = new CacheManager();
	
	public static CacheManager getInstance() {
		return instance;
	}

	public ProgressTracker getTracker(ContentItem ci) {
		ProgressTracker tracker = trackers.get(ci);
		if (tracker == null)
		{
			tracker = new ProgressTracker();
			trackers.put(ci, tracker);
		}
		return tracker;
	}
}
