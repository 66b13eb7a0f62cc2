package com.sdk.tysdk;

import static com.daldara.game.sdk.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.EditText;

import com.daldara.example.TyGameActivity;
import com.daldara.game.sdk.SdkTestSupport;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.utils.Ry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the stand-in server and a fresh TY SDK state for each test, runs the TY example game, and
 * drives its buttons and the login dialog.
 */
public abstract class TyTestSupport {

    protected ActivityController<TyGameActivity> controller;
    protected TyGameActivity game;
    protected final TYSDKManager sdk = TYSDKManager.getInstance();

    @Before
    public void startGame() {
        StandInServer.start();
        StandInServer.reset();
        TYAppService.sSDKInit = false;
        TYAppService.sIsInitSuccess = false;
        TYAppService.token = null;
        TYAppService.tyuserinfo = null;
        TYAppService.usertyb = null;
        TYAppService.coupon_num = null;
        TYAppService.integral = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(TyGameActivity.class).setup();
        game = controller.get();
    }

    @After
    public void destroyGame() {
        SdkTestSupport.settle();
        controller.pause().stop().destroy();
    }

    protected void click(String button) {
        game.getWindow().getDecorView().findViewWithTag(button).performClick();
    }

    protected void waitForLog(String text) {
        waitFor(() -> game.getLog().toString().contains(text));
    }

    /** The game's "initSDK"; returns once the SDK is initialised. */
    protected void init() {
        click("initSDK");
        waitFor(() -> sdk.isInit());
    }

    /** Runs the call and returns the dialog it opens. */
    protected static Dialog opened(Runnable call) {
        Dialog before = ShadowDialog.getLatestDialog();
        call.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    protected Dialog openLogin() {
        return opened(() -> click("Login"));
    }

    protected static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Opens the login screen, fills in the account and password and presses login; returns the screen. */
    protected Dialog submitLogin(String account, String password) {
        Dialog d = openLogin();
        type(d, Ry.id.tysdkn_login_account, account);
        type(d, Ry.id.tysdkn_login_password, password);
        d.findViewById(Ry.id.tysdkn_login_btn).performClick();
        return d;
    }
}
