/*
 * A Dialog whose back key can be held back by a LoginDialogBackListener, set through
 * setDialogBackListener.
 */
package com.daldara.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.daldara.game.sdk.widget.listener.LoginDialogBackListener;

public class SdkDialog extends Dialog {

	private LoginDialogBackListener backListener;

	public SdkDialog(Context context, int theme) {

		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * 
	 * 类描述：监听回退到系统桌面
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// With a listener set, back cancels the dialog only when isBackView returns false.
		// Otherwise the key is not passed on and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && backListener != null) {
			if (!backListener.isBackView()) {
				cancel();
				result = super.onKeyDown(keyCode, event);
			}

		} else {
			// Without a listener, or for any other key, the normal Dialog handling applies.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public final void setDialogBackListener(LoginDialogBackListener backListener) {
		this.backListener = backListener;
	}


}
