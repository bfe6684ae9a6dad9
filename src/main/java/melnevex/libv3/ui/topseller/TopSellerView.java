/*
 * Shows books as horizontally scrolling rows inside a vertical list and remembers each row's
 * scroll position. setBooks copies the books into books2, resets scrollStates to one entry and
 * attaches a new RowAdapter, so the list holds one row. Each row's TwoWayView is tagged with its
 * row position. When its scrolling settles, the row adapter saves the first visible item and left
 * offset into scrollStates, and getView restores them. BookItemAdapter draws the cells, picking
 * the cell class by displayMode, and taps are passed to the listener.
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
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.widget.BookWidgetDisplay;
import melnevex.libv3.verticalhorizontallistview.ScrollState;
import melnevex.libv3.verticalhorizontallistview.TwoWayView;

public class TopSellerView extends LinearLayout {
    private ListView listView;
    /**
     * One entry per row, indexed by row position. Its size is the row count RowAdapter reports.
     */
    private List<ScrollState> scrollStates = new ArrayList<>();
    /**
     * The same list object survives every setBooks call, and each row's BookItemAdapter holds this
     * reference.
     */
    private List<BookInfo> books2 = new ArrayList<>();

    /**
     * A value of 1 selects BookItemView cells and any other value SimpleBookItemView. It is fixed
     * at construction, so a recycled cell always matches the cast in BookItemAdapter.
     */
    private int displayMode;
    private ContentActionListener listener;

    public void setListener(ContentActionListener listener){
        this.listener = listener;
    }
    public TopSellerView(Context context, int type) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.Layout.top_seller_view, this, true);
        displayMode = type;

    }


    /**
     * Nothing is shown until this is called. Each call attaches a fresh adapter, so scroll
     * positions start again at the first item.
     */
    public void setBooks(List<BookInfo> list) {
        books2.clear();
        books2.addAll(list);

        scrollStates.clear();
        // A single state means a single row holding all the books, starting at item 0 with no
        // offset.
        scrollStates.add(new ScrollState(0, 0));

        listView = (ListView)findViewById(AppResources.Id.row_list);
        RowAdapter adapter2 = new RowAdapter();
        listView.setAdapter(adapter2);
    }

    class RowAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {
        LayoutInflater inflater;
        public RowAdapter() {

            inflater = (LayoutInflater) TopSellerView.this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return scrollStates.size();
        }

        @Override
        public Object getItem(int position) {
            return TopSellerView.this.scrollStates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;

            View localView = convertView;
            if (convertView == null) {
                holder = new RowHolder();
                localView = this.inflater.inflate(AppResources.Layout.top_seller_row, parent, false);
                holder.horizontalList = (TwoWayView)localView.findViewById(AppResources.Id.horizontal_list);
                // The row adapter listens to each horizontal list so it can save that list's
                // scroll position.
                holder.horizontalList.setOnScrollListener(this);
                holder.adapter = new BookItemAdapter();
                holder.horizontalList.setAdapter(holder.adapter);
                localView.setTag(holder);
            } else {
                holder = (RowHolder)convertView.getTag();
            }

            // The tag tells onScrollStateChanged which scrollStates entry belongs to this list. It
            // is reset here because a recycled row can come back at another position.
            holder.horizontalList.setTag(Integer.valueOf(position));
            holder.adapter.setItems(books2);
            // restores the row's saved first visible item and its left offset
            holder.horizontalList.setSelectionFromOffset(scrollStates.get(position).getFirstVisiblePosition(), scrollStates.get(position).getLeft());

            // Requires setListener to have been called before a book is tapped. The position
            // passed on is the tapped position inside the row.
            holder.horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    BookInfo book = (BookInfo)adapterView.getItemAtPosition(i);
                    listener.onBookSelected(book, i);
                }
            });
            return localView;
        }

        @Override
        public void onScrollStateChanged(TwoWayView view, int scrollState) {
            // 2 is the fling state
            if (scrollState != 2) {
                int firstVisible = view.getFirstVisiblePosition();
                View start = view.getChildAt(0);
                // Left edge of the first child, or 0 when the row has no children. For example, a
                // cell scrolled 40 pixels out of view gives -40, which setSelectionFromOffset
                // later reapplies.
                int scrollX = start != null ? start.getLeft() : 0;
                // Saved into this row's entry so getView can restore the position when the row is
                // bound again.
                scrollStates.get((int) view.getTag()).setFirstVisiblePosition(firstVisible);
                scrollStates.get((int) view.getTag()).setLeft(scrollX);
            }
        }

        @Override
        public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        class RowHolder {
            TwoWayView horizontalList;
            BookItemAdapter adapter;
        }
    }

    class BookItemAdapter extends BaseAdapter {

        private List<BookInfo> items = new ArrayList<>();
        LayoutInflater inflater;

        public BookItemAdapter() {
            inflater = (LayoutInflater) TopSellerView.this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Keeps the given list itself, not a copy, so it sees later changes made through setBooks.
         */
        private void setItems(List<BookInfo> list) {
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View localView = convertView;
            if (localView == null){
                // A cell is only built when none is recycled, and its class follows displayMode.
                if (displayMode == 1) {
                    localView = new BookItemView(TopSellerView.this.getContext());
                } else{
                    localView = new SimpleBookItemView(TopSellerView.this.getContext());
                }
            }

            if (displayMode == 1) {
                BookItemView bookItemView = (BookItemView) localView;
                // Each book is wrapped in a BookWidgetDisplay, the type both cell classes bind
                // from.
                bookItemView.bindBook(new BookWidgetDisplay(items.get(position)));
            } else{
                SimpleBookItemView bookItemView = (SimpleBookItemView) localView;
                bookItemView.bindBook(new BookWidgetDisplay(items.get(position)));
            }

            return localView;
        }
    }

}
