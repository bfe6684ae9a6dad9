package stubs.server;

/**
 * The library REST service (the app's ClientLibraryAPIService, base getLibraryApiUrl()): JSON
 * over REST, answers {"data": ...} (GenericResponse and the library cores).
 */
final class LibraryApiService extends Service {

    LibraryApiService(State state) {
        super(state);
        on("GET", "user/{user}/app/{app}/flags", this::flags);
    }

    /**
     * The signed-in caller's flags (requestCheckIsUserTest). The token says who; the app puts its
     * app id in the user slot of this path.
     */
    private Object flags(Exchange ex) throws Exception {
        return AccountService.data(AccountService.flagsOf(ex.user().user));
    }
}
