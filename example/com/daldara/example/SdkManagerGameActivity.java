/*
 * Drives the SdkManager SDK from buttons, always through the shared instance from
 * SdkManager.defaultSDK(). Each button fills the SDK's request object where one is needed and
 * passes a callback from listener, which prints the call name, status code and message. The
 * activity registers the logout listener and forwards every lifecycle, back-press and permission
 * event to that same instance, so those calls reach it whether or not init has been pressed. The
 * authentication listener is added only from inside a successful init callback.
 */
package com.daldara.example;

import android.content.Intent;
import android.os.Bundle;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.task.DataCallBack;

/**
 * The game's side of the SdkManager SDK: one button per public call, and every callback's code
 * and text shown on screen and printed.
 */
public class SdkManagerGameActivity extends ExampleGameActivity {

    /**
     * The init button sends the app id and key; the reportAdultId and identity buttons send the
     * sample ID string. None of these values is checked here.
     */
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "demo_app_key";
    public static final String SAMPLE_ID = "11010119900101123X";

    @Override
    protected void addButtons() {
        addButton("init", () -> {
            DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
            setting.setAppid(APP_ID);
            setting.setAppkey(APP_KEY);
            setting.setOrientation(1);
            // Every init result is printed, but only INIT_SUCC goes on to register the
            // authentication listener, so after a failed init it stays unset.
            SdkManager.defaultSDK().initSDK(this, setting, (code, msg) -> {
                show("init " + code + " " + msg);
                if (code == SDKStatusCode.INIT_SUCC) {
                    try {
                        SdkManager.defaultSDK().setOnAuthenticationListener(this, listener("auth"));
                    } catch (SDKCallbackListenerNullException e) {
                        show("error " + e);
                    }
                }
            });
        });
        addButton("login", () -> SdkManager.defaultSDK().login(this, listener("login")));
        addButton("pay", () -> {
            PayData payData = new PayData();
            // Asks to pay 6 with a product name, server, role and an ext string; the result comes
            // back through listener("pay").
            payData.setMoney(6);
            payData.setProductName("60钻石");
            payData.setServerId("s1");
            payData.setRoleId("r1");
            payData.setRoleName("勇者");
            payData.setExtInfo("order-ext");
            SdkManager.defaultSDK().pay(this, payData, listener("pay"));
        });
        addButton("role", () -> {
            GameRoleInfo role = new GameRoleInfo();
            role.setServerId("s1");
            role.setServerName("一区");
            role.setRoleId("r1");
            role.setRoleName("勇者");
            role.setRoleLevel("10");
            role.setUploadType(2);
            SdkManager.defaultSDK().reportGameRole(this, role, listener("role"));
        });
        addButton("float", () -> {
            // showFloatingButton takes no callback, so the next line prints as soon as the call
            // returns. hideFloat does the same, so every press leaves a line.
            SdkManager.defaultSDK().showFloatingButton(this);
            show("float requested");
        });
        addButton("hideFloat", () -> {
            SdkManager.defaultSDK().hideFloatingButton();
            show("float hidden");
        });
        addButton("realname", () -> SdkManager.defaultSDK().showRealNamePopup(this));
        addButton("reportAdultId", () -> SdkManager.defaultSDK().reportAdult(this, SAMPLE_ID, listener("reportAdult")));
        // Calls the same reportAdult with the number 4 in place of an ID string, under the same
        // "reportAdult" label, so both buttons print alike.
        addButton("reportAdultBracket", () -> SdkManager.defaultSDK().reportAdult(this, 4, listener("reportAdult")));
        addButton("checkAge", () -> SdkManager.defaultSDK().checkAge(new DataCallBack<Integer>() {
            @Override
            public void onSuccess(Integer ageType) {
                show("checkAge " + ageType);
            }

            @Override
            public void onError(String msg) {
                show("checkAge error " + msg);
            }

            @Override
            public void onFinish() {
            }
        }));
        addButton("identity", () -> SdkManager.defaultSDK().identityAuthentication("张三", SAMPLE_ID, listener("identity")));
        // Passes 0 and null together with the exit listener.
        addButton("exit", () -> SdkManager.defaultSDK().exitGame(this, 0, null, listener("exit")));
    }

    public SDKCallBackListener listener(final String call) {
        // Each listener formats "<call> <code> <msg>"; for example, listener("pay") turns a
        // callback into a line that starts "pay ".
        return (code, msg) -> show(call + " " + code + " " + msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the buttons and log first. The logout listener is set next and the
        // SDK's onCreate is forwarded last, so the listener is in place before the SDK sees
        // onCreate.
        super.onCreate(savedInstanceState);
        SdkManager.defaultSDK().setOnLogoutListener(listener("logout"));
        SdkManager.defaultSDK().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.defaultSDK().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.defaultSDK().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkManager.defaultSDK().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.defaultSDK().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.defaultSDK().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.defaultSDK().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.defaultSDK().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.defaultSDK().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The SDK sees the back press before super.onBackPressed, which by default finishes the
        // activity.
        SdkManager.defaultSDK().onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the activity's own handling, like every other hook here.
        SdkManager.defaultSDK().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
