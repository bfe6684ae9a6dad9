/*
 * Performs an authorized GET on the given URL, maps the body to LibraryCore, and builds its
 * magazine grouping before returning so callers receive the group map already filled.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;

public class LibraryJsonRequest extends AuthorizedRequest<LibraryCore> {
    public LibraryJsonRequest(String url, AuthorInfo authorInfo) {
        super(LibraryCore.class, url, authorInfo);
    }

    @Override
    public LibraryCore loadDataFromNetwork() throws Exception {
        LibraryCore result = getAuthorRest().getForObject(getUrl(), LibraryCore.class, new Object[0]);
        result.getData().makeGroupMagazine();
        return result;
    }
}
