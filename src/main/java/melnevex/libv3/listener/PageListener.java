/*
 * A callback interface for a payment method dialog; its two methods tell apart the payment mode
 * that was chosen.
 */
package melnevex.libv3.listener;

/**
 * Receives the choice made in a payment method dialog. The dialog passes its pay method code:
 * onPageSelected for the regular payment, onPageScrolled for the one-time-click payment.
 */
public interface PageListener {

    void onPageSelected(int position);

    void onPageScrolled(int position);
}
