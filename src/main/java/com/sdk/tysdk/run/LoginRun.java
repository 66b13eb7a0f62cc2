package com.sdk.tysdk.run;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sdk.tysdk.TYSDKManager;
import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.bean.TYUserInfo;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.interfaces.OnLoginListener;
import com.sdk.tysdk.utils.AppUtils;

/**
 * The login screen: account and password. Success closes it and hands the user to the game; a
 * failure keeps it open, shows the server's message when isShowLogingErrorMsg, and tells the game
 * only when getCanLoginErrorCB().
 */
public class LoginRun implements Runnable {
    public static final String TAG_ACCOUNT = "tysdk_login_account";
    public static final String TAG_PASSWORD = "tysdk_login_password";

    private final Activity activity;
    private final OnLoginListener listener;

    public LoginRun(Activity activity, OnLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText account = field("请输入账号", TAG_ACCOUNT, InputType.TYPE_CLASS_TEXT);
        final EditText password = field("请输入密码", TAG_PASSWORD,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(account);
        form.addView(password);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("账号登录")
                .setView(form)
                .setCancelable(false)
                .setPositiveButton("登录", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        login(dialog, account.getText().toString().trim(), password.getText().toString());
                    }
                });
            }
        });
        dialog.show();
    }

    private EditText field(String hint, String tag, int inputType) {
        EditText e = new EditText(activity);
        e.setHint(hint);
        e.setTag(tag);
        e.setInputType(inputType);
        return e;
    }

    private void login(final AlertDialog dialog, String account, String password) {
        if (account.isEmpty() || password.isEmpty()) {
            AppUtils.show(activity, "账号或密码不能为空");
            return;
        }
        NetHandler.login(activity, account, password, new NewNetCallBack<TYUserInfo>() {
            @Override
            public void onFail(OnetError error) {
                if (TYSDKManager.isShowLogingErrorMsg) {
                    AppUtils.show(activity, error.getMsg());
                }
                if (TYSDKManager.getInstance().getCanLoginErrorCB()) {
                    listener.onLoginFailed(error.getMsg());
                }
            }

            @Override
            public void onSuccess(TYUserInfo userInfo) {
                dialog.dismiss();
                listener.onLoginSuccess(userInfo);
            }
        });
    }
}
