/*
 * Robolectric tests for the channel's real-name and play-time checks, run against a test server
 * that counts each player's play minutes. They drive the auth page dialogs through their
 * JavaScript bridge and the main looper. Helpers find the n-th auth dialog shown, its web view and
 * bridge. They step the main thread either through pending work only or by a simulated minute.
 * waitMinutes also waits for the server's count, which changes off the main thread.
 */
package com.belvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.auth.AuthConfigCache;
import com.belvazo.auth.AuthRequestHelper;
import com.belvazo.auth.ChannelAuthDialog;
import com.belvazo.auth.PayAddictionCache;
import com.belvazo.auth.PopConfig;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.daldara.game.sdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.util.ReflectionHelpers;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthTest extends HuanJuYouTestBase {

    /**
     * Covers every dialog shown during the test, closed ones too, so the count only grows as new
     * pages appear.
     */
    private static Stream<Dialog> authDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ChannelAuthDialog);
    }

    /** Waits for the n-th auth dialog shown since the test began. */
    private static ChannelAuthDialog authDialog(int n) {
        // Waits for at least n auth dialogs, then picks the n-th in the order shown; n starts at
        // 1.
        SdkTestSupport.waitFor(() -> authDialogs().count() >= n);
        return (ChannelAuthDialog) authDialogs().skip(n - 1).findFirst().get();
    }

    private static WebView webView(ChannelAuthDialog d) {
        // The web view's id is looked up by the resource name auth_webView, since it is resolved
        // at run time.
        return d.findViewById(d.getContext().getResources().getIdentifier("auth_webView", "id", d.getContext().getPackageName()));
    }

    /** The page's JavaScript bridge "fee". */
    private static ChannelAuthDialog.JsObj fee(ChannelAuthDialog d) {
        return (ChannelAuthDialog.JsObj) shadowOf(webView(d)).getJavascriptInterface("fee");
    }

    private static void idle() {
        // Runs only main-looper work already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void minute() {
        // Moves the main looper's clock on by one minute, which fires the per-minute timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    /** Waits until the server counted this many minutes, then lets its answer reach the main thread. */
    private static void waitMinutes(int minutes) {
        // The server's count changes on another thread, so the test waits for it first. The sleep
        // gives the reply time to be posted back before idle runs it.
        SdkTestSupport.waitFor(() -> StandInServer.fwMinutes("player01") == minutes);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    @Test
    public void unverifiedLoginShowsAuthPage_closeWith0VerifiesAndStartsUserTimer() {
        initAndLogin();
        ChannelAuthDialog d = authDialog(1);
        String url = shadowOf(webView(d)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://api.sdk.example/antiindulge/page?") && url.contains("uname=player01"));
        // Closing with "0" counts as verified: the dialog closes, the cached auth flag turns true
        // and the user timer starts, seen as the server reaching 1 minute after one tick.
        fee(d).enClose("0", "");
        idle();
        assertFalse(d.isShowing());
        assertTrue(AuthConfigCache.getIsAuth());
        minute();
        waitMinutes(1);
    }

    @Test
    public void otherCloseStartsDeviceTimer_forcedPageStaysOnBack_needStopStops() {
        initAndLogin();
        // Closing with "1" leaves the player unverified, which starts the device timer instead.
        fee(authDialog(1)).enClose("1", "");
        idle();
        assertFalse(AuthConfigCache.getIsAuth());
        // At 59 minutes the next tick reaches the limit, so a forced second page opens and back
        // does not close it.
        StandInServer.setFwMinutes("player01", 59);
        minute();
        ChannelAuthDialog forced = authDialog(2);
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        fee(forced).enClose("1", "");
        idle();
        StandInServer.setFwVerified("player01", true);
        minute();
        waitMinutes(61);
        // Once the player is verified the count reaches 61. A further tick leaves it at 61, which
        // shows the timer stopped.
        minute();
        waitMinutes(61);
        assertEquals(61, StandInServer.fwMinutes("player01"));
    }

    @Test
    public void forcedPageStaysOnASubResourceErrorAndClosesAsNotVerifiedWhenOffline() {
        initAndLogin();
        fee(authDialog(1)).enClose("1", "");
        idle();
        StandInServer.setFwMinutes("player01", 59);
        minute();
        ChannelAuthDialog forced = authDialog(2);
        // The proxy's boolean methods, isForMainFrame among them, return false, so this is an
        // error for a sub-resource, which must not close the forced page.
        WebResourceRequest icon = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(webView(forced)).getWebViewClient().onReceivedError(webView(forced), icon, null);
        assertTrue(forced.isShowing());
        fee(forced).enClose("1", "");
        idle();
        // With no active network the next page closes itself at once and the player stays
        // unverified.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        minute();
        ChannelAuthDialog offline = authDialog(3);
        idle();
        assertFalse(offline.isShowing());
        assertFalse(AuthConfigCache.getIsAuth());
    }

    @Test
    public void userTimerShowsOneReminderAtATime_limitWhileReminderOpenShowsForcedPageAfter_0EndsGame() {
        StandInServer.setFwVerified("player01", true);
        StandInServer.setFwMinutes("player01", 79);
        initAndLogin();
        minute();
        ChannelAuthDialog reminder = authDialog(1);
        minute();
        waitMinutes(81);
        StandInServer.setFwMinutes("player01", 89);
        minute();
        waitMinutes(90);
        // The limit is reached while the reminder is open, yet only one page shows; the limit page
        // appears only after the reminder closes.
        assertEquals(1, authDialogs().filter(Dialog::isShowing).count());
        reminder.onBackPressed();
        assertFalse(reminder.isShowing());
        ChannelAuthDialog limit = authDialog(2);
        assertTrue(shadowOf(webView(limit)).getLastLoadedUrl().startsWith("http://api.sdk.example/antiindulge/limit"));
        // "0" on the limit page ends the game with System.exit(0) once the looper runs. The
        // security manager turns that exit into an exception, so the test process survives and the
        // status can be checked. checkPermission allows everything else, including restoring the
        // old manager.
        fee(limit).enClose("0", "");
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, AuthTest::idle).getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(game.isFinishing());
    }

    @Test
    public void payNeedingAuth_verifiedAsksNewOrder_refusedPaysOnlyWhenAllowed() {
        StandInServer.setChannelPayMode("quickPay", 2);
        initAndLogin();
        click("submitRole");
        fee(authDialog(1)).enClose("1", "");
        idle();
        click("pay");
        // Verifying during pay fails the order with a request to reorder. Refusing fails it as
        // unverified, unless the server allows unverified recharge; then the pay goes on and fails
        // with the channel's own code.
        fee(authDialog(2)).enClose("0", "");
        waitForLog("pay onFailture -1 实名认证成功，需要重新下单！");
        click("pay");
        fee(authDialog(3)).enClose("1", "");
        waitForLog("pay onFailture -1 未实名认证");
        StandInServer.setFwRechargeUnverified(true);
        click("pay");
        fee(authDialog(4)).enClose("1", "");
        waitForLog("pay onFailture 22");
    }

    @Test
    public void payForbiddenByAddictionToastsAndFails() {
        StandInServer.setFwVerified("player01", true);
        StandInServer.setFwMinutes("player01", 95);
        initAndLogin();
        click("pay");
        // A verified player past the day's play time may not pay: the server's toast is shown and
        // the pay fails with the same text.
        waitForLog("pay onFailture -1 今日游戏时间已用完，暂不能充值");
        assertEquals("今日游戏时间已用完，暂不能充值", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageToastOpenUrlAndBackClosesAsNotVerified() {
        initAndLogin();
        ChannelAuthDialog d = authDialog(1);
        // These calls come from page JavaScript: enToast shows a toast, and sqOpenUrl starts an
        // ACTION_VIEW intent for the URL.
        fee(d).enToast("请先实名");
        fee(d).sqOpenUrl("http://api.sdk.example/help");
        idle();
        assertEquals("请先实名", ShadowToast.getTextOfLatestToast());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://api.sdk.example/help", browser.getDataString());
        // Back on a page that is not forced closes it as unverified.
        d.onBackPressed();
        assertFalse(d.isShowing());
        assertFalse(AuthConfigCache.getIsAuth());
    }

    @Test
    public void signIsMd5OfSortedFieldsAndKey() throws Exception {
        initAndLogin();
        List<String> replies = new ArrayList<>();
        AjaxCallBack<Object> cb = new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // Records "1" when the reply carries state 1 and "0" for any other reply.
                replies.add(((String) t).contains("\"state\":1") ? "1" : "0");
            }
        };
        AuthRequestHelper.antiIndulge(game, "", cb);
        SdkTestSupport.waitFor(() -> replies.size() == 1);
        JSONObject c = ReflectionHelpers.getStaticField(MultiSDKUtils.class, "config");
        String key = c.getString("key");
        // Replacing the config's key changes the signature the server checks, so the second reply
        // differs. The key is restored in finally so later requests sign as before.
        c.put("key", "");
        try {
            AuthRequestHelper.antiIndulge(game, "", cb);
            SdkTestSupport.waitFor(() -> replies.size() == 2);
        } finally {
            c.put("key", key);
        }
        assertEquals(List.of("1", "0"), replies);
    }

    @Test
    public void configParsing() throws Exception {
        // Per the assertions, code 2 parses as shown and forced and needStop 1 as true, while code
        // 3 sets none of the three.
        PopConfig pop = PopConfig.parseFromJson(new JSONObject("{\"code\":2,\"url\":\"u\",\"needStop\":1}"));
        assertTrue(pop.isShow() && pop.isFocus() && pop.getNeedStop());
        pop = PopConfig.parseFromJson(new JSONObject("{\"code\":3}"));
        assertFalse(pop.isShow() || pop.isFocus() || pop.getNeedStop());
        PayAddictionCache.savePayAddictionConfig("{\"code\":1,\"toastContent\":\"t\",\"allowRecharge\":0}");
        // Text that is not JSON leaves the saved pay config in place.
        PayAddictionCache.savePayAddictionConfig("not json");
        assertFalse(PayAddictionCache.allowRecharge());
        assertEquals("t", PayAddictionCache.toastContent());
        // Clearing returns the defaults: recharge allowed, empty toast.
        PayAddictionCache.clearPayAddictionConfig();
        assertTrue(PayAddictionCache.allowRecharge());
        assertEquals("", PayAddictionCache.toastContent());
        // Before saveAuthConfig, neither check is needed and recharge is allowed.
        assertFalse(AuthConfigCache.needAuth() || AuthConfigCache.needAddiction());
        assertTrue(AuthConfigCache.allowRecharge());
        AuthConfigCache.saveAuthConfig("{\"isAuth\":0,\"code\":1,\"allowRecharge\":0}");
        assertTrue(AuthConfigCache.needAuth() && !AuthConfigCache.isAuthForce() && !AuthConfigCache.allowRecharge());
        // Marking the user verified turns needAuth off even though the saved config says isAuth 0.
        AuthConfigCache.setIsAuth(true);
        assertFalse(AuthConfigCache.needAuth());
    }
}
