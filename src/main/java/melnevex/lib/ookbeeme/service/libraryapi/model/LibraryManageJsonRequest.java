/*
 * Sends an authorized DELETE or PUT with no body to the given URL and returns true once the call
 * finishes without an exception. Any other HttpMethod returns false without any network call.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;

import org.springframework.http.HttpMethod;

public class LibraryManageJsonRequest extends AuthorizedRequest<Boolean> {
    private HttpMethod _action;
    private AuthorInfo _author;
    private String _issueCode;

    public LibraryManageJsonRequest(String url, HttpMethod action, AuthorInfo authorInfo, String issueCode) {
        super(Boolean.class, url, authorInfo);
        _action = action;
        _author = authorInfo;
        _issueCode = issueCode;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        if (_action == HttpMethod.DELETE) {
            getAuthorRest().delete(getUrl());
            return true;
        } else if (_action == HttpMethod.PUT) {
            // The PUT sends a null body with no URL variables; the URL alone says what to change.
            getAuthorRest().put(getUrl(), (Object) null, new Object[0]);
            return true;
        }
        return false;
    }
}
