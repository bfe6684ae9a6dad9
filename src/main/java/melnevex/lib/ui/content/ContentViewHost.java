package melnevex.lib.ui.content;

import java.util.List;
import java.util.Map;

import melnevex.lib.BaseContentLoader;
import melnevex.lib.data.EpubInfoPacker;
import melnevex.lib.epub.EpubOverlayIndex;
import melnevex.lib.epub.SmilClip;
import nl.siegmann.epublib.domain.Book;

/**
 * What a book reader reads from the loader that prepared the book: the book, its files on disk,
 * its media overlays and how it is shown.
 */
public interface ContentViewHost {

    Book getBook();

    EpubInfoPacker getPacker();

    /** SMIL clips by resource href. */
    Map<String, List<SmilClip>> getMediaOverlays();

    EpubOverlayIndex getSmilData();

    boolean isFullScreen();

    void refresh();

    void onStateChanged(BaseContentLoader.LoaderState state);
}
