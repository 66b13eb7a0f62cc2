package com.ipaynow.plugin.manager.route.dto;

/*
 * STAND-IN for the ipaynow (现在支付) plug-in's result: respCode "00" paid, "01" failed,
 * "02" cancelled, "03" unknown.
 */
public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
