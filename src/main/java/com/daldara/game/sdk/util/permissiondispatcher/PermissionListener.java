package com.daldara.game.sdk.util.permissiondispatcher;

/**
 * 权限请求监听
 */
public interface PermissionListener {

    /**
     * 获取到权限时执行正常业务逻辑
     */
    void permissionGranted();

    /**
     * 权限被拒绝时给用户友好提示
     */
    void permissionDenied();
}
