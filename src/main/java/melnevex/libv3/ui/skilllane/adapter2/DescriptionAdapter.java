/*
 * Displays one block of text, fixed when the adapter is constructed, as a single row. The row is
 * inflated by inflateViewHolder and filled by bindText with the stored text.
 */
package melnevex.libv3.ui.skilllane.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.recycler.adapter.AdapterConfig;
import com.recycler.adapter.BaseAdapter;

import melnevex.library.R;

public class DescriptionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Set only in the constructor, with no setter, so showing new text needs a new adapter.
     */
    private String text;

    public DescriptionAdapter(AdapterConfig _observer, Context _context, String text) {
        super(_observer);
        this.context = _context;
        this.text = text;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        bindText((DescriptionAdapter.DescriptionViewHolder) holder, position);
    }

    public DescriptionAdapter.DescriptionViewHolder inflateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i, parent, false);
        return new DescriptionAdapter.DescriptionViewHolder(view);
    }

    /**
     * The position is ignored because the adapter only ever has one row.
     */
    public void bindText(final DescriptionViewHolder holder, int position) {

        holder.textView.setText(this.text);
    }

    @Override
    public int getItemCount() {
        // Always one row, even when the text is empty or null.
        return 1;
    }


    static class DescriptionViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.gl);
        }
    }
}
