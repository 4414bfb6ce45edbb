// Stand-in for the shop's site API, for local runs and tests: a small in-memory shop served on 127.0.0.1.
package shopsite;

import static shopsite.Web.m;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shop's site as the app sees it: info and stamps, menu and config XML, pages, banners, slider,
 * link resolution (page2api), baskets by session, addresses by private key, places and shipping,
 * coupons, payment and checkout (offline, or online through a pretend bank), sign-up, device and
 * notification reports. Every answer is computed from the request and the state held here.
 */
public final class ShopServer {
    /**
     * Module code that marks shop pages. Link resolution reports a page with this module as a
     * "category" and a page with any other module (the seeded "1001" pages) as a "page"; every
     * product reports this code as its module_code.
     */
    static final String SHOP = "2102";

    /**
     * A site page. order is its 1-based place among pages with the same parent and is fixed when
     * page() creates it. A non-empty menu replaces title in the menu XML only.
     */
    static final class Page {
        int id, parent, order;
        String module, title, menu;
    }

    /**
     * price is in whole currency units. brand "0" is what link resolution reports unless seed()
     * sets another. variants maps a variant id to its title; a line with variant "0" gets the
     * title "" because "0" is never a key.
     */
    static final class Product {
        int id, page;
        long price;
        String title, unit, brand = "0";
        final Map<String, String> variants = new LinkedHashMap<>();
    }

    /**
     * One basket row. addLine keeps at most one row per product and variant pair by merging
     * repeats into count.
     */
    static final class Line {
        Product p;
        String variant;
        int count;
    }

    /**
     * Kept in baskets under its session. Status only rises in the shown code: checkout sets 2 or
     * 3, and the bank sets 4 only from 2. open() hands out baskets at status 1 or 2 only, so
     * shipping, payment and checkout refuse baskets that are ordered or paid.
     */
    static final class Basket {
        String session, coupon = "";
        int status = 1; // 1 open, 2 waiting for the bank, 3 ordered (pay on delivery), 4 paid
        /**
         * Checkout refuses while this is negative. Any item change after payment therefore forces
         * another payment call before checkout.
         */
        long sum = -1; // set by the payment request, cleared when the items change
        final List<Line> lines = new ArrayList<>();
        /**
         * The address fields of the last successful payment call, which basket/info reads back. It
         * is empty until then.
         */
        Map<String, String> customer = new HashMap<>();

        /**
         * Goods only, with no service, tax, post or discount. Seeded demo-session: 2 × 120000 + 1
         * × 180000 = 420000.
         */
        long total() {
            long t = 0;
            for (Line l : lines) t += l.p.price * l.count;
            return t;
        }
    }

    /**
     * Users are stored under their private key, not their id. Sign-up compares name
     * case-insensitively. addresses maps an address id to its field map.
     */
    static final class User {
        String id, name, key, nickname, mobile = "", email = "", regdate;
        final Map<String, Map<String, String>> addresses = new LinkedHashMap<>();
    }

    /**
     * Status 200 unless changed. location is set only for the bank's 302 back to the app. route
     * replaces body with PNG bytes for images.
     */
    static final class Reply {
        int code = 200;
        String type, location;
        byte[] body;

        Reply(String type, String text) {
            this.type = type;
            body = Web.utf8(text);
        }
    }

    /**
     * The fields copied from a request into an address and listed back for each saved one.
     * state_id and city_id are also what placeOk checks.
     */
    private static final String[] ADDRESS = {"name", "family", "address", "postalcode", "tel", "mobile", "email", "description", "state_id", "city_id"};
    // id, title, name, online
    private static final String[][] METHODS = {{"1", "Pay on delivery", "cod", "false"}, {"4", "Parsian bank", "parsian", "true"},
            {"8", "Mellat bank", "mellat", "true"}, {"9", "Saman bank", "saman", "true"}};
    // name, title, type, require, enable
    private static final String[][] FIELDS = {{"user_name", "User name", "text", "true", "true"}, {"user_password", "Password", "text", "true", "true"},
            {"user_nickname", "Nickname", "text", "false", "true"}, {"user_mobile", "Mobile", "number", "true", "true"},
            {"user_email", "Email", "email", "false", "true"}, {"user_gender", "Gender", "text", "false", "false"}};

    private final HttpServer http;
    private final ExecutorService pool;
    /**
     * Built from the bound port, so start(0) still gets the real one. Every generated link ends
     * with a slash after the port; stat is the prefix of every image URL.
     */
    private final String site, stat;
    private final Map<Integer, Page> pages = new LinkedHashMap<>();
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<String, Basket> baskets = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> states = new LinkedHashMap<>(); // id -> name, capital city id
    private final Map<String, String[]> cities = new LinkedHashMap<>(); // id -> state id, name
    private final Map<String, String[]> coupons = new HashMap<>(); // code -> "%" or "fixed", amount, active
    private final Map<String, String[]> phones = new HashMap<>(); // model -> id, name, page id
    /**
     * stamps holds the four change stamps. orders maps a session to its order status string.
     */
    private final Map<String, String> stamps = new HashMap<>(), config = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
    private final List<String> homeItems = new ArrayList<>(), notifications = new ArrayList<>(), requests = new ArrayList<>();
    private final List<Map<String, Object>> banners = new ArrayList<>(), slides = new ArrayList<>();
    /**
     * Image name under /static/ to width and height. Only names in this map are served; any other
     * name gets 404.
     */
    private final Map<String, int[]> images = new HashMap<>();
    /**
     * PNG bytes for each image name, made on the first request for it and reused after that.
     */
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final List<Map<String, String>> devices = new ArrayList<>();
    private String minVersion = "1.0.0", latestVersion = "1.0.0";
    private boolean pagesDown;
    /**
     * Each stamp change takes the next value of this counter, so stamps only grow and never
     * repeat. Seeding sets them to 1700000001 to 1700000004.
     */
    private long stampCounter = 1700000000L;
    /**
     * Shared by pages, products, users and addresses, so their ids never collide. Seeding's user
     * takes 201 and its address 202, so the first addPage returns 203.
     */
    private int nextId = 200;

    /**
     * Binds to the loopback address only; backlog 0 asks for the system default. The data is
     * seeded before start() begins serving, so the first request already sees it.
     */
    private ShopServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        site = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        stat = site + "static/";
        // Daemon threads: the handler pool alone does not keep the JVM running.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-site");
            t.setDaemon(true);
            return t;
        });
        // HttpServer takes its executor only before start(), so this must stay in the constructor.
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        seed();
    }

    /** Starts the site on 127.0.0.1 at the port (0 picks a free one). */
    public static ShopServer start(int port) {
        // Any failure, such as a port already in use, surfaces as one IllegalStateException naming
        // the port.
        try {
            ShopServer s = new ShopServer(port);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the shop site on port " + port, e);
        }
    }

    /**
     * stop(0) closes without waiting for exchanges in progress; shutdownNow then interrupts
     * running handlers.
     */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * The port comes from the first argument or defaults to 8089. An argument that is not a number
     * throws NumberFormatException.
     */
    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("shop site at " + s.site + ", API at " + s.site + "api/");
    }

    // ---------------------------------------------------------------- for tests

    /** Adds a page under parent (0: top level); the page and menu stamps change. Returns its id. */
    public synchronized int addPage(int parent, String module, String title) {
        // The new page is placed after its existing siblings. Both stamps change so the app sees
        // the page and the menu as updated.
        int id = page(++nextId, parent, module, title, "").id;
        touch("page_update");
        touch("menu_update");
        return id;
    }

    /**
     * Changes no stamp; the product has a 300×300 image registered.
     */
    public synchronized int addProduct(int pageId, String title, long price) {
        return product(++nextId, pageId, title, price, "").id;
    }

    /** Changes a stamp (update, page_update, menu_update, config_update); "update" changes with any. */
    public synchronized void touch(String stamp) {
        // Each call advances the counter twice, so "update" is always the newest stamp. After
        // seeding, touch("page_update") sets page_update to 1700000005 and update to 1700000006.
        stamps.put(stamp, String.valueOf(++stampCounter));
        stamps.put("update", String.valueOf(++stampCounter));
    }

    /**
     * Null for a name that was never set.
     */
    public synchronized String stamp(String name) {
        return stamps.get(name);
    }

    /** App versions below this one get update_version 2 (no longer served). */
    public synchronized void setMinVersion(String v) {
        // Compared with compare(), part by part as numbers, so "1.10" counts as above "1.9".
        minVersion = v;
    }

    /** App versions below this one (not below the minimum) get update_version 1. */
    public synchronized void setLatestVersion(String v) {
        latestVersion = v;
    }

    /** While down, the page list answers an error instead of the pages. */
    public synchronized void setPagesDown(boolean down) {
        pagesDown = down;
    }

    /** Sets a global_config value of the config XML; the config stamp changes. */
    public synchronized void setConfig(String key, String value) {
        // A new key is appended at the end of the XML; an existing key keeps its place and gets
        // the new value. The key becomes an element name unescaped.
        config.put(key, value);
        touch("config_update");
    }

    /** Adds count of a product to the session's basket (a new session when null or empty); returns the session. */
    public synchronized String addBasketItem(String session, int productId, int count) {
        // An unknown product throws. A null or empty session gets a new one of 20 hex characters
        // from a random UUID.
        Product p = products.get(productId);
        if (p == null) throw new IllegalArgumentException("no product " + productId);
        // Unlike the API, this adds items to a basket of any status, including ordered or paid
        // ones.
        Basket b = baskets.computeIfAbsent(session == null || session.isEmpty() ? UUID.randomUUID().toString().replace("-", "").substring(0, 20) : session, s -> {
            Basket n = new Basket();
            n.session = s;
            return n;
        });
        // Variant "0" means no variant. Adding clears the basket's priced sum.
        addLine(b, p, "0", count);
        return b.session;
    }

    /** 1 open, 2 waiting for the bank, 3 ordered, 4 paid; -1 for an unknown session. */
    public synchronized int basketStatus(String session) {
        Basket b = baskets.get(session);
        return b == null ? -1 : b.status;
    }

    /** The order status of a session: "2" waiting for the bank, "3" ordered (pay on delivery), "4" paid; null if none. */
    public synchronized String orderStatus(String session) {
        return orders.get(session);
    }

    /** Creates a user and returns its private key. */
    public synchronized String createUser(String username) {
        // No check that the name is unique; signUp does that check itself. The private key is a
        // random UUID's 32 hex characters, and regdate is in Unix seconds.
        User u = new User();
        u.id = String.valueOf(++nextId);
        u.name = u.nickname = username;
        u.regdate = String.valueOf(System.currentTimeMillis() / 1000);
        u.key = UUID.randomUUID().toString().replace("-", "");
        users.put(u.key, u);
        return u.key;
    }

    /** Deletes the account: its private key then answers error 401. */
    public synchronized void deleteUser(String privateKey) {
        // After removal, api() answers error 401 to any request carrying this key except the
        // signup addresses.
        users.remove(privateKey);
    }

    /** Saves an address for the user and returns its id. */
    public synchronized String addAddress(String privateKey, String name, String family, String stateId, String cityId) {
        // Address, postal code and phone numbers are fixed values. Unlike the API's POST, the
        // state and city pair is not checked. Map.of throws NullPointerException if any argument
        // is null.
        User u = users.get(privateKey);
        if (u == null) throw new IllegalArgumentException("no user with this key");
        Map<String, String> a = new HashMap<>(Map.of("name", name, "family", family, "address", "No. 1, Main street",
                "postalcode", "1234567890", "tel", "02112345678", "mobile", "09120000000", "state_id", stateId, "city_id", cityId));
        return saveAddress(u, "", a);
    }

    /** Registered devices, each with reg_id, device_model and private_key. */
    public synchronized List<Map<String, String>> devices() {
        return new ArrayList<>(devices);
    }

    /** Message ids reported to the notification address. */
    public synchronized List<String> notifications() {
        return new ArrayList<>(notifications);
    }

    /** Every request seen, as "METHOD /path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---------------------------------------------------------------- data

    private Page page(int id, int parent, String module, String title, String menu) {
        // order is 1 plus the number of pages already under the same parent, so the first child
        // gets 1. Each page gets a 200×200 image.
        Page pg = new Page();
        pg.id = id;
        pg.parent = parent;
        pg.module = module;
        pg.title = title;
        pg.menu = menu;
        pg.order = 1;
        for (Page o : pages.values()) if (o.parent == parent) pg.order++;
        pages.put(id, pg);
        images.put("pages/" + id + ".png", new int[]{200, 200});
        return pg;
    }

    /**
     * A repeated id replaces the product in place. Each product gets a 300×300 image.
     */
    private Product product(int id, int page, String title, long price, String unit) {
        Product p = new Product();
        p.id = id;
        p.page = page;
        p.title = title;
        p.price = price;
        p.unit = unit;
        products.put(id, p);
        images.put("products/" + id + ".png", new int[]{300, 300});
        return p;
    }

    /**
     * Pages and products come in flat groups of five: id, parent or page, module or title, then
     * title or price, then menu or unit. Pages must be listed parents-first, in display order,
     * because that order fixes each page's order.
     */
    private void seed() {
        for (String s : new String[]{"update", "page_update", "menu_update", "config_update"}) stamps.put(s, String.valueOf(++stampCounter));
        String[] pg = {"10", "0", SHOP, "Mobile accessories", "Accessories", "11", "10", SHOP, "Cases", "", "12", "10", SHOP, "Chargers", "",
                "13", "10", SHOP, "Headphones", "", "14", "10", SHOP, "Galaxy A50 accessories", "Galaxy A50", "20", "0", SHOP, "Home appliances", "",
                "21", "20", SHOP, "Kitchen", "", "22", "20", SHOP, "Cleaning", "", "30", "0", "1001", "About us", "", "31", "0", "1001", "Shopping guide", "Guide"};
        for (int i = 0; i < pg.length; i += 5) page(toInt(pg[i]), toInt(pg[i + 1]), pg[i + 2], pg[i + 3], pg[i + 4]);
        String[] pr = {"101", "11", "Silicone case", "120000", "", "102", "11", "Leather case", "250000", "", "103", "12", "Fast charger 25W", "390000", "",
                "104", "13", "Wireless earbuds", "1450000", "", "105", "21", "Coffee beans", "180000", "kg", "106", "22", "Microfiber cloth", "45000", "",
                "107", "14", "Galaxy A50 glass protector", "90000", ""};
        for (int i = 0; i < pr.length; i += 5) product(toInt(pr[i]), toInt(pr[i + 1]), pr[i + 2], Long.parseLong(pr[i + 3]), pr[i + 4]);
        // The only seeded product with variants, and the only one whose brand is not "0".
        Product leather = products.get(102);
        leather.variants.put("1", "Black");
        leather.variants.put("2", "Brown");
        leather.brand = "7";
        config.put("category_product_type_default", "1");
        config.put("google_analytic", "true");
        config.put("ga_trackingId", "UA-000000-1");
        config.put("firebase_notification", "true");
        // Each home item's type is also written as its query.
        homeItems.add("slider");
        homeItems.add("banners");
        banner("banners/1.png", site + "page/10", "Mobile accessories", "banner-2");
        banner("banners/2.png", site + "page/20", "Home appliances", "banner-2");
        banner("banners/3.png", site + "product/104", "Wireless earbuds", "banner-1");
        slide("slider/1.png", site + "page/11", "New cases");
        slide("slider/2.png", site + "product/103", "Fast charging");
        slide("slider/3.png", site + "download", "Get the app");
        states.put("1", new String[]{"Tehran", "101"});
        states.put("2", new String[]{"Isfahan", "201"});
        states.put("3", new String[]{"Fars", "301"});
        // Groups of three: city id, state id, city name. Within a state, the insertion order is
        // the order location() lists its cities.
        String[] places = {"103", "1", "Rey", "102", "1", "Shemiran", "101", "1", "Tehran", "202", "2", "Kashan", "201", "2", "Isfahan",
                "302", "3", "Marvdasht", "301", "3", "Shiraz"};
        for (int i = 0; i < places.length; i += 3) cities.put(places[i], new String[]{places[i + 1], places[i + 2]});
        coupons.put("OFF10", new String[]{"%", "10", "1"});
        coupons.put("GIFT50", new String[]{"fixed", "50000", "1"});
        coupons.put("OLD20", new String[]{"%", "20", "0"});
        phones.put("sm-a505f", new String[]{"501", "Galaxy A50", "14"});
        images.put("phones/501.png", new int[]{120, 240});
        // A demo user with one valid address (state 1, city 101), and an unpriced demo-session
        // basket of 420000.
        addAddress(createUser("demo"), "Sara", "Karimi", "1", "101");
        addBasketItem("demo-session", 101, 2);
        addBasketItem("demo-session", 105, 1);
    }

    private void banner(String image, String url, String title, String type) {
        // banner-1 images are 720×240 and all others 360×240. A banner's order and position are
        // both its 1-based index.
        images.put(image, type.equals("banner-1") ? new int[]{720, 240} : new int[]{360, 240});
        String n = String.valueOf(banners.size() + 1);
        banners.add(m("banner", stat + image, "order", n, "position", n, "transparent", false, "type", type, "url", url, "title", title));
    }

    private void slide(String image, String link, String title) {
        images.put(image, new int[]{855, 314});
        slides.add(m("image", image, "title", title, "link", link));
    }

    /**
     * Clears the priced sum first, so a priced basket must be priced again. count is not checked:
     * zero or a negative count is added as given.
     */
    private static void addLine(Basket b, Product p, String variant, int count) {
        b.sum = -1;
        for (Line l : b.lines)
            if (l.p == p && l.variant.equals(variant)) {
                l.count += count;
                return;
            }
        Line l = new Line();
        l.p = p;
        l.variant = variant;
        l.count = count;
        b.lines.add(l);
    }

    /**
     * An empty id creates a new entry under the next id. Otherwise the fields are merged into the
     * existing map, which callers must have checked exists. The "id" key always matches the map
     * key.
     */
    private String saveAddress(User u, String id, Map<String, String> fields) {
        if (id.isEmpty()) {
            id = String.valueOf(++nextId);
            u.addresses.put(id, new HashMap<>());
        }
        Map<String, String> a = u.addresses.get(id);
        a.putAll(fields);
        a.put("id", id);
        return id;
    }

    // ---------------------------------------------------------------- http

    private static Reply json(Object v) {
        return new Reply("application/json; charset=utf-8", Web.json(v));
    }

    private static Reply html(String text) {
        return new Reply("text/html; charset=utf-8", text);
    }

    /**
     * API errors use this shape and are still sent with HTTP 200; only serve's catch and route's
     * not-found paths change the status.
     */
    private static Map<String, Object> err(int code, String message) {
        return m("error", message, "error_code", code);
    }

    /**
     * The body is read before taking the lock, so a slow client does not block others. Query
     * parameters are collected first, then POST form fields. phone/detect is left out because its
     * body is Base64 text. State is touched only inside synchronized(this), the same monitor as
     * the test methods.
     */
    private void serve(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod().toUpperCase(), path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> p = new HashMap<>();
            Web.form(query, p);
            if (method.equals("POST") && !path.endsWith("/phone/detect")) Web.form(body, p);
            Reply r;
            synchronized (this) {
                requests.add(method + " " + path + (query == null ? "" : "?" + query));
                try {
                    // Routing uses the decoded path, while the request log keeps the raw path and
                    // query.
                    r = route(Web.dec(path), method.equals("POST"), p, body);
                } catch (RuntimeException e) {
                    // Any runtime failure becomes a JSON error with HTTP 500 instead of dropping
                    // the exchange.
                    r = json(err(500, "server error: " + e));
                    r.code = 500;
                }
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
            // -1 tells HttpServer that no body follows, which is needed for an empty reply.
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) ex.getResponseBody().write(r.body);
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, boolean post, Map<String, String> p, String body) {
        // substring(8) strips "/static/". An unregistered name answers a plain 404.
        if (path.startsWith("/static/")) {
            String name = path.substring(8);
            int[] size = images.get(name);
            Reply r = new Reply(size == null ? "text/plain" : "image/png", "not found");
            if (size == null) r.code = 404;
            else r.body = pngs.computeIfAbsent(name, n -> Web.png(n, size[0], size[1]));
            return r;
        }
        if (path.startsWith("/api/")) return api(path.substring(5), post, p, body);
        if (path.startsWith("/bank/")) return bank(path.substring(6), p);
        // Every other path is a site page. With page2api the JSON is returned as is, error
        // included; otherwise an HTML page titled with the item's title, or 404.
        Map<String, Object> link = link(path);
        if (p.containsKey("page2api")) return json(link);
        Object items = link.get("items");
        Reply r = html(Web.page(items == null ? "Not found" : String.valueOf(((Map<?, ?>) items).get("title")), ""));
        if (items == null) r.code = 404;
        return r;
    }

    /** What a site address is, as the app's link resolution reads it (page2api=1). */
    private Map<String, Object> link(String path) {
        // Slashes are trimmed from both ends, and an id is read only when there are exactly two
        // segments (otherwise -1). "/" gives home, "/page/11" a category, "/page/30" a page,
        // "/product/102" a product on page 11 with brand 7, and "/page/x" not found.
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        int id = seg.length == 2 ? toInt(seg[1]) : -1;
        Page pg = seg[0].equals("page") ? pages.get(id) : null;
        Product pr = seg[0].equals("product") ? products.get(id) : null;
        if (seg[0].isEmpty()) return m("items", m("page_id", "0", "post_id", "0", "module_code", "0", "type", "home", "title", "Home"));
        if (seg.length == 1 && seg[0].equals("download")) return m("items", m("page_id", "0", "post_id", "0", "module_code", "0", "type", "task", "title", "Get the app"));
        if (pg != null)
            return m("items", m("page_id", "" + pg.id, "post_id", "0", "module_code", pg.module, "type", pg.module.equals(SHOP) ? "category" : "page", "title", pg.title));
        if (pr != null)
            return m("items", m("page_id", "" + pr.page, "post_id", "" + pr.id, "module_code", SHOP, "type", "product", "title", pr.title, "brand_id", pr.brand));
        return err(404, "Page not found");
    }

    // ---------------------------------------------------------------- api

    private Reply api(String sub, boolean post, Map<String, String> p, String body) {
        // An empty key means an anonymous request. A non-empty key no user has gets 401 on every
        // API address except the signup ones, even where no user is needed.
        String key = p.getOrDefault("private_key", "");
        User u = users.get(key);
        if (!key.isEmpty() && u == null && !sub.startsWith("signup")) return json(err(401, "This account has been deleted"));
        // Checked before the switch because the session is part of the path.
        if (sub.startsWith("basket/info/")) return json(basketInfo(sub.substring(12)));
        switch (sub) {
            case "info": return json(info(p, key));
            case "shop/info": return json(shopInfo());
            case "menu": return new Reply("text/xml; charset=utf-8", menuXml());
            case "config": return new Reply("text/xml; charset=utf-8", configXml());
            case "pages": return json(pagesDown ? err(503, "The page list is not available") : pagesList());
            case "slider": return json(m("error", null, "slide_dimension", m("x", 855, "y", 314), "items", slides));
            case "banners": return json(m("error", null, "items", banners));
            case "phone/detect": return html(Web.jsonPage(phone(body)));
            case "notification/status": return json(notification(p));
            case "device/register": return json(device(p, key));
            case "basket": return json(basket(p));
            case "customer/address": return json(address(p, u, post));
            case "location": return json(location(p));
            case "shipping": return json(shipping(p));
            case "payment": return json(payment(p, u));
            case "checkout": return json(checkout(p));
            case "formdata": return html(formdata(p));
            case "signup/fields": return json(m("items", signUpFields()));
            case "signup": return json(signUp(p));
            default: return json(err(404, "Unknown address"));
        }
    }

    /**
     * Compares the leading digits of each dot-separated part as numbers, treating missing parts as
     * 0. "1.2" is below "1.10"; "1.0" equals "1.0.0"; "2.0-beta" reads as 2.0. A part with no
     * leading digit counts as -1.
     */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? toInt(x[i].replaceAll("\\D.*", "")) : 0) - (i < y.length ? toInt(y[i].replaceAll("\\D.*", "")) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private Map<String, Object> info(Map<String, String> p, String key) {
        String v = p.getOrDefault("version", "0"), now = String.valueOf(System.currentTimeMillis() / 1000);
        // With the defaults, a request with no version sends "0", which is below "1.0.0", so it
        // gets 2. With minimum 1.0.0 and latest 1.2.0, version 1.1 gets 1.
        int update = compare(v, minVersion) < 0 ? 2 : compare(v, latestVersion) < 0 ? 1 : 0;
        // A reg_id here also registers the device, as device/register would.
        if (!p.getOrDefault("reg_id", "").isEmpty()) device(p, key);
        return m("id", "1", "domain", site.substring(7, site.length() - 1), "plan", "shop", "root", "/", "status", "1", "time", now,
                "title", "Shop", "url", site, "update", stamps.get("update"), "page_update", stamps.get("page_update"),
                "menu_update", stamps.get("menu_update"), "config_update", stamps.get("config_update"), "server_time", now,
                "timezone", 3.5, "update_version", String.valueOf(update));
    }

    /** Which customer fields the shop asks for (1 required, 0 optional), and the shop's own details. */
    private Map<String, Object> shopInfo() {
        // stuff_fields is a copy of file_fields in which only tel is optional.
        Map<String, Object> file = m("address", "1", "description", "0", "email", "0", "family", "1", "location", "0", "mobile", "1",
                "name", "1", "postalcode", "1", "tel", "1"), stuff = new LinkedHashMap<>(file);
        stuff.put("tel", "0");
        return m("file_fields", file, "info", m("city", "Tehran", "name", "The shop", "phone", "02188888888", "postalbox", "14155-1234",
                "postalcode", "1416753955", "shortname", "Shop", "state", "Tehran"), "stuff_fields", stuff);
    }

    /**
     * Sorted by parent id, then by order, so top-level pages (parent 0) come first. Within one
     * parent this is creation order.
     */
    private List<Page> sortedPages() {
        List<Page> list = new ArrayList<>(pages.values());
        list.sort((a, b) -> a.parent != b.parent ? a.parent - b.parent : a.order - b.order);
        return list;
    }

    /**
     * Only top-level pages are listed. Page 10 shows its menu title "Accessories"; the others show
     * their titles.
     */
    private String menuXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<menu>\n");
        for (Page pg : sortedPages())
            if (pg.parent == 0)
                sb.append("  <item><id>").append(pg.id).append("</id><title>").append(Web.esc(pg.menu.isEmpty() ? pg.title : pg.menu))
                        .append("</title><url>").append(site).append("page/").append(pg.id).append("</url></item>\n");
        return sb.append("</menu>\n").toString();
    }

    private String configXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n  <global_config>\n");
        // Values are escaped; keys are written as element names as given.
        config.forEach((k, v) -> sb.append("    <").append(k).append('>').append(Web.esc(v)).append("</").append(k).append(">\n"));
        sb.append("  </global_config>\n  <home_items>\n");
        for (String t : homeItems) sb.append("    <item><type>").append(t).append("</type><query>").append(t).append("</query></item>\n");
        return sb.append("  </home_items>\n</config>\n").toString();
    }

    /**
     * Lists every page at every level. parent is sent as a string, while id and order are numbers.
     */
    private Map<String, Object> pagesList() {
        List<Object> items = new ArrayList<>();
        for (Page pg : sortedPages())
            items.add(m("id", pg.id, "image", stat + "pages/" + pg.id + ".png", "module", pg.module, "order", pg.order,
                    "parent", "" + pg.parent, "title", pg.title, "menu_title", pg.menu));
        return m("items", items);
    }

    /** The body is "model=NAME", Base64-encoded by the app. */
    private Map<String, Object> phone(String body) {
        // The MIME decoder tolerates line breaks in the Base64. Decoded text is used only if it
        // starts with "model="; otherwise the raw body is parsed as a form.
        String text = body.trim();
        try {
            String decoded = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
            if (decoded.startsWith("model=")) text = decoded;
        } catch (IllegalArgumentException notBase64) {
            // a plain form body
        }
        Map<String, String> f = new HashMap<>();
        Web.form(text, f);
        String model = f.getOrDefault("model", "").trim();
        // Looked up in lower case, so "SM-A505F" matches. An unknown model gets empty fields and
        // "0" ids.
        String[] known = phones.get(model.toLowerCase());
        if (known == null)
            return m("phone_correct", "", "phone_detect", "", "phone_model", model, "phone_id", "0", "phone_image", "", "phone_page_id", "0");
        return m("phone_correct", known[1], "phone_detect", model, "phone_model", model, "phone_id", known[0],
                "phone_image", stat + "phones/" + known[0] + ".png", "phone_page_id", known[2]);
    }

    /**
     * Records every id given, repeats included, in arrival order.
     */
    private Map<String, Object> notification(Map<String, String> p) {
        String id = p.getOrDefault("message_id", "");
        if (id.isEmpty()) return err(1, "message_id is missing");
        notifications.add(id);
        return m("error", null, "message_id", id);
    }

    /**
     * Any earlier entry with the same reg_id is removed first, so each reg_id appears once with
     * its latest model and key. The key is "" for anonymous calls.
     */
    private Map<String, Object> device(Map<String, String> p, String key) {
        String reg = p.getOrDefault("reg_id", "");
        if (reg.isEmpty()) return err(1, "reg_id is missing");
        devices.removeIf(d -> d.get("reg_id").equals(reg));
        devices.add(Map.of("reg_id", reg, "device_model", p.getOrDefault("device_model", ""), "private_key", key));
        return m("error", null, "registered", true);
    }

    // ---------------------------------------------------------------- basket

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Null for an unknown session or for status 3 or 4.
     */
    private Basket open(Map<String, String> p) {
        Basket b = baskets.get(p.getOrDefault("session", ""));
        return b == null || b.status > 2 ? null : b;
    }

    /**
     * Only active coupons count, so OLD20 gives null. Keys are upper case, so callers upper-case
     * the code first.
     */
    private String[] coupon(String code) {
        String[] c = coupons.get(code);
        return c != null && c[2].equals("1") ? c : null;
    }

    /**
     * Uses get rather than open, so ordered and paid baskets can still be listed. The parameter
     * picks the mode: check_coupon, remove, or the item list.
     */
    private Map<String, Object> basket(Map<String, String> p) {
        Basket b = baskets.get(p.getOrDefault("session", ""));
        if (b == null) return err(5, "The basket of this session was not found");
        if (p.containsKey("check_coupon")) {
            // Case-insensitive: "off10" is checked as OFF10. The code is stored only when
            // accepted; a closed or empty basket answers false.
            String code = p.get("check_coupon").trim().toUpperCase();
            boolean ok = b.status <= 2 && !b.lines.isEmpty() && coupon(code) != null;
            if (ok) b.coupon = code;
            return m("check_coupon", ok);
        }
        if (p.containsKey("remove")) {
            if (b.status > 2) return err(14, "This basket is closed");
            String variant = p.getOrDefault("variant_id", "0");
            // Matches the product id as a string and the variant, which defaults to "0". addLine's
            // merging means at most one line matches.
            if (!b.lines.removeIf(l -> ("" + l.p.id).equals(p.get("remove")) && l.variant.equals(variant)))
                return err(12, "This item is not in the basket");
            b.sum = -1;
            return m("error", null, "count", b.lines.size(), "basket_price", b.total());
        }
        // The empty-basket error applies only to open baskets; an ordered one lists its items even
        // when empty.
        if (b.lines.isEmpty() && b.status <= 2) return err(11, "Your basket is empty");
        List<Object> items = new ArrayList<>();
        for (Line l : b.lines)
            items.add(m("code", "P-" + l.p.id, "count", "" + l.count, "image", stat + "products/" + l.p.id + ".png", "price", "" + l.p.price,
                    "product_id", "" + l.p.id, "sum_price", l.p.price * l.count, "title", l.p.title, "type", "product",
                    "variant_id", l.variant, "variant_title", l.p.variants.getOrDefault(l.variant, ""), "unit", l.p.unit));
        return m("error", null, "basket_status", b.status, "basket_price", b.total(), "count", b.lines.size(), "items", items);
    }

    /** The customer the basket was last priced for (empty strings before that). */
    private Map<String, Object> basketInfo(String session) {
        // Every value is "" until a payment call has stored a customer.
        Basket b = baskets.get(session);
        if (b == null) return err(5, "The basket of this session was not found");
        Map<String, String> c = b.customer;
        Map<String, Object> out = m("address_id", c.getOrDefault("id", ""), "state", c.getOrDefault("state_id", ""), "city", c.getOrDefault("city_id", ""));
        for (String k : new String[]{"name", "family", "address", "postalcode", "tel", "mobile", "email"}) out.put(k, c.getOrDefault(k, ""));
        return out;
    }

    // ---------------------------------------------------------------- addresses and places

    private boolean placeOk(Map<String, String> a) {
        // The city must exist and belong to the given state: state 2 with city 101 fails, and a
        // missing state_id never matches.
        String[] c = cities.get(a.getOrDefault("city_id", ""));
        return c != null && c[0].equals(a.get("state_id"));
    }

    private List<Object> addresses(User u) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> a : u.addresses.values()) {
            Map<String, Object> out = m("id", a.get("id"));
            for (String k : ADDRESS) out.put(k, a.getOrDefault(k, ""));
            // State and city names are filled only when the pair is valid; otherwise they are "".
            out.put("state", placeOk(a) ? states.get(a.get("state_id"))[0] : "");
            out.put("city", placeOk(a) ? cities.get(a.get("city_id"))[1] : "");
            list.add(out);
        }
        return list;
    }

    /** List (GET), delete (?remove=id) and add or edit (POST, with address_id to edit). */
    private Map<String, Object> address(Map<String, String> p, User u, boolean post) {
        // Needs a signed-in user. The id comes from remove, else address_id, else id, and an id
        // the user does not have is refused before any action.
        if (u == null) return err(15, "Sign in to use saved addresses");
        String id = p.getOrDefault("remove", p.getOrDefault("address_id", p.getOrDefault("id", "")));
        if (!id.isEmpty() && !u.addresses.containsKey(id)) return err(3, "Address not found");
        if (p.containsKey("remove")) {
            u.addresses.remove(id);
            return m("removed", id, "items", addresses(u));
        }
        if (post) {
            // An edit starts from the saved fields and overwrites only the ADDRESS fields that
            // were sent. Name, family and address must end up non-empty.
            Map<String, String> f = new HashMap<>(id.isEmpty() ? Map.of() : u.addresses.get(id));
            for (String k : ADDRESS) if (p.containsKey(k)) f.put(k, p.get(k));
            if (f.getOrDefault("name", "").isEmpty() || f.getOrDefault("family", "").isEmpty() || f.getOrDefault("address", "").isEmpty())
                return err(8, "Fill the required fields");
            if (!placeOk(f)) return err(9, "Choose a valid state and city");
            return m("id", saveAddress(u, id, f), "items", addresses(u));
        }
        return m("items", addresses(u));
    }

    /** The states, or with ?state= that state's cities and its capital. */
    private Map<String, Object> location(Map<String, String> p) {
        // With state=2 it gives Kashan (202) and Isfahan (201), in insertion order, with
        // capital_id 201. An unknown state gives error 9.
        List<Object> items = new ArrayList<>();
        String state = p.get("state");
        if (state == null) {
            states.forEach((id, s) -> items.add(m("id", id, "name", s[0])));
            return m("items", items);
        }
        if (!states.containsKey(state)) return err(9, "Unknown state");
        cities.forEach((id, c) -> {
            if (c[0].equals(state)) items.add(m("id", id, "name", c[1]));
        });
        return m("capital_id", states.get(state)[1], "items", items);
    }

    /** Shipping options (id, name, label, price) for a place: post anywhere, courier and pick-up in the shop's city. */
    private List<String[]> options(String state, String city, long items) {
        // Post is free from 2,000,000 in goods up; below that it costs 15000 in state 1 and 25000
        // elsewhere. Courier and pick-up exist only in city 101. Demo basket in Tehran: post
        // 15000, courier 35000, pick-up 0.
        List<String[]> list = new ArrayList<>();
        list.add(new String[]{"1", "post", "Post (3 to 5 days)", items >= 2000000 ? "0" : state.equals("1") ? "15000" : "25000"});
        if (city.equals("101")) {
            list.add(new String[]{"2", "courier", "Courier (same day)", "35000"});
            list.add(new String[]{"3", "pickup", "Pick up at the shop", "0"});
        }
        return list;
    }

    /**
     * Needs an open, non-empty basket and a valid place. It also returns the coupon last stored on
     * the basket.
     */
    private Map<String, Object> shipping(Map<String, String> p) {
        Basket b = open(p);
        if (b == null) return err(5, "The basket of this session was not found or is closed");
        if (b.lines.isEmpty()) return err(11, "Your basket is empty");
        String state = p.getOrDefault("state", ""), city = p.getOrDefault("city", "");
        if (!placeOk(Map.of("state_id", state, "city_id", city))) return err(9, "Choose a valid state and city");
        List<Object> items = new ArrayList<>();
        for (String[] o : options(state, city, b.total())) items.add(m("id", o[0], "name", o[1], "label", o[2], "price", o[3]));
        return m("enable_discount_coupon", true, "basket_discount_coupon", b.coupon, "items", items);
    }

    // ---------------------------------------------------------------- payment and checkout

    /** Prices the basket for an address (saved: address_id; or the fields) and a shipping method. */
    private Map<String, Object> payment(Map<String, String> p, User u) {
        Basket b = open(p);
        if (b == null) return err(5, "The basket of this session was not found or is closed");
        if (b.lines.isEmpty()) return err(11, "Your basket is empty");
        Map<String, String> c = new HashMap<>();
        // A saved address needs a user and must belong to that user. Typed fields must include
        // mobile, which an address POST does not require.
        if (p.containsKey("address_id")) {
            if (u == null) return err(15, "Sign in to use saved addresses");
            if (!u.addresses.containsKey(p.get("address_id"))) return err(3, "Address not found");
            c.putAll(u.addresses.get(p.get("address_id")));
        } else {
            for (String k : ADDRESS) c.put(k, p.getOrDefault(k, ""));
            for (String k : new String[]{"name", "family", "address", "mobile"}) if (c.get(k).isEmpty()) return err(8, "Fill the required fields");
        }
        if (!placeOk(c)) return err(9, "Choose a valid state and city");
        long items = b.total();
        String[] option = null;
        // post_method must be one of the options for this address's place, so courier outside city
        // 101 gives error 4.
        for (String[] o : options(c.get("state_id"), c.get("city_id"), items)) if (o[0].equals(p.get("post_method"))) option = o;
        if (option == null) return err(4, "This shipping method is not available for this address");
        String code = p.getOrDefault("basket_discount_coupon", "").trim().toUpperCase();
        String[] cp = code.isEmpty() ? null : coupon(code);
        if (!code.isEmpty() && cp == null) return err(16, "The discount coupon is not valid");
        // Service is 10000 under 300000 in goods; tax is 9%, rounded down; the discount is
        // negative, with a fixed amount capped at the goods total. Demo basket, Tehran, post,
        // OFF10: 420000 + 0 + 37800 + 15000 − 42000 = 430800.
        long service = items < 300000 ? 10000 : 0, tax = items * 9 / 100, post = Long.parseLong(option[3]);
        long discount = cp == null ? 0 : -(cp[0].equals("%") ? items * Long.parseLong(cp[1]) / 100 : Math.min(items, Long.parseLong(cp[1])));
        // Stored only after every check has passed, so a failed call keeps the previous pricing. A
        // non-negative sum unlocks checkout.
        b.customer = c;
        b.coupon = code;
        b.sum = items + service + tax + post + discount;
        List<Object> methods = new ArrayList<>();
        // Every payment method is offered whatever the basket.
        for (String[] pm : METHODS) methods.add(m("id", pm[0], "title", pm[1], "name", pm[2], "online", pm[3].equals("true")));
        return m("items", methods, "update", m("basket_sum_price", "" + b.sum, "basket_item_price", "" + items,
                "basket_service_price", "" + service, "basket_tax_price", "" + tax, "basket_post_price", "" + post,
                "basket_address", states.get(c.get("state_id"))[0] + ", " + cities.get(c.get("city_id"))[1] + ", " + c.get("address"),
                "basket_name", c.get("name"), "basket_family", c.get("family"), "basket_discount_price", "" + discount,
                "basket_discount_description", cp == null ? "" : "Coupon " + code + (cp[0].equals("%") ? " (" + cp[1] + "%)" : ""),
                "basket_post_method", option[0]));
    }

    /** Pay on delivery closes the order at once; a bank gives the form the app opens through formdata. */
    private Map<String, Object> checkout(Map<String, String> p) {
        // The basket must have been priced since its last change. Pay on delivery sets 3, which
        // closes the basket to open(). An online method sets 2, which keeps it open and waiting
        // for the bank.
        Basket b = open(p);
        if (b == null) return err(5, "The basket of this session was not found or is closed");
        if (b.lines.isEmpty()) return err(11, "Your basket is empty");
        if (b.sum < 0) return err(10, "Choose the address and the shipping method first");
        String[] method = null;
        for (String[] pm : METHODS) if (pm[0].equals(p.get("payment_method"))) method = pm;
        if (method == null) return err(6, "Unknown payment method");
        boolean online = method[3].equals("true");
        b.status = online ? 2 : 3;
        orders.put(b.session, "" + b.status);
        if (!online) return m("message", "Your order is registered; you pay on delivery.", "sum", "" + b.sum, "session", b.session);
        // The form carries the session as ref, the method id as bank, and callback "app", which
        // bank() uses to send the browser back.
        return m("form", m("action", site + "bank/gateway", "method", "post",
                "fields", m("ref", b.session, "amount", "" + b.sum, "bank", method[0], "callback", "app")));
    }

    /** The page the app opens in a browser with ?data=FORM_JSON: it posts the form to the bank. */
    private String formdata(Map<String, String> p) {
        // Only an action on this site's own address is accepted. action and method are not copied
        // as hidden fields. The script submits the form at once, and the button serves when
        // scripts do not run.
        Map<String, String> f = Web.flatJson(p.get("data"));
        String action = f.getOrDefault("action", "");
        if (!action.startsWith(site)) return Web.page("Payment data is not valid", "");
        StringBuilder sb = new StringBuilder("<form method=\"post\" action=\"" + Web.esc(action) + "\">");
        f.forEach((k, v) -> {
            if (!k.equals("action") && !k.equals("method")) sb.append(Web.hidden(k, v));
        });
        return Web.page("Connecting to the bank", sb + "<button>Continue</button></form><script>document.forms[0].submit();</script>");
    }

    /**
     * The pretend bank: "gateway" (ref, callback) shows the amount with Pay and Cancel; "checkout"
     * (ref, callback, result=paid|cancel) answers. With callback=app it sends the browser back to the
     * app (janebi://payment with extras session/message/sum or error_code/error); otherwise it is a
     * result page whose body is JSON (status 4 when paid), as the app's web view reads it.
     */
    private Reply bank(String sub, Map<String, String> p) {
        // ref is the basket's session. Only a basket at status 2 counts as waiting.
        String ref = p.getOrDefault("ref", "");
        Basket b = baskets.get(ref);
        boolean waiting = b != null && b.status == 2;
        if (sub.equals("gateway")) {
            if (!waiting) return html(Web.page("Unknown payment", ""));
            // Both forms carry the same ref and callback and differ only in result.
            String form = "<form method=\"post\" action=\"" + site + "bank/checkout\">" + Web.hidden("ref", ref) + Web.hidden("callback", p.getOrDefault("callback", ""));
            return html(Web.page("Pay " + b.sum + " for order " + ref, form + Web.hidden("result", "paid") + "<button id=\"pay\">Pay</button></form>"
                    + form + Web.hidden("result", "cancel") + "<button id=\"cancel\">Cancel</button></form>"));
        }
        // An unknown bank address gets JSON error 404, sent with HTTP 200.
        if (!sub.equals("checkout")) return json(err(404, "Unknown address"));
        Map<String, Object> result;
        if (!waiting) {
            result = err(22, "Unknown payment");
        } else if ("paid".equals(p.get("result"))) {
            b.status = 4;
            orders.put(ref, "4");
            result = m("status", 4, "message", "Your payment is received.", "sum", "" + b.sum, "session", ref);
        } else {
            result = m("status", 1, "error", "The payment was cancelled.", "error_code", 21);
        }
        if (!"app".equals(p.get("callback"))) return html(Web.jsonPage(result));
        // Each result entry except status becomes a string extra "S.key=value;" with its value
        // encoded, and "end" closes the intent.
        StringBuilder intent = new StringBuilder("intent://payment#Intent;scheme=janebi;package=com.torsarel.janebi;");
        result.forEach((k, v) -> {
            if (!k.equals("status")) intent.append("S.").append(k).append('=').append(Web.enc("" + v)).append(';');
        });
        Reply r = html(Web.page("Back to the app", "<a href=\"" + Web.esc(intent + "end") + "\">Back to the app</a>"));
        // The redirect is in Location; the body's link serves a browser that does not follow it.
        r.code = 302;
        r.location = intent + "end";
        return r;
    }

    // ---------------------------------------------------------------- sign-up

    private List<Object> signUpFields() {
        List<Object> items = new ArrayList<>();
        // require and enable are sent as booleans, parsed from the table's strings.
        for (String[] f : FIELDS) items.add(m("name", f[0], "title", f[1], "type", f[2], "require", f[3].equals("true"), "enable", f[4].equals("true")));
        return items;
    }

    private Map<String, Object> signUp(Map<String, String> p) {
        // Required fields are checked in table order, and the first missing one is named by its
        // title.
        for (String[] f : FIELDS)
            if (f[3].equals("true") && p.getOrDefault(f[0], "").trim().isEmpty()) return err(8, "Fill the required fields: " + f[1]);
        String name = p.get("user_name").trim();
        // The seeded "demo" name counts too, in any letter case.
        for (User o : users.values()) if (o.name.equalsIgnoreCase(name)) return err(7, "This user name is already taken");
        // An optional 0, then 9, then nine digits: "09121234567" and "9121234567" both pass.
        if (!p.get("user_mobile").matches("0?9[0-9]{9}")) return err(17, "The mobile number is not valid");
        User u = users.get(createUser(name));
        // Without a nickname, the nickname stays the user name that createUser set.
        if (!p.getOrDefault("user_nickname", "").isEmpty()) u.nickname = p.get("user_nickname");
        u.mobile = p.get("user_mobile");
        u.email = p.getOrDefault("user_email", "");
        return m("private_key", u.key, "user", m("id", u.id, "username", u.name, "url", site + "user/" + u.id, "regdate", u.regdate,
                "nickname", u.nickname, "mobile", u.mobile, "gender", "", "email", u.email, "avatar", "", "about", ""));
    }
}
