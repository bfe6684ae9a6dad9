package melnevex.lib.ookbeeme.services.message;

/**
 * One entry of a message page (ListMessageInfo). Nothing in the app reads a message's fields, so
 * none are declared; unknown keys are skipped when a page is read.
 */
public class MessageInfo {
}
