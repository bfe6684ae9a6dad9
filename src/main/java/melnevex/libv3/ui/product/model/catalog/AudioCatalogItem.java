/*
 * Adapts an AudioCatalogBookInfo to the CatalogItem interface. Each display field is read from the
 * wrapped info on every call, so the values follow that info object rather than a copy taken at
 * construction.
 */
package melnevex.libv3.ui.product.model.catalog;

import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfo;

public class AudioCatalogItem implements CatalogItem {

    private AudioCatalogBookInfo info;

    @Override
    public Object getInfo() {
        return getAudioInfo();
    }

    public AudioCatalogItem(AudioCatalogBookInfo info) {
        this.info = info;
    }

    @Override
    public String getCoverUrl() {
        return info.getCoverUrl();
    }

    @Override
    public String getTitle() {
        return info.getTitle();
    }

    @Override
    public String getSubtitle() {
        // The subtitle slot is filled with the title as well.
        return info.getTitle();
    }

    @Override
    public String getCode() {
        // The numeric id is turned into text, e.g. id 1502 gives the code "1502".
        return String.valueOf(info.getId());
    }

    @Override
    public String getAuthor() {
        return info.getAuthor();
    }

    public AudioCatalogBookInfo getAudioInfo() {
        return info;
    }

    @Override
    public int getType() {
        // Fixed type 4, the same value ObAudioCatalogItem reports.
        return 4;
    }

    @Override
    public boolean isMarked() {
        return false;
    }
}
