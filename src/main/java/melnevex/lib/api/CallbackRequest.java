/*
 * An AsyncRequest whose start and cancel hooks do nothing. It forwards change events and progress
 * to a ProgressCallback.
 */
package melnevex.lib.api;

public class CallbackRequest<E> extends AsyncRequest<E> {

	@Override
	protected void onStart() {

	}

	@Override
	protected void onCancel() {

	}

	private ProgressCallback<E> callback;

	public void setListener(ProgressCallback<E> callback) {
		this.listener = callback;
		this.callback = callback;
	}

	protected void notifyChange(final E value, final ChangeEvents.ChangeType changeType) {
		postRunnable(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onChange(value, changeType);
			}
		});
	}

	/**
	 * Calls the callback directly on the caller's thread, unlike notifyChange, which posts its
	 * call through postRunnable.
	 */
	public void setProgress(double progress) {
		if (callback != null) {
			callback.onProgress(progress);
		}
	}
}
