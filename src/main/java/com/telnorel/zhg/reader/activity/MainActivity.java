/*
 * Hosts three tab fragments (mall, bookshelf, my) in a single container and handles results from
 * the login screen and a scan screen. The arrays tabButtons and fragments and the field currentTab
 * share the same indices: 0 is mall, 1 is bookshelf, 2 is my. The app starts on bookshelf, and the
 * other fragments are added the first time selectTab shows them. The mall tab is gated on the
 * IS_SIGNOUT preference: when that is false, LoginActivity is launched for a result, and RESULT_OK
 * then selects the mall. A result for request code 1 is parsed as query parameters and turned into
 * a lookup URL for HttpManager.getQrCode. The returned file is passed to DownloadUtil, after a
 * storage permission request on Android M and later.
 */
package com.telnorel.zhg.reader.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.fragment.BookshelfFragment;
import com.telnorel.zhg.reader.fragment.MallFragment;
import com.telnorel.zhg.reader.fragment.MyFragment;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.models.QRCodeRespone;
import com.telnorel.zhg.reader.runtimepermission.PermissionsResultListener;
import com.telnorel.zhg.reader.util.DownloadUtil;
import com.telnorel.zhg.reader.util.SpHelper;
import com.telnorel.zhg.reader.util.StringUtils;
import com.telnorel.zhg.reader.util.ToastUtils;

import java.util.Map;

public class MainActivity extends BaseFragmentActivity {
    /**
     * Separates the login result from the scan result, which arrives with request code 1 in
     * onActivityResult.
     */
    private static int REQUEST_LOGIN = 100;
    private Button[] tabButtons;
    private Fragment[] fragments;
    private BookshelfFragment bookshelfFragment;
    private MallFragment mallFragment;
    private MyFragment myFragment;
    private int currentTab;
    /**
     * Package-visible hook; when it is set, it gets the first chance at touch events that no view
     * consumed.
     */
    MyOnTouch touchListener;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Must be set before bindTabs, which marks tabButtons[currentTab] as selected; index 1
        // matches the bookshelf fragment added in initFragments.
        currentTab = 1;
        handleIntentUrl();
        initFragments();
        bindTabs();
    }

    private void bindTabs() {
        tabButtons = new Button[3];
        tabButtons[0] = (Button) findViewById(R.id.btn_tab_mall);
        tabButtons[1] = (Button) findViewById(R.id.btn_tab_bookshelf);
        tabButtons[2] = (Button) findViewById(R.id.btn_tab_my);
        tabButtons[currentTab].setSelected(true);
    }

    private void handleIntentUrl() {
        // Only runs from onCreate, so a URI extra is shown once per creation; intents stored by
        // onNewIntent are not shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String url = extras.getString("URI");
            if (!TextUtils.isEmpty(url)) {
                ToastUtils.showToast("URL=" + url);
            }
        }
    }

    private void initFragments() {
        mallFragment = new MallFragment();
        bookshelfFragment = new BookshelfFragment();
        myFragment = new MyFragment();
        // The order must match the tab button indices used by selectTab.
        fragments = new Fragment[]{mallFragment, bookshelfFragment, myFragment};

        //默认初始时，只加载书架Fragment
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, bookshelfFragment).commit();
    }

    /**
     * Tab click handler; the mall tab first checks the login flag that LoginActivity writes.
     */
    public void onTabSelect(View mView) {
        switch (mView.getId()) {
            case R.id.btn_tab_mall:
                SpHelper spHelper = new SpHelper(context, "logininfo");
                //未登录返回false  已登录返回true
                boolean isSignOut = spHelper.getBoolean("IS_SIGNOUT", false);
                if (!isSignOut) {
                    //未登录
                    Toast.makeText(context, "登录后才可访问书城，请先进行登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                } else {
                    //已登录
                    selectTab(0);
                }

                break;
            case R.id.btn_tab_bookshelf:
                selectTab(1);
                break;
            case R.id.btn_tab_my:
                selectTab(2);
                break;
            default:
                break;
        }

    }

    public void selectTab(int index) {
        // Choosing the current tab skips the fragment transaction but still refreshes the button
        // states below.
        if (currentTab != index) {
            //隐藏之前的
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Every added fragment is hidden, including the target, and then the target is shown,
            // so exactly one fragment is visible after the commit.
            for (Fragment fragment : fragments) {
                if (fragment.isAdded()) {
                    transaction.hide(fragment);
                }
            }
            //显示当前的
            if (!fragments[index].isAdded()) { //当前的没有被添加过  则先添加到Activity中
                transaction.add(R.id.fragment_container, fragments[index]);
            }
            transaction.show(fragments[index]).commit();
        }

        // Deselecting before selecting means that when index equals currentTab the same button
        // ends up selected.
        tabButtons[currentTab].setSelected(false); //上一次选中的按钮 设置为未按下状态
        tabButtons[index].setSelected(true); //当前选中的按钮 设置为按下状态
        currentTab = index; //修改当前的Fragment的索引
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);  //set the latest intent received by your activity ,it will be returned by getIntent() method
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        SpHelper spHelper = new SpHelper(context, "logininfo");
        // The flag defaults to true and is cleared on the first onStop, so it stays false from
        // then on.
        boolean isFirst = spHelper.getBoolean("IS_FIRST_TIME_OPEN", true);
        if (isFirst) {
            spHelper.putBoolean("IS_FIRST_TIME_OPEN", false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the default handling when there is no listener or the listener returns
        // false.
        boolean result = false;
        if (touchListener != null) {
            result = touchListener.dispatchTouch(event);
            if (!result) {
                result = super.onTouchEvent(event);
            }
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no extras is ignored for both request codes, so a login screen closed
        // without data leaves the current tab unchanged.
        if (data != null && data.getExtras() != null) {
            if (requestCode == REQUEST_LOGIN) {
                if (resultCode == RESULT_OK) {
                    selectTab(0);
                }
            } else {
                if (resultCode == RESULT_OK) {
                    Map<String, String> params;
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    switch (requestCode) {
                        case 1:
                            Log.i("8750", result);
                            params = parseQrCode(result);
                            if (params != null) {
                                // Example: a map holding id=12, cid=3 and type=book gives the
                                // query "?id=12&cid=3&type=book".
                                String url = "?id=" + params.get("id") + "&cid=" + params.get("cid")
                                        + "&type=" + params.get("type");
                                // For newspapers the period value takes the place of id, both in
                                // the query and in params, so the download below uses it as the
                                // id: period=7 gives "?id=7&cid=3&type=newspaper".
                                if (params.get("type").equals("newspaper")) {
                                    url = "?id=" + params.get("period") + "&cid=" + params.get("cid")
                                            + "&type=" + params.get("type");
                                    params.put("id", params.get("period"));
                                }
                                // The token is appended only when the application holds a
                                // non-empty one; otherwise the query goes out without it.
                                String token = MyApplication.getInstance().getToken();
                                if (!TextUtils.isEmpty(token)) {
                                    url = API.qrCodeDownloadUrl + url + "&token=" + token;
                                } else {
                                    url = API.qrCodeDownloadUrl + url;
                                }

                                final String downloadUrl = url;
                                HttpManager manager = HttpManager.getInstance(this);
                                manager.getQrCode(downloadUrl, new ICallBack<QRCodeRespone>() {
                                    @Override
                                    public void onResult(final QRCodeRespone qrCode) {
                                        if (qrCode != null) {
                                            if (!TextUtils.isEmpty(qrCode.getFile())) {
                                                //开始下载
                                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                                    downloadWithPermission(qrCode, params);
                                                }else{
                                                    DownloadUtil.getInstance().downloadBook(MainActivity.this, qrCode.getFile(), qrCode.getName(),
                                                            params.get("id"), getFileType(qrCode.getFile()), " ", qrCode.getCover(), params.get("type"));
                                                }
                                            } else {
                                                Toast.makeText(context, "获取下载URL失败！url=" + downloadUrl, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "获取书籍信息失败！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            } else {
                                ToastUtils.showToast("未解析到有效书籍信息");
                            }
                            break;
                    }
                }

            }

        }
    }

    /**
     * Returns the parsed map only when it has type and cid, plus either id, or a period with type
     * "newspaper". For example, type=newspaper, cid=3, period=7 passes without an id, while
     * type=book, cid=3 with no id returns null. Text that throws while parsing also yields null.
     */
    private Map<String, String> parseQrCode(String text) {
        Map<String, String> params = null;

        try {
            params = StringUtils.parseQueryParams(text);
        } catch (Exception e) {
            // 无法解析的文本视为无参数
        }

        if (params == null || params.size() <= 0) {
            return null;
        }
        if (!params.containsKey("type")) {
            return null;
        }
        if (!params.containsKey("cid")) {
            return null;
        }
        // A newspaper without a period falls through to the id check.
        if (params.get("type").equals("newspaper") && params.containsKey("period")) {
            return params;
        }
        if (params.containsKey("id")) {
            return params;
        }
        return null;
    }

    public interface MyOnTouch {
        boolean dispatchTouch(MotionEvent ev);
    }

    /**
     * Requests read and write storage access with request code 100 and starts the same download as
     * the pre-M path only when the access is granted.
     */
    private void downloadWithPermission(final QRCodeRespone qrCode, final Map<String, String> params ) {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissionsWithListener("保存文件需要该权限",  permissions, 100, new PermissionsResultListener() {
            @Override
            public void onPermissionGranted() {
                DownloadUtil.getInstance().downloadBook(MainActivity.this, qrCode.getFile(), qrCode.getName(),
                        params.get("id"), getFileType(qrCode.getFile()), " ", qrCode.getCover(), params.get("type"));
            }
            @Override
            public void onPermissionDenied() {
                Toast.makeText(context, "拒绝申请权限", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 根据文件url判断文件类型
     *
     * @return epub,pdf/""
     */
    private String getFileType(String url) {
        // The match is case-sensitive and must be at the very end, so "a.PDF" or "a.pdf?t=1"
        // returns "".
        if (url.endsWith(".pdf")) {
            return "pdf";
        } else if (url.endsWith(".epub")) {
            return "epub";
        } else {
            return "";
        }
    }
}
