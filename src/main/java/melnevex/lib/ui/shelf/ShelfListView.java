/*
 * Shows the rows a RowSource supplies in a vertical RecyclerView, building each row's views in
 * code and filling them on every bind. On each bind the adapter asks the source whether the row is
 * a section and for its title, subtitle, icon and ListItemHolder, which supplies the download
 * progress. Taps go back to the source with the row's position at the time of the tap. The list
 * stays empty until setRowSource is called; after that, setRowSource, refreshRows and refreshRow
 * make the adapter bind again.
 */
package melnevex.lib.ui.shelf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melnevex.lib.ui.list.item.ListItemHolder;

/**
 * The list of a shelf: one row per item with its status icon, title, subtitle and, while it
 * downloads, a progress bar; section rows show only their title. The shelf fragment that owns it
 * supplies the rows (RowSource) and gets the taps.
 */
public class ShelfListView extends RecyclerView {

    /** What the list shows and who gets the taps. */
    public interface RowSource {
        int getRowCount();

        ListItemHolder<?> getRow(int position);

        boolean isSectionRow(int position);

        String getRowTitle(int position);

        String getRowSubtitle(int position);

        /** A drawable resource, or -1 for none. */
        int getRowIcon(int position);

        void onRowClicked(View view, int position);

        void onRowLongClicked(int position);
    }

    /**
     * Null until setRowSource is called. While it is null, getItemCount gives 0, so no row is
     * bound and onBindViewHolder never reads it.
     */
    private RowSource source;
    /**
     * Read by the spacing decoration at every layout, so changing it is enough once the decoration
     * exists.
     */
    private int rowSpacing;
    /**
     * Created on the first setRowSpacing call and kept, so later calls reuse the one decoration.
     */
    private ItemDecoration spacing;

    public ShelfListView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new RowAdapter());
    }

    public void setRowSource(RowSource source) {
        this.source = source;
        getAdapter().notifyDataSetChanged();
    }

    /** Leaves px pixels of space below each row. */
    public void setRowSpacing(int px) {
        rowSpacing = px;
        // Offsets from several decorations are added together, so adding a new one on each call
        // would stack the spacing. Later calls only invalidate, which makes the list measure the
        // rows again with the new rowSpacing.
        if (spacing == null) {
            spacing = new ItemDecoration() {
                @Override
                public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, State state) {
                    outRect.bottom = rowSpacing;
                }
            };
            addItemDecoration(spacing);
        } else {
            invalidateItemDecorations();
        }
    }

    /** Shows the rows again, e.g. after the shelf's items changed. */
    public void refreshRows() {
        getAdapter().notifyDataSetChanged();
    }

    public void refreshRow(int position) {
        // Out-of-range positions are ignored. For example, refreshRow(5) with five rows (positions
        // 0 to 4) does nothing, and so does any call while no source is set.
        if (position >= 0 && position < getAdapter().getItemCount()) {
            getAdapter().notifyItemChanged(position);
        }
    }

    private static class RowHolder extends ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final ProgressBar progress;

        RowHolder(LinearLayout row, ImageView icon, TextView title, TextView subtitle, ProgressBar progress) {
            super(row);
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
            this.progress = progress;
        }
    }

    private class RowAdapter extends Adapter<RowHolder> {

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // 8 dp in pixels, truncated. At density 2.0 this is 16 px, which makes the icon below
            // 96 px square.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView icon = new ImageView(context);
            row.addView(icon, new LinearLayout.LayoutParams(6 * pad, 6 * pad));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            TextView title = new TextView(context);
            TextView subtitle = new TextView(context);
            ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progress.setMax(100);
            texts.addView(title);
            texts.addView(subtitle);
            texts.addView(progress);
            // A width of 0 with weight 1 gives the text column all the width left after the icon
            // and padding.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return new RowHolder(row, icon, title, subtitle, progress);
        }

        @Override
        public void onBindViewHolder(final RowHolder holder, int position) {
            // Section rows never ask the source for a subtitle or an icon; they show only a bold
            // title.
            boolean section = source.isSectionRow(position);
            holder.title.setText(source.getRowTitle(position));
            holder.title.setTypeface(null, section ? Typeface.BOLD : Typeface.NORMAL);
            String subtitle = section ? null : source.getRowSubtitle(position);
            holder.subtitle.setText(subtitle);
            // An empty or null subtitle is removed from the layout, so only the title remains in
            // the text column.
            holder.subtitle.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
            int icon = section ? -1 : source.getRowIcon(position);
            // Only positive ids are drawn, so 0 is treated like -1. An item without an icon keeps
            // an invisible slot so its title lines up with the other rows, while a section row
            // drops the slot.
            if (icon > 0) {
                holder.icon.setImageResource(icon);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setImageDrawable(null);
                holder.icon.setVisibility(section ? View.GONE : View.INVISIBLE);
            }
            // Called for section rows too, and its progress values are set even when the bar is
            // hidden. getRow therefore must return non-null for every position.
            ListItemHolder<?> row = source.getRow(position);
            holder.progress.setVisibility(!section && row.isDownloading() ? View.VISIBLE : View.GONE);
            holder.progress.setProgress(row.getProgress());
            holder.progress.setSecondaryProgress(row.getSecondaryProgress());
            // Listeners are set again on every bind because holders are recycled. Setting null on
            // section rows removes the listeners left by whatever item the holder showed before.
            holder.itemView.setOnClickListener(section ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than taken from bind, because rows
                    // may have moved since. It is NO_POSITION while the row is being removed or
                    // the data changed and has not been laid out, and the tap is then dropped.
                    int at = holder.getAdapterPosition();
                    if (at != NO_POSITION) {
                        source.onRowClicked(v, at);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(section ? null : new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int at = holder.getAdapterPosition();
                    if (at != NO_POSITION) {
                        source.onRowLongClicked(at);
                    }
                    // Returning true consumes the long press even when it was dropped, so no click
                    // fires after it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return source == null ? 0 : source.getRowCount();
        }
    }
}
