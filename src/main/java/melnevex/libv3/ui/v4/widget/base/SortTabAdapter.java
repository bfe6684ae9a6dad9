/*
 * Binds the unique sort display names to buttons and gives each holder a SortTabClickListener that
 * shares this adapter's state. items holds every menu entry, including both directions of each
 * name. callback is passed on for the pages a tap loads.
 */
package melnevex.libv3.ui.v4.widget.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import retrofit2.Callback;

class SortTabAdapter extends SortMenuAdapter {

    final BaseWidgetFragment fragment;
    final List displayNames;
    final List items;
    final Callback callback;
    /**
     * The one highlighted button. SortTabClickListener replaces it on each tap.
     */
    SortMenuAdapter.SortViewHolder selectedHolder;

    SortTabAdapter(BaseWidgetFragment fragment, List displayNames, List items, Callback callbacks) {
        this.fragment = fragment;
        this.displayNames = displayNames;
        this.items = items;
        this.callback = callbacks;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHolder((SortMenuAdapter.SortViewHolder) holder, position);
    }

    public void bindHolder(SortMenuAdapter.SortViewHolder holder, int position) {
        // The label is taken at the holder's adapter position, which must index displayNames.
        holder.button.setText((String) displayNames.get(holder.getAdapterPosition()));
        holder.setClickListener(new SortTabClickListener(this, holder));
    }

    @Override
    public int getItemCount() {
        return displayNames.size();
    }
}
