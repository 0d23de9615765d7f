/*
 * Shows an unzipped EPUB book one screen at a time in a page-turn widget, by rendering each
 * chapter in a hidden WebView and slicing a capture of it. openBook unzips and parses the book on
 * a worker thread and posts the result to loadHandler. loadHandler loads the current chapter's
 * HTML into the WebView, and onPageFinished injects pagination.js there. loadCurrentChapter then
 * captures the whole WebView, waiting one second while isPaginationReady is false, cuts it into
 * screen-width bitmaps in pageBitmaps and draws one into the PageWidget. chapterIndex,
 * currentPageIndex and pageCountInChapter are shared with the touch listener, which changes them
 * as pages turn and loads a new chapter at either end, and onStop writes a read record for the
 * book.
 */
package com.telnorel.zhg.reader.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.Toast;

import com.bratevel.util_library.FileHandler;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.widget.PageWidget;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.HaveReadDBBean;
import com.telnorel.zhg.reader.models.LocalBookBean;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.util.XmlPullPaeserUtil;
import com.telnorel.zhg.reader.util.ZipCommon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import opensourcecode.com.paginationview.PaginationWebView;

public class EpubReaderActivity extends Activity {
	private String unzipPath;
	private PagerFactory pagerFactory;
	/**
	 * Number of entries in localBook.mulu, set when the book loads; a forward turn stops at
	 * chapter chapterCount-1.
	 */
	private int chapterCount;
	private String bookName,author,coverImgUrl;
	LocalBookBean localBook;
	String filePath,bookId;
	PageWidget pager;
	/**
	 * density is the display density truncated to an int, so 2.75 becomes 2.
	 */
	private int screenWidth,screenHeight,density;
	PaginationWebView webView;
	/**
	 * firstPageCanvas draws into firstPageBitmap and nextPageCanvas into secondPageBitmap; these
	 * two bitmaps are what drawPage hands to pager.setBitmaps as the page left and the page turned
	 * to.
	 */
	private Canvas firstPageCanvas,nextPageCanvas;
	/**
	 * Slice last shown by drawPage; the touch listener draws it into the first page at ACTION_DOWN
	 * and restores it when a turn is abandoned.
	 */
	private Bitmap currentPageBitmap,firstPageBitmap,secondPageBitmap;
	private String logTag;
	/**
	 * Screen-sized slices of the current chapter capture, rebuilt each time a chapter is shown;
	 * currentPageIndex indexes into it.
	 */
	List<Bitmap> pageBitmaps;
	private int lastChapterIndex = 0;
	public String mimeType = "text/html";
	public String encoding = "utf-8";
	/**
	 * Index into localBook.mulu of the chapter in the WebView; it starts at 0, so the book opens
	 * at its first chapter.
	 */
	private int chapterIndex = 0;
	private int offsetCounter = 0;
	private int currentPageIndex;
	private boolean isPaused   = false;
	private int pageCountInChapter = 0;
	/**
	 * True until the first chapter is shown; it picks showInitialPage, which also attaches the
	 * touch listener, over showNextPage.
	 */
	private boolean isFirstLoad  = true;
	String chapterHtml;
    private DbUtils dbUtils;
	
	/**
	 * File URI of localBook.htmlsParantPath, set by loadChapterHtml; it rewrites image sources and
	 * serves as the WebView base URL.
	 */
	String basePath;
	
	private String coverHtml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\"\n" + 
			"  \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n" + 
			"\n" + 
			"<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">\n" + 
			"<head>\n" + 
			"        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n" + 
			"        <meta name=\"calibre:cover\" content=\"true\"/>\n" + 
			"        <title>Cover</title>\n" + 
			"        <style type=\"text/css\" title=\"override_css\">\n" + 
			"            @page {padding: 0pt; margin:0pt}\n" + 
			"            body { text-align: center; padding:0pt; margin: 0pt }\n" + 
			"            div { padding:0pt; margin: 0pt }\n" + 
			"            img { padding:0pt; margin: 0pt }\n" + 
			"        </style>\n" + 
			"    </head>\n" + 
			"    <body>\n" + 
			"        <div>\n" + 
			"            <img src=\"../Images/cover.jpeg\" alt=\"cover\" style=\"height: 100%\"/>\n" + 
			"        </div>\n" + 
			"</body>\n" + 
			"</html>";
	// 分页是否分好
	private boolean isPaginationReady = false;
    /**
     * Message what handled by loadHandler, sent from openBook's worker thread once the book is
     * parsed.
     */
    private static final int MSG_BOOK_LOADED = 200;
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Without this, Lollipop and later WebViews draw only their visible part, so a capture
			// of the whole chapter would be mostly empty; it must run before the WebView in the
			// layout is created.
			PaginationWebView.enableSlowWholeDocumentDraw();//允许绘制整个文档以便截图
		}
        setContentView(R.layout.activity_epub_reader);
        logTag = "9257";
		
		webView = (PaginationWebView) findViewById(R.id.webview);
        pager = (PageWidget) findViewById(R.id.pager);//翻页控件
        DisplayMetrics dm = getResources().getDisplayMetrics();
		density = (int)dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		pagerFactory = new PagerFactory(getApplicationContext());
		// Both page bitmaps are full screen and kept for the activity's life; page turns redraw
		// into them.
		firstPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		secondPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		firstPageCanvas = new Canvas(firstPageBitmap);
		nextPageCanvas = new Canvas(secondPageBitmap);
		// Until a chapter is drawn the pager gets the same bitmap as both pages.
		pager.setBitmaps(firstPageBitmap, firstPageBitmap);
		
		// The client is installed before openBook can load any HTML, so onPageFinished runs for
		// every chapter.
		setupWebView();
		
		loadIntentExtras();
    }

	/**
	 * bookId names the unzip folder and bookName keys the read record saved in onStop.
	 */
	private void loadIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		filePath = bundle.getString("FILE_PATH");
		bookId = bundle.getString("BOOKID");
        bookName = bundle.getString("NAME");
        coverImgUrl = bundle.getString("IMG_URL");
        author = bundle.getString("AUTHOR");
		 openBook();
	}

    /**
     * Reads the chapter file at mulu.get(chapterIndex).src and rewrites it with injectImageStyle;
     * basePath is set first because injectImageStyle and the following loadPageHtml call both use
     * it.
     */
    private String loadChapterHtml(int chapterIndex) {
    	basePath = pathToUri(localBook.htmlsParantPath).toString();
        return injectImageStyle(new FileHandler().readFile(localBook.mulu.get(chapterIndex).src));
    }
    
    private String injectImageStyle (String html) {
    	String replacedHtml = html.replace("<img ", "<img style=\"max-width:90%;height:auto;\"");
    	html = replacedHtml.replace("src=\"..", "src=\"" + basePath);
    	return html;
    }
    
 // 显示首页
    private void showInitialPage() {
    	// Slices the first chapter capture into pageBitmaps, shows page 0 through firstPageCanvas
    	// and, on this first load only, attaches the touch listener that drives every later turn.
    	Log.i(logTag, "initPage");
    	System.out.println(webView.getHeight()+"||"+webView.getWidth());
		System.out.println(webView.getContentHeight()+"||"+webView.getWidth());
		// The WebView is hidden and the pager shown; the pages still come from webView.draw.
		webView.setVisibility(WebView.INVISIBLE);
		pager.setVisibility(PageWidget.VISIBLE);
		Log.i("4306", "webView.getHeight():"+webView.getHeight()+",webView.getWidth():"+
		webView.getWidth()+",webView.getContentHeight():"+webView.getContentHeight()*webView.getScale());
        Bitmap chapterBitmap = captureWebViewBitmap();
        if (pageBitmaps != null) {
            pageBitmaps.clear();
          }
        pageBitmaps= splitIntoPages(chapterBitmap);
        pageCountInChapter = pageBitmaps.size();
		Log.i(logTag, "totalPageCountOfCharpter="+(pageCountInChapter));
		LoadDialog.dismissDialog();
        // 首页直接显示第一页
        drawPage(firstPageCanvas, 0);
        setupPageTouch();// PageWidget的OnTouch回调定义
    	
    }
    
    /**
     * Used for every chapter after the first: it re-slices the fresh capture and draws
     * currentPageIndex into nextPageCanvas, so the page turned to is the second pager bitmap while
     * the first still holds the page left.
     */
    private void showNextPage() {
    	Log.i(logTag, "nextpage");
        Bitmap nextPageBitmap = captureWebViewBitmap();
        if (pageBitmaps != null) {
        	pageBitmaps.clear();
          }
        pageBitmaps= splitIntoPages(nextPageBitmap);
		pageCountInChapter = pageBitmaps.size();
		// A step back into this chapter (-1) lands on its last page.
		if (currentPageIndex < 0) {
			currentPageIndex = pageCountInChapter - 1;
		}
		Log.i(logTag, "totalPageCountOfCharpter="+(pageCountInChapter));
		LoadDialog.dismissDialog();
        drawPage(nextPageCanvas, currentPageIndex);
    }
    
	/**
	 * Shows the loading dialog and a blank target page, then captures the WebView; showInitialPage
	 * or showNextPage dismisses the dialog once pages exist.
	 */
	private void loadCurrentChapter() {
		LoadDialog.show(this, "正在加载章节");
        drawBlankPage(firstPageCanvas);
			if (isPaginationReady) {
	            if (isFirstLoad) {
	            	showInitialPage();		
	                isFirstLoad = false;
	            } else {
	            	showNextPage();
	            }
	        } else {
	            // 延迟后再截图（有些pagination函数执行需要时间）
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
				        // The Handler is made on the UI thread, so the delayed capture runs there
				        // too, and isFirstLoad is read when it runs, not when it is posted.
				        if (isFirstLoad) {
                            showInitialPage();
				            isFirstLoad = false;
				        } else {
                            showNextPage();
				        }
				    }
				}, 1000);
	        }
	}
    
    /*
	 * 截取WebView的当前可见内容
	 */
	private Bitmap createPageBitmap() {
		// Draws the WebView as it stands into a screen-sized RGB_565 bitmap; captureWebViewBitmap
		// takes this before re-laying the view out, so it keeps the screen view as the fallback
		// when the full capture cannot be allocated.
		Bitmap viewBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(viewBitmap);
		Paint paint = new Paint();
		canvas.drawBitmap(viewBitmap, screenWidth, screenHeight, paint);
		//把WebView的内容样式和内容绘制到画布上
		webView.draw(canvas);
		return viewBitmap;
	}
	
	/**
     * 截取整章节内容
     */
    private Bitmap captureWebViewBitmap() {
    	Bitmap screenBitmap = createPageBitmap();
        // Get the content height and width
        webView.measure(View.MeasureSpec.makeMeasureSpec(
        		View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), 
        		View.MeasureSpec.makeMeasureSpec(0/* any */, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED specs lets the WebView report its full content size instead
        // of the screen's, and layout then resizes the view to it so draw paints the whole
        // chapter.
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();

        int contentWidth = webView.getMeasuredWidth();
        int contentHeight = webView.getMeasuredHeight();

        // Create a bitmap backed Canvas to draw the html into. Its width is rounded up to whole
        // screens, so a last page narrower than the screen is kept, on white.
        Bitmap bitmap = null;
        
        try {
            // For a content width of 2160 on a 1080 screen, (2160+1079)/1080 is 2, so the width
            // stays 2160; any width from 1 to 1080 becomes 1080.
            bitmap = Bitmap.createBitmap((contentWidth + screenWidth - 1) / screenWidth * screenWidth, contentHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.i(logTag, "内存溢出！！！");
            // Without room for the whole chapter, the screen-sized capture gives its first page.
            return screenBitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, contentHeight, paint);
        webView.draw(canvas);
        Log.i("4305", "webView.getHeight():"+webView.getHeight()+",webView.getWidth():"+
        		webView.getWidth()+",webView.getContentHeight():"+webView.getContentHeight()*webView.getScale());
        return bitmap;
    }
	
	 /*
     * 分割整章节的截图
     * 
     */
    private List<Bitmap> splitIntoPages(Bitmap raw) {
        // 分页数
    	int totalWidth = raw.getWidth();
    	// Cuts raw into pageCount strips of screenWidth by screenHeight from its top edge; nothing
    	// below screenHeight is kept, and a screen-sized fallback capture gives exactly one page.
    	Log.i(logTag,  "totalWidth="+(totalWidth));
    	int perPageWidth = screenWidth;
    	int perPageHeight = screenHeight;

        // The capture is whole screens wide, so every page is a full strip. For example, a chapter
        // 3300 px wide on a 1080 screen is captured 4320 wide and gives 4 pages.
        int pageCount = totalWidth / perPageWidth;

        

        List<Bitmap> pages = new ArrayList<Bitmap>();

        for (int i = 0; i < pageCount; i++) {
          Bitmap onePage = Bitmap.createBitmap(
              raw, i * perPageWidth, 0, perPageWidth, perPageHeight);
          pages.add(onePage);
        }
        return pages;
      }
    
    /**
     * Installs the client whose onPageFinished runs after each loadPageHtml, injecting
     * pagination.js from assets and then calling paginationmode() in the page.
     */
    private void setupWebView () {
        webView.getSettings();
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 注入Javascript
                injectScriptFromAssets(view, "pagination.js");
                // evaluateJavascript exists from KitKat on; older versions run the same call
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript("paginationmode()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            handleResult(value);
                        }

						public void handleResult(String s) {
                        	
                        	
                        }
                    });
                } else {
                    view.loadUrl("javascript:paginationmode()");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }
    /*
     * 加载整章节内容
     * 
     */
    private void loadPageHtml(WebView targetWebview, String html) {
        // The base URL makes relative references in the chapter resolve against the chapter
        // folder; the HTML is loaded as text/html in utf-8.
        targetWebview.loadDataWithBaseURL(basePath, html, mimeType, encoding, "");
    }
    
    /**
     * Attached once from showInitialPage. On ACTION_DOWN it settles the turn direction and moves
     * the reader to the target page before the animation runs, and on ACTION_UP it undoes that
     * move if the drag did not complete.
     */
    private void setupPageTouch() {
        pager.setOnTouchListener(new View.OnTouchListener() {
        	/**
        	 * 整章节的页数
        	 */
        	private int initialPageCount = pageCountInChapter;
        	// Reader position saved at each ACTION_DOWN, for ACTION_UP to restore.
        	private int savedPageIndex = 0;
        	private int savedChapterIndex = 0;
        	private Bitmap savedBitmap = null;
        	
            @SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent e) {
            	boolean ret = false;
                if (v == pager) {
                	if (e.getAction() == MotionEvent.ACTION_DOWN) {
                		pager.setTouchStart(e.getX(), e.getY());//设为起点
                		savedBitmap = currentPageBitmap;
                		savedPageIndex = currentPageIndex;
                		savedChapterIndex = chapterIndex;
                		// Passing the current page to drawBackground with firstPageCanvas before
                		// the target goes into nextPageCanvas keeps the first pager bitmap as the
                		// page being left.
                		pagerFactory.drawBackground(firstPageCanvas,currentPageBitmap);
                		if (pager.isTurningBackward()) {
                			pager.abortAnimation();
                			// Stepping back from page 0 moves to the previous chapter's last page,
                			// which showNextPage picks once that chapter is split. At chapter 0 the
                			// index is clamped, and the event is not passed to the pager, so no
                			// animation runs.
                			currentPageIndex--;
                			if (currentPageIndex >= 0) {
                    			drawPage(nextPageCanvas, currentPageIndex);
                			} else {
                				currentPageIndex = (currentPageIndex < 0)? 0 : currentPageIndex;
                				if (chapterIndex <= 0) {
                    				chapterIndex = (chapterIndex < 0) ? 0 : chapterIndex;
                    				Toast.makeText(EpubReaderActivity.this, "已到开头", Toast.LENGTH_SHORT).show();
                    				return ret;
                				}
                				chapterIndex--;
                				currentPageIndex = -1;
                				showChapter(chapterIndex);
                			}
                			} else { 
    	                    	// With chapterCount 5 and pageCountInChapter 8, page 7 of chapter
    	                    	// 4 stops here; the event is not passed to the pager, so no turn
    	                    	// starts.
    	                    	if(currentPageIndex == (pageCountInChapter-1)
    	                    	 && chapterIndex == chapterCount-1){
    	                    	Toast.makeText(EpubReaderActivity.this, "已到结尾", Toast.LENGTH_SHORT).show();
    	                    	return ret;
    	                    	}
    	                    	pager.abortAnimation();
    	                    	// This crosses into the next chapter, and the page resets to 0.
    	                    	if(currentPageIndex == (pageCountInChapter-1)){
    	                    		currentPageIndex = 0;
    	                            chapterIndex++;
    	                            // showChapter loads and captures asynchronously, so until the
    	                            // capture is ready the target page is the blank one drawn by
    	                            // loadCurrentChapter.
    	                            showChapter(chapterIndex);
    	                    	} else {
    	                    	currentPageIndex++;
    	                		  Log.i(logTag, "currentIndex="+currentPageIndex+",totalPageCountOfCharpter="+pageCountInChapter);
    	                		drawPage(nextPageCanvas, currentPageIndex);
    	                    	}
    	                    }
                			
                		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                		} else if (e.getAction() == MotionEvent.ACTION_UP) {
                			// This restores the index, bitmap and chapter saved at ACTION_DOWN, so
                			// an abandoned drag leaves the reader on the same page; a chapter
                			// already loaded for the turn is loaded back.
                			if(!pager.isTurnCompleted(e.getX())){
                				currentPageIndex = savedPageIndex;
                			currentPageBitmap = savedBitmap;
                				if (chapterIndex != savedChapterIndex) {
                					chapterIndex = savedChapterIndex;
                					showChapter(chapterIndex);
                				}
                			}
                		}

                    // The pager's handleTouch result is what the listener returns, so the pager
                    // decides whether the event is consumed.
                    ret = pager.handleTouch(e);
                }
                return ret;
            }
        });

    }
    
    /**
     * Reads the whole asset into a buffer sized by available() in one read, then Base64-encodes it
     * so the script text can sit inside a single-quoted JavaScript string; the page decodes it
     * with atob and appends it to head. An IOException is only printed and leaves the page without
     * the script.
     */
    private void injectScriptFromAssets(WebView webView, String fileName) {
        try {
          InputStream stream = webView.getContext().getAssets()
              .open(fileName);
          byte[] buffer = new byte[stream.available()];
          stream.read(buffer);
          stream.close();
          String encoded = Base64.encodeToString(buffer, Base64.DEFAULT);

          webView.loadUrl("javascript:(function() {" +
                  "var parent = document.getElementsByTagName('head').item(0);" +
                  "var script = document.createElement('script');" +
                  "script.type = 'text/javascript';" +
                  // Tell the browser to BASE64-decode the string into your script !!!
                  "script.innerHTML = window.atob('" + encoded + "');" +
                  "parent.appendChild(script)" +
                  "})()");

        } catch (IOException e) {
          e.printStackTrace();
        }
    }
    
    /**
     * The parameter shadows the field, so callers pass the index; it must lie within 0 to
     * pageCountInChapter-1, as get throws otherwise. The chosen slice becomes currentPageBitmap
     * and is drawn through c.
     */
    private void drawPage(Canvas c, int currentPageIndex) {
    	currentPageBitmap = pageBitmaps.get(currentPageIndex);
		pagerFactory.drawBackground(c, currentPageBitmap);
		pager.setBitmaps(firstPageBitmap, secondPageBitmap);
		pager.postInvalidate();
    }
    
    /**
     * Gives the pager a newly allocated, undrawn bitmap as the second page while a chapter loads;
     * each call allocates one.
     */
    private void drawBlankPage(Canvas c) {
    	Bitmap blankBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		pagerFactory.drawBackground(c, blankBitmap);
		pager.setBitmaps(firstPageBitmap, blankBitmap);
		pager.postInvalidate();
    }
    
/**
 * Called by the touch listener on crossing a chapter boundary and when undoing such a crossing.
 */
private void showChapter(int chapterIndex) {
		
		loadPageHtml(webView, loadChapterHtml(chapterIndex));
		loadCurrentChapter();
	}
	
	/**
	 * This Handler is created with the activity on the main thread, so chapter loading here runs
	 * on the UI thread.
	 */
	Handler loadHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	        case MSG_BOOK_LOADED:
	        	// Runs the first chapter load on the UI thread; chapterIndex is still 0 here.
	        	localBook = (LocalBookBean) msg.obj;
	        	chapterCount = localBook.mulu.size();
	        	loadPageHtml(webView, loadChapterHtml(chapterIndex));
	        	loadCurrentChapter();
	            break;
	        default:
	            break;
	        }
	    }
	};
    
    public static Uri pathToUri(String path) {
		File f = new File(path);
		return(f != null) ? Uri.fromFile(f) : null;
	}
    
    	/**
    	 * Finishes the activity if the book file is missing. Otherwise a worker thread unzips the
    	 * book, skipping the unzip when the target folder already exists, parses it with
    	 * XmlPullPaeserUtil and sends MSG_BOOK_LOADED to loadHandler.
    	 */
    	private void openBook(){
    	Log.i("path=", Environment.getExternalStorageDirectory().toString());
		File file = new File(filePath);
		if (!file.exists()) {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		String fileName = file.getName();
		final String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf("."));
		
		String recordsPath = new File(filePath).getParentFile() + "/record";
		// For /sd/books/a.epub and bookId 12, unzipPath is /sd/books/unzip/book12.
		unzipPath = new File(filePath).getParent() + "/unzip/book"+bookId;
		final FileHandler fileHandler = new FileHandler();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!new File(unzipPath).exists()) {
						ZipCommon.unzip(new File(filePath), new File(unzipPath));
					}
					
					localBook = XmlPullPaeserUtil.parseBook(unzipPath);

					Message msg = loadHandler.obtainMessage();
	                msg.obj = localBook;
	                msg.what = MSG_BOOK_LOADED;
	                loadHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
    
	
	/**
	 * 保存阅读记录     
	 */
    private void saveReadRecord(){
        // Builds a record with progress "0", no notes and the current time; rows with the same
        // bookName are deleted before it is saved, so one record stays per name.
        dbUtils = MyApplication.getInstance().getDbUtils();
        HaveReadDBBean haveReadDbBeans = new HaveReadDBBean();
        haveReadDbBeans.setBookName(bookName);
        haveReadDbBeans.setAuthor(author);
        haveReadDbBeans.setCoverImgPath(coverImgUrl);
        haveReadDbBeans.setReadpress("0");
        haveReadDbBeans.setNoteCount(0);
        haveReadDbBeans.setLastReadTime(System.currentTimeMillis());
        try {
            //如果已经存在这本书的阅读记录，先删除记录
            dbUtils.delete(HaveReadDBBean.class, WhereBuilder.b("bookName", "=", bookName));
            dbUtils.saveBindingId(haveReadDbBeans);
        } catch (DbException e) {
            e.printStackTrace();
            Log.i(logTag, "保存HaveReadDBBean到数据库出错");
        }  
    }
    
    @Override
	protected void onStop() {
    	super.onStop();
    	// Saving in onStop records the read time each time the reader leaves the foreground, not
    	// only when it closes.
    	saveReadRecord();
    }
}
