/*
 * Counts the pages of each chapter in a book by rendering the chapters one at a time in this
 * WebView and turning each chapter's reported content width into a page count. loadBook resets the
 * counters and calls loadChapter, whose background task fetches the chapter html through the
 * HtmlHanlder. Once that html is loaded, onPageFinished runs the page's openUrl() script.
 * shouldOverrideUrlLoading then parses the "openurl" callback, records a PageBean and starts the
 * next chapter. Chapters are counted in order, one load at a time, and ICountListener is told each
 * running total and then the finished list.
 */
package com.bratevel.common.epub.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratevel.common.epub.bean.LocalBookBean;
import com.bratevel.common.epub.bean.LocalBookHtmlBean;
import com.bratevel.common.epub.bean.PageBean;
import com.bratevel.common.epub.handler.HtmlHanlder;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于计算epub|html格式电子书各章节的分页信息
 */
public class CountWebView extends WebView {

	/**
	 * Both callbacks come from shouldOverrideUrlLoading: onPageCounted gets the total number of
	 * pages counted so far, and onCountFinished gets the per-chapter list after the last chapter.
	 */
	public interface ICountListener {
		void onPageCounted(int allPages);

		void onCountFinished(List<PageBean> pages);
	}

	private HtmlHanlder htmlHandler; // html处理对象
	private AsyncTask<Void, Void, String> loadTask;
	private ICountListener countListener; // 分页进度及完成的回调
	private Activity activity; // 用于获取屏幕宽度

	/**
	 * These two fields are static, so the chapter index and the page total are shared by every
	 * CountWebView instance; loadBook resets both.
	 */
	private static int currentIndex = 0; // 当前第几章
	private static int pageOffset = 0; // 已统计的总页数
	private int pageCountInChapter = 0; // 本章共有几页

	private LocalBookBean localBook;
	public String mimeType = "text/html";
	public String encoding = "UTF-8";
	public String baseUrl = "file:///sdcard/";

	private ArrayList<LocalBookHtmlBean> htmlBeans;// 章节列表
	private List<PageBean> pages = new ArrayList<PageBean>();// 章节分页信息

	private Handler handler = new Handler();

	public void setHtmlHandler(HtmlHanlder htmlHandler) {
		this.htmlHandler = htmlHandler;
	}

	public void setCountListener(ICountListener callBack) {
		this.countListener = callBack;
	}

	public CountWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CountWebView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 相当于使用分页功能(这里加载电子书)
	 * 
	 * @param localBook
	 */
	public void loadBook(LocalBookBean localBook) {
		// Clearing both lists first lets the same view count another book; chapters are taken in
		// the order of htmlKeys.
		pages.clear();
		htmlBeans.clear();
		this.localBook = localBook;
		currentIndex = 0;
		pageOffset = 0;
		for (int i = 0; i < localBook.htmlKeys.size(); i++) {
			LocalBookHtmlBean htmlBean = localBook.htmlsById.get(localBook.htmlKeys.get(i));
			htmlBeans.add(htmlBean);
		}

		// A book with no chapters starts no load, so no listener callback is ever made for it.
		if (htmlBeans != null && htmlBeans.size() > 0) {
			startTime=System.currentTimeMillis();
			loadChapter(htmlBeans.get(currentIndex).href);
		}
	}
	long startTime;

	/**
	 * 加载待排版的html
	 * 
	 * @param html
	 */
	public void loadHtml(String html) {
		// The base URL is the chapter folder, so relative links in the html resolve against it.
		String baseUrl = "file://" + localBook.htmlsParentPath;
		loadDataWithBaseURL(baseUrl, html, mimeType, encoding, "");
	}

	private void init(Context context) {
		htmlBeans = new ArrayList<LocalBookHtmlBean>();
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		this.setWebChromeClient(new WebChromeClient());
		this.setWebViewClient(new MyWebViewClient());
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 获取屏幕宽度，转化为dp单位
	 * 
	 * @return
	 */
	private int getScreenWidth() {
		// Returns the width in dp, the unit the script's width is divided by; for example, 1080 px
		// at density 3.0 gives 360.
		DisplayMetrics displayMetrics;
		if (activity == null) {
			displayMetrics = getResources().getDisplayMetrics();
		} else {
			displayMetrics = getDisplayMetrics(activity);
		}
		float density = displayMetrics.density;
		int screenWidth = displayMetrics.widthPixels;
		return Math.round((float) screenWidth / density);
	}

	public DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Once every chapter has been counted, later page loads no longer run the script.
			if (currentIndex < htmlBeans.size()) {
				loadUrl("javascript:openUrl()");
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The number after the first "=" is taken as the chapter's content width. For 2150 on
			// a 360 dp screen, ceil(5.97) gives 6 pages; if 10 pages were already counted, prePage
			// is 11 and pageOffset becomes 16.
			if (url.contains("openurl")) {
				String value = url.substring(url.indexOf("=") + 1);

				PageBean pageBean = new PageBean();
				int viewWidth = getScreenWidth();
				pageCountInChapter = (int) Math.ceil(Float.valueOf(value) / viewWidth);
				pageBean.index = currentIndex;
				pageBean.totalPage = pageCountInChapter;
				pageBean.prePage = pageOffset + 1; // 页码从1开始
				pages.add(pageBean);

				pageOffset += pageCountInChapter;
				if (currentIndex < htmlBeans.size()) {
					Log.i("bratevel", "index = " + currentIndex + "--- page = "
							+ pageCountInChapter + "===>" + pageOffset
							+ (htmlBeans.get(currentIndex)).href + " ===>"
							+ value + "==>  getScreenWidth()  "
							+ getScreenWidth());
				}

				if(countListener != null){
					countListener.onPageCounted(pageOffset);
				}
				// Advancing the index here is what moves the count on, because each chapter's
				// callback is the only thing that starts the next load.
				currentIndex++;
				Log.e("bratevel", "befour ondo..." + currentIndex+"==>"+SystemClock.currentThreadTimeMillis());

				if (currentIndex < htmlBeans.size()) {// 加载章节
					loadChapter(htmlBeans.get(currentIndex).href);
					Log.e("bratevel", "doing..." + currentIndex
							+ "  dataLs.size()" + htmlBeans.size()+"==>"+SystemClock.currentThreadTimeMillis());
				} else if (currentIndex == htmlBeans.size()) {
					// 完成该书分页
					if(countListener != null){
						countListener.onCountFinished(pages);
					}
					Log.e("bratevel", "ondo..." + currentIndex
							+ "  dataLs.size()" + htmlBeans.size()+"==>"+SystemClock.currentThreadTimeMillis());
				}

			}
			// Returning true for every URL keeps the view from navigating, so the callback URL
			// serves only to carry the width.
			return true;
		}

	}

	private void cancelLoadTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = null;
	}

	private void loadChapter(final String chapterPath) {
		// Only one chapter task runs at a time, and onHtmlLoaded drops a cancelled task's result.
		cancelLoadTask();
		loadTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String html = "";
				// Paths ending in "xhtml" go to getPageHtml; all other paths go to getBookHtml.
				if (chapterPath.endsWith("xhtml")) {
					html = htmlHandler.getPageHtml(chapterPath);
				} else {
					html = htmlHandler.getBookHtml(chapterPath);
				}
				return html;
			}

			@Override
			protected void onPostExecute(String result) {
				onHtmlLoaded(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// An empty page is loaded first, clearing the previous chapter before the new html
				// arrives.
				loadDataWithBaseURL("file://" + localBook.htmlsParentPath, "",
						mimeType, encoding, "");
				requestLayout();
			}

			protected void onHtmlLoaded(String html) {
				super.onPostExecute(html);
				// Cancelled results are dropped without loading anything. An empty chapter is
				// counted as 0 pages, so the count goes on with the next chapter.
				if (isCancelled())
					return;
				if (TextUtils.isEmpty(html)) {
					new MyWebViewClient().shouldOverrideUrlLoading(CountWebView.this, "openurl://width=0");
					return;
				}
				loadHtml(html);
			}
		};
		loadTask.execute();
	}

}
