/*
 * Declares a single no-argument callback to run when an action happens.
 */
package melnevex.libv3.ui.base.screens;

public interface ActionCallback {
	void onAction();
}
