/*
 * Tests the pay flow against StandInServer: the checks made before any request, the signed pay
 * page URL and its content, the page's JavaScript bridge (success, cancel, Alipay, clipboard,
 * WeChat check, back navigation, real-name), the amount dialog used when money is zero, the
 * three-second throttle, and server refusals. freshSdk clears the InitDataContainer singleton and
 * the Alipay paid flag before each test, and unpaid resets the flag afterwards. Tests normally
 * initialise and log in, trigger pay, then open the SDKActivity from the started intent and find
 * the PayWebView as the first child of its content view. Answers are read from the last line of
 * the game log.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;
import com.daldara.game.sdk.view.pay.PayWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestSupport {

    private Activity payActivity;
    private PayWebView page;

    /** Each test starts like a fresh process: the SDK not yet initialised, Alipay unpaid. */
    @Before
    public void freshSdk() throws Exception {
        // Robolectric runs every test in one JVM, so a static singleton would carry init state
        // from an earlier test without this reset.
        ReflectionHelpers.setStaticField(InitDataContainer.class, "mInstance", null);
        // Each test starts with Alipay unpaid.
        Alipay.setPaid(false);
    }

    @After
    public void unpaid() {
        // Clears the flag again so a test that set it paid cannot leak it into the next.
        Alipay.setPaid(false);
    }

    private void initAndLogin() throws Exception {
        initGame();
        loginPlayer01();
    }

    /** Next pay call is outside the SDK's 3 s throttle (it reads the wall clock). */
    private void afterThreeSeconds() throws InterruptedException {
        Thread.sleep(3000);
        // The main looper is paused under Robolectric, so work posted during the real sleep runs
        // only when its clock is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Changed by one test before calling pay to exercise characters that need encoding.
     */
    private String roleName = "勇者";

    private void pay(float money) throws Exception {
        PayData payData = new PayData();
        payData.setMoney(money);
        payData.setProductName("60钻石");
        payData.setServerId("s1");
        payData.setRoleId("r1");
        payData.setRoleName(roleName);
        payData.setExtInfo("order-ext");
        // Answers go to the game's "pay" listener, so they show up in the game log.
        SdkManager.defaultSDK().pay(game, payData, game.listener("pay"));
    }

    /** Waits for the SDK's pay activity (after /game/init) and starts it. */
    private Activity openPayActivity(Activity from) {
        // A one-element array lets the waitFor lambda store the intent, since lambdas capture only
        // effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // KEY_POSITION 2 selects the pay screen.
        assertEquals(2, next[0].getIntExtra("KEY_POSITION", 0));
        payActivity = Robolectric.buildActivity(SDKActivity.class, next[0]).setup().get();
        return payActivity;
    }

    private PayWebView openPayPage(Activity from) {
        openPayActivity(from);
        // The PayWebView is expected to be the activity's only content view.
        page = (PayWebView) ((ViewGroup) payActivity.findViewById(android.R.id.content)).getChildAt(0);
        return page;
    }

    /** What the stand-in serves for the URL the pay page loaded (the WebView percent-encodes it). */
    private String fetchPage() throws Exception {
        // toASCIIString percent-encodes the non-ASCII characters, such as the role name, so
        // java.net.URL accepts the address.
        String url = new URI(shadowOf(page).getLastLoadedUrl()).toASCIIString();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String orderNumOnPage() throws Exception {
        // Captures "P" plus digits after the "订单号：" (order number) label.
        Matcher m = Pattern.compile("订单号：(P\\d+)").matcher(fetchPage());
        assertTrue(m.find());
        return m.group(1);
    }

    private String lastLog() {
        // The log is newline-separated, and only the latest answer matters.
        String[] lines = game.getLog().toString().split("\n");
        return lines[lines.length - 1];
    }

    @Test
    public void payOpensSignedPayPageAndPaySuccessAnswers223() throws Exception {
        initAndLogin();
        click("pay");
        openPayPage(game);
        // Decoded once so parameters can be matched as plain text.
        String url = URLDecoder.decode(shadowOf(page).getLastLoadedUrl(), StandardCharsets.UTF_8);
        assertTrue(url.startsWith(StandInServer.PAY_URL + "/pay/_6lyx_init_home?"));
        for (String param : new String[] {"serverId=s1", "orderMoney=6.0", "roleId=r1", "roleName=勇者",
                "product=60钻石", "extInfo=order-ext", "userToken=", "sign="}) {
            assertTrue(param, url.contains(param));
        }
        String page = fetchPage();
        // The page is expected to show the logged-in account and the amount, proving the server
        // accepted the signed request.
        assertTrue(page, page.contains("账号：player01") && page.contains("金额：6.0 元"));
        String orderNum = orderNumOnPage();
        js(this.page, "paySuccess", orderNum);
        // A success call from the page answers 223 with the order number and closes the pay
        // activity.
        assertEquals("pay 223 " + orderNum, lastLog());
        assertTrue(payActivity.isFinishing());
    }

    @Test
    public void roleNameWithSpaceAmpersandAndEqualsKeepsPayPageSigned() throws Exception {
        initAndLogin();
        // A space, '&' and '=' in the role name must not break the signature or split the query.
        roleName = "勇者 A&B=1";
        pay(6);
        openPayPage(game);
        String page = fetchPage();
        assertTrue(page, page.contains("账号：player01"));
    }

    @Test
    public void pageCancelAnswers221AndAlipayAnswers223OnlyWhenPaid() throws Exception {
        initAndLogin();
        click("pay");
        openPayPage(game);
        // The page's cancel call answers 221 with "支付已取消" (payment cancelled).
        js(page, "payCancel");
        assertEquals("pay 221 支付已取消", lastLog());
        assertTrue(payActivity.isFinishing());

        // Waits out the throttle, or the next pay would be dropped.
        afterThreeSeconds();
        click("pay");
        openPayPage(game);
        String orderNum = orderNumOnPage();
        // The order number goes in out_trade_no, and the later success answer is expected to carry
        // that same number.
        String orderInfo = "out_trade_no=\"" + orderNum + "\"&total_fee=\"6.0\"";
        js(page, "androidAliPay", orderInfo, "alipay-sign", "RSA");
        // An unpaid Alipay result answers 221 but keeps the pay activity open so the player can
        // try again.
        assertEquals("pay 221 支付已取消", lastLog());
        assertFalse(payActivity.isFinishing());
        Alipay.setPaid(true);
        js(page, "androidAliPay", orderInfo, "alipay-sign", "RSA");
        assertEquals("pay 223 " + orderNum, lastLog());
        assertTrue(payActivity.isFinishing());
    }

    @Test
    public void pageHelpersRealNameCopyWeChatAndBack() throws Exception {
        initAndLogin();
        click("pay");
        openPayPage(game);
        back();
        // Back on the pay home page does not close it; it calls closePayNative in the page.
        assertEquals("javascript: closePayNative()", shadowOf(page).getLastLoadedUrl());
        js(page, "haveWeChat");
        // haveWeChat is answered by calling back into the page with a value.
        assertEquals("javascript: haveWeChat(2)", shadowOf(page).getLastLoadedUrl());
        js(page, "copyText", "P123");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // copyText puts the text on the clipboard and toasts "内容复制成功" (copied).
        assertEquals("P123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容复制成功", ShadowToast.getTextOfLatestToast());
        js(page, "webGoBack");
        // webGoBack calls goBack only when the WebView can go back.
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(true);
        js(page, "webGoBack");
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        js(page, "bindIdentify");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BindIdentifyDialog);
        ((EditText) dialog.findViewById(UtilResources.getId("edit_realName"))).setText("张三");
        ((EditText) dialog.findViewById(UtilResources.getId("edit_certificationNumber"))).setText("11010119900101123X");
        dialog.findViewById(UtilResources.getId("btn_confirm")).performClick();
        waitFor(() -> !dialog.isShowing());
        // The real-name dialog closes with "实名认证完成" (verification complete), and the server has
        // stored the ID number.
        assertEquals("实名认证完成", ShadowToast.getTextOfLatestToast());
        assertEquals("11010119900101123X", StandInServer.boundIdentify("player01"));

        page.loadUrl(StandInServer.PAY_URL + "/pay/result");
        // On the result page, back goes back in history when it can.
        back();
        assertEquals(2, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        back();
        // When there is no history, back cancels with 221 and closes the activity.
        assertEquals("pay 221 支付已取消", lastLog());
        assertTrue(payActivity.isFinishing());
    }

    /** Back reaches the page's key listener (Robolectric's WebView does not dispatch keys to it). */
    private void back() {
        assertTrue(back(page));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The amount field of the latest amount dialog, set before confirmAmount is used.
     */
    private EditText amount;

    private void confirmAmount(String value, String toast) {
        amount.setText(value);
        ShadowDialog.getLatestDialog().findViewById(UtilResources.getId("ll_confirm_button")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null toast skips the check, for inputs that are accepted.
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void moneyZeroAsksForAmountThenOpensPayPageAndCancelAnswers221() throws Exception {
        initAndLogin();
        pay(0);
        // With money 0, the SDK first opens an entry activity that asks for the amount.
        Activity entry = openPayActivity(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        amount = dialog.findViewById(UtilResources.getId("ll_user_enter_value"));
        // An empty amount is refused with "cannot be empty".
        confirmAmount("", "充值金额不能为空");
        // Zero is refused because the minimum is 0.01.
        confirmAmount("0", "充值金额最低不能小于0.01元");
        // 10000 is refused, so the limit excludes ten thousand itself.
        confirmAmount("10000", "最大充值金额不能超过一万元");
        assertTrue(dialog.isShowing());
        // An accepted amount closes the dialog and the entry activity.
        confirmAmount("12.345", null);
        assertFalse(dialog.isShowing());
        assertTrue(entry.isFinishing());
        // The pay page is started from the entry activity, not from the game.
        openPayPage(entry);
        // 12.345 is expected to reach the pay URL as 12.34, with two decimals.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("orderMoney=12.34&"));
        // Accepting an amount must not send a cancel answer.
        assertFalse(game.getLog().toString().contains("pay 221"));

        afterThreeSeconds();
        pay(0);
        entry = openPayActivity(game);
        // Cancelling the amount dialog answers 221 and finishes the entry activity.
        ShadowDialog.getLatestDialog().findViewById(UtilResources.getId("ll_cancel_button")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pay 221 支付已取消", lastLog());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void checksBeforeAnyRequestAnswer222() throws Exception {
        startGame();
        click("pay");
        // Before init, pay answers 222 "SDK未初始化成功" (SDK not initialised).
        assertEquals("pay 222 SDK未初始化成功", lastLog());
        click("init");
        waitForLog("init 101");
        afterThreeSeconds();
        click("pay");
        // After init but before login, it answers 222 "玩家未登录" (player not logged in).
        assertEquals("pay 222 玩家未登录", lastLog());
        loginPlayer01();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the network check fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        afterThreeSeconds();
        click("pay");
        // "网络不可用" means "network unavailable"; none of the three checks starts an activity.
        assertEquals("pay 222 网络不可用", lastLog());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void secondPayWithinThreeSecondsIsDropped() throws Exception {
        initAndLogin();
        click("pay");
        // The second click falls inside the three-second throttle.
        click("pay");
        openPayPage(game);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Half a second of idling starts no second activity.
        assertNull(shadowOf(game).getNextStartedActivity());
        // The last log line is still the login answer, so the dropped call sent no pay answer at
        // all.
        assertEquals("login 210", lastLog().substring(0, 9));
        afterThreeSeconds();
        // Once the throttle has passed, pay works again.
        click("pay");
        openPayPage(game);
    }

    @Test
    public void payFromAReopenedGameShowsItsProgressThere() throws Exception {
        initAndLogin();
        click("pay");
        openPayActivity(game);
        // The first game is destroyed while its pay activity is open, and a new game is
        // initialised.
        controller.pause().stop().destroy();
        initGame();
        click("pay");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog belongs to the new game, not the destroyed one.
        assertEquals(game, ((ContextWrapper) progress.getContext()).getBaseContext());
        openPayActivity(game);
    }

    @Test
    public void serverRefusalAnswers222WithItsMessage() throws Exception {
        initAndLogin();
        // After reset, the server refuses the pay request.
        StandInServer.reset();
        click("pay");
        waitForLog("pay 222");
        // The server's message "请先登录" (please log in first) is passed on with 222, and no pay
        // activity starts.
        assertEquals("pay 222 请先登录", lastLog());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
