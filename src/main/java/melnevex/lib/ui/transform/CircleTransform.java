/*
 * Crops a bitmap to the largest circle centred in it, for Glide. The shorter side sets the
 * diameter, and the source is drawn through a shader shifted so that its centred square lands at
 * the origin of a square result.
 */
package melnevex.lib.ui.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops an image to the largest centred circle, as for avatars.
 */
public class CircleTransform extends BitmapTransformation {

    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The diameter is the shorter side, and x and y centre the square on the longer side: a
        // 300x200 image gives size 200, x 50 and y 0.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;

        // Reuses a pooled bitmap of this size when Glide has one, and allocates one otherwise;
        // outWidth and outHeight are not used, so the result is always size by size.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so that source pixel (x, y) maps to the result's origin; without the
        // shift the circle would show the image's top-left corner instead of its centre.
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // A circle centred at (radius, radius) with that radius fills the size-by-size bitmap edge
        // to edge, and anti-aliasing smooths its rim.
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide builds its cache keys from this id, so it must differ from every other
        // transformation's id.
        return "melnevex.lib.ui.transform.CircleTransform";
    }
}
