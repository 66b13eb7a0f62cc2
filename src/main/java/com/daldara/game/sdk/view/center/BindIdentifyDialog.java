/*
 * Modal dialog form of the real-name check. It reads a name and an ID number and checks both
 * through Utils. It then posts them with the current login token to the bind_identify endpoint.
 * The dialog closes itself only on a server status of 1 or on the cancel icon; any other answer
 * shows a toast and leaves it open for another try. Unlike the embedded view form of the same
 * screen, it reports no result to a listener.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定实名制认证
 */

public class BindIdentifyDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private EditText editRealName;
    private EditText editCertificationNumber;
    private ImageView brCancel;
    private Button btnConfirm;

    /**
     * Decodes each response body into a map; one instance serves every request made from this
     * dialog.
     */
    private JsonObjectCoder mJsonObjectCoder;

    public BindIdentifyDialog(Activity activity) {
        // The style resource goes to the Dialog constructor; initViews needs the window, so it
        // runs after super.
        super(activity, UtilResources.getStyleId("br_dialog_tips_black"));
        this.mActivity = activity;
        mJsonObjectCoder = new JsonObjectCoder();

        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        View view = View.inflate(mActivity, UtilResources.getLayoutId("br_bind_identify"), null);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is 400 converted through UtilDPI, applied by writing the changed attributes
        // back to the window.
        params.width = UtilDPI.getInt(mActivity, 400);
        getWindow().setAttributes(params);
        // Touches outside the dialog are ignored, so only the cancel icon or a successful bind
        // closes it.
        setCanceledOnTouchOutside(false);

        editRealName = (EditText) view.findViewById(UtilResources.getId("edit_realName"));
        editCertificationNumber = (EditText) view.findViewById(UtilResources.getId("edit_certificationNumber"));
        brCancel = (ImageView) view.findViewById(UtilResources.getId("br_cancel"));
        btnConfirm = (Button) view.findViewById(UtilResources.getId("btn_confirm"));
        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            cancel();
        } else if (v == btnConfirm) {
            doBindIdentify();
        }
    }

    //实名认证接口
    private void doBindIdentify() {
        // 请求参数：userToken、realName、identify
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 实名认证 doBindIdentify()");
        // Text is read untrimmed here, so leading or trailing spaces reach the Utils checks and
        // the request unchanged.
        final String realName = editRealName.getText().toString();
        final String certificationNumber = editCertificationNumber.getText().toString();

        if (!Utils.getInstance().formatRealName(mActivity, realName)) {
            //输入结果不为空并且格式错误
            return;
        }

        if (!Utils.getInstance().formatIdentify(mActivity, certificationNumber)) {
            //输入结果不为空并且格式错误
            return;
        }

        // The token is read from the shared login data at click time. If it is empty, no request
        // is sent and the user is told to restart the game.
        String userToken = LoginDataContainer.getInstance().getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            Utils.getInstance().toast(mActivity, "账号异常，请退出游戏后重试");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("realName", realName);
            params.put("identify", certificationNumber);

            // The progress indicator is shown before the post; the response handler is built with
            // the same activity.
            Utils.getInstance().showProgress(mActivity, "认证中");
            TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_identify"),
                    new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                    new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                @Override
                public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    Log.d(SdkManager.DaldaRaSdkTag, "实名认证失败 -> " + error.getMessage());
                }

                @Override
                public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                    String content = new String(responseBody);
                    Log.d(SdkManager.DaldaRaSdkTag, "实名认证JSON结果 -> " + content);
                    // Raw Map: status and msg are read with get and toString, so the decoded JSON
                    // must contain the key each branch reads.
                    final Map jsonMap = mJsonObjectCoder.decode(content, null);
                    // Only HTTP 200 leads to the status field; any other code delivered to
                    // onSuccess gets the generic retry toast.
                    if (statusCode == 200) {
                        int status = Integer.parseInt(jsonMap.get("status").toString());
                        if (status == 1) {
                            Utils.getInstance().toast(mActivity, "实名认证完成");
                            // The qualified this is needed because inside the anonymous handler a
                            // plain cancel() would not refer to the dialog.
                            BindIdentifyDialog.this.cancel();
                        } else {
                            Utils.getInstance().toast(mActivity, jsonMap.get("msg").toString());
                        }
                    } else {
                        Utils.getInstance().toast(mActivity, "认证失败，请重试");
                    }
                }
            });
        }
    }
}
