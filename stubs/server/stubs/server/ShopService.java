package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * The shop service (the app's ServiceUrls.getShopUrl(), BookstoreShopService.svc/json): every
 * call is a POST of a JSON body holding tokenContext, answered as {"<Call>Result": ...}, the
 * shape of the app's *RequestResult classes.
 */
final class ShopService extends Service {

    ShopService(State state) {
        super(state);
        on("POST", "GetWidgetInfo", this::getWidgetInfo);
        on("POST", "GetSubWidgetInfo", this::getSubWidgetInfo);
    }

    /**
     * IdRequest {id} -> WidgetRequestResult. An unknown id answers GetWidgetInfoResult null, which
     * the app's screens take as a failed fetch.
     */
    private Object getWidgetInfo(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        String id = ex.bodyString("id");
        JsonObject root = new JsonObject();
        synchronized (state) {
            Widgets widgets = widgets(ex, caller);
            Widgets.Node node = widgets.resolve(id);
            root.add("GetWidgetInfoResult", node == null ? JsonNull.INSTANCE : widgets.render(node));
        }
        return root;
    }

    /**
     * IdPagedRequest / IdPagedRangeRequest {id, start, length} -> SubWidgetRequestResult: the
     * widget's children from start. An unknown id, like a page past the end, is an empty list,
     * which the app takes as "nothing more".
     */
    private Object getSubWidgetInfo(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        String id = ex.bodyString("id");
        int start = ex.bodyInt("start", 0);
        int length = ex.bodyInt("length", Widgets.FIRST_PAGE);
        if (start < 0 || length < 0) throw new Exchange.HttpError(400, "start and length must not be negative");
        JsonObject root = new JsonObject();
        synchronized (state) {
            Widgets widgets = widgets(ex, caller);
            Widgets.Node node = widgets.resolve(id);
            root.add("GetSubWidgetInfoResult", node == null ? new JsonArray() : widgets.page(node, start, length));
        }
        return root;
    }

    private Widgets widgets(Exchange ex, Exchange.Caller caller) {
        return new Widgets(state, caller.user, ex.hideMature(), ex.origin());
    }
}
