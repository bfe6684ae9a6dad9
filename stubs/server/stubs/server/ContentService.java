package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The content files (origin/content/...), which the app fetches with plain GETs and no token:
 * covers at cover/{code}.png (open to all; promotion-{id}.png for promotions), and the files
 * GetAssetFiles hands out at f/{expiry}/{signature}/{kind}/{code}/{name} (pages, previews,
 * page lists, book zips), which only a URL this server signed reaches. A Range request is
 * answered 206 with that part, as the app resumes a download (416 once nothing is left).
 */
final class ContentService extends Service {

    private static final Pattern COVER = Pattern.compile("cover/([^/]+)\\.png");
    private static final Pattern SIGNED = Pattern.compile("f/(\\d+)/([0-9a-f]+)/((page|preview|plist|epub)/([^/]+)/([^/]+))");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    ContentService(State state) {
        super(state);
    }

    @Override
    void serve(Exchange ex) throws Exception {
        if (!ex.method().equals("GET") && !ex.method().equals("HEAD")) {
            throw new Exchange.HttpError(405, ex.method() + " is not allowed on " + ex.path);
        }
        Matcher cover = COVER.matcher(ex.path);
        if (cover.matches()) {
            String kind = kindOf(cover.group(1));
            send(ex, "image/png", Assets.file("cover/" + kind, () -> Assets.cover(kind)));
            return;
        }
        Matcher signed = SIGNED.matcher(ex.path);
        if (!signed.matches()) throw new Exchange.HttpError(404, "No content " + ex.path);
        if (!Assets.verify(signed.group(1), signed.group(2), signed.group(3))) {
            throw new Exchange.HttpError(403, "This link is not valid or has expired");
        }
        State.Item item = state.items.get(signed.group(5));
        if (item == null) throw new Exchange.HttpError(404, "No item " + signed.group(5));
        String name = signed.group(6);
        switch (signed.group(4)) {
            case "page": {
                int page = Integer.parseInt(name.replace(".pdf", ""));
                send(ex, "application/pdf", Assets.file("page/" + item.code + "/" + page, () -> Assets.pdfPage(state, item, page)));
                return;
            }
            case "preview": {
                Matcher m = Pattern.compile("(\\d+)-(\\d+)x(\\d+)\\.jpg").matcher(name);
                if (!m.matches()) throw new Exchange.HttpError(404, "No preview " + name);
                int page = Integer.parseInt(m.group(1));
                int w = Integer.parseInt(m.group(2));
                int h = Integer.parseInt(m.group(3));
                send(ex, "image/jpeg", Assets.file("preview/" + item.code + "/" + name, () -> Assets.preview(item, page, w, h)));
                return;
            }
            case "plist":
                send(ex, "application/xml", Assets.file("plist/" + item.code, () -> Assets.plist(item)));
                return;
            default: {
                boolean sample = name.equals("sample.zip");
                send(ex, "application/zip", Assets.file("zip/" + name + "/" + item.code, () -> Assets.bookZip(state, item, sample)));
            }
        }
    }

    /** The cover colour of a code: its item's (or magazine's) kind, "promotion" for promotion-{id}, 404 for others. */
    private String kindOf(String code) throws Exchange.HttpError {
        State.Item item = state.items.get(code);
        if (item != null) return item.kind;
        if (code.startsWith("promotion-") && state.codePromotions.keySet().stream()
                .anyMatch(id -> code.equals("promotion-" + id))) {
            return "promotion";
        }
        if (state.magazines.containsKey(code)) return state.magazines.get(code).kind;
        throw new Exchange.HttpError(404, "No cover " + code);
    }

    /** The file, or the part a Range header asks for. */
    private static void send(Exchange ex, String type, byte[] bytes) throws IOException {
        HttpExchange http = ex.http;
        int from = 0;
        int to = bytes.length - 1;
        int status = 200;
        String range = ex.header("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches()) {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
                if (from >= bytes.length || from > to) {
                    http.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                    http.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                http.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
        }
        http.getResponseHeaders().set("Content-Type", type);
        http.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = to - from + 1;
        if (ex.method().equals("HEAD")) {
            http.sendResponseHeaders(status, -1);
            return;
        }
        http.sendResponseHeaders(status, length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes, from, length);
        }
    }
}
