/*
 * Fills a RecyclerView with promotions, each shown in a CountdownPromotionView built in code with
 * the adapter's context. A bound holder remembers its position. Its click goes back through the
 * adapter to an optional OnPromotionClickListener with the view and that position.
 */
package melnevex.libv3.ui.promotion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.ui.promotion.CountdownPromotionView;
import melnevex.libv3.ui.promotion.OnPromotionClickListener;

public class PromotionAdapter extends RecyclerView.Adapter {
    /**
     * The list is kept by reference, and getItemCount reads its size on every call.
     */
    private List<GetPromotionInfo> promotions;
    private Context context;
    private OnPromotionClickListener clickListener;

    public static class PromotionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PromotionAdapter adapter;
        /**
         * Updated on each bind, so a click reports the position most recently bound to this
         * holder.
         */
        int position = 0;
        CountdownPromotionView promotionItem;

        public PromotionViewHolder(View v, PromotionAdapter ad) {
            super(v);
            adapter = ad;
            // The root view is itself the promotion view; the cast holds for views made by
            // createHolder.
            promotionItem = (CountdownPromotionView) v;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            adapter.notifyItemClick(view, position);
        }
    }

    public PromotionAdapter(List<GetPromotionInfo> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
    }

    public PromotionViewHolder createHolder(ViewGroup parent, int viewType) {
        CountdownPromotionView v = new CountdownPromotionView(context);
        PromotionViewHolder vh = new PromotionViewHolder(v, this);
        return vh;
    }

    public void bindHolder(PromotionViewHolder holder, int position) {
        holder.promotionItem.bind(promotions.get(position));
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns PromotionViewHolder
        // instances.
        bindHolder((PromotionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void notifyItemClick(View v, int position) {
        // With no listener set, clicks are dropped.
        if (clickListener != null) {
            clickListener.onPromotionClick(v, position);
        }
    }

    public void setClickListener(OnPromotionClickListener listener) {
        clickListener = listener;
    }
}
