// Stand-in for BoomMenu's BoomMenuButton (com.nightonke:boommenu, not served by Maven Central): a round button showing its
// dots; a click (or boom()) lays its boom buttons over the window, and a click on one of them closes the menu and tells
// that button's OnBMClickListener its index.
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceAlignmentEnum;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends FrameLayout {

    private final List<BoomButtonBuilder<?>> builders = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ButtonEnum buttonEnum = ButtonEnum.SimpleCircle;
    private PiecePlaceEnum piecePlaceEnum = PiecePlaceEnum.DOT_6_2;
    private ButtonPlaceEnum buttonPlaceEnum = ButtonPlaceEnum.Horizontal;
    private ButtonPlaceAlignmentEnum buttonPlaceAlignmentEnum;
    private int buttonRadius = Util.dp2px(28);
    private boolean backgroundEffect = true;
    private FrameLayout shownButtons;

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    public void setButtonEnum(ButtonEnum buttonEnum) {
        this.buttonEnum = buttonEnum;
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
        this.piecePlaceEnum = piecePlaceEnum;
        invalidate();
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
        this.buttonPlaceEnum = buttonPlaceEnum;
    }

    public void setButtonPlaceAlignmentEnum(ButtonPlaceAlignmentEnum alignment) {
        this.buttonPlaceAlignmentEnum = alignment;
    }

    public void setButtonRadius(int radius) {
        this.buttonRadius = radius;
        requestLayout();
    }

    public void setBackgroundEffect(boolean backgroundEffect) {
        this.backgroundEffect = backgroundEffect;
        invalidate();
    }

    public void addBuilder(BoomButtonBuilder<?> builder) {
        builders.add(builder);
        invalidate();
    }

    public boolean isBoomed() {
        return shownButtons != null;
    }

    /** Shows the boom buttons over the window this button is in. */
    public void boom() {
        // Unlike BoomMenu, which animates the buttons out from this button to their places, this
        // stub shows them at once, in rows on a dimmed layer over the window.
        if (shownButtons != null || builders.isEmpty() || !(getRootView() instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) getRootView();
        shownButtons = new FrameLayout(getContext());
        shownButtons.setBackgroundColor(0x99000000);
        shownButtons.setClickable(true);
        shownButtons.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reboom();
            }
        });

        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        // Rows of centred buttons stand in for BoomMenu's computed button positions. For example,
        // with 6 builders and SC_6_2, rowCount is 2 and perRow is (6 + 2 - 1) / 2 = 3.
        int rowCount = Math.max(1, Math.min(buttonPlaceEnum.rows, builders.size()));
        int perRow = (builders.size() + rowCount - 1) / rowCount;
        int margin = Util.dp2px(8);
        LinearLayout row = null;
        for (int i = 0; i < builders.size(); i++) {
            if (i % perRow == 0) {
                row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                rows.addView(row);
            }
            final BoomButtonBuilder<?> builder = builders.get(i);
            final int index = i;
            View button = builder.build(getContext());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reboom();
                    OnBMClickListener listener = builder.getListener();
                    if (listener != null) {
                        listener.onBoomButtonClick(index);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(builder.size(), builder.size());
            params.setMargins(margin, margin, margin, margin);
            row.addView(button, params);
        }
        boolean bottom = buttonPlaceAlignmentEnum == ButtonPlaceAlignmentEnum.Bottom;
        FrameLayout.LayoutParams rowsParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                bottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        if (bottom) {
            rowsParams.bottomMargin = Util.dp2px(64);
        }
        shownButtons.addView(rows, rowsParams);
        root.addView(shownButtons, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Hides the boom buttons again. */
    public void reboom() {
        // Removes the layer at once, where BoomMenu first plays the reverse animation.
        if (shownButtons != null) {
            ((ViewGroup) shownButtons.getParent()).removeView(shownButtons);
            shownButtons = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = 2 * buttonRadius;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (backgroundEffect) {
            paint.setColor(builders.isEmpty() ? Color.GRAY : builders.get(0).getNormalColor());
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // the dots: one per boom button, in the rows the piece place gives
        int pieces = Math.min(piecePlaceEnum.pieces, Math.max(builders.size(), 1));
        int rows = Math.min(piecePlaceEnum.rows, pieces);
        int perRow = (pieces + rows - 1) / rows;
        float step = radius / (perRow + 1);
        float dot = step / 3f;
        for (int i = 0; i < pieces; i++) {
            int r = i / perRow;
            int c = i % perRow;
            float x = cx + (c - (perRow - 1) / 2f) * step;
            float y = cy + (r - (rows - 1) / 2f) * step;
            paint.setColor(backgroundEffect || builders.isEmpty() ? Color.WHITE : builders.get(i).getNormalColor());
            canvas.drawCircle(x, y, dot, paint);
        }
    }
}
