/*
 * Shows all instructors in a grid placed inside one row of the outer list. The inner
 * InstructorListAdapter is created once in the constructor and reused on every bind.
 * setInstructors hands it the new list and notifies it, so the grid updates without rebinding the
 * outer row.
 */
package melnevex.libv3.ui.skilllane.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.recycler.adapter.AdapterConfig;
import com.recycler.adapter.BaseAdapter;

import java.util.List;

import melnevex.library.R;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.adapter.InstructorListAdapter;

public class InstructorsAdapter extends BaseAdapter {
    private Context context;
    /**
     * One inner adapter for the lifetime of this adapter; every bind attaches this same instance
     * to the grid.
     */
    private InstructorListAdapter instructorAdapter;

    public InstructorsAdapter(AdapterConfig _observer, Context _context) {
        super(_observer);
        this.context = _context;
        this.instructorAdapter = new InstructorListAdapter(context);
    }

    /**
     * Updates the inner adapter directly; the outer row count stays at one whatever the list size.
     */
    public void setInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors) {
        this.instructorAdapter.setInstructors(instructors);
        this.instructorAdapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        bindGrid((InstructorsAdapter.InstructorsViewHolder) holder, position);
    }

    public InstructorsAdapter.InstructorsViewHolder inflateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.g, parent, false);
        return new InstructorsAdapter.InstructorsViewHolder(view);
    }

    /**
     * The position is ignored because there is only one row; setting the adapter again on rebind
     * just reattaches the shared instance.
     */
    public void bindGrid(final InstructorsViewHolder holder, int position) {

        holder.grid.setAdapter(instructorAdapter);
    }

    @Override
    public int getItemCount() {
        // Always one row, even before any instructors are set, in which case the grid shows
        // whatever the inner adapter holds.
        return 1;
    }


    /**
     * Holds only the grid, looked up once when the holder is created.
     */
    static class InstructorsViewHolder extends RecyclerView.ViewHolder {
        private GridView grid;

        public InstructorsViewHolder(View itemView) {
            super(itemView);
            grid = itemView.findViewById(R.id.bE);
        }
    }
}
