// Stand-in for SoulPermission (no registry serves it) under the short name some callers use
// (c_2): e() is getInstance() and a(String, d.a_2) is checkAndRequestPermission.
package com.qw.soul.permission;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

public class c_2 extends SoulPermission {
    c_2() {
    }

    public static c_2 e() {
        return (c_2) INSTANCE;
    }

    public void a(String permission, final com.qw.soul.permission.d.a_2 listener) {
        checkAndRequestPermission(permission, new CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(Permission permission) {
                listener.onPermissionOk(new com.qw.soul.permission.bean.a_2(permission.permissionName, permission.grantResult));
            }

            @Override
            public void onPermissionDenied(Permission permission) {
                listener.onPermissionDenied(new com.qw.soul.permission.bean.a_2(permission.permissionName, permission.grantResult));
            }
        });
    }
}
