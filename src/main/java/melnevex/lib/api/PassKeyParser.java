/*
 * Pulls the text between the first passKey open and close tags out of a response body, returning
 * null when the tag is missing or holds nothing.
 */
package melnevex.lib.api;

public class PassKeyParser extends ResponseParser {

	@Override
	protected Object parseBody(String body) {
		return extractPassKey(body);
	}

	protected String extractPassKey(String body){
		String value = null;
		if(body.contains("<passKey>")){
			int start = body.indexOf("<passKey>") + "<passKey>".length();
			int end = body.indexOf("</passKey>");
			if(start == end){
				return null;
			}
			value = body.substring(start, end);
		}
		return value;
	}
	
}
