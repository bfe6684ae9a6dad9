// Plain stand-in for the Facebook SDK's Sharer (Facebook sharing is an outside service, not rebuilt here): the outcome type of a share.
package com.facebook.share;

public interface Sharer {

    /**
     * This has no getPostId.
     */
    final class Result {
        Result() {
        }
    }
}
