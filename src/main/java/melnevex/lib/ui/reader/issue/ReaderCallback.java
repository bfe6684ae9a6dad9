package melnevex.lib.ui.reader.issue;

/**
 * What the reader screen hands to a content loader so the loader can call back to it. No loader
 * calls back through it yet: the audio loader takes it and keeps nothing.
 */
public interface ReaderCallback {
}
