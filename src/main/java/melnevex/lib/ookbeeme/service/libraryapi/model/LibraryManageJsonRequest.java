package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;

import org.g.c.f_2;

public class LibraryManageJsonRequest extends AuthorizedRequest<Boolean> {
    private f_2 _action;
    private AuthorInfo _author;
    private String _issueCode;

    public LibraryManageJsonRequest(String url, f_2 action, AuthorInfo authorInfo, String issueCode) {
        super(Boolean.class, url, authorInfo);
        _action = action;
        _author = authorInfo;
        _issueCode = issueCode;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        // DELETE and PUT return true once the call completes without throwing. Any other action
        // sends nothing and returns false.
        if (_action == f_2.DELETE) {
            getAuthorRest().a(getUrl());
            return true;
        } else if (_action == f_2.PUT) {
            getAuthorRest().a(getUrl(), (Object) null, new Object[0]);
            return true;
        }
        return false;
    }
}
