/*
 * Makes placeholder content for the items in State and serves it. GetAssetFiles (fileInfos) and
 * GetBookPages (pages) check the item and the caller's shelf, build each file on first use through
 * file(), which caches it in FILES by key, and return signed URLs. download() checks those URLs
 * with verify() and then serves the same cached bytes through MediaFiles. Pages are one-page PDFs,
 * previews are JPEGs, and a book is a generated EPUB that zip4j locks in a password zip. The
 * password goes out encrypted as PP under the key PS. SECRET is random at each start, so earlier
 * URLs fail verify() and book passwords change.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The library's content files, made here: page previews (JPEG), magazine and newspaper pages
 * (one-page PDFs), the page layout list (plist XML) and books (an EPUB inside a zip locked with a
 * password, as the app's EpubLoader opens it). GetAssetFiles hands out their URLs, below the base
 * URL of the service that answered it, which serves them ({@link #DOWNLOAD}); content that needs
 * a right is reached only through a URL signed here, with a time limit (the app fetches the files
 * with no token). Made on first use and kept in memory. Covers are {@link Covers}'.
 */
final class Assets {

    /**
     * The app's StorageConfig.appName, the IV of the cipher that hides the zip password (the app's
     * string resource app_name); -Dstubs.appName changes it.
     */
    static final String APP_NAME = System.getProperty("stubs.appName", "Melnevex");
    /** How long a signed content URL stays good. */
    static final long URL_SECONDS = 6 * 3600;
    /** Largest preview the service makes. */
    static final int PREVIEW_MAX = 480;
    /** The route of the signed files below a service's base URL (see {@link #signedUrl}). */
    static final String DOWNLOAD = "content/f/{expiry}/{signature}/{kind}/{code}/{name}";

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Signs the content URLs and makes each book's zip password; new at every start. */
    private static final byte[] SECRET = new byte[32];
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Pattern PREVIEW = Pattern.compile("(\\d+)-(\\d+)x(\\d+)\\.jpg");

    static {
        RANDOM.nextBytes(SECRET);
    }

    private Assets() {
    }

    /** Thrown for a file request the caller may not have, answered with the status. */
    static Exchange.HttpError refuse(int status, String message) {
        return new Exchange.HttpError(status, message);
    }

    // ---------------------------------------------------------------- GetAssetFiles

    /**
     * The FileInfo list (the app's FileInfoParser keys) for the asset requests of one item. Each
     * request names its file by Type and FileIdType (either case of the keys): PDF + PAGE, the
     * pages (FileIds are page indexes); PLIST (+ XML), the page layout list; EPUB (+ PAGE, either
     * way round, as PLIST), the
     * book's zip with its password as PP and PS; JPG/PNG + PAGEPREVIEW, page previews. Full
     * content needs the item on the caller's shelf; a sample item also gives its first pages (and
     * a one-chapter book) to anyone; previews are open.
     */
    static JsonArray fileInfos(State state, State.User user, String base, String code, JsonArray requests)
            throws Exchange.HttpError, IOException {
        if (code == null || code.isEmpty()) throw refuse(400, "magazineIssueCode is required");
        JsonArray out = new JsonArray();
        State.Item item;
        boolean entitled;
        synchronized (state) {
            item = state.items.get(code);
            if (item == null) throw refuse(404, "No item " + code);
            entitled = Shelf.entitled(state, user, item);
        }
        if (requests == null) return out;
        for (JsonElement e : requests) {
            if (!e.isJsonObject()) throw refuse(400, "An asset request is not an object");
            JsonObject r = e.getAsJsonObject();
            String type = upper(get(r, "Type"));
            String idType = upper(get(r, "FileIdType"));
            String requestId = get(r, "RequestId");
            if (requestId == null) requestId = "0";
            List<String> ids = ids(r);
            if ("PLIST".equals(type) || "PLIST".equals(idType)) {
                readable(item, entitled, 0);
                pdfItem(item);
                byte[] plist = file("plist/" + item.code, () -> plist(item));
                out.add(fileInfo("0", plist.length, signedUrl(base, "plist", item.code, "book.plist"), item, 0, 0, requestId));
            } else if ("EPUB".equals(type) || "EPUB".equals(idType)) {
                if (!Shelf.format(item).equals("epub")) throw refuse(404, item.code + " has no EPUB");
                boolean sample = !entitled;
                if (sample && !item.sample) throw refuse(403, item.code + " is not in your library");
                String name = sample ? "sample.zip" : "book.zip";
                byte[] zip = file("zip/" + name + "/" + item.code, () -> bookZip(state, item, sample));
                String[] ppps = ppps(password(item.code, sample));
                JsonObject info = fileInfo("0", zip.length, signedUrl(base, "epub", item.code, name), item, 0, 0, requestId);
                info.addProperty("PP", ppps[0]);
                info.addProperty("PS", ppps[1]);
                out.add(info);
            } else if ("PAGEPREVIEW".equals(idType)) {
                int w = clamp(getInt(r, "Width"), 240);
                int h = clamp(getInt(r, "Height"), 320);
                for (String id : ids) {
                    int page = page(item, id);
                    String name = page + "-" + w + "x" + h + ".jpg";
                    byte[] jpg = file("preview/" + item.code + "/" + name, () -> preview(item, page, w, h));
                    out.add(fileInfo(String.valueOf(page), jpg.length, signedUrl(base, "preview", item.code, name), item, w, h, requestId));
                }
            } else if ("PDF".equals(type) && "PAGE".equals(idType)) {
                pdfItem(item);
                for (String id : ids) {
                    int page = page(item, id);
                    readable(item, entitled, page);
                    byte[] pdf = file("page/" + item.code + "/" + page, () -> pdfPage(state, item, page));
                    out.add(fileInfo(String.valueOf(page), pdf.length, signedUrl(base, "page", item.code, page + ".pdf"), item, 420, 595, requestId));
                }
            } else if ("INTERACTIVE".equals(idType)) {
                throw refuse(404, "The pages of " + item.code + " have no interactive assets");
            } else {
                throw refuse(400, "Unknown asset request " + type + "/" + idType);
            }
        }
        return out;
    }

    /**
     * The page list (GetBookPages, the app's PageInfo keys): "Sample" gives the sample pages of an
     * item that has a sample, any other page type the whole item to a caller whose shelf holds it.
     */
    static JsonArray pages(State state, State.User user, String code, String pageType) throws Exchange.HttpError {
        State.Item item;
        boolean entitled;
        synchronized (state) {
            item = state.items.get(code);
            if (item == null) throw refuse(404, "No item " + code);
            entitled = Shelf.entitled(state, user, item);
        }
        pdfItem(item);
        int count = item.pages;
        if ("Sample".equalsIgnoreCase(pageType)) {
            if (!item.sample) throw refuse(403, item.code + " has no sample");
            count = Math.min(count, Shelf.SAMPLE_PAGES);
        } else if (!entitled) {
            throw refuse(403, item.code + " is not in your library");
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("PresentationPageIndex", i);
            p.addProperty("SourcePageIndex", i);
            p.addProperty("FileName", "page_" + i + ".pdf");
            p.addProperty("PageName", pageName(i));
            p.addProperty("Width", 420);
            p.addProperty("Height", 595);
            p.addProperty("Revision", 1);
            out.add(p);
        }
        return out;
    }

    private static void pdfItem(State.Item item) throws Exchange.HttpError {
        if (!Shelf.format(item).equals("pdf")) throw refuse(404, item.code + " has no pages (" + Shelf.format(item) + ")");
    }

    /** A page index an item has, from a FileIds entry. */
    private static int page(State.Item item, String id) throws Exchange.HttpError {
        int page;
        try {
            page = Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            throw refuse(400, "Page " + id + " is not a number");
        }
        if (page < 0 || page >= item.pages) throw refuse(404, item.code + " has no page " + id);
        return page;
    }

    /** Full content needs the item on the shelf; the sample pages of a sample item are open. */
    private static void readable(State.Item item, boolean entitled, int page) throws Exchange.HttpError {
        if (entitled) return;
        if (item.sample && page < Shelf.SAMPLE_PAGES) return;
        throw refuse(403, item.code + " is not in your library");
    }

    private static JsonObject fileInfo(String id, int size, String url, State.Item item, int w, int h, String requestId) {
        JsonObject o = new JsonObject();
        o.addProperty("FileId", id);
        o.addProperty("FileSize", size);
        o.addProperty("PrimaryUrl", url);
        o.addProperty("SecondURL", url);
        o.addProperty("MagazineIssueCode", item.code);
        o.addProperty("Width", w);
        o.addProperty("Height", h);
        o.addProperty("RequestId", requestId);
        return o;
    }

    private static String get(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
                return e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
            }
        }
        return null;
    }

    private static int getInt(JsonObject o, String key) throws Exchange.HttpError {
        String v = get(o, key);
        try {
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw refuse(400, key + " is not a number");
        }
    }

    private static List<String> ids(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase("FileIds") && e.getValue().isJsonArray()) {
                List<String> ids = new ArrayList<>();
                for (JsonElement id : e.getValue().getAsJsonArray()) ids.add(id.getAsString());
                return ids;
            }
        }
        return List.of();
    }

    private static int clamp(int v, int fallback) {
        return v <= 0 ? fallback : Math.min(v, PREVIEW_MAX);
    }

    private static String upper(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    private static String pageName(int i) {
        return i == 0 ? "Cover" : String.valueOf(i + 1);
    }

    // ---------------------------------------------------------------- signed URLs

    /** base + content/f/{expiry}/{signature}/{kind}/{code}/{name}: good for URL_SECONDS. */
    static String signedUrl(String base, String kind, String code, String name) {
        long expiry = System.currentTimeMillis() / 1000 + URL_SECONDS;
        String rest = kind + "/" + code + "/" + name;
        return base + "content/f/" + expiry + "/" + sign(expiry + "/" + rest) + "/" + rest;
    }

    /**
     * GET {@link #DOWNLOAD} (no token): the file of a URL this server signed (pages, previews, page
     * lists, book zips), or the part a Range request asks for, as the app resumes a download; 403
     * for a signature that is not this server's or has expired.
     */
    static Object download(Exchange ex) throws Exception {
        String kind = ex.params.get("kind");
        String rest = kind + "/" + ex.params.get("code") + "/" + ex.params.get("name");
        if (!List.of("page", "preview", "plist", "epub").contains(kind)
                || !verify(ex.params.get("expiry"), ex.params.get("signature"), rest)) {
            throw refuse(403, "This link is not valid or has expired");
        }
        State.Item item = ex.state.items.get(ex.params.get("code"));
        if (item == null) throw refuse(404, "No item " + ex.params.get("code"));
        String name = ex.params.get("name");
        switch (kind) {
            case "page": {
                int page = Integer.parseInt(name.replace(".pdf", ""));
                return MediaFiles.file(ex, file("page/" + item.code + "/" + page, () -> pdfPage(ex.state, item, page)), "application/pdf");
            }
            case "preview": {
                Matcher m = PREVIEW.matcher(name);
                if (!m.matches()) throw refuse(404, "No preview " + name);
                int page = Integer.parseInt(m.group(1));
                int w = Integer.parseInt(m.group(2));
                int h = Integer.parseInt(m.group(3));
                return MediaFiles.file(ex, file("preview/" + item.code + "/" + name, () -> preview(item, page, w, h)), "image/jpeg");
            }
            case "plist":
                return MediaFiles.file(ex, file("plist/" + item.code, () -> plist(item)), "application/xml");
            default: {
                boolean sample = name.equals("sample.zip");
                return MediaFiles.file(ex, file("zip/" + name + "/" + item.code, () -> bookZip(ex.state, item, sample)), "application/zip");
            }
        }
    }

    /** True when the signature is this server's for the path and the time has not passed. */
    static boolean verify(String expiry, String signature, String rest) {
        long until;
        try {
            until = Long.parseLong(expiry);
        } catch (NumberFormatException e) {
            return false;
        }
        return until >= System.currentTimeMillis() / 1000
                && MessageDigest.isEqual(sign(expiry + "/" + rest).getBytes(StandardCharsets.US_ASCII),
                signature.getBytes(StandardCharsets.US_ASCII));
    }

    private static String sign(String text) {
        return hex(hmac(text)).substring(0, 32);
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    // ---------------------------------------------------------------- the zip password

    /** The password of an item's zip: the same for every download while the server runs. */
    static String password(String code, boolean sample) {
        return hex(hmac("zip-password/" + code + "/" + sample)).substring(0, 20);
    }

    /**
     * The password as the app gets it: PS a new random key, PP the password encrypted with it
     * (AES/CBC/PKCS5Padding, key PS and IV the app name, each as UTF-8 cut or zero-padded to 16
     * bytes; Base64), which the app's BookFileUtils.decryptString(PP, PS, appName) undoes.
     */
    static String[] ppps(String password) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder ps = new StringBuilder();
        for (int i = 0; i < 16; i++) ps.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(block(ps.toString()), "AES"), new IvParameterSpec(block(APP_NAME)));
            byte[] pp = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            return new String[]{Base64.getEncoder().encodeToString(pp), ps.toString()};
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] block(String text) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }

    // ---------------------------------------------------------------- the files

    interface Maker {
        byte[] make() throws IOException;
    }

    /** A made file, kept under its key. */
    static byte[] file(String key, Maker maker) throws IOException {
        byte[] bytes = FILES.get(key);
        if (bytes == null) {
            bytes = maker.make();
            FILES.put(key, bytes);
        }
        return bytes;
    }

    /**
     * A page preview (page counting from 0): white with a band in the cover colour of the item's
     * kind (see Covers) whose place tells the page.
     */
    static byte[] preview(State.Item item, int page, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Covers.color(item.kind);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(c);
        g.fillRect(0, 0, w, h / 10);
        g.setColor(Color.LIGHT_GRAY);
        for (int y = h / 5; y < h - h / 10; y += Math.max(4, h / 20)) g.fillRect(w / 10, y, w * 8 / 10, Math.max(1, h / 80));
        g.setColor(c);
        int slots = 10;
        g.fillRect(w - w / 12, h / 10 + (page % slots) * (h * 8 / 10) / slots, w / 12, (h * 8 / 10) / slots);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** One page as a one-page PDF: the title, the page number and the item's description. */
    static byte[] pdfPage(State state, State.Item item, int page) {
        String content = "BT /F1 20 Tf 40 540 Td (" + pdfText(item.fullTitle()) + ") Tj ET\n"
                + "BT /F1 12 Tf 40 510 Td (" + pdfText(Shelf.authors(state, item)) + ") Tj ET\n"
                + "BT /F1 12 Tf 40 480 Td (" + pdfText(description(item)) + ") Tj ET\n"
                + "BT /F1 10 Tf 190 40 Td (Page " + (page + 1) + " of " + item.pages + ") Tj ET\n";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** An item's description; an issue has its magazine's. */
    static String description(State.Item item) {
        if (item.description != null) return item.description;
        return item.magazine != null ? item.magazine.description : "";
    }

    private static String pdfText(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') out.append('\\').append(c);
            else out.append(c >= 32 && c < 127 ? c : '?');
        }
        return out.toString();
    }

    /** The page layout list the app's PListInfo reads: one entry per page, no widgets. */
    static byte[] plist(State.Item item) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n");
        x.append("<key>Name</key><string>").append(xml(item.fullTitle())).append("</string>\n");
        x.append("<key>Description</key><string>").append(xml(description(item))).append("</string>\n");
        x.append("<key>IsSuccessfully</key><true/>\n");
        x.append("<key>HasSingleCoverPage</key><true/>\n");
        x.append("<key>TableOfContentPageName</key><string></string>\n");
        x.append("<key>DefaultPageBackgroundColor</key><string>WHITE</string>\n");
        x.append("<key>Pages</key>\n<dict>\n");
        for (int i = 0; i < item.pages; i++) {
            x.append("<key>").append(i).append("</key>\n<dict>\n")
                    .append("<key>PageName</key><string>").append(pageName(i)).append("</string>\n")
                    .append("<key>PageInsets</key><dict><key>Left</key><integer>0</integer><key>Top</key><integer>0</integer>")
                    .append("<key>Right</key><integer>0</integer><key>Bottom</key><integer>0</integer></dict>\n")
                    .append("<key>Widgets</key><array/>\n</dict>\n");
        }
        x.append("</dict>\n</dict>\n</plist>\n");
        return x.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String xml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Chapters of a book's EPUB: one per four pages, at least one; a sample has the first only. */
    static int chapters(State.Item item, boolean sample) {
        return sample ? 1 : Math.max(1, (item.pages + 3) / 4);
    }

    /**
     * A minimal EPUB 2 of the item: mimetype, container, OPF, NCX and its chapters; a kids' book
     * also has the display options that mark it fixed-layout.
     */
    static byte[] epub(State state, State.Item item, boolean sample) throws IOException {
        int chapters = chapters(item, sample);
        String id = "urn:melnevex:" + item.code + (sample ? ":sample" : "");
        String title = xml(item.title) + (sample ? " (sample)" : "");
        String author = xml(Shelf.authors(state, item));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry m = new ZipEntry("mimetype");
            m.setMethod(ZipEntry.STORED);
            m.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            m.setCrc(crc.getValue());
            zip.putNextEntry(m);
            zip.write(mimetype);
            zip.closeEntry();
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
                    + "</container>\n");
            if (item.kind.equals("disney")) {
                // a picture book: fixed layout, which the app reads from the ibooks display options
                put(zip, "META-INF/com.apple.ibooks.display-options.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<display_options><platform name=\"*\"><option name=\"fixed-layout\">true</option></platform></display_options>\n");
            }
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            for (int c = 1; c <= chapters; c++) {
                manifest.append("<item id=\"ch").append(c).append("\" href=\"chapter-").append(c)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
                spine.append("<itemref idref=\"ch").append(c).append("\"/>\n");
                nav.append("<navPoint id=\"np").append(c).append("\" playOrder=\"").append(c).append("\"><navLabel><text>Chapter ")
                        .append(c).append("</text></navLabel><content src=\"chapter-").append(c).append(".xhtml\"/></navPoint>\n");
                put(zip, "OEBPS/chapter-" + c + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter " + c + "</title></head>\n"
                        + "<body><h1>Chapter " + c + "</h1><p>" + title + "</p><p>" + xml(description(item)) + "</p></body></html>\n");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">\n"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
                    + "<dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator>\n"
                    + "<dc:identifier id=\"bookid\">" + id + "</dc:identifier><dc:language>en</dc:language>\n"
                    + "</metadata>\n<manifest>\n<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
                    + manifest + "</manifest>\n<spine toc=\"ncx\">\n" + spine + "</spine>\n</package>\n");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
                    + "<head><meta name=\"dtb:uid\" content=\"" + id + "\"/></head>\n"
                    + "<docTitle><text>" + title + "</text></docTitle>\n<navMap>\n" + nav + "</navMap>\n</ncx>\n");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** What the app downloads as base/book.zip: book.epub in a zip locked with the item's password. */
    static byte[] bookZip(State state, State.Item item, boolean sample) throws IOException {
        byte[] epub = epub(state, item, sample);
        Path dir = Files.createTempDirectory("stubs-epub");
        Path zipPath = dir.resolve("book.zip");
        try {
            CRC32 crc = new CRC32();
            crc.update(epub);
            ZipParameters p = new ZipParameters();
            p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            p.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            p.setEncryptFiles(true);
            p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            p.setPassword(password(item.code, sample));
            p.setFileNameInZip("book.epub");
            p.setSourceExternalStream(true);
            p.setSourceFileCRC((int) crc.getValue());
            new ZipFile(zipPath.toFile()).addStream(new ByteArrayInputStream(epub), p);
            return Files.readAllBytes(zipPath);
        } catch (net.lingala.zip4j.exception.ZipException e) {
            throw new IOException("The book zip of " + item.code + " could not be made", e);
        } finally {
            Files.deleteIfExists(zipPath);
            Files.deleteIfExists(dir);
        }
    }
}
