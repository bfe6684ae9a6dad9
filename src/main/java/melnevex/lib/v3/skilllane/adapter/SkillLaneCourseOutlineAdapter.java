/*
 * Shows a fixed list of chapter names in the platform's one-line list row. The bold row is chosen
 * by comparing each adapter position with the playing position given at construction. setData
 * swaps in the whole list and redraws every row; taps report the chapter and position as they were
 * bound.
 */
package melnevex.lib.v3.skilllane.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChaptersInfoServiceV4;

/**
 * The chapters of a course outline, one row each, the playing chapter in bold. A tap on a row
 * hands its chapter and position to the listener.
 */
public class SkillLaneCourseOutlineAdapter extends RecyclerView.Adapter<SkillLaneCourseOutlineAdapter.ChapterHolder> {

    public interface SkillLaneCourseOutlineAdapterListener {
        void onItemClick(SkillLaneChaptersInfoServiceV4 chapter, int position);
    }

    private final Context context;
    /**
     * Fixed for this adapter's life. Highlighting a different chapter needs a new adapter, and a
     * value outside the list's range leaves every row in normal weight.
     */
    private final int playingPosition;
    private ArrayList<SkillLaneChaptersInfoServiceV4> chapters = new ArrayList<>();
    private SkillLaneCourseOutlineAdapterListener listener;

    public SkillLaneCourseOutlineAdapter(Context context, int playingPosition) {
        this.context = context;
        this.playingPosition = playingPosition;
    }

    public void setListener(SkillLaneCourseOutlineAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<SkillLaneChaptersInfoServiceV4> chapters) {
        // The list is kept as given, not copied, so a caller's later changes show up at the next
        // bind.
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ChapterHolder(view);
    }

    @Override
    public void onBindViewHolder(ChapterHolder holder, int position) {
        final SkillLaneChaptersInfoServiceV4 chapter = chapters.get(position);
        final int chapterPosition = position;
        holder.name.setText(chapter.getName());
        // Rows are recycled, so the weight is set on every bind; otherwise a reused bold row would
        // stay bold.
        holder.name.setTypeface(null, position == playingPosition ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps,
                // and with none set a tap does nothing.
                if (listener != null) {
                    listener.onItemClick(chapter, chapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        private final TextView name;

        ChapterHolder(View itemView) {
            super(itemView);
            // android.R.id.text1 is the text view inside simple_list_item_1, the layout inflated
            // above.
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
