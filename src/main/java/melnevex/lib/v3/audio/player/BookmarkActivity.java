/*
 * Builds its screen in code, with no layout. It loads the current book's bookmarks, turns each
 * into a text row, and shows either a ListView or a plain "No bookmarks" text. The bookmarks and
 * the rows share positions, which is how a tapped row finds its bookmark; the request goes out as
 * a broadcast limited to this app's package.
 */
package melnevex.lib.v3.audio.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.model.ObAudioBookmark;

/**
 * The bookmarks of the audio book playing. Picking one asks the playback screen, through the
 * "ACTION_PLAYBOOKMARK" broadcast, to play its chapter (extra "STOP") from its time in seconds
 * (extra "PAUSE"), and closes this list.
 */
public class BookmarkActivity extends Activity {

    private final TimeFormatter timeFormatter = new TimeFormatter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioBook book = AudioBook.getCurrent();
        // With no current book the list is empty, and the "No bookmarks" view is shown.
        final List<ObAudioBookmark> bookmarks = book == null
                ? new ArrayList<ObAudioBookmark>() : ObAudioBookmark.findAll(book.getAudioId(), this);

        List<String> rows = new ArrayList<>();
        for (ObAudioBookmark bookmark : bookmarks) {
            String row = "Chapter " + (bookmark.getChapter() + 1) + " at " + timeFormatter.formatTime(1000L * bookmark.getTime());
            if (bookmark.getNote() != null && !bookmark.getNote().isEmpty()) {
                row += " - " + bookmark.getNote();
            }
            rows.add(row);
        }

        // Returns before the ListView is built, so the empty screen has no click handler.
        if (rows.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No bookmarks");
            empty.setPadding(32, 32, 32, 32);
            setContentView(empty);
            return;
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position equals the list index, because the rows were built from the
                // bookmarks in order, one row each.
                ObAudioBookmark bookmark = bookmarks.get(position);
                Intent intent = new Intent("ACTION_PLAYBOOKMARK");
                // Limits delivery to receivers in this app's package.
                intent.setPackage(getPackageName());
                // The chapter goes in the int extra STOP and the seconds in the long extra PAUSE;
                // the receiver must read them under those names and types.
                intent.putExtra("STOP", bookmark.getChapter());
                intent.putExtra("PAUSE", bookmark.getTime());
                sendBroadcast(intent);
                // Closes the list once the request has been sent.
                finish();
            }
        });
        setContentView(list);
    }
}
