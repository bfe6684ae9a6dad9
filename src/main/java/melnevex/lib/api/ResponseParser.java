/*
 * Base for parsers that turn a raw response body string into a typed value.
 */
package melnevex.lib.api;

public abstract class ResponseParser<E> {

	public E parse(String soapBody){
		return parseBody(soapBody);
	}


	
	protected abstract E parseBody(String soapBody);
	
}
