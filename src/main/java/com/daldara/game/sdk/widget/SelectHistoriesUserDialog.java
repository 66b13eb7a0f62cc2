/*
 * Lists saved login histories and reports the one the user picks to the caller's Handler. onCreate
 * sets the layout and width and then calls init, which wires the list adapter and the exit view.
 * Picking an item posts a message with what 1 that carries the account and the decoded password,
 * and then closes the dialog. The exit view only closes it.
 */
package com.daldara.game.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.adapter.SelectHistoriesListAdapter;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.Utils;

import java.util.List;

public class SelectHistoriesUserDialog extends Dialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private Handler handler;
	private Activity activity;
	private List<LoginHistory> contentList;
	private LinearLayout layExit;
	/**
	 * Used to decode each stored password when it is picked.
	 */
	private MD5Decode md5Decode;

	public SelectHistoriesUserDialog(Activity activity, Handler handler,
			List<LoginHistory> contentList) {

		super(activity, UtilResources.getStyleId("ll_dialog_login"));
		this.activity = activity;
		this.handler = handler;
		this.contentList = contentList;
		md5Decode = new MD5Decode();
	}

	/**
	 * This must run after setContentView, because both views are looked up by id in that layout.
	 */
	private void init() {

		ListView listView = (ListView) findViewById(UtilResources
				.getId("ll_account"));
		SelectHistoriesListAdapter adapter = new SelectHistoriesListAdapter(
				activity, contentList, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		layExit = (LinearLayout) findViewById(UtilResources
				.getId("ll_exit"));
		layExit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v == layExit) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Touching outside the dialog does not close it, but the back key still cancels it.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setContentView(UtilResources
				.getLayoutId("ll_select_account"));
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width is set to 400 scaled through UtilDPI; the height keeps the theme's value.
		params.width = UtilDPI.getInt(activity, 400);
		getWindow().setAttributes(params);
		init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		LoginHistory bean = (LoginHistory) parent
				.getItemAtPosition(position);
		Message msg = handler.obtainMessage();
		// The receiving handler tells this selection apart by what == 1.
		msg.what = 1;
		Bundle b = new Bundle();
		b.putString("account", bean.getAccount());
		// The stored password is passed through authcodeDecode, keyed by this device's id from
		// Utils, before it is sent.
		b.putString("password", md5Decode.authcodeDecode(bean.getPassword(),
				Utils.getInstance().getDeviceId(activity)));

		msg.setData(b);
		msg.sendToTarget();
		// The dialog closes after the message is queued, so each pick sends a single message.
		dismiss();
	}

}
