/*
 * Declares an empty class with no fields or methods.
 */
package melnevex.libv3.ui.base.screens;

public class PlaceholderItem {
	
}
