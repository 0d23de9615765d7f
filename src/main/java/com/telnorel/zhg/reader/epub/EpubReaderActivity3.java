/*
 * Displays an EPUB book one page at a time with a page-turn widget. onCreate reads the book with
 * epublib and loads its first content resource as HTML into a PaginationWebView. When a load
 * finishes, the WebViewClient injects pagination.js and calls paginationmode(), whose result
 * becomes the chapter's page count before initPage runs. initPage hides the WebView, renders the
 * current page into the shared screen-sized buffers of the PageWidget and installs the touch
 * listener. Touch-down moves pageIndex and chapterIndex and either pre-renders the target page or
 * loads another chapter, which repeats the load-then-initPage cycle; touch-up restores the saved
 * indexes when the turn is not completed.
 */
package com.telnorel.zhg.reader.epub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.widget.PageWidget;
import com.telnorel.zhg.reader.models.LocalBookBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

import opensourcecode.com.paginationview.PaginationWebView;

public class EpubReaderActivity3 extends Activity{
    PaginationWebView webView;
    PageWidget pager;
    List<Bitmap> pageBitmaps;
    /**
     * Front buffer of the pager, filled through pageCanvas; touch-down repaints it with
     * renderedBitmap so the page being turned from stays visible.
     */
    private Bitmap pageBitmap;
    /**
     * Back buffer holding the page being turned to, filled through nextPageCanvas by drawPage or,
     * after a chapter load, by initPage.
     */
    private Bitmap nextPageBitmap;
    private  Canvas pageCanvas;
    private  Canvas nextPageCanvas;
    private  int screenWidth,screenHeight,density;
    private  PagerFactory pagerFactory;
    /**
     * Latest page bitmap produced by drawPage, freshly allocated on each call; touch-up may put
     * back the one saved on touch-down.
     */
    private  Bitmap renderedBitmap;

    private int pageCountInChapter=0;// 当前章的页数
    /**
     * Zero-based page within the current chapter, kept between 0 and pageCountInChapter - 1; -1
     * while a backward turn loads the previous chapter, until initPage picks its last page.
     */
    private int pageIndex;
    /**
     * Index into epubBook.getContents(); each content resource is treated as one chapter.
     */
    private int chapterIndex=0;
    private boolean pageInitPending=true;
    private ProgressBar progressBar;

    public String mimeType="text/html";
    public String encoding="UTF-8";

    private boolean scrolling =false;
    private int bookPosition =0;
	private String logTag;
	private static final int MSG_BOOK_LOADED=200;
	/**
	 * Stores the LocalBookBean carried by a MSG_BOOK_LOADED message in book; other message codes
	 * are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_BOOK_LOADED:
					book = (LocalBookBean) msg.obj;
					break;
				default:
					break;
			}
		}
	};
	private Book epubBook;
	LocalBookBean book;
	private  int resourceStart=0;
	/**
	 * Refreshed by every readResourceText call; the forward-turn check treats resourceCount - 1 as
	 * the last chapter.
	 */
	private int resourceCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// From Lollipop on, WebView draws only its visible part unless whole-document drawing is
		// enabled before any WebView is created, so this must precede setContentView for the
		// off-screen draw() calls to capture full pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			PaginationWebView.enableSlowWholeDocumentDraw();
		}
		setContentView(R.layout.activity_epub_reader);
	    logTag="9257";
		webView=(PaginationWebView) this.findViewById(R.id.webview);
		pager=(PageWidget) this.findViewById(R.id.pager);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The cast truncates, so a density of 1.5 becomes 1.
		density= (int) dm.density;// 屏幕密度
		screenWidth = dm.widthPixels;// 屏幕宽度
		screenHeight = dm.heightPixels;// 屏幕高度
		pagerFactory=new PagerFactory(getApplicationContext());
		// RGB_565 takes two bytes per pixel, so on a 1080 x 1920 screen each buffer needs 1080 *
		// 1920 * 2 = 4,147,200 bytes.
		pageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);// 重新设置bitmap为屏幕大小

		nextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);// 重新设置bitmap为屏幕大小
		pageCanvas = new Canvas(pageBitmap);
		nextPageCanvas=new Canvas(nextPageBitmap);
		// Both slots hold the same bitmap until drawPage passes the two distinct buffers.
		pager.setBitmaps(pageBitmap, pageBitmap);

		// 图书从 FILE_PATH 指向的 epub 文件读入，翻过章节边界时从中取下一章
		try {
		    // Any failure here is only printed and leaves epubBook null.
		    epubBook = new EpubReader().readEpub(new FileInputStream(getIntent().getStringExtra("FILE_PATH")));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		setupWebView();
		// When resource 0 finishes loading, onPageFinished leads to initPage, which first puts a
		// page on screen.
		loadHtml(webView,readResourceText(0));
	}

	/**
	 * 读取指定章节资源的文本
	 * 
	 */
	private String readResourceText(int resourceIndex) {
		List<Resource> contents = epubBook.getContents();
		resourceCount= contents.size();
		// An index outside 0 to size - 1 makes List.get throw; the touch listener keeps
		// chapterIndex in range by stopping at chapter 0 going back and at the last page of the
		// last chapter going forward.
		Resource resource = contents.get(resourceIndex);
		String inputEncoding = resource.getInputEncoding();
		String text = "";
		try {
			byte[] data = resource.getData();
			// On either exception the method returns the empty string, so the chapter loads as a
			// blank page.
			text = new String(data, inputEncoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	private void initPage() {
		// Runs only while pageInitPending is true. It is reached from onPageFinished after every
		// chapter load, and redraws pageIndex on both buffers, so it shows whether or not the turn
		// that loaded the chapter completed.
		if (pageInitPending) {
			Log.i(logTag, "initPage");
			System.out.println(webView.getHeight()+"||"+webView.getWidth());
			System.out.println(webView.getContentHeight()+"||"+webView.getWidth());
			webView.setVisibility(View.INVISIBLE);
			pager.setVisibility(View.VISIBLE);
			Log.i("4306", "webView.getHeight():"+webView.getHeight()+",webView.getWidth():"+webView.getWidth()+",webView.getContentHeight():"+webView.getContentHeight()*webView.getScale());
			// Lays the WebView out at its full content size before pages are drawn from it.
			captureWebView();
			if(pageBitmaps!=null){
				pageBitmaps.clear();
			}
			Log.i(logTag,"totalPageCountOfCharpter="+pageCountInChapter);
			// A step back into this chapter (-1) lands on its last page.
			if (pageIndex < 0) {
				pageIndex = pageCountInChapter - 1;
			}
			// The current page goes to the front buffer and becomes renderedBitmap; the next line
			// copies it to the back buffer too, so both show the same page until the next touch.
			drawPage(pageCanvas,pageIndex);
			pagerFactory.drawBackground(nextPageCanvas, renderedBitmap);
			// Each chapter load installs a new listener, replacing the previous one, so its saved
			// indexes start fresh.
			setupTouchListener();
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}


	// 将WebView翻到指定页并绘制成位图
	private Bitmap renderPage(int page) {
		// Positions the WebView on the given page before draw() captures it; every call allocates
		// a new screen-sized bitmap.
		webView.setCurrentPage(page);
		Bitmap bitmap=Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
		Canvas canvas=new Canvas(bitmap);
		Paint paint=new Paint();
		canvas.drawBitmap(bitmap, screenWidth, screenHeight, paint);
		webView.draw(canvas);
		return bitmap;
	}

	private Bitmap captureWebView()  {
		// Need to measure with both
		// View.MeasureSpec.UNSPECIFIED to get full content size.
		webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		webView.layout(0, 0, webView.getMeasuredWidth(), webView
				.getMeasuredHeight());
		webView.setDrawingCacheEnabled(true);
		webView.buildDrawingCache();

		// After the UNSPECIFIED measure these are the full content size; a 1080 x 5000 content
		// area asks for 1080 * 5000 * 2 = 10,800,000 bytes, which is where OutOfMemoryError can
		// arise.
		int totalWidth = webView.getMeasuredWidth();
		int totalHeight = webView.getMeasuredHeight();
		Bitmap bm=null;
		try {
			bm = Bitmap.createBitmap(totalWidth, totalHeight,
					Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.i(logTag,"内存溢出！！！");
			// The pages are drawn one at a time by renderPage, which needs only the layout above.
			return null;
		}
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint();
		canvas.drawBitmap(bm, 0, webView.getMeasuredHeight(), paint);
		webView.draw(canvas);
		Log.i("4305", "webView.getHeight():"+webView.getHeight()+",webView.getWidth():"+webView.getWidth()+",webView.getContentHeight():"+webView.getContentHeight()*webView.getScale());
		return bm;
	}

	private void setupWebView() {
		webView.getSettings();
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The script is injected before paginationmode() is evaluated in the same page.
				injectScript(view, "pagination.js");
				// evaluateJavascript is available from KitKat and delivers the script's result to
				// the callback.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					view.evaluateJavascript("paginationmode()",
							new ValueCallback<String>() {

								@Override
								public void onReceiveValue(String value) {
									handleResult(value);
								}

								public void handleResult(String s) {
									// paginationmode() returns the chapter's page count.
									pageCountInChapter=Integer.parseInt(s);
									initPage();
								}
							});
				} else {
					// loadUrl returns no value, so on this path initPage runs with
					// pageCountInChapter left from the previous chapter, or 0 before the first.
					view.loadUrl("javascript:paginationmode()");
					initPage();
				}
			}
		});
	}

	private void loadHtml(WebView view, String content) {
		view.loadDataWithBaseURL("file://", content, mimeType, encoding, "");
	}

	private void setupTouchListener() {
		pager.setOnTouchListener(new View.OnTouchListener() {
			private int initialPageCount;
			private int savedPageIndex = 0;
			private int savedChapterIndex = 0;
			private Bitmap savedBitmap=null;
			{
				initialPageCount=pageCountInChapter;
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == pager) {
					// On touch-down the page to turn to is drawn into nextPageCanvas before
					// handleTouch starts the animation. The previous page index and bitmap
					// are saved first so ACTION_UP can roll back a turn the pager did not
					// complete.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pager.setTouchStart(event.getX(), event.getY());
						savedBitmap= renderedBitmap;
						savedPageIndex=pageIndex;
						savedChapterIndex=chapterIndex;
						// renderedBitmap still holds the page on screen here; drawPage below
						// replaces it with the target page.
						pagerFactory.drawBackground(pageCanvas, renderedBitmap);
						if (pager.isTurningBackward()) {
							// A turn still animating is stopped before the indexes move.
							pager.abortAnimation();
							pageIndex--;
							if (pageIndex >= 0) {
								drawPage(nextPageCanvas,pageIndex);
							} else {
								// pageIndex is -1 here and is reset to 0; in the first chapter the
								// turn is refused and the pager never receives the event.
								pageIndex=(pageIndex<0)?0:pageIndex;
								if(chapterIndex<=0){
									chapterIndex=(chapterIndex<0)?0:chapterIndex;
									Toast.makeText(EpubReaderActivity3.this,"已到开头",Toast.LENGTH_SHORT).show();
									return false;
								}else{
									// Example: at page 0 of chapter 2, chapterIndex becomes 1 and
									// pageIndex -1; if chapter 1 has 8 pages, initPage then shows
									// page 7.
									chapterIndex--;
									// Going back lands on the chapter's last page, which initPage
									// picks once paginationmode() has counted its pages.
									pageIndex=-1;
									loadChapter(chapterIndex);
								}
							}
						} else {
							// Example: with 3 chapters and 5 pages in the last, chapterIndex 2 and
							// pageIndex 4 show the end toast and the event is not passed to the
							// pager.
							if(pageIndex==pageCountInChapter-1&&chapterIndex==resourceCount-1){
								Toast.makeText(EpubReaderActivity3.this,"已到结尾",Toast.LENGTH_SHORT).show();
								return false;
							}else
							{
								pager.abortAnimation();
								if (pageIndex!=pageCountInChapter-1) {
									pageIndex++;
									Log.i(logTag,"currentIndex="+pageIndex+",totalPageCountOfCharpter="+pageCountInChapter);
									drawPage(nextPageCanvas,pageIndex);
								} else {
									// The next chapter opens at page 0; its page is drawn by
									// initPage once loading finishes, so nothing is drawn into the
									// back buffer here.
									pageIndex=0;
									chapterIndex++;
									loadChapter(chapterIndex);
								}
							}
						}
					} else if(event.getAction() == MotionEvent.ACTION_UP){
						// isTurnCompleted false means the drag was released without completing the
						// turn. Index and bitmap revert to the values saved on touch-down, and a
						// chapter loaded for the turn is loaded back.
						if(!pager.isTurnCompleted(event.getX())){
							pageIndex=savedPageIndex;
							renderedBitmap=savedBitmap;
							// Only a turn that crossed a chapter changed chapterIndex, so only
							// then is the saved chapter reloaded, and initPage redraws it at the
							// restored pageIndex.
							if(chapterIndex!=savedChapterIndex){
								chapterIndex=savedChapterIndex;
								loadChapter(chapterIndex);
							}
						}
					}
					// handleTouch runs after the indexes and buffers are updated, so it animates
					// between the pages just prepared.
					return pager.handleTouch(event);
				}
				return false;
			}
		});
	}

	private void injectScript(WebView webView, String fileName) {
		InputStream inputStream = null;
		try {
			inputStream = webView.getContext().getAssets().open(fileName);
			final int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();

			// String-ify the script byte-array using BASE64 encoding
			final String encoded = Base64.encodeToString(buffer, Base64.DEFAULT);
			// window.atob decodes the Base64 text back into the script, which is appended to the
			// document head as an inline script.
			webView.loadUrl("javascript:(function() {" +
					"var parent = document.getElementsByTagName('head').item(0);" +
					"var script = document.createElement('script');" +
					"script.type = 'text/javascript';" +
					// Tell the browser to BASE64-decode the string into your script
					"script.innerHTML = window.atob('" + encoded + "');" +
					"parent.appendChild(script)" +
					"})()");
		} catch (IOException e) {
			// A failed asset read is only printed; paginationmode() is still evaluated afterwards.
			e.printStackTrace();
		}
	}
	/**
	 * Loading new HTML fires onPageFinished again, which recounts the pages and calls initPage;
	 * this is how a chapter change reaches the screen.
	 */
	private void loadChapter(int  resourceIndex){
		String content= readResourceText(resourceIndex);
		loadHtml(webView, content);
	}

	private void drawPage(Canvas canvas,int currentIndex){
		// This local shadows the field, so the call below uses this.pageBitmap to pass the front
		// buffer.
		Bitmap pageBitmap=renderPage(currentIndex);
		renderedBitmap=pageBitmap;
		pagerFactory.drawBackground(canvas, pageBitmap);
		pager.setBitmaps(this.pageBitmap,nextPageBitmap);
		pager.postInvalidate();
	}
}
