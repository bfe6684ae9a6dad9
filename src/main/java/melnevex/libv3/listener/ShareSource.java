package melnevex.libv3.listener;

/**
 * Where a share was started from; the share dialog keeps it with the item it shares.
 */
public interface ShareSource {
}
