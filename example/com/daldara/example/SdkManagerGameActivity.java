package com.daldara.example;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;

/**
 * The game's side of the SdkManager SDK: one button per public call, and every callback's code
 * and text shown on screen and printed.
 */
public class SdkManagerGameActivity extends ExampleGameActivity {

    public static final String APP_ID = "1001";
    public static final String APP_KEY = "demo_app_key";

    @Override
    protected void addButtons() {
        addButton("init", () -> {
            DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
            setting.setAppid(APP_ID);
            setting.setAppkey(APP_KEY);
            setting.setOrientation(1);
            SdkManager.defaultSDK().initSDK(this, setting, listener("init"));
        });
        addButton("login", () -> SdkManager.defaultSDK().login(this, listener("login")));
        addButton("pay", () -> {
            PayData payData = new PayData();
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
            SdkManager.defaultSDK().showFloatingButton(this);
            show("float requested");
        });
        addButton("realname", () -> SdkManager.defaultSDK().showRealNamePopup(this));
        addButton("exit", () -> SdkManager.defaultSDK().exitGame(this, 0, null, listener("exit")));
    }

    public SDKCallBackListener listener(final String call) {
        return (code, msg) -> show(call + " " + code + " " + msg);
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
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.defaultSDK().onDestroy(this);
    }
}
