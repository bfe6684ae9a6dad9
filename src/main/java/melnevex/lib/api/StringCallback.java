/*
 * Callback that receives one string value when it is ready.
 */
package melnevex.lib.api;

public interface StringCallback {
	void onStringReceived(String value);
}
