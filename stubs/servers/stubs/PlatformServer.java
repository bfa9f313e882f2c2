/*
 * Stand-in for the platform server that the SDK calls (init, accounts and logins, orders and payment
 * verification, agreement, country, red points, phone binding, analytics events, web pages).
 * Plain HTTP on 127.0.0.1 only; accounts, tokens and orders live in memory. Answers use the envelope of
 * response.ApiResponse, and signed payloads are signed with the SDK's own com.dropbox.mfsdk.utils.Crypto.
 */
package stubs;

import app.model.GameConfig;
import app.model.Notice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.utils.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the SDK's endpoints over HTTP: start binds the loopback port, maps each path to handle,
 * seeds the init config and the test account, then adds the game-centre routes. handle merges
 * query and form-body fields into one map, route dispatches on the path, and a RuntimeException
 * from a handler becomes a 500 text reply. Logins put a random hex token into tokens, which
 * findByToken later resolves to the account; bound keys outside ids as from:id in logins. An order
 * made by getGpOrder must exist before gpgpNotify or log accept it, and gpgpNotify refuses a
 * purchaseToken already held by another order.
 */
public class PlatformServer {

    // Endpoint paths (the SDK builds them in com.dropbox.mfsdk.request.RemoteRequestUrl)
    public static final String INIT = "/rest/v2/init";
    public static final String LOGIN = "/rest/v2/login";
    public static final String REGISTER = "/rest/v2/register";
    public static final String AUTO_LOGIN = "/rest/v2/auto_login";
    public static final String TRY_LOGIN = "/rest/v2/try_login";
    public static final String GOOGLE_LOGIN = "/rest/v2/google_login";
    public static final String FB_LOGIN = "/rest/v2/fb_login";
    public static final String PLAY_GAME_LOGIN = "/rest/v2/play_game_login";
    public static final String JSGG = "/rest/v2/jsgg";
    public static final String FORGOT_PASSWORD = "/rest/v2/forgot_password";
    public static final String SEND_CODE = "/rest/v2/send_code";
    public static final String ASSOCIATE_PHONE = "/rest/v2/associate_phone";
    public static final String GET_GP_ORDER = "/rest/v2/gp_order";
    public static final String GPGP_NOTIFY = "/rest/v2/gp_notify";
    public static final String LOG = "/rest/v2/log";
    public static final String AGREEMENT = "/rest/v2/agreement";
    public static final String LOCAL_COUNTRY = "/rest/v2/local_country";
    public static final String CS_MSG_NEW = "/rest/v2/cs_msg_new";
    public static final String XTJ_INIT = "/rest/v2/xtj/init";
    public static final String XTJ_EVENT = "/rest/v2/xtj/event";
    public static final String PLUGIN = "/rest/v2/plugin";
    public static final String PAGE = "/page/";

    /** Message codes of the answers. */
    public static final int OK = 10000, BAD_SIGNATURE = 10100, BAD_PARAM = 10101, WRONG_PASSWORD = 10201,
            ACCOUNT_EXISTS = 10202, PASSWORD_DIFFERS = 10203, EMAIL_UNKNOWN = 10205, BAD_TOKEN = 10301,
            BAD_CODE = 10302, NO_ORDER = 10404, LOG_ACCEPTED = 10770, XTJ_OK = 1200, XTJ_BAD_TOKEN = 1401;

    /** The account every server starts with. */
    public static final String TEST_ACCOUNT = "tester", TEST_PASSWORD = "test1234", TEST_EMAIL = "tester@example.com";

    private static final String[][] AGREEMENTS = {{"terms", "Terms of Service"}, {"policy", "Privacy Policy"}, {"rules", "Account Rules"}};

    /** Key of the local store's purchase signatures (see signPurchase). */
    private static final byte[] STORE_KEY = "local-play-store".getBytes(StandardCharsets.UTF_8);

    /** The app key that signs requests and answers: the one the app passes to MFInit (meta-data ixnevio.app_key). */
    public volatile String appKey = "local-app-key";
    /** What init answers: tests change these fields (notice, login_portal, flags, ...) between inits. */
    public final GameConfig config = new GameConfig();
    public volatile String initStatus = "success";
    public volatile String initMessage = "";
    /** The country this machine's address is placed in (there is no location for 127.0.0.1). */
    public volatile String countryCode = Locale.getDefault().getCountry().isEmpty() ? "ZZ" : Locale.getDefault().getCountry();
    public volatile String countryName = countryCode.equals("ZZ") ? "Unknown" : Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
    /** Prints one line per request served (main turns it on). */
    public volatile boolean verbose;

    /** Accounts by username; tests may set a user's banned flag and message counts. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The analytics events received, the purchase logs uploaded and the mails sent, in order. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public final List<JSONObject> purchaseLogs = new CopyOnWriteArrayList<>();
    public final List<String> mails = new CopyOnWriteArrayList<>();
    /** The last phone verification code sent (the SMS a person would read). */
    public volatile String lastPhoneCode;
    /** The packages the app asks the SDK to look for on the device (plugin). */
    public final List<String> plugins = new CopyOnWriteArrayList<>(Arrays.asList("com.facebook.katana", "jp.naver.line.android", "com.discord"));

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> logins = new ConcurrentHashMap<>();
    private final Map<String, String[]> phoneCodes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> xtjTokens = new ConcurrentHashMap<>();
    private final AtomicInteger serial = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    public static class Account {
        public String username, password, email, uuid, from, nickname, phone = "";
        public boolean banned;
        public int msgCs, msgHub;
    }

    public static class Order {
        public String orderId, uuid, productId, extInfo, purchaseToken;
        public boolean notified;
    }

    public static PlatformServer start(int port) {
        PlatformServer s = new PlatformServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String path : new String[]{INIT, LOGIN, REGISTER, AUTO_LOGIN, TRY_LOGIN, GOOGLE_LOGIN, FB_LOGIN,
                PLAY_GAME_LOGIN, JSGG, FORGOT_PASSWORD, SEND_CODE, ASSOCIATE_PHONE, GET_GP_ORDER, GPGP_NOTIFY, LOG,
                AGREEMENT, LOCAL_COUNTRY, CS_MSG_NEW, XTJ_INIT, XTJ_EVENT, PLUGIN, PAGE}) {
            s.server.createContext(path, s::handle);
        }
        s.seed();
        GameCenterRoutes.register(s.server);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void seed() {
        Notice notice = new Notice();
        notice.content = "";
        notice.href = "";
        notice.force = "off";
        config.notice = notice;
        config.servers = new ArrayList<>(Collections.singletonList(baseUrl()));
        config.game_name = "Game Center";
        config.facebook_auth = 1;
        config.google_auth = 1;
        config.login_portal = "visitor|morefun|google|facebook|playgame";
        config.theme = "";
        config.cs_ctrl = "0";
        config.assess_ctrl = "1";
        config.gamehub_show = "1";
        config.with_messenger = "0";
        config.min_level = "0";
        config.dr_limit = "";
        config.sandbox_version = "0.0.0";
        config.customer = baseUrl() + PAGE + "customer";
        config.user_center = baseUrl() + PAGE + "user_center";
        config.facebook_page = baseUrl() + PAGE + "facebook";
        config.gamehub_url = baseUrl() + PAGE + "gamehub";
        Account a = newAccount(TEST_ACCOUNT, "morefun", TEST_ACCOUNT);
        a.password = TEST_PASSWORD;
        a.email = TEST_EMAIL;
    }

    /** The signature the local store gives a purchase's originalJson; only tests make purchases. */
    public static String signPurchase(String originalJson) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(STORE_KEY, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(originalJson.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Account findByToken(String token) {
        String username = token == null ? null : tokens.get(token);
        return username == null ? null : accounts.get(username);
    }

    //================ requests ==========================

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            if (verbose) {
                System.out.println("[platform] " + ex.getRequestMethod() + " " + path + " " + describe(p));
            }
            Reply r;
            try {
                r = route(path, ex.getRequestMethod(), p, ex.getRemoteAddress().getAddress().getHostAddress());
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new Reply(500, "text/plain", "Server error: " + e);
            }
            byte[] body = r.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type + "; charset=utf-8");
            ex.sendResponseHeaders(r.code, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, String method, Map<String, String> p, String ip) {
        switch (path) {
            case INIT:
                return init(p);
            case LOGIN:
                return login(p, ip);
            case REGISTER:
                return register(p, ip);
            case AUTO_LOGIN:
                return autoLogin(p);
            case TRY_LOGIN:
                return tryLogin(p, ip);
            case GOOGLE_LOGIN:
                return thirdPartyLogin(p, "google", ip);
            case FB_LOGIN:
                return thirdPartyLogin(p, "facebook", ip);
            case PLAY_GAME_LOGIN:
                return thirdPartyLogin(p, "playgame", ip);
            case JSGG:
                return method.equals("GET") ? webLoginPage() : thirdPartyLogin(p, "web_google", ip);
            case FORGOT_PASSWORD:
                return forgotPassword(p);
            case SEND_CODE:
                return sendCode(p);
            case ASSOCIATE_PHONE:
                return associatePhone(p);
            case GET_GP_ORDER:
                return getGpOrder(p);
            case GPGP_NOTIFY:
                return gpgpNotify(p);
            case LOG:
                return log(p);
            case AGREEMENT:
                return agreement(p);
            case LOCAL_COUNTRY:
                return json(country(ip));
            case CS_MSG_NEW:
                return csMsgNew(p);
            case XTJ_INIT:
                return xtjInit(p);
            case XTJ_EVENT:
                return xtjEvent(p);
            case PLUGIN:
                return empty(p.get("app_id")) ? json(fail(BAD_PARAM, "app_id is required")) : json(envelope(OK, "success", new ArrayList<>(plugins)));
            default:
                if (path.startsWith(PAGE)) {
                    return page(path.substring(PAGE.length()), p);
                }
                return new Reply(404, "text/plain", "Not found: " + path);
        }
    }

    private Reply init(Map<String, String> p) {
        if (empty(p.get("app_id"))) {
            return json(fail(BAD_PARAM, "app_id is required"));
        }
        if (!"success".equals(initStatus)) {
            JSONObject e = fail(BAD_PARAM, initMessage);
            e.put("status", initStatus);
            return json(e);
        }
        JSONObject data = (JSONObject) JSON.toJSON(config);
        data.put("app_id", p.get("app_id"));
        return json(envelope(OK, "success", data));
    }

    private Reply login(Map<String, String> p, String ip) {
        if (!signed(p)) return badSignature();
        Account a = accountByLogin(p.get("account"));
        if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
            return json(fail(WRONG_PASSWORD, "Incorrect account or password"));
        }
        return json(envelope(OK, "success", auth(a, p, ip, false)));
    }

    private Reply register(Map<String, String> p, String ip) {
        if (!signed(p)) return badSignature();
        String account = p.get("account"), password = p.get("password");
        if (empty(account) || empty(password)) {
            return json(fail(BAD_PARAM, "Account and password are required"));
        }
        if (!password.equals(p.get("confirm_password"))) {
            return json(fail(PASSWORD_DIFFERS, "The two passwords differ"));
        }
        synchronized (accounts) {
            if (accounts.containsKey(account)) {
                return json(fail(ACCOUNT_EXISTS, "Account already exists"));
            }
            Account a = newAccount(account, "morefun", account);
            a.password = password;
            a.email = p.get("email");
            return json(envelope(OK, "success", auth(a, p, ip, true)));
        }
    }

    private Reply autoLogin(Map<String, String> p) {
        // fcm_token is sent after signing, so it is not part of the signed fields
        p.remove("fcm_token");
        if (!signed(p)) return badSignature();
        Account a = findByToken(p.get("token"));
        if (a == null) {
            return json(fail(BAD_TOKEN, "Login expired, please login again"));
        }
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("platform", "android");
        d.put("account_status", a.banned ? "banned" : "normal");
        d.put("username", a.username);
        d.put("phone_bind", a.phone.isEmpty() ? 0 : 1);
        d.put("wallet", "0");
        d.put("uuid", a.uuid);
        d.put("from", a.from);
        d.put("nickname", a.nickname);
        return json(envelope(OK, "success", sign(d)));
    }

    private Reply tryLogin(Map<String, String> p, String ip) {
        if (!signed(p)) return badSignature();
        String device = p.get("device_id");
        if (empty(device)) {
            return json(fail(BAD_PARAM, "device_id is required"));
        }
        return json(envelope(OK, "success", bound("guest", device, "Guest", ip, p)));
    }

    private Reply thirdPartyLogin(Map<String, String> p, String from, String ip) {
        if (!signed(p)) return badSignature();
        String id = p.get("account");
        if (empty(id)) {
            return json(fail(BAD_PARAM, "account is required"));
        }
        String name = empty(p.get("name")) ? id : p.get("name");
        JSONObject d = bound(from, id, name, ip, p);
        Account a = accounts.get(d.getString("username"));
        if (empty(a.email) && !empty(p.get("email"))) a.email = p.get("email");
        return json(envelope(OK, "success", d));
    }

    /** Logs in the account bound to a device or an outside id, creating it the first time. */
    private JSONObject bound(String from, String id, String name, String ip, Map<String, String> p) {
        synchronized (accounts) {
            String username = logins.get(from + ":" + id);
            boolean created = username == null;
            Account a = created ? newAccount(null, from, name) : accounts.get(username);
            if (created) logins.put(from + ":" + id, a.username);
            return auth(a, p, ip, created);
        }
    }

    private Reply forgotPassword(Map<String, String> p) {
        if (!signed(p)) return badSignature();
        String email = p.get("email");
        for (Account a : accounts.values()) {
            if (a.password != null && !empty(email) && email.equalsIgnoreCase(a.email)) {
                mails.add(email + ": reset the password of " + a.username);
                return json(envelope(OK, "The reset mail has been sent", email));
            }
        }
        return json(fail(EMAIL_UNKNOWN, "No account uses this email"));
    }

    private Reply sendCode(Map<String, String> p) {
        if (!signed(p)) return badSignature();
        Account a = findByToken(p.get("token"));
        if (a == null || !a.username.equals(p.get("username"))) {
            return json(fail(BAD_TOKEN, "Login expired, please login again"));
        }
        String phone = p.get("phone");
        if (empty(phone) || !phone.matches("[0-9]{4,15}")) {
            return json(fail(BAD_PARAM, "Invalid phone number"));
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String dial = p.get("dialcode") == null ? "" : p.get("dialcode");
        phoneCodes.put(p.get("token"), new String[]{dial + phone, code});
        lastPhoneCode = code;
        if (verbose) System.out.println("[platform] SMS to " + dial + phone + ": code " + code);
        return json(envelope(OK, "The code has been sent", null));
    }

    private Reply associatePhone(Map<String, String> p) {
        if (!signed(p)) return badSignature();
        Account a = findByToken(p.get("token"));
        if (a == null) {
            return json(fail(BAD_TOKEN, "Login expired, please login again"));
        }
        String[] sent = phoneCodes.get(p.get("token"));
        if (sent == null || !sent[1].equals(p.get("code"))) {
            return json(fail(BAD_CODE, "Invalid verification code"));
        }
        phoneCodes.remove(p.get("token"));
        a.phone = sent[0];
        return json(envelope(OK, "The phone is bound", null));
    }

    private Reply getGpOrder(Map<String, String> p) {
        if (!signed(p)) return badSignature();
        Account a = findByToken(p.get("token"));
        if (a == null || !a.uuid.equals(p.get("uuid"))) {
            return json(fail(BAD_TOKEN, "Login expired, please login again"));
        }
        if (empty(p.get("product_id"))) {
            return json(fail(BAD_PARAM, "product_id is required"));
        }
        Order o = new Order();
        o.orderId = "GP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", serial.incrementAndGet());
        o.uuid = a.uuid;
        o.productId = p.get("product_id");
        o.extInfo = p.get("extInfo");
        orders.put(o.orderId, o);
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("order_id", o.orderId);
        return json(envelope(OK, "success", sign(d)));
    }

    /** Verifies a store purchase against its order; only a verified purchase is answered "ok". */
    private Reply gpgpNotify(Map<String, String> p) {
        if (!signed(p)) return badSignature();
        Order o = orders.get(String.valueOf(p.get("order_id")));
        if (o == null) {
            return json(fail(NO_ORDER, "Order not found"));
        }
        String problem = checkPurchase(o, p.get("originalJson"), p.get("signatures"));
        if (problem != null) {
            return json(fail(BAD_PARAM, problem));
        }
        synchronized (orders) {
            String token = JSON.parseObject(p.get("originalJson")).getString("purchaseToken");
            for (Order other : orders.values()) {
                if (other != o && token.equals(other.purchaseToken)) {
                    return json(fail(BAD_PARAM, "Purchase already used by order " + other.orderId));
                }
            }
            o.purchaseToken = token;
            o.notified = true;
        }
        return new Reply(200, "text/plain", "ok");
    }

    private String checkPurchase(Order o, String originalJson, String signature) {
        if (empty(originalJson) || signature == null || !signature.equals(signPurchase(originalJson))) {
            return "Purchase signature invalid";
        }
        JSONObject purchase;
        try {
            purchase = JSON.parseObject(originalJson);
        } catch (Exception e) {
            return "Purchase unreadable";
        }
        JSONArray ids = purchase.getJSONArray("productIds");
        String product = ids == null ? purchase.getString("productId") : ids.isEmpty() ? null : ids.getString(0);
        if (!o.productId.equals(product)) {
            return "Purchase is not for the order's product";
        }
        if (purchase.getIntValue("purchaseState") != 0) {
            return "Purchase not completed";
        }
        if (empty(purchase.getString("purchaseToken"))) {
            return "Purchase has no token";
        }
        return null;
    }

    private Reply log(Map<String, String> p) {
        if (!signed(p)) return badSignature();
        Order o = orders.get(String.valueOf(p.get("order_id")));
        if (o == null) {
            return json(fail(NO_ORDER, "Order not found"));
        }
        purchaseLogs.add(new JSONObject(new HashMap<>(p)));
        return json(envelope(LOG_ACCEPTED, "Log received", null));
    }

    /** One agreement by type (terms, policy, rules), or the whole agreement page without a type. */
    private Reply agreement(Map<String, String> p) {
        String type = p.get("type");
        StringBuilder page = new StringBuilder();
        for (String[] part : AGREEMENTS) {
            if (type == null || type.equals(part[0])) {
                page.append("<h3>").append(part[1]).append("</h3><p>").append(part[1]).append(" of app ")
                        .append(html(p.get("app_id"))).append(".</p>");
            }
        }
        if (page.length() == 0) {
            return new Reply(404, "text/plain", "Unknown agreement: " + type);
        }
        return new Reply(200, "text/html", page.toString());
    }

    private JSONObject country(String ip) {
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("ip", ip);
        d.put("country_code", countryCode);
        d.put("country_name", countryName);
        return d;
    }

    private Reply csMsgNew(Map<String, String> p) {
        Account a = empty(p.get("username")) ? null : accounts.get(p.get("username"));
        if (a == null) {
            return json(fail(BAD_PARAM, "Unknown user"));
        }
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("total", a.msgCs + a.msgHub);
        d.put("msg_cs", a.msgCs);
        d.put("msg_hub", a.msgHub);
        d.put("banned", a.banned ? "Y" : "N");
        return json(envelope(OK, "success", d));
    }

    private Reply xtjInit(Map<String, String> p) {
        if (empty(p.get("app_id")) || empty(p.get("device_id"))) {
            return json(fail(BAD_PARAM, "app_id and device_id are required"));
        }
        String token = "xtj" + Long.toHexString(random.nextLong());
        xtjTokens.put(token, Boolean.TRUE);
        JSONObject d = new JSONObject();
        d.put("token", token);
        return json(envelope(XTJ_OK, "success", d));
    }

    private Reply xtjEvent(Map<String, String> p) {
        if (p.get("token") == null || !xtjTokens.containsKey(p.get("token"))) {
            return json(fail(XTJ_BAD_TOKEN, "Invalid analytics token"));
        }
        JSONObject e = new JSONObject(new LinkedHashMap<>());
        e.put("event", p.get("event"));
        try {
            e.put("data", JSON.parseObject(p.get("data")));
        } catch (Exception bad) {
            return json(fail(BAD_PARAM, "data is not JSON"));
        }
        events.add(e);
        return json(envelope(XTJ_OK, "success", null));
    }

    /** The web pages the SDK opens (customer service, user centre, Facebook page, game hub). */
    private Reply page(String name, Map<String, String> p) {
        if (!Arrays.asList("customer", "user_center", "facebook", "gamehub").contains(name)) {
            return new Reply(404, "text/plain", "Not found: " + PAGE + name);
        }
        Account a = findByToken(p.get("token"));
        if (name.equals("customer") && a != null) {
            a.msgCs = 0;
        }
        return new Reply(200, "text/html", "<html><head><title>" + html(name) + "</title></head><body><h3>"
                + html(name) + "</h3><p>" + (a == null ? "guest" : html(a.nickname)) + "</p></body></html>");
    }

    private Reply webLoginPage() {
        return new Reply(200, "text/html", "<html><body><h3>Google</h3><input id=\"e\" type=\"email\">"
                + "<button onclick=\"Morefun.GG_Login(document.getElementById('e').value,'web','local')\">Sign in</button>"
                + "</body></html>");
    }

    //================ helpers ==========================

    private Account newAccount(String username, String from, String nickname) {
        Account a = new Account();
        int n = serial.incrementAndGet();
        a.username = username != null ? username : from + "_" + (100000 + n);
        a.uuid = String.valueOf(10000000 + n);
        a.from = from;
        a.nickname = nickname;
        accounts.put(a.username, a);
        return a;
    }

    private Account accountByLogin(String account) {
        Account a = empty(account) ? null : accounts.get(account);
        return a != null && "morefun".equals(a.from) ? a : null;
    }

    /** The signed login answer (app.model.AuthRequest) with a fresh token. */
    private JSONObject auth(Account a, Map<String, String> p, String ip, boolean created) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, a.username);
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        d.putAll(country(ip));
        d.put("app_id", p.get("app_id") == null ? "" : p.get("app_id"));
        d.put("from", a.from);
        d.put("token", token);
        d.put("username", a.username);
        d.put("new", created ? 1 : 0);
        return sign(d);
    }

    /** Signs a payload the way the SDK's ResponseCallback checks it (Crypto.a): over every other field. */
    private JSONObject sign(JSONObject d) {
        d.put("signature", Crypto.sign(d, appKey));
        return d;
    }

    /** Checks a request's signature, computed by the SDK (Crypto.signParams) over every other field it sent. */
    private boolean signed(Map<String, String> p) {
        return p.get("signature") != null && p.get("signature").equals(Crypto.sign(p, appKey));
    }

    private Reply badSignature() {
        return json(fail(BAD_SIGNATURE, "signature error"));
    }

    private JSONObject envelope(int code, String message, Object data) {
        JSONObject e = new JSONObject(new LinkedHashMap<>());
        e.put("status", "success");
        e.put("serverTime", System.currentTimeMillis() / 1000);
        e.put("serverVersion", "1.0");
        e.put("messageCode", code);
        e.put("message", message);
        e.put("data", data);
        return e;
    }

    private JSONObject fail(int code, String message) {
        JSONObject e = envelope(code, message, null);
        e.put("status", "fail");
        return e;
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, "application/json", JSON.toJSONString(o));
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (buf.size() > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(buf.toString(StandardCharsets.UTF_8), p);
            }
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static String describe(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().equals("signature")) continue;
            String v = e.getKey().contains("password") ? "***" : String.valueOf(e.getValue());
            sb.append(e.getKey()).append('=').append(v.length() > 40 ? v.substring(0, 40) + "..." : v).append(' ');
        }
        return sb.toString().trim();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static final class Reply {
        final int code;
        final String type, body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    public static void main(String[] args) {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        s.verbose = true;
        System.out.println("[platform] listening on " + s.baseUrl() + " (account " + TEST_ACCOUNT + " / " + TEST_PASSWORD + ")");
    }
}
