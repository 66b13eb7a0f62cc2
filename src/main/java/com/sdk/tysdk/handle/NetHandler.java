/*
 * Sends the SDK's server requests and turns the replies into callbacks and shared state. The
 * request methods build their own fields with map or order and pass them to request. request adds
 * the common fields, runs post on one background thread and hands the Reply to the method's
 * OnReply on the main thread. The OnReply converts it: parsed and session for NewNetCallBack, body
 * for NetCallBack, and raw where the caller reads the status itself. Several replies also write
 * into TYAppService (token, user, balances, rate, init bean), which common reads for the next
 * request.
 */
package com.sdk.tysdk.handle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.sdk.tysdk.TYSDKManager;
import com.sdk.tysdk.bean.ErrorMsg;
import com.sdk.tysdk.bean.MyCouponListBean;
import com.sdk.tysdk.bean.NewInitSdkBean;
import com.sdk.tysdk.bean.NewZJInfo;
import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.bean.SpaySmallBean;
import com.sdk.tysdk.bean.TYGameRateData;
import com.sdk.tysdk.bean.TYUserInfo;
import com.sdk.tysdk.bean.WFTData;
import com.sdk.tysdk.bean.WXGFBean;
import com.sdk.tysdk.bean.ZYFPayBean;
import com.sdk.tysdk.db.ACache;
import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.event.YBNumberEvent;
import com.sdk.tysdk.interfaces.InitSDKNetListener;
import com.sdk.tysdk.interfaces.NetCallBack;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.utils.DeviceMsg;
import com.sdk.tysdk.utils.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TY SDK server's requests. Each is a form POST to one of the URLs below with the common
 * fields (ids, time, sign = md5(appid + clientid + time + clientKey), token, server, device, SDK
 * version); the reply is {"status":1,"msg":..,"data":..}, status 1 meaning done. Requests run on
 * one background thread; every callback arrives later on the main thread.
 */
public class NetHandler {
    /**
     * Every endpoint is a path under BASE_URL, so the host is set in this one constant.
     */
    public static final String BASE_URL = "http://sdk.tysdk.sample.example";
    public static final String URL_INIT = BASE_URL + "/sdk/init";
    public static final String URL_ROLE = BASE_URL + "/sdk/role";
    public static final String URL_LOGIN = BASE_URL + "/user/login";
    public static final String URL_LOGOUT = BASE_URL + "/user/logout";
    public static final String URL_REGISTER = BASE_URL + "/user/register";
    public static final String URL_REALNAME = BASE_URL + "/user/realname";
    public static final String URL_USER_INFO = BASE_URL + "/user/info";
    public static final String URL_PAY_ACCOUNT = BASE_URL + "/user/payaccount";
    public static final String URL_NICKNAME = BASE_URL + "/user/nickname";
    public static final String URL_CHANGE_PWD = BASE_URL + "/user/changepwd";
    public static final String URL_SEND_CODE = BASE_URL + "/user/sendcode";
    public static final String URL_BIND_PHONE = BASE_URL + "/user/bindphone";
    public static final String URL_GAME_MONEY = BASE_URL + "/user/gamemoney";
    public static final String URL_COUPONS = BASE_URL + "/user/coupons";
    public static final String URL_LIST = BASE_URL + "/user/list";
    public static final String URL_PAY_PWD_FREE = BASE_URL + "/user/paypwdfree";
    public static final String URL_RATE = BASE_URL + "/pay/rate";
    public static final String URL_ALIPAY = BASE_URL + "/pay/alipay";
    public static final String URL_WXPAY = BASE_URL + "/pay/wxpay";
    public static final String URL_WFTPAY = BASE_URL + "/pay/wftpay";
    public static final String URL_TYBPAY = BASE_URL + "/pay/tybpay";

    private static final String TAG = "NetHandler";
    /**
     * Sent as the ver field of every request.
     */
    private static final String SDK_VER = "v5.0.1";
    /**
     * The what of the Message that carries Alipay's pay result to aliHandler.
     */
    private static final int SDK_PAY_FLAG = 1000;
    /**
     * A single thread, so requests run one at a time in the order they were made, and a slow
     * request delays the ones queued behind it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every OnReply runs on the main thread and may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** A reply's status when the token it carried has expired: TYSDKManager.GoOut follows, once a token. */
    public static final int STATUS_TOKEN_EXPIRED = 401;
    /** The token of the session that was just ended, for the logout request. */
    public static String sLoggedOutToken;
    /** The last token a reply said has expired: its session ends (GoOut) once. */
    private static String sExpiredToken;

    // ------------------------------------------------------------------ plumbing

    /** A reply: its status, message, data and raw text; status -1 when there was no reply. */
    static final class Reply {
        /**
         * Stays -1 when post throws before the status is parsed, which tells a missing reply apart
         * from any status the server sends.
         */
        int status = -1;
        /**
         * Kept as the message when no reply was read; a parsed reply replaces it with its msg, or
         * with an empty string when msg is missing.
         */
        String msg = "网络错误";
        String body = "";
        JSONObject json = new JSONObject();

        /**
         * Only status 1 counts as success; 0, -1, 2, 401 and any other status fail.
         */
        boolean ok() {
            return status == 1;
        }

        /**
         * An empty object when data is missing or not an object, so callers can read fields from
         * it without a null check.
         */
        JSONObject data() {
            JSONObject d = json.optJSONObject("data");
            return d == null ? new JSONObject() : d;
        }
    }

    /**
     * Receives each Reply on the main thread; each request method supplies one that converts the
     * reply for its own callback.
     */
    interface OnReply {
        void onReply(Reply reply);
    }

    /**
     * Builds the fields sent with every request, kept in insertion order by the LinkedHashMap;
     * null TYAppService values go as empty strings. It runs on the caller's thread when the
     * request is made, so the token and ids are those of that moment.
     */
    private static Map<String, String> common() {
        Map<String, String> p = new LinkedHashMap<>();
        // Seconds since the epoch, truncated: a clock of 1234567 ms gives "1234".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        p.put("appid", nz(TYAppService.appid));
        p.put("clientid", nz(TYAppService.clientId));
        p.put("time", time);
        // The time inside the sign is the same string sent in the time field, concatenated with
        // the ids and clientKey without separators.
        p.put("sign", md5(nz(TYAppService.appid) + nz(TYAppService.clientId) + time + nz(TYAppService.clientKey)));
        p.put("token", nz(TYAppService.token));
        p.put("server_id", nz(TYAppService.server_id));
        p.put("ver", SDK_VER);
        // The device object adds its own fields here; without dm no device fields are sent.
        if (TYAppService.dm != null) {
            TYAppService.dm.putTo(p);
        }
        return p;
    }

    /** Sends the request in the background and hands the reply to onReply on the main thread. */
    static void request(final String url, Map<String, String> extra, final OnReply onReply) {
        // The common fields are fixed here, before the task is queued, so later changes to
        // TYAppService do not alter a request already made.
        final Map<String, String> params = common();
        // Extra fields come last and replace common ones with the same key, as Logout,
        // getMineUserinfo and getMyCouponList do with token.
        params.putAll(extra);
        EXECUTOR.execute(new Runnable() {
            public void run() {
                final Reply reply = post(url, params);
                // With no OnReply nothing is posted, and the expired-token check below is skipped
                // as well.
                if (onReply != null) {
                    MAIN.post(new Runnable() {
                        public void run() {
                            // The token this request actually sent, which an extra field may have
                            // replaced.
                            String token = params.get("token");
                            // GoOut runs once per expired token. If three queued requests sent
                            // with token A all get 401, only the first sets sExpiredToken to A and
                            // ends the session; a new token that later expires triggers it again.
                            // sExpiredToken is read and written only here, on the main thread.
                            if (reply.status == STATUS_TOKEN_EXPIRED && !token.equals(sExpiredToken)) {
                                sExpiredToken = token;
                                TYSDKManager.GoOut();
                            }
                            // The callback still runs after GoOut, so the caller gets the 401
                            // reply too.
                            onReply.onReply(reply);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the executor thread. Any failure, whether encoding, connecting, reading or a body
     * that is not JSON, is logged and leaves the Reply as filled so far: status stays -1 while
     * body may already hold the text.
     */
    private static Reply post(String url, Map<String, String> params) {
        Reply reply = new Reply();
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Fields are joined as k=v&k=v, each key and value URL-encoded in UTF-8; a null
                // value goes as an empty value.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(nz(e.getValue()), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds each for connecting and for reading; a timeout throws and ends in the
            // catch below with status -1.
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Codes of 400 and above are read from the error stream, so an error reply is still
            // parsed for its status and msg; getErrorStream can be null, which the loop checks.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            } finally {
                // The connection is released whether or not reading succeeded.
                c.disconnect();
            }
            reply.body = body.toString("UTF-8");
            reply.json = new JSONObject(reply.body);
            // A JSON reply without status gets 0, which is neither success nor the no-reply -1.
            reply.status = reply.json.optInt("status", 0);
            reply.msg = reply.json.optString("msg", "");
        } catch (Exception e) {
            Log.e(TAG, url + ": " + e);
        }
        return reply;
    }

    /**
     * Passes value to onSuccess only when the status is 1; any other status, including -1, goes to
     * onFail with the reply's msg. A null callback drops the reply, as when InitAllData calls
     * getpayaccount(null).
     */
    private static <T> void parsed(Reply r, NewNetCallBack<T> cb, T value) {
        if (cb == null) {
            return;
        }
        if (r.ok()) {
            cb.onSuccess(value);
        } else {
            cb.onFail(new OnetError(r.msg));
        }
    }

    /** For the calls that hand the raw reply on (the caller reads its status). */
    private static OnReply raw(final NewNetCallBack<String> cb) {
        return new OnReply() {
            public void onReply(Reply r) {
                // Only a missing reply fails here. Every server status, errors included, reaches
                // onSuccess as the raw body, so the caller must check the status itself.
                if (r.status == -1) {
                    cb.onFail(new OnetError(r.msg));
                } else {
                    cb.onSuccess(r.body);
                }
            }
        };
    }

    /** For the NetCallBack calls that hand the reply body on. */
    private static OnReply body(final NetCallBack cb) {
        // Like parsed, but for NetCallBack: status 1 sends the body text to onInitSuccess,
        // anything else an ErrorMsg with the reply's msg. A null callback drops the reply.
        return new OnReply() {
            public void onReply(Reply r) {
                if (cb == null) {
                    return;
                }
                if (r.ok()) {
                    cb.onInitSuccess(r.body);
                } else {
                    cb.onInitFail(new ErrorMsg(r.msg));
                }
            }
        };
    }

    /**
     * Takes keys and values in turn, so it needs an even number of arguments: map("a", "1", "b",
     * "2") gives {a=1, b=2}. A repeated key keeps its first position but takes the later value,
     * and map() gives an empty map.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> order(String roleid, Double money, String price, String productname, String productdesc,
                                             String remark, String serverid, String attach, int couponId, int platformDiscountType) {
        // Money goes as String.valueOf of the Double, so 6.0 is sent as "6.0", not "6"; couponId
        // and platformDiscountType go as decimal strings, e.g. 0 as "0".
        return map("roleid", roleid, "money", String.valueOf(money), "price", price, "productname", productname,
                "productdesc", productdesc, "remark", remark, "serverid", serverid, "attach", attach,
                "coupon_id", String.valueOf(couponId), "platform_discount_type", String.valueOf(platformDiscountType));
    }

    /**
     * Turns null into an empty string, so form values and the sign never contain the text null.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /**
     * Hex MD5 of the string's UTF-8 bytes, used for the sign and for passwords.
     */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // %032x restores leading zeros that BigInteger drops: a digest starting with byte 0x0f
            // would otherwise give 31 digits.
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ init and session

    /**
     * Asks the server to init this game. Status 1 marks the SDK initialised (isInit, the saved init
     * status); the listener gets the status of any reply.
     */
    public static void sdkInit(final Activity activity, boolean debug, final InitSDKNetListener listener) {
        request(URL_INIT, map("debug", debug ? "1" : "0"), new OnReply() {
            public void onReply(Reply r) {
                // With no reply at all nothing changes: sSDKInit, the saved status and the
                // listener are left as they were.
                if (r.status == -1) {
                    return;
                }
                // Status 2 also stores the init data, yet is not ok: the SDK stays uninitialised
                // and the listener gets 2.
                if (r.status == 1 || r.status == 2) {
                    TYAppService.sNewInitSdkBean = JsonUtil.fromJson(r.data(), NewInitSdkBean.class);
                }
                // Any status other than 1 resets sSDKInit and the saved status to false, even if
                // an earlier init succeeded.
                TYAppService.sSDKInit = r.ok();
                PreferencesUtils.setInitStatus(activity, r.ok());
                if (listener != null) {
                    listener.onStatusChanged(r.status);
                }
            }
        });
    }

    /**
     * Restores what the SDK needs after the process lost it: the device facts (from the cache),
     * the init reply, and the logged-in user's balances.
     */
    public static void InitAllData(Activity activity) {
        // The device facts come first, since common sends them with every request, including the
        // init below.
        if (TYAppService.dm == null) {
            Object dm = ACache.get(activity).getAsObject("dm");
            // Falls back to a freshly built DeviceMsg when the cache is empty or holds something
            // else.
            TYAppService.dm = dm instanceof DeviceMsg ? (DeviceMsg) dm : new DeviceMsg(activity);
            // Re-cached for 86400 seconds, one day, each time it is restored.
            ACache.get(activity).put("dm", TYAppService.dm, 86400);
        }
        // Re-inits only when the init data is gone and an appid is known; it runs with debug off
        // and no listener.
        if (TYAppService.sNewInitSdkBean == null && TYAppService.appid != null) {
            sdkInit(activity, false, null);
        }
        // With no token no balances are fetched. The callback is null because the balances in the
        // reply go to TYAppService directly.
        if (TYAppService.token != null && !TYAppService.token.isEmpty()) {
            getpayaccount(null);
        }
    }

    /**
     * Logs the account in (the password goes as its md5). On success the session is kept: the
     * token and the user, whose loginbean is the login reply.
     */
    public static void login(final Activity activity, String account, String password, final NewNetCallBack<TYUserInfo> cb) {
        request(URL_LOGIN, map("username", account, "password", md5(password)), session(cb));
    }

    /** Registers the account (password as at login); the reply logs it in as login does. */
    public static void register(final Activity activity, String account, String password, final NewNetCallBack<TYUserInfo> cb) {
        request(URL_REGISTER, map("username", account, "password", md5(password)), session(cb));
    }

    /**
     * Shared by login and register. On status 1 the user is parsed from data, the whole data
     * object is kept as loginbean text, and the token from data becomes the session's, so later
     * requests send it. On failure the session is left untouched and cb gets onFail.
     */
    private static OnReply session(final NewNetCallBack<TYUserInfo> cb) {
        return new OnReply() {
            public void onReply(Reply r) {
                TYUserInfo info = null;
                if (r.ok()) {
                    info = JsonUtil.fromJson(r.data(), TYUserInfo.class);
                    info.loginbean = r.data().toString();
                    // optString gives an empty string when data has no token field.
                    TYAppService.token = r.data().optString("token");
                    TYAppService.tyuserinfo = info;
                }
                parsed(r, cb, info);
            }
        };
    }

    /** The real-name step: on success the user's name and identity are the ones sent. */
    public static void realName(final String name, final String identity, final NewNetCallBack<String> cb) {
        request(URL_REALNAME, map("name", name, "identity", identity), new OnReply() {
            public void onReply(Reply r) {
                // Skipped when no user object is held, though the callback still gets the result.
                if (r.ok() && TYAppService.tyuserinfo != null) {
                    TYAppService.tyuserinfo.name = name;
                    TYAppService.tyuserinfo.identity = identity;
                }
                parsed(r, cb, r.body);
            }
        });
    }

    /** Tells the server the session ended (the token just cleared, or the current one). */
    public static void Logout(final NetCallBack cb) {
        String token = TYAppService.token != null ? TYAppService.token : sLoggedOutToken;
        // The token extra replaces the common token field, which is empty once TYAppService.token
        // has been cleared.
        request(URL_LOGOUT, map("token", nz(token)), body(cb));
    }

    /** Reports the game's role (name, level, server...) to the server. */
    public static void setRoleInfo(Map<String, String> role, final NetCallBack cb) {
        // The role map's keys go as extra fields and replace common fields of the same name.
        request(URL_ROLE, role, body(cb));
    }

    // ------------------------------------------------------------------ user

    public static void getMineUserinfo(Activity activity, String token, final String loginbean, final NewNetCallBack<TYUserInfo> cb) {
        // Sends the token passed in rather than the session one, because the extra replaces the
        // common field.
        request(URL_USER_INFO, map("token", nz(token)), new OnReply() {
            public void onReply(Reply r) {
                TYUserInfo info = r.ok() ? JsonUtil.fromJson(r.data(), TYUserInfo.class) : null;
                if (info != null) {
                    // loginbean comes from the argument, not from this reply, so the login reply
                    // text carries over to the new user object.
                    info.loginbean = loginbean;
                }
                parsed(r, cb, info);
            }
        });
    }

    /** The pay account; its balances go to TYAppService and YBNumberEvent is posted. */
    public static void getpayaccount(final NewNetCallBack<NewZJInfo> cb) {
        request(URL_PAY_ACCOUNT, map(), new OnReply() {
            public void onReply(Reply r) {
                NewZJInfo info = null;
                if (r.ok()) {
                    info = JsonUtil.fromJson(r.data(), NewZJInfo.class);
                    // The balances are written before the event is posted, so subscribers reading
                    // TYAppService on YBNumberEvent see the new values.
                    TYAppService.usertyb = info.usertyb;
                    TYAppService.coupon_num = info.coupon_num;
                    TYAppService.integral = info.integral;
                    TYAppService.pay_pwd_free = info.pay_pwd_free;
                    EventBus.getDefault().post(new YBNumberEvent());
                }
                parsed(r, cb, info);
            }
        });
    }

    public static void nickNameAvatar(String avatar, String nickname, final NetCallBack cb) {
        request(URL_NICKNAME, map("avatar", avatar, "nickname", nickname), new OnReply() {
            public void onReply(Reply r) {
                // Status 1 hands the body to onInitSuccess; any other status, -1 included, hands
                // onInitFail an OnetError with the reply's msg.
                if (r.ok()) {
                    cb.onInitSuccess(r.body);
                } else {
                    cb.onInitFail(new OnetError(r.msg));
                }
            }
        });
    }

    /** Both passwords go as their md5, as at login. */
    public static void changePwd(String oldPwd, String newPwd, NewNetCallBack<String> cb) {
        request(URL_CHANGE_PWD, map("oldpwd", md5(oldPwd), "newpwd", md5(newPwd)), raw(cb));
    }

    /**
     * Like changePwd, bindPhone and getusergamemoney, this hands the raw body on for every server
     * reply.
     */
    public static void sendMessage(String phone, NewNetCallBack<String> cb) {
        request(URL_SEND_CODE, map("phone", phone), raw(cb));
    }

    public static void bindPhone(String phone, String code, NewNetCallBack<String> cb) {
        request(URL_BIND_PHONE, map("phone", phone, "code", code), raw(cb));
    }

    public static void getusergamemoney(NewNetCallBack<String> cb) {
        request(URL_GAME_MONEY, map(), raw(cb));
    }

    public static void getMyCouponList(String token, String appid, int type, final NewNetCallBack<MyCouponListBean> cb) {
        // Token and appid come from the arguments and replace the common fields of the same name.
        request(URL_COUPONS, map("token", nz(token), "appid", nz(appid), "type", String.valueOf(type)), new OnReply() {
            public void onReply(Reply r) {
                // The bean is read from the whole reply, not only from data.
                parsed(r, cb, r.ok() ? JsonUtil.fromJson(r.json, MyCouponListBean.class) : null);
            }
        });
    }

    /** One of the user centre's lists (kind: news, subaccount, gift, action), as its rows' text. */
    public static void getList(String kind, final NewNetCallBack<List<String>> cb) {
        request(URL_LIST, map("kind", kind), new OnReply() {
            public void onReply(Reply r) {
                List<String> rows = new ArrayList<>();
                // Rows come from data as an array; data that is missing or not an array gives no
                // rows. Each element goes as its string form, so a JSON object row arrives as its
                // JSON text.
                JSONArray a = r.json.optJSONArray("data");
                for (int i = 0; a != null && i < a.length(); i++) {
                    rows.add(a.optString(i));
                }
                // Rows are built even for a failed reply, but parsed then calls onFail and drops
                // them.
                parsed(r, cb, rows);
            }
        });
    }

    public static void getPayPasswordFree(String free, String pass, final NetCallBack cb) {
        // A null pass goes as an empty value.
        request(URL_PAY_PWD_FREE, map("free", free, "pass", nz(pass)), body(cb));
    }

    // ------------------------------------------------------------------ pay

    /** The pay page's data; a rate above 0 becomes TYAppService.rate. */
    public static void getRate(String money, final NewNetCallBack<TYGameRateData> cb) {
        request(URL_RATE, map("money", money), new OnReply() {
            public void onReply(Reply r) {
                TYGameRateData data = r.ok() ? JsonUtil.fromJson(r.data(), TYGameRateData.class) : null;
                // A rate of 0 or below leaves the previous TYAppService.rate in place.
                if (data != null && data.rate > 0) {
                    TYAppService.rate = data.rate;
                }
                parsed(r, cb, data);
            }
        });
    }

    /**
     * An Alipay order. For "alipay" the order is paid through Alipay's PayTask, whose result goes
     * to aliHandler (what 1000, obj the result text); for the H5 ways the cashier URL goes to
     * cb.onInitSuccess.
     */
    public static void Alipay(final Activity activity, String roleid, Double money, String price, String productname,
                              String productdesc, String remark, String serverid, String attach, final String payWay,
                              int couponId, int platformDiscountType, final Handler aliHandler, final NetCallBack cb) {
        Map<String, String> p = order(roleid, money, price, productname, productdesc, remark, serverid, attach, couponId, platformDiscountType);
        p.put("payway", payWay);
        request(URL_ALIPAY, p, new OnReply() {
            public void onReply(Reply r) {
                // A failed order ends here and no pay task starts.
                if (!r.ok()) {
                    cb.onInitFail(new ErrorMsg(r.msg));
                    return;
                }
                final String orderInfo = r.data().optString("orderinfo");
                // Any pay way other than "alipay" takes this H5 branch and gets only the data's
                // url.
                if (!"alipay".equals(payWay)) {
                    cb.onInitSuccess(r.data().optString("url"));
                    return;
                }
                // The order text reaches cb before payment starts; the pay outcome comes later,
                // only through aliHandler.
                cb.onInitSuccess(orderInfo);
                // PayTask.pay blocks until the payment ends, and this code runs on the main
                // thread, so the payment gets its own thread.
                new Thread(new Runnable() {
                    public void run() {
                        String result = new PayTask(activity).pay(orderInfo, true);
                        // The Message has aliHandler as target and the result text as obj;
                        // sendToTarget delivers it on aliHandler's looper thread.
                        Message msg = Message.obtain(aliHandler, SDK_PAY_FLAG, result);
                        msg.sendToTarget();
                    }
                }, "tysdk-alipay").start();
            }
        });
    }

    public static void WXPay(Activity activity, String roleid, Double money, String price, String productname, String productdesc,
                             String remark, String serverid, String attach, int couponId, int platformDiscountType,
                             final NewNetCallBack<WXGFBean> cb) {
        // The same order fields as the other pay calls but without payway; status 1 gives the
        // parsed WXGFBean.
        request(URL_WXPAY, order(roleid, money, price, productname, productdesc, remark, serverid, attach, couponId, platformDiscountType),
                new OnReply() {
                    public void onReply(Reply r) {
                        parsed(r, cb, r.ok() ? JsonUtil.fromJson(r.data(), WXGFBean.class) : null);
                    }
                });
    }

    /** A SwiftPass / ipaynow / z-pay WeChat order; the bean type follows the pay way. */
    public static void WFTpay(Activity activity, String roleid, Double money, String price, int couponId, String productname,
                              String productdesc, String remark, String serverid, String attach, final String payWay,
                              int platformDiscountType, final NetCallBack cb, boolean nowPay) {
        Map<String, String> p = order(roleid, money, price, productname, productdesc, remark, serverid, attach, couponId, platformDiscountType);
        p.put("payway", payWay);
        // nowPay goes as "1" or "0".
        p.put("nowpay", nowPay ? "1" : "0");
        request(URL_WFTPAY, p, new OnReply() {
            public void onReply(Reply r) {
                if (!r.ok()) {
                    cb.onInitFail(new ErrorMsg(r.msg));
                } else if ("spay_small".equals(payWay)) {
                    cb.onInitSuccess(JsonUtil.fromJson(r.data(), SpaySmallBean.class));
                } else if ("z_pay_wei_xin".equals(payWay)) {
                    cb.onInitSuccess(JsonUtil.fromJson(r.data(), ZYFPayBean.class));
                } else {
                    cb.onInitSuccess(JsonUtil.fromJson(r.data(), WFTData.class));
                }
            }
        });
    }

    /** A 宇币 order; pass is the pay password ("" when password-free). */
    public static void TYBPay(Activity activity, String roleid, Double money, String price, String productname, String productdesc,
                              String remark, String serverid, String attach, String pass, int couponId, int platformDiscountType,
                              final NetCallBack cb) {
        Map<String, String> p = order(roleid, money, price, productname, productdesc, remark, serverid, attach, couponId, platformDiscountType);
        // nz sends a null password as an empty value, the same as password-free.
        p.put("pass", nz(pass));
        request(URL_TYBPAY, p, body(cb));
    }
}
