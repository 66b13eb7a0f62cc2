/*
 * Tests SDK initialisation against StandInServer: the splash dialog, the init answer codes,
 * runtime-permission refusal, and what calls made before init or with a null listener report. Most
 * tests start the game, trigger init either through the game's "init" button or directly through
 * initWith, and then wait on the collected results or the game log. The `results` list is shared
 * by the listener lambdas, and each test reads it only after waiting.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.permissiondispatcher.PermissionActivity;
import com.daldara.game.sdk.widget.SdkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InitSdkTest extends SdkTestSupport {

    /**
     * Collects each callback as "code msg", so whole answer sequences can be compared with one
     * equals.
     */
    private final List<String> results = new ArrayList<>();

    private void initWith(String appid) throws Exception {
        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        setting.setAppid(appid);
        setting.setAppkey("demo_app_key");
        // The listener appends to `results`, which is how the tests below observe init answers
        // without the game's own log.
        SdkManager.defaultSDK().initSDK(game, setting, (code, msg) -> results.add(code + " " + msg));
    }

    @Test
    public void initShowsSplashThenAnswers101AndKeepsSplashUrl() {
        startGame();
        click("init");
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SdkDialog);
        assertTrue(splash.isShowing());
        waitForLog("init 101");
        assertFalse(splash.isShowing());
        // The splash picture URL is expected to be saved in shared preferences, built from
        // StandInServer.USER_URL plus the image path.
        assertEquals(StandInServer.USER_URL + "/img/splash_p.png",
                UtilSharedPreferences.getInstance(game).getSplashPicUrl(true));
    }

    @Test
    public void emptyAppidAnswers103AndNever101() throws Exception {
        startGame();
        initWith("");
        waitFor(() -> !results.isEmpty());
        // Idles five more seconds so that any late 101 would still land in `results`; the exact
        // single-element list below proves none arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // "APPID未设置！" means the APPID is not set.
        assertEquals(List.of("103 APPID未设置！"), results);
        // Passes whether the splash was never shown or was shown and then closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedInitAnswers103AndClosesSplash() throws Exception {
        startGame();
        // An appid that StandInServer refuses, so init is expected to answer 103.
        initWith("9999");
        Dialog splash = ShadowDialog.getLatestDialog();
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("103"));
        assertFalse(splash.isShowing());
    }

    /** A game without the permissions presses init and the user refuses them; returns the prompt. */
    private AlertDialog refuseAtInit() {
        // setup() runs create, start and resume, and the new activity replaces `controller` and
        // `game` for the rest of the test.
        controller = Robolectric.buildActivity(com.daldara.example.SdkManagerGameActivity.class).setup();
        game = controller.get();
        click("init");
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Request code 1 with one denied grant result is enough to trigger the refusal path; the
        // permission names are left empty.
        permissionActivity.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void refusedPermissionShowsPromptAndNoInit() throws Exception {
        AlertDialog prompt = refuseAtInit();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        // The prompt title "温馨提示" means "friendly reminder".
        assertEquals("温馨提示", shadowOf(prompt).getTitle().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // After five idle seconds the game log stays empty, so no init callback of any code
        // follows a refusal.
        assertEquals("", game.getLog().toString());
    }

    @Test
    public void refusedAgainInAReopenedGameShowsThePromptThere() throws Exception {
        refuseAtInit();
        // The first game is fully torn down before a second one refuses again.
        controller.pause().stop().destroy();
        AlertDialog prompt = refuseAtInit();
        assertTrue(prompt.isShowing());
        // The prompt's context wraps the new game, not the destroyed one.
        assertEquals(game, ((ContextWrapper) prompt.getContext()).getBaseContext());
        shadowOf(android.os.Looper.getMainLooper()).idle(); // lays the prompt out within this test
    }

    @Test
    public void callsBeforeInitAnswerNotInitialised() throws Exception {
        startGame();
        SdkManager.defaultSDK().setOnAuthenticationListener(game, (code, msg) -> results.add(code + " " + msg));
        SdkManager.defaultSDK().login(game, (code, msg) -> results.add(code + " " + msg));
        // The authentication listener answers 103 and login answers 211, in that order, both with
        // "SDK not initialised".
        assertEquals(List.of("103 未初始化SDK！", "211 未初始化SDK！"), results);
    }

    @Test
    public void nullListenerThrows() {
        startGame();
        try {
            // A null listener throws SDKCallbackListenerNullException straight away, before the
            // empty setting is looked at.
            SdkManager.defaultSDK().initSDK(game, new DaldaRaSdkSetting(), null);
            fail();
        } catch (SDKCallbackListenerNullException expected) {
        }
    }
}
