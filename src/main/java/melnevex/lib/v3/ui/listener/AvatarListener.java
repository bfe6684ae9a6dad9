/*
 * Two separate signals: one carries the new avatar's URL, the other only says profile data
 * changed, so the listener must reload it.
 */
package melnevex.lib.v3.ui.listener;

/**
 * Told by the profile settings screen when the user's avatar or profile has changed, so the
 * screen that opened it can show the new values.
 */
public interface AvatarListener {

    void onAvatarChanged(String url);

    void onProfileUpdated();
}
