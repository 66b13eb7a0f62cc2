/*
 * Drives the SDK's pay page end to end under Robolectric. Each test first sets the pay ways and
 * coupons on StandInServer. openPay then taps the game's Pay button and builds TYSDKActivity by
 * hand from the intent the game recorded. The helpers view, text and top read that page,
 * couponList, row and pick work the coupon chooser, and passDialog reaches the pay-password
 * dialog. The page controller and page are shared state: openPay tears down the previous page
 * before opening a new one, and stop tears down the last one. PayTask.setPaid decides whether
 * PayTask reports a payment, and it is set to unpaid before and after every test.
 */
package com.sdk.tysdk;

import static com.daldara.game.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sdk.tysdk.bean.TYPayParam;
import com.sdk.tysdk.fragment.ChooseDiscountFragment;
import com.sdk.tysdk.fragment.PayTyFragment;
import com.sdk.tysdk.fragment.WebViewFragment;
import com.sdk.tysdk.interfaces.OnPaymentListener;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.ui.TYSDKActivity;
import com.sdk.tysdk.utils.Ry;
import com.swiftfintech.pay.activity.PayPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TyPayTest extends TyTestSupport {
    /**
     * The one account every test logs in with. start gives it the password "pw1" and a wallet of
     * "100" whose pay password is "123456", the one that succeeds in the 宇币 test.
     */
    private static final String USER = "payer1";

    /**
     * Controller and activity of the pay page now open. Both are null until the first openPay and
     * are replaced on each later call.
     */
    private ActivityController<TYSDKActivity> pageController;
    private TYSDKActivity page;

    @Before
    public void start() {
        TYAppService.rate = 1;
        PayTask.setPaid(false);
        StandInServer.registerTyAccount(USER, "pw1");
        StandInServer.setTyWallet(USER, "100", "123456");
        init();
        submitLogin(USER, "pw1");
        waitFor(() -> sdk.isLogin());
    }

    /**
     * JUnit runs this before TyTestSupport.destroyGame. It leaves PayTask unpaid for whatever runs
     * next and tears down the pay page before the game closes.
     */
    @After
    public void stop() {
        PayTask.setPaid(false);
        closePage();
    }

    /**
     * Takes the page through pause, stop and destroy. Before the first openPay the controller is
     * still null, so nothing happens.
     */
    private void closePage() {
        if (pageController != null) {
            pageController.pause().stop().destroy();
        }
    }

    /** The game's "Pay" (6 元); returns once the pay page shows the server's data. */
    private void openPay() {
        // Only one page is tracked, so the previous one is torn down before a new one replaces it.
        closePage();
        click("Pay");
        // Idling runs the click's posted work so the game's startActivity is recorded and can be
        // read on the next line.
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup() drives create, start and resume, so the page starts loading its data from the
        // server.
        pageController = Robolectric.buildActivity(TYSDKActivity.class, intent).setup();
        page = pageController.get();
        // The coupon line only contains "张优惠券可用" once the server's coupon count has been filled
        // in. Waiting for it means assertions made right after openPay see the final values.
        waitFor(() -> view(Ry.id.tysdkn_rl_pay_page).getVisibility() == View.VISIBLE
                && text(Ry.id.tysdkn_recharge_tv_cotent).contains("张优惠券可用"));
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Fragment top(String tag) {
        return page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void payOpensThePageWithTheServersDataAndBadOrdersAreRefused() {
        // Rate 0.9 and two ways. The two coupons differ only in "5" and "50", and only the "5" one
        // is counted for a 6 元 order, giving "有 1 张优惠券可用".
        StandInServer.setTyPayWays(0.9, "alipay", "gamepay");
        StandInServer.addTyCoupon(USER, 1, 6, 2, "5");
        StandInServer.addTyCoupon(USER, 2, 6, 2, "50");
        openPay();
        assertEquals("￥6.00", text(Ry.id.tysdkn_game_pay_price));
        assertEquals("有 1 张优惠券可用", text(Ry.id.tysdkn_recharge_tv_cotent));
        assertEquals("可获得积分:6个", text(Ry.id.tysdkn_game_pay_jf));
        // One row per pay way given to setTyPayWays.
        assertEquals(2, ((android.view.ViewGroup) view(Ry.id.tysdkn_rg_pay_list_layout)).getChildCount());
        // 6 × 0.9 = 5.40: with no coupon chosen, the button shows the rated price.
        assertPrice("5.40");
        // Opening the way selector loads the 宇币 balance, which shows "100个" from the wallet set in
        // start.
        view(Ry.id.tysdkn_tv_select_pay).performClick();
        waitFor(() -> text(Ry.id.tysdkn_game_pay_yb_count_land).equals("100个"));

        // Any callback here fails the test, because a refused order must toast and never reach the
        // listener.
        OnPaymentListener listener = new OnPaymentListener() {
            public void onPaySuccess(String msg, Double money) {
                throw new AssertionError(msg);
            }

            public void onPayFailed(String msg, Double money) {
                throw new AssertionError(msg);
            }
        };
        // Expected toast for each loop pass. Passes 0 to 4 blank one string field each, 5 sets
        // money to 0, 6 passes a null listener and 7 cuts the network.
        String[] toasts = {"rolei is null", "serverid is null", "productname is null", "productdesc is null",
                "attach is null", "money is 0", "callback is null", "请检查网络"};
        for (int i = 0; i < toasts.length; i++) {
            TYPayParam p = new TYPayParam();
            p.roleid = i == 0 ? "" : "r1";
            p.serverid = i == 1 ? "" : "s1";
            p.productname = i == 2 ? "" : "60钻石";
            p.productdesc = i == 3 ? "" : "60钻石";
            p.attach = i == 4 ? "" : "ext";
            p.money = i == 5 ? 0.0 : 6.0;
            // The network is cut only in the last pass so it cannot mask the field checks before
            // it. It is not restored, so this pass must stay last.
            if (i == 7) {
                shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            sdk.Pay(game, p, i == 6 ? null : listener);
            // Advances one second of main-looper time so the toast posted by Pay is showing before
            // it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // A refused order must start no activity, so no pay page opens.
            assertNull(shadowOf(game).getNextStartedActivity());
        }
    }

    /** Taps the coupon row (the view of this id): the chooser's list. */
    private ListView couponList(int couponRow) {
        // The click adds ChooseDiscountFragment, which is then found by its TAG. Its list holds a
        // no-selection row at position 0, followed by one row per listed coupon.
        view(couponRow).performClick();
        ChooseDiscountFragment chooser = (ChooseDiscountFragment) top(ChooseDiscountFragment.TAG);
        return (ListView) chooser.getView().findViewById(Ry.id.tysdkn_lv_choose_discount);
    }

    private View row(ListView list, int position) {
        // Asks the adapter for a new row view rather than reading an on-screen child, so rows can
        // be read without a layout pass. The click listeners on the row are the ones the adapter
        // attached.
        return list.getAdapter().getView(position, null, list);
    }

    private void pick(ListView list, int position) {
        // Clicks the row's choose area, then idles so the chooser's close and the price update
        // finish before the caller asserts.
        row(list, position).findViewById(Ry.id.tysdkn_ll_choose_choose_coupon).performClick();
        idle();
    }

    private void assertPrice(String price) {
        // The pay button's text carries the final price, for example "立即支付 ¥5.40".
        assertEquals("立即支付 ¥" + price, text(Ry.id.tysdkn_game_pay_no_land_topay));
    }

    private void idle() {
        // Runs everything queued on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void couponsAreFilteredAndSortedAndPickingOneSetsThePrice() {
        // Seven coupons, whose values appear by row below. The coupon with 9 never shows, so six
        // rows follow the no-selection row.
        StandInServer.setTyPayWays(0.9, "alipay", "gamepay");
        StandInServer.addTyCoupon(USER, 1, 6, 2, "5");
        StandInServer.addTyCoupon(USER, 2, 6, 3, "5");
        StandInServer.addTyCoupon(USER, 3, 6, 1, "100");
        StandInServer.addTyCoupon(USER, 4, 5, 9, "1");
        StandInServer.addTyCoupon(USER, 5, 4, 2, "1");
        StandInServer.addTyCoupon(USER, 6, 1, 5, "1");
        StandInServer.addTyCoupon(USER, 7, 6, 10, "0");
        openPay();
        ListView list = couponList(Ry.id.tysdkn_tv_game_pay_change_discount);
        // usable recharge coupons by value, then the points coupon, then the unusable ones by value; no 宇币 coupon
        String[] values = {"10.0", "3.0", "2.0", "2", "5.0", "1.0"};
        // Six coupon rows plus the leading no-selection row.
        assertEquals(values.length + 1, list.getAdapter().getCount());
        for (int i = 0; i < values.length; i++) {
            // i + 1 skips the no-selection row at position 0.
            View r = row(list, i + 1);
            assertEquals(values[i], ((TextView) r.findViewById(Ry.id.tysdkn_tv_choose_coupon_value)).getText().toString());
            // The first four rows are usable: each gets a click listener and a visible check box.
            // The last two get neither.
            boolean usable = i < 4;
            assertEquals(usable, r.findViewById(Ry.id.tysdkn_ll_choose_choose_coupon).hasOnClickListeners());
            assertEquals(usable ? View.VISIBLE : View.GONE, r.findViewById(Ry.id.tysdkn_cb_choose_choose_coupon).getVisibility());
        }

        // Row 2 is the 3.0 coupon. The price becomes 6 − 3 = 3.00, and the 0.9 rate is no longer
        // applied once a coupon is chosen.
        pick(list, 2);
        assertNull(top(ChooseDiscountFragment.TAG));
        assertEquals("-￥3.0", text(Ry.id.tysdkn_recharge_tv_discount));
        assertPrice("3.00");
        // The check box turns the chosen coupon off, going back to the rated 5.40, and on again to
        // 3.00.
        view(Ry.id.tysdkn_cb_choose_coupon).performClick();
        assertPrice("5.40");
        view(Ry.id.tysdkn_cb_choose_coupon).performClick();
        assertPrice("3.00");

        list = couponList(Ry.id.tysdkn_tv_game_pay_change_discount);
        // The no-selection row clears the coupon and restores 5.40.
        row(list, 0).findViewById(Ry.id.tysdkn_ll_no_selection_discount).performClick();
        idle();
        assertPrice("5.40");

        // a coupon worth more than the order makes it free
        pick(couponList(Ry.id.tysdkn_tv_game_pay_change_discount), 1);
        // Row 1 is the 10.0 coupon. 6 − 10 falls below zero, and the price stops at 0.00.
        assertPrice("0.00");
    }

    /** Picks the 宇币 way (the second) and pays: the pay-password dialog. */
    private AlertDialog passDialog() {
        ((android.view.ViewGroup) view(Ry.id.tysdkn_rg_pay_list_layout)).getChildAt(1).performClick();
        // Child 1 is the second way passed to setTyPayWays, "gamepay" in the tests that use this.
        // Paying with it shows the pay-password dialog instead of leaving the page.
        view(Ry.id.tysdkn_game_pay_no_land_topay).performClick();
        // The latest dialog is taken to be the one the pay button just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void tybPayAsksThePayPasswordAndTakesTheBalanceButNoCoupon() {
        // Rate 1, so the order stays at the plain 6.0 seen in the logged callbacks.
        StandInServer.setTyPayWays(1, "alipay", "gamepay");
        StandInServer.addTyCoupon(USER, 1, 6, 2, "5");
        openPay();
        AlertDialog dialog = passDialog();
        ((EditText) dialog.findViewById(Ry.id.tysdkn_et_pay_pass)).setText("000000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong pay password fails the whole order: the listener hears onPayFailed and the pay
        // page finishes.
        waitForLog("Pay onPayFailed 支付失败支付密码错误 6.0");
        assertTrue(page.isFinishing());

        // A new page. A coupon is picked first so the end of the test can check that this way
        // ignores it.
        openPay();
        pick(couponList(Ry.id.tysdkn_tv_game_pay_change_discount), 1);
        dialog = passDialog();
        // The neutral button opens the forget-pay-password web page inside the pay page.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        WebViewFragment forget = (WebViewFragment) top(WebViewFragment.TAG);
        assertEquals(TYSDKActivity.URL_FORGET_PAY_PASS, forget.getArguments().getString("url"));
        // System back pops only that web page and leaves the pay page open.
        page.onBackPressed();

        // Tapping the way and pay again reopens the dialog on the same page.
        dialog = passDialog();
        ((EditText) dialog.findViewById(Ry.id.tysdkn_et_pay_pass)).setText("123456");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLog("Pay onPaySuccess 支付成功 6.0");
        // 100 − 6 = 94.00: the full price is taken although a coupon was picked. The order records
        // coupon_id "0", and coupon 1 is still owned.
        assertEquals("94.00", StandInServer.tyBalance(USER));
        assertEquals("0", StandInServer.lastTyOrder().get("coupon_id"));
        assertTrue(StandInServer.tyCouponIds(USER).contains(1));
    }

    @Test
    public void alipayWechatAndSwiftPassOrdersGoToTheBillingStandIns() {
        // Only alipay, so the pay button goes straight to PayTask with no way to choose.
        StandInServer.setTyPayWays(1, "alipay");
        openPay();
        view(Ry.id.tysdkn_game_pay_no_land_topay).performClick();
        // An unpaid PayTask fails the order, and the server's order stays unpaid.
        waitForLog("Pay onPayFailed 支付失败 6.0");
        assertEquals("0", StandInServer.lastTyOrder().get("paid"));

        // With PayTask paid, the same order succeeds and is marked paid.
        PayTask.setPaid(true);
        openPay();
        view(Ry.id.tysdkn_game_pay_no_land_topay).performClick();
        waitForLog("Pay onPaySuccess 支付成功 6.0");
        assertEquals("1", StandInServer.lastTyOrder().get("paid"));

        // The officialweixin way is tried with a package named com.tencent.mm installed. Its order
        // finishes the pay page and opens the server's cashier page for the new order_no in a view
        // intent.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
        StandInServer.setTyPayWays(1, "officialweixin");
        openPay();
        view(Ry.id.tysdkn_game_pay_no_land_topay).performClick();
        waitFor(() -> page.isFinishing());
        String no = StandInServer.lastTyOrder().get("order_no");
        assertEquals(StandInServer.TY_URL + "/page/cashier?order_no=" + no, shadowOf(page).getNextStartedActivity().getDataString());

        // The weixin way hands the order to PayPlugin. The wait is for a request whose out-trade
        // number is the latest order_no, and its money must be 6.0.
        StandInServer.setTyPayWays(1, "weixin");
        openPay();
        view(Ry.id.tysdkn_game_pay_no_land_topay).performClick();
        waitFor(() -> PayPlugin.lastRequest() != null
                && StandInServer.lastTyOrder().get("order_no").equals(PayPlugin.lastRequest().getOutTradeNo()));
        assertEquals(6.0, PayPlugin.lastRequest().getMoney(), 0);
    }

    @Test
    public void backCancelAndSystemBackCancelTheHistoryLinkOpensItsPage() {
        openPay();
        // The history link opens a WebViewFragment on a fixed order-history URL. System back
        // removes it and leaves the pay page.
        view(Ry.id.tysdkn_tv_cz_history).performClick();
        WebViewFragment history = (WebViewFragment) top(WebViewFragment.TAG);
        assertEquals("http://sdk3.payvendor.example/gameorder/run.html", history.getArguments().getString("url"));
        page.onBackPressed();
        assertNull(top(WebViewFragment.TAG));
        // The page's back button cancels: the listener hears onPayFailed with "取消支付", and the page
        // finishes.
        view(Ry.id.tysdkn_game_pay_back).performClick();
        waitForLog("Pay onPayFailed 取消支付 6.0");
        assertTrue(page.isFinishing());
        openPay();
        view(Ry.id.tysdkn_game_pay_cancel_tv).performClick();
        // The split counts cancels. Each cancel logs one "取消支付" followed by " 6.0", so two cancels
        // split the log into 3 pieces and three cancels into 4.
        waitFor(() -> game.getLog().toString().split("取消支付").length == 3);
        openPay();
        // System back on the pay page cancels as well.
        page.onBackPressed();
        waitFor(() -> game.getLog().toString().split("取消支付").length == 4);
        assertTrue(page.isFinishing());
    }

    @Test
    public void payTyRechargesTheBalanceWithATybCoupon() {
        // Two ways and three coupons. The recharge page ends up listing one way, and only the two
        // coupons whose second number is 5.
        StandInServer.setTyPayWays(1, "gamepay", "alipay");
        StandInServer.addTyCoupon(USER, 1, 5, 2, "10");
        StandInServer.addTyCoupon(USER, 2, 5, 5, "100");
        StandInServer.addTyCoupon(USER, 3, 6, 1, "1");
        openPay();
        // Opens the recharge page as a fragment over the pay page, under the tag "充值宇币" that the
        // last assertion looks up.
        page.onJump(PayTyFragment.newInstance(page), "充值宇币", "");
        android.widget.RadioGroup ways = (android.widget.RadioGroup) view(Ry.id.tysdkn_pay_ty_ways);
        // Waits until the ways have arrived and one is checked, so paying has a way to use.
        waitFor(() -> ways.getChildCount() == 1 && ways.getCheckedRadioButtonId() != -1);
        ((EditText) view(Ry.id.tysdkn_et_pay_ty_money)).setText("20");
        ListView list = couponList(Ry.id.tysdkn_pay_ty_coupon);
        // The no-selection row plus two coupons. Row 2, the coupon with "100", gets no click
        // listener against an amount of 20.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(row(list, 2).findViewById(Ry.id.tysdkn_ll_choose_choose_coupon).hasOnClickListeners());
        // Row 1 takes 2 off: 20 − 2 = 18.00 to pay.
        pick(list, 1);
        assertEquals("需支付：18.00元", text(Ry.id.tysdkn_pay_ty_price));

        // With PayTask unpaid, the recharge fails with a toast and the balance stays "100".
        view(Ry.id.tysdkn_pay_ty_pay).performClick();
        waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100", StandInServer.tyBalance(USER));
        PayTask.setPaid(true);
        // Once paid, the balance grows by the full 20 to "120.0" while the order's price is the
        // discounted 18.00. Coupon 1 is used up and the recharge page is removed.
        view(Ry.id.tysdkn_pay_ty_pay).performClick();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("120.0", StandInServer.tyBalance(USER));
        assertEquals("18.00", StandInServer.lastTyOrder().get("price"));
        assertFalse(StandInServer.tyCouponIds(USER).contains(1));
        assertNull(top("充值宇币"));
    }
}
