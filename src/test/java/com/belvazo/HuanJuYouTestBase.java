/*
 * Shared setup for the HuanJuYou tests. Before each test it starts and resets StandInServer with
 * one account, player01 with password secret1, and clears the AuthManager singleton, the auth and
 * pay-addiction caches and static pay state. After each test it lets pending SDK work settle and
 * destroys the game activity. Helpers build the game, press buttons found by view tag, wait on the
 * game's log and drive the SDK's login dialog. initGame has to run before any login helper.
 */
package com.belvazo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belvazo.auth.AuthConfigCache;
import com.belvazo.auth.AuthManager;
import com.belvazo.auth.PayAddictionCache;
import com.daldara.example.HuanJuYouGameActivity;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.SdkTestSupport;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.view.center.LoginHomeDialog;
import com.quicksdk.Payment;
import com.quicksdk.User;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


import standin.StandInServer;

/** Runs the example HuanJuYou game against the stand-in server; logs a player in through the SDK's login dialog. */
public abstract class HuanJuYouTestBase {

    protected ActivityController<HuanJuYouGameActivity> controller;
    protected HuanJuYouGameActivity game;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        StandInServer.registerAccount("player01", "secret1");
        // The singleton is dropped by nulling its static field, so no instance built in an earlier
        // test is reused.
        ReflectionHelpers.setStaticField(AuthManager.class, "mInstance", null);
        AuthConfigCache.clearAuthConfig();
        PayAddictionCache.clearPayAddictionConfig();
        // payData and Payment's paid flag are static and would otherwise carry one test's pay
        // state into the next.
        SdkManager.payData = null;
        Payment.setPaid(false);
    }

    @After
    public void destroyGame() {
        // Pending SDK work settles first. switchedUid is then cleared on the User singleton, which
        // all tests share.
        SdkTestSupport.settle();
        ReflectionHelpers.setField(User.getInstance(), "switchedUid", null);
        // controller stays null when a test never started the game. A game already destroyed, as
        // in failingInitGivesItsCode's path or a test's own teardown, is not destroyed again.
        if (controller != null && !game.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected void startGame() {
        // Init permissions are granted before setup so the activity starts with them in place.
        SdkTestSupport.grantInitPermissions();
        controller = Robolectric.buildActivity(HuanJuYouGameActivity.class).setup();
        game = controller.get();
    }

    protected void initGame() {
        startGame();
        click("init");
        waitForLog("init onSuccess");
    }

    protected void click(String button) {
        // Buttons are found by their view tag in the decor view; an unknown tag gives null and a
        // NullPointerException here.
        game.getWindow().getDecorView().findViewWithTag(button).performClick();
    }

    protected void waitForLog(String text) {
        // Polls until the log contains the text anywhere, so a line written by any callback thread
        // is matched regardless of what came before it.
        SdkTestSupport.waitFor(() -> game.getLog().toString().contains(text));
    }

    /** Presses the button; the SDK's activity comes up with its login dialog. */
    protected Dialog openLogin(String button) {
        click(button);
        // Robolectric records the started intent without launching it, so SDKActivity is built
        // from it here; its login dialog is then the latest dialog.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(SDKActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginHomeDialog);
        return dialog;
    }

    /** Presses the button, and in the SDK's login dialog logs player01 in with the form. */
    protected void loginWith(String button) {
        Dialog dialog = openLogin(button);
        // The switch-account link is pressed only when it exists and is shown, and the form is
        // then filled with player01's name and password.
        View switchAccount = dialog.findViewById(UtilResources.getId("tv_switchAccount"));
        if (switchAccount != null && switchAccount.isShown()) {
            switchAccount.performClick();
        }
        SdkTestSupport.submitLoginForm(dialog, "player01", "secret1");
    }

    protected void initAndLogin() {
        initGame();
        loginWith("login");
        waitForLog("login onSuccess");
    }
}
