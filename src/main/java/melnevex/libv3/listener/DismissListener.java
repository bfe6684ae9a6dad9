/*
 * One callback telling the screen that started a payment that it may now close.
 */
package melnevex.libv3.listener;

/**
 * Told when the screen that started a payment should close, once the payment page has been
 * opened.
 */
public interface DismissListener {

    void onClose();
}
