/*
 * Tests the login flows of the SDK end to end against StandInServer: account login, one-key, phone
 * and user-name registration, auto login, login history, phone binding and real-name checks, the
 * bulletin, and the codec used with the server. Most tests call initGame, which also registers an
 * authentication listener, then openLogin, which builds the SDKActivity from the intent the game
 * started and stores the LoginHomeDialog in `dialog`. The view, type and press helpers all look
 * views up in that stored dialog, so openLogin must run again whenever a new login dialog is
 * shown. Success is checked through the game log, UserCookies and LoginHistoryService.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.view.center.LoginHomeDialog;
import com.daldara.game.sdk.view.center.UserClauseDialog;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestSupport {

    /**
     * The current login dialog; view, type and press always look up views in it.
     */
    private Dialog dialog;
    /**
     * Authentication callbacks in arrival order, as "code msg".
     */
    private final java.util.List<String> auth = new java.util.ArrayList<>();

    @Override
    protected void initGame() throws Exception {
        super.initGame();
        // Registered after each initGame, so every game instance reports authentication into
        // `auth`.
        SdkManager.defaultSDK().setOnAuthenticationListener(game, (code, msg) -> auth.add(code + " " + msg));
    }

    /** The game presses login; the SDK's activity comes up with the login dialog. */
    private Dialog openLogin() {
        click("login");
        Intent intent = shadowOf(game).getNextStartedActivity();
        // KEY_POSITION 1 selects the login screen; the pay tests expect 2 and the web page 4.
        assertEquals(1, intent.getIntExtra("KEY_POSITION", 0));
        Robolectric.buildActivity(SDKActivity.class, intent).setup();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginHomeDialog);
        return dialog;
    }

    private View view(String id) {
        // findViewById returns null when the view is not in the dialog, which the
        // waitFor(view(...) != null) calls below rely on.
        View view = dialog.findViewById(UtilResources.getId(id));
        return view;
    }

    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void press(String id) {
        view(id).performClick();
    }

    private void assertLoggedIn(String account) throws Exception {
        waitForLog("login 210");
        // The log must carry the JSON answer with msg "登录成功" (login succeeded) and a token.
        assertTrue(game.getLog().toString().contains("{\"msg\":\"登录成功\",\"token\":\""));
        assertFalse(dialog.isShowing());
        assertEquals(account, UserCookies.getInstance(game).getAccount());
        // A login must also leave a history row keyed by account and game name.
        assertEquals(account, new LoginHistoryService(game).findByAccountGame(account, StandInServer.GAME_NAME).getAccount());
    }

    @Test
    public void accountLoginAnswers210AndStoresAccountInAppStorage() throws Exception {
        // External storage is mounted on a temporary directory, so the test can check afterwards
        // that nothing was written there.
        File sd = Files.createTempDirectory("sd").toFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        StandInServer.registerAccount("player01", "secret1");
        initGame();
        openLogin();
        submitLoginForm(dialog, "player01", "secret1");
        assertLoggedIn("player01");
        // The account must stay in app storage and must not appear under this folder on external
        // storage.
        assertFalse(new File(sd, "HuanJuYouSdk").exists());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndNo210() throws Exception {
        StandInServer.registerAccount("player01", "secret1");
        initGame();
        openLogin();
        submitLoginForm(dialog, "player01", "wrong12");
        // The server's message "账号或密码错误" (wrong account or password) is shown as a toast, and the
        // form stays open.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertFalse(game.getLog().toString().contains("login 210"));
    }

    @Test
    public void autoLoginAfterThreeSecondsAndSwitchAccountShowsForm() throws Exception {
        StandInServer.registerAccount("player01", "secret1");
        initGame();
        openLogin();
        submitLoginForm(dialog, "player01", "secret1");
        waitForLog("login 210");
        openLogin();
        // Reopening after a login shows the remembered account instead of the form.
        assertTrue(((TextView) view("tv_loginAccount")).getText().toString().contains("player01"));
        press("tv_switchAccount");
        // Switch account brings back the account form with its enter-game button.
        assertTrue(view("br_btn_enterGame").isShown());
        dialog.dismiss();
        openLogin();
        // Left alone for three seconds, the reopened dialog logs in by itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Two "login 210" entries followed by more log text split into three pieces, so more than
        // two pieces means the auto login happened.
        waitFor(() -> game.getLog().toString().split("login 210").length > 2);
    }

    @Test
    public void oneKeyRegisterShowsNewAccountThenEntersGame() throws Exception {
        initGame();
        openLogin();
        press("br_oneKeyRegister");
        waitFor(() -> view("btn_oneKeyJoinGame") != null);
        // Strips the "账号：" (account) label to get the generated account name.
        String account = ((TextView) view("tv_oneKeyAccount")).getText().toString().replace("账号：", "");
        assertTrue(StandInServer.hasAccount(account));
        press("btn_oneKeyJoinGame");
        assertLoggedIn(account);
        // No log message may contain the game token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("gameToken")));
    }

    @Test
    public void loginAnsweredByAnErrorPageSaysLoginFailed() throws Exception {
        initGame();
        openLogin();
        // Every request now gets HTTP 200 with an HTML error page instead of JSON.
        StandInServer.setEveryAnswer(200, "<html><body>502 Bad Gateway</body></html>".getBytes());
        submitLoginForm(dialog, "player01", "secret1");
        // The SDK is expected to show "登录失败，请重试" (login failed, please retry) and keep the dialog
        // open.
        waitFor(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void phoneRegisterSendsCodeCountsDownAndLogsIn() throws Exception {
        initGame();
        openLogin();
        press("br_phoneNumberRegister");
        type("edit_account", "13800001111");
        press("btn_sendVerifyCode");
        waitFor(() -> StandInServer.lastPhoneCode("13800001111") != null);
        // After sending, the button counts down with "秒后重试" (retry in N seconds) and stays
        // disabled meanwhile.
        waitFor(() -> ((Button) view("btn_sendVerifyCode")).getText().toString().contains("秒后重试"));
        assertFalse(view("btn_sendVerifyCode").isEnabled());
        // Uses the code StandInServer recorded for that phone number.
        type("edit_verifyCode", StandInServer.lastPhoneCode("13800001111"));
        type("edit_password", "secret1");
        press("btn_register");
        assertLoggedIn("13800001111");
    }

    @Test
    public void phoneNumberTheCodeRejectsGetsItsMessage() throws Exception {
        initGame();
        openLogin();
        press("br_phoneNumberRegister");
        // Ten digits starting with 2; the toast is checked right after the press with no waiting.
        type("edit_account", "2380000111");
        press("btn_sendVerifyCode");
        type("edit_verifyCode", "1234");
        type("edit_password", "secret1");
        press("btn_register");
        // "请输入正确手机号" means "enter a correct phone number".
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userNameRegisterLogsInAndDifferentPasswordsAreRefused() throws Exception {
        initGame();
        openLogin();
        press("br_user_name_register");
        type("br_edit_account", "newplayer");
        type("edit_password", "secret1");
        type("edit_password_re", "secret2");
        press("btn_register");
        // "密码不一致请重新输入" (passwords differ, enter again) is shown, and nothing is registered until
        // the confirmation matches.
        assertEquals("密码不一致请重新输入", ShadowToast.getTextOfLatestToast());
        type("edit_password_re", "secret1");
        press("btn_register");
        assertLoggedIn("newplayer");
    }

    @Test
    public void historyPickFillsFormAndDeleteRemovesRow() throws Exception {
        StandInServer.registerAccount("player01", "secret1");
        initGame();
        openLogin();
        submitLoginForm(dialog, "player01", "secret1");
        waitForLog("login 210");
        openLogin();
        press("tv_switchAccount");
        // Both fields are cleared, so any values seen later must come from the history pick.
        type("br_edit_account", "");
        type("edit_password", "");
        press("br_accountListArrow");
        SelectHistoriesUserDialog history = (SelectHistoriesUserDialog) ShadowDialog.getLatestDialog();
        ListView list = history.findViewById(UtilResources.getId("ll_account"));
        // populateItems lays out the adapter rows so they can be clicked and read with getChildAt.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        waitFor(() -> "player01".equals(((EditText) view("br_edit_account")).getText().toString()));
        // Picking a history row restores the password as well as the account.
        assertEquals("secret1", ((EditText) view("edit_password")).getText().toString());
        press("br_accountListArrow");
        history = (SelectHistoriesUserDialog) ShadowDialog.getLatestDialog();
        list = history.findViewById(UtilResources.getId("ll_account"));
        shadowOf(list).populateItems();
        // Each history row has its own delete control; deleting the first row removes player01's
        // stored history.
        list.getChildAt(0).findViewById(UtilResources.getId("ll_delete")).performClick();
        waitFor(() -> new LoginHistoryService(game).findByAccountGame("player01", StandInServer.GAME_NAME) == null);
    }

    @Test
    public void bindPhoneThenRealNameAfterLogin() throws Exception {
        StandInServer.registerAccount("player01", "secret1");
        // With both tips enabled, the server asks for phone binding first and real-name
        // identification after it.
        StandInServer.setPhoneDialogTips(true);
        StandInServer.setIdentifyDialogTips(true);
        initGame();
        openLogin();
        submitLoginForm(dialog, "player01", "secret1");
        waitFor(() -> view("btn_bind") != null);
        press("btn_bind");
        type("edit_account", "13900002222");
        press("btn_sendVerifyCode");
        waitFor(() -> StandInServer.lastPhoneCode("13900002222") != null);
        type("edit_verifyCode", StandInServer.lastPhoneCode("13900002222"));
        press("btn_confirm");
        waitFor(() -> view("edit_realName") != null);
        // The phone binding must reach the server before the real-name form is shown.
        assertEquals("13900002222", StandInServer.boundPhone("player01"));
        type("edit_realName", "张三");
        type("edit_certificationNumber", "11010119900101123X");
        press("btn_confirm");
        assertLoggedIn("player01");
        // The first authentication callback has code 250.
        assertTrue(auth.get(0).startsWith("250"));
        openLogin();
        press("btn_switchLoginAccountSubmit");
        // Logging in again with the remembered account reports "250 玩家已认证" (player verified)
        // without asking again.
        waitFor(() -> auth.contains("250 玩家已认证"));
    }

    @Test
    public void skippedPhoneTipsGoesOnToLogin() throws Exception {
        StandInServer.registerAccount("player01", "secret1");
        StandInServer.setPhoneDialogTips(true);
        initGame();
        openLogin();
        submitLoginForm(dialog, "player01", "secret1");
        // Cancelling the phone tip skips binding and lets the login finish.
        waitFor(() -> view("btn_cancel") != null);
        press("btn_cancel");
        assertLoggedIn("player01");
    }

    @Test
    public void bulletinShowsFirstAndLoginStartsWhenItCloses() throws Exception {
        StandInServer.setBulletin(true);
        initGame();
        click("login");
        Dialog bulletin = ShadowDialog.getLatestDialog();
        assertTrue(bulletin.isShowing());
        // No login activity starts while the bulletin is open.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        ((android.widget.CheckBox) bulletin.findViewById(UtilResources.getId("cb_prompt"))).setChecked(true);
        bulletin.findViewById(UtilResources.getId("view_closeHotSpot")).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Closing the bulletin starts the login screen.
        assertEquals(1, shadowOf(game).getNextStartedActivity().getIntExtra("KEY_POSITION", 0));
        click("login");
        // With the box checked, a second login shows no new bulletin and starts the login screen
        // directly.
        assertEquals(bulletin, ShadowDialog.getLatestDialog());
        assertEquals(1, shadowOf(game).getNextStartedActivity().getIntExtra("KEY_POSITION", 0));
    }

    @Test
    public void forgotPasswordOpensWebPageAndClauseOpensDialog() throws Exception {
        initGame();
        openLogin();
        press("tv_forgetPassword");
        Intent web = shadowOf(game).getNextStartedActivity();
        // Forgot-password opens the SDK web screen (position 4) on the server's forgot_pwd page.
        assertEquals(4, web.getIntExtra("KEY_POSITION", 0));
        assertEquals(StandInServer.USER_URL + "/page/forgot_pwd", web.getStringExtra("intent_key_web_view_url"));
        press("br_user_name_register");
        press("tv_clause");
        // The clause link on the user-name register form opens UserClauseDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserClauseDialog);
    }

    @Test
    public void dismissedWithoutLoginAnswers212() throws Exception {
        initGame();
        openLogin();
        dialog.dismiss();
        // Closing the login dialog without logging in answers 212.
        waitForLog("login 212");
    }

    @Test
    public void codecRoundTripsWithTheServer() {
        // The text includes non-ASCII characters, so the round trip covers multibyte input.
        String cipher = new MD5Encode().authEncode("密码secret", "YOUR_AUTH_ENCODE_KEY");
        assertEquals("密码secret", new MD5Decode().authcodeDecode(cipher, "YOUR_AUTH_ENCODE_KEY"));
        // Decoding with a different key is expected to give an empty string, not garbage text.
        assertEquals("", new MD5Decode().authcodeDecode(cipher, "OTHER_KEY"));
    }
}
