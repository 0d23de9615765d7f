/*
 * Supplies shared behaviour for the app's activities. Each instance joins the ActivityStackUtils
 * stack in onCreate and leaves it in onDestroy, and finish reads that stack's count to decide
 * whether to play the slide-right animation. A static appForeground flag is set on resume and
 * cleared on stop once the ActivityManager no longer reports this package's process as foreground.
 * startActivity marks startingActivity for one second through delayHandler, so a finish right
 * after launching another screen skips the backward animation. The permission section stores one
 * request code and listener, and onRequestPermissionsResult reports back to that listener only
 * when the code matches.
 */
package com.telnorel.zhg.reader.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.runtimepermission.PermissionsResultListener;
import com.telnorel.zhg.reader.util.ActivityStackUtils;

import java.util.List;

/**
 * Base class for all activities, add customized methods here.
 *
 */
public class BaseActivity extends AppCompatActivity {

    /*存放返回按钮的组件*/
    private FrameLayout backView;

    /**
     * Shared by every BaseActivity instance. It goes true on resume and back to false only in
     * onStop, when isAppInForeground finds no foreground process for this package.
     */
    static boolean appForeground = false;

    /**
     * True from a startActivity call until delayHandler clears it about 1000 ms later; while it is
     * true, finish does not apply the slide-right transition.
     */
    boolean startingActivity = false;

    /**
     * Time in milliseconds of the last back press that showed the exit toast on the main activity.
     * Starting at 0 means the first press always shows the toast, because the elapsed time is far
     * above 2000.
     */
    private long lastBackPressTime = 0;

    /**
     * Static switch read by finish and onDestroy; when it is false, neither applies the
     * slide-right animation. Nothing in this class changes it.
     */
    public static boolean transitionEnabled = true;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with the remove call in onDestroy; finish reads this stack's count to decide on
        // the exit animation.
        ActivityStackUtils.getInstance().push(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(getClass().getName());

        // Runs on every resume rather than once in onCreate, so a back view that appears after
        // onCreate still gets bound.
        bindBackButton();
        onResumeHook();

        if (!appForeground) {
            appForeground = true;
        }

    }

    private void onResumeHook() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the move from foreground to background is recorded. When one of the app's screens
        // stops because another of its screens covers it, the process is still foreground and the
        // flag stays true.
        if (!isAppInForeground() && appForeground) {
            appForeground = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(getClass().getName());
    }

    public void pushLeftTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void pushRightTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        startingActivity = true;
        // delayHandler acts only on message 0. After 1000 ms it resets startingActivity, so a
        // finish inside that window counts as part of moving forward.
        delayHandler.sendEmptyMessageDelayed(0, 1000);
        pushLeftTransition(this);

    }

    @Override
    public void finish() {
        super.finish();
        // The backward animation needs three things: transitions on, no start in the last second,
        // and more than one stacked activity. For example, a count of 1 closes the last screen
        // with no slide-right effect.
        if (BaseActivity.transitionEnabled && !startingActivity
                && ActivityStackUtils.getInstance().getCount() > 1) {
            pushRightTransition(this);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Unlike startActivity, this path never sets startingActivity, so a finish soon after it
        // still plays the slide-right animation.
        super.startActivityForResult(intent, requestCode);
        pushLeftTransition(this);
    }

    /**
     * Built in a field initializer during construction on the main thread, so the no-argument
     * Handler uses that thread's Looper and handleMessage updates startingActivity there.
     */
    Handler delayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    startingActivity = false;
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {

        // Only MainActivity needs a second press; every other screen closes at once.
        if (isMainActivity()) {
            // Confirm exit for main activity on double back pressed.
            // Capture back press within 2 seconds of the last one.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                // Shows the exit prompt and opens a new 2000 ms window. Presses at t=0 and t=1500
                // finish the activity, while presses at t=0 and t=2500 each just show the toast.
                Toast.makeText(this, "再按一下退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This check looks only at transitionEnabled, ignoring startingActivity and the stack
        // count.
        if (BaseActivity.transitionEnabled) {
            pushRightTransition(this);
        }
        LogUtils.d(getClass().getName());
        ActivityStackUtils.getInstance().remove(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*绑定返回按钮*/
    private void bindBackButton() {
        // Once R.id.back is found, later resumes reuse it. If the layout has no such view,
        // backView stays null and the lookup repeats on every resume.
        if (backView == null) {
            backView = (FrameLayout) findViewById(R.id.back);
            // A click listener already on the view, e.g. one set by a subclass, is kept; only a
            // bare back view gets the default finish action.
            if (backView != null && !backView.hasOnClickListeners()) {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    public boolean isMainActivity() {
        // Compares full class names, so only the exact MainActivity class matches and a subclass
        // of it does not.
        return getClass().getName().equals(MainActivity.class.getName());
    }

    /**
     * Returns true if the Reader app is currently in foreground, false
     * otherwise.
     */
    public boolean isAppInForeground() {
        // Looks for a running process whose name equals the package name and whose importance is
        // IMPORTANCE_FOREGROUND. A null list, or processes under other names only, gives false.
        ActivityManager mActivityManager = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        final String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)
                        && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
    /* --------------------------- 权限申请相关 START --------------------------------*/
    private PermissionsResultListener permissionListener;
    /**
     * Only the latest request's code and listener are kept. A second request before the first
     * answer replaces both, and a result carrying the older code is then ignored.
     */
    private int permissionRequestCode;

    /**
     * 动态权限申请，结果返回监听
     * <p>
     * 权限申请结果的回调{(Fragment/Activity).onRequestPermissionsResult}
     * 回调中执行{@link #onRequestPermissionsResult(int, String[], int[])}
     * 并实现其中的{@link PermissionsResultListener}
     */
    protected void requestPermissionsWithListener(String dialogMessage, String[] permissions, int requestCode, PermissionsResultListener listener) {

        // Returns before storing anything, so the listener is never called and the earlier code
        // and listener stay in place.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        permissionRequestCode = requestCode;
        permissionListener = listener;
        // Below Android M, permissions are granted at install time, so success is reported at once
        // without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasMissingPermission(permissions)) {
                showRationaleOrRequest(dialogMessage, permissions, requestCode);
            } else {
                // When every permission is already held, success is reported synchronously, before
                // this method returns.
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

        // If the system flags any permission for an explanation, the dialog comes first and the
        // system prompt opens only after its positive button.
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
        // Because of setCancelable(false), neither back nor an outside touch closes the dialog, so
        // one of the two buttons must be chosen.
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(dialogMessage)
                .setPositiveButton(getResources().getString(R.string.confirm), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel makes no request, so the stored listener gets neither
                        // onPermissionGranted nor onPermissionDenied.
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
            // Stops at the first flagged permission. If only the second of two was refused before,
            // the result is still true.
            if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permission)) {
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
            // A single ungranted permission is enough to request the whole array again, including
            // permissions already held.
            if (ContextCompat.checkSelfPermission(BaseActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A result with another request code goes only to the superclass and leaves the listener
        // untouched.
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
        // An empty grantResults array (the request was cancelled) yields false.
        boolean flag = grantResults.length > 0;
        // Any non-granted entry makes the whole request denied; e.g. results {GRANTED, DENIED}
        // lead to onPermissionDenied.
        for (int grantResult : grantResults) {
            if (grantResult != PermissionChecker.PERMISSION_GRANTED) {
                flag = false;
                break;
            }
        }
        return flag;
    }
    /* --------------------------- 权限申请相关 END --------------------------------*/
}
