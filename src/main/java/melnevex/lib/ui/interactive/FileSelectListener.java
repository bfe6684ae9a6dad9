/*
 * Has a single abstract method, so it can be implemented by a lambda that receives each delivered
 * FileInfo.
 */
package melnevex.lib.ui.interactive;

import melnevex.lib.data.FileInfo;

/**
 * Told of each file a page download delivers, so the page it belongs to can be marked ready.
 */
public interface FileSelectListener {

    void onFileSelected(FileInfo file);
}
