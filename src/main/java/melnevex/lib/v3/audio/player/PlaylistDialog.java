/*
 * Builds a full-screen dialog entirely in code: two titles, a chapter list, a hidden spinner, a
 * seek bar, two time labels and three transport buttons, over a dark colour or the given bitmap.
 * onCreate puts every view into a PlaylistViewHolder and then hands it to the subclass's
 * dataPrepared, where the playback screen wires the controls and fills in the text. The list reads
 * the MusicService's track list and current chapter on every bind, so calling refreshList after a
 * change is enough to redraw it. Row taps and long presses go to the PlaylistListener with the row
 * index.
 */
package melnevex.lib.v3.audio.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

/**
 * The chapters of the audio book playing, over the blurred cover, with the player's controls
 * under them. A tap plays a chapter that is on disk; a chapter still on the server shows
 * "Download", which fetches it; a long press deletes a chapter's file. The screen wires the
 * controls once dataPrepared hands it the views.
 */
public abstract class PlaylistDialog extends Dialog {

    /** The dialog's views the playback screen updates. */
    public static class PlaylistViewHolder {
        /**
         * Set in onCreate; until then refreshList returns without doing anything.
         */
        public RecyclerView.Adapter<?> adapter;
        public TextView bookTitle;
        public TextView chapterTitle;
        public TextView elapsedTime;
        public TextView remainingTime;
        public View loadingView;
        public ImageView prevButton;
        public ImageView playPauseButton;
        public ImageView nextButton;
        public SeekBar seekBar;
    }

    /**
     * Source of both the track list and the current chapter index that the rows and scrolling
     * read.
     */
    private final MusicService service;
    private final PlaylistListener listener;
    /**
     * May be null; the solid dark colour set first then stays as the background.
     */
    private final Bitmap background;
    private final PlaylistViewHolder holder = new PlaylistViewHolder();
    /**
     * Kept so refreshList can scroll; it is null before onCreate.
     */
    private RecyclerView listView;

    public PlaylistDialog(Context context, MusicService service, PlaylistListener listener, Bitmap background) {
        // A fullscreen black theme with no title bar, so the dialog covers the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.service = service;
        this.listener = listener;
        this.background = background;
    }

    /** Called once the views exist, before the dialog shows. */
    public abstract void dataPrepared(PlaylistViewHolder holder);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes at the end of this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(33, 33, 33));
        // When present, the bitmap replaces the colour background set on the line above.
        if (background != null) {
            root.setBackground(new BitmapDrawable(context.getResources(), background));
        }

        holder.bookTitle = text(context, 20, Typeface.BOLD);
        holder.chapterTitle = text(context, 16, Typeface.NORMAL);
        root.addView(holder.bookTitle);
        root.addView(holder.chapterTitle);

        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        ChapterAdapter adapter = new ChapterAdapter();
        listView.setAdapter(adapter);
        holder.adapter = adapter;
        // Height 0 with weight 1 lets the list take all the vertical space that the wrap-content
        // views below leave free.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        ProgressBar loading = new ProgressBar(context);
        // Starts hidden; holder.loadingView is how the screen shows and hides it.
        loading.setVisibility(View.GONE);
        holder.loadingView = loading;
        root.addView(loading, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f));

        holder.seekBar = new SeekBar(context);
        root.addView(holder.seekBar);

        LinearLayout times = new LinearLayout(context);
        holder.elapsedTime = text(context, 14, Typeface.NORMAL);
        holder.remainingTime = text(context, 14, Typeface.NORMAL);
        holder.remainingTime.setGravity(Gravity.END);
        // Equal weights split the row in half: elapsed time on the left, remaining time
        // right-aligned.
        times.addView(holder.elapsedTime, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        times.addView(holder.remainingTime, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(times);

        LinearLayout controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER);
        holder.prevButton = button(context, android.R.drawable.ic_media_previous, "Previous");
        // Starts with the play icon; the screen changes it through holder.playPauseButton.
        holder.playPauseButton = button(context, android.R.drawable.ic_media_play, "Play");
        holder.nextButton = button(context, android.R.drawable.ic_media_next, "Next");
        controls.addView(holder.prevButton);
        controls.addView(holder.playPauseButton);
        controls.addView(holder.nextButton);
        root.addView(controls);

        // dataPrepared runs after setContentView, so every holder field is set and attached when
        // the subclass sees it.
        setContentView(root);
        dataPrepared(holder);
    }

    /**
     * Shared by the header, time and row labels: white text, size in sp, padding in raw pixels.
     */
    private static TextView text(Context context, int sizeSp, int style) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setTypeface(null, style);
        view.setPadding(24, 8, 24, 8);
        return view;
    }

    private static ImageView button(Context context, int icon, String description) {
        ImageView view = new ImageView(context);
        view.setImageResource(icon);
        view.setContentDescription(description);
        view.setPadding(32, 16, 32, 16);
        return view;
    }

    /** Redraws the rows, scrolling to the chapter playing when asked. */
    public void refreshList(boolean scrollToCurrent) {
        if (holder.adapter == null) {
            return;
        }
        holder.adapter.notifyDataSetChanged();
        if (scrollToCurrent && listView != null) {
            // The current chapter index doubles as the list position because rows follow the
            // service's track order one to one.
            listView.scrollToPosition(service.getCurrentChapter());
        }
    }

    /**
     * Read fresh on each call, so the adapter always follows the list the service holds now.
     */
    private List<AudioDownloader> tracks() {
        return service.getTracks();
    }

    private class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.Row> {

        class Row extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView status;

            Row(LinearLayout view, TextView title, TextView status) {
                super(view);
                this.title = title;
                this.status = status;
            }
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = text(context, 16, Typeface.NORMAL);
            TextView status = text(context, 14, Typeface.NORMAL);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(status);
            return new Row(row, title, status);
        }

        @Override
        public void onBindViewHolder(final Row row, int position) {
            AudioDownloader track = tracks().get(position);
            // Being the current chapter decides both the bold title and the "Playing" label.
            boolean current = position == service.getCurrentChapter();
            // Numbers are 1-based: position 0 shows as "1. " plus the title.
            row.title.setText((position + 1) + ". " + track.getTitle());
            row.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
            // Status order: a complete file shows only the playing mark, a file being downloaded
            // shows its percent, and anything else shows "Download", or "Playing" when it is the
            // current chapter.
            if (track.isFullyDownloaded()) {
                row.status.setText(current ? "Playing" : "");
            } else if (track.isDownloading()) {
                long total = track.getTotalSize();
                // Percent is bytes on disk times 100 over the total, e.g. 2,500,000 of 10,000,000
                // bytes gives "25%"; a total of 0 shows "..." instead of dividing by zero.
                row.status.setText(total > 0 ? track.getLocalFile().length() * 100 / total + "%" : "...");
            } else {
                row.status.setText(current ? "Playing" : "Download");
            }
            row.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, because rows are
                    // recycled and items can move; NO_POSITION means the row is on its way out.
                    int index = row.getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AudioDownloader clicked = tracks().get(index);
                    // A complete chapter or the one already current goes to onChapterSelected; any
                    // other chapter not yet on disk goes to onChapterPlay.
                    if (clicked.isFullyDownloaded() || index == service.getCurrentChapter()) {
                        listener.onChapterSelected(index);
                    } else {
                        listener.onChapterPlay(index);
                    }
                }
            });
            row.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int index = row.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        listener.onChapterRemoved(index);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null track list counts as empty.
            return tracks() == null ? 0 : tracks().size();
        }
    }
}
