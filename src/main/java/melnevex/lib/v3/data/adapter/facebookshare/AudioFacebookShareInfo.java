/*
 * Adapts an audio ShareInfo to the FacebookShareInfo contract by forwarding its title,
 * description, link URL and image URL.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

import melnevex.lib.ookbeeme.service.audioapi.ShareInfo;

public class AudioFacebookShareInfo implements FacebookShareInfo {

    private ShareInfo info;

    /**
     * The wrapped info is not checked here, so a null ShareInfo fails with NullPointerException on
     * the first getter call instead.
     */
    public AudioFacebookShareInfo(ShareInfo info) {
        this.info = info;
    }

    @Override
    public String getName() {
        return info.getTitle();
    }

    @Override
    public String getDescription() {
        return info.getDescription();
    }

    @Override
    public String getShareLink() {
        return info.getLinkUrl();
    }

    @Override
    public String getPictureURL() {
        return info.getImageUrl();
    }

    @Override
    public String getCaption() {
        // ShareInfo supplies no caption, so callers always get null here and must handle a missing
        // caption.
        return null;
    }

    @Override
    public boolean isSharePromotionBook() {
        // Returns true, the same as PromotionFacebookShareInfo.
        return true;
    }
}
