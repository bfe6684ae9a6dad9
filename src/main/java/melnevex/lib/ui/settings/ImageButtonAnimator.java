/*
 * Lets the Universal Tween Engine read and write an ImageButton's x, y, both together, rotation or
 * alpha, chosen by the property codes 1 to 5. getValues fills the engine's array and returns how
 * many slots it used, and setValues writes the tweened numbers back onto the view.
 */
package melnevex.lib.ui.settings;

import android.widget.ImageButton;

import aurelienribon.tweenengine.TweenAccessor;

public class ImageButtonAnimator implements TweenAccessor<ImageButton> {

    // property: 1 = x, 2 = y, 3 = x and y, 4 = rotation, 5 = alpha
    @Override
    public int getValues(
            ImageButton object, int property, float[] values) {
        // The return value is the count of floats written, so code 3 reports 2 and the engine
        // interpolates both coordinates.
        switch (property) {
            case 1:
                values[0] = object.getX();
                return 1;
            case 2:
                values[0] = object.getY();
                return 1;
            case 3:
                values[0] = object.getX();
                values[1] = object.getY();
                return 2;
            case 4:
                values[0] = object.getRotation();
                return 1;
            case 5:
                values[0] = object.getAlpha();
                return 1;
            default:
                // With assertions off, as Android runs by default, an unknown code falls through
                // to return -1.
                assert false;
                break;
        }
        return -1;
    }

    @Override
    public void setValues(ImageButton object, int property, float[] values) {
        switch (property) {
            case 1:
                object.setX(values[0]);
                break;
            case 2:
                object.setY(values[0]);
                break;
            case 3:
                object.setX(values[0]);
                object.setY(values[1]);
                break;
            case 4:
                object.setRotation(values[0]);
                break;
            case 5:
                object.setAlpha(values[0]);
                break;
            default:
                // An unknown code leaves the button unchanged when assertions are off.
                assert false;
                break;
        }
    }
}
