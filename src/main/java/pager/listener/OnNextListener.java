/*
 * Callback through which a walkthrough step asks for the next step.
 */
package pager.listener;

/**
 * Told when a walkthrough step's button asks for the next step (HowToFragment).
 */
public interface OnNextListener {
    void onNext();
}
