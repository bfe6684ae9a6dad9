package melnevex.lib.ui.reader.issue;

import melnevex.lib.ui.content.model.IssueInfo;

/**
 * What the reader screen hands to a content loader so the loader can call back to it: the EPUB
 * loader reports the book it opened; the audio loader takes it and keeps nothing.
 */
public interface ReaderCallback {
    void onBookOpened(IssueInfo issue);
}
