/*
 * A callback for taps on follow list entries, passing the tapped entry and its index in the list.
 */
package melnevex.libv3.listener;

import melnevex.libv3.service.shop.GetUserFollowInfo;

/**
 * Told when an entry of the follow list is tapped, with its position in the list.
 */
public interface FollowListener {
    void onFollowChanged(GetUserFollowInfo info, int position);
}
