/*
 * Runs Android runtime permission requests for subclasses and reports the outcome through a
 * PermissionsResultListener. checkPermissions stores the request code and listener in fields, then
 * reports granted at once when all permissions are held or the device is below API 23. Otherwise
 * it asks the system, first showing a confirmation dialog if the system wants a rationale for any
 * permission. The system's answer arrives in onRequestPermissionsResult, which acts only when its
 * code matches the stored one. activity is captured in onCreate, so the checks need onCreate to
 * have run first.
 */
package com.telnorel.zhg.reader.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.runtimepermission.PermissionsResultListener;

public class BaseFragment extends Fragment {
    /**
     * Listener from the latest checkPermissions call; one field serves every request, so a second
     * call before the first answer replaces it, and a null listener means results are dropped.
     */
    private PermissionsResultListener permissionListener;
    /**
     * Code of the latest request; onRequestPermissionsResult ignores answers that carry any other
     * code.
     */
    private int requestCode;
    /**
     * Host activity captured in onCreate and used as the context for permission checks and the
     * dialog; it is null until onCreate runs.
     */
    protected Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    protected void checkPermissions(String message, String[] permissions, int requestCode,
                                    PermissionsResultListener permissionListener) {
        // A null or empty array returns before anything is stored, so no callback fires and the
        // previous listener and code stay in place.
        if(permissions == null || permissions.length == 0) {
            return;
        }
        this.requestCode = requestCode;
        this.permissionListener = permissionListener;
        // Below API 23 permissions are granted at install time, so granted is reported without
        // checking each one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isAnyPermissionMissing(permissions)) {
                requestMissingPermissions(message, permissions, requestCode);
            } else {
                if(this.permissionListener != null) {
                    this.permissionListener.onPermissionGranted();
                }
            }
        } else {
            if(this.permissionListener != null) {
                this.permissionListener.onPermissionGranted();
            }
        }
    }

    private void requestMissingPermissions(String message, String[] permissions, int requestCode) {
        // If the system says a rationale is due for even one permission, the dialog with the
        // caller's message comes first; otherwise the system prompt opens directly.
        if(shouldShowAnyRationale(permissions)) {
            showPermissionDialog(message, permissions, requestCode);
        } else {
            // The full array is requested, including permissions already held; the fragment's
            // requestPermissions routes the answer back to this fragment.
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Confirm asks the system for the permissions, while cancel only dismisses, so no listener
     * callback fires on cancel. setCancelable(false) means the dialog can be closed only through
     * one of the two buttons.
     */
    public void showPermissionDialog(String message,  final String[] permissions, final int requestCode) {
        new AlertDialog.Builder(activity).setTitle("权限申请").setMessage(message)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions, requestCode);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean shouldShowAnyRationale(String[] permissions) {
        // Returns true at the first permission needing a rationale; false only when none does,
        // including for an empty array.
        for (String permission : permissions) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean isAnyPermissionMissing(String[] permissions) {
        // Returns true as soon as one permission is not granted, so a single missing permission
        // triggers a request for the whole set.
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == this.requestCode) {
            // Every entry must be granted, and one denial reports denied for the whole group. An
            // empty results array (an interrupted request) counts as denied.
            if(grantResults.length > 0 && allGranted(grantResults)) {
                if(permissionListener != null) {
                    permissionListener.onPermissionGranted();
                }
            } else {
                if(permissionListener != null) {
                    permissionListener.onPermissionDenied();
                }
            }
        }
    }

    /**
     * An empty array returns true, which is why the caller checks the length before calling this.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grant : grantResults) {
            if(grant != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
