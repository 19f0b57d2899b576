// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions 0.x, rxpermissions2), not served by any
// registry: the answer for one runtime permission (or for several combined).
package com.tbruyelle.rxpermissions2;

/**
 * No name field, unlike RxPermissions.
 */
public class Permission {

    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
