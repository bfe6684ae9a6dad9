/*
 * Declares a single callback, onStop, which takes no arguments and returns nothing.
 */
package melnevex.lib.api;

public interface TaskQueueListener {
	void onStop();

}
