package com.daldara.game.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.daldara.example.SdkManagerGameActivity;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.autosdf.AutoSdkPlugin;
import com.daldara.game.sdk.platform.quick.ChannelApplication;
import com.daldara.game.sdk.view.center.LoginHomeDialog;

import standin.StandInServer;

/**
 * Starts the stand-in server for each test, runs the example game activity, and waits for the
 * SDK's background requests and main-thread callbacks.
 */
@Config(application = Application.class) // the SDK's own UI, no channel plug-in (QuickSdkTest uses ChannelApplication)
public abstract class SdkTestSupport {

    protected ActivityController<SdkManagerGameActivity> controller;
    protected SdkManagerGameActivity game;

    @Before
    public void startServer() {
        StandInServer.start();
        StandInServer.reset();
        if (!(application() instanceof ChannelApplication)) {
            // ChannelApplication of an earlier test read the plug-in config into a static: a plain Application runs without it.
            ReflectionHelpers.setStaticField(AutoSdkPlugin.class, "mInstance", null);
        }
    }

    @After
    public void destroyGame() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantInitPermissions() {
        shadowOf(application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Starts the example game with the SDK's permissions granted. */
    protected SdkManagerGameActivity startGame() {
        grantInitPermissions();
        controller = Robolectric.buildActivity(SdkManagerGameActivity.class).setup();
        game = controller.get();
        return game;
    }

    protected void click(String button) {
        game.getWindow().getDecorView().findViewWithTag(button).performClick();
    }

    /** The game presses init; returns once the SDK answered 101. */
    protected void initGame() throws Exception {
        startGame();
        click("init");
        waitForLog("init 101");
    }

    /** The game presses login and player01 logs in through the SDK's login form. */
    protected void loginPlayer01() {
        StandInServer.registerAccount("player01", "secret1");
        click("login");
        Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginHomeDialog);
        submitLoginForm(dialog, "player01", "secret1");
        waitForLog("login 210");
    }

    /** Fills the account and password of the SDK's login form and presses enter. */
    public static void submitLoginForm(Dialog dialog, String account, String password) {
        ((EditText) dialog.findViewById(UtilResources.getId("br_edit_account"))).setText(account);
        ((EditText) dialog.findViewById(UtilResources.getId("edit_password"))).setText(password);
        dialog.findViewById(UtilResources.getId("br_btn_enterGame")).performClick();
    }

    /** Calls the page's appAndroidJS bridge as the page's JavaScript does, then runs the main thread. */
    protected static void js(WebView view, String name, Object... args) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("appAndroidJS");
        boolean called = false;
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                called = true;
            }
        }
        assertTrue("no bridge method " + name, called);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back pressed on the page: the WebView hands the key to its key listener; returns its answer. */
    protected static boolean back(WebView view) {
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        return keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Delivers the replies still on their way for half a second, so none lands in the next test. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper (its clock too) until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForLog(String text) {
        waitFor(() -> game.getLog().toString().contains(text));
    }
}
