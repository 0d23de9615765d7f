/*
 * Shows one web page whose address and title come from the "URL" and "HEAD_TITLE" extras. A back
 * control in the title bar closes the screen. Links tapped inside the page load in the same
 * WebView instead of being handed to another app.
 */
package com.telnorel.zhg.reader.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;

public class SimpleWebViewActivity extends AppCompatActivity {

    private WebView webView;
    private String url;
    private TextView titleView;
    private String headTitle;
    private LinearLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web_view);

        // getExtras() is used without a null check, so this screen expects to be started with
        // extras.
        url = getIntent().getExtras().getString("URL");
        headTitle = getIntent().getExtras().getString("HEAD_TITLE");
        initViews();

        loadUrl();
    }

    private void loadUrl() {
        // A missing or empty URL leaves the WebView blank.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        webView.loadUrl(url);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.wb_webview);
        initTitleBar();
        configWebView();
    }

    private void configWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        // The two file-URL setters exist only from API 16 (Jelly Bean), which is why the version
        // check is there. Below that level only the general file-access flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("content")) {
                    view.loadUrl(url);
                }
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_activity_title);
        backButton = (LinearLayout) findViewById(R.id.ll_back);

        // Without a title extra, the text from the layout stays.
        if (!TextUtils.isEmpty(headTitle)) {
            titleView.setText(headTitle);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
