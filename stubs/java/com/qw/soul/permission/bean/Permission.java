// Stand-in for SoulPermission (com.qw.soul.permission, no registry serves it): one permission
// and its grant result (PackageManager.PERMISSION_GRANTED or _DENIED).
package com.qw.soul.permission.bean;

public class Permission {
    public final String permissionName;
    public final int grantResult;

    public Permission(String permissionName, int grantResult) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
    }
}
