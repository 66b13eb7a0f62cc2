/*
 * Drives the TY SDK from buttons through the TYSDKManager instance, fetched once while the buttons
 * are added. Each button fills the SDK's parameter objects with sample values and passes listeners
 * or lambdas that print the call name and callback name. Calls that take no callback print a line
 * once they return, so each press leaves at least one line.
 */
package com.daldara.example;

import com.sdk.tysdk.TYSDKManager;
import com.sdk.tysdk.bean.TYParam;
import com.sdk.tysdk.bean.TYPayParam;
import com.sdk.tysdk.bean.TYUserInfo;
import com.sdk.tysdk.interfaces.OnLoginListener;
import com.sdk.tysdk.interfaces.OnPaymentListener;

import java.util.HashMap;

/**
 * The game's side of the TY SDK (TYSDKManager): one button per public call, and every callback
 * shown on screen and printed.
 */
public class TyGameActivity extends ExampleGameActivity {

    /**
     * initSDK copies the app id, client id and client key into TYParam.
     */
    public static final String TY_APPID = "2001";
    public static final String TY_CLIENTID = "ty_demo_client";
    public static final String TY_CLIENTKEY = "ty_demo_key";

    @Override
    protected void addButtons() {
        final TYSDKManager sdk = TYSDKManager.getInstance();
        addButton("initSDK", () -> {
            TYParam param = new TYParam();
            param.TY_APPID = TY_APPID;
            param.TY_CLIENTID = TY_CLIENTID;
            param.TY_CLIENTKEY = TY_CLIENTKEY;
            // Only a success callback is passed, so an init that fails leaves no line from this
            // callback.
            sdk.initSDK(this, param, () -> show("initSDK onSuccess"));
        });
        // Login takes a result listener plus a separate logout callback, which is printed as
        // onLoginOut.
        addButton("Login", () -> sdk.Login(this, new OnLoginListener() {
            @Override
            public void onLoginSuccess(TYUserInfo userInfo) {
                show("Login onLoginSuccess " + userInfo.getUsername());
            }

            @Override
            public void onLoginFailed(String msg) {
                show("Login onLoginFailed " + msg);
            }
        }, () -> show("Login onLoginOut")));
        addButton("Pay", () -> {
            TYPayParam pay = new TYPayParam();
            pay.roleid = "r1";
            pay.serverid = "s1";
            pay.productname = "60钻石";
            pay.productdesc = "60钻石";
            pay.attach = "order-ext";
            pay.remark = "";
            // money is the double 6.0; attach carries an ext string and remark is left empty.
            pay.money = 6.0;
            sdk.Pay(this, pay, new OnPaymentListener() {
                @Override
                public void onPaySuccess(String msg, Double money) {
                    show("Pay onPaySuccess " + msg + " " + money);
                }

                @Override
                public void onPayFailed(String msg, Double money) {
                    show("Pay onPayFailed " + msg + " " + money);
                }
            });
        });
        addButton("showSDKMainView", () -> sdk.showSDKMainView(this));
        addButton("showFloatView", () -> sdk.showFloatView(this));
        addButton("removeFloatView", () -> {
            sdk.removeFloatView(this);
            show("removeFloatView done");
        });
        addButton("switchUser", () -> {
            // The switch-account listener is set before switchUser is called, so it is in place
            // for any callback that call triggers.
            sdk.setSwitchAccountListener(() -> show("switchUser onSwitchAccount"));
            sdk.switchUser(this, () -> show("switchUser onSwitchUser"));
            show("switchUser set");
        });
        addButton("LogOut", () -> sdk.LogOut(this, () -> {
            show("LogOut LoginOut");
            // The LogOut callback must return a value, and it hands back this activity.
            return this;
        }));
        addButton("preExit", () -> {
            sdk.preExit(this);
            show("preExit done");
        });
        addButton("exit", () -> sdk.exit(this));
        addButton("setInfo", () -> {
            HashMap<String, Object> role = new HashMap<>();
            role.put("roleid", "r1");
            role.put("rolename", "勇者");
            // rolelevel goes in as the Integer 10, not as a string, in a map of Object values.
            role.put("rolelevel", 10);
            role.put("serverid", "s1");
            role.put("servername", "一区");
            sdk.setInfo(this, role);
            show("setInfo sent");
        });
    }
}
