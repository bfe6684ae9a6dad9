/*
 * Shows books in horizontal strips that sit as the rows of a vertical list. setBooks keeps the
 * books, resets scrollStates and installs a RowAdapter. Its getView gives each row a TwoWayView
 * with its own BookAdapter and restores the row's saved position. The same adapter, acting as the
 * strips' scroll listener, writes the position back into scrollStates when scrolling settles. A
 * tap in a strip goes first to the ContentActionListener and then marks the book in that row's
 * BookAdapter, while the displayMode fixed at construction chooses cover or list item views for
 * every book.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.AppResources;
import melnevex.library.ContentActionListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.verticalhorizontallistview.ScrollState;
import melnevex.libv3.verticalhorizontallistview.TwoWayView;

/**
 * A view that contains a single {@code ListView} of books.
 */
public class TopSellerView2 extends LinearLayout{

    private ListView listView;
    /**
     * One scroll state per row. The row adapter counts this list, not the books, so after setBooks
     * there is exactly one row.
     */
    private List<ScrollState> scrollStates = new ArrayList<ScrollState>();
    /**
     * Replaced, not copied, by setBooks, and every row's BookAdapter is handed this same list.
     */
    private List<WidgetInfo> books = new ArrayList<WidgetInfo>();
    /**
     * Passed on to BookAdapter, where 1 shows covers and any other value shows list items. It is
     * set only in the constructor, so recycled item views always match the mode.
     */
    private int displayMode;

    private ContentActionListener listener;

    public void setListener(ContentActionListener listener) {
        this.listener = listener;
    }

    public TopSellerView2(Context context,int mode){
        super(context);

        LayoutInflater li = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root and attachToRoot true makes the layout's views children
        // of this LinearLayout, so findViewById on it finds row_list later.
        li.inflate(AppResources.Layout.top_seller_view, this, true);
        this.displayMode = mode;
    }

    /**
     * Resets scroll state to a single row starting at item 0 with offset 0, and installs a new
     * adapter on each call. Every row shows the whole books list.
     */
    public void setBooks(List<WidgetInfo> books){
        this.books = books;
        scrollStates.clear();
        scrollStates.add(new ScrollState(0, 0));
        // The list is looked up here, so it stays null until the first setBooks call.
        this.listView = (ListView) findViewById(AppResources.Id.row_list);
        // A new RowAdapter is made on each call; it reads books and scrollStates from this view's
        // fields, so it sees the values just set.
        RowAdapter adapter = new RowAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Adapter for the rows of the list, each row holding a horizontal {@code TwoWayView}.
     */
    class RowAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {

        /**
         * Fetched once when the adapter is made and reused for every row it inflates.
         */
        LayoutInflater inflater = (LayoutInflater) TopSellerView2.this.getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

        /** {@inheritDoc} */
        @Override
        public int getCount() {
            // After setBooks this is 1, so getView is asked for position 0.
            return scrollStates.size();
        }

        /** {@inheritDoc} */
        @Override
        public Object getItem(int position) {
            return scrollStates.get(position);
        }

        /** {@inheritDoc} */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /** {@inheritDoc} */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RowHolder holder;
            final View row;
            // A row is built only when none is recycled: its strip, scroll listener and
            // BookAdapter are set up once and kept in a RowHolder stored as the row's tag.
            if (convertView == null) {
                holder = new RowHolder();
                row = inflater.inflate(AppResources.Layout.top_seller_row, parent, false);
                holder.listView = (TwoWayView) row.findViewById(AppResources.Id.horizontal_list);
                // The same RowAdapter listens to every strip, and the strip's tag tells it which
                // row moved.
                holder.listView.setOnScrollListener(this);
                holder.adapter = new BookAdapter();
                holder.listView.setAdapter(holder.adapter);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (RowHolder) row.getTag();
            }

            // The tag carries the row position so onScrollStateChanged can find this row's scroll
            // state. It must be reset on every bind because recycled rows change position.
            holder.listView.setTag(position);
            // setItems redraws the strip on every bind, even when the list is the same one.
            holder.adapter.setItems(books);
            // Restores the saved horizontal position so a rebound row does not jump back to the
            // start.
            holder.listView.setSelectionFromOffset(scrollStates.get(position).getFirstVisiblePosition(),
                scrollStates.get(position).getLeft());

            // Captured so the click handler reaches the adapter of this row. The handler is
            // replaced on every bind.
            final RowHolder current = holder;
            holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the book's index in the strip; it shadows the row position
                    // of getView.
                    WidgetInfo info = (WidgetInfo) parent.getItemAtPosition(position);
                    // setListener must have been called before any book is clicked, because the
                    // listener is used without a null check.
                    listener.onWidgetClicked(info, position);
                    // Marks the clicked item and redraws the row so the old selection is hidden.
                    current.adapter.setSelectedPosition(position);
                }
            });

            return row;
        }

        /**
         * Called by every strip on a change of scroll state. A state of 2 is skipped, and any
         * other state saves the position.
         */
        @Override
        public void onScrollStateChanged(TwoWayView twoWayView, int scrollState) {
            // Remember the row's scroll position so it can be restored when the row is rebound
            if (scrollState != 2) {
                // The state is the index of the first visible item plus the pixel offset of its
                // left edge. With no child on screen the offset is 0.
                int i = twoWayView.getFirstVisiblePosition();
                View v = twoWayView.getChildAt(0);
                // For example, with item 3 first and its left edge at -40, the row saves 3 and
                // -40, and the next bind calls setSelectionFromOffset(3, -40).
                int left = v != null ? v.getLeft() : 0;
                // The tag is the Integer position set in getView, unboxed here to index the scroll
                // states.
                scrollStates.get((Integer) twoWayView.getTag()).setFirstVisiblePosition(i);
                scrollStates.get((Integer) twoWayView.getTag()).setLeft(left);
            }
        }

        /**
         * Positions are saved only in onScrollStateChanged, not on each scroll step.
         */
        @Override
        public void onScroll(TwoWayView twoWayView, int i, int i2, int i3) {

        }

        /**
         * Lets a recycled row reuse its strip and BookAdapter instead of building them again.
         */
        class RowHolder {

            TwoWayView listView;
            BookAdapter adapter;
        }
    }

    /**
     * Adapter of books, each shown as a {@code BookCoverItemView} or a
     * {@code BookListItemView} depending on the display mode.
     */
    class BookAdapter extends BaseAdapter {

        /** Array list to store books data. */
        private List<WidgetInfo> items = new ArrayList<>();
        /**
         * -1 means nothing is selected. While it is -1, getView leaves each item's selection
         * marker as it is.
         */
        private int selectedPosition = -1;

        LayoutInflater inflater =
            (LayoutInflater)
                TopSellerView2.this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

        /**
         * Set items
         */
        private void setItems(List<WidgetInfo> items) {

            // Keeps the given list itself, not a copy, then redraws.
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Set selected position
         */
        private void setSelectedPosition(int selectedPosition) {

            // Only the click handler calls this, with a tapped position, so once set it does not
            // return to -1 in this adapter.
            this.selectedPosition = selectedPosition;
            notifyDataSetInvalidated();
        }

        /** {@inheritDoc} */
        @Override public int getCount() {

            // Counts the list given to setItems, which is the books list itself, so the count
            // follows that list as it stands.
            return items.size();
        }

        /** {@inheritDoc} */
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /** {@inheritDoc} */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /** {@inheritDoc} */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is created only when none is recycled. Its type follows displayMode,
            // which the casts below rely on.
            if (convertView == null) {
                if(displayMode == 1) {
                    convertView = new BookCoverItemView(TopSellerView2.this.getContext());
                }else{
                    convertView = new BookListItemView(TopSellerView2.this.getContext());
                }
            }

            if(displayMode == 1) {
                BookCoverItemView coverView = (BookCoverItemView)convertView;
                // bind runs on every call, so a recycled view always shows the book at its new
                // position.
                coverView.bind(items.get(position));
                // Once a selection exists, every bound item is set to shown or hidden, so recycled
                // views do not keep an old marker.
                if (selectedPosition != -1) {
                    // For example, after a tap at 2, item 2 shows its marker and items 0, 1 and 3
                    // hide theirs, including a recycled view that marked item 2 before.
                    if (selectedPosition == position)
                        coverView.showSelection();
                    else
                        coverView.hideSelection();
                }
                return coverView;
            }else {

                BookListItemView listItemView = (BookListItemView)convertView;
                // Follows the same binding and marker rule as the cover branch.
                listItemView.bind(items.get(position));
                if (selectedPosition != -1) {
                    if (selectedPosition == position)
                        listItemView.showSelection();
                    else
                        listItemView.hideSelection();
                }
                return listItemView;
            }
        }
    }
}
