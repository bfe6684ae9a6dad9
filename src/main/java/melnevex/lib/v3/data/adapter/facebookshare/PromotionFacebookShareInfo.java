/*
 * Adapts a PromotionItem to FacebookShareInfo: the title becomes the name, the detail the
 * description and the subtitle the caption, with the share link and cover URL passed through.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

import melnevex.lib.ookbeeme.service.user.PromotionItem;

public class PromotionFacebookShareInfo implements FacebookShareInfo {
    private PromotionItem info;

    /**
     * A null PromotionItem is accepted here and fails only when a getter dereferences it.
     */
    public PromotionFacebookShareInfo(PromotionItem info) {
        this.info = info;
    }

    @Override
    public String getName() {
        return info.getTitle();
    }

    @Override
    public String getDescription() {
        return info.getDetail();
    }

    @Override
    public String getCaption() {
        // Unlike the audio adapter, this one supplies a caption, taken from the promotion's
        // subtitle.
        return info.getSubTitle();
    }

    @Override
    public String getShareLink() {
        return info.getShareLink();
    }

    @Override
    public String getPictureURL() {
        return info.getCoverUrl();
    }

    @Override
    public boolean isSharePromotionBook() {
        return true;
    }
}
