/*
 * Draws the cover image first and then paints up to three coloured labels over it: a full-width
 * band at the top, a badge at the top right and a tag at the bottom right. The badge sits below
 * the band when both are shown. Each show, hide or set call stores a label and its style in the
 * fields and invalidates the view. The next onDraw then paints the labels from those fields, and a
 * null or empty label is simply not drawn.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A cover image with up to three labels drawn over it: a highlight band across the top, a price
 * tag at the bottom right and a media type badge at the top right. Styles 1 to 4 colour a label
 * red, blue, yellow or green; any other style gives grey.
 */
public class V3BookImageViewCustom extends ImageView {

    /**
     * Index 0 is the grey fallback, and indexes 1 to 4 are the style colours that colorOf looks
     * up.
     */
    private static final int[] STYLE_COLORS = {
            Color.DKGRAY, 0xFFD32F2F, 0xFF1976D2, 0xFFF57F17, 0xFF388E3C
    };

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String highlight;
    private int highlightStyle;
    private String price;
    private int priceStyle;
    private String mediaType;
    private int mediaStyle;

    public V3BookImageViewCustom(Context context) {
        this(context, null);
    }

    public V3BookImageViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setColor(Color.WHITE);
        // The 12 scaled pixels are converted to pixels once, here; at a scaledDensity of 3 that is
        // 36 px, and every label's padding and height follow from it.
        text.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        // Makes sure onDraw runs for this view so the labels get painted.
        setWillNotDraw(false);
    }

    public void showHighlight(String label, int style) {
        highlight = label;
        highlightStyle = style;
        invalidate();
    }

    public void setHighlight(String label, int style) {
        showHighlight(label, style);
    }

    public void hideHighlight() {
        highlight = null;
        invalidate();
    }

    public void showPriceTag(String label, int style) {
        price = label;
        priceStyle = style;
        invalidate();
    }

    public void hidePriceTag() {
        price = null;
        invalidate();
    }

    public void setMediaType(String label, int style) {
        mediaType = label;
        mediaStyle = style;
        invalidate();
    }

    public void setBookType(String label, int style) {
        setMediaType(label, style);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a 36 px text size the padding is 12 px and each label is 36 + 24 = 60 px tall.
        float pad = text.getTextSize() / 3;
        float height = text.getTextSize() + 2 * pad;
        if (highlight != null && !highlight.isEmpty()) {
            fill.setColor(colorOf(highlightStyle));
            canvas.drawRect(0, 0, getWidth(), height, fill);
            // The baseline sits the padding plus the descent above the band's bottom, so letters
            // that hang below the line stay inside the band.
            canvas.drawText(highlight, pad, height - pad - text.descent(), text);
        }
        if (mediaType != null && !mediaType.isEmpty()) {
            float width = text.measureText(mediaType) + 2 * pad;
            // The badge moves down by one band height when the top band is drawn, so the two never
            // overlap.
            float top = highlight != null && !highlight.isEmpty() ? height : 0;
            fill.setColor(colorOf(mediaStyle));
            // The badge is as wide as its text plus padding on both sides, and it ends at the
            // view's right edge.
            canvas.drawRect(getWidth() - width, top, getWidth(), top + height, fill);
            canvas.drawText(mediaType, getWidth() - width + pad, top + height - pad - text.descent(), text);
        }
        if (price != null && !price.isEmpty()) {
            float width = text.measureText(price) + 2 * pad;
            fill.setColor(colorOf(priceStyle));
            // The price tag is as tall as the other labels and fills the bottom-right corner.
            canvas.drawRect(getWidth() - width, getHeight() - height, getWidth(), getHeight(), fill);
            canvas.drawText(price, getWidth() - width + pad, getHeight() - pad - text.descent(), text);
        }
    }

    private static int colorOf(int style) {
        // Styles 1 to 4 pick their own colour, while 0, negative values and 5 or more fall back to
        // index 0; for example, style 5 fails 5 < 5 and gives grey.
        return style >= 1 && style < STYLE_COLORS.length ? STYLE_COLORS[style] : STYLE_COLORS[0];
    }
}
