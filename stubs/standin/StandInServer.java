/*
 * Stand-in for the SDKs' game servers, used by the tests and the example. It is not part of the SDKs.
 *
 * One small HTTP server (JDK com.sun.net.httpserver) bound to 127.0.0.1 only; it does no networking
 * beyond loopback. start() also sets http.proxyHost/http.proxyPort, so the SDKs' HttpURLConnection
 * requests to their fixed hosts (the SDK user and pay hosts, the msdk framework, auth and report
 * hosts, the TY SDK's server and its pay page's 充值记录 host) arrive here as proxy requests. https
 * requests take https.proxyHost/https.proxyPort: a loopback tunnel answers their CONNECT and hands the
 * bytes to an HttpsServer whose certificate (made by the JDK's keytool at start, naming every routed
 * host) the JVM's default HttpsURLConnection factory is set to trust, as a test device trusts its
 * test CA; the SDKs' own certificate and host checks stay. Accounts,
 * tokens, phone codes, roles, real-name data, wallets and orders live in memory; every answer is
 * computed from the request and that state.
 *
 * Adding an endpoint: write a method Reply name(Req r) and add one route(...) line in the static block.
 */
package standin;

import com.belvazo.msdk.utils.ZipString;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.util.SdkUrl;
import com.sdk.tysdk.handle.NetHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {

    public static final String GAME_APPID = "1001";
    public static final String GAME_NAME = "示例游戏";
    public static final String DEFAULT_CHANNEL = "yxchannelmain";

    public static final String USER_HOST = "sdk.user.a.sample.example";
    public static final String PAY_HOST = "sdk.pay.a.sample.example";
    public static final String USER_URL = "http://" + USER_HOST;
    public static final String PAY_URL = "http://" + PAY_HOST;

    /** com.belvazo hosts: the msdk framework (RequestManager), auth and report (AuthRequestHelper). */
    public static final String MSDK_HOST = "msdk.sdk.example";
    public static final String AUTH_HOST = "api.sdk.example";
    public static final String REPORT_HOST = "report.sdk.example";
    /** The msdk framework sign key as its config stores it (Base64 of gzip); decoded with ZipString. */
    public static final String FW_KEY_STORED = "H4sIAAAAAAAC/0tKzSlLrMqPzy1OyY5PSc3Nj89OrQQAzGP7jBUAAAA=";
    /** Minutes an unverified user may play before the forced real-name page; the limit of a verified user's day. */
    public static final int FW_FREE_MINUTES = 60;
    public static final int FW_PLAY_LIMIT = 90;
    /** The TY SDK game (TYSDKManager.initSDK's TYParam) and its server, whose URLs are NetHandler's. */
    public static final String TY_APPID = "2001";
    public static final String TY_CLIENTID = "ty_demo_client";
    public static final String TY_CLIENTKEY = "ty_demo_key";
    public static final String TY_URL = NetHandler.BASE_URL;
    /** The TY pay page's 充值记录 link (GamePayFragment). */
    public static final String TY_PAY_HISTORY_URL = "http://sdk3.payvendor.example/gameorder/run.html";

    /** Keys of the project's authcode codec, as the callers use them (view/center, LoginHomeDialog). */
    public static final String KEY_LOGIN = "YOUR_AUTH_ENCODE_KEY";         // /login, /register/auth_phone userTemp
    public static final String KEY_REGISTER = "YOUR_REGISTER_AUTH_KEY";    // /register/user_name userTemp
    public static final String KEY_GAME_TOKEN = "AUTH_CODE_KEY_PLACEHOLDER"; // /register/auto gameToken
    public static final String KEY_PLATFORM_GAME_TOKEN = "YOUR_AUTHCODE_KEY";  // /platform/login gameToken (PlatformLogin)

    /** The QuickSDK plug-in's platformName (assets/quicksdk_config.json): its /init channelCode and openId prefix. */
    public static final String QUICK_CHANNEL = "quick";
    /** Sign keys of the pay requests, as the callers use them: /game/init (PlatformPay), pay page URL (PayWebView). */
    public static final String KEY_PAY_INIT_SIGN = "YOUR_SIGN_KEY";
    public static final String KEY_PAY_PAGE_SIGN = "YOUR_PAY_SIGN_KEY";

    // ------------------------------------------------------------------ route table

    /** One endpoint: computes the reply from the request (called with the state lock held). */
    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    /** "host path" → handler. */
    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();

    private static void route(String host, String path, Handler h) {
        ROUTES.put(host + " " + path, h);
    }

    /** Keys of the endpoints that the SDKs reach over https only; plain http does not find them. */
    private static final Set<String> TLS_ONLY = new LinkedHashSet<>();

    private static void tlsRoute(String host, String path, Handler h) {
        route(host, path, h);
        TLS_ONLY.add(host + " " + path);
    }

    private static void route(String url, Handler h) {
        URI uri = URI.create(url);
        route(uri.getHost(), uri.getPath(), h);
    }

    static {
        // user host: JSON (form POST over https)
        tlsRoute(USER_HOST, "/init", StandInServer::init);
        tlsRoute(USER_HOST, "/login", StandInServer::login);
        tlsRoute(USER_HOST, "/platform/login", StandInServer::platformLogin);
        tlsRoute(USER_HOST, "/register/auto", StandInServer::registerAuto);
        tlsRoute(USER_HOST, "/register/get_phone", StandInServer::registerGetPhone);
        tlsRoute(USER_HOST, "/register/auth_phone", StandInServer::registerAuthPhone);
        tlsRoute(USER_HOST, "/register/user_name", StandInServer::registerUserName);
        tlsRoute(USER_HOST, "/user/bind_phone/get_code", StandInServer::bindPhoneGetCode);
        tlsRoute(USER_HOST, "/user/bind_phone/auth", StandInServer::bindPhoneAuth);
        tlsRoute(USER_HOST, "/user/check/age_type", StandInServer::checkAgeType);
        tlsRoute(USER_HOST, "/user/bind_identify", StandInServer::bindIdentify);
        tlsRoute(USER_HOST, "/user/send/age_type", StandInServer::sendAgeType);
        tlsRoute(USER_HOST, "/game/role", StandInServer::gameRole);
        // user host: pages and images (GET)
        route(USER_HOST, "/page/forgot_pwd", r -> page("找回密码", "<p>请联系客服找回密码。</p>"));
        route(USER_HOST, "/page/user_clause", r -> page("用户协议", "<p>" + esc(GAME_NAME) + " 用户协议（示例）。</p>"));
        route(USER_HOST, "/page/bulletin", StandInServer::bulletinPage);
        route(USER_HOST, "/page/bulletin/detail", r -> page("公告详情", "<p>公告 " + esc(r.p("id")) + " 的详情。</p>"));
        route(USER_HOST, "/page/_6lyx_init_home", StandInServer::userCenterPage);
        route(USER_HOST, "/page/gift", r -> page("礼包", "<p>" + esc(accountLabel(r)) + " 的礼包：暂无。</p>"));
        route(USER_HOST, "/page/bind_phone", r -> page("绑定手机", "<p>" + esc(accountLabel(r)) + " 请在游戏内绑定手机。</p>"));
        route(USER_HOST, "/page/bind_identify", r -> page("实名认证", "<p>" + esc(accountLabel(r)) + " 请完成实名认证。</p>"));
        route(USER_HOST, "/img/splash_p.png", r -> png(90, 160, 0x3366cc));
        route(USER_HOST, "/img/splash_h.png", r -> png(160, 90, 0x3366cc));
        route(USER_HOST, "/img/float_account.png", r -> png(48, 48, 0xff9900));
        route(USER_HOST, "/img/float_gift.png", r -> png(48, 48, 0xcc3333));
        route(USER_HOST, "/download/game.apk", StandInServer::gameApk);
        // pay host: pages
        route(PAY_HOST, "/pay/_6lyx_init_home", StandInServer::payPage);
        // msdk framework (JSON, form POST): state 1 = ok
        route(MSDK_HOST, "/msdk/verifyToken", StandInServer::fwVerifyToken);
        route(MSDK_HOST, "/msdk/order", StandInServer::fwOrder);
        // com.belvazo auth and report (signed form POST over https), and their pages
        tlsRoute(AUTH_HOST, "/antiindulge/pcheck", StandInServer::fwPcheck);
        tlsRoute(REPORT_HOST, "/go/sdk/reportDevDuration", r -> fwReportDuration(r, false));
        tlsRoute(REPORT_HOST, "/go/sdk/reportUserDuration", r -> fwReportDuration(r, true));
        route(AUTH_HOST, "/antiindulge/page", StandInServer::fwAuthPage);
        route(AUTH_HOST, "/antiindulge/limit", r -> page("防沉迷提示", "<p>今日游戏时间已用完。</p>"
                + "<button onclick=\"fee.enClose('0','')\">退出游戏</button> <button onclick=\"fee.enClose('1','')\">知道了</button>"));
        // pay host: JSON (form POST over https)
        tlsRoute(PAY_HOST, "/game/init", StandInServer::gameInit);
        // TY SDK server (NetHandler's URLs)
        route(NetHandler.URL_INIT, StandInServer::tyInit);
        route(NetHandler.URL_ROLE, StandInServer::tyRole);
        route(NetHandler.URL_LOGIN, StandInServer::tyLogin);
        route(NetHandler.URL_REGISTER, StandInServer::tyRegister);
        route(NetHandler.URL_REALNAME, StandInServer::tyRealName);
        route(NetHandler.URL_LOGOUT, StandInServer::tyLogout);
        route(NetHandler.URL_RATE, StandInServer::tyRate);
        route(NetHandler.URL_COUPONS, StandInServer::tyCoupons);
        route(NetHandler.URL_GAME_MONEY, StandInServer::tyGameMoney);
        route(NetHandler.URL_PAY_PWD_FREE, StandInServer::tyPayPwdFree);
        route(NetHandler.URL_ALIPAY, StandInServer::tyAlipay);
        route(NetHandler.URL_WXPAY, StandInServer::tyWxPay);
        route(NetHandler.URL_WFTPAY, StandInServer::tyWftPay);
        route(NetHandler.URL_TYBPAY, StandInServer::tyTybPay);
        route(TY_URL + "/notify/alipay", StandInServer::tyNotify);
        route(TY_URL + "/page/cashier", r -> page("收银台", "<p>订单 " + esc(r.p("order_no")) + "</p>"));
        route(TY_URL + "/page/forget_paypass", r -> page("找回支付密码", "<p>请联系客服重置支付密码。</p>"));
        route(NetHandler.URL_USER_INFO, StandInServer::tyUserInfo);
        route(NetHandler.URL_PAY_ACCOUNT, StandInServer::tyPayAccount);
        route(NetHandler.URL_CHANGE_PWD, StandInServer::tyChangePwd);
        route(NetHandler.URL_SEND_CODE, StandInServer::tySendCode);
        route(NetHandler.URL_BIND_PHONE, StandInServer::tyBindPhone);
        route(NetHandler.URL_LIST, StandInServer::tyList);
        route(TY_URL + "/page/tips/currency", r -> page("宇币说明", "<p>1宇币 = 1元，可用于游戏内充值。</p>"));
        route(TY_URL + "/page/tips/integral", r -> page("积分说明", "<p>充值可获得积分。</p>"));
        route(TY_URL + "/page/tips/phone_unbind", r -> page("解绑手机", "<p>请联系客服解绑手机。</p>"));
        route(TY_URL + "/page/bind_phone", r -> page("绑定手机", "<p>请在“密码管理”中绑定手机。</p>"));
        route(TY_URL + "/page/consume_log", r -> tyOrderPage(r, "消费记录"));
        route(TY_PAY_HISTORY_URL, r -> tyOrderPage(r, "充值记录"));
    }

    /** The 消费记录 and 充值记录 pages: the paid orders of the token's account. */
    private static Reply tyOrderPage(Req r, String title) {
        String account = tyTokens.get(r.p("token"));
        StringBuilder rows = new StringBuilder();
        for (Map<String, String> order : tyOrders.values()) {
            if ("1".equals(order.get("paid")) && order.get("account").equals(account)) {
                rows.append("<li>").append(esc(order.get("order_no"))).append(" ").append(esc(order.get("money"))).append("</li>");
            }
        }
        return page(title, "<ul>" + rows + "</ul>");
    }

    // ------------------------------------------------------------------ state (guarded by STATE)

    private static final Object STATE = new Object();

    private static final class Account {
        final String name;
        String password;
        String phone;     // bound phone, null if none
        String identify;
        final Map<String, Map<String, String>> roles = new LinkedHashMap<>(); // serverId|roleId → last report

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> userTokens = new HashMap<>();   // userToken → account
    private static final Map<String, String> gameTokens = new HashMap<>();   // token (to the game) → account
    private static final Map<String, String> registerCodes = new HashMap<>(); // phone → code (/register/*)
    private static final Map<String, String> bindCodes = new HashMap<>();     // userToken|phone → code (/user/bind_phone/*)
    private static final Map<String, String> lastCodes = new HashMap<>();     // phone → last code sent
    private static final Set<String> CHANNELS = Set.of(DEFAULT_CHANNEL, QUICK_CHANNEL);
    private static final Map<String, Integer> channelPayModes = new HashMap<>(); // payWayCode → /game/init payMode
    private static final Map<String, String> channelOrders = new HashMap<>();    // channel order number → payWayCode
    private static boolean platformDialogTips;
    private static final Map<String, String> orders = new LinkedHashMap<>(); // orderNum → account (/game/init)
    private static int loginMode;
    private static boolean bulletin;
    private static int everyStatus;
    private static byte[] everyBody;
    private static boolean phoneDialogTips;
    private static boolean identifyDialogTips;
    private static String tyUpdateUrl;                                              // null: no update asked
    private static final Map<String, Map<String, String>> tyRoles = new LinkedHashMap<>(); // TY roleid → last report and its account
    private static final Map<String, String> tyAccounts = new LinkedHashMap<>();          // TY account → md5 of its password
    private static final Map<String, String> tyTokens = new HashMap<>();                  // TY token → account
    private static final Map<String, String[]> tyIdCards = new HashMap<>();               // TY account → {name, id number}
    private static final Set<String> tyExpired = new LinkedHashSet<>();                   // TY tokens that have expired
    private static int tyRealType;                                                        // login's real_type (0: no real-name step)
    private static boolean tyIdCardCanSkip;                                               // login's idcardcanskip
    private static final Map<String, TyWallet> tyWallets = new HashMap<>();               // TY account → pay state
    private static final Map<String, Map<String, String>> tyOrders = new LinkedHashMap<>(); // TY order_no → order
    private static String[] tyPayWays;                                                    // the game's pay ways
    private static double tyRate;                                                         // 1: no discount
    private static final Map<String, JSONObject> tyProfiles = new HashMap<>();            // TY account → nickname, memberlevel, integral
    private static final Map<String, String> tyPhones = new HashMap<>();                  // TY account → bound phone
    private static final Map<String, String> tyCodes = new HashMap<>();                   // TY account|phone → code sent
    private static final Map<String, List<String>> tyNews = new HashMap<>();              // TY account → its messages

    /** A framework user (by account): real-name verified or not, minutes played. */
    private static final class FwUser {
        boolean verified;
        int minutes;
    }

    private static final Map<String, String> fwTokens = new HashMap<>();  // framework token → account
    private static final Map<String, FwUser> fwUsers = new HashMap<>();
    private static boolean fwRechargeUnverified;

    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        resetLocked();
    }

    // ------------------------------------------------------------------ public calls for tests and the example

    private static final Object LIFECYCLE = new Object();
    private static HttpServer server;
    private static HttpsServer httpsServer;
    private static ServerSocket tunnel;
    private static ExecutorService executor;
    private static int port;

    /**
     * Starts on a free port of 127.0.0.1 (or returns the running port) and points http.proxy* at it,
     * and https.proxy* at the CONNECT tunnel in front of the https side.
     */
    public static int start() {
        synchronized (LIFECYCLE) {
            if (server == null) {
                try {
                    InetSocketAddress loopback = new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0);
                    HttpServer s = HttpServer.create(loopback, 0);
                    s.createContext("/", StandInServer::serve);
                    executor = Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stand-in-server");
                        t.setDaemon(true);
                        return t;
                    });
                    s.setExecutor(executor);
                    s.start();
                    server = s;
                    port = s.getAddress().getPort();
                    SSLContext tls = tlsContext();
                    HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
                    httpsServer = HttpsServer.create(loopback, 0);
                    httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
                    httpsServer.createContext("/", StandInServer::serve);
                    httpsServer.setExecutor(executor);
                    httpsServer.start();
                    tunnel = new ServerSocket(0, 50, loopback.getAddress());
                    ServerSocket t = tunnel;
                    int target = httpsServer.getAddress().getPort();
                    executor.execute(() -> tunnel(t, target));
                } catch (Exception e) {
                    throw new IllegalStateException("stand-in server did not start", e);
                }
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
            return port;
        }
    }

    /**
     * A key pair and self-signed certificate for every routed host, made with the JDK's keytool; the
     * context both presents it and trusts it.
     */
    private static SSLContext tlsContext() throws Exception {
        File store = File.createTempFile("stand-in", ".p12");
        store.delete();
        store.deleteOnExit();
        Set<String> hosts = new LinkedHashSet<>();
        for (String key : ROUTES.keySet()) {
            hosts.add("dns:" + key.substring(0, key.indexOf(' ')));
        }
        char[] pass = "stand-in".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass),
                "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=stand-in", "-ext", "SAN=" + String.join(",", hosts))
                .redirectErrorStream(true).start();
        String out = readBody(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    /** Answers each proxy CONNECT with 200, then copies bytes both ways between it and the https side. */
    private static void tunnel(ServerSocket listener, int target) {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                executor.execute(() -> {
                    try (Socket c = client; Socket https = new Socket(listener.getInetAddress(), target)) {
                        InputStream in = c.getInputStream();
                        for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0; ) {
                            last = (last << 8) | b;
                        }
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        executor.execute(() -> copy(https, c));
                        copy(c, https);
                    } catch (IOException ignored) {
                        // the client went away
                    }
                });
            } catch (Exception closed) {
                return;
            }
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // either side closed
        }
    }

    /** Stops the server and clears the proxy properties it set. The in-memory state stays (see reset()). */
    public static void stop() {
        synchronized (LIFECYCLE) {
            if (server == null) {
                return;
            }
            server.stop(0);
            httpsServer.stop(0);
            try {
                tunnel.close();
            } catch (IOException ignored) {
                // already closed
            }
            executor.shutdownNow();
            if (String.valueOf(port).equals(System.getProperty("http.proxyPort"))
                    && "127.0.0.1".equals(System.getProperty("http.proxyHost"))) {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
            }
            server = null;
            httpsServer = null;
            tunnel = null;
            executor = null;
            port = 0;
        }
    }

    /** Clears all accounts, tokens and codes and restores every setting to its default. */
    public static void reset() {
        synchronized (STATE) {
            resetLocked();
        }
    }

    /** Seeds an account (replacing one of the same name). */
    public static void registerAccount(String account, String password) {
        synchronized (STATE) {
            accounts.put(account, new Account(account, password));
        }
    }

    /** True if the account exists. */
    public static boolean hasAccount(String account) {
        synchronized (STATE) {
            return accounts.containsKey(account);
        }
    }

    /** The phone bound to the account, or null. */
    public static String boundPhone(String account) {
        synchronized (STATE) {
            Account a = accounts.get(account);
            return a == null ? null : a.phone;
        }
    }

    /** The ID number bound to the account by real-name, or null. */
    public static String boundIdentify(String account) {
        synchronized (STATE) {
            Account a = accounts.get(account);
            return a == null ? null : a.identify;
        }
    }

    /** The last report kept for the account's role (serverId, roleId), or null. */
    public static Map<String, String> role(String account, String serverId, String roleId) {
        synchronized (STATE) {
            Account a = accounts.get(account);
            Map<String, String> role = a == null ? null : a.roles.get(serverId + "|" + roleId);
            return role == null ? null : new HashMap<>(role);
        }
    }

    /** The last verification code sent to this phone (register or bind), or null. */
    public static String lastPhoneCode(String phone) {
        synchronized (STATE) {
            return lastCodes.get(phone);
        }
    }

    /** /init loginMode: 1 = SDK login screen (default), 2 = channel login. */
    public static void setLoginMode(int mode) {
        synchronized (STATE) {
            loginMode = mode;
        }
    }

    /**
     * From now on every request, http or https, gets this status and body, sent without a length
     * (chunked), as from a broken gateway; status 0 (the default) answers normally again.
     */
    public static void setEveryAnswer(int status, byte[] body) {
        synchronized (STATE) {
            everyStatus = status;
            everyBody = body;
        }
    }

    /** When on, /init answers a non-empty bulletinUrl (default off). */
    public static void setBulletin(boolean on) {
        synchronized (STATE) {
            bulletin = on;
        }
    }

    /** When on, login replies carry phoneDialogTips for accounts without a bound phone (default off). */
    public static void setPhoneDialogTips(boolean on) {
        synchronized (STATE) {
            phoneDialogTips = on;
        }
    }

    /** /game/init payMode for requests with this payWayCode (other codes: 1, the SDK's own pay page). */
    public static void setChannelPayMode(String payWayCode, int payMode) {
        synchronized (STATE) {
            channelPayModes.put(payWayCode, payMode);
        }
    }

    /** The payWayCode of the /game/init request that issued this channel order number, or null. */
    public static String payWayCodeOfOrder(String orderNum) {
        synchronized (STATE) {
            return channelOrders.get(orderNum);
        }
    }

    /** When on, /platform/login replies carry dialogTips (bind phone) for accounts without a bound phone (default off). */
    public static void setPlatformDialogTips(boolean on) {
        synchronized (STATE) {
            platformDialogTips = on;
        }
    }

    /** When on, login replies carry identifyDialogTips (default off). */
    public static void setIdentifyDialogTips(boolean on) {
        synchronized (STATE) {
            identifyDialogTips = on;
        }
    }

    /** Sets a framework user's real-name state. */
    public static void setFwVerified(String account, boolean verified) {
        synchronized (STATE) {
            fwUser(account).verified = verified;
        }
    }

    /** Sets the minutes a framework user has played (each duration report adds one). */
    public static void setFwMinutes(String account, int minutes) {
        synchronized (STATE) {
            fwUser(account).minutes = minutes;
        }
    }

    public static int fwMinutes(String account) {
        synchronized (STATE) {
            return fwUser(account).minutes;
        }
    }

    /** Whether an unverified user may still recharge (default no). */
    public static void setFwRechargeUnverified(boolean allow) {
        synchronized (STATE) {
            fwRechargeUnverified = allow;
        }
    }

    /** TY init answers status 2 (update) with this package URL; null (the default) answers 1. */
    public static void setTyUpdateUrl(String url) {
        synchronized (STATE) {
            tyUpdateUrl = url;
        }
    }

    /** The last role report of this TY role id (every field the SDK sent), or null. */
    public static Map<String, String> tyRole(String roleid) {
        synchronized (STATE) {
            Map<String, String> role = tyRoles.get(roleid);
            return role == null ? null : new HashMap<>(role);
        }
    }

    /** Seeds a TY SDK account (replacing one of the same name). */
    public static void registerTyAccount(String account, String password) {
        synchronized (STATE) {
            tyAccounts.put(account, NetHandler.md5(password));
        }
    }

    /** What TY login replies ask of the real-name step: real_type (0 none) and whether it can be skipped. */
    public static void setTyRealName(int realType, boolean canSkip) {
        synchronized (STATE) {
            tyRealType = realType;
            tyIdCardCanSkip = canSkip;
        }
    }

    /** Expires every token of this TY account: requests carrying one are answered status 401 (登录过期). */
    public static void expireTyTokens(String account) {
        synchronized (STATE) {
            tyTokens.entrySet().removeIf(e -> e.getValue().equals(account) && tyExpired.add(e.getKey()));
        }
    }

    /** Whether this TY account holds a token (logged in and not logged out or expired). */
    public static boolean tySignedIn(String account) {
        synchronized (STATE) {
            return tyTokens.containsValue(account);
        }
    }

    /** The real name and ID number this TY account registered, or null. */
    public static String[] tyIdCard(String account) {
        synchronized (STATE) {
            return tyIdCards.get(account);
        }
    }

    /** The TY game's pay ways (GamePayFragment constants, in order) and rate (0.9: 10% off for the non-宇币 ways). */
    public static void setTyPayWays(double rate, String... ways) {
        synchronized (STATE) {
            tyRate = rate;
            tyPayWays = ways.clone();
        }
    }

    /** Seeds a TY account's profile: nickname (null: none), member level and points. */
    public static void setTyProfile(String account, String nickname, int memberlevel, int integral) {
        synchronized (STATE) {
            JSONObject p = new JSONObject();
            put(p, "nickname", nickname);
            put(p, "memberlevel", memberlevel);
            put(p, "integral", String.valueOf(integral));
            tyProfiles.put(account, p);
        }
    }

    /** Gives a TY account its 宇币 balance and pay password (null: none; password-free stays off). */
    public static void setTyWallet(String account, String tyb, String payPass) {
        synchronized (STATE) {
            TyWallet w = tyWallet(account);
            w.tyb = new BigDecimal(tyb);
            w.payPass = payPass;
        }
    }

    /** Gives a TY account a coupon: type 1 first recharge, 4 points ×value, 5 宇币, 6 recharge deduction; usable from condition 元. */
    public static void addTyCoupon(String account, int id, int type, double value, String condition) {
        synchronized (STATE) {
            JSONObject c = new JSONObject();
            put(c, "id", id);
            put(c, "type", type);
            put(c, "value", value);
            put(c, "condition", condition);
            put(c, "title", "满" + condition + "元可用");
            put(c, "content", "优惠券 " + id);
            put(c, "end_time", LocalDate.now().plusDays(30) + " 23:59:59");
            put(c, "not_get", 0);
            tyWallet(account).coupons.put(id, c);
        }
    }

    /** The TY account's 宇币 balance as text ("0" for an account without one). */
    public static String tyBalance(String account) {
        synchronized (STATE) {
            return tyWallet(account).tyb.toPlainString();
        }
    }

    /** The TY account's coupon ids still unused. */
    public static Set<Integer> tyCouponIds(String account) {
        synchronized (STATE) {
            return new LinkedHashSet<>(tyWallet(account).coupons.keySet());
        }
    }

    /** The last TY order (every field the SDK sent, plus account, order_no and paid), or null. */
    public static Map<String, String> lastTyOrder() {
        synchronized (STATE) {
            Map<String, String> last = null;
            for (Map<String, String> o : tyOrders.values()) {
                last = o;
            }
            return last == null ? null : new HashMap<>(last);
        }
    }

    /** The phone bound to this TY account, or null. */
    public static String tyPhone(String account) {
        synchronized (STATE) {
            return tyPhones.get(account);
        }
    }

    private static void resetLocked() {
        everyStatus = 0;
        fwTokens.clear();
        fwUsers.clear();
        fwRechargeUnverified = false;
        tyUpdateUrl = null;
        tyIdCards.clear();
        tyExpired.clear();
        tyRealType = 0;
        tyIdCardCanSkip = false;
        tyRoles.clear();
        tyAccounts.clear();
        tyTokens.clear();
        tyWallets.clear();
        tyOrders.clear();
        tyPayWays = new String[] {"gamepay", "alipay", "officialweixin"};
        tyRate = 1;
        tyProfiles.clear();
        tyPhones.clear();
        tyCodes.clear();
        tyNews.clear();
        accounts.clear();
        userTokens.clear();
        gameTokens.clear();
        registerCodes.clear();
        bindCodes.clear();
        lastCodes.clear();
        orders.clear();
        channelPayModes.clear();
        channelOrders.clear();
        platformDialogTips = false;
        loginMode = 1;
        bulletin = false;
        phoneDialogTips = false;
        identifyDialogTips = false;
    }

    // ------------------------------------------------------------------ TY SDK endpoints

    /** A TY request is the demo game's when its ids match and sign = md5(appid + clientid + time + key). */
    private static boolean tySigned(Req r) throws Exception {
        String sign = NetHandler.md5(r.p("appid") + r.p("clientid") + r.p("time") + TY_CLIENTKEY);
        return TY_APPID.equals(r.p("appid")) && TY_CLIENTID.equals(r.p("clientid")) && sign.equals(r.p("sign"));
    }

    private static Reply tyInit(Req r) throws Exception {
        if (!tySigned(r)) {
            return fail("游戏不存在或签名错误(appid: " + r.p("appid") + ")");
        }
        JSONObject o = ok(tyUpdateUrl == null ? "初始化成功" : "请更新游戏");
        put(o, "status", tyUpdateUrl == null ? 1 : 2);
        JSONObject d = new JSONObject();
        put(d, "packageurl", tyUpdateUrl);
        put(d, "tips_currency", TY_URL + "/page/tips/currency");
        put(d, "tips_integral", TY_URL + "/page/tips/integral");
        put(d, "tips_phone_unbind", TY_URL + "/page/tips/phone_unbind");
        put(d, "jifenjieshao", "每充值1元可获得积分，积分可在商城使用。");
        put(d, "vipjieshao", "累计充值提升VIP等级。");
        put(d, "noalipay_text", "请在平台App内使用支付宝支付");
        put(d, "nowechat_text", "请在平台App内使用微信支付");
        JSONArray items = new JSONArray();
        String[][] grid = {{"绑定手机", TY_URL + "/page/bind_phone", ""}, {"我的消息", "", "message"},
                {"小号管理", "", "subAccount"}, {"密码管理", "", "password"}, {"切换账号", "", "switch"}};
        for (String[] g : grid) {
            items.put(new JSONObject().put("title", g[0]).put("url", g[1]).put("action", g[2]));
        }
        put(d, "new_main_item", items);
        put(d, "indexconfig", new JSONArray().put(new JSONObject().put("title", "消费记录").put("httpurl", TY_URL + "/page/consume_log")));
        put(o, "data", d);
        return Reply.json(o);
    }

    /** The password comes as its md5; the reply carries a new token and the user. */
    private static Reply tyLogin(Req r) throws Exception {
        String password = tyAccounts.get(r.p("username"));
        if (!tySigned(r) || password == null || !password.equals(r.p("password"))) {
            return fail("账号或密码错误");
        }
        return tySession(r.p("username"), "登录成功");
    }

    /** A new token for the account, the user and what the real-name step needs. */
    private static Reply tySession(String account, String msg) {
        String token = newToken();
        tyTokens.put(token, account);
        String[] idCard = tyIdCards.get(account);
        JSONObject d = new JSONObject();
        put(d, "token", token);
        put(d, "username", account);
        put(d, "nickname", account);
        put(d, "avatar", "");
        put(d, "phone", "");
        put(d, "name", idCard == null ? "" : idCard[0]);
        put(d, "identity", idCard == null ? "" : idCard[1]);
        put(d, "real_type", tyRealType);
        put(d, "hasidcard", idCard == null ? 0 : 1);
        put(d, "idcardcanskip", tyIdCardCanSkip ? 1 : 0);
        return tyData(msg, d);
    }

    /** A TY account's pay state: 宇币, pay password, password-free (1) and unused coupons by id. */
    private static final class TyWallet {
        BigDecimal tyb = BigDecimal.ZERO;
        String payPass;
        int pwdFree;
        final Map<Integer, JSONObject> coupons = new LinkedHashMap<>();
    }

    private static TyWallet tyWallet(String account) {
        return tyWallets.computeIfAbsent(account, k -> new TyWallet());
    }

    /** The password comes as its md5 (as at login); a new account is logged in at once. */
    private static Reply tyRegister(Req r) throws Exception {
        String account = r.p("username");
        if (!tySigned(r)) {
            return fail("签名错误");
        }
        if (!account.matches("[A-Za-z0-9_]{4,16}")) {
            return fail("账号为4-16位字母、数字或下划线");
        }
        if (tyAccounts.containsKey(account)) {
            return fail("账号已存在");
        }
        tyAccounts.put(account, r.p("password"));
        return tySession(account, "注册成功");
    }

    /** The token's account, or null (an expired token also gives null). */
    private static String tyAccount(Req r) throws Exception {
        return tySigned(r) ? tyTokens.get(r.p("token")) : null;
    }

    private static Reply tyExpiredOr(Req r, String msg) {
        if (!tyExpired.contains(r.p("token"))) {
            return fail(msg);
        }
        return Reply.json(status(NetHandler.STATUS_TOKEN_EXPIRED, "登录过期"));
    }

    private static Reply tyRealName(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return tyExpiredOr(r, "请先登录");
        }
        String identity = r.p("identity").toUpperCase();
        LocalDate birth = idBirth(identity);
        if (!isRealName(r.p("name"))) {
            return fail("请输入2-10个汉字的真实姓名");
        }
        if (birth == null) {
            return fail("身份证号码格式错误");
        }
        tyIdCards.put(account, new String[] {r.p("name"), identity});
        return tyData("实名认证成功", new JSONObject().put("name", r.p("name")).put("identity", identity));
    }

    private static Reply tyLogout(Req r) throws Exception {
        if (tyAccount(r) == null) {
            return tyExpiredOr(r, "请先登录");
        }
        tyTokens.remove(r.p("token"));
        return Reply.json(ok("已退出登录"));
    }

    /** The pay page: the game's ways and rate, the account's coupons, 1 point per 元. */
    private static Reply tyRate(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        JSONObject d = new JSONObject();
        put(d, "payway", new JSONArray(Arrays.asList(tyPayWays)));
        put(d, "rate", tyRate);
        put(d, "coupon", new JSONArray(tyWallet(account).coupons.values()));
        put(d, "bonus_points", 1);
        put(d, "platform_discount_type", tyRate < 1 ? 1 : 0);
        return tyData("ok", d);
    }

    private static Reply tyCoupons(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        return tyData("ok", new JSONArray(tyWallet(account).coupons.values()));
    }

    private static Reply tyGameMoney(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        JSONObject o = ok("ok");
        put(o, "remain", tyWallet(account).tyb.toPlainString());
        return Reply.json(o);
    }

    /** free=1 with the right pay password turns password-free 宇币 pay on. */
    private static Reply tyPayPwdFree(Req r) throws Exception {
        String account = tyAccount(r);
        TyWallet w = account == null ? null : tyWallet(account);
        if (w == null || !"1".equals(r.p("free")) || !(w.pwdFree == 1 || r.p("pass").equals(w.payPass))) {
            return fail("设置失败");
        }
        w.pwdFree = 1;
        return Reply.json(ok("已开启免密支付"));
    }

    /** Keeps the order the request describes (unpaid); its coupon must be the account's. null: no such coupon. */
    private static Map<String, String> tyNewOrder(Req r, String account) {
        if (!"0".equals(r.p("coupon_id")) && !tyWallet(account).coupons.containsKey(Integer.valueOf(r.p("coupon_id")))) {
            return null;
        }
        Map<String, String> order = new HashMap<>(r.params);
        order.put("account", account);
        order.put("order_no", "TY" + randomText(14, "0123456789"));
        order.put("paid", "0");
        tyOrders.put(order.get("order_no"), order);
        return order;
    }

    /** alipay: the PayTask order string (with the notify URL); the H5 ways: the cashier URL. */
    private static Reply tyAlipay(Req r) throws Exception {
        String account = tyAccount(r);
        Map<String, String> order = account == null ? null : tyNewOrder(r, account);
        if (order == null) {
            return fail(account == null ? "登录已失效，请重新登录" : "优惠券不可用");
        }
        JSONObject d = new JSONObject();
        put(d, "orderinfo", "out_trade_no=" + order.get("order_no") + "&total_amount=" + r.p("price")
                + "&notify_url=" + TY_URL + "/notify/alipay");
        put(d, "url", TY_URL + "/page/cashier?order_no=" + order.get("order_no"));
        return tyData("下单成功", d);
    }

    private static Reply tyWxPay(Req r) throws Exception {
        String account = tyAccount(r);
        Map<String, String> order = account == null ? null : tyNewOrder(r, account);
        if (order == null) {
            return fail(account == null ? "登录已失效，请重新登录" : "优惠券不可用");
        }
        return tyData("下单成功", new JSONObject().put("officialweixinconfig", TY_URL + "/page/cashier?order_no=" + order.get("order_no")));
    }

    /** spay_small: the mini-program order; z_pay_wei_xin: the URL-encoded cashier URL; else the SwiftPass order. */
    private static Reply tyWftPay(Req r) throws Exception {
        String account = tyAccount(r);
        Map<String, String> order = account == null ? null : tyNewOrder(r, account);
        if (order == null) {
            return fail(account == null ? "登录已失效，请重新登录" : "优惠券不可用");
        }
        String no = order.get("order_no");
        JSONObject d = new JSONObject();
        put(d, "spayconfig", new JSONObject().put("token_id", no).put("wx_app_id", "wx" + TY_APPID)
                .put("wx_mini_id", "gh_" + TY_APPID).put("wx_mini_type", "0"));
        put(d, "zpayconfig", new JSONObject().put("url",
                URLEncoder.encode(TY_URL + "/page/cashier?order_no=" + no, "UTF-8")));
        put(d, "pay_info", "order_no=" + no);
        put(d, "payamount", r.p("price"));
        put(d, "token_id", no);
        put(d, "order_no", no);
        return tyData("下单成功", d);
    }

    /** 宇币 pay: the pay password unless password-free and none given; price comes off the balance, the coupon is used. */
    private static Reply tyTybPay(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        TyWallet w = tyWallet(account);
        if (!(w.pwdFree == 1 && r.p("pass").isEmpty()) && !r.p("pass").equals(w.payPass)) {
            return fail("支付密码错误");
        }
        BigDecimal price = new BigDecimal(r.p("price"));
        if (price.compareTo(w.tyb) > 0) {
            return fail("宇币余额不足");
        }
        Map<String, String> order = tyNewOrder(r, account);
        if (order == null) {
            return fail("优惠券不可用");
        }
        w.coupons.remove(Integer.valueOf(r.p("coupon_id")));
        w.tyb = w.tyb.subtract(price);
        order.put("paid", "1");
        return Reply.json(ok("支付成功"));
    }

    /** Alipay's notice that an order is paid: it is marked paid, its coupon used; a 宇币 recharge (attach tyb_recharge) adds money 宇币. */
    private static Reply tyNotify(Req r) {
        Map<String, String> order = tyOrders.get(r.p("out_trade_no"));
        if (order == null || !"0".equals(order.get("paid"))) {
            return fail("订单不存在或已支付");
        }
        order.put("paid", "1");
        TyWallet w = tyWallet(order.get("account"));
        w.coupons.remove(Integer.valueOf(order.get("coupon_id")));
        if ("tyb_recharge".equals(order.get("attach"))) {
            w.tyb = w.tyb.add(new BigDecimal(order.get("money")));
        }
        return Reply.json(ok("success"));
    }

    private static Reply tyRole(Req r) throws Exception {
        if (!tySigned(r)) {
            return fail("签名错误");
        }
        if (tyExpired.contains(r.p("token"))) {
            return tyExpiredOr(r, "");
        }
        if (r.p("roleid").isEmpty()) {
            return fail("roleid为空");
        }
        Map<String, String> role = new HashMap<>(r.params);
        role.put("account", tyTokens.get(r.p("token")));
        tyRoles.put(r.p("roleid"), role);
        return Reply.json(ok("角色信息已保存"));
    }

    private static JSONObject tyProfile(String account) {
        JSONObject p = tyProfiles.get(account);
        return p != null ? p : new JSONObject();
    }

    private static Reply tyData(String msg, Object data) {
        JSONObject o = ok(msg);
        put(o, "data", data);
        return Reply.json(o);
    }

    private static Reply tyUserInfo(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        JSONObject p = tyProfile(account);
        JSONObject d = new JSONObject();
        put(d, "username", account);
        put(d, "nickname", p.optString("nickname", account));
        put(d, "avatar", "");
        put(d, "phone", tyPhones.getOrDefault(account, ""));
        put(d, "memberlevel", p.optInt("memberlevel"));
        put(d, "couponRedDot", tyWallet(account).coupons.isEmpty() ? 0 : 1);
        return tyData("ok", d);
    }

    /** 宇币, points and the number of coupons of the token's account. */
    private static Reply tyPayAccount(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        TyWallet w = tyWallet(account);
        JSONObject d = new JSONObject();
        put(d, "usertyb", w.tyb.toPlainString());
        put(d, "integral", tyProfile(account).optString("integral", "0"));
        put(d, "coupon_num", String.valueOf(w.coupons.size()));
        put(d, "pay_pwd_free", w.pwdFree);
        return tyData("ok", d);
    }

    private static Reply tyChangePwd(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        if (!r.p("oldpwd").equals(tyAccounts.get(account))) {
            return fail("原密码错误");
        }
        tyAccounts.put(account, r.p("newpwd"));
        tyNews.computeIfAbsent(account, k -> new ArrayList<>()).add("您的登录密码已修改");
        return Reply.json(ok("修改成功"));
    }

    private static Reply tySendCode(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        String phone = r.p("phone");
        if (!isPhone(phone)) {
            return fail("手机号格式错误");
        }
        if (tyPhones.containsValue(phone)) {
            return fail("该手机号已被绑定");
        }
        tyCodes.put(account + "|" + phone, newCode(phone));
        return Reply.json(ok("验证码已发送"));
    }

    private static Reply tyBindPhone(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        String code = tyCodes.get(account + "|" + r.p("phone"));
        if (code == null || !code.equals(r.p("code"))) {
            return fail("验证码错误");
        }
        tyCodes.remove(account + "|" + r.p("phone"));
        tyPhones.put(account, r.p("phone"));
        tyNews.computeIfAbsent(account, k -> new ArrayList<>()).add("您已绑定手机 " + r.p("phone"));
        return Reply.json(ok("绑定成功"));
    }

    /**
     * The user centre's lists: news (the account's messages), subaccount (the roles reported
     * for it), gift (one per member level), action (an opening event per server it plays on).
     */
    private static Reply tyList(Req r) throws Exception {
        String account = tyAccount(r);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        JSONArray rows = new JSONArray();
        Set<String> servers = new LinkedHashSet<>();
        for (Map<String, String> role : tyRoles.values()) {
            if (account.equals(role.get("account"))) {
                servers.add(role.get("serverid"));
                if (r.p("kind").equals("subaccount")) {
                    rows.put(role.get("rolename") + "（" + role.get("serverid") + "）");
                }
            }
        }
        if (r.p("kind").equals("news")) {
            rows = new JSONArray(tyNews.getOrDefault(account, new ArrayList<>()));
        } else if (r.p("kind").equals("gift")) {
            for (int level = 1; level <= tyProfile(account).optInt("memberlevel"); level++) {
                rows.put("VIP" + level + " 礼包");
            }
        } else if (r.p("kind").equals("action")) {
            for (String server : servers) {
                rows.put(server + " 区开服活动");
            }
        } else if (!r.p("kind").equals("subaccount")) {
            return fail("没有这个列表: " + r.p("kind"));
        }
        return tyData("ok", rows);
    }

    // ------------------------------------------------------------------ user host endpoints

    private static Reply init(Req r) {
        if (!GAME_APPID.equals(r.p("appid"))) {
            return fail("游戏不存在(appid: " + r.p("appid") + ")");
        }
        if (!CHANNELS.contains(r.p("channelCode"))) {
            return fail("渠道不存在(channelCode: " + r.p("channelCode") + ")");
        }
        JSONObject o = ok("初始化成功");
        put(o, "gameName", GAME_NAME);
        put(o, "loginMode", loginMode);
        put(o, "floatingMode", 1);
        put(o, "splash_p", USER_URL + "/img/splash_p.png");
        put(o, "splash_h", USER_URL + "/img/splash_h.png");
        put(o, "forgotPwdUrl", USER_URL + "/page/forgot_pwd");
        put(o, "loginFbTips", "登录即表示同意《用户协议》");
        put(o, "bulletinUrl", bulletin ? USER_URL + "/page/bulletin" : "");
        put(o, "sdkTitle", GAME_NAME);
        put(o, "userClauseUrl", USER_URL + "/page/user_clause");
        return Reply.json(o);
    }

    private static Reply login(Req r) {
        Account a = accounts.get(r.p("userName"));
        String password = new MD5Decode().authcodeDecode(r.p("userTemp"), KEY_LOGIN);
        if (a == null || password.isEmpty() || !password.equals(a.password)) {
            return fail("账号或密码错误");
        }
        return Reply.json(loginPayload(a, "登录成功"));
    }

    /** Channel login: one account per openId "<channel>_<uid>", made at its first login. */
    private static Reply platformLogin(Req r) {
        String openId = r.p("openId");
        int cut = openId.indexOf('_');
        if (cut <= 0 || cut == openId.length() - 1 || !CHANNELS.contains(openId.substring(0, cut))) {
            return fail("openId错误(" + openId + ")");
        }
        Account a = accounts.get(openId);
        if (a == null) {
            a = new Account(openId, randomText(8, "abcdefghijkmnpqrstuvwxyz23456789"));
            accounts.put(openId, a);
        }
        JSONObject o = loginPayload(a, "登录成功");
        put(o, "gameToken", new MD5Encode().authEncode(a.password, KEY_PLATFORM_GAME_TOKEN));
        if (platformDialogTips && a.phone == null) {
            JSONObject tips = new JSONObject();
            put(tips, "type", 1);
            put(tips, "isCancelTips", true);
            put(tips, "msg", "为了账号安全，请绑定手机");
            put(tips, "btnText", "去绑定");
            put(tips, "linkUrl", USER_URL + "/page/bind_phone?userToken=" + o.optString("userToken"));
            put(o, "dialogTips", tips);
        }
        return Reply.json(o);
    }

    private static Reply registerAuto(Req r) {
        String name;
        do {
            name = "yx" + randomText(8, "abcdefghijkmnpqrstuvwxyz23456789");
        } while (accounts.containsKey(name));
        String password;
        do {
            password = randomText(8, "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        } while (password.chars().distinct().count() < 2);
        Account a = new Account(name, password);
        accounts.put(name, a);
        JSONObject o = loginPayload(a, "注册成功");
        put(o, "gameToken", new MD5Encode().authEncode(password, KEY_GAME_TOKEN));
        put(o, "bindPhoneUrl", USER_URL + "/page/bind_phone?userToken=" + o.optString("userToken"));
        return Reply.json(o);
    }

    private static Reply registerGetPhone(Req r) {
        String phone = r.p("phone");
        if (!isPhone(phone)) {
            return fail("手机号格式错误");
        }
        if (phoneTaken(phone)) {
            return fail("该手机号已注册，请直接登录");
        }
        registerCodes.put(phone, newCode(phone));
        return Reply.json(ok("验证码已发送"));
    }

    private static Reply registerAuthPhone(Req r) {
        String phone = r.p("phone");
        String code = registerCodes.get(phone);
        if (code == null || !code.equals(r.p("phoneCode"))) {
            return fail("验证码错误");
        }
        if (phoneTaken(phone)) {
            return fail("该手机号已注册，请直接登录");
        }
        String password = new MD5Decode().authcodeDecode(r.p("userTemp"), KEY_LOGIN);
        if (!isPassword(password)) {
            return fail("密码须为6-20位且不含空格");
        }
        registerCodes.remove(phone);
        Account a = new Account(phone, password);
        a.phone = phone;
        accounts.put(phone, a);
        return Reply.json(loginPayload(a, "注册成功"));
    }

    private static Reply registerUserName(Req r) {
        String name = r.p("userName");
        if (!name.matches("[A-Za-z0-9_]{6,15}")) {
            return fail("账号须为6-15位字母、数字或下划线");
        }
        if (accounts.containsKey(name)) {
            return fail("该账号已被注册");
        }
        String password = new MD5Decode().authcodeDecode(r.p("userTemp"), KEY_REGISTER);
        if (!isPassword(password)) {
            return fail("密码须为6-20位且不含空格");
        }
        Account a = new Account(name, password);
        accounts.put(name, a);
        return Reply.json(loginPayload(a, "注册成功"));
    }

    private static Reply bindPhoneGetCode(Req r) {
        Account a = byUserToken(r);
        if (a == null) {
            return fail("请先登录");
        }
        String phone = r.p("phone");
        if (!isPhone(phone)) {
            return fail("手机号格式错误");
        }
        if (phone.equals(a.phone)) {
            return fail("该账号已绑定此手机号");
        }
        if (phoneTaken(phone)) {
            return fail("该手机号已被其他账号使用");
        }
        bindCodes.put(r.p("userToken") + "|" + phone, newCode(phone));
        return Reply.json(ok("验证码已发送"));
    }

    private static Reply bindPhoneAuth(Req r) {
        Account a = byUserToken(r);
        if (a == null) {
            return fail("请先登录");
        }
        String phone = r.p("phone");
        String key = r.p("userToken") + "|" + phone;
        String code = bindCodes.get(key);
        if (code == null || !code.equals(r.p("phoneCode"))) {
            return fail("验证码错误");
        }
        if (!phone.equals(a.phone) && phoneTaken(phone)) {
            return fail("该手机号已被其他账号使用");
        }
        bindCodes.remove(key);
        a.phone = phone;
        return Reply.json(ok("绑定成功"));
    }

    private static Reply checkAgeType(Req r) {
        Account a = byUserToken(r);
        if (a == null) {
            return fail("请先登录");
        }
        JSONObject o = ok("查询成功");
        put(o, "ageType", a.identify == null ? 0 : ageType(birthDate(a.identify)));
        return Reply.json(o);
    }

    private static Reply bindIdentify(Req r) {
        Account a = byUserToken(r);
        if (a == null) {
            return fail("请先登录");
        }
        String realName = r.p("realName");
        String identify = r.p("identify").toUpperCase();
        if (!isRealName(realName)) {
            return fail("请输入2-10个汉字的真实姓名");
        }
        LocalDate birth = idBirth(identify);
        if (birth == null || birth.getYear() < 1900) {
            return fail("身份证号码格式错误");
        }
        if (a.identify != null) {
            return fail("该账号已完成实名认证");
        }
        a.identify = identify;
        return Reply.json(ok("实名认证成功"));
    }

    private static Reply sendAgeType(Req r) {
        Account a = byUserToken(r);
        if (a == null) {
            return fail("请先登录");
        }
        if (!r.p("ageType").matches("[0-4]")) {
            return fail("年龄段错误");
        }
        return Reply.json(ok(a.name + " 年龄段 " + r.p("ageType")));
    }

    /** uploadType 2 (enter) keeps the role, 3 (create) only a new one, 4 (level up) only a known one. */
    private static Reply gameRole(Req r) {
        Account a = byUserToken(r);
        if (a == null) {
            return fail("请先登录");
        }
        String key = r.p("serverId") + "|" + r.p("roleId");
        String type = r.p("uploadType");
        if (r.p("serverId").isEmpty() || r.p("roleId").isEmpty() || !type.matches("[234]")) {
            return fail("角色信息不完整");
        }
        if (type.equals("3") && a.roles.containsKey(key)) {
            return fail("角色已存在");
        }
        if (type.equals("4") && !a.roles.containsKey(key)) {
            return fail("角色不存在");
        }
        a.roles.put(key, new HashMap<>(r.params));
        return Reply.json(ok("角色已记录"));
    }

    /** Keeps an order for the logged-in user when the sign over money, serverId and roleId holds; payMode 1 is the SDK's pay page. */
    private static Reply gameInit(Req r) {
        Account a = byUserToken(r);
        if (a == null) {
            return fail("请先登录");
        }
        Map<String, String> signed = new HashMap<>();
        for (String k : new String[] {"money", "serverId", "roleId"}) {
            signed.put(k, r.p(k));
        }
        if (!sign(signed, KEY_PAY_INIT_SIGN).equals(r.p("sign"))) {
            return fail("签名错误");
        }
        String orderNum;
        do {
            orderNum = "P" + randomText(14, "0123456789");
        } while (orders.containsKey(orderNum));
        orders.put(orderNum, a.name);
        // A payWayCode given a payMode other than 1 (setChannelPayMode) pays through its channel.
        Integer mode = channelPayModes.get(r.p("payWayCode"));
        if (mode != null && mode != 1) {
            channelOrders.put(orderNum, r.p("payWayCode"));
        }
        JSONObject o = ok("下单成功");
        put(o, "payMode", mode == null ? 1 : mode);
        put(o, "orderInfo", new JSONObject(Map.of("orderNum", orderNum, "orderMoney", r.p("money"))));
        return Reply.json(o);
    }

    /** Fields every successful login/register reply carries; issues a new userToken and game token. */
    private static JSONObject loginPayload(Account a, String msg) {
        String userToken = newToken();
        String token = newToken();
        userTokens.put(userToken, a.name);
        gameTokens.put(token, a.name);
        JSONObject o = ok(msg);
        put(o, "account", a.name);
        put(o, "gameName", GAME_NAME);
        put(o, "token", token);
        put(o, "userToken", userToken);
        put(o, "webViewUrl", USER_URL + "/page/_6lyx_init_home?userToken=" + userToken);
        put(o, "payWebViewUrl", PAY_URL + "/pay/_6lyx_init_home");
        put(o, "aliPayNotifyUrl", PAY_URL + "/notify/alipay");
        put(o, "aliPayCoinNotifyUrl", PAY_URL + "/notify/alipay_coin");
        put(o, "isBindPhone", a.phone != null);
        JSONArray items = new JSONArray();
        items.put(floatingItem("我的账号", USER_URL + "/img/float_account.png",
                USER_URL + "/page/_6lyx_init_home?userToken=" + userToken, false));
        items.put(floatingItem("礼包", USER_URL + "/img/float_gift.png",
                USER_URL + "/page/gift?userToken=" + userToken, true));
        put(o, "floatingItems", items);
        if (phoneDialogTips && a.phone == null) {
            put(o, "phoneDialogTips", new JSONObject(Map.of("linkUrl", USER_URL + "/page/bind_phone?userToken=" + userToken)));
        }
        if (identifyDialogTips) {
            put(o, "identifyDialogTips", new JSONObject(Map.of("linkUrl", USER_URL + "/page/bind_identify?userToken=" + userToken)));
        }
        return o;
    }

    private static JSONObject floatingItem(String name, String icon, String linkUrl, boolean newMsg) {
        JSONObject o = new JSONObject();
        put(o, "name", name);
        put(o, "icon", icon);
        put(o, "linkUrl", linkUrl);
        put(o, "newMsg", newMsg);
        return o;
    }

    // ------------------------------------------------------------------ com.belvazo framework, auth and report

    /** data={"uid":<game token issued at login>,"appId":..}, token=<the same> → framework token and user name. */
    private static Reply fwVerifyToken(Req r) throws Exception {
        JSONObject data = new JSONObject(r.p("data").isEmpty() ? "{}" : r.p("data"));
        String account = gameTokens.get(data.optString("uid"));
        if (account == null || !r.p("token").equals(data.optString("uid"))) {
            return fwFail("token无效");
        }
        if (!GAME_APPID.equals(data.optString("appId"))) {
            return fwFail("appId错误");
        }
        String token = newToken();
        fwTokens.put(token, account);
        JSONObject d = new JSONObject();
        put(d, "token", token);
        put(d, "uname", account);
        put(d, "scut", token.substring(0, 8));
        return fwOk("验证成功", d);
    }

    /** The game order → moid and the pay data (ext = moid; "auth" for unverified users, else "addiction"). */
    private static Reply fwOrder(Req r) {
        String account = fwTokens.get(r.p("token"));
        if (account == null) {
            return fwFail("请先登录");
        }
        if (!r.p("dmoney").matches("\\d+(\\.\\d+)?") || Float.parseFloat(r.p("dmoney")) <= 0) {
            return fwFail("金额错误");
        }
        FwUser u = fwUser(account);
        String moid = "M" + newToken().substring(0, 16);
        JSONObject payData = new JSONObject();
        put(payData, "ext", moid);
        if (!u.verified) {
            put(payData, "auth", fwAuthConfig(u));
        } else {
            boolean over = u.minutes >= FW_PLAY_LIMIT;
            JSONObject addiction = new JSONObject();
            put(addiction, "code", over ? 1 : 0);
            put(addiction, "toastContent", over ? "今日游戏时间已用完，暂不能充值" : "");
            put(addiction, "allowRecharge", over ? 0 : 1);
            put(payData, "addiction", addiction);
        }
        JSONObject d = new JSONObject();
        put(d, "moid", moid);
        put(d, "data", payData);
        return fwOk("下单成功", d);
    }

    private static Reply fwPcheck(Req r) throws Exception {
        String account = fwSignedAccount(r);
        if (account == null) {
            return fwFail("签名错误或未登录");
        }
        return fwOk("", fwAuthConfig(fwUser(account)));
    }

    /** Each report adds a minute. Device: code 2 once past the free minutes, stop once verified. User: 1 near, 2 at the limit (stop). */
    private static Reply fwReportDuration(Req r, boolean user) throws Exception {
        String account = fwSignedAccount(r);
        if (account == null) {
            return fwFail("签名错误或未登录");
        }
        FwUser u = fwUser(account);
        u.minutes++;
        int limit = user ? FW_PLAY_LIMIT : FW_FREE_MINUTES;
        int code = u.minutes >= limit ? 2 : user && u.minutes >= limit - 10 ? 1 : 0;
        boolean stop = user ? code == 2 : u.verified;
        if (!user && u.verified) {
            code = 0;
        }
        JSONObject d = new JSONObject();
        put(d, "code", code);
        put(d, "url", code == 0 ? "" : "http://" + AUTH_HOST + (user ? "/antiindulge/limit" : "/antiindulge/page"));
        put(d, "needStop", stop ? 1 : 0);
        return fwOk("", d);
    }

    /** The real-name page (uname and token appended by the client); done=1 marks the user verified. */
    private static Reply fwAuthPage(Req r) {
        String account = fwTokens.get(r.p("token"));
        if (account == null || !account.equals(r.p("uname"))) {
            return page("实名认证", "<p>请先登录</p><button onclick=\"fee.enClose('1','')\">关闭</button>");
        }
        if ("1".equals(r.p("done"))) {
            fwUser(account).verified = true;
            return page("实名认证", "<p>认证成功</p><script>fee.enClose('0','')</script>");
        }
        return page("实名认证", "<p>" + esc(account) + " 请完成实名认证。</p><a href=\"?done=1&uname=" + esc(account)
                + "&token=" + esc(r.p("token")) + "\">提交认证</a> <button onclick=\"fee.enClose('1','')\">关闭</button>");
    }

    private static JSONObject fwAuthConfig(FwUser u) {
        JSONObject o = new JSONObject();
        put(o, "isAuth", u.verified ? 1 : 0);
        put(o, "code", u.verified ? 0 : 1); // 1: the real-name page may be closed
        put(o, "url", "http://" + AUTH_HOST + "/antiindulge/page");
        put(o, "needAddiction", 1);
        put(o, "interval", 1);
        put(o, "accumulateDuration", 1);
        put(o, "allowRecharge", fwRechargeUnverified ? 1 : 0);
        return o;
    }

    /** The account of a request whose token the framework issued and whose sign matches (sorted k=v, no separator, + key, md5); else null. */
    private static String fwSignedAccount(Req r) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(r.params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append(ZipString.zipString2Json(FW_KEY_STORED));
        return NetHandler.md5(sb.toString()).equals(r.p("sign")) ? fwTokens.get(r.p("token")) : null;
    }

    private static FwUser fwUser(String account) {
        return fwUsers.computeIfAbsent(account, a -> new FwUser());
    }

    private static Reply fwOk(String msg, JSONObject data) {
        JSONObject o = new JSONObject();
        put(o, "state", 1);
        put(o, "msg", msg);
        put(o, "data", data);
        return Reply.json(o);
    }

    private static Reply fwFail(String msg) {
        JSONObject o = new JSONObject();
        put(o, "state", 0);
        put(o, "msg", msg);
        return Reply.json(o);
    }
    // ------------------------------------------------------------------ pages

    private static Reply bulletinPage(Req r) {
        String mode = "1".equals(r.p("mode")) ? "竖屏" : "横屏";
        return page("游戏公告", "<p>" + esc(GAME_NAME) + " 公告（" + mode + "）</p>"
                + "<p><a href=\"" + USER_URL + "/page/bulletin/detail?id=1\">开服活动</a></p>");
    }

    private static Reply userCenterPage(Req r) {
        return page("用户中心", "<p>账号：" + esc(accountLabel(r)) + "</p>");
    }

    private static Reply payPage(Req r) {
        String account = userTokens.get(r.p("userToken"));
        if (account == null) {
            return page("充值", "<p>请先登录</p>");
        }
        Map<String, String> signed = new HashMap<>(r.params);
        signed.remove("sign");
        if (!sign(signed, KEY_PAY_PAGE_SIGN).equals(r.p("sign"))) {
            return page("充值", "<p>签名错误</p>");
        }
        String orderNum = "";
        for (Map.Entry<String, String> order : orders.entrySet()) {
            if (account.equals(order.getValue())) {
                orderNum = order.getKey();
            }
        }
        return page("充值", "<p>账号：" + esc(account) + "</p><p>订单号：" + esc(orderNum) + "</p><p>商品：" + esc(r.p("product"))
                + "</p><p>金额：" + esc(r.p("orderMoney")) + " 元</p>");
    }

    private static String accountLabel(Req r) {
        String account = userTokens.get(r.p("userToken"));
        return account == null ? "未登录" : account;
    }

    /** The game package offered by the pages: GAME_APK_SIZE bytes, a Range request gets its part (206). */
    private static Reply gameApk(Req r) {
        byte[] apk = gameApkBytes();
        int from = 0;
        int to = apk.length - 1;
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(r.range == null ? "" : r.range);
        if (m.matches()) {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
        }
        Reply reply = new Reply(m.matches() ? 206 : 200, "application/vnd.android.package-archive",
                Arrays.copyOfRange(apk, from, to + 1));
        if (m.matches()) {
            reply.contentRange = "bytes " + from + "-" + to + "/" + apk.length;
        }
        reply.paced = true;
        return reply;
    }

    public static final int GAME_APK_SIZE = 768 * 1024;

    /** The content of /download/game.apk (a byte pattern, so a part written at the wrong place shows). */
    public static byte[] gameApkBytes() {
        byte[] apk = new byte[GAME_APK_SIZE];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + i / 997);
        }
        return apk;
    }

    // ------------------------------------------------------------------ helpers

    private static Account byUserToken(Req r) {
        String name = userTokens.get(r.p("userToken"));
        return name == null ? null : accounts.get(name);
    }

    /** A phone is taken when it is an account name or bound to an account. */
    private static boolean phoneTaken(String phone) {
        if (accounts.containsKey(phone)) {
            return true;
        }
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    private static boolean isPassword(String s) {
        return s.length() >= 6 && s.length() <= 20 && !s.contains(" ");
    }

    /** A 4-digit code (the SDK's form accepts exactly 4 characters, Utils.formatPhoneCode). */
    private static String newCode(String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        lastCodes.put(phone, code);
        return code;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String randomText(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static boolean isRealName(String s) {
        return s.matches("[\\u4e00-\\u9fa5]{2,10}");
    }

    /** Birth date of an 18-character ID number, or null if the number or its date is not real or lies ahead. */
    private static LocalDate idBirth(String identify) {
        LocalDate birth = identify.matches("\\d{17}[\\dX]") ? birthDate(identify) : null;
        return birth == null || birth.isAfter(LocalDate.now()) ? null : birth;
    }

    /** Birth date of an 18-character ID number, or null if it is not a real date. */
    private static LocalDate birthDate(String identify) {
        try {
            return LocalDate.parse(identify.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 1 under 8, 2 for 8–15, 3 for 16–17, 4 for 18 and over. */
    private static int ageType(LocalDate birth) {
        int age = Period.between(birth, LocalDate.now()).getYears();
        return age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
    }

    /** The SDK's sign, as the SDK computes it. */
    private static String sign(Map<String, String> fields, String key) {
        return SdkUrl.getSign(fields, key);
    }

    private static JSONObject status(int status, String msg) {
        JSONObject o = new JSONObject();
        put(o, "status", status);
        put(o, "msg", msg);
        return o;
    }

    private static JSONObject ok(String msg) {
        return status(1, msg);
    }

    private static Reply fail(String msg) {
        return Reply.json(status(0, msg));
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A solid-colour RGB PNG, built by hand (no AWT). */
    private static Reply png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0}; // 8-bit RGB
        System.arraycopy(int32(width), 0, ihdr, 0, 4);
        System.arraycopy(int32(height), 0, ihdr, 4, 4);
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One request: host (no port), path, and the query and form parameters merged (form wins). */
    static final class Req {
        final String host;
        final String path;
        final Map<String, String> params = new HashMap<>();
        String range; // the Range header, null when absent

        Req(String host, String path) {
            this.host = host;
            this.path = path;
        }

        /** The parameter, "" when absent. */
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        String contentRange; // sent as Content-Range when set
        boolean paced;       // body sent 8 KB every 20 ms, as over a slow network

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        /** JSON with every non-ASCII character \\u-escaped, so the reply reads the same in any charset. */
        static Reply json(int code, JSONObject o) {
            StringBuilder sb = new StringBuilder();
            for (char c : o.toString().toCharArray()) {
                if (c < 0x80) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
            return new Reply(code, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JSONObject o) {
            return json(200, o);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        int status;
        byte[] body;
        synchronized (STATE) {
            status = everyStatus;
            body = everyBody;
        }
        if (status != 0) {
            ex.sendResponseHeaders(status, 0);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
            return;
        }
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase();
            Req r = new Req(host, uri.getPath());
            r.range = ex.getRequestHeaders().getFirst("Range");
            parseForm(uri.getRawQuery(), r.params);
            parseForm(readBody(ex.getRequestBody()), r.params);
            Handler h = ex instanceof HttpsExchange || !TLS_ONLY.contains(host + " " + r.path) ? ROUTES.get(host + " " + r.path) : null;
            if (h == null && (host.equals("127.0.0.1") || host.equals("localhost"))) {
                // a direct (non-proxy) request: the first host that has this path
                for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
                    if (e.getKey().endsWith(" " + r.path)) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            if (h == null) {
                reply = Reply.json(404, status(0, "no such endpoint: " + host + r.path));
            } else {
                synchronized (STATE) {
                    reply = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, status(0, "stand-in server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.contentRange != null) {
            ex.getResponseHeaders().set("Content-Range", reply.contentRange);
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, head ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            for (int off = 0; !head && off < reply.body.length; off += reply.paced ? 8192 : reply.body.length) {
                os.write(reply.body, off, Math.min(reply.paced ? 8192 : reply.body.length, reply.body.length - off));
                if (reply.paced) {
                    os.flush();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // text that is not valid percent-encoding is kept as sent
        }
    }

    private StandInServer() {
    }
}
