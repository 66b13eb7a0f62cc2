/*
 * Uploads a game role's details to the "/game/role" user endpoint and reports the result through
 * an SDKCallBackListener. The single instance is created lazily and keeps the context from the
 * first getInstance call. updateGameRole checks the network first. It then puts the role fields
 * into a map, passes that map through NewFetchSdkUrlParams and posts the result. The response
 * handler turns the server's status into GAME_ROLE_SUCCESS or GAME_ROLE_FAIL.
 */
package com.daldara.game.sdk.task.liulian;

import android.content.Context;
import android.util.Log;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.CommonUtils;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKStatusCode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;

import java.util.HashMap;
import java.util.Map;

public class UpdateGameRoleTask {
	private static UpdateGameRoleTask instance;
	/**
	 * This is set only when the instance is first created, and contexts passed to later
	 * getInstance calls are ignored.
	 */
	private static Context mContext;

	private UpdateGameRoleTask(Context context) {
		mContext = context;
	}

	public synchronized static UpdateGameRoleTask getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateGameRoleTask(context);
		}
		return instance;
	}

	public void updateGameRole(final SDKCallBackListener callBack, GameRoleInfo gameRole) {
		// With no network the request is never sent, and the callback gets GAME_ROLE_FAIL right
		// away.
		if (!CommonUtils.getInstance().hasConnectedNetwork(mContext)) {
			if (callBack != null)
				callBack.callBack(SDKStatusCode.GAME_ROLE_FAIL, "网络连接异常");
			return;
		}
		// All values are strings, so balance, uploadType and roleVip are converted with
		// String.valueOf.
		Map<String, String> extraMap = new HashMap<String, String>();
		extraMap.put("serverId", gameRole.getServerId());// 游戏服ID
		extraMap.put("serverName", gameRole.getServerName());// 游戏服名称
		extraMap.put("roleId", gameRole.getRoleId());// 角色ID
		extraMap.put("roleName", gameRole.getRoleName());// 角色名称
		extraMap.put("roleLevel", gameRole.getRoleLevel());// 角色等级
		extraMap.put("fightingCapacity", gameRole.getFightingCapacity());// 角色战力
		extraMap.put("partyName", gameRole.getPartyName());// 帮派名称
		extraMap.put("reincarnation", gameRole.getReincarnation());// 转生等级
		extraMap.put("balance", String.valueOf(gameRole.getBalance()));
		extraMap.put("uploadType", String.valueOf(gameRole.getUploadType()));
		extraMap.put("roleVip", String.valueOf(gameRole.getRoleVip()));// VIP等级
		// The POST body is the map returned by fetchParams for these role fields.
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/game/role"), new NewFetchSdkUrlParams(mContext).fetchParams(extraMap), new SdkAsyncHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
								// A failure is only logged here, so the caller's callback is not
								// called on this path.
								super.onFailure(statusCode, headers, body, error);
								Log.d(SdkManager.DaldaRaSdkTag, "上传角色信息失败 -> " + error.getMessage());
							}

							@Override
							public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
								/******** 适用于JSON数据返回结果集 ************/
								String sResponse = new String(body);
								Log.d(SdkManager.DaldaRaSdkTag, "上传角色信息JSON结果 -> " + sResponse);
								// With no callback the response is still logged, but nothing is
								// decoded.
								if (callBack == null)
									return;
								// A non-200 status gives the "(2)" message, and a body that
								// decodes to null gives the "(1)" message.
								if (statusCode == 200) {
									Map<String, Object> resultMap = new JsonObjectCoder().decode(sResponse, null);
									if (resultMap != null) {
										// The status is parsed as an int, so a server value of 1
										// or "1" counts as success; for example, 0 falls to the
										// else branch with the server's "msg".
										if (Integer.parseInt(resultMap.get("status").toString()) == 1) {
											callBack.callBack(SDKStatusCode.GAME_ROLE_SUCCESS, "玩家角色录入成功");
										} else {
											callBack.callBack(SDKStatusCode.GAME_ROLE_FAIL, resultMap.get("msg").toString());
										}
									} else {
										callBack.callBack(SDKStatusCode.GAME_ROLE_FAIL, "服务器异常，请联系游戏SDK技术(1)");
									}
								} else {
									callBack.callBack(SDKStatusCode.GAME_ROLE_FAIL, "服务器异常，请联系游戏SDK技术(2)");
								}
							}
						});
	}
}
