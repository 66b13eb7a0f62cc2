/*
 * Tests the SDK's role, age and real-name reporting against StandInServer, with no channel
 * plug-in. Most tests init and log in player01 through the SDK's own login form, then call
 * SdkManager directly. They read the answers collected by a shared listener or by the
 * authentication listener that initGame sets. Answers come back on the main looper, so each
 * asynchronous answer is read through waitFor. Other tests cover the answers given before init,
 * without network, on a non-JSON server answer, and from another activity.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.task.DataCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.util.ReflectionHelpers;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends SdkTestSupport {

    /**
     * Every answer to listener, as "code message" in arrival order.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Answers to the authentication listener that initGame registers.
     */
    private final List<String> auth = new ArrayList<>();
    private final SDKCallBackListener listener = (code, msg) -> results.add(code + " " + msg);

    /**
     * The authentication listener is registered only after init succeeds, so a test that calls
     * only startGame has none.
     */
    @Override
    protected void initGame() throws Exception {
        super.initGame();
        SdkManager.defaultSDK().setOnAuthenticationListener(game, (code, msg) -> auth.add(code + " " + msg));
    }

    private void loggedIn() throws Exception {
        initGame();
        loginPlayer01();
    }

    /**
     * Returns the first answer added after this call starts waiting. Entries are only appended, so
     * index size is that answer.
     */
    private String next() {
        int size = results.size();
        waitFor(() -> results.size() > size);
        return results.get(size);
    }

    /**
     * Records the size before the request, so the entry returned is this request's answer even if
     * it lands during the call.
     */
    private String reportAdult(String idCard) throws Exception {
        int size = results.size();
        SdkManager.defaultSDK().reportAdult(game, idCard, listener);
        waitFor(() -> results.size() > size);
        return results.get(size);
    }

    /**
     * Builds an 18-character ID from six fixed digits, the birth date as yyyyMMdd and four fixed
     * digits. For example, a birth on 2008-05-03 gives 110101200805031234.
     */
    private static String idBornOn(LocalDate birth) {
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    @Test
    public void roleIsKeptOnServerAndCreatingItAgainAnswers232() throws Exception {
        loggedIn();
        click("role");
        waitForLog("role 231 玩家角色录入成功");
        // The server kept the role sent by the game's role button, at level "10".
        assertEquals("10", StandInServer.role("player01", "s1", "r1").get("roleLevel"));
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("s1");
        role.setRoleId("r1");
        // Type 3 creates an existing role again, which is answered with 232.
        role.setUploadType(3);
        SdkManager.defaultSDK().reportGameRole(game, role, listener);
        assertEquals("232 角色已存在", next());
        try {
            // A null role throws before any answer is given.
            SdkManager.defaultSDK().reportGameRole(game, null, listener);
            fail();
        } catch (SDKCallbackListenerNullException expected) {
        }
    }

    @Test
    public void beforeInitReportsAndAuthListenerAnswer103() throws Exception {
        // Clearing the static InitDataContainer instance drops init data left by an earlier test,
        // so this init fails with 103.
        ReflectionHelpers.setStaticField(InitDataContainer.class, "mInstance", null);
        startGame();
        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        setting.setAppid("9999");
        setting.setAppkey("demo_app_key");
        SdkManager.defaultSDK().initSDK(game, setting, listener);
        // results holds this init answer at index 0, which subList(1, 3) later skips.
        assertTrue(next().startsWith("103"));
        click("role");
        waitForLog("role 103");
        // Both calls answer 103 at once, each with its own message, with no wait.
        SdkManager.defaultSDK().reportAdult(game, 4, listener);
        SdkManager.defaultSDK().setOnAuthenticationListener(game, listener);
        assertEquals(List.of("103 SDK未初始化成功", "103 未初始化SDK！"), results.subList(1, 3));
    }

    /** The bracket follows the whole birthday: born today N years ago is N, born tomorrow is N-1. */
    @Test
    public void reportAdultSendsBracketFromIdAtTheEdges() throws Exception {
        loggedIn();
        // Cases are paired by index: each age with its bracket on the birthday and on the day
        // before. Age 8 born tomorrow is still 7, so it gets bracket 1. Reaching 8 gives bracket
        // 2, reaching 16 gives 3 and reaching 18 gives 4.
        int[] ages = {7, 8, 15, 16, 17, 18};
        int[] onBirthday = {1, 2, 2, 3, 3, 4};
        int[] dayBefore = {1, 1, 2, 2, 3, 3};
        LocalDate today = LocalDate.now();
        for (int i = 0; i < ages.length; i++) {
            LocalDate birth = today.minusYears(ages[i]);
            assertEquals("250 年龄上报成功!--player01 年龄段 " + onBirthday[i], reportAdult(idBornOn(birth)));
            assertEquals("250 年龄上报成功!--player01 年龄段 " + dayBefore[i], reportAdult(idBornOn(birth.plusDays(1))));
        }
        // An ID with a letter among its date digits still succeeds, with bracket 0.
        assertEquals("250 年龄上报成功!--player01 年龄段 0", reportAdult("1101011990A101123X"));
        // Passing bracket 7 directly is refused with 251.
        SdkManager.defaultSDK().reportAdult(game, 7, listener);
        assertEquals("251 年龄信息上报失败--年龄段错误", next());
    }

    @Test
    public void checkAgeIsZeroUntilIdentityAuthenticationThenTheBracket() throws Exception {
        loggedIn();
        List<String> ages = new ArrayList<>();
        // Each checkAge call adds two entries, the result or error and then finish, which is why
        // the waits step through 2, 4 and 6.
        DataCallBack<Integer> check = new DataCallBack<Integer>() {
            public void onSuccess(Integer data) { ages.add("ok " + data); }
            public void onError(String msg) { ages.add(msg); }
            public void onFinish() { ages.add("finish"); }
        };
        SdkManager.defaultSDK().checkAge(check);
        waitFor(() -> ages.size() == 2);
        // A name in Latin letters is refused.
        SdkManager.defaultSDK().identityAuthentication("Zhang", "11010119900101123X", listener);
        assertEquals("251 认证失败请输入2-10个汉字的真实姓名", next());
        // An ID for a birth exactly 16 years ago today succeeds, and checkAge then gives bracket
        // 3.
        SdkManager.defaultSDK().identityAuthentication("张三", idBornOn(LocalDate.now().minusYears(16)), listener);
        assertEquals("250 认证成功", next());
        SdkManager.defaultSDK().checkAge(check);
        waitFor(() -> ages.size() == 4);
        // Resetting the server drops the session, so checkAge reports the not-logged-in error
        // through onError, still followed by finish.
        StandInServer.reset();
        SdkManager.defaultSDK().checkAge(check);
        waitFor(() -> ages.size() == 6);
        assertEquals(List.of("ok 0", "finish", "ok 3", "finish", "获取年龄信息失败--请先登录", "finish"), ages);
    }

    @Test
    public void realNamePopupCancelAnswers251AndConfirmBindsWithAFreshDialog() throws Exception {
        loggedIn();
        click("realname");
        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(UtilResources.getId("edit_realName"))).setText("李四");
        // Cancel closes the popup and answers 251 to the authentication listener at once.
        first.findViewById(UtilResources.getId("br_cancel")).performClick();
        assertFalse(first.isShowing());
        assertEquals(List.of("251 玩家跳过身份认证"), auth);
        click("realname");
        Dialog popup = ShadowDialog.getLatestDialog();
        // A new popup is built for the second click, so the name typed before cancel is gone.
        assertNotSame(first, popup);
        EditText name = popup.findViewById(UtilResources.getId("edit_realName"));
        assertEquals("", name.getText().toString());
        name.setText("李四");
        ((EditText) popup.findViewById(UtilResources.getId("edit_certificationNumber"))).setText("11010119900101123X");
        // Confirm sends the name and ID. The 250 answer closes the popup, and the server binds the
        // ID to player01.
        popup.findViewById(UtilResources.getId("btn_confirm")).performClick();
        waitFor(() -> auth.size() == 2);
        assertEquals("250 认证成功", auth.get(1));
        assertFalse(popup.isShowing());
        assertEquals("11010119900101123X", StandInServer.boundIdentify("player01"));
    }

    @Test
    public void realNamePopupCalledFromAnotherActivityShowsThere() throws Exception {
        loggedIn();
        click("realname");
        Dialog first = ShadowDialog.getLatestDialog();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Called with a different activity, the popup is a new dialog owned by that activity and
        // showing, not the one already open over the game.
        SdkManager.defaultSDK().showRealNamePopup(other);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotSame(first, popup);
        assertSame(other, popup.getOwnerActivity());
        assertTrue(popup.isShowing());
    }

    @Test
    public void ageAnswerThatIsNotJsonIsReportedAsFailure() throws Exception {
        initGame();
        // Every server answer becomes HTTP 502 with an HTML body.
        StandInServer.setEveryAnswer(502, "<html>502 Bad Gateway</html>".getBytes());
        List<String> ages = new ArrayList<>();
        SdkManager.defaultSDK().checkAge(new DataCallBack<Integer>() {
            public void onSuccess(Integer data) { ages.add("ok " + data); }
            public void onError(String msg) { ages.add(msg); }
            public void onFinish() { ages.add("finish"); }
        });
        waitFor(() -> ages.size() == 2);
        // A body that is not JSON ends in onError with the retry message, then finish. reportAdult
        // gives the same text under 251.
        assertEquals(List.of("获取年龄信息失败，请重试(1)...", "finish"), ages);
        SdkManager.defaultSDK().reportAdult(game, 4, listener);
        assertEquals("251 年龄信息上报失败，请重试(1)...", next());
    }

    @Test
    public void authListenerWithoutNetworkAnswers211() throws Exception {
        initGame();
        // Clearing the active network info makes the SDK find no network.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SdkManager.defaultSDK().setOnAuthenticationListener(game, listener);
        // The 211 answer is added during the call itself, with no waiting.
        assertEquals(List.of("211 网络不可用"), results);
    }

    @Test
    public void exitWithoutPlatformAnswers243AndFalse() {
        startGame();
        // Without init, exitGame returns false and answers 243. Its message is null, so the
        // concatenation writes "243 null".
        assertFalse(SdkManager.defaultSDK().exitGame(game, 4, null, listener));
        assertEquals(List.of("243 null"), results);
    }
}
