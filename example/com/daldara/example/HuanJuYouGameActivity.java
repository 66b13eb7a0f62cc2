/*
 * Drives the HuanJuYou channel from buttons. Pressing init builds the HuanJuYou platform and keeps
 * it in one field, and every later button and every lifecycle hook goes through that instance.
 * Each channel call gets a fresh SQResultListener from listener, tagged with the call name, so
 * each callback shows up as one line on screen. Until init is pressed the field is null: the
 * lifecycle hooks then skip forwarding, and any button other than init throws, which addButton
 * turns into an "error" line.
 */
package com.daldara.example;

import android.content.Intent;
import android.os.Bundle;

import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.HuanJuYou;

import java.util.HashMap;

/**
 * The game's side of the HuanJuYou channel (msdk framework): one button per public call, and every
 * callback's code and text shown on screen and printed.
 */
public class HuanJuYouGameActivity extends ExampleGameActivity {

    private HuanJuYou platform;

    @Override
    protected void addButtons() {
        addButton("init", () -> {
            // The constructor runs the channel's initPlatform, so the init listener can fire from
            // this line; the back-to-game listener is attached only afterwards.
            platform = new HuanJuYou(this, MultiSDKUtils.getInitBean(this), listener("init"));
            platform.setBack2GameListener(listener("back2game"));
        });
        addButton("login", () -> platform.login(this, listener("login")));
        addButton("switch", () -> platform.changeAccount(this, listener("switch")));
        addButton("submitRole", () -> platform.submitRoleInfo(role()));
        addButton("createRole", () -> platform.creatRoleInfo(role()));
        addButton("upgradeRole", () -> platform.upgradeRoleInfo(role()));
        // Arguments go in the order pay takes them: a time-based order id, the names, server and
        // role, then drlevel 10, dmoney 6f and dradio 10. Platform.pay sends these as "10", "6.0"
        // and "10".
        addButton("pay", () -> platform.pay(this, "order-" + System.currentTimeMillis(), "60钻石", "钻石", "s1",
                "一区", "game-ext", "r1", "勇者", 10, 6f, 10, listener("pay")));
        addButton("exit", () -> platform.logout(this, listener("exit")));
    }

    public HuanJuYou platform() {
        return platform;
    }

    /** The role map as the game fills it. */
    public static HashMap<String, String> role() {
        // Builds a new map on every call, so a channel that changes the map it gets does not
        // affect later calls.
        HashMap<String, String> role = new HashMap<>();
        role.put("serverId", "s1");
        role.put("serverName", "一区");
        role.put("roleId", "r1");
        role.put("roleName", "勇者");
        role.put("roleLevel", "10");
        role.put("roleCTime", "1700000000");
        role.put("balance", "100");
        role.put("vipLevel", "2");
        return role;
    }

    public SQResultListener listener(final String call) {
        return new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Only bundles that hold username, as loginSuccessCallBack builds them, add the
                // user and token; others print just the call name and onSuccess.
                show(call + " onSuccess" + (bundle.containsKey("username")
                        ? " username=" + bundle.getString("username") + " token=" + bundle.getString("token") : ""));
            }

            @Override
            public void onFailture(int code, String msg) {
                show(call + " onFailture " + code + " " + msg);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The field is null until init is pressed; each forwarding hook below makes the same
        // check.
        if (platform != null) {
            platform.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (platform != null) {
            platform.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (platform != null) {
            platform.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (platform != null) {
            platform.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (platform != null) {
            platform.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (platform != null) {
            platform.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (platform != null) {
            platform.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (platform != null) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }
}
