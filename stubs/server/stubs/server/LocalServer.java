package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the store's servers (shop, library, user, account, catalogue, audio, message,
 * payment ...), which cannot be had: one server on this machine, listening on 127.0.0.1, whose
 * state is loaded from stubs/data at start and whose every answer is computed from that state
 * and the request.
 * <p>
 * Each service answers under its own path prefix, /{prefix}/, on the main port (default 8765):
 * the app reaches it through its own URL switch, the SharedPreferences value of
 * {@link #urlSwitchJson()} under pref_switch_service_url_gson_info (env type 2, custom URL), which
 * replaces each service's base URL with http://127.0.0.1:{port}/{prefix}/. The hosts that the
 * code names and no setting changes (stubs/hosts, the test JVM's -Djdk.net.hosts.file) are
 * answered on ports 80 and 443 (https with a key made by keytool into target/stubs, see
 * {@link Tls}), by the Host header; any port also answers by prefix.
 * <p>
 * Start (from the project folder):
 * {@code mvn -B -o -q test-compile exec:java -Dexec.mainClass=stubs.server.LocalServer -Dexec.classpathScope=test},
 * or after test-compile {@code java -cp target/test-classes:<gson 2.8.9 jar>:<zip4j 1.3.3 jar> stubs.server.LocalServer [port]};
 * it prints the URL switch value. In a test: {@link #shared()} (a free main port). Ports 80 and
 * 443 need the right to bind them; without it the server runs on the main port only.
 * <p>
 * A service is a {@link Service} subclass registered in the constructor under its prefix; it sees
 * the path after its base URL (after /{prefix}/, or after the base path of a fixed host), so its
 * patterns are those the app appends. Later areas add their calls to it, or a new class and one
 * line there.
 */
public final class LocalServer {

    public static final int DEFAULT_PORT = 8765;

    /** A service's prefix, and the key and title of its row in the app's URL switch (null: none). */
    private static final class Mount {
        final String prefix;
        final String key;
        final String title;
        final String root;

        Mount(String prefix, String key, String title, String root) {
            this.prefix = prefix;
            this.key = key;
            this.title = title;
            this.root = root;
        }
    }

    /** Every service by prefix; those without a class yet answer 404. */
    private static final List<Mount> MOUNTS = List.of(
            new Mount("shop", "key_debug_url_shop_tk_park", "ShopApi Service", "/"),
            new Mount("library", "key_debug_url_library_tk_park", "LibraryApi Service", "/"),
            new Mount("user", "key_debug_url_user_tk_park", "UserApi Service", "/"),
            new Mount("account", "key_debug_url_account_service", "Account Service", "/"),
            new Mount("userlibrary", "key_debug_url_userlibrary_service", "UserLibrary Service", "/"),
            new Mount("catalog", "key_debug_url_catalog_service", "Catalog Service", "/"),
            new Mount("userapi", "key_debug_url_userapi_service", "Member UserApi Service", "/"),
            new Mount("audioapi", "key_debug_url_auuserapi_service", "Audio UserApi Service", "/"),
            new Mount("audiocatalog", "key_debug_url_audiocatalog_service", "Audio Catalog Service", "/"),
            new Mount("corporate", "key_debug_url_corp_skillane_service", "Corporate SkillLane Service", "/"),
            // the redeem base URL has no trailing slash; its callers append "/app/..."
            new Mount("redeem", "key_debug_url_payment_redeem_googleplay", "Redeem Service", ""),
            // no switch row: message (https flag only)
            new Mount("message", null, null, "/"));

    /** Hosts the code fixes (stubs/hosts): the prefix that answers each, and the path of its base URL. */
    private static final Map<String, String[]> HOSTS = new HashMap<>();

    /** The audio catalogue's own host name, at whose root it answers on this server's port. */
    private static final String AUDIO_CATALOG_HOST = "audio-catalog.example";

    static {
        String[][] hosts = {
                {"message.example", "message", "/"},
                {"widgets.example", "widgets", "/"},
                {"search-api.example", "search", "/"},
                {"courses-api.example", "courses", "/"},
                {"courses.example", "courses", "/"},
                {"prices.example", "prices", "/"},
                {"purchaselog.service.example", "purchaselog", "/"},
                {"checkout-shop.example", "checkout", "/"},
                // the one-price Play purchases go to the redeem service's dev URL, which no setting changes
                {"payment-dev.example", "redeem", "/android"},
                {"catalog.api.example", "crosssale", "/"},
                {"auth.api.example", "auth", "/"},
                {"oauth.example", "oauth", "/"},
                {"service2-80.books.example", "library", "/bookservice.asmx/"},
                {"ws1-carrierbill.ais.co.th", "carrier", "/"},
                {"www.melnevex.example", "web", "/"},
                {AUDIO_CATALOG_HOST, "audiocatalog", "/"}};
        for (String[] h : hosts) HOSTS.put(h[0], new String[]{h[1], h[2]});
    }

    private static LocalServer shared;

    private final State state;
    private final Map<String, Service> services = new LinkedHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "local-server");
        t.setDaemon(true);
        return t;
    });
    private int port;

    private LocalServer(State state) {
        this.state = state;
        services.put("shop", new ShopService(state));
        services.put("library", new LibraryService(state));
        services.put("account", new AccountService(state));
        services.put("user", new TkUserService(state));
        services.put("auth", new AuthApiService(state));
        services.put("oauth", new OAuthService(state));
        services.put("userlibrary", new UserLibraryService(state));
        services.put("catalog", new CatalogService(state));
        services.put("widgets", new WidgetsService(state));
        services.put("search", new SearchService(state));
        services.put("crosssale", new CrossSaleService(state));
        services.put("prices", new PricesService(state));
        services.put("audiocatalog", new AudioCatalogService(state));
        services.put("audioapi", new AudioUserService(state));
        services.put("userapi", new MemberUserService(state));
        services.put("courses", new CoursesService(state));
        services.put("corporate", new CorporateService(state));
        services.put("message", new MessageService(state));
        services.put("web", new WebService(state));
        services.put("redeem", new RedeemService(state));
        services.put("purchaselog", new PurchaseLogService(state));
        services.put("checkout", new CheckoutService(state));
        services.put("ais", new CarrierService(state));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LocalServer server = start(port);
        System.out.println("Local server on http://127.0.0.1:" + server.port() + "/ (prefixes "
                + String.join(", ", server.services.keySet()) + ")");
        System.out.println("pref_switch_service_url_gson_info = " + server.urlSwitchJson());
    }

    /**
     * Starts a server on the given main port (0: any free port) and on 80 and 443 where it may,
     * with the data of stubs/data.
     */
    public static LocalServer start(int port) throws Exception {
        Path base = baseDir();
        String data = System.getProperty("stubs.data");
        LocalServer server = new LocalServer(State.load(data != null ? Path.of(data) : base.resolve("stubs/data")));
        server.listen(port, 80, 443, base);
        return server;
    }

    /** One server for the whole JVM, started on the first call on a free port (for tests). */
    public static synchronized LocalServer shared() throws Exception {
        if (shared == null) shared = start(0);
        return shared;
    }

    /** The project folder: the system property project.basedir (set by the build), else the working folder. */
    static Path baseDir() {
        String dir = System.getProperty("project.basedir");
        return Path.of(dir != null ? dir : ".").toAbsolutePath();
    }

    private void listen(int mainPort, int httpPort, int httpsPort, Path base) throws Exception {
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpServer main = HttpServer.create(new InetSocketAddress(local, mainPort), 0);
        add(main);
        port = main.getAddress().getPort();
        try {
            add(HttpServer.create(new InetSocketAddress(local, httpPort), 0));
        } catch (IOException e) {
            System.err.println("Local server: port " + httpPort + " not bound (" + e.getMessage() + ")");
        }
        try {
            Path hosts = base.resolve("stubs/hosts");
            Path keyStore = Tls.make(hosts, base.resolve("target/stubs"));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(Tls.context(keyStore)));
            add(https);
        } catch (IOException e) {
            System.err.println("Local server: port " + httpsPort + " not bound (" + e.getMessage() + ")");
        }
    }

    private void add(HttpServer server) {
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    /** By the Host header for the hosts of stubs/hosts, else by the path's first segment. */
    private void dispatch(HttpExchange http) throws IOException {
        String path = http.getRequestURI().getPath();
        String host = http.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String prefix;
        String rest;
        String[] fixed = HOSTS.get(host);
        if (fixed != null) {
            prefix = fixed[0];
            rest = path.startsWith(fixed[1]) ? path.substring(fixed[1].length()) : path;
        } else {
            String p = path.replaceFirst("^/+", "");
            int slash = p.indexOf('/');
            prefix = slash < 0 ? p : p.substring(0, slash);
            rest = slash < 0 ? "" : p.substring(slash + 1);
        }
        rest = rest.replaceFirst("^/+", "");
        Exchange ex = new Exchange(http, state, rest);
        try {
            Service service = services.get(prefix);
            if (service == null) throw new Exchange.HttpError(404, "No service " + prefix + " here");
            service.serve(ex);
        } catch (Exchange.HttpError e) {
            ex.replyError(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            ex.replyError(500, e.toString());
        } finally {
            http.close();
        }
    }

    public int port() {
        return port;
    }

    public State state() {
        return state;
    }

    /**
     * The base URL that replaces a service's in the app, e.g. http://127.0.0.1:8765/shop/. The
     * audio catalogue's links are root-relative ("/app/{app}/audio/5001", as the app builds them
     * too), so its base is the root of its host name (stubs/hosts) on this port.
     */
    public String baseUrl(String prefix) {
        if (prefix.equals("audiocatalog")) return "http://" + AUDIO_CATALOG_HOST + ":" + port + "/";
        for (Mount m : MOUNTS) {
            if (m.prefix.equals(prefix)) return "http://127.0.0.1:" + port + "/" + prefix + m.root;
        }
        throw new IllegalArgumentException(prefix);
    }

    /**
     * The value for the app's SharedPreferences key pref_switch_service_url_gson_info: a map of
     * the app's DebugUrlItem by key, each env type 2 (custom) with this server's URL and https off.
     */
    public String urlSwitchJson() {
        JsonObject map = new JsonObject();
        for (Mount m : MOUNTS) {
            if (m.key == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("title", m.title);
            item.addProperty("key", m.key);
            item.addProperty("https", false);
            item.addProperty("envType", 2);
            item.addProperty("customUrl", baseUrl(m.prefix));
            map.add(m.key, item);
        }
        return Exchange.GSON.toJson(map);
    }

    /** The text messages the carrier sent to a mobile number (0812345678), as the phone shows them. */
    public List<String> texts(String number) {
        return state.carrier.texts(Carrier.international(number));
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        executor.shutdownNow();
    }
}
