/*
 * Base for API endpoints whose full path is the service path concatenated with the endpoint path,
 * with no separator added between them.
 */
package melnevex.lib.ookbeeme.service;

public abstract class ApiPath
{
    private String path;

    public ApiPath(String servicePath, String path)
    {
        this.path = servicePath + path;
    }

    protected String getPath()
    {
        return path;
    }
}
