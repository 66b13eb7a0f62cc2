/*
 * Tests the user centre, a TYSDKActivity whose pages are fragments, after a login against
 * StandInServer. openCentre logs in and taps the game's showSDKMainView. It then builds the
 * started TYSDKActivity by hand from the recorded intent and waits for the server's figures. top,
 * gridItem, back and rows then move through the fragment pages; the page on top is the last
 * fragment that is not hidden. The centre controller is shared state, set by openCentre or the
 * float-ball test and destroyed after each test, before TyTestSupport closes the game.
 */
package com.sdk.tysdk;

import static com.daldara.game.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.fragment.ActionFragment;
import com.sdk.tysdk.fragment.AddIDFragment;
import com.sdk.tysdk.fragment.BindPhoneFragment;
import com.sdk.tysdk.fragment.ChangePasswordFragment;
import com.sdk.tysdk.fragment.CurrentGameFragment;
import com.sdk.tysdk.fragment.GiftFragment;
import com.sdk.tysdk.fragment.NewsFragment;
import com.sdk.tysdk.fragment.PasswordManageFragment;
import com.sdk.tysdk.fragment.WebViewFragment;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.ui.TYSDKActivity;
import com.sdk.tysdk.utils.FloatWindowUtils;
import com.sdk.tysdk.utils.Ry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TyUserCentreTest extends TyTestSupport {
    /**
     * Stays null in tests that never open the centre, so stop checks it before destroying.
     */
    private ActivityController<TYSDKActivity> centreController;
    private TYSDKActivity centre;

    /**
     * Runs after TyTestSupport.startGame. It registers the account and initialises the SDK, and
     * leaves login to each test.
     */
    @Before
    public void start() {
        StandInServer.registerTyAccount("tyuser1", "secret1");
        init();
    }

    @After
    public void stop() {
        if (centreController != null) {
            centreController.destroy();
        }
    }

    /**
     * Returns once the game's log shows the login callback with the account name.
     */
    private void login() {
        submitLogin("tyuser1", "secret1");
        waitForLog("Login onLoginSuccess tyuser1");
    }

    /**
     * Skips any other started activity and returns null once no TYSDKActivity intent is left.
     * Tests use that null to check that the centre did not open.
     */
    private Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(game).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(TYSDKActivity.class.getName()));
        return intent;
    }

    /** Logs in, opens the user centre as the game does and waits for the server's figures. */
    private void openCentre() {
        login();
        click("showSDKMainView");
        // peek leaves the intent queued for nextStarted to take.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        centreController = Robolectric.buildActivity(TYSDKActivity.class, nextStarted()).setup();
        centre = centreController.get();
        // The integral field matching the value the SDK stored shows that the server's data has
        // reached the page.
        waitFor(() -> TYAppService.integral != null && text(Ry.id.tysdkn_tv_my_integral).equals(TYAppService.integral));
    }

    private String text(int id) {
        return ((TextView) centre.findViewById(id)).getText().toString();
    }

    /** The page on top: the last shown fragment of the container. */
    private Fragment top() {
        // Fragments are walked in the manager's order and the last visible one wins, because
        // opening a page hides the ones below it instead of removing them.
        Fragment top = null;
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                top = f;
            }
        }
        return top;
    }

    /**
     * Clicks a grid cell with no child view, using the position as the id. The idle lets the
     * fragment transaction started by the click complete.
     */
    private void gridItem(int position) {
        ((GridView) centre.findViewById(Ry.id.tysdkn_rl_mine_gridview_id)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        // Uses the top page's own back view rather than the activity's back handling.
        top().getView().findViewById(Ry.id.tysdkn_page_back).performClick();
    }

    private static List<String> rows(View page) {
        // The first child of the page body is its list. The wait covers an adapter that is set
        // only after the server answers. String.valueOf gives the text form of each item, which
        // the tests compare.
        ListView list = (ListView) ((ViewGroup) page.findViewById(Ry.id.tysdkn_page_body)).getChildAt(0);
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void centreShowsTheAccountAndItsGridOpensEachPage() {
        // Before login, the centre refuses with the "未登录" toast and starts nothing.
        sdk.showSDKMainView(game);
        waitForToast("未登录");
        assertNull(nextStarted());
        // A six-character nickname, level 2 and 30 points; a wallet of 12.50; one coupon.
        StandInServer.setTyProfile("tyuser1", "风之旅人阿青", 2, 30);
        StandInServer.setTyWallet("tyuser1", "12.50", null);
        StandInServer.addTyCoupon("tyuser1", 1, 6, 5, "50");
        openCentre();
        assertEquals("版本号 v5.0.1", text(Ry.id.tysdkn_sdk_version_tv));
        assertEquals("tyuser1", text(Ry.id.tysdkn_tv_mine_user_name));
        // The nickname is cut to its first five characters plus "...", so "风之旅人阿青" shows as
        // "风之旅人阿...".
        assertEquals("风之旅人阿...", text(Ry.id.tysdkn_tv_mine_nick_name));
        assertEquals("12.50", text(Ry.id.tysdkn_tv_mine_my_yubi));
        // This field shows the coupon count, 1.
        assertEquals("1", text(Ry.id.tysdkn_tv_mine_my_balance));
        assertEquals("30", text(Ry.id.tysdkn_tv_my_integral));
        assertEquals(View.VISIBLE, centre.findViewById(Ry.id.tysdkn_img_new_vip).getVisibility());
        // Level 2 selects the memberlevel2 badge.
        assertEquals(Ry.drawable.memberlevel2,
                shadowOf(centre.findViewById(Ry.id.tysdkn_layout_member_lable).getBackground()).getCreatedFromResId());
        assertEquals(Ry.drawable.tysdkn_center_usercenter_fg,
                shadowOf(((ImageView) centre.findViewById(Ry.id.tysdkn_user_img)).getDrawable()).getCreatedFromResId());
        // Ticking auto-login stores the quick-login preference.
        centre.findViewById(Ry.id.tysdkn_cb_self_auto_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferencesUtils.getisShowQuikLogin(centre));

        // setInfo sends role r1, which gives the add-id page below a row.
        click("setInfo");
        waitFor(() -> StandInServer.tyRole("r1") != null);
        // With no phone bound yet, grid item 0 opens the bind_phone web page carrying the session
        // token.
        gridItem(0);
        WebView web = (WebView) ((ViewGroup) top().getView().findViewById(Ry.id.tysdkn_page_body)).getChildAt(0);
        assertTrue(top() instanceof WebViewFragment);
        assertEquals(StandInServer.TY_URL + "/page/bind_phone?token=" + TYAppService.token, shadowOf(web).getLastLoadedUrl());
        back();
        gridItem(2);
        assertTrue(top() instanceof AddIDFragment);
        // Item 2 lists each role as its name followed by its server in full-width brackets.
        assertEquals(List.of("勇者（s1）"), rows(top().getView()));
        back();
        gridItem(3);
        assertTrue(top() instanceof PasswordManageFragment);
    }

    @Test
    public void backRemovesTheTopPageAndShowsTheOneBelowTillTheCentreCloses() {
        openCentre();
        Fragment mine = top();
        gridItem(3);
        Fragment manage = top();
        // From password management the change form opens. Both pages below it stay added but
        // hidden.
        manage.getView().findViewWithTag("修改密码").performClick();
        Fragment change = top();
        assertTrue(change instanceof ChangePasswordFragment);
        assertTrue(mine.isAdded() && mine.isHidden() && manage.isAdded() && manage.isHidden());
        // System back removes the top page outright and shows the one below. On the last page it
        // finishes the activity.
        centre.onBackPressed();
        assertFalse(change.isAdded());
        assertEquals(manage, top());
        back();
        assertEquals(mine, top());
        centre.onBackPressed();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void changePasswordAndBindPhoneFollowTheirChecksAndTheServer() {
        openCentre();
        gridItem(3);
        top().getView().findViewWithTag("修改密码").performClick();
        View form = top().getView();
        // Each case gives old, new and confirm passwords and the expected toast: empty field,
        // mismatch, wrong old password, then success. Success must stay last because it changes
        // the password the other cases use.
        String[][] cases = {{"", "newpass1", "newpass1", "输入不能为空！"},
                {"secret1", "newpass1", "newpass2", "密码两次输入不一致，请重新输入！"},
                {"wrong1", "newpass1", "newpass1", "原密码错误"}, {"secret1", "newpass1", "newpass1", "修改成功！"}};
        for (String[] c : cases) {
            ((EditText) form.findViewById(Ry.id.tysdkn_et_old_password)).setText(c[0]);
            ((EditText) form.findViewById(Ry.id.tysdkn_et_new_password)).setText(c[1]);
            ((EditText) form.findViewById(Ry.id.tysdkn_et_confirm_password)).setText(c[2]);
            form.findViewById(Ry.id.tysdkn_btn_change_password).performClick();
            waitForToast(c[3]);
        }
        // A successful change clears the form.
        assertEquals("", ((EditText) form.findViewById(Ry.id.tysdkn_et_old_password)).getText().toString());
        form.findViewById(Ry.id.tysdkn_change_password_back).performClick();

        top().getView().findViewWithTag("绑定手机").performClick();
        assertTrue(top() instanceof BindPhoneFragment);
        form = top().getView();
        TextView getCode = form.findViewById(Ry.id.tysdkn_btn_get_code);
        ((EditText) form.findViewById(Ry.id.tysdkn_et_phone_number)).setText("12012345678");
        // The first number is refused before any code is sent; the second one below starts the
        // countdown.
        getCode.performClick();
        waitForToast("逗我呢，请输入正确的手机号！");
        ((EditText) form.findViewById(Ry.id.tysdkn_et_phone_number)).setText("13812345678");
        getCode.performClick();
        waitForToast("发送中,请耐心等待！");
        // During the countdown the button shows the seconds left and ignores clicks.
        assertTrue(getCode.getText().toString().endsWith("秒"));
        assertFalse(getCode.isClickable());
        ((EditText) form.findViewById(Ry.id.tysdkn_et_code)).setText(StandInServer.lastPhoneCode("13812345678"));
        // The code typed in is the one the server recorded for this number.
        form.findViewById(Ry.id.tysdkn_btn_bind_phone).performClick();
        waitForToast("绑定成功");
        assertEquals("13812345678", StandInServer.tyPhone("tyuser1"));
        // After 120 seconds of looper time the countdown has ended, and the button offers to
        // resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        form.findViewById(Ry.id.tysdkn_bind_phone_back).performClick();
        back();
        gridItem(1);
        assertTrue(top() instanceof NewsFragment);
        // The news page lists one message per change made above, the password change first.
        assertEquals(List.of("您的登录密码已修改", "您已绑定手机 13812345678"), rows(top().getView()));
        back();
        // Waits until the stored user info holds the new phone. After that, grid item 0 shows the
        // phone_unbind tip in a dialog instead of opening the bind page.
        waitFor(() -> "13812345678".equals(TYAppService.tyuserinfo.getPhone()));
        gridItem(0);
        assertEquals(StandInServer.TY_URL + "/page/tips/phone_unbind?token=" + TYAppService.token, dialogUrl());
    }

    /** The URL loaded by the web view of the latest dialog (Dialogs.showWebview). */
    private static String dialogUrl() {
        // Takes the latest dialog as the tip just opened; its content view is the WebView.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl();
    }

    @Test
    public void discountRowOpensTheWelfareCentreWhoseTabsMoveTheUnderline() {
        // Level 1, so the gift tab lists the VIP1 gift, plus one coupon needing 50.
        StandInServer.setTyProfile("tyuser1", null, 1, 0);
        StandInServer.addTyCoupon("tyuser1", 1, 6, 5, "50");
        openCentre();
        centre.findViewById(Ry.id.tysdkn_discount_layout_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CurrentGameFragment welfare = (CurrentGameFragment) top();
        ViewPager pager = welfare.getView().findViewById(Ry.id.tysdkn_welfare_center_vp);
        TextView gift = welfare.getView().findViewById(Ry.id.tysdkn_welfare_gift_tv);
        View line = welfare.getView().findViewById(Ry.id.tysdkn_welfare_tab_line_iv);
        // The discount row opens the welfare centre on tab 2, the coupon tab, which is highlighted
        // in #30B8FF.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.parseColor("#30B8FF"),
                ((TextView) welfare.getView().findViewById(Ry.id.tysdkn_welfare_coupon_tv)).getCurrentTextColor());
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        assertTrue(pages.getItem(0) instanceof GiftFragment && pages.getItem(1) instanceof ActionFragment);
        // The coupon row's text starts with the minimum spend "满50元可用" and the coupon's number.
        assertTrue(rows(pages.getItem(2).getView()).get(0).startsWith("满50元可用  优惠券 1  至"));
        // Underline position before the tab changes.
        int margin = ((LinearLayout.LayoutParams) line.getLayoutParams()).leftMargin;
        gift.performClick();
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) { // the page slides as frames are drawn
            welfare.getView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Once the slide has ended, the gift tab is highlighted and the underline has moved.
        assertEquals(Color.parseColor("#30B8FF"), gift.getCurrentTextColor());
        assertNotEquals(margin, ((LinearLayout.LayoutParams) line.getLayoutParams()).leftMargin);
        assertEquals(List.of("VIP1 礼包"), rows(pages.getItem(0).getView()));
    }

    @Test
    public void theWelfareCentreOpensAgainWithItsOwnPages() {
        openCentre();
        // Opens and closes the welfare centre twice. Each time it starts on tab 2 with its coupon
        // page resumed. The manager holds only the mine page and the welfare page, so the earlier
        // welfare centre did not linger.
        for (int i = 0; i < 2; i++) {
            centre.findViewById(Ry.id.tysdkn_discount_layout_id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = top().getView().findViewById(Ry.id.tysdkn_welfare_center_vp);
            assertEquals(2, pager.getCurrentItem());
            assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).isResumed());
            assertEquals(2, centre.getSupportFragmentManager().getFragments().size());
            centre.onBackPressed();
        }
    }

    @Test
    @Config(qualifiers = "land") // the landscape page (tysdkn_fragment_mine)
    public void yubiAndPointsQuestionMarksShowTheirTips() {
        openCentre();
        // Each question mark shows its tip page with the token and sets isYub: true for the 宇币
        // tip, false for the points tip.
        centre.findViewById(Ry.id.tysdkn_yubi_info_layout_id).performClick();
        assertEquals(StandInServer.TY_URL + "/page/tips/currency?token=" + TYAppService.token, dialogUrl());
        assertTrue(TYAppService.isYub);
        centre.findViewById(Ry.id.tysdkn_integral_info_layout_id).performClick();
        assertEquals(StandInServer.TY_URL + "/page/tips/integral?token=" + TYAppService.token, dialogUrl());
        assertFalse(TYAppService.isYub);
    }

    @Test
    public void switchAccountLogsOutClosesTheCentreAndTellsTheGame() {
        List<String> heard = new ArrayList<>();
        // Both listeners are set before the centre opens, and grid item 4 fires them in this
        // order.
        sdk.switchUser(game, () -> heard.add("onSwitchUser"));
        sdk.setSwitchAccountListener(() -> heard.add("onSwitchAccount"));
        openCentre();
        gridItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(centre.isFinishing());
        assertEquals(List.of("onSwitchUser", "onSwitchAccount"), heard);
        assertFalse(sdk.isLogin());
    }

    @Test
    public void theFloatBallLeftAfterAnExpiredSessionOpensTheCentreWithoutItsUser() {
        // Logs in and shows the float ball, then expires the tokens. The next server call,
        // setInfo, ends the session and clears tyuserinfo.
        login();
        click("showFloatView");
        StandInServer.expireTyTokens("tyuser1");
        click("setInfo");
        waitFor(() -> TYAppService.tyuserinfo == null);
        // The float ball is still on screen. Tapping it still opens the centre, which then shows
        // an empty user name.
        game.getWindow().getDecorView().findViewWithTag(FloatWindowUtils.TAG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        centreController = Robolectric.buildActivity(TYSDKActivity.class, nextStarted()).setup();
        centre = centreController.get();
        assertEquals("", text(Ry.id.tysdkn_tv_mine_user_name));
    }

    @Test
    public void floatBallAppearsAfterLoginOpensTheCentreAndGoes() {
        View decor = game.getWindow().getDecorView();
        click("showFloatView");
        // Before login, showFloatView adds no ball.
        assertNull(decor.findViewWithTag(FloatWindowUtils.TAG));
        login();
        click("showFloatView");
        decor.findViewWithTag(FloatWindowUtils.TAG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ball's intent asks TYSDKActivity for the mine page.
        assertEquals(TYSDKActivity.PAGE_MINE, nextStarted().getStringExtra(TYSDKActivity.EXTRA_PAGE));
        // removeFloatView takes the ball off the decor view.
        sdk.removeFloatView(game);
        assertNull(decor.findViewWithTag(FloatWindowUtils.TAG));
    }
}
