/*
 * Shows a dialog that says the floating-window permission is off and offers two buttons. Each
 * button sends a type code to the listener given at construction: 1 for cancel, 2 for
 * go-to-settings. The dialog never dismisses itself or opens settings; both are left to the
 * listener.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;

public class FloatingDialog extends Dialog implements View.OnClickListener{
	private Context mContext;
	private TextView tvTipLv2;
	private Button btnSetting;
	private Button btnCancel;
	
	/**悬浮窗设置类型：取消*/
	public static final int FLOATING_SETTING_TYPE_CANCEL = 1;
	/**悬浮窗设置类型：去设置*/
	public static final int FLOATING_SETTING_TYPE_COMMIT = 2;
	
	/**自定义dialog --- 回调监听*/
	private OnFloatingDialogListener mFloatingDialogListener;
	/**---------------------custom Listener--------------------*/
	public interface OnFloatingDialogListener {
		/**
		 * @description 悬浮窗设置类型
		 * 
		 * @param settingType  values(1：cancel  2：commit)
		 */
	    public void floatingSettingType(int settingType);
	}
	
	/**
	 * @param context
	 * @param listener
	 * @description 自定义dialog 构造方法，带点击回调监听
	 */
	public FloatingDialog(Context context, OnFloatingDialogListener listener) {
		// The theme is a style resolved by name through UtilResources, not a compiled resource
		// reference.
		super(context, UtilResources.getStyleId("ll_dialog_login"));
		mContext = context;
		this.mFloatingDialogListener = listener;
		// Views are built inside the constructor, so the button fields are set before show() or
		// any click can happen.
		initViews();
	}

	/**
	 * @description 初始化控件
	 */
	private void initViews() {
		setContentView(View.inflate(mContext, UtilResources.getLayoutId("br_floating_dialog"), null));
	    /**
		 * @description 设置dialog 宽度
	     */
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Only the width is overridden: 320 is converted through UtilDPI.getInt with this context.
		// The height keeps whatever the theme and layout give.
		params.width = UtilDPI.getInt(mContext, 320);
		// The params object must be written back with setAttributes for the new width to take
		// effect on the window.
		getWindow().setAttributes(params);
		
		tvTipLv2 = (TextView) findViewById(UtilResources.getId("tv_updateTipLv2"));
		tvTipLv2.setText("您尚未开启悬浮窗,会影响游戏功能正常运作,请将应用\"悬浮窗/在其他应用的上层显示\"权限开启");
		
		btnCancel = (Button) findViewById(UtilResources.getId("btn_cancel"));
		btnCancel.setOnClickListener(this);
		
		btnSetting = (Button) findViewById(UtilResources.getId("btn_setting"));
		btnSetting.setOnClickListener(this);
		
		// Outside touches are ignored here and Back is swallowed below, so the two buttons are the
		// only way to leave the dialog.
		setCanceledOnTouchOutside(false);

		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Consuming Back on key-down keeps the back key from cancelling the dialog. Every
				// other key returns false and keeps its default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 屏蔽返回键
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by identity against the stored buttons, and clicks on any other view
		// do nothing. The listener is called without a check, so it must be non-null.
		if(v == btnCancel) {
			mFloatingDialogListener.floatingSettingType(FLOATING_SETTING_TYPE_CANCEL);
		} else if(v == btnSetting) {
			mFloatingDialogListener.floatingSettingType(FLOATING_SETTING_TYPE_COMMIT);
		}
	}

	@Override
	public void show() {
		super.show();
	}
}
