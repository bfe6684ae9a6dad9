/*
 * Holds the base URL given at construction; it is final and has no setter, so it never changes.
 */
package melnevex.lib.ookbeeme.service;

import java.net.URL;

/**
 * Base of ApiClient: keeps the base URL the client was made with, so copy() can make another.
 */
public class ApiClientBase
{
    private final URL baseUrl;

    public ApiClientBase(URL baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public URL getBaseUrl()
    {
        return baseUrl;
    }
}
