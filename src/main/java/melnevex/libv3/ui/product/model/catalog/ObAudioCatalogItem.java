/*
 * Adapts an ObAudioBookInfo to CatalogItem by copying its display fields into local strings once,
 * in the constructor. The getters return those copies, and only getObAudioInfo and getInfo hand
 * back the wrapped info itself.
 */
package melnevex.libv3.ui.product.model.catalog;

import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;

public class ObAudioCatalogItem implements CatalogItem {

    private ObAudioBookInfo info;

    String coverUrl;
    String title;
    String subtitle;
    String code;
    String author;

    @Override
    public Object getInfo() {
        return getObAudioInfo();
    }

    /**
     * Reads info at once, so a null info fails here. The subtitle is set to the title, and the
     * numeric id becomes its string form, e.g. 77 gives "77".
     */
    public ObAudioCatalogItem(ObAudioBookInfo info) {
        this.info = info;
        coverUrl = info.getImageUrl();
        title = info.getTitle();
        subtitle = info.getTitle();
        code = String.valueOf(info.getId());
        author = info.getAuthorName();
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    public ObAudioBookInfo getObAudioInfo() {
        return info;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public boolean isMarked() {
        return false;
    }
}
