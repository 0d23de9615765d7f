/*
 * Shows one chapter of HTML as horizontal pages, each as wide as the view, and turns pages with a
 * Scroller animation that computeScroll advances on each draw. loadChapter rewrites relative "../"
 * resource paths to the listener's base path and loads the HTML. When loading finishes it runs the
 * page's openUrl() script. A navigation whose URL contains "openurl" carries the content width
 * after "=", and shouldOverrideUrlLoading divides that width by the listener's column width to set
 * totalPages. The IMyWebView listener supplies the column width and base path, and receives
 * page-state, chapter-edge, center-tap and link callbacks. Font, color and line-spacing changes
 * are sent as javascript: URLs that call the page's own functions.
 */
package com.bratevel.common.epub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Scroller;
import android.widget.Toast;

public class MyWebView extends WebView {
	public String mimeType = "text/html";
	public String baseUrl = "file:///sdcard/";
	public String encoding = "UTF-8";
	/**
	 * Zero-based page within the chapter; totalPages stays 0 from loadChapter until the page
	 * reports its content width.
	 */
	private int currentPage = 0;
	private int totalPages = 0;
	/**
	 * Display size in pixels, read once in init; the tap zones use it, while scroll offsets use
	 * getWidth().
	 */
	private int screenWidth;
	private int screenHeight;
	private Scroller scroller;
	private float lastX;
	float downX;
	private VelocityTracker velocityTracker;
	/**
	 * This is in pixels per second, because the tracker is computed per 1000 ms.
	 */
	private final int flingVelocity = 300;
	/**
	 * Optional; every callback is null-checked, and without it getPageWidth returns 0.
	 */
	private IMyWebView listener;


	private GestureDetector gestureDetector;

	public MyWebView(Context context) {
		super(context);
		init(context);
	}

	public void setIMyWebView(IMyWebView listener) {
		this.listener = listener;
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		setWebChromeClient(new MyWebChromeClient());
		setWebViewClient(new MyWebViewClient());
		gestureDetector = new GestureDetector(context,
				new MyGestureDetector());

		// 背景透明
		setWebViewBackground(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Page scripts can call control.log(message), which writes to Logcat under the tag "test".
		addJavascriptInterface(new JSInterface(), "control");
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
	}

	public int getTotalPage() {
		return totalPages;
	}

	public void showCurrentPage() {
		scrollToPage(currentPage);
	}

	/**
	 * With totalPages 0 the test is 0 < -1, so before the page count arrives a forward turn always
	 * goes to onLastPageForward.
	 */
	public void nextPage() {
		if (currentPage < totalPages - 1) {
			currentPage++;
			scrollToPage(currentPage);
		} else {
			if (listener != null)
				listener.onLastPageForward();
		}
	}

	public void prevPage() {
		if (currentPage > 0) {
			currentPage--;
			scrollToPage(currentPage);
		} else {
			if (listener != null)
				listener.onFirstPageBack();
		}
	}

	/**
	 * Animates from the current scroll over 500 ms, e.g. position 2, width 1080, scrollX 1000
	 * gives dx 1160. updatePageState then sets the scroll directly for any nonzero page, and the
	 * running scroller keeps writing its own positions in computeScroll.
	 */
	public synchronized void scrollToPage(int position) {
		currentPage = position;
		int dx = position * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, 500);
		updatePageState(position, totalPages);
		postInvalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Like scrollToPage but with no animation: for a nonzero page, updatePageState jumps straight
	 * to it.
	 */
	public void setCurrentPage(int page) {
		currentPage = page;
		updatePageState(page, totalPages);

	}

	private void setLastPosition(MotionEvent ev) {
		lastX = ev.getX();
	}

	/**
	 * Every event goes to the gesture detector first. The velocity tracker is created lazily and
	 * is recycled only on the swipe branch of ACTION_UP.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			stopAnimation();
			setLastPosition(ev);
			downX = ev.getX();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Drags the pages with the finger, e.g. lastX 500 to x 470 gives scrollBy(30).
			// Returning true skips WebView's own move handling.
			scrollBy((int) (lastX - ev.getX()), 0);
			setLastPosition(ev);
			return true;
		}
		case MotionEvent.ACTION_UP: {
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();
			// 用户没有滑动
			if (velocityX == 0 && velocityY == 0) {
				float x = ev.getX();
				float y = ev.getY();

				if (isCenterTap(x, y)) {
					forwardTouch(ev);
					return false;
				}

				if (x < screenWidth / 2)
					prevPage();
				if (x > screenWidth / 2)
					nextPage();
				Log.i("666", "MyWebview->onTouchEvent()");
				return true;
			}

			// A fling needs more than 300 px/s horizontally. The page bound is checked here, so a
			// fling at either edge snaps back instead of raising the listener's edge callbacks.
			if (velocityX > flingVelocity
					&& currentPage > 0) {
				// 快速向右滑动
				prevPage();
			} else if (velocityX < -flingVelocity && currentPage < totalPages-1) {
				// 快速向左滑动
				nextPage();
			} else {
				// 速度不够时候,不做翻页操作
				showCurrentPage();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			break;
		}
		}
		// ACTION_DOWN and the swipe branch of ACTION_UP still reach WebView's own handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * Middle third on both axes, using integer division, e.g. on 1080x1920: x in [360,720] and y
	 * in [640,1280).
	 */
	private boolean isCenterTap(float x, float y) {
		return x >= screenWidth / 3 && x <= screenWidth * 2 / 3 && y >= screenHeight / 3 && y < screenHeight * 2 / 3;
	}

	/**
	 * Forces the vertical offset to 0 on every scrollTo, including those made through scrollBy and
	 * the scroller.
	 */
	public void scrollTo(int x, int y) {
		super.scrollTo(x, 0);
	}

	public void computeScroll() {
		if (!scroller.computeScrollOffset())
			return;
		scrollTo(scroller.getCurrX(), scroller.getCurrY());
		postInvalidate();
	}

	public boolean isLastPage() {
		return currentPage == totalPages - 1;
	}

	public boolean isFirstPage() {
		return currentPage == 0;
	}

	public boolean getAnimIsStop() {
		return scroller.isFinished();
	}

	public int getMCurSreen() {
		return currentPage;
	}

	private void stopAnimation() {
		if (scroller.isFinished())
			return;
		scroller.abortAnimation();
	}

	/**
	 * Jumps without animation; it does nothing while the chapter has one page or has not been
	 * measured.
	 */
	public void goToLastPage() {
		if (totalPages > 1) {
			currentPage = totalPages - 1;
			scrollTo((totalPages - 1) * getWidth(), 0);
		}
	}

	/**
	 * No bounds check and no listener notification; the scroll moves at once.
	 */
	public void jumpToPage(int page) {
		currentPage = page;
		scrollTo(currentPage * getWidth(), 0);
	}

	public int getPageWidth() {
		return listener != null ? listener.getColumnWidth() : 0;
	}

	public void forwardTouch(MotionEvent ev) {
		if (listener != null) {
			listener.onTouch(ev);
		}
	}

	/**
	 * Returns "" rather than null, so the string concatenation in loadChapter never produces
	 * "null".
	 */
	public String getFilePath() {
		String path = "";
		if (listener != null) {
			path = listener.getBasePath();
		}
		if (path == null) {
			path = "";
		}
		return path;
	}

	/**
	 * The listener hears the state first. Then a nonzero page is clamped to the last index and
	 * jumped to, e.g. page 7 with total 5 goes to 4. Page 0 leaves the scroll alone.
	 */
	public void updatePageState(int page, int total) {
		if (listener != null)
			listener.onPageStateChanged(page, total);
		if (page != 0)
			jumpToPage(page > total - 1 ? total - 1 : page);
	}

	public void onLinkClicked(String fileName) {
		if (listener != null)
			listener.onLinkOpened(fileName);
	}

	public interface IMyWebView {
		int getColumnWidth();

		String getBasePath();

		void onLinkOpened(String fileName);

		void onTouch(MotionEvent ev);

		void onLastPageForward();

		void onFirstPageBack();

		void onPageStateChanged(int currentPage, int pageCount);
	}

	public void loadChapter(String html, int page) {
		currentPage = page;
		totalPages = 0;
		scrollTo(0, 0);
		String filePath = getFilePath();
		if (html != null) {

			html = html.replace("src=\"../", "src=\"file://" + filePath)
					.replace("xlink:href=\"../",
							"xlink:href=\"file://" + filePath);
		}
		loadDataWithBaseURL("file://" + filePath, html, mimeType, encoding,
				"");
	}

	public final class JSInterface {
		@JavascriptInterface
		public void log(String message) {
			Log.i("test", message);
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {
			// Alerts are shown as a long toast and confirmed at once, so the script goes on
			// without a dialog.
			Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
			result.confirm();
			return true;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadUrl("javascript:openUrl()");
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("mg", "url:" + url);
			if (url.contains("openurl")) {
				String contentWidth = url.substring(url.indexOf("=") + 1);
				int pageWidth = getPageWidth();
				totalPages = (int) Math.ceil(Float.valueOf(contentWidth) / pageWidth);
				if (totalPages < 0) {
					totalPages = 1;
				}
				updatePageState(currentPage, totalPages);
			} else {
				if (url.startsWith("file")) {
					try {
						String fileName = url.substring(url.lastIndexOf("/") + 1);
						onLinkClicked(fileName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}
	}

	private class MyGestureDetector extends
			GestureDetector.SimpleOnGestureListener {
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return true;
		}

	}

	/**
	 * The background is set transparent whatever the flag is.
	 */
	public void setWebViewBackground(boolean flag) {
		setBackgroundColor(Color.alpha(0));
	}

	/**
	 * Builds e.g. javascript:commonCSSRule('body','font-size: 18px ') for fontSize 18.
	 */
	public void setFontSize(int fontSize) {
		String rule = "'font-size: " + fontSize + "px' ";
		loadUrl("javascript:commonCSSRule('body'," + rule + ")");
	}

	public void changeColor(String color, boolean nightTheme) {
		setWebViewBackground(nightTheme);
		// The color and the theme flag are passed as quoted strings, e.g. 'true', after the
		// selector list.
		String tag = "'" + "html, body, div, p, a, span, h1, h2, h3" + "', '"
				+ color + "','" + nightTheme + "'";
		loadUrl("javascript:changeColor(" + tag + ")");
	}

	public void changeLineSpacing(String spacing) {

		// spacing is inserted unquoted, so it must already be a valid script expression.
		loadUrl("javascript:changeLine(" + spacing + ")");
	}
}
