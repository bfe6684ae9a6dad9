/*
 * Feeds a RecyclerView grid from a list of BookActionListener models. Each model's content type
 * picks a view-type key in getItemViewType. onCreateViewHolder inflates the skill-lane book layout
 * into a BookViewHolder for every key, and onBindViewHolder binds only holders of the skill-lane
 * key. The adapter owns its list: setItems replaces it, addItems appends to it and clearItems
 * empties it. BaseWidgetFragment calls notifyDataSetChanged itself after setItems and addItems.
 * One wish-list handler and one Glide bitmap request builder are created per adapter from the host
 * activity.
 */
package melnevex.libv3.ui.v4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;


import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.library.R;
import melnevex.libv3.ui.book.callback.BookActionListener;
import melnevex.libv3.ui.book.holder.BookViewHolder;
import melnevex.libv3.wishlist.WishListActions;

public class WidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WidgetAdapter.class.getSimpleName();
    protected FragmentActivity activity;
    protected ApiRequestService requestService;
    /**
     * Backing list owned by the adapter. setItems and addItems copy the caller's entries into it
     * rather than keeping the caller's list.
     */
    private List<BookActionListener> items = new ArrayList<>();
    /**
     * View-type keys returned by getItemViewType. onAttachedToRecyclerView sizes the recycled-view
     * pool only for the default, skill-lane, article and loading keys.
     */
    private int defaultViewType = 3;
    private int skillLaneViewType = 5;
    private int articleViewType = 7;
    private int loadingViewType = 8;

    private int unusedViewType = 5;
    private int audioViewType = 6;

    private boolean isRefreshing = false;

    /**
     * Read by notifyItemsChanged to ignore an empty batch. BaseWidgetFragment.configureAdapter
     * sets it to true.
     */
    private boolean skipEmpty = true;
    private AdapterListener listener;
    private WishListActions.WishListHandler helper;
    private final com.bumptech.glide.BitmapTypeRequest<String> requestBuilder;
    private boolean showLoading = false;

    /**
     * The wish-list handler is built from the same request service that is passed to every
     * BookViewHolder, so all holders share one handler and one service.
     */
    public WidgetAdapter(FragmentActivity activity, ApiRequestService requestService) {
        this.activity = activity;
        this.requestService = requestService;
        helper = WishListActions.create(requestService, activity);
        requestBuilder = com.bumptech.glide.Glide.with(activity)
                .from(String.class)
                .asBitmap();

    }

    /**
     * Replaces the contents in place with clear then addAll, so an empty itemsList leaves the
     * adapter empty. BaseWidgetFragment.replaceWidgets follows this with notifyDataSetChanged.
     */
    public void setItems(List<BookActionListener> itemsList) {
        items.clear();
        items.addAll(itemsList);
        notifyItemsChanged(items);
    }

    /**
     * Passing false for callNotify lets a caller empty the list and redraw later. reload passes
     * true, so the grid blanks before the new load starts.
     */
    public void clearItems(boolean callNotify) {
        items.clear();
        if (callNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current last row, so existing positions keep their models. Used for each
     * further page.
     */
    public void addItems(List<BookActionListener> itemsList) {
        items.addAll(itemsList);
        notifyItemsChanged(itemsList);
    }

    public void setSkipEmpty(boolean skipEmpty) {
        this.skipEmpty = skipEmpty;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The pool limit per listed view type is twice the widget_line_count resource. With a
        // count of 4, up to 8 holders of each type are kept for reuse.
        int mLineCount = recyclerView.getContext().getResources().getInteger(R.integer.widget_line_count);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(defaultViewType, mLineCount * 2);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(skillLaneViewType, mLineCount * 2);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(articleViewType, mLineCount * 2);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(loadingViewType, mLineCount * 2);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.getItemViewType() == skillLaneViewType)
            ((BookViewHolder) holder).getCoverImage();

    }

    /**
     * Whatever viewType is passed in, this builds a skill-lane item view and a BookViewHolder
     * tagged with the SKILLLANE content-type value.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_skilllane_book, parent, false);
        return new BookViewHolder(itemView, requestService, helper, ContentType.SKILLLANE.getIntValue());

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The model is read at the holder's adapter position, while setPosition receives the
        // position argument.
        BookActionListener model = items.get(holder.getAdapterPosition());
        // Holders of any other view type are left unbound.
        if (holder.getItemViewType() == skillLaneViewType) {
            BookViewHolder mHoler = (BookViewHolder) holder;
            mHoler.setPosition(position);
            mHoler.bind(model);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While showLoading is set, every row reports the loading key and items is not read.
        if (showLoading) return loadingViewType;
        BookActionListener model = items.get(position);
        // SKILLLANE, ARTICLE and AUDIO map to their own keys, and any other content type falls
        // back to defaultViewType. Example: an ARTICLE model at position 0 yields articleViewType,
        // 7.
        if (model.getContentType() == ContentType.SKILLLANE) {
            return skillLaneViewType;
        } else if (model.getContentType() == ContentType.ARTICLE) {
            return articleViewType;
        } else if (model.getContentType() == ContentType.AUDIO) {
            return audioViewType;
        }
        return defaultViewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void notifyItemsChanged(List<BookActionListener> newItems) {
        if (skipEmpty && newItems.size() == 0) return;

    }

    public interface AdapterListener {

    }
}
