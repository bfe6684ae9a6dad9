/*
 * Keeps one process-wide MediaPlayer. getPlayer creates it on demand, stopPlayback stops and
 * resets it so it can be reused, and releasePlayer frees it so the next getPlayer builds a new
 * one.
 */
package melnevex.libv3.utilities;

import android.media.MediaPlayer;

public class MediaPlayerHolder {
	private static MediaPlayerHolder instance;
	private MediaPlayer player;

	private MediaPlayerHolder() {

	}

	public static MediaPlayerHolder getInstance() {
		if(instance == null) {
			instance = new MediaPlayerHolder();
		}
		return instance;
	}

	public MediaPlayer getPlayer() {
		if(player == null) {
			player = new MediaPlayer();
		}
		return player;
	}

	public void stopPlayback() {
		if(player != null) {
			player.stop();
			player.reset();
		}
	}

	public void releasePlayer() {
		if(player != null) {
			player.release();
			player = null;
		}
	}

}
