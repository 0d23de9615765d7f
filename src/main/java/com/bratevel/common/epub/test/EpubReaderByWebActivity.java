/*
 * Shows a local book in a web view by way of a local HTTP service. onCreate reads the book path
 * from the launching intent and turns the file name into an .epub one. prepareBook then makes sure
 * the reader pages exist under Constants.webRoot, copying them from assets first when they are
 * missing, copies the book next to them and starts CoreService. onServerStarted, which must run
 * only after the service is listening, loads the reader page from the loopback address. Tapping
 * the centre of the page toggles the bottom bar, and the back icon closes the activity.
 */
package com.bratevel.common.epub.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratevel.common.epub.localserver.Constants;
import com.bratevel.common.epub.localserver.CoreService;
import com.bratevel.common.epub.localserver.ServerStatusReceiver;
import com.bratevel.common.epub.util.FileUtils;
import com.bratevel.common.epub.view.CustomWebView;
import com.bratevel.common.epub.view.OnCustomClickListener;
import com.bratevel.epublibrary.R;

import java.io.File;

public class EpubReaderByWebActivity extends Activity {
	/**
	 * The book's file name after normalization to an .epub extension; it names both the copy in
	 * the web root and the query string of the page URL.
	 */
	String bookFileName;
	String bookDirPath;
	String bookPath;
	private Intent serviceIntent;
	private ServerStatusReceiver statusReceiver;
	CustomWebView webView;
	/**
	 * The bottom bar that also holds the title.
	 */
	private LinearLayout bottomLayout;// 底部和title layout
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epub_reader_by_web);
		webView = (CustomWebView) findViewById(R.id.wb_webview);
		backButton = (ImageView) findViewById(R.id.pdf_new_main_back_iv);
		bottomLayout = (LinearLayout) findViewById(R.id.pdfreadlib_bottom_titlelayout);
		
		webView.setOnCustomClickListener(new OnCustomClickListener() {

			@Override
			public void onCenterClick() {
				toggleBottomLayout();
			}
			
			@Override
			public void onSideClick() {
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initWebView();
		// The "PATH" extra must be present, because the substring calls below dereference it
		// straight away.
		bookPath = getIntent().getStringExtra("PATH");
		// The file name is everything after the last slash and the directory keeps the slash:
		// "/sdcard/books/notes.zip" gives "notes.zip" and "/sdcard/books/". A path with no slash
		// gives the whole path as the name and "" as the directory.
		bookFileName = bookPath.substring(bookPath.lastIndexOf("/")+1, bookPath.length());
		bookDirPath = bookPath.substring(0,bookPath.lastIndexOf("/")+1);
		// The suffix is the text after the last dot, so "notes.zip" gives "zip" and the name
		// becomes "notes.epub". A name that already ends in any case of "epub" is kept as it is.
		String suffix = bookFileName.substring(bookFileName.lastIndexOf(".")+1, bookFileName.length());
		if(!"epub".equalsIgnoreCase(suffix)) {
			bookFileName = bookFileName.replace(suffix, "epub");
		}
		prepareBook();
	}
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);// 支持手势缩放
		settings.setBuiltInZoomControls(true);// 启用内置缩放装置
		settings.setJavaScriptEnabled(true);// 设置是否支持JavaScript脚本执行
		
		// Every clicked link is loaded back into this same view, and returning true marks the
		// navigation as handled here.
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

	// 网页文件不存在时先从assets复制,否则复制书籍并启动本地服务
	private void prepareBook() {
		String webRoot = Constants.webRoot;
		// The presence of index.html in the web root is the sign that the reader pages have
		// already been unpacked.
		File file = new File(webRoot + "index.html");
		if(!file.exists()) {
			// The asset folder "web" is copied on a background thread to "telnorel/web" under
			// external storage. onSuccess runs prepareBook again so the existence check is
			// repeated, and onError leaves the activity with no page loaded.
			FileUtils.getInstance(this).copyAssetsAsync("web", "telnorel/web").setCallback(new FileUtils.FileOperateCallback() {
				@Override
				public void onSuccess() {
					prepareBook();
				}

				@Override
				public void onError(String errMsg) {
				}
			});
		}else {
			// The book is copied into the web root under its normalized .epub name, so the URL
			// built in onServerStarted points at this copy.
			FileUtils.copyFile(bookPath, webRoot + bookFileName);
			startServer();
		}
	}
	private void startServer(){
		serviceIntent = new Intent(this, CoreService.class);
        // The receiver is registered before the service starts, so status it reports right at
        // start-up is not missed.
        statusReceiver = new ServerStatusReceiver(this);
        statusReceiver.register();
        startService(serviceIntent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// statusReceiver is set only in startServer, so the service is stopped only when it was
		// actually started.
		if (statusReceiver != null) {
			statusReceiver.unregister();
			stopService(serviceIntent);
		}
	}
	
	public void onServerStarted() {
		// 本地服务只在本机回环地址上监听
		String fileUrl = "http://127.0.0.1:8080" + Constants.webRoot + "index.html?" + bookFileName;
		webView.loadUrl(fileUrl);
	}

	public void onServerStopped() {
	}

	public void onServerError() {

	}
	
	/**
	 * Switches only between VISIBLE and INVISIBLE; a bar that is GONE is left as it is.
	 */
	public void toggleBottomLayout() {
		int visibility = bottomLayout.getVisibility();
		if (visibility == View.VISIBLE) {
			bottomLayout.setVisibility(View.INVISIBLE);
		} else if (visibility == View.INVISIBLE) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	
}
