/*
 * Reads an EPUB file through epublib and shows it page by page with a page-turn animation. Each
 * chapter's HTML is loaded into a PaginationWebView, which runs pagination.js. About a second
 * later the WebView is drawn into one bitmap that is a whole number of screens wide, and that
 * bitmap is cut into screen-sized page bitmaps. The touch listener moves pageIndex and
 * chapterIndex and draws the target page onto the back canvas for PageWidget. Crossing a chapter
 * boundary reloads the WebView, and the delayed capture then draws the page that pageIndex
 * selects, where -1 means the chapter's last page.
 */
package com.telnorel.zhg.reader.epub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

import opensourcecode.com.paginationview.PaginationWebView;

/**
 * 阅读页面   可分页WebView 与 书本翻页动画
 */
public class EpubReaderActivity2 extends Activity {
    /**
     * Holds the current chapter's HTML. After the first capture it is invisible, but it is still
     * drawn into bitmaps for each later chapter.
     */
    PaginationWebView webView;
    /**
     * Screen-sized slices of the current chapter only, rebuilt on every capture; pageIndex indexes
     * into it.
     */
    List<Bitmap> pages;
    PageWidget pager;
    LocalBookBean bookBean;// 本地图书实体类
    private int screenWidth;// 屏幕宽
    private int screenHeight;// 屏幕高
    /**
     * The cast truncates a fractional density, so 2.75 becomes 2.
     */
    private int density;// 屏幕密度
    private Book epubBook;// 图书类
    /**
     * Refreshed from the contents list size on every readChapterHtml call; the end-of-book test in
     * the touch listener compares against it.
     */
    private int chapterCount;// 总章节数
    /**
     * May hold -1 between a backward chapter change and the delayed capture, meaning the chapter's
     * last page.
     */
    private int pageIndex;// 当前页在章节中的索引
    private int spineOffset = 0;//偏移量
    public String mimeType = "text/html";
    public String encoding = "UTF-8";
    /**
     * Set by drawPage; the touch listener repaints it onto the front canvas on each press and
     * restores it when a turn is cancelled.
     */
    private Bitmap currentBitmap;// 当前显示图像
    private PagerFactory pagerFactory;
    /**
     * Canvases over bitmapFront and bitmapBack: the front one holds the page being shown, the back
     * one the page being turned to.
     */
    private Canvas canvasFront, canvasBack;
    private ProgressBar progressBar;
    private Bitmap bitmapFront, bitmapBack;
    private int chapterIndex = 0; // 当前正在显示的章节索引
    private int pendingChapter = 0;
    private boolean isLoading = false; // 是否正在加载章节
    private int pagesInChapter = 0; // 一个章节的总页数
    private String logTag;// 日志标签
    /**
     * Chooses initPage for the first delayed capture and nextPage for every later one.
     */
    private boolean firstLoad = true;// 是否第一次加载页面

    private static final int MSG_BOOK_LOADED = 200;// 发消息标识

    // 接收加载完成的本地图书信息
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message other than MSG_BOOK_LOADED is ignored.
            switch (msg.what) {
                case MSG_BOOK_LOADED:
                    bookBean = (LocalBookBean) msg.obj;
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On Lollipop and later a WebView draws only its visible part unless this is called before
        // any WebView is created; captureFullContent needs the whole document drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            PaginationWebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.activity_epub_reader);

        logTag = "9257";
        webView = (PaginationWebView) findViewById(R.id.webview);
        pager = (PageWidget) findViewById(R.id.pager);

        /**
         * 获取手机屏幕
         *
         */
        DisplayMetrics dm = getResources().getDisplayMetrics();

        density = (int) dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // PagerFactory paints page bitmaps onto the front and back canvases through
        // drawBackground.
        pagerFactory = new PagerFactory(getApplicationContext());

        //往复的页面
        bitmapFront = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);// 画布宽，高，颜色（色彩，深度）
        // RGB_565 uses 2 bytes per pixel and has no alpha, half of what ARGB_8888 needs.
        bitmapBack = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        /**
         * 创建画布
         */
        canvasFront = new Canvas(bitmapFront);
        canvasBack = new Canvas(bitmapBack);

        /**
         * 设置一开始现在的图像页面,0 是当前页 1 是下一页
         */
        pager.setBitmaps(bitmapFront, bitmapFront);
        // 图书从 FILE_PATH 指向的 epub 文件读入，翻过章节边界时从中取下一章
        try {
            // A missing FILE_PATH extra or an unreadable file is caught here and only printed.
            epubBook = new EpubReader().readEpub(new FileInputStream(getIntent().getStringExtra("FILE_PATH")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The WebViewClient must be set before the first load so that chapter 0 also gets the
        // pagination script.
        setupWebView();
        loadHtml(webView, readChapterHtml(0));
        // Loading and pagination run asynchronously, so the capture waits for a fixed delay rather
        // than running now.
        scheduleInitialPage();
    }

    /**
     * Returns the HTML of the resource at index in the book's contents list, decoded with that
     * resource's own encoding. A decode or read failure gives an empty string, and an index
     * outside the list makes List.get throw.
     */
    private String readChapterHtml(int index) {
        List<Resource> bookContents = epubBook.getContents();
        // 图书章节总数
        chapterCount = bookContents.size();
        // 取得当前需要获取的章节
        Resource bookContent = bookContents.get(index);
        // 得到当前篇章的字符编码类型
        String charSet = bookContent.getInputEncoding();
        // 图书显示的内容信息
        String data = "";
        try {
            data = new String(bookContent.getData(), charSet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 分页显示先加载整个文档
     * 再把整个文档分页
     * 最后绘制页面Activity
     */
    private void initPage() {
        // Runs once, for chapter 0: hides the WebView, shows the pager, captures and slices the
        // chapter, draws page 0 straight onto the front canvas and only then installs the touch
        // listener.
        Log.i(logTag, "initPage");
        System.out.println(webView.getHeight() + "||" + webView.getWidth());
        System.out.println(webView.getContentHeight() + "||" + webView.getWidth());
        webView.setVisibility(View.INVISIBLE);
        pager.setVisibility(View.VISIBLE);
        Log.i("4306", "webView.getHeight():" + webView.getHeight() + ",webView.getWidth():" + webView.getWidth() + ",webView.getContentHeight():" + (webView.getContentHeight() * webView.getScale()));
        Bitmap content = captureFullContent();
        // The old list is emptied before splitIntoPages builds a new one.
        if (pages != null) {
            pages.clear();
        }

        pages = splitIntoPages(content);
        pagesInChapter = pages.size();
        Log.i(logTag, "totalPageCountOfCharpter=" + pagesInChapter);

        drawPage(canvasFront, 0);
        // Installed only after pagesInChapter is known, because the listener reads it when it is
        // created.
        setupTouchListener();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after every chapter load other than the first. It rebuilds the pages and draws the
     * chosen page on the back canvas as the target of the turn already started.
     */
    private void nextPage() {
        Log.i(logTag, "nextpage");
        Bitmap content = captureFullContent();
        if (pages != null) {
            pages.clear();
        }

        pages = splitIntoPages(content);
        pagesInChapter = pages.size();
        Log.i(logTag, "totalPageCountOfCharpter=" + pagesInChapter);
        // A step back into this chapter (-1) lands on its last page.
        if (pageIndex < 0) {
            pageIndex = pagesInChapter - 1;
        }

        drawPage(canvasBack, pageIndex);
    }

    //延迟handle初始化第一页
    private void scheduleInitialPage() {
        // Posted to a Handler made on the UI thread, so the capture also runs there, where the
        // WebView may be touched. The delay is fixed and not tied to onPageFinished.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //第一次加载整个html页面
                if (firstLoad) {
                    initPage();
                    firstLoad = false;
                } else {
                    nextPage();
                }
            }
        }, 1000);  // 预留1000ms时间来加载页面
    }

    // 创建全屏的Bitmap 图像
    private Bitmap createScreenBitmap() {
        // A capture of only what is laid out on one screen; captureFullContent returns it when the
        // full-size bitmap cannot be allocated.
        Bitmap bm = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        canvas.drawBitmap(bm, screenWidth, screenHeight, paint);
        webView.draw(canvas);
        return bm;
    }

    /**
     * 加载得到完整的webView图像
     *
     * @return
     */
    private Bitmap captureFullContent() {
        Bitmap imgScreen = createScreenBitmap();
        // Measuring with UNSPECIFIED in both directions lets the WebView report its full content
        // size, and layout applies that size so the later draw covers all of it.
        webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        webView.setDrawingCacheEnabled(true);// 开启webview的画图缓冲区
        webView.buildDrawingCache();
        int picw = webView.getMeasuredWidth();
        int pich = webView.getMeasuredHeight();// 获取webview的高宽
        Bitmap bmp = null;
        try {
            // The full-content bitmap can span many screens. At RGB_565's 2 bytes per pixel, 3240
            // x 1920 takes 12,441,600 bytes, about 11.9 MB. Its width is rounded up to whole
            // screens, so a last page narrower than the screen is kept, on white.
            bmp = Bitmap.createBitmap((picw + screenWidth - 1) / screenWidth * screenWidth, pich, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.i(logTag, "内存溢出！！！");
            // Without room for the whole chapter, the screen-sized capture gives its first page.
            return imgScreen;
        }

        Canvas canvas = new Canvas(bmp);// 用Bitmap创建画布
        // The white fill shows wherever the rounded-up width goes past the content.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        canvas.drawBitmap(bmp, 0, webView.getMeasuredHeight(), paint);

        // Draws the WebView at the measured size from the layout step above.
        webView.draw(canvas);// 把webview画进Bitmap中

        Log.i("4305", "webView.getHeight():" + webView.getHeight() + ",webView.getWidth():" + webView.getWidth() + ",webView.getContentHeight():" + webView.getContentHeight() * webView.getScale());
        return bmp;

    }

    /**
     * 把整张Bitmap按屏幕宽度切分为多页
     * * @param bitmap
     *
     * @return
     */
    private List<Bitmap> splitIntoPages(Bitmap bitmap) {
        // Cuts the bitmap left to right into screen-sized slices; slice i starts at x = i *
        // screenWidth.
        int totalWidth = bitmap.getWidth();
        Log.i(logTag, "totalWidth=" + totalWidth);
        int partWidth = screenWidth; // 宽度
        int partHeight = screenHeight; // 高度
        // The capture is whole screens wide, so every page is a full screen. For example, a chapter
        // 3500 px wide on a 1080 px screen is captured 4320 px wide and gives 4 pages.
        int pageCount = totalWidth / partWidth;

        List<Bitmap> pageList = new ArrayList<Bitmap>();
        for (int i = 0; i < pageCount; i++) {

            // Each slice takes only the top screenHeight rows of the capture, starting at y = 0.
            Bitmap tmp = Bitmap.createBitmap(bitmap, i * partWidth, 0, partWidth, partHeight);
            pageList.add(tmp);

        }
        return pageList;

    }

    /**
     * 初使化WebView
     */
    private void setupWebView() {
        webView.getSettings();
        webView.setHorizontalScrollBarEnabled(false);//设置水平不可见
        webView.setVerticalScrollBarEnabled(false);//设置垂直线不可见
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished fires for every loadHtml, so each chapter gets pagination.js and
                // then a call to its paginationmode() function.
                injectScriptFromAsset(view, "pagination.js");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript exists from KitKat; older versions run the call as a
                    // javascript: URL. The returned value is not used.
                    view.evaluateJavascript("paginationmode()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            handleValue(value);
                        }

                        public void handleValue(String jsonValue) {

                        }
                    });
                } else {
                    view.loadUrl("javascript:paginationmode()");
                }
            }
        });

    }

    private void loadHtml(WebView webView, String data) {
        webView.loadDataWithBaseURL("file://", data, mimeType, encoding, "");
    }

    /**
     * 给pager 数据页面
     */
    private void setupTouchListener() {
        pager.setOnTouchListener(new View.OnTouchListener() {
            private int initialPageCount = pagesInChapter;
            private int savedPageIndex = 0;// 按下时的索引
            private int savedChapterIndex = 0;// 按下时的章节
            private Bitmap savedBitmap = null;// 按下时的位图

            public boolean onTouch(View v, MotionEvent e) {
                // Only the pager's own events are handled; anything else returns false.
                if (v == pager) {
                    // All page and chapter bookkeeping happens on press, so move events only drive
                    // the animation.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        pager.setTouchStart(e.getX(), e.getY());// 记录触摸点
                        savedBitmap = currentBitmap;
                        savedPageIndex = pageIndex;
                        savedChapterIndex = chapterIndex;
                        // 画前一页
                        pagerFactory.drawBackground(canvasFront, currentBitmap);
                        // 点击在左半屏幕是向前翻页
                        if (pager.isTurningBackward()) {
                            pager.abortAnimation();

                            // For example, on page 0 this gives -1, which falls through to the
                            // previous-chapter branch below.
                            pageIndex = pageIndex - 1;
                            if (pageIndex >= 0) {
                                drawPage(canvasBack, pageIndex);
                            } else {
                                // 向前翻页
                                pageIndex = pageIndex < 0 ? 0 : pageIndex;
                                // At chapter 0 there is nothing earlier. Returning false skips
                                // handleTouch, so no animation starts.
                                if (chapterIndex <= 0) {
                                    chapterIndex = chapterIndex < 0 ? 0 : chapterIndex;
                                    Toast.makeText(EpubReaderActivity2.this, "已到开头", Toast.LENGTH_SHORT).show();
                                    return false;
                                } else {
                                    chapterIndex = chapterIndex - 1;
                                    // 上一个章节: its last page, which nextPage picks once the
                                    // chapter is split
                                    pageIndex = -1;
                                    // The back canvas keeps its old content until the delayed
                                    // nextPage runs, about a second later.
                                    loadChapter(chapterIndex);
                                }
                            }

                        } else {
                            // The book ends only on the last page of the last chapter. With 5
                            // chapters and 4 pages in each, that is pageIndex 3 and chapterIndex
                            // 4.
                            if (pageIndex == pagesInChapter - 1 && chapterIndex == chapterCount - 1) {
                                Toast.makeText(EpubReaderActivity2.this, "已到结尾", Toast.LENGTH_SHORT).show();
                                return false;
                            } else {
                                pager.abortAnimation();
                                // On the chapter's last page, a forward turn moves to page 0 of
                                // the next chapter.
                                if (pageIndex == pagesInChapter - 1) {
                                    // 下一个章节
                                    pageIndex = 0;
                                    chapterIndex = chapterIndex + 1;
                                    loadChapter(chapterIndex);

                                } else {
                                    // For an inner page the next slice is already in pages, so it
                                    // is drawn at once.
                                    pageIndex++;
                                    Log.i(logTag, "currentIndex=" + pageIndex + ",totalPageCountOfCharpter=" + pagesInChapter);
                                    drawPage(canvasBack, pageIndex);
                                }

                            }
                        }
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {
                        // 翻页未完成时恢复原来的页；翻页时已载入的章节换回原来的章节
                        if (!pager.isTurnCompleted(e.getX())) {
                            // Undoes the press-time change when the turn did not complete.
                            pageIndex = savedPageIndex;
                            currentBitmap = savedBitmap;
                            // If the press had loaded another chapter, the original one is loaded
                            // again, and the delayed nextPage then redraws savedPageIndex.
                            if (chapterIndex != savedChapterIndex) {
                                chapterIndex = savedChapterIndex;
                                loadChapter(chapterIndex);
                            }
                        }
                    }
                    // Every handled event, after the bookkeeping above, goes to the pager, and its
                    // return value becomes this listener's result.
                    return pager.handleTouch(e);
                }
                return false;
            }

        });
    }

    /**
     * 从assets读取脚本并注入到页面
     *
     * @param view
     * @param assetName
     */
    private void injectScriptFromAsset(WebView view, String assetName) {
        try {
            InputStream input;
            // Reads the script from the app's assets into a byte buffer sized by available().
            input = view.getContext().getAssets().open(assetName);

            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            // The script bytes go into the page base64-encoded, are decoded by atob and are added
            // to the head as an inline script element.
            view.loadUrl("javascript:(function() {"
                    + "var parent = document.getElementsByTagName('head').item(0);"
                    + "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    + "script.innerHTML = window.atob('" + Base64.encodeToString(buffer, Base64.DEFAULT) + "');"
                    + "parent.appendChild(script)" + "})()");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 画翻动的页
    private void drawPage(Canvas canvas, int currentIndex) {
        // pages.get throws if the index is outside the current chapter's slices.
        Bitmap bitmap = pages.get(currentIndex);
        currentBitmap = bitmap;
        pagerFactory.drawBackground(canvas, bitmap);

        // The pager always gets both bitmaps, whichever canvas was painted.
        pager.setBitmaps(bitmapFront, bitmapBack);// 设置当前页与下一页的位图
        pager.postInvalidate();
    }

    // 加载新章节
    private void loadChapter(final int index) {
        // Since firstLoad is false by now, the scheduled capture calls nextPage, which draws the
        // page set by pageIndex.
        String data = readChapterHtml(index);
        loadHtml(webView, data);
        scheduleInitialPage();
    }


}
