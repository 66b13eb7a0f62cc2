/*
 * Exercises the QuickSDK channel plug-in through the example game activity, with
 * ChannelApplication as the app so that the plug-in is loaded at start. Each test drives the game
 * by clicking tagged buttons. It sets the channel singletons (Sdk, User, Payment, Extend,
 * QuickSDK) to succeed, fail or cancel, then waits for the answer codes the game writes to its
 * log. StandInServer answers the SDK's requests, and its modes are set before init or login. The
 * channel singletons outlive a test, so resetChannel puts back the switches the tests flip.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.daldara.example.SdkManagerGameActivity;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.autosdf.AutoSdkPlugin;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.quick.ChannelApplication;
import com.daldara.game.sdk.platform.quick.QuickSdkImpl;
import com.daldara.game.sdk.platform.quick.SplashActivity;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.view.user.BindTipsDialog;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The QuickSDK channel plug-in, loaded by ChannelApplication from the assets config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelApplication.class)
public class QuickSdkTest extends SdkTestSupport {

    /**
     * Authentication answers as "code message", in arrival order, for the role test.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * JUnit runs this before the superclass's destroyGame. Settling first lets replies still
     * queued reach this test's listeners before the channel switches they depend on are put back.
     */
    @After
    public void resetChannel() {
        settle();
        Payment.setPaid(false);
        QuickSDK.getInstance().setShowExitDialog(true);
        Extend.getInstance().setRealNameAnswer(false, null);
        // Reflection clears switchedUid on the shared User singleton so that a value set in one
        // test does not carry into the next.
        ReflectionHelpers.setField(User.getInstance(), "switchedUid", null);
    }

    /**
     * Shared login path: init, then the login button, returning only after the game has logged
     * login 210.
     */
    private void loginGame() throws Exception {
        StandInServer.setLoginMode(2);
        initGame();
        click("login");
        waitForLog("login 210");
    }

    /**
     * Advances the main looper's clock by whole seconds, running every task that falls due within
     * them, such as the splash screen's delayed start.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void appStartLoadsPluginAndSplashStartsGameOrToastsWithoutIt() {
        // The plug-in named in the config is already in place before any activity starts.
        assertTrue(AutoSdkPlugin.getInstance().getAutoPlatformSdk() instanceof QuickSdkImpl);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let the splash run its delayed jump to the game activity.
        idle(2);
        assertEquals(SdkManagerGameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Removing the JumpGameActivity meta-data from the app's package info leaves the next
        // splash with no target, so it only toasts and stays open.
        shadowOf(application().getPackageManager()).getInternalMutablePackageInfo(application().getPackageName())
                .applicationInfo.metaData.remove("JumpGameActivity");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2);
        assertEquals("JumpGameActivity不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void initRunsChannelInitFirstThenAnswers101() throws Exception {
        initGame();
        assertEquals(StandInServer.QUICK_CHANNEL, SdkManager.defaultSDK().getPlatformName());
        // Init forwarded onCreate to the channel.
        assertTrue(Sdk.getInstance().lifecycleCalls().contains("onCreate"));
    }

    @Test
    public void channelInitFailureAnswers103() {
        // This uses startGame rather than initGame, since initGame would wait for the 101 that
        // this failure must never produce.
        Sdk.getInstance().failNextInit("渠道初始化失败");
        startGame();
        click("init");
        waitForLog("init 103 初始化失败");
        assertFalse(game.getLog().toString().contains("init 101"));
    }

    @Test
    public void channelLoginSendsOpenIdOfPlatformAndUid() throws Exception {
        loginGame();
        // The open id is the channel name, an underscore, then the channel's uid for this device.
        // The server must hold that account, and the cookies must keep it as the current account.
        String openId = StandInServer.QUICK_CHANNEL + "_" + User.deviceUid(game);
        assertTrue(StandInServer.hasAccount(openId));
        assertEquals(openId, UserCookies.getInstance(game).getAccount());
    }

    @Test
    public void dialogTipsWaitForCloseOpenLinkAndCanBeTurnedOff() throws Exception {
        StandInServer.setPlatformDialogTips(true);
        StandInServer.setLoginMode(2);
        initGame();
        click("login");
        // With tips on, the tips dialog holds back the login answer, so 210 must not be logged
        // yet.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindTipsDialog);
        BindTipsDialog tips = (BindTipsDialog) ShadowDialog.getLatestDialog();
        assertFalse(game.getLog().toString().contains("login 210"));
        ((CheckBox) tips.findViewById(UtilResources.getId("cb_notShowAgain"))).setChecked(true);
        // Ticking not-show-again and pressing bind opens SDKActivity on the bind-phone page with
        // the user token in its URL. Closing the tips then releases the login answer.
        tips.findViewById(UtilResources.getId("btn_bind")).performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL).contains("/page/bind_phone?userToken="));
        waitForLog("login 210");
        // The ticked box was stored under tips type 1.
        assertTrue(UserCookies.getInstance(game).isNotShowTipsDialog(1));

        click("login");
        // One occurrence splits the log into at most two pieces, so more than two means a second
        // login 210. The latest dialog is still the first one, which shows that no new tips dialog
        // appeared.
        waitFor(() -> game.getLog().toString().split("login 210").length > 2);
        assertTrue(ShadowDialog.getLatestDialog() == tips);
    }

    @Test
    public void channelCancelAnswers212AndFailureAnswers211() throws Exception {
        StandInServer.setLoginMode(2);
        initGame();
        // Each next-login switch acts on one login only. Cancel gives 212, then the failure gives
        // 211 carrying the channel's message.
        User.getInstance().cancelNextLogin();
        click("login");
        waitForLog("login 212 取消登录");
        User.getInstance().failNextLogin("渠道登录失败");
        click("login");
        waitForLog("login 211 渠道登录失败");
        assertFalse(game.getLog().toString().contains("login 210"));
    }

    @Test
    public void channelPayGetsOrderOfPayWayCodeUnpaidUnlessSet() throws Exception {
        // Orders get the pay way code quickPay, and the mode value is passed to the server as it
        // stands.
        StandInServer.setChannelPayMode("quickPay", 2);
        loginGame();
        click("pay");
        waitForLog("pay 222");
        // The server filed the order under the channel order's cp order id, with that pay way
        // code.
        assertEquals("quickPay", StandInServer.payWayCodeOfOrder(Payment.getInstance().lastOrder().getCpOrderID()));
        // Once the channel reports the payment as made, pay answers 223 instead of 222.
        Payment.setPaid(true);
        Thread.sleep(3100); // SdkManager.pay drops a second call within 3 s
        click("pay");
        waitForLog("pay 223");
    }

    @Test
    public void exitAnswers241WithChannelDialogAnd243Without() throws Exception {
        initGame();
        click("exit");
        waitForLog("exit 241");
        // Without the channel's own exit dialog, exit answers 243 instead of 241.
        QuickSDK.getInstance().setShowExitDialog(false);
        click("exit");
        waitForLog("exit 243");
    }

    @Test
    public void channelLogoutAnswers215AndSwitchAnswers216() throws Exception {
        initGame();
        User.getInstance().channelSwitchAccount(game); // no logout listener yet: nothing happens
        idle(1);
        // Logout and switch reach the game only through this listener.
        SdkManager.defaultSDK().setOnLogoutListener(game.listener("logout"));
        User.getInstance().channelLogout();
        waitForLog("logout 215 注销");
        User.getInstance().channelSwitchAccount(game);
        waitForLog("logout 216 切换账号");
    }

    @Test
    public void roleGoesToChannelAndItsAgeAnswerReachesAuthListener() throws Exception {
        loginGame();
        // Collects authentication answers so that each real-name answer can be checked in order.
        SdkManager.defaultSDK().setOnAuthenticationListener(game, (code, msg) -> heard.add(code + " " + msg));
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("s1");
        role.setRoleId("r1");
        // Upload type 3 is sent to the channel as a create and type 2 as an update, as the prefix
        // of lastRole shows. The create brings no authentication answer here.
        role.setUploadType(3);
        SdkManager.defaultSDK().reportGameRole(game, role, game.listener("role"));
        assertTrue(User.getInstance().lastRole().startsWith("create serverID=s1 serverName= gameRoleID=r1"));
        assertTrue(heard.isEmpty());

        // A real-name answer with age 16 makes the next role report produce 250 on the
        // authentication listener, with its message starting with the success text.
        Extend.getInstance().setRealNameAnswer(true, new JSONObject(
                "{\"uid\":\"u1\",\"age\":16,\"realName\":true,\"resumeGame\":false,\"other\":\"\"}"));
        role.setUploadType(2);
        SdkManager.defaultSDK().reportGameRole(game, role, game.listener("role"));
        assertTrue(User.getInstance().lastRole().startsWith("update "));
        waitFor(() -> heard.size() == 1);
        assertTrue(heard.get(0).startsWith("250 年龄上报成功!--"));

        // A positive answer that carries no JSON data produces 251 instead.
        Extend.getInstance().setRealNameAnswer(true, null);
        SdkManager.defaultSDK().reportGameRole(game, role, game.listener("role"));
        waitFor(() -> heard.size() == 2);
        assertEquals("251 失败", heard.get(1));
    }

    @Test
    public void lifecycleCallsReachChannel() throws Exception {
        initGame();
        // Init has already sent onCreate. Clearing leaves only the calls below, which must arrive
        // in the same order they are made.
        Sdk.getInstance().lifecycleCalls().clear();
        SdkManager sdk = SdkManager.defaultSDK();
        sdk.onStart(game);
        sdk.onRestart(game);
        sdk.onResume(game);
        sdk.onNewIntent(game, new Intent());
        sdk.onActivityResult(game, 100, 0, null);
        sdk.onPause(game);
        sdk.onStop(game);
        sdk.onDestroy(game);
        assertEquals(List.of("onStart", "onRestart", "onResume", "onNewIntent", "onActivityResult", "onPause", "onStop",
                "onDestroy"), Sdk.getInstance().lifecycleCalls());
    }
}
