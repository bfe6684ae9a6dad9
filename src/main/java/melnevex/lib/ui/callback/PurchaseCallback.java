package melnevex.lib.ui.callback;

/**
 * Told once how a purchase step ended: onSuccess when the server accepted it, onFailure otherwise.
 */
public interface PurchaseCallback {

    void onSuccess();

    void onFailure();
}
