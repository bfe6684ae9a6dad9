/*
 * Hands a book to the background player in two steps whose order matters: the book is marked
 * current first, so the service finds it when it starts.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.content.Intent;

import melnevex.lib.v3.audio.AudioBook;

/**
 * Starts playback of a book for a screen: the book becomes the current one and the player service
 * is started, which loads the current book's chapters and plays them. The service reads the user
 * from the session itself, so the client agent a screen passes is not needed here.
 */
public class AudioController {

    private final Context context;

    public AudioController(Context context) {
        this.context = context;
    }

    public void play(AudioBook book, String clientAgent) {
        // Must run before startService, because the service loads whichever book is current.
        book.setAsCurrent();
        // If the service is already running, Android only delivers another start command to it.
        context.startService(new Intent(context, MusicService.class));
    }
}
