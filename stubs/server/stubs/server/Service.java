package stubs.server;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the store's services. A subclass registers its calls in its constructor with
 * {@link #on}; a pattern is the path below the service's root, with {name} for one segment,
 * e.g. "melnevex/{id}/flags". A handler returns the JSON answer (any object Gson writes) or
 * throws {@link Exchange.HttpError}.
 */
abstract class Service {

    interface Handler {
        Object handle(Exchange ex) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/", -1);
            this.handler = handler;
        }

        boolean matches(Exchange ex, String[] path) {
            if (path.length != segments.length) return false;
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (!(s.startsWith("{") && s.endsWith("}")) && !s.equalsIgnoreCase(path[i])) return false;
            }
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) ex.params.put(s.substring(1, s.length() - 1), path[i]);
            }
            return true;
        }
    }

    final State state;
    private final List<Route> routes = new ArrayList<>();

    Service(State state) {
        this.state = state;
    }

    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Finds the call for the request and answers it; 404 when the path is unknown, 405 for another method. */
    void serve(Exchange ex) throws Exception {
        String[] path = ex.path.split("/", -1);
        boolean pathKnown = false;
        for (Route r : routes) {
            if (r.matches(ex, path)) {
                if (r.method.equals(ex.method())) {
                    ex.reply(200, r.handler.handle(ex));
                    return;
                }
                pathKnown = true;
            }
        }
        if (pathKnown) throw new Exchange.HttpError(405, ex.method() + " is not allowed on " + ex.path);
        throw new Exchange.HttpError(404, "No call " + ex.path + " on " + getClass().getSimpleName());
    }
}
