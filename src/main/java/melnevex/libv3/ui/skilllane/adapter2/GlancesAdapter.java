/*
 * Lists a course's glance entries, each showing an image loaded by URL and a name. setGlances only
 * stores the list, so the caller must trigger a refresh. Binding takes the entry at the row's
 * position, loads its image with Glide into the thumbnail, and sets the title. A null list gives
 * no rows.
 */
package melnevex.libv3.ui.skilllane.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.recycler.adapter.AdapterConfig;
import com.recycler.adapter.BaseAdapter;

import java.util.List;

import melnevex.library.R;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneGlancesInfoServiceV4;

public class GlancesAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored by reference; changes made to it elsewhere show up on the next bind.
     */
    private List<SkillLaneGlancesInfoServiceV4> glances;

    public GlancesAdapter(AdapterConfig _observer, Context _context) {
        super(_observer);
        this.context = _context;
    }

    public void setGlances(List<SkillLaneGlancesInfoServiceV4> _glances) {
        this.glances = _glances;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        bindGlance((GlancesAdapter.GlancesViewHolder) holder, position);
    }

    public GlancesAdapter.GlancesViewHolder inflateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f, parent, false);
        return new GlancesAdapter.GlancesViewHolder(view);
    }

    /**
     * Glide loads the image asynchronously into the thumbnail view. A null entry is skipped before
     * any view is touched.
     */
    public void bindGlance(final GlancesAdapter.GlancesViewHolder holder, int position) {
        final SkillLaneGlancesInfoServiceV4 ins = glances.get(position);
        if (ins == null) {
            return;
        }
        // Glide is tied to the context given at construction, not to the row's own view context.
        Glide.with(this.context)
                .load(ins.getImageUrl())
                .into(holder.thumbnail);
        holder.title.setText(ins.getName());
    }

    @Override
    public int getItemCount() {
        // Before setGlances is called, or after it is called with null, the list has no rows.
        if (glances == null) {
            return 0;
        }
        return glances.size();
    }


    /**
     * Looks up the thumbnail and title views once per holder.
     */
    static class GlancesViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView title;

        public GlancesViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.cx);
            title = itemView.findViewById(R.id.gf);
        }
    }
}
