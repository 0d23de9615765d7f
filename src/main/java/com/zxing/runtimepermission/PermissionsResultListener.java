/*
 * Outcome callbacks for BaseActivity.requestPermissions: onGranted only if every permission was
 * granted, otherwise onDenied.
 */
package com.zxing.runtimepermission;

/**
 * <p>类描述：[运行时权限申请回调监听]</p>
 */

public interface PermissionsResultListener {

    void onGranted();
    void onDenied();
}
