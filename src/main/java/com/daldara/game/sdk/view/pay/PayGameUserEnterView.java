/*
 * Shows an amount-entry panel inside an SdkDialog. On confirm it starts SDKActivity with the
 * checked amount and the order details from the passed Bundle. Every dismissal of the dialog
 * finishes the host activity, and isLoginDialogAutoCancel decides whether the SDK pay listener
 * also gets a PAY_CANCEL callback. Cancel and the exit area clear the flag, so they report a
 * cancel. A valid confirm sets the flag just before dismissing, so handing off to SDKActivity is
 * not reported as a cancel.
 */
package com.daldara.game.sdk.view.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

public class PayGameUserEnterView  extends RelativeLayout implements View.OnClickListener{
	
	/**
	 * False means the next dismiss is reported to the pay listener as a cancellation.
	 */
	private boolean isLoginDialogAutoCancel = false; // Pay页面销毁后，是否Dialog走销毁方法
	/**
	 * Holds the last amount accepted by the confirm path, after truncation to two decimals.
	 */
	private float moneyFloat;
	
	private Activity mActivity;
	private SdkDialog mSdkDialog;
	private View convertMainView ;
	private Bundle bundle;
	
	private LinearLayout layRechargeUserEngerExit;
	private Button btnCancel;
	private Button btnConfirm;
	private EditText edtUserEnterValue;
	
	/**
	 * Builds an empty view: no child layout, dialog or listeners are set up, so onClick is never
	 * wired.
	 */
	public PayGameUserEnterView(Context context) {
		super(context);
	}
	
	/**
	 * The view is created on the application context while its child layout is inflated with the
	 * activity; init replaces the dialog's dismiss listener.
	 */
	public PayGameUserEnterView(Activity activity , final SdkDialog aSdkDialog ,Bundle aBundle) {
		super(activity.getApplicationContext());
		mActivity = activity;
		mSdkDialog = aSdkDialog;
		bundle = aBundle;
		init();
	}
	
	private void init(){
		convertMainView = View.inflate(mActivity, UtilResources.getLayoutId("ll_recharge_user_enter"), null);
		addView(convertMainView);
		layRechargeUserEngerExit = (LinearLayout) convertMainView.findViewById(UtilResources.getId("ll_recharge_user_enger_exit"));
		edtUserEnterValue = (EditText) convertMainView.findViewById(UtilResources.getId("ll_user_enter_value"));
		btnCancel = (Button) convertMainView.findViewById(UtilResources.getId("ll_cancel_button"));
		btnConfirm = (Button) convertMainView.findViewById(UtilResources.getId("ll_confirm_button"));
		
		layRechargeUserEngerExit.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// Registered once here, it runs on every dismissal of the dialog, including the one in the
		// confirm path below.
		mSdkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!isLoginDialogAutoCancel){
					SdkManager.defaultSDK().getOnPayListener().callBack(SDKStatusCode.PAY_CANCEL,mActivity.getResources().getString(UtilResources.getStringId("ll_pay_cancel")));
				}
				// The activity is finished whether or not a cancel was reported.
				mActivity.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel || v == layRechargeUserEngerExit) {
			isLoginDialogAutoCancel = false;
			mSdkDialog.dismiss();
		} else if (v == btnConfirm) {
			String value = edtUserEnterValue.getText().toString();
			
			// "." is rejected here because Float.valueOf would throw on it, while ".5" passes and
			// is read as 0.5.
			if(value == null || value.length() ==0 || ".".equals(value)){
				Utils.getInstance().toast(mActivity, "充值金额不能为空");
				return ;
			}
			
			// Truncates rather than rounds to two decimals: "12.3456" has the dot at index 2 and
			// length 7, and 7-2=5>2, so it becomes "12.34"; "12.3" gives 4-2=2 and is kept.
			if(value.indexOf(".")!=-1 && value.length()-value.indexOf(".")>2){
				value=value.substring(0, value.indexOf(".")+3);
			}
			
			moneyFloat = Float.valueOf(value);
			
			// Truncation can turn small entries into zero: "0.001" becomes "0.00" and is rejected
			// here.
			if(moneyFloat<=0f){
				Utils.getInstance().toast(mActivity, "充值金额最低不能小于0.01元");
				return ;
			}
			
			// The accepted range is above 0 and below 10000; 10000 itself is rejected.
			if(moneyFloat >= 10000){
				Utils.getInstance().toast(mActivity, "最大充值金额不能超过一万元");
				return ;
			}
			
			// These extras use the same keys that PayWebView reads from its Bundle, with KEY_MONEY
			// stored as a float.
			Intent intent = new Intent(mActivity, SDKActivity.class);
			intent.putExtra("KEY_POSITION", 2);
			intent.putExtra("KEY_MONEY", moneyFloat);
			intent.putExtra("KEY_PRDUCTNAME", bundle.getString("KEY_PRDUCTNAME"));
			intent.putExtra("KEY_EXTINFO", bundle.getString("KEY_EXTINFO"));
			intent.putExtra("KEY_SERVERID", bundle.getString("KEY_SERVERID"));
			intent.putExtra("KEY_ROLEID", bundle.getString("KEY_ROLEID"));
			intent.putExtra("KEY_ROLENAME", bundle.getString("KEY_ROLENAME"));
			mActivity.startActivity(intent);
			
			if(mSdkDialog != null && mSdkDialog.isShowing()){
				// The flag is set before dismiss so the dismiss listener skips the cancel callback
				// but still finishes the activity.
				isLoginDialogAutoCancel = true;
				mSdkDialog.dismiss();
			}
			
		}
		
	}
}
