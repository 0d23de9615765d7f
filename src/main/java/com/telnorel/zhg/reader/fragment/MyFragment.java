/*
 * Builds the account page: it shows the stored user name, portrait and cache size, and sends each
 * row tap to login, focus, collection, cache clearing or the help and about pages. Login state
 * lives in the "logininfo" SpHelper store, where IS_SIGNOUT being true is read as logged in by
 * refreshUserInfo, onClick and isLoggedIn alike. onViewCreated calls initViews before
 * refreshUserInfo because the refresh writes into the views found there. onResume repeats the
 * refresh so that login or cache changes made on other screens show when the user comes back.
 * Signing out clears the local flags first, then sends the server request and opens the login
 * screen.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.LoginActivity;
import com.telnorel.zhg.reader.activity.MyCollectionActivity;
import com.telnorel.zhg.reader.activity.MyFocusActivity;
import com.telnorel.zhg.reader.activity.SimpleWebViewActivity;
import com.telnorel.zhg.reader.bean.SignOutRespone;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.tool.DataCleanManager;
import com.telnorel.zhg.reader.tool.FileSizeUtil;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.util.SpHelper;
import com.telnorel.zhg.reader.util.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * Both fields hold the same attached Activity: activity is used to start screens and build
     * dialogs, and context is used for SpHelper, toasts and HttpManager.
     */
    private Activity activity;
    private Context context;

    private TextView titleView;

    private CircleImageView headImageView;
    private TextView userNameView;

    private RelativeLayout accountLayout;
    private RelativeLayout focusLayout;
    private RelativeLayout collectionLayout;
    private RelativeLayout cleanCacheLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout feedbackLayout;

    private RelativeLayout wifiOnlyLayout;
    private ToggleButton wifiOnlyToggle;

    private TextView cacheSizeView;


    /**
     * Runs before onCreateView, so activity and context are set before any view or click code
     * reads them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to container itself.
        View contentView = inflater.inflate(R.layout.fragment_my, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        refreshUserInfo();
    }

    // 刷新登陆状态
    private void refreshUserInfo() {
        // The cache size is refreshed on every call, whether or not anyone is logged in.
        updateCacheSize();
        SpHelper spHelper = new SpHelper(context, "logininfo");
        // A missing key defaults to false, which is treated as logged out, so nothing below runs
        // and the views keep their current content.
        boolean isLogined = spHelper.getBoolean("IS_SIGNOUT", false);
        if (isLogined) { // 已登陆
            String username = spHelper.getString("FULLNAME", "");
            String portraitURL = spHelper.getString("HEADIMG", "");
            // An empty stored name or portrait leaves that view as it was, so a logged-in user
            // with no saved name keeps the text the layout or an earlier refresh set.
            if (!TextUtils.isEmpty(username)) {
                userNameView.setText(username);
            }
            if (!TextUtils.isEmpty(portraitURL)) {
                BitmapLoadUtil.displayImage(portraitURL, headImageView); // 加载用户头像
            }
        }
    }

    /**
     * On first show this runs after onViewCreated, so the page refreshes twice; later calls pick
     * up changes made while the page was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        headImageView = (CircleImageView) view.findViewById(R.id.iv_user_headimg);
        userNameView = (TextView) view.findViewById(R.id.tv_user_name);
        accountLayout = (RelativeLayout) view.findViewById(R.id.rl_account);
        focusLayout = (RelativeLayout) view.findViewById(R.id.rl_focus);
        collectionLayout = (RelativeLayout) view.findViewById(R.id.rl_collection);
        cleanCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_clean_cache);
        helpLayout = (RelativeLayout) view.findViewById(R.id.rl_help);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.rl_about);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        wifiOnlyLayout = (RelativeLayout) view.findViewById(R.id.rl_wifi_only);
        wifiOnlyToggle = (ToggleButton) view.findViewById(R.id.tb_wifi_only);
        cacheSizeView = (TextView) view.findViewById(R.id.tv_cache_size);

        // Only six rows get this listener; titleView and wifiOnlyToggle get no handler here, and
        // the feedback and Wi-Fi rows are hidden below.
        accountLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        cleanCacheLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

        feedbackLayout.setVisibility(View.GONE);
        wifiOnlyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // When logged in this opens the sign-out confirmation. Otherwise login starts through
            // the Activity with request code 200, so its result goes to the Activity's
            // onActivityResult and not to this fragment's.
            case R.id.rl_account:
                // 根据用户选择登陆选项
                SpHelper spHelper = new SpHelper(context, "logininfo");
                boolean isLogined = spHelper.getBoolean("IS_SIGNOUT", false);
                if (isLogined) {
                    showSignOutDialog();
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent, 200);
                }
                break;
            // Focus and collection require login. When logged out, a toast is shown and login
            // opens with plain startActivity, so no result comes back and onResume's refresh
            // updates the page on return.
            case R.id.rl_focus:
                if (isLoggedIn()) {
                    startActivity(new Intent(activity, MyFocusActivity.class));
                } else {
                    ToastUtils.show("请先登录");
                    startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.rl_collection:
                if (isLoggedIn()) {
                    startActivity(new Intent(activity, MyCollectionActivity.class));
                } else {
                    ToastUtils.show("请先登录");
                    startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.rl_clean_cache:
                // Measures the app cache directory; a size of zero bytes means there is nothing to
                // clear and shows a toast instead of the dialog.
                long cacheLength = FileSizeUtil.getPathSize(activity.getCacheDir().getPath());
                if (cacheLength > 0) {
                    showClearCacheDialog();
                } else {
                    ToastUtils.show("没有要清理的数据");
                }
                break;
            case R.id.rl_help:
                Intent helpIntent = new Intent(activity, SimpleWebViewActivity.class);
                // The page address and header title go to the web view screen as the URL and
                // HEAD_TITLE extras; both pages are bundled asset files.
                helpIntent.putExtra("URL", "file:///android_asset/help.html");
                helpIntent.putExtra("HEAD_TITLE", "帮助");
                startActivity(helpIntent);
                break;
            case R.id.rl_about:
                Intent aboutIntent = new Intent(activity, SimpleWebViewActivity.class);
                aboutIntent.putExtra("URL", "file:///android_asset/about.html");
                aboutIntent.putExtra("HEAD_TITLE", "关于");
                startActivity(aboutIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the same flag as refreshUserInfo and the account row, freshly on each call, so a
     * sign-out made in the dialog is seen at once.
     */
    private boolean isLoggedIn() {
        return new SpHelper(context, "logininfo").getBoolean("IS_SIGNOUT", false);
    }

    private void updateCacheSize() {
        // An empty formatted size leaves the label's previous text in place.
        String cacheSize = FileSizeUtil.formatPathSize(activity.getCacheDir().getPath());
        if (!TextUtils.isEmpty(cacheSize)) {
            cacheSizeView.setText(cacheSize);
        }
    }

    // 清除缓存对话框
    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("你确定清除缓存吗");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // 清空app缓存
                    DataCleanManager.clearCache(activity);
                    ToastUtils.show("清除成功");
                } catch (Exception e) {
                }
                // The dialog closes and the size label is recomputed after the try, whether or not
                // clearing succeeded, so the label shows what is left in the cache.
                dialog.dismiss();
                updateCacheSize();
            }
        });
        builder.show();
    }

    // 注销账号对话框
    private void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("你确定退出帐号吗");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 修改登录状态
                SpHelper spHelper = new SpHelper(context, "logininfo");
                // Local state changes first, so the page shows logged out even if the network
                // request below fails or never answers.
                spHelper.putBoolean("IS_SIGNOUT", false);
                spHelper.putBoolean("IS_AUTOLOGIN", false);
                headImageView.setImageResource(R.drawable.user_logo_default);
                userNameView.setText("未登录");
                // 网络请求注销
                try {
                    // Only the two booleans were changed above, so the stored ACCOUNT value is
                    // still there to send.
                    String account = spHelper.getString("ACCOUNT", "");
                    requestSignOut(account);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                Intent intent = new Intent(activity, LoginActivity.class);
                // Uses the same request code 200 as the account row's login launch, so the
                // Activity handles both results alike.
                activity.startActivityForResult(intent, 200);
            }
        });
        builder.show();
    }

    // 注销
    private void requestSignOut(String account) {
        // The account is appended to the query string as is. Example: account "abc" gives logoutUrl
        // + "?account=abc".
        String reqURL = API.logoutUrl + "?account=" + account;
        // Feedback appears only for status 1. A null result or any other status is silent, and the
        // local sign-out already done is not undone.
        HttpManager.getInstance(context).signOut(reqURL, new ICallBack<SignOutRespone>() {

            @Override
            public void onResult(SignOutRespone result) {
                if (result != null) {
                    int status = result.getStatus();
                    if (status == 1) {
                        Toast.makeText(context, "注销成功！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
