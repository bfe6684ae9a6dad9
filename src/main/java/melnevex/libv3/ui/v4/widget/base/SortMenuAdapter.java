/*
 * Base adapter for a row of sort buttons. Every view type gets the sort-menu item layout wrapped
 * in a SortViewHolder. The holder tracks a sort mode of 1, 2 or 3 and shows it through the
 * button's background and right-hand arrow icon. Subclasses supply binding and the item count, and
 * attach a click listener to each holder.
 */
package melnevex.libv3.ui.v4.widget.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import melnevex.library.R;

public abstract class SortMenuAdapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSortHolder(parent, viewType);
    }

    public SortMenuAdapter.SortViewHolder createSortHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sort_menu, parent, false);
        return new SortViewHolder(itemView);
    }



    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter instance.
     */
    public class SortViewHolder extends RecyclerView.ViewHolder {
        public Button button;
        /**
         * Starts unselected, and the constructor applies the matching background.
         */
        int sortMode = 1;
        private View.OnClickListener clickListener;

        public SortViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.sort_button);
            this.setSortMode(1);
            // Forwards each tap to the current listener, so rebinding can swap listeners without
            // registering on the button again. Taps made before any listener is set are dropped.
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(v);
                }
            });
        }

        // 1 = not selected, 2 = descending, 3 = ascending
        public void setSortMode(int sortMode) {
            this.sortMode = sortMode;
            // Mode 1 clears the arrow icon. Any other value gets the selected background, with an
            // arrow only for 2 or 3.
            if (sortMode == 1) {
                button.setBackgroundResource(R.drawable.bg_sort_button);
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                button.setBackgroundResource(R.drawable.bg_sort_button_selected);
                if (sortMode == 3) {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                } else if (sortMode == 2) {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                }
            }
            // Applied on every mode change, in scaled pixels.
            button.setTextSize(14);
        }

        public int getSortMode() {
            return sortMode;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
