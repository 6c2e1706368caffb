// Stand-in for SoulPermission (no registry serves it): Permission under the short name some
// callers use (bean.a_2).
package com.qw.soul.permission.bean;

public class a_2 extends Permission {
    public a_2(String permissionName, int grantResult) {
        super(permissionName, grantResult);
    }
}
