/*
 * Callback with one method for a granted permission and one for a denied permission.
 */
package com.telnorel.zhg.reader.runtimepermission;

public interface PermissionsResultListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
