/*
 * Lets a logged-in user change the password by entering the old password and then the new one
 * twice. The button handler trims all three fields, checks them with isLegal, stops with a
 * re-login prompt if TYAppService.token is empty, and then sends the old and new passwords through
 * NetHandler.changePwd. The reply's "status" field decides the outcome: "1" reports success and
 * clears the fields, and anything else shows the server's "msg".
 */
package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.utils.JsonUtil;
import com.sdk.tysdk.utils.Ry;

@SuppressLint("ValidFragment")
public class ChangePasswordFragment extends NewBaseF {
    public static final String TAG = ChangePasswordFragment.class.getSimpleName();

    public ChangePasswordFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {

    }

    /**
     * The EditTexts are final because the anonymous click and network callbacks capture them.
     */
    private void initView(View view) {
        ImageView backIv = view.findViewById(Ry.id.tysdkn_change_password_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        final EditText originPasswordEt = view.findViewById(Ry.id.tysdkn_et_old_password);
        final EditText newPasswordEt = view.findViewById(Ry.id.tysdkn_et_new_password);
        final EditText confirmPasswordEt = view.findViewById(Ry.id.tysdkn_et_confirm_password);
        Button changePasswordBtn = view.findViewById(Ry.id.tysdkn_btn_change_password);
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed, so a password with leading or trailing spaces is
                // compared and sent without them.
                String originPassword = originPasswordEt.getText().toString().trim();
                String newPassword = newPasswordEt.getText().toString().trim();
                String confirmPassword = confirmPasswordEt.getText().toString().trim();
                if (isLegal(originPassword , newPassword , confirmPassword)) {

                    if (TextUtils.isEmpty(TYAppService.token) ) {
                        show("请重新登录后尝试操作！");
                        return;
                    }

                    // confirmPassword is not sent; it serves only the local equality check in
                    // isLegal.
                    NetHandler.changePwd(originPassword, newPassword, new NewNetCallBack<String>() {
                        @Override
                        public void onFail(OnetError error) {
                            show(error.getMsg());
                        }

                        @Override
                        public void onSuccess(String data) {
                            // Fields are cleared only on status "1", so after a failure the user
                            // can retry without retyping. Other statuses show the server's message.
                            if (JsonUtil.getFieldValue(data,"status").equals("1")) {
                                show("修改成功！");
                                originPasswordEt.setText("");
                                newPasswordEt.setText("");
                                confirmPasswordEt.setText("");
                            } else {
                                show(JsonUtil.getFieldValue(data, "msg"));
                            }
                        }
                    });

                }
            }
        });
    }

    //1.三项输入不能为空
    //2.两次密码要保持一致
    private boolean isLegal(String oldPassword, String newPassword, String confirmPassword) {
        // Emptiness is checked before equality, so three blank fields give the empty-input message
        // rather than the mismatch one. The old password is never compared with the new one, so an
        // unchanged password passes.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            show("输入不能为空！");
            return false;
        } else if (!newPassword.equals(confirmPassword)) {
            show("密码两次输入不一致，请重新输入！");
            return false;
        } else {
            return true;
        }
    }

    public static ChangePasswordFragment newInstance(OnFragJumpListener onFragJumpListener){
        Bundle args = new Bundle();
        ChangePasswordFragment fragment = new ChangePasswordFragment(onFragJumpListener);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; initView wires the handlers before the view is returned.
        View view = inflater.inflate(Ry.layout.tysdkn_fragment_change_password, null, false);
        initView(view);
        return view;
    }
}
