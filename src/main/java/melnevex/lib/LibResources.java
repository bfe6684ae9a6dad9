/*
 * Gathers the string resource ids of the course-not-ready dialog (its title, message and button
 * text) under names the shelf code uses.
 */
package melnevex.lib;

/**
 * The code's name for the string resources the library shelf reads through it: each field is R's
 * field for the same text.
 */
public final class LibResources {

    public static final class StringRes {
        public static final int notReadyTitle = R.string.course_not_ready_title;
        public static final int notReadyMessage = R.string.course_not_ready_message;
        public static final int notReadyButton = R.string.course_not_ready_button;
    }
}
