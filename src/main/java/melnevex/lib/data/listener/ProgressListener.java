/*
 * Callback for reporting numeric progress, status updates and completion of a task.
 */
package melnevex.lib.data.listener;

public interface ProgressListener
{
    public void onProgress(int progress);

    public void onStatus(int progress);

    public void onDone();
}
