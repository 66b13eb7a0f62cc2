package com.daldara.game.sdk.platform.quick.util;

/**
 * A channel plug-in's configuration as AppUtils.appConfigure reads it; KeyBean is the QuickSDK one.
 */
public class BaseKeyBean {
}
