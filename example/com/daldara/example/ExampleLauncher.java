package com.daldara.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.daldara.game.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import standin.StandInServer;

/**
 * Starts the example game under Robolectric (the host here) against the stand-in server, presses
 * the buttons named in -Dexample.buttons (default "init") one after the other and prints what the
 * game heard back. Run: mvn -q test -Dtest=ExampleLauncher [-Dexample.buttons=init,login]
 * (-Dexample.game=ty runs TyGameActivity, the TY SDK's game, instead: -Dexample.buttons=initSDK,setInfo)
 * (-Dexample.game=huanjuyou runs HuanJuYouGameActivity, the HuanJuYou channel's game)
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() {
        System.out.println("[example] stand-in server on 127.0.0.1:" + StandInServer.start());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        String which = System.getProperty("example.game", "");
        boolean ty = "ty".equals(which);
        Class<? extends ExampleGameActivity> type = ty ? TyGameActivity.class
                : "huanjuyou".equals(which) ? HuanJuYouGameActivity.class : SdkManagerGameActivity.class;
        ActivityController<? extends ExampleGameActivity> controller = Robolectric.buildActivity(type).setup();
        ExampleGameActivity game = controller.get();
        for (String button : System.getProperty("example.buttons", ty ? "initSDK" : "init").split(",")) {
            System.out.println("[example] press " + button);
            int lines = game.getLog().length();
            game.getWindow().getDecorView().findViewWithTag(button).performClick();
            SdkTestSupport.waitFor(() -> game.getLog().length() > lines);
        }
        controller.pause().stop().destroy();
        StandInServer.stop();
    }
}
