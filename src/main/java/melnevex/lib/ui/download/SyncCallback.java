/*
 * Both outcome methods are abstract, so every implementer must handle both the up-to-date case and
 * the changed case.
 */
package melnevex.lib.ui.download;

/**
 * Told how checking an audio book's chapters against the server's revisions ended: up to date, or
 * revisions changed (the changed chapters are fetched again).
 */
public interface SyncCallback {

    void onUpToDate();

    void onRevisionsUpdated();
}
