/*
 * Finishes a login by building a result map, saving an encoded record of the account to the login
 * history and user cookies, then passing the encoded result to an optional listener. A caller
 * obtains the shared object through getInstance and calls onCompletes with the activity, the
 * LoginData and a listener. The JsonObjectCoder is static and is replaced each time a
 * LoginComplete is constructed.
 */
package com.daldara.game.sdk.task.liulian;

import android.app.Activity;

import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginComplete {

	private static JsonObjectCoder jsonObjectCoder = null;
	private static LoginComplete instance = null;

	public LoginComplete() {
		jsonObjectCoder = new JsonObjectCoder();
	}

	public synchronized static LoginComplete getInstance() {
		// A null coder also forces a new instance, and its constructor sets the coder again.
		if (instance == null || jsonObjectCoder == null) {
			instance = new LoginComplete();
		}
		return instance;
	}

	public void onCompletes(Activity mContext,LoginData loginData,boolean checkLogin, OnHandleCompleteListener completeListener) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("msg", "登录成功");
		resultMap.put("token", loginData.getSign());
		
		MD5Encode md5Encode = new MD5Encode();
		// Each value goes through authEncode with this device's id, so the stored password and
		// name are tied to the device.
		String password = md5Encode.authEncode(loginData.getPassword(), Utils.getInstance().getDeviceId(mContext));
		String loginName = md5Encode.authEncode(loginData.getAccount(), Utils.getInstance().getDeviceId(mContext));
		// A failed history save is only printed, so the cookies are still written and the listener
		// is still called.
		try {
			LoginHistoryService ls = new LoginHistoryService(mContext);
			LoginHistory loginHistory = new LoginHistory(loginName, loginData.getAccount(), password, "p2",loginData.getGameName(), null);
			ls.saveOrUpdate(loginHistory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The third argument is true when no phone is bound, and the password passed is the
		// encoded one.
		UserCookies.getInstance(mContext).saveUserInfo(loginData.getAccount(), password, loginData.isBindPhone() == false, checkLogin);
		// The listener receives the encoded map, holding "msg" and a "token" taken from
		// loginData.getSign().
		if (completeListener != null)
			completeListener.onHandleComplete(jsonObjectCoder.encode(resultMap, null));
	}

	public interface OnHandleCompleteListener {
		public void onHandleComplete(String result);
	}
}
