/*
 * Holds the permission names for one CheckPermission check; the array is returned as given.
 */
package com.daldara.game.sdk.util.permissiondispatcher;

/**
 * The permissions one check asks for.
 */
public class PermissionItem {

    private String[] permissions;

    public PermissionItem(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
