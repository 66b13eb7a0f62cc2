/*
 * Tests the ty SDK's login screen and the end of a session against StandInServer, building on
 * TyTestSupport, whose game logs each callback as a line that heard counts. Login, register and
 * the real-name step run inside one dialog, driven by typing into its fields and clicking its
 * buttons. The end of a session is checked both in the SDK's state and on the server. Paths that
 * go home and then end the process run on HomeStop, which throws when the home screen is started
 * so that the test keeps running.
 */
package com.sdk.tysdk;

import static com.daldara.game.sdk.SdkTestSupport.settle;
import static com.daldara.game.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.utils.Ry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TyLoginTest extends TyTestSupport {

    /** A game activity whose start of the home screen stops exit() just before System.exit. */
    public static class HomeStop extends Activity {
        /**
         * The last home intent seen, kept so that its flags can be checked.
         */
        Intent home;

        /**
         * On this path, starting home is the last step before the process ends. Throwing there
         * lets the caller assert what happened before it, while every other start goes through
         * normally.
         */
        @Override
        public void startActivity(Intent intent) {
            if (intent.hasCategory(Intent.CATEGORY_HOME)) {
                home = intent;
                throw new StopBeforeExit();
            }
            super.startActivity(intent);
        }
    }

    /**
     * It is unchecked so that it can escape startActivity and click handlers and reach
     * assertThrows.
     */
    static class StopBeforeExit extends RuntimeException {
    }

    @Before
    public void start() {
        StandInServer.registerTyAccount("tyuser1", "secret1");
        TYSDKManager.isShowLogingErrorMsg = true;
        TYSDKManager.isShowregistErrorMsg = true;
    }

    /**
     * Counts occurrences of line in the log. The -1 limit keeps trailing empty pieces, so "a b a"
     * split on "a" gives three pieces and a count of two. The line is matched as a regular
     * expression.
     */
    private int heard(String line) {
        return game.getLog().toString().split(line, -1).length - 1;
    }

    /**
     * Counting before the submit lets the same account log in again within one test and still be
     * detected.
     */
    private void login(String account, String password) {
        int before = heard("onLoginSuccess " + account);
        submitLogin(account, password);
        waitFor(() -> heard("onLoginSuccess " + account) > before);
    }

    @Test
    public void loginSavesTheAccountForQuickLoginAndTheRealNameStepCanBeSkipped() {
        StandInServer.setTyRealName(1, true);
        init();
        Dialog d = submitLogin("tyuser1", "secret1");
        // The real-name step replaces the login form in the same dialog, and skipping it completes
        // the login.
        waitFor(() -> d.findViewById(Ry.id.tysdkn_realname_skip) != null);
        d.findViewById(Ry.id.tysdkn_realname_skip).performClick();
        waitFor(() -> heard("Login onLoginSuccess tyuser1") == 1);
        assertFalse(d.isShowing());
        assertTrue(sdk.isLogin());
        assertTrue(StandInServer.tySignedIn("tyuser1"));
        // quick login: the saved account logs in as the screen opens
        StandInServer.setTyRealName(0, false);
        // With quick login on, opening the screen fills in the saved account and logs in without a
        // submit.
        PreferencesUtils.setisShowQuikLogin(game, true);
        Dialog quick = openLogin();
        assertEquals("tyuser1", ((EditText) quick.findViewById(Ry.id.tysdkn_login_account)).getText().toString());
        waitFor(() -> heard("Login onLoginSuccess tyuser1") == 2);
        assertFalse(quick.isShowing());
    }

    @Test
    public void wrongPasswordFollowsTheMessageAndCallbackFlags() {
        init();
        Dialog d = submitLogin("tyuser1", "wrong");
        // The button is held so that it can be pressed again after the flags change.
        View login = d.findViewById(Ry.id.tysdkn_login_btn);
        waitFor(() -> heard("Login onLoginFailed 账号或密码错误") == 1);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // With both flags off, the next wrong login shows no toast and reaches no callback.
        sdk.setLoginErrorMsgShow(false);
        sdk.setCanLoginErrorCB(false);
        login.performClick();
        // a register of a taken account answers after the login (one request queue): its toast alone shows
        d.findViewById(Ry.id.tysdkn_login_register).performClick();
        // Only the register's taken-account toast shows, and onLoginFailed is still counted once.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, heard("onLoginFailed"));
        assertTrue(d.isShowing());
        assertFalse(sdk.isLogin());
    }

    @Test
    public void registerOnTheSameScreenThenTheRealNameStep() {
        // With this server setting, the real-name step has no skip button.
        StandInServer.setTyRealName(1, false);
        init();
        Dialog d = openLogin();
        type(d, Ry.id.tysdkn_login_account, "tyuser1");
        type(d, Ry.id.tysdkn_login_password, "pw1234");
        // Registering a taken account toasts and keeps the screen open for another name.
        d.findViewById(Ry.id.tysdkn_login_register).performClick();
        waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        type(d, Ry.id.tysdkn_login_account, "newuser1");
        d.findViewById(Ry.id.tysdkn_login_register).performClick();
        waitFor(() -> d.findViewById(Ry.id.tysdkn_realname_submit) != null);
        assertEquals(View.GONE, d.findViewById(Ry.id.tysdkn_realname_skip).getVisibility());
        type(d, Ry.id.tysdkn_realname_name, "张三");
        // The date digits 19900230 are not a real date, so the submit is refused with a format
        // toast.
        type(d, Ry.id.tysdkn_realname_identity, "110101199002301234");
        d.findViewById(Ry.id.tysdkn_realname_submit).performClick();
        waitFor(() -> "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        type(d, Ry.id.tysdkn_realname_identity, "11010119900307123X");
        d.findViewById(Ry.id.tysdkn_realname_submit).performClick();
        waitFor(() -> heard("Login onLoginSuccess newuser1") == 1);
        assertEquals("张三", sdk.getRealNameInfo().getName());
        // The server stores the ID at index 1 of the account's record.
        assertEquals("11010119900307123X", StandInServer.tyIdCard("newuser1")[1]);
        // After preExit ends the session, the new account logs in with its password.
        sdk.preExit(game);
        login("newuser1", "pw1234");
    }

    @Test
    public void beforeInitAToastAndWithoutStorageTheRequestAndNoLogin() throws Exception {
        // Setting the static init flag to false makes login toast instead of opening the screen.
        ReflectionHelpers.setStaticField(TYSDKManager.class, "init", false);
        click("Login");
        waitFor(() -> "SDK未初始化成功请检查网络!".equals(ShadowToast.getTextOfLatestToast()));
        init();
        // Without storage write permission, login asks for permissions with request code 4546 and
        // opens no dialog, even after the looper runs.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click("Login");
        assertEquals(4546, shadowOf(game).getLastRequestedPermission().requestCode);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void expiredTokenToastsThenLogsOutAfterTwoSecondsOnce() {
        init();
        login("tyuser1", "secret1");
        StandInServer.expireTyTokens("tyuser1");
        // Two calls with the expired token still produce a single toast and a single logout.
        click("setInfo");
        click("setInfo");
        waitFor(() -> "登录过期,游戏将在2s后退出".equals(ShadowToast.getTextOfLatestToast()));
        // The logout comes about two seconds after the toast, so the session is still open here.
        assertTrue(sdk.isLogin());
        waitFor(() -> heard("Login onLoginOut") == 1);
        assertFalse(sdk.isLogin());
        // a later preExit sends the ended token: the server's second "expired" ends nothing more
        click("preExit");
        // Settling and three more seconds give any second expiry answer time to act.
        settle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(1, heard("Login onLoginOut"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theLoginScreenIsAsWideAsItsText() {
        init();
        // The window's decor view measures 300 pixels wide.
        assertEquals(300, openLogin().getWindow().getDecorView().getWidth());
    }

    @Test
    public void logOutConfirmEndsTheSessionAndANullCallbackUsesTheStoredOne() {
        init();
        login("tyuser1", "secret1");
        HomeStop stop = Robolectric.buildActivity(HomeStop.class).setup().get();
        List<String> heard = new ArrayList<>();
        // LogOut shows a confirm dialog, and cancel closes it while keeping the session.
        Dialog confirm = opened(() -> sdk.LogOut(stop, () -> {
            heard.add("LoginOut");
            return stop;
        }));
        confirm.findViewById(Ry.id.tysdkn_logout_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(sdk.isLogin());
        // With a null callback, confirm runs the callback stored by the first call, finishes the
        // activity and ends the session, and its home start throws.
        View ok = opened(() -> sdk.LogOut(stop, null)).findViewById(Ry.id.tysdkn_logout_confirm);
        assertThrows(StopBeforeExit.class, ok::performClick);
        assertEquals(List.of("LoginOut"), heard);
        assertTrue(stop.isFinishing());
        assertFalse(sdk.isLogin());
        // The server sign-out lands after the click, so the test waits for it.
        waitFor(() -> !StandInServer.tySignedIn("tyuser1"));
    }

    @Test
    public void preExitEndsTheSessionAndExitAlsoGoesHomeBeforeEndingTheProcess() {
        init();
        login("tyuser1", "secret1");
        // preExit ends the session but leaves the game activity running.
        sdk.preExit(game);
        assertFalse(sdk.isLogin());
        waitFor(() -> !StandInServer.tySignedIn("tyuser1"));
        assertFalse(game.isFinishing());
        login("tyuser1", "secret1");
        HomeStop stop = Robolectric.buildActivity(HomeStop.class).setup().get();
        // exit ends the session and starts home with FLAG_ACTIVITY_NEW_TASK as its only flag, at
        // the point where the process would end.
        assertThrows(StopBeforeExit.class, () -> sdk.exit(stop));
        assertFalse(sdk.isLogin());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, stop.home.getFlags());
        waitFor(() -> !StandInServer.tySignedIn("tyuser1"));
    }
}
