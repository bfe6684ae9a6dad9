/*
 * A request result holding a message key, message text and success flag.
 */
package melnevex.lib.api;

public class MessageResult extends RequestResult<String> {

	public MessageResult(String messageKey, String message, boolean successful) {
		super(messageKey, message, successful);
	}
}
