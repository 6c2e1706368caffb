// Stand-in for SoulPermission (no registry serves it): CheckRequestPermissionListener under the
// short name some callers use (d.a_2), answering with bean.a_2.
package com.qw.soul.permission.d;

public interface a_2 {
    void onPermissionOk(com.qw.soul.permission.bean.a_2 permission);

    void onPermissionDenied(com.qw.soul.permission.bean.a_2 permission);
}
