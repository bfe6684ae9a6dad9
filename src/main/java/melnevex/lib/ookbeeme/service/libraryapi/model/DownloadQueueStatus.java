package melnevex.lib.ookbeeme.service.libraryapi.model;

/**
 * Where an item stands in the download queue. The int values are what the library tables and the
 * cached queue store; anything other than Queue or Pause reads back as None.
 */
public enum DownloadQueueStatus {
    None(0), Queue(1), Pause(2);

    private final int value;

    DownloadQueueStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
