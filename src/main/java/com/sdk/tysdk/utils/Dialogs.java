/*
 * Builds and shows the SDK's alert dialogs: a non-cancelable update notice, a web page dialog, a
 * payment hint, a pay-password form and a plain message. Each method shows its dialog at once and
 * returns it so the caller can dismiss it later. The pay-password form reports its three buttons
 * through PayPassCallBack. Its layout and view ids come from Ry, whose fields hold real ids only
 * after Ry.init.
 */
package com.sdk.tysdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.sdk.tysdk.interfaces.PayPassCallBack;

/** The SDK's small dialogs. */
public class Dialogs {

    /** The update notice; it stays until its button is pressed, which calls listener. */
    public static AlertDialog showUpdata(Activity activity, final View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("请更新到最新版本后继续游戏")
                .setCancelable(false)
                .setPositiveButton("立即更新", null)
                .create();
        // The positive button exists only once the dialog is shown, so its listener is attached in
        // onShow. A listener set directly on the button replaces the one that would dismiss the
        // dialog, so pressing it calls listener and the notice stays open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface d) {
                final View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onClick(v);
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }

    /** A page in a web view, opened with the user's token. */
    public static Dialog showWebview(Activity activity, String title, String url, String token) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(tokenWebView(activity, url, token))
                .setPositiveButton("关闭", null)
                .create();
        dialog.show();
        return dialog;
    }

    /** A web view on url with the user's token added (none loaded for a null url). */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView tokenWebView(Context context, String url, String token) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            // The token goes after ? or & depending on whether url already has a query: "page"
            // becomes "page?token=abc", "page?a=1" becomes "page?a=1&token=abc". A null token
            // gives an empty token= value. The token is appended as is, without URL encoding.
            webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "token=" + (token == null ? "" : token));
        }
        return webView;
    }

    /** type 1: Alipay, 2: WeChat is paid in the platform app; text says how. */
    public static AlertDialog toAppPayDialog(Activity activity, int type, String text) {
        // Any type other than 1 gets the WeChat title, not only 2.
        return showMessageDialog(activity, type == 1 ? "支付宝支付" : "微信支付", text, "我知道了");
    }

    /** The 宇币 pay password for an order of money. */
    public static AlertDialog showTYPayPassDialog(Activity activity, String money, boolean cancelable, final PayPassCallBack callBack) {
        // The password field is read when the positive button is pressed, not when the dialog is
        // built.
        View form = View.inflate(activity, Ry.layout.tysdkn_dialog_pay_pass, null);
        final EditText pass = (EditText) form.findViewById(Ry.id.tysdkn_et_pay_pass);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("宇币支付 " + money + "元")
                .setView(form)
                .setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // Each of the three buttons also closes the dialog, the AlertDialog
                        // default. Cancelling by back or an outside touch, when cancelable is
                        // true, calls none of the callbacks.
                        callBack.pay(pass.getText().toString());
                    }
                })
                .setNeutralButton("忘记密码", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        callBack.forget();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        callBack.close();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Title, message and one button that only closes the dialog; pressing it is not reported to
     * the caller.
     */
    public static AlertDialog showMessageDialog(Activity activity, String title, String msg, String button) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(button, null)
                .create();
        dialog.show();
        return dialog;
    }
}
