/*
 * Lets a logged-in user bind a phone number to the account. The get-code button validates the
 * number and passes it to NetHandler.sendMessage, and the bind button validates the number and
 * code and calls NetHandler.bindPhone. Both actions stop early with a re-login prompt when
 * TYAppService.token is empty, and both read the reply's "status" field, treating only "1" as
 * success. A successful send starts TimeCount, which keeps the get-code button locked for two
 * minutes; onDestroyView cancels it.
 */
package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class BindPhoneFragment extends NewBaseF{
    public static final String TAG = BindPhoneFragment.class.getSimpleName();

    /**
     * Matches exactly 11 digits whose first three digits fall in the listed prefixes. For example,
     * 13812345678 matches, while 15412345678 fails because the 15x group skips 4, and a 12-digit
     * string fails because of the ^...$ anchors.
     */
    String regex = "^((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(17[0135678])|(18[0-9])|(19[89]))\\d{8}$";
    private Button tysdkn_btn_get_code;
    /**
     * Created in initView and shared by the send-code callback, which starts it, and
     * onDestroyView, which cancels it, so onDestroyView relies on onCreateView having run.
     */
    TimeCount timeCount;

    public BindPhoneFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {

    }

    private void initView(View view) {
        // The total is 120000 ms with a 1000 ms step, so onTick fires about once a second and the
        // label counts down from around 120 seconds.
        timeCount = new TimeCount(2 * 60000, 1000);
        ImageView backIv = view.findViewById(Ry.id.tysdkn_bind_phone_back);
        final EditText phoneNumberEt = view.findViewById(Ry.id.tysdkn_et_phone_number);
        final EditText phoneCodeEt = view.findViewById(Ry.id.tysdkn_et_code);
        Button bindPhoneBtn = view.findViewById(Ry.id.tysdkn_btn_bind_phone);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        tysdkn_btn_get_code = view.findViewById(Ry.id.tysdkn_btn_get_code);
        tysdkn_btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before validation, so surrounding spaces neither fail the
                // pattern nor reach the server.
                String phoneNumber = phoneNumberEt.getText().toString().trim();
                if (isLegal(phoneNumber)) {
                    // Validation runs before the token check, so an invalid number gets the input
                    // message even when the user is logged out.
                    if (TextUtils.isEmpty(TYAppService.token) ) {
                        show("请重新登录后尝试操作！");
                        return;
                    }

                    // Nothing locks the button while this request is pending; it only becomes
                    // unclickable once a status "1" reply starts the countdown and onTick runs.
                    NetHandler.sendMessage(phoneNumber , new NewNetCallBack<String>() {
                        @Override
                        public void onFail(OnetError error) {
                            show(error.getMsg());
                        }

                        @Override
                        public void onSuccess(String data) {
                            // Only status "1" starts the countdown. Any other status shows the
                            // server's message and leaves the button clickable.
                            if (JsonUtil.getFieldValue(data , "status").equals("1")) {
                                show("发送中,请耐心等待！");
                                timeCount.start();
                            } else {
                                show(JsonUtil.getFieldValue(data, "msg"));
                            }
                        }
                    });
                }
            }
        });

        bindPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneNumberEt.getText().toString().trim();
                String phoneCode = phoneCodeEt.getText().toString().trim();
                // The two-argument overload repeats the phone check and then only requires a
                // non-empty code; the code's format is left to the server.
                if (isLegal(phoneNumber , phoneCode)){
                    if (TextUtils.isEmpty(TYAppService.token) ) {
                        show("请重新登录后尝试操作！");
                        return;
                    }

                    NetHandler.bindPhone(phoneNumber , phoneCode , new NewNetCallBack<String>() {
                        @Override
                        public void onFail(OnetError error) {
                            show(error.getMsg());
                        }

                        @Override
                        public void onSuccess(String data) {
                            // Any status other than "1" shows the server's message.
                            if (JsonUtil.getFieldValue(data , "status").equals("1")){
                                show("绑定成功");
                            } else {
                                show(JsonUtil.getFieldValue(data, "msg"));
                            }
                        }
                    });

                }
            }
        });

    }

    /**
     * Returns true only for a non-empty number that matches regex; each failure reports its own
     * message through show and returns false. The pattern is compiled again on every call.
     */
    private boolean isLegal(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            show("手机号码不能为空！");
            return false;
        } else {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(phoneNumber);
            boolean isMatch = matcher.matches();
            if (!isMatch) {
                show("逗我呢，请输入正确的手机号！");
                return false;
            }
            return true;
        }
    }

    /**
     * Runs the same phone checks in the same order, so the code is only checked once the number
     * passes.
     */
    private boolean isLegal(String phoneNumber, String veriCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            show("手机号码不能为空！");
            return false;
        } else {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(phoneNumber);
            boolean isMatch = matcher.matches();
            if (!isMatch) {
                show("逗我呢，请输入正确的手机号！");
                return false;
            } else if (TextUtils.isEmpty(veriCode)) {
                show("验证码不能为空");
                return false;
            } else {
                return true;
            }
        }
    }

    public static BindPhoneFragment newInstance(OnFragJumpListener onFragJumpListener){
        Bundle args = new Bundle();
        BindPhoneFragment fragment = new BindPhoneFragment(onFragJumpListener);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot false; initView must run here because it
        // creates timeCount and wires every button.
        View view = inflater.inflate(Ry.layout.tysdkn_fragment_bind_phone, null, false);
        initView(view);
        return view;
    }

    /** The countdown updates this view's button, so it ends with the view. */
    @Override
    public void onDestroyView() {
        timeCount.cancel();
        super.onDestroyView();
    }

    /**
     * A non-static inner class, so it can reach tysdkn_btn_get_code. onTick disables the button
     * and shows the whole seconds left, and onFinish re-enables it with a resend label and the
     * yuanjiao_1 background.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }

        @Override
        public void onFinish() {//计时完毕时触发  
            tysdkn_btn_get_code.setText("重新发送");
            tysdkn_btn_get_code.setClickable(true);
            tysdkn_btn_get_code.setBackgroundResource(Ry.drawable.tysdkn_btn_yuanjiao_1);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示  
            tysdkn_btn_get_code.setClickable(false);
            // Integer division truncates, so 59500 ms left shows 59 followed by the seconds
            // character.
            tysdkn_btn_get_code.setText(millisUntilFinished / 1000 + "秒");
            tysdkn_btn_get_code.setBackgroundResource(Ry.drawable.tysdkn_button_yuanjiao_2);
        }
    }

}
