/*
 * Apache HttpClient request that sends the DELETE method while still allowing a request body,
 * which the stock delete request class does not.
 */
package melnevex.lib.ookbeeme.service;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class DeleteRequest extends HttpEntityEnclosingRequestBase
{
    public DeleteRequest(final String uri)
    {
        super();
        // URI.create throws IllegalArgumentException on a malformed string.
        setURI(URI.create(uri));
    }

    public DeleteRequest()
    {
        super();
    }

    @Override
    public String getMethod()
    {
        return "DELETE";
    }
}
