/*
 * The same two outcomes as SyncCallback under other names; both are abstract, so implementers must
 * handle both.
 */
package melnevex.lib.ui.download;

/**
 * Told how checking an audio book's chapters against the server's revisions ended: in sync, or a
 * revision changed (the changed chapters are fetched again).
 */
public interface SyncListener {

    void onInSync();

    void onRevisionUpdated();
}
