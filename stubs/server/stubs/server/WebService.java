package stubs.server;

import java.nio.charset.StandardCharsets;

/**
 * The store's web site (http://www.melnevex.example/, a host the app's string resources name):
 * GET {page} answers the page of stubs/data/pages.json under that path as HTML, for the app's
 * web page screen (OpenWebView) and the links it hands to the browser; 404 for any other path.
 */
final class WebService extends Service {

    WebService(State state) {
        super(state);
        on("GET", "{page}", this::page);
    }

    private Object page(Exchange ex) throws Exception {
        State.WebPage page = state.webPages.get(ex.params.get("page"));
        if (page == null) throw new Exchange.HttpError(404, "No page " + ex.params.get("page"));
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + page.title + "</title></head>\n"
                + "<body><h1>" + page.title + "</h1><p>" + page.text + "</p></body></html>\n";
        return new Exchange.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
