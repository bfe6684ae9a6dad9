/*
 * Adds a progress value and typed change events to ResultCallback.
 */
package melnevex.lib.api;

public interface ProgressCallback<E> extends ResultCallback<E> {
	
	public void onProgress(double pers);
	public void onChange(E e, ChangeEvents.ChangeType type);
}
