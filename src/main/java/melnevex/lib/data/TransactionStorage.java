/*
 * One eagerly made instance writes the marker files. It holds no state, so the instance only gives
 * callers a shared entry point.
 */
package melnevex.lib.data;

import java.io.File;
import java.io.IOException;

/**
 * Keeps a marker file for each carrier purchase that is paid but not yet redeemed. The caller
 * deletes the file once the server has answered the redemption.
 */
public class TransactionStorage {

	private static TransactionStorage instance = new TransactionStorage();

	public static TransactionStorage getIntant() {
		return instance;
	}

	/**
	 * Creates the folder when needed and an empty file with the given name in it. The file is
	 * returned even when it could not be written, so the caller can still delete it.
	 */
	public File save(File folder, String name) {
		// The result of mkdirs is not checked; a folder that already exists is fine.
		folder.mkdirs();
		File file = new File(folder, name);
		try {
			// An existing file is left as it is, not emptied.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
