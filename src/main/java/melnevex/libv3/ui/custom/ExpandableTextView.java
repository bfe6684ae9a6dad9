/*
 * setText records each new full text and resets the expanded and collapsed state. After a layout,
 * collapse measures the text and, when it runs past three lines, builds a shortened copy. show
 * applies that copy later through a posted setText, with applying set so the override does not
 * take it as the new full text. A tap sets expanded and posts the full text back.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text shown on at most three lines until it is tapped. A longer text ends its third line with
 * the expand label in the expand colour; a tap shows the whole text.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    /**
     * Stays false while the superclass constructor runs, because that constructor can call setText
     * before this class's fields are set up; the constructor then copies the initial text itself.
     */
    private boolean ready;
    private CharSequence fullText = "";
    private CharSequence expandText = "...";
    private int expandColor = Color.BLUE;
    private boolean expanded;
    private boolean collapsed;
    /**
     * True only while show applies its own text, so setText keeps fullText and the state flags
     * unchanged.
     */
    private boolean applying;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullText = getText();
        ready = true;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a collapsed text reacts to a tap, and only once; a short text or an already
                // expanded one ignores it.
                if (!expanded && collapsed) {
                    expanded = true;
                    show(fullText);
                }
            }
        });
    }

    public void setExpandText(CharSequence text) {
        expandText = text;
    }

    public void setPrefixText(CharSequence text) {
        setExpandText(text);
    }

    public void setExpandColor(int color) {
        expandColor = color;
    }

    public void setExpandTextColor(int color) {
        setExpandColor(color);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (ready && !applying) {
            fullText = text == null ? "" : text;
            expanded = false;
            collapsed = false;
        }
        super.setText(text, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // show causes another layout pass, and the collapsed and expanded flags stop that pass
        // from collapsing again.
        if (!expanded && !collapsed) {
            collapse();
        }
    }

    private void collapse() {
        Layout layout = getLayout();
        // Without a layout, or with three lines or fewer, the text stays as it is and collapsed
        // remains false.
        if (layout == null || layout.getLineCount() <= COLLAPSED_LINES) {
            return;
        }
        collapsed = true;
        int end = layout.getLineEnd(COLLAPSED_LINES - 1);
        // Leaves room for the two-character "… " and the label: if the third line ends at 120 and
        // the label is "...", cut is 120-3-2 = 115, so the result is 120 characters long. The
        // value is kept between 0 and the text length.
        int cut = Math.max(0, Math.min(fullText.length(), end - expandText.length() - 2));
        SpannableStringBuilder text = new SpannableStringBuilder(fullText.subSequence(0, cut)).append("\u2026 ");
        int start = text.length();
        text.append(expandText);
        // Only the label is coloured; the exclusive span does not spread to text added later.
        text.setSpan(new ForegroundColorSpan(expandColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        show(text);
    }

    private void show(final CharSequence text) {
        // Posted, since the text must not change while a layout pass is running.
        post(new Runnable() {
            @Override
            public void run() {
                applying = true;
                setText(text);
                applying = false;
            }
        });
    }
}
