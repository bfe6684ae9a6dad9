/*
 * Handles a tap on a sort tab. It unhighlights the previously selected tab and collects the menu
 * items whose display name matches the tapped one. It then loads the URL of the item in the other
 * direction. An unselected or ascending tab moves to a descending item and mode 2, and a
 * descending tab moves to an ascending item and mode 3.
 */
package melnevex.libv3.ui.v4.widget.base;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.category.ItemEntity;

class SortTabClickListener implements View.OnClickListener {
    final SortTabAdapter sortTabAdapter;
    final SortMenuAdapter.SortViewHolder holder;

    SortTabClickListener(SortTabAdapter sortTabAdapter, SortMenuAdapter.SortViewHolder holder) {

        this.sortTabAdapter = sortTabAdapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Only one tab stays highlighted. Tapping the same tab again keeps its mode, so its
        // direction toggles.
        if (sortTabAdapter.selectedHolder != null && sortTabAdapter.selectedHolder != holder)
            sortTabAdapter.selectedHolder.setSortMode(1);
        sortTabAdapter.selectedHolder = holder;
        List<ItemEntity> itemEntityList = new ArrayList<>();
        String displayName = (String) sortTabAdapter.displayNames.get(holder.getAdapterPosition());
        // Matching is by exact display name. Example: tapping Price gathers both Price entries,
        // one with isDesc true and one with false.
        for (int i = 0, n = sortTabAdapter.items.size(); i < n; i++) {
            ItemEntity item = (ItemEntity) sortTabAdapter.items.get(i);
            if (TextUtils.equals(item.getDisplayName(), displayName)) {
                itemEntityList.add(item);
            }
        }
        if (holder.getSortMode() == 1 || holder.getSortMode() == 3) {
            for (ItemEntity item : itemEntityList) {
                // Clearing paging lets the new listing page again. The mode becomes 2 only when a
                // descending item exists, so a name without one keeps its mode.
                if (item.isDesc()) {
                    this.sortTabAdapter.fragment.setPaging(false);
                    this.sortTabAdapter.fragment.loadFromUrl(item.getLinkUrl(), sortTabAdapter.callback);
                    holder.setSortMode(2);
                }
            }
        } else if (holder.getSortMode() == 2) {

            for (ItemEntity item : itemEntityList) {
                // Mirror of the descending case: only an ascending item loads and sets mode 3.
                if (!item.isDesc()) {
                    sortTabAdapter.fragment.setPaging(false);
                    sortTabAdapter.fragment.loadFromUrl(item.getLinkUrl(), sortTabAdapter.callback);
                    holder.setSortMode(3);
                }
            }
        }
    }
}
