/*
 * Drives one login dialog that is rebuilt in place. run builds the account form, and send chooses
 * login or register with one shared reply handler. realName swaps the same dialog to the ID form,
 * and done closes it and hands the user to the game. The dialog field links these steps, so run
 * must come before any of the others, and the real-name flags read from the reply are kept in
 * TYSDKManager's static fields.
 */
package com.sdk.tysdk.run;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.sdk.tysdk.TYSDKManager;
import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.bean.TYUserInfo;
import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.interfaces.OnLoginListener;
import com.sdk.tysdk.utils.AppUtils;
import com.sdk.tysdk.utils.DimensionUtil;
import com.sdk.tysdk.utils.Ry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen: account and password, to log in or to register (which logs in too). It opens
 * with the saved account, and logs that in at once when quick login is on. After a login the
 * real-name step follows when real_type asks for it and the user has no ID card (skippable when
 * idcardcanskip); then the screen closes and the game gets the user. A failed login keeps the
 * screen, shows the server's message when isShowLogingErrorMsg, and tells the game only when
 * getCanLoginErrorCB(); a failed register only shows its message, when isShowregistErrorMsg.
 */
public class LoginRun implements Runnable {
    private final Activity activity;
    private final OnLoginListener listener;
    private Dialog dialog;

    public LoginRun(Activity activity, OnLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so Back cannot close the screen; only done dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(Ry.layout.tysdkn_dialog_login);
        // 300 dp wide, as tall as its content.
        dialog.getWindow().setLayout(DimensionUtil.dip2px(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText account = dialog.findViewById(Ry.id.tysdkn_login_account);
        final EditText password = dialog.findViewById(Ry.id.tysdkn_login_password);
        // Prefilled from the saved account and password, which send stores after a successful
        // login or register.
        account.setText(PreferencesUtils.getAccount(activity));
        password.setText(PreferencesUtils.getPassword(activity));
        dialog.findViewById(Ry.id.tysdkn_login_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send(false, account.getText().toString().trim(), password.getText().toString());
            }
        });
        dialog.findViewById(Ry.id.tysdkn_login_register).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send(true, account.getText().toString().trim(), password.getText().toString());
            }
        });
        dialog.show();
        // Runs after show so the form is visible while the quick login is under way; an empty
        // saved account never triggers it.
        if (PreferencesUtils.getisShowQuikLogin(activity) && account.length() > 0) {
            send(false, account.getText().toString(), password.getText().toString());
        }
    }

    private void send(final boolean register, final String account, final String password) {
        // The buttons trim the account but not the password, so a password of only spaces passes
        // this check.
        if (account.isEmpty() || password.isEmpty()) {
            AppUtils.show(activity, "账号或密码不能为空");
            return;
        }
        NewNetCallBack<TYUserInfo> cb = new NewNetCallBack<TYUserInfo>() {
            @Override
            public void onFail(OnetError error) {
                // A failed register stops here, and the game's login listener is never told.
                if (register) {
                    if (TYSDKManager.isShowregistErrorMsg) {
                        AppUtils.show(activity, error.getMsg());
                    }
                    return;
                }
                if (TYSDKManager.isShowLogingErrorMsg) {
                    AppUtils.show(activity, error.getMsg());
                }
                // The toast and the game's callback are switched separately, so either, both or
                // neither may happen.
                if (TYSDKManager.getInstance().getCanLoginErrorCB()) {
                    listener.onLoginFailed(error.getMsg());
                }
            }

            @Override
            public void onSuccess(TYUserInfo userInfo) {
                // Only a successful reply saves the credentials, so a failed attempt keeps the
                // previous account.
                PreferencesUtils.saveAccount(activity, account, password);
                try {
                    // loginbean holds the reply as JSON text; optInt gives 0 for a missing key, so
                    // a reply without real_type skips the real-name step.
                    JSONObject reply = new JSONObject(userInfo.loginbean);
                    TYSDKManager.real_type = reply.optInt("real_type");
                    TYSDKManager.hasidcard = reply.optInt("hasidcard");
                    TYSDKManager.idcardcanskip = reply.optInt("idcardcanskip");
                } catch (JSONException e) {
                    // An unreadable reply skips the real-name step; hasidcard and idcardcanskip
                    // keep their earlier values.
                    TYSDKManager.real_type = 0;
                }
                // For example, real_type 1 with hasidcard 0 shows the ID form, while real_type 1
                // with hasidcard 1, or real_type 0, goes straight to done.
                if (TYSDKManager.real_type != 0 && TYSDKManager.hasidcard == 0) {
                    realName(userInfo);
                } else {
                    done(userInfo);
                }
            }
        };
        if (register) {
            NetHandler.register(activity, account, password, cb);
        } else {
            NetHandler.login(activity, account, password, cb);
        }
    }

    /** The real-name step on the same screen: name and ID number, or skip when allowed. */
    private void realName(final TYUserInfo userInfo) {
        // Replaces the login form on the same dialog, which still cannot be cancelled, so the user
        // can leave only by submitting or, when it is shown, skipping.
        dialog.setContentView(Ry.layout.tysdkn_dialog_realname);
        final EditText name = dialog.findViewById(Ry.id.tysdkn_realname_name);
        final EditText identity = dialog.findViewById(Ry.id.tysdkn_realname_identity);
        View skip = dialog.findViewById(Ry.id.tysdkn_realname_skip);
        // Only the exact value 1 shows the skip button; any other value hides it and makes the ID
        // required.
        skip.setVisibility(TYSDKManager.idcardcanskip == 1 ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                done(userInfo);
            }
        });
        dialog.findViewById(Ry.id.tysdkn_realname_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(identity.getText())) {
                    AppUtils.show(activity, "请输入姓名和身份证号码");
                    return;
                }
                NetHandler.realName(name.getText().toString().trim(), identity.getText().toString().trim(),
                        new NewNetCallBack<String>() {
                            @Override
                            public void onFail(OnetError error) {
                                // A rejected ID keeps the form open for another try.
                                AppUtils.show(activity, error.getMsg());
                            }

                            @Override
                            public void onSuccess(String body) {
                                // Marks the user as verified for the rest of this process; the
                                // next login reply overwrites it.
                                TYSDKManager.hasidcard = 1;
                                done(userInfo);
                            }
                        });
            }
        });
    }

    private void done(TYUserInfo userInfo) {
        // The dialog is closed before the game is told, so whatever the game shows next does not
        // appear under it.
        dialog.dismiss();
        listener.onLoginSuccess(userInfo);
    }
}
