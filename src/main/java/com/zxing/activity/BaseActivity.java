/*
 * Base activity that routes runtime-permission results to a per-request PermissionsResultListener.
 * requestPermissions records one request code and listener, then onRequestPermissionsResult
 * matches the code and calls exactly one of onGranted or onDenied. Only the latest pair is kept,
 * so a second request made before the first is answered replaces it, and the first request's
 * result is then ignored.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.zxing.runtimepermission.PermissionsResultListener;

/**
 * <p>类描述：[所有activity的基类，负责统一处理运行时权限申请回调]</p>
 */

public class BaseActivity extends Activity {

    private PermissionsResultListener permissionsListener;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks for permissions; the result reaches listener through onRequestPermissionsResult.
     */
    protected void requestPermissions(String[] permissions, int requestCode, PermissionsResultListener listener) {
        this.requestCode = requestCode;
        permissionsListener = listener;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying any other request code are left to the superclass only, and no listener
        // is called for them.
        if (requestCode == this.requestCode) {
            if (allGranted(grantResults)) {
                if (permissionsListener != null) {
                    permissionsListener.onGranted();
                }
            } else {
                if (permissionsListener != null) {
                    permissionsListener.onDenied();
                }
            }
        }
    }

    /**
     * Any single non-granted entry means denied. An empty array (a cancelled request) counts as denied.
     */
    private boolean allGranted(int[] grantResults) {
        for (int granted : grantResults) {
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }
}
