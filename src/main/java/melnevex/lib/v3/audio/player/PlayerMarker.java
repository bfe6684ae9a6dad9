package melnevex.lib.v3.audio.player;

/**
 * Marks the playback screen's playlist callback; it has no methods of its own.
 */
public interface PlayerMarker {
}
