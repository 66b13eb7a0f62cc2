package com.daldara.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;

/**
 * The game's side of the SdkManager SDK: one button per public call, and every callback's code
 * and text shown on screen and printed.
 */
public class SdkManagerGameActivity extends Activity {

    public static final String APP_ID = "1001";
    public static final String APP_KEY = "demo_app_key";
    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "init", v -> call(() -> {
            DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
            setting.setAppid(APP_ID);
            setting.setAppkey(APP_KEY);
            setting.setOrientation(1);
            SdkManager.defaultSDK().initSDK(this, setting, listener("init"));
        }));
        addButton(layout, "login", v -> call(() -> SdkManager.defaultSDK().login(this, listener("login"))));
        addButton(layout, "pay", v -> call(() -> {
            PayData payData = new PayData();
            payData.setMoney(6);
            payData.setProductName("60钻石");
            payData.setServerId("s1");
            payData.setRoleId("r1");
            payData.setRoleName("勇者");
            payData.setExtInfo("order-ext");
            SdkManager.defaultSDK().pay(this, payData, listener("pay"));
        }));
        addButton(layout, "role", v -> call(() -> {
            GameRoleInfo role = new GameRoleInfo();
            role.setServerId("s1");
            role.setServerName("一区");
            role.setRoleId("r1");
            role.setRoleName("勇者");
            role.setRoleLevel("10");
            role.setUploadType(2);
            SdkManager.defaultSDK().reportGameRole(this, role, listener("role"));
        }));
        addButton(layout, "float", v -> {
            SdkManager.defaultSDK().showFloatingButton(this);
            show("float requested");
        });
        addButton(layout, "realname", v -> SdkManager.defaultSDK().showRealNamePopup(this));
        addButton(layout, "exit", v -> SdkManager.defaultSDK().exitGame(this, 0, null, listener("exit")));
        log = new TextView(this);
        layout.addView(log);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    public SDKCallBackListener listener(final String call) {
        return (code, msg) -> show(call + " " + code + " " + msg);
    }

    public void show(String line) {
        System.out.println("[game] " + line);
        log.append(line + "\n");
    }

    public CharSequence getLog() {
        return log.getText();
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(text);
        button.setOnClickListener(onClick);
        layout.addView(button);
    }

    private void call(SdkCall sdkCall) {
        try {
            sdkCall.run();
        } catch (Exception e) {
            show("error " + e);
        }
    }

    private interface SdkCall {
        void run() throws Exception;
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
