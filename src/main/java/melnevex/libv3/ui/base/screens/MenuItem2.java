package melnevex.libv3.ui.base.screens;

import androidx.fragment.app.Fragment;

/**
 * A menu entry holding a label with either an icon and a runnable action, or a fragment.
 */
public class MenuItem2 {
	private int iconResId;
	private String label = "";
	private Runnable action;
	private Fragment fragment;

	/**
	 * Action entries leave fragment null. Fragment entries leave the icon at 0 and action null, so
	 * callers must check which one is set.
	 */
	MenuItem2(String label, int iconId, Runnable action) {
		this.label = label;
		this.action = action;
		this.iconResId = iconId;
	}
	
	MenuItem2(String label,Fragment fragment){
		this.label = label;
		this.fragment = fragment;
	}
	
	public Fragment getFragment(){
		return fragment;
	}

	public String getLabel() {
		return label;
	}

	public int getIconResId() {
		return iconResId;
	}

	public Runnable getAction() {
		return action;
	}
}
