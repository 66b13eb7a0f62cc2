/*
 * Drives the example HuanJuYou game activity under Robolectric against StandInServer, and checks
 * what each platform call writes to the game's log and what the server records. Each test starts
 * from the base class's setup, which resets the server and clears caches. Each then initialises
 * through the "init" button, and most log in through the SDK's dialog before exercising account
 * switch, logout, exit, role upload, pay and a private JSON helper. Assertions wait on log text
 * instead of callbacks because the SDK answers on its own threads. Login, role and pay steps are
 * only run after init has logged success.
 */
package com.belvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.sdk.HuanJuYou;
import com.belvazo.msdk.api.sdk.Platform;
import com.daldara.example.HuanJuYouGameActivity;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.SdkTestSupport;
import com.daldara.game.sdk.activity.SDKActivity;
import com.quicksdk.Payment;
import com.quicksdk.Sdk;
import com.quicksdk.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.util.ReflectionHelpers;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HuanJuYouTest extends HuanJuYouTestBase {

    /**
     * A successful init must leave an AlertDialog, the overlay-permission prompt, showing as the
     * latest dialog.
     */
    @Test
    public void initSucceedsAndAsksOverlayPermission() {
        initGame();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay instanceof AlertDialog && overlay.isShowing());
    }

    @Test
    public void failingInitGivesItsCode() {
        startGame();
        InitBean bean = MultiSDKUtils.getInitBean(game);
        // Changing the appid in the bean read from the game makes the server refuse init, and the
        // listener tagged "init" logs failure code 103.
        bean.appid = "9999";
        HuanJuYou platform = new HuanJuYou(game, bean, game.listener("init"));
        waitForLog("init onFailture 103");
        // This platform was built here rather than by the activity, so the test destroys it
        // itself; destroyGame only tears down the activity.
        platform.onDestroy();
    }

    @Test
    public void loginVerifiesTokenThenFloatButton() throws Exception {
        initGame();
        loginWith("login");
        // The success line is matched together with the token MultiSDKUtils reports for the game,
        // so username and token must both have reached the listener.
        waitForLog("login onSuccess username=player01 token=" + MultiSDKUtils.getToken(game));
        // The flag is private on SdkManager's default instance and is read by reflection; login
        // success must have set it to true.
        assertTrue(ReflectionHelpers.<Boolean>getField(SdkManager.defaultSDK(), "isUserShowFloatingView"));
    }

    @Test
    public void loginCancelGives212_refusedVerifyGives203() {
        initGame();
        // Dismissing the login dialog without submitting is the cancel path, logged as code 212.
        openLogin("login").dismiss();
        waitForLog("login onFailture 212");
        // the SDK answers 210 with a token the server never issued
        SdkManager.defaultSDK().getOnLoginListener().callBack(210, "{\"msg\":\"登录成功\",\"token\":\"forged\"}");
        waitForLog("login onFailture 203 登录失败！");
    }

    @Test
    public void changeAccountAndChannelSwitchReachSwitchListener_logoutReachesBack2Game() {
        initGame();
        loginWith("switch");
        waitForLog("switch onSuccess username=player01");
        // channelSwitchAccount makes the SDK start an activity. Robolectric only records the
        // intent, so the test polls for it and builds SDKActivity from it itself.
        User.getInstance().channelSwitchAccount(game);
        Intent[] next = new Intent[1];
        SdkTestSupport.waitFor(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        Robolectric.buildActivity(SDKActivity.class, next[0]).setup();
        // Splitting on "switch onSuccess" gives more than two pieces only once the phrase appears
        // twice: once for the first login, once for the switched account.
        SdkTestSupport.waitFor(() -> game.getLog().toString().split("switch onSuccess").length > 2);
        User.getInstance().channelLogout();
        waitForLog("back2game onSuccess");
    }

    /** Channel login through the button, then the channel switches account: that button's listener hears the new account. */
    private void channelSwitchReaches(String button) {
        // Login mode 2 makes login go through the channel, so the logged account name is
        // QUICK_CHANNEL joined by "_" to the device uid.
        StandInServer.setLoginMode(2);
        initGame();
        click(button);
        String account = button + " onSuccess username=" + StandInServer.QUICK_CHANNEL + "_" + User.deviceUid(game);
        // The trailing space pins the first login's exact account. After the switch the log must
        // show that name followed by "_", a longer account.
        waitForLog(account + " ");
        User.getInstance().channelSwitchAccount(game);
        waitForLog(account + "_");
    }

    @Test
    public void channelSwitchWithoutSwitchButtonReachesLoginListener() {
        channelSwitchReaches("login");
    }

    @Test
    public void channelSwitchAfterSwitchButtonGivesTheNewAccount() {
        channelSwitchReaches("switch");
    }

    @Test
    public void exitAnswersSuccess_lifecycleReachesSdkManager() {
        initGame();
        click("exit");
        waitForLog("exit onSuccess");
        // The list is cleared here so it holds only the calls made by the teardown below, not
        // those from setup and init.
        Sdk.getInstance().lifecycleCalls().clear();
        controller.pause().stop().destroy();
        assertEquals(List.of("onPause", "onStop", "onDestroy"), Sdk.getInstance().lifecycleCalls());
    }

    @Test
    public void roleCallsReportUploadTypes_nonNumericCreateTimeSendsNothing() {
        initAndLogin();
        click("createRole");
        // Each wait passes only once the server holds the newer value for r1: 3 after create, 4
        // after upgrade, 2 after submit.
        SdkTestSupport.waitFor(() -> "3".equals(uploadType("r1")));
        click("upgradeRole");
        SdkTestSupport.waitFor(() -> "4".equals(uploadType("r1")));
        click("submitRole");
        SdkTestSupport.waitFor(() -> "2".equals(uploadType("r1")));
        Map<String, String> role = StandInServer.role("player01", "s1", "r1");
        assertEquals("无帮派", role.get("partyName"));
        assertEquals("100.0", role.get("balance"));
        HashMap<String, String> bad = HuanJuYouGameActivity.role();
        bad.put("roleId", "r2");
        // A roleCTime that is not a number must keep submitRoleInfo from sending r2. r3 is sent
        // afterwards, so the null check on r2 runs after a later submission has already reached
        // the server.
        bad.put("roleCTime", "昨天");
        game.platform().submitRoleInfo(bad);
        HashMap<String, String> good = HuanJuYouGameActivity.role();
        good.put("roleId", "r3");
        game.platform().submitRoleInfo(good);
        SdkTestSupport.waitFor(() -> uploadType("r3") != null);
        assertNull(uploadType("r2"));
    }

    private static String uploadType(String roleId) {
        // Reads what the server stored for player01 on server s1; the result is null when the role
        // was never uploaded, which is how r2 is checked.
        Map<String, String> role = StandInServer.role("player01", "s1", roleId);
        return role == null ? null : role.get("uploadType");
    }

    @Test
    public void payOrdersOnFrameworkThenPaysThroughSdk() throws Exception {
        StandInServer.setFwVerified("player01", true);
        // Both settings are made before login so they apply to this session.
        StandInServer.setChannelPayMode("quickPay", 2);
        initAndLogin();
        click("submitRole");
        click("pay");
        // With Payment unpaid the first attempt fails with 22, but an order was still made:
        // payData's extInfo must be "M" followed by 16 word characters.
        waitForLog("pay onFailture 22");
        assertTrue(SdkManager.payData.getExtInfo().matches("M\\w{16}"));
        Payment.setPaid(true);
        Thread.sleep(3100); // SdkManager.pay drops a second call within 3 s
        click("pay");
        waitForLog("pay onSuccess");
    }

    @Test
    public void mapToJsonGivesJsonObjectText() throws Exception {
        initGame();
        // mapToJson is private on Platform, so it is reached by reflection and invoked on the
        // game's platform. The result must parse as a JSON object with exactly the two keys given.
        Method m = Platform.class.getDeclaredMethod("mapToJson", Map.class);
        m.setAccessible(true);
        JSONObject o = new JSONObject((String) m.invoke(game.platform(), Map.of("uid", "t1", "appId", "1001")));
        assertEquals("t1", o.getString("uid"));
        assertEquals(2, o.length());
    }
}
