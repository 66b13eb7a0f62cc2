package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

/*
 * STAND-IN for the ipaynow plug-in's result receiver.
 */
public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams response);
}
