package com.daldara.game.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.daldara.example.SdkManagerGameActivity;
import com.daldara.game.sdk.autosdf.AutoSdkPlugin;
import com.daldara.game.sdk.platform.quick.ChannelApplication;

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
    public void startServer() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        if (!(application() instanceof ChannelApplication)) {
            // ChannelApplication of an earlier test read the plug-in config into a static: a plain Application runs without it.
            Field instance = AutoSdkPlugin.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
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

    protected static void grantInitPermissions() {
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
