package melnevex.lib.api;

public class MessageResultParser extends JsonConverter {

	@Override
	protected Object parseCore(org.d.c_2 data) throws org.d.b_2 {
		return parseMessageResult(data);
	}

	/**
	 * Reads the fields under "d". A ResultCode of 0 means success; any other code means failure.
	 */
	protected MessageResult parseMessageResult(org.d.c_2 data) throws org.d.b_2 {
		data = data.f("d");
		int resultCode = data.d("ResultCode");
		String messageKey = data.h("MessageKey");
		String message = data.h("Message");

		return new MessageResult(messageKey, message, (resultCode == 0));
	}
}
