/*
 * A read-only contract: each implementer supplies every share field as text plus one promotion
 * flag, and nothing here checks or sets them.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

/**
 * What a Facebook share of an item needs: its name, description, link, picture and caption, and
 * whether it is shared as a promotion.
 */
public interface FacebookShareInfo {

    String getName();

    String getDescription();

    String getShareLink();

    String getPictureURL();

    String getCaption();

    boolean isSharePromotionBook();
}
