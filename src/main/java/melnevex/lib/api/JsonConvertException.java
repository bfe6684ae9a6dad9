/*
 * Checked exception caught by the loaders when JSON conversion fails.
 */
package melnevex.lib.api;

public class JsonConvertException extends Exception {

	public JsonConvertException(Exception ex) {
	}
}
