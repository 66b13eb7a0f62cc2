/*
 * Hosts several SDK screens in one Activity and picks which one to show from the int extra
 * KEY_POSITION of the launching intent. Position 1 shows the login dialog and 2 starts payment.
 * Position 4 loads a web view from the INTENT_KEY_WEB_VIEW_URL extra. Any other value leaves the
 * activity with no content set.
 */
package com.daldara.game.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.view.CommonWebView;
import com.daldara.game.sdk.view.center.LoginHomeDialog;
import com.daldara.game.sdk.view.pay.PayGameUserEnterView;
import com.daldara.game.sdk.view.pay.PayWebView;
import com.daldara.game.sdk.widget.SdkDialog;

public class SDKActivity extends Activity {
    public static final String INTENT_KEY_WEB_VIEW_URL = "intent_key_web_view_url";
    private CommonWebView mCommonWebView;

    /**
     * Results are passed on only to the web view, so only the position 4 screen receives them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCommonWebView != null) {
            mCommonWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are used without a null check, so the launching intent must carry them.
        Bundle extras = this.getIntent().getExtras();
        int position = extras.getInt("KEY_POSITION");
        switch (position) {
            case 1:
                LoginHomeDialog loginHomeDialog = new LoginHomeDialog(this, extras.getBoolean("KEY_IS_NOT_AUTO_LOGIN"));
                loginHomeDialog.show();
                break;
            case 2:
                float payMoney = extras.getFloat("KEY_MONEY");
                // A money value of zero or less opens a dialog with an entry view instead of the
                // payment web page. Zero is also what getFloat returns when KEY_MONEY is absent.
                if (payMoney <= 0) {
                    SdkDialog sdkDialog = new SdkDialog(this, UtilResources.getStyleId("ll_dialog_login"));
                    PayGameUserEnterView payGameUserEnterView = new PayGameUserEnterView(this, sdkDialog, extras);
                    sdkDialog.setContentView(payGameUserEnterView);
                    sdkDialog.setCanceledOnTouchOutside(false);
                    sdkDialog.show();
                    // The width is changed after show() has created the window; 460 is converted
                    // through UtilDPI.getInt with this context.
                    WindowManager.LayoutParams params = sdkDialog.getWindow().getAttributes();
                    params.width = UtilDPI.getInt(this, 460);
                    sdkDialog.getWindow().setAttributes(params);
                } else {
                    PayWebView payWebView = new PayWebView(this, extras);
                    setContentView(payWebView);
                }
                break;
            case 4:
                mCommonWebView = new CommonWebView(this, extras.getString(INTENT_KEY_WEB_VIEW_URL));
                setContentView(mCommonWebView);
                break;
            default:
                break;
        }
    }
}
