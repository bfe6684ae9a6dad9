/*
 * The three callbacks are meant to arrive in order: prepare the screen, deliver the found rows,
 * then report their summed byte total.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.List;

/**
 * Told while the downloaded items on disk are read: before the scan starts, with the rows found,
 * and with the total number of bytes they use.
 */
public interface ReadDownloadedBookListener {

    void onPrepareUI();

    void onFinishReadDownloadUsageItem(List<UsageItemTarget> items);

    void onFinishReadData(long totalBytes);
}
