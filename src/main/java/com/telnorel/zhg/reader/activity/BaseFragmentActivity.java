/*
 * Gives fragment-based activities a shared layout, set from activity_base_fragment in onCreate,
 * plus a runtime permission flow. requestPermissionsWithListener remembers one request code and
 * listener and checks each permission. It then reports success at once, shows a rationale dialog,
 * or asks the system directly. onRequestPermissionsResult passes a result with the matching code
 * to that listener. Unlike BaseActivity, it keeps no activity stack, transitions or foreground
 * state.
 */
package com.telnorel.zhg.reader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.runtimepermission.PermissionsResultListener;

/**
 * Base class for all FragmentActivities, add common code here.
 */
public class BaseFragmentActivity extends FragmentActivity {
	private Context activityContext;
	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		// Because the layout is set here, a subclass that calls setContentView again replaces it.
		this.setContentView(R.layout.activity_base_fragment);
		activityContext = this;
	}
	/* --------------------------- 权限申请相关 START --------------------------------*/
	private PermissionsResultListener permissionListener;
	private int permissionRequestCode;

	/**
	 * 动态权限申请，结果返回监听
	 * <p>
	 * 权限申请结果的回调{(Fragment/Activity).onRequestPermissionsResult}
	 * 回调中执行{@link #onRequestPermissionsResult(int, String[], int[])}
	 * 并实现其中的{@link PermissionsResultListener}
	 */
	protected void requestPermissionsWithListener(String dialogMessage, String[] permissions, int requestCode, PermissionsResultListener listener) {

		// A null or empty array returns without touching the stored code or listener, and nothing
		// is reported.
		if (permissions == null || permissions.length == 0) {
			return;
		}
		permissionRequestCode = requestCode;
		permissionListener = listener;
		// Before Android M there is no runtime prompt, so the listener is told of success
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (hasMissingPermission(permissions)) {
				showRationaleOrRequest(dialogMessage, permissions, requestCode);
			} else {
				if (permissionListener != null) permissionListener.onPermissionGranted();
			}
		} else {
			if (permissionListener != null) permissionListener.onPermissionGranted();
		}
	}

	/**
	 * 权限申请前的提示弹框或直接权限申请
	 */
	private void showRationaleOrRequest(String dialogMessage, String[] permissions, int requestCode) {

		// The rationale dialog is used when the system flags any permission as refused before;
		// otherwise the system prompt opens at once.
		if (shouldShowRationale(permissions)) {
			showRationaleDialog(dialogMessage, permissions, requestCode);
		} else {
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		}
	}

	/**
	 * 权限申请前的提示弹窗界面
	 */
	private void showRationaleDialog(String dialogMessage, final String[] permissions, final int requestCode) {
		new AlertDialog.Builder(this)
				.setTitle("权限申请")
				.setMessage(dialogMessage)
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(BaseFragmentActivity.this, permissions, requestCode);
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel makes no request, so neither listener callback fires for this
						// attempt.
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * 判断当前是否需要弹出权限提示
	 *
	 * @return boolean true 需要申请，并且之前拒绝过一次；false 不需要申请或直接申请
	 */
	private boolean shouldShowRationale(String[] permissions) {
		boolean isShow = false;

		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(BaseFragmentActivity.this, permission)) {
				isShow = true;
				break;
			}
		}

		return isShow;
	}

	/**
	 * 判断是否存在为授权的权限
	 *
	 * @return boolean true 需要权限；false 权限全部已被允许
	 */
	private boolean hasMissingPermission(String[] permissions) {
		boolean flag = false;
		for (String permission : permissions) {
			// The first permission not yet granted is enough to request the whole array.
			if (ContextCompat.checkSelfPermission(BaseFragmentActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the last stored request code is matched; results for any other code leave the
		// listener alone.
		if (requestCode == permissionRequestCode) {
			if (allGranted(grantResults)) {
				if (permissionListener != null) permissionListener.onPermissionGranted();
			} else {
				if (permissionListener != null) permissionListener.onPermissionDenied();
			}
		}
	}

	/**
	 * 判断是否被允许
	 *
	 * @return boolean true 权限全部允许；false 权限部分或全部未被允许
	 */
	private boolean allGranted(int[] grantResults) {
		// An empty grantResults array (the request was cancelled) yields false, so the listener is
		// told the permissions were denied.
		boolean flag = grantResults.length > 0;
		for (int grantResult : grantResults) {
			// For example, {GRANTED, GRANTED} keeps true, while {GRANTED, DENIED} stops at the
			// second entry and returns false.
			if (grantResult != PermissionChecker.PERMISSION_GRANTED) {
				flag = false;
				break;
			}
		}
		return flag;
	}
	/* --------------------------- 权限申请相关 END --------------------------------*/
}
