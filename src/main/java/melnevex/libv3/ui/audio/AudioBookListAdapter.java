/*
 * A list adapter that builds every row and header in code, with no layout files: each row is a
 * horizontal layout with the cover on the left and a vertical column for title and author, and
 * each header is a bold text view. updateBooks swaps the list and the layout settings and then
 * refreshes the view; rows are reused through a Row holder stored in the view's tag.
 */
package melnevex.libv3.ui.audio;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.library.LifecycleCallback;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The audio books of the browse list, one row each: the cover, sized to one of columnCount
 * columns of the screen, with the title and author beside it, under sticky headers naming each
 * book's category when headers are shown. View mode 4 shows the title only.
 */
public class AudioBookListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final FragmentActivity activity;
    private final LifecycleCallback callback;
    private final boolean showHeaders;
    /**
     * Holds the caller's list as given, not a copy, so changes to it show after the next refresh.
     */
    private List<ObAudioBookInfo> books = new ArrayList<>();
    private int viewMode;
    private int columnCount;

    public AudioBookListAdapter(FragmentActivity activity, List<ObAudioBookInfo> books, LifecycleCallback callback,
                                int viewMode, int columnCount, boolean showHeaders) {
        this.activity = activity;
        this.callback = callback;
        this.showHeaders = showHeaders;
        updateBooks(books, viewMode, columnCount);
    }

    public void updateBooks(List<ObAudioBookInfo> books, int viewMode, int columnCount) {
        this.books = books;
        this.viewMode = viewMode;
        // Clamped to at least 1 because Row divides the screen width by it.
        this.columnCount = Math.max(1, columnCount);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public ObAudioBookInfo getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view carries its Row in the tag, which the Row constructor sets; a new Row
        // builds fresh views.
        Row row = convertView != null ? (Row) convertView.getTag() : new Row();
        ObAudioBookInfo book = books.get(position);
        row.title.setText(book.getTitle());
        row.author.setText(book.getAuthorName());
        row.author.setVisibility(viewMode == 4 ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().displayImage(book.getImageUrl(), row.cover);
        return row.view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        header.setTypeface(null, Typeface.BOLD);
        header.setBackgroundColor(Color.rgb(238, 238, 238));
        // With headers off, the padding drops to 0 and the text is empty, so the header takes
        // little height.
        header.setPadding(24, showHeaders ? 12 : 0, 24, showHeaders ? 12 : 0);
        String category = books.get(position).getCategory();
        header.setText(showHeaders && category != null ? category : "");
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        String category = books.get(position).getCategory();
        // Rows in the same category share an id and so share one header; with headers off every
        // row returns 0, which gives one empty header over the whole list.
        return showHeaders && category != null ? category.hashCode() : 0;
    }

    private class Row {
        final LinearLayout view = new LinearLayout(activity);
        final ImageView cover = new ImageView(activity);
        final TextView title = new TextView(activity);
        final TextView author = new TextView(activity);

        Row() {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Sizes come from columnCount at the time the Row is built, so a recycled row keeps
            // its old size after updateBooks changes the count. Example: a 1080 px width with 3
            // columns gives a width of 360 and a 180 by 270 cover.
            int width = metrics.widthPixels / columnCount;
            view.setPadding(16, 8, 16, 8);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.addView(cover, new LinearLayout.LayoutParams(width / 2, width * 3 / 4));
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(16, 0, 0, 0);
            title.setTypeface(null, Typeface.BOLD);
            texts.addView(title);
            texts.addView(author);
            view.addView(texts);
            // getView reads this tag back to reuse the holder.
            view.setTag(this);
        }
    }
}
