/*
 * Checks the SDK entry calls that need no login page. These are initSDK when it succeeds, when an
 * id is blank and when the server announces an update; setInfo with the game's data and with a
 * JSONObject; and a few calls made before login. Each test starts from TyTestSupport's reset
 * server and cleared TYAppService state. Outcomes are read from toasts, the game's log, the SDK
 * flags and the records kept by StandInServer.
 */
package com.sdk.tysdk;

import static com.daldara.game.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.daldara.example.TyGameActivity;
import com.sdk.tysdk.bean.TYParam;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.utils.CrashHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TySdkTest extends TyTestSupport {

    /**
     * Advances the main looper by two seconds so toasts and callbacks posted by the SDK have run.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void initSucceedsAndTheFlagsFollow() {
        assertFalse(sdk.isInit());
        click("initSDK");
        waitForLog("initSDK onSuccess");
        assertTrue(sdk.isInit());
        assertTrue(sdk.getCanLoginErrorCB());
        // A successful init installs CrashHandler as the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The server's init data is kept in sNewInitSdkBean; entry 4 of its main menu is the
        // switch-account item.
        assertEquals("切换账号", TYAppService.sNewInitSdkBean.new_main_item.get(4).getTitle());
    }

    @Test
    public void missingIdsToastAndNoInit() {
        // Each case blanks one id, the third with null instead of "", and names the toast expected
        // for it.
        String[][] cases = {{"", "c", "k", "TY_APPID is null"}, {"a", "", "k", "TY_CLIENTID is null"},
                {"a", "c", null, "TY_CLIENTKEY is null"}};
        List<String> heard = new ArrayList<>();
        for (String[] c : cases) {
            TYParam param = new TYParam();
            param.TY_APPID = c[0];
            param.TY_CLIENTID = c[1];
            param.TY_CLIENTKEY = c[2];
            sdk.initSDK(game, param, () -> heard.add("onSuccess"));
            idle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case may reach the success callback or set the init flag.
        assertTrue(heard.isEmpty());
        assertFalse(sdk.isInit());
    }

    @Test
    public void updateStatusShowsDialogWhoseButtonOpensThePackage() {
        // With an update URL on the server, init shows a dialog instead of completing.
        StandInServer.setTyUpdateUrl("http://download.sample.example/game.apk");
        click("initSDK");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(sdk.isInit());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        // Skips any other started activity until the VIEW intent that opens the package URL.
        while (open != null && !Intent.ACTION_VIEW.equals(open.getAction())) {
            open = shadowOf(game).getNextStartedActivity();
        }
        assertEquals("http://download.sample.example/game.apk", open.getDataString());
        assertFalse(game.getLog().toString().contains("onSuccess"));
    }

    @Test
    public void setInfoUploadsTheRoleFromMapAndJson() throws Exception {
        init();
        click("setInfo");
        // The game's setInfo button sends role r1. Waiting on the server's record covers the
        // upload running in the background.
        waitFor(() -> StandInServer.tyRole("r1") != null);
        assertEquals("勇者", StandInServer.tyRole("r1").get("rolename"));
        assertEquals("10", StandInServer.tyRole("r1").get("rolelevel"));
        // The JSONObject passed here has no appid, yet the server's record gets
        // TyGameActivity.TY_APPID.
        sdk.setInfo(game, new JSONObject().put("roleid", "r2").put("rolename", "法师").put("serverid", "s2"));
        waitFor(() -> StandInServer.tyRole("r2") != null);
        Map<String, String> role = StandInServer.tyRole("r2");
        assertEquals("法师", role.get("rolename"));
        assertEquals(TyGameActivity.TY_APPID, role.get("appid"));
    }

    @Test
    public void plainCallsBeforeLogin() {
        // Before login there is no real-name info and isLogin is false.
        assertNull(sdk.getRealNameInfo());
        assertFalse(sdk.isLogin());
        assertEquals("v5.0.1", sdk.getSDKVer());
        sdk.setServerID("s9");
        // An empty server id is ignored, so server_id keeps "s9".
        sdk.setServerID("");
        assertEquals("s9", TYAppService.server_id);
    }
}
