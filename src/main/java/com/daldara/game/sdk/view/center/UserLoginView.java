/*
 * Shows the account login form, the register-type switches, login history autofill and the
 * forgot-password link. During construction a background thread loads saved login histories for
 * the current game name, then sends message 1 to HistoriesHandler, which fills in the first
 * history's account and decoded password. The arrow opens SelectHistoriesUserDialog with
 * mSelectHandler, whose messages carry an account and password in a Bundle. doLoginUser validates
 * the fields, posts the user name and encoded password to /login, and on status 1 passes the reply
 * and the raw password to OnLoginSuccessListener.
 */
package com.daldara.game.sdk.view.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginView extends FrameLayout implements View.OnClickListener {

  private Activity mActivity;

  private Button mEnterGame;
  private ImageView mAccountListArrow;
  private TextView mKFTips;
  private EditText mEdtLoginUserName;
  private EditText mEdtLoginUserPassword;
  private TextView mOneKeyRegister;
  private TextView mPhoneNumberRegister;
  private TextView mUserNameRegister;
  private TextView mBrGamePlatform;
  private TextView mtvForgetPassword;

  /**
   * Assigned by HistoriesRunnable on a worker thread and read on the handler's thread and by the
   * arrow click. It stays null until that assignment, and it stays null if loading throws.
   */
  private List<LoginHistory> mLoginHistories;

  private OnLoginTypeListener mOnLoginTypeListener;

  /**
   * mHandler receives the histories-loaded message; mSelectHandler receives the account picked in
   * the history dialog.
   */
  private Handler mHandler;
  private Handler mSelectHandler;

  private MD5Encode mMd5Encode;
  private JsonObjectCoder mJsonObjectCoder;
  private OnLoginSuccessListener mOnLoginSuccessListener;

  public UserLoginView(Activity activity, OnLoginTypeListener loginTypeListener,
      OnLoginSuccessListener loginSuccessListener) {
    super(activity);
    mActivity = activity;
    mOnLoginTypeListener = loginTypeListener;
    mOnLoginSuccessListener = loginSuccessListener;
    mMd5Encode = new MD5Encode();
    mJsonObjectCoder = new JsonObjectCoder();

    initViews();
  }

  private void initViews() {
    inflate(mActivity, UtilResources.getLayoutId("br_user_login"), this);
    mBrGamePlatform = (TextView) findViewById(UtilResources.getId("br_GamePlatform"));
    mBrGamePlatform.setText(InitDataContainer.getInstance().getSdkTitle());
    mtvForgetPassword = (TextView) findViewById(UtilResources.getId("tv_forgetPassword"));
    mtvForgetPassword.setOnClickListener(this);
    mOneKeyRegister = (TextView) findViewById(UtilResources.getId("br_oneKeyRegister"));
    mPhoneNumberRegister = (TextView) findViewById(UtilResources.getId("br_phoneNumberRegister"));
    mUserNameRegister = (TextView) findViewById(UtilResources.getId("br_user_name_register"));
    mKFTips = (TextView) findViewById(UtilResources.getId("br_kf_tips"));
    Drawable oneKeyIcon = getResources().getDrawable(UtilResources.getDrawableId("br_ic_fast_register_orange"));
    // setCompoundDrawables uses the bounds already set on each drawable, so every icon is first
    // given a 60 by 60 pixel box and then placed above its text.
    oneKeyIcon.setBounds(0, 0, 60, 60);
    mOneKeyRegister.setCompoundDrawables(null, oneKeyIcon, null, null);
    Drawable phoneIcon = getResources().getDrawable(UtilResources.getDrawableId("br_ic_phone_orange"));
    phoneIcon.setBounds(0, 0, 60, 60);
    mPhoneNumberRegister.setCompoundDrawables(null, phoneIcon, null, null);
    Drawable userNameIcon = getResources().getDrawable(UtilResources.getDrawableId("br_ic_user_name"));
    userNameIcon.setBounds(0, 0, 60, 60);
    mUserNameRegister.setCompoundDrawables(null, userNameIcon, null, null);

    String loginFbTips = InitDataContainer.getInstance().getLoginFbTips();
    // The tip is replaced only when the configured text is non-empty; otherwise the layout's own
    // text stays.
    if (!TextUtils.isEmpty(loginFbTips)) {
      mKFTips.setText(loginFbTips);
    }
    mEdtLoginUserName = (EditText) findViewById(UtilResources.getId("br_edit_account"));
    mEdtLoginUserPassword = (EditText) findViewById(UtilResources.getId("edit_password"));
    mEnterGame = (Button) findViewById(UtilResources.getId("br_btn_enterGame"));
    mAccountListArrow = (ImageView) findViewById(UtilResources.getId("br_accountListArrow"));

    mEnterGame.setOnClickListener(this);
    mOneKeyRegister.setOnClickListener(this);
    mPhoneNumberRegister.setOnClickListener(this);
    mUserNameRegister.setOnClickListener(this);
    mAccountListArrow.setOnClickListener(this);

    // Both handlers are built with the no-argument constructor, so they run on the thread that
    // built this view. They are created before the thread starts, so mHandler is already set when
    // the runnable posts to it.
    mHandler = new HistoriesHandler();
    mSelectHandler = new SelectHandler();
    new Thread(new HistoriesRunnable()).start();
  }

  @Override
  public void onClick(View v) {
    if (v == mEnterGame) {
      doLoginUser();
    } else if (v == mOneKeyRegister) {
      mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_ONE_KEY);
    } else if (v == mPhoneNumberRegister) {
      mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_PHONE);
    } else if (v == mUserNameRegister) {
      mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_REGISTER);
    } else if (v == mAccountListArrow) {
      // Passes the current history list, which is null if loading has not finished or has failed.
      new SelectHistoriesUserDialog(mActivity, mSelectHandler, mLoginHistories).show();
    } else if (v == mtvForgetPassword) {
      // Opens SDKActivity at position 4 with the forgot-password URL taken from InitDataContainer.
      Intent intent = new Intent(mActivity, SDKActivity.class);
      intent.putExtra("KEY_POSITION", 4);
      String fgPwdUrl = InitDataContainer.getInstance().getForgotPwdUrl();
      intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, fgPwdUrl);
      mActivity.startActivity(intent);
    }
  }

  private void doLoginUser() {
    Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 登录 doLoginUser（）");
    final String userName = mEdtLoginUserName.getText().toString();
    final String userPwd = mEdtLoginUserPassword.getText().toString();

    // formatUser runs first and formatPass is skipped when it fails; nothing is posted unless both
    // pass.
    if ((Utils.getInstance().formatUser(mActivity, userName) && Utils.getInstance().formatPass(mActivity, userPwd))) {
      Map<String, String> map = new HashMap<String, String>();
      map.put("userName", userName);
      map.put("userTemp", mMd5Encode.authEncode(userPwd, "YOUR_AUTH_ENCODE_KEY"));
      Utils.getInstance().showProgress(mActivity, "正在登录");
      TwitterRestClient.post(SdkUrl.getNewUserUrl("/login"), new NewFetchSdkUrlParams(mActivity).fetchParams(map),
          new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody,
                Throwable error) {
              super.onFailure(statusCode, headers, responseBody, error);
              Log.d(SdkManager.DaldaRaSdkTag, "登录失败 -> " + error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
              String json = new String(responseBody);
              // This parse is only for logging: if the body is not valid JSON the raw text is
              // logged instead. The result used below always comes from mJsonObjectCoder.
              try {
                JSONObject jsonObject = new JSONObject(json);
                Log.d(SdkManager.DaldaRaSdkTag, "登录JSON结果 -> " + jsonObject.toString());
              } catch (Exception e) {
                Log.d(SdkManager.DaldaRaSdkTag, "登录JSON结果 -> " + json);
              }
              Map<String, Object> result = mJsonObjectCoder.decode(json, null);
              // A non-200 code, a null decode or a missing status gives a generic toast. Status 1
              // counts as success, and any other status shows the server's msg.
              if (statusCode == 200 && result != null && result.get("status") != null) {
                if (Integer.parseInt(result.get("status").toString()) == 1) {
                  mOnLoginSuccessListener.onLoginSuccess(result, userPwd);
                } else
                  Utils.getInstance().toast(mActivity, result.get("msg").toString());
              } else Utils.getInstance().toast(mActivity, "登录失败，请重试");
            }
          });
    }
  }

  /**
   * Overrides dispatchMessage, so messages are handled here directly instead of through
   * handleMessage. Only what 1 does anything.
   */
  @SuppressLint("HandlerLeak")
  private class HistoriesHandler extends Handler {

    @Override
    public void dispatchMessage(Message msg) {
      switch (msg.what) {
        case 1:
          // Sets the enter and arrow listeners again after histories load; they were already
          // attached in initViews.
          mEnterGame.setOnClickListener(UserLoginView.this);
          mAccountListArrow.setOnClickListener(UserLoginView.this);

          if (mLoginHistories != null && mLoginHistories.size() > 0) {
            // Autofills from the first history entry. The stored password is decoded with this
            // device's id as the key.
            mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
            mEdtLoginUserPassword.setText(
                new MD5Decode().authcodeDecode(mLoginHistories.get(0).getPassword(), Utils.getInstance().getDeviceId(mActivity)));
          }
          break;
      }
    }
  }

  private class HistoriesRunnable implements Runnable {

    @Override
    public void run() {
      try {
        String gameName = InitDataContainer.getInstance().getGameName();
        mLoginHistories = new LoginHistoryService(mActivity).findbyGameNameAll(gameName);
        Log.d(HistoriesRunnable.class.getSimpleName(), mLoginHistories.toArray().toString());
      } catch (Exception e) {
        e.printStackTrace();
      }
      Message msg = mHandler.obtainMessage();
      msg.what = 1;
      mHandler.sendMessage(msg);
    }
  }

  /**
   * Expects a Bundle with account and password keys and writes both into the fields exactly as
   * given, with no decoding.
   */
  private class SelectHandler extends Handler {
    @Override
    public void dispatchMessage(Message msg) {
      Bundle bundle = msg.getData();
      mEdtLoginUserName.setText(bundle.getString("account"));
      mEdtLoginUserPassword.setText(bundle.getString("password"));
    }
  }

  public interface OnLoginSuccessListener {
    /**
     * Here the second argument carries the account password as typed, despite its name.
     */
    void onLoginSuccess(Map<String, Object> result, String phonePass);
  }
}
