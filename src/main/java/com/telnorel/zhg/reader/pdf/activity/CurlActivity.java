/*
 * Shows a PDF as a paged reader: MuPDF opens the file on a pool thread, then the reader view and
 * the menu/outline view are built on the UI thread. A page is shown through gotoPage or
 * requestPage into loadPageBitmap, which either asks LoadPageSize for the page size (its callback
 * re-enters loadPageBitmap) or scales the size to the screen and starts an AsyncTask that renders
 * the bitmap into pageHolders, keyed by page index. Once the current page is rendered, its two
 * neighbours are requested, and the cache is trimmed past ten entries. Zoomed regions are drawn as
 * four tiles by a separate HD task that the reader view asks for through loadPart. finish computes
 * the read percentage, and onStop stores it with the book details.
 */
package com.telnorel.zhg.reader.pdf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.MuPDFCore;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.HaveReadDBBean;
import com.telnorel.zhg.reader.pdf.handler.ILoadPageSize;
import com.telnorel.zhg.reader.pdf.handler.LoadPageSize;
import com.telnorel.zhg.reader.pdf.handler.PDFHDPageBean;
import com.telnorel.zhg.reader.pdf.utils.PDFPreferencesData;
import com.telnorel.zhg.reader.pdf.utils.ThreadPoolExecutorUtil;
import com.telnorel.zhg.reader.pdf.utils.ToastUtil;
import com.telnorel.zhg.reader.pdf.view.PDFBitmapHolder;
import com.telnorel.zhg.reader.pdf.view.PDFOutUIView;
import com.telnorel.zhg.reader.pdf.view.PDFReaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * PDF阅读界面
 */

public class CurlActivity extends Activity implements PDFReaderView.IRedraw {

    /**
     * Path of the PDF from the "FILE_PATH" extra; it is handed to MuPDFCore.
     */
    private String filePath;
    private String TAG = "CurlActivity";
    /**
     * 应用的Activity
     */
    private Activity activity;

    /**
     * 书名
     */
    private String bookName;

    /**
     * Read from the "isBratevel" extra; prepareFile is the only method that tests it.
     */
    private boolean bratevelEnabled = true;
    /**
     * PDF开始显示的页码
     */
    private int pageIndex;

    private String coverUrl;
    private String bookId;
    /**
     * Set when the document cannot be opened or has no pages; finish then sets result code 10001.
     */
    private boolean reloadRequested;
    private String author;
    private DbUtils dbUtils;

    /**
     * 菜单和目录界面
     */
    private PDFOutUIView outlineView;

    /**
     * PDF显示的根View
     */
    private PDFReaderView readerView;

    /**
     * Created on a pool thread (openCore and createCore both assign it) and read on the UI thread
     * and in render tasks; it is null until opened and after onDestroy, so the render paths check
     * it first.
     */
    private MuPDFCore core;

    /**
     * 读取PDF的大小
     */
    private LoadPageSize pageSizeLoader;

    /**
     * pdf的页数
     */
    private int totalPages;

    /**
     * 普通页面渲染任务
     */
    private AsyncTask<Void, Void, PDFBitmapHolder> pageRenderTask;

    /**
     * MuPDF渲染用的cookie
     */
    private MuPDFCore.Cookie cookie;

    /**
     * 清晰异步工作
     */
    private AsyncTask<Void, Void, List<PDFHDPageBean>> hdRenderTask;
    /**
     * PDF的菜单栏和Head栏
     */
    RelativeLayout menuLayout, headLayout;

    /**
     * 算阅读进度
     */
    private float readProgress;

    /**
     * Rendered page bitmaps keyed by page index; entries are recycled when trimPageCache drops
     * them and in clearPageHolders.
     */
    private SparseArray<PDFBitmapHolder> pageHolders = new SparseArray<>();
    /**
     * Placeholder returned for any page not yet in pageHolders; it carries the white screen-sized
     * bitmap and the last rect computed in loadPageBitmap.
     */
    private PDFBitmapHolder emptyHolder = new PDFBitmapHolder();

    private int screenWidth;
    private int screenHeight;
    private Bitmap blankBitmap;

    private RelativeLayout contentLayout;

    boolean pendingFlag = false;
    /**
     * Built during construction on the main thread, so posted runnables run on the UI thread.
     */
    Handler uiHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        activity = this;
        setContentView(R.layout.activity_curl);

        //得到传来的图书信息
        Intent intent = getIntent();
        // Book details from the launching intent; bookName also keys the read record and bookId
        // keys the preference flag.
        Bundle data = intent.getExtras();
        filePath = data.getString("FILE_PATH");
        bookId = data.getString("BOOKID");
        bookName = data.getString("NAME");
        coverUrl = data.getString("IMG_URL");
        author = data.getString("AUTHOR");

        // The start page defaults to 0, and isBratevel defaults to true.
        pageIndex = intent.getIntExtra("PAGE", 0);
        bratevelEnabled =intent.getBooleanExtra("isBratevel",true);

        // Screen size in pixels, used for the blank bitmap and as the bounds in computePageRect.
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;

        // One full-screen ARGB_8888 bitmap, 4 bytes a pixel, for example 1080x1920 gives 8,294,400
        // bytes.
        blankBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        blankBitmap.eraseColor(Color.WHITE);

        emptyHolder.setBitmap(blankBitmap);

        // The core is opened off the UI thread. The reader is then built back on the UI thread
        // through uiHandler, unless the screen was left meanwhile; a core opened after
        // onDestroy is released here.
        ThreadPoolExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                // openCore both returns the core and assigns the field; it may return null after
                // its retry.
                core = openCore(filePath);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isFinishing guards setupReader, which touches views and would act on a
                        // closing screen.
                        if (!isFinishing()) {
                            setupReader();
                        } else if (isDestroyed() && core != null) {
                            core.onDestroy();
                            core = null;
                        }
                    }
                });
            }
        });


    }

    private void setupReader() {
        // A missing core or an empty document ends the screen at once with a prompt to download
        // again.
        if (core==null ||core.countPages()==0){
            ToastUtil.showToast(this, "请重新下载！");
            reloadRequested = true;
            this.finish();
        }else {
            totalPages = core.countPages();

            // When a page size arrives, the callback re-enters loadPageBitmap for that page, so
            // the size request and the render form one chain.
            pageSizeLoader = new LoadPageSize(core, new ILoadPageSize() {
                @Override
                public void onPageSizeLoaded(int index, PointF pageSize) {
                    loadPageBitmap(index);
                }
            });

            contentLayout = (RelativeLayout) this.findViewById(R.id.act_curl_content_ll);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            readerView = new PDFReaderView(activity){
                @Override
                public int getTotalPage() {
                    return totalPages;
                }

                @Override
                public PDFBitmapHolder getPageHolder(int page) {
                    // Uncached pages get the shared blank holder, so the view never receives null.
                    PDFBitmapHolder h = pageHolders.get(page);
                    if (null == h)
                    {
                        return emptyHolder;
                    }
                    return h;
                }

                @Override
                public void onPageChanged(int page) {
                    // A page with a cached bitmap is shown at once and its neighbours are
                    // prefetched; otherwise gotoPage starts a render.
                    PDFBitmapHolder h = pageHolders.get(page);
                    if (null == h || null == h.getBitmap())
                    {
                        gotoPage(page);
                    }else
                    {
                        readerView.showPage(page, h.rect);
                        readerView.setNormalPDFBp(h);

                        // Out-of-range neighbours are dropped by loadPageBitmap's range check, for
                        // example page 0 asks for page -1 and nothing happens.
                        if (null == pageHolders.get(page + 1)) {
                            requestPage(page + 1);
                        }

                        if (null == pageHolders.get(page - 1)) {
                            requestPage(page - 1);
                        }
                    }
                    outlineView.setCurrentPageIndex(page);
                }
            };

            readerView.setIRedraw(this);

            menuLayout = (RelativeLayout) this.findViewById(R.id.at_pdf_menu_rl);
            outlineView = new PDFOutUIView(CurlActivity.this, null) {
            };

            outlineView.setCatalogData(core.getOutline());
            outlineView.setBookName(bookName);
            outlineView.setCurrentPageIndex(pageIndex);
            outlineView.setTotalPageCount(totalPages);

            RelativeLayout.LayoutParams menulp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            menuLayout.addView(outlineView,menulp);

            contentLayout.addView(readerView, lp);
            bindHeadLayout();
            gotoPage(pageIndex);
            // The per-book flag stays false while the book is open; finish sets it to true, and
            // openCore calls prepareFile when it finds it true.
            PDFPreferencesData.setBoolean(CurlActivity.this, bookId, false);
        }

    }
    /**
     * 绑定头部栏
     */
    private void bindHeadLayout() {
        headLayout = (RelativeLayout) this.findViewById(R.id.head_layout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    /**
     * 点击PDF中间时切换菜单的显示
     */
    @Override
    public void onCenterTap() {
        // setFullscreen runs again after each toggle so the immersive flags are reapplied.
        outlineView.setMenuVisible(!outlineView.getMenuVisibleStatus());
        setFullscreen();
    }


    /**
     * 打开PDF文件,创建失败时再试一次
     */
    private MuPDFCore openCore(String filePath) {
        if (PDFPreferencesData.getBoolean2(CurlActivity.this, bookId)) {
            prepareFile(this.filePath);

        }
        core = createCore(filePath);

        // One retry after calling prepareFile; if both attempts throw, null is returned and
        // setupReader ends the screen.
        if (null == core)//创建的时候可能就有异常
        {
            prepareFile(this.filePath);
            core = createCore(filePath);//再创建一次core
        }

        Log.e("mg", "core: " + core);
        return core;
    }

    /**
     * 在这里没啥用处
     *
     * @param path 文件路径
     */
    public void prepareFile(String path) {
        if (!bratevelEnabled) {
        } else {
        }

    }


    /**
     * 创建MuPDFCore对象
     *
     * @param filePath
     * @return
     */
    private MuPDFCore createCore(String filePath) {
        try {
            // Any exception from opening the file is printed and turned into a null result.
            core = new MuPDFCore(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return core;
    }

    /**
     * 沉浸式全屏
     */
    @SuppressLint("NewApi")
    private void setFullscreen() {
        // SYSTEM_UI_FLAG_IMMERSIVE exists from API 19 (KitKat); on older versions the window is
        // left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // Hide the status bar and the navigation bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // outlineView is null until setupReader has run, so nothing is saved before that.
        if (null != outlineView)
            outState.putInt("CURRENT_PAGE_INDEX", outlineView.getCurrentPageIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt gives 0 when the key is absent.
        pageIndex = savedInstanceState.getInt("CURRENT_PAGE_INDEX");
        if (null != outlineView)
            outlineView.setCurrentPageIndex(pageIndex);
        // Before setupReader has run, totalPages is 0, so gotoPage's range check makes this call
        // do nothing.
        gotoPage(pageIndex);
    }

    @Override
    public void finish() {
        // Normal and HD render tasks are cancelled before the progress is computed and the bitmaps
        // are released.
        cancelPageTask();
        onResetView();
        if (core != null && readerView != null) {
            int viewPageIndex = readerView.getCurentPage();
            int pageIndex = viewPageIndex;
            int pageCount = core.countSinglePages();
            // In two-page display, view page n (n >= 1) maps to single page 1 + 2(n - 1); for
            // example view page 3 becomes index 5, page number 6.
            if ((core.getDisplayPages() == 2)
                    && (viewPageIndex >= 1)) {
                pageIndex = 1 + 2 * (viewPageIndex - 1);
            }
            int pageNumber = pageIndex + 1;
            // Clamps the page number into 0..pageCount.
            int pagesRead = Math.max(0, Math.min(pageCount, pageNumber));

            // For example 6 of 39 pages gives 15.3846, times ten rounds to 154, so the stored
            // value is 15.4.
            readProgress = 100f * pagesRead / pageCount;
            // 保留一位小数
            readProgress = Math.round(readProgress * 10.0f) / 10f;
        }

        if (!PDFPreferencesData.getBoolean2(CurlActivity.this, bookId)) {
            prepareFile(this.filePath);
            PDFPreferencesData.setBoolean(CurlActivity.this, bookId, true);
        }
        // The slide animation and queued messages on the reader's handler are stopped before the
        // page bitmaps are recycled below.
        if (null!=readerView) {
            readerView.cancelSlide();
            readerView.getSlideHandler().removeCallbacksAndMessages(null);
        }

        clearPageHolders();

        if (reloadRequested) {
            //  CurlActivity取消
            setResult(10001);
        }
        super.finish();
    }

    private void clearPageHolders() {
        // Recycles every cached bitmap and clears its rect, then empties the map.
        int sz = pageHolders.size();
        for (int i = 0; i < sz; i++)
        {
            PDFBitmapHolder h = pageHolders.valueAt(i);
            if (null != h)
            {
                h.recycle();
                h.clearRect();
            }
        }
        pageHolders.clear();
    }
    /**
     * 跳转到指定页
     *
     * @param page PDF页号
     */
    public void gotoPage(int page) {
        // Pages outside 0..totalPages-1 are ignored.
        if (page >= 0 && page < totalPages) {
            readerView.showPage(page, null);
            // When the view has moved to this page, pending page and HD tasks are cancelled and
            // the view's bitmaps are dropped before the new render starts.
            if (readerView.getCurentPage() == page) {
                cancelPageTask();
                onResetView();
                cancelAndRecycle();
            }
            requestPage(page);
        }
    }

    /**
     * 取消页面尺寸加载并回收阅读视图
     */
    public void cancelAndRecycle() {
        pageSizeLoader.cancelAll(false);
        this.readerView.recycle(true);
    }


    /**
     * 加载指定页
     */
    public void requestPage(int targetPageNumber) {
        loadPageBitmap(targetPageNumber);
    }

    private void loadPageBitmap(int targetPageNumber) {
        // Without a cached size, the size is requested and the page is rendered later through the
        // loader's callback.
        if (targetPageNumber >= 0 && targetPageNumber < totalPages) {
            PointF pageSz = pageSizeLoader.getCachedPageSize(targetPageNumber);
            if (null == pageSz) {

                pageSizeLoader.requestPageSize(targetPageNumber);
            } else {

                RectF rect = computePageRect(pageSz);
                // The placeholder takes the newest computed rect, so the blank page is laid out
                // with that size.
                emptyHolder.rect = rect;
                renderPage(targetPageNumber, rect, pageSz);
            }
        }
    }

    /**
     * 异步渲染指定页
     */
    public void renderPage(final int pageIndex, final RectF rect, final PointF pageSize) {
        // A null or empty rect sends the page back through loadPageBitmap instead of rendering.
        if (null == rect || rect.isEmpty()) {
            loadPageBitmap(pageIndex);
            return;
        }
        // pageRenderTask holds only the newest task, so a render for the current page cancels the
        // previous one while neighbour renders just replace the reference.
        if (readerView.getCurentPage() == pageIndex) {
            cancelPageTask();
        }
        pageRenderTask = new AsyncTask<Void, Void, PDFBitmapHolder>() {
            @Override
            protected PDFBitmapHolder doInBackground(Void... params) {
                return loadInBackground();
            }

            @Override
            protected void onPostExecute(PDFBitmapHolder pdHolder) {
                showHolder(pdHolder);
            }

            protected PDFBitmapHolder loadInBackground(Void... params) {
                if (isCancelled() || core == null) {
                    return null;
                }
                return renderHolder(pageIndex, rect, cookie);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The cookie is created lazily on the UI thread and is shared by every page and HD
                // render.
                if (null == cookie && null != core) {
                    cookie = core.getCookie();
                }
            }

            protected void showHolder(PDFBitmapHolder pdHolder) {
                // Only results that carry a bitmap are cached, with the trim done before the
                // insert.
                if (null != pdHolder && null != pdHolder.getBitmap()) {
                    trimPageCache();
                    pdHolder.rect = rect;
                    pageHolders.put(pageIndex, pdHolder);
                }
                if (!isCancelled()) {
                    int curPage = readerView.getCurentPage();
                    // Only the current page is put on screen and triggers neighbour requests;
                    // neighbour results are cached without requesting further pages.
                    if (pageIndex == curPage) {
                        readerView.showPage(pageIndex, rect);
                        readerView.setNormalPDFBp(pdHolder);

                        if (null == pageHolders.get(pageIndex + 1)) {
                            requestPage(pageIndex + 1);
                        }

                        if (null == pageHolders.get(pageIndex - 1)) {
                            requestPage(pageIndex - 1);
                        }
                    }
                }
            }
        };
        // execute queues the task on AsyncTask's serial executor, so page renders run one after
        // another.
        pageRenderTask.execute();
    }

    private void trimPageCache() {
        int sz = pageHolders.size();
        // With more than ten entries, holders five or more pages from the current page are
        // recycled; for example with page 20 current and keys 12 to 23 cached, keys 12 to 15 go
        // and eight remain.
        if (sz > 10) {
            for (int i = 0; i < sz && i < pageHolders.size(); i++) {
                int key = pageHolders.keyAt(i);
                if (Math.abs(readerView.getCurentPage() - key) >= 5) {
                    PDFBitmapHolder h = pageHolders.valueAt(i);
                    if (null != h) {
                        h.recycle();
                        h.clearRect();
                        // removeAt shifts later entries down, so i is stepped back and the loop
                        // bound also checks the shrinking size.
                        pageHolders.removeAt(i--);
                    }
                }
            }
        }
    }

    protected PDFBitmapHolder renderHolder(int pageIndex, RectF rect, MuPDFCore.Cookie cookie) {
        // The whole page is drawn at the scaled size, with the patch covering the full area from
        // (0,0).
        Bitmap bm = drawPage(pageIndex, (int) rect.width(), (int) rect.height(), 0, 0, (int) rect.width(), (int) rect.height(), cookie);

        PDFBitmapHolder holder = new PDFBitmapHolder();
        holder.setBitmap(bm);
        return holder;
    }

    protected Bitmap drawPage(int pageIndex, int sizeX, int sizeY, int patchX, int patchY, int patchWidth,
                              int patchHeight, MuPDFCore.Cookie cookie) {
        // A null core gives a null bitmap, which showHolder does not cache.
        return core == null ? null : core.drawPage(pageIndex, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight, cookie);
    }

    /**
     * 按屏幕大小等比缩放页面
     *
     * @param pageSize 页面尺寸
     * @return
     */
    public RectF computePageRect(PointF pageSize) {
        RectF rectMax = new RectF();

        // The smaller of the two ratios is the scale that fits the page inside the screen; for
        // example a 600x800 page on a 1200x1920 screen gives 2.0 and 2.4, so 2.0 and 1200x1600.
        float deltaY = screenHeight / pageSize.y;

        float deltaX = screenWidth / pageSize.x;
        deltaY = Math.min(deltaX, deltaY);

        Point size = new Point((int) (pageSize.x * deltaY), (int) (pageSize.y * deltaY));
        // (0,0)点在左上角
        rectMax.set(0, 0, size.x, size.y);
        return rectMax;
    }

    /**
     * 取消当前页面的渲染任务
     */
    public void cancelPageTask() {
        if (pageRenderTask != null) {
            pageRenderTask.cancel(true);
        }
        pageRenderTask = null;
    }

    /**
     * （HD）：清晰的
     * 不是偶数可等分的。。
     *
     * @param rect
     * @param size
     * @return
     */
    public Rect[] splitRect(Rect rect, int size) {
        Rect[] rectArr = new Rect[size];
        // An odd or non-positive size returns an array of nulls.
        if (size % 2 != 0 || size <= 0) {
            return rectArr;
        }
        // rows is the floor of the square root and columns is size/rows; size 4 gives 2 by 2 and
        // size 6 gives 2 by 3.
        int rows = (int) Math.sqrt(size);
        int columns = size / rows;

        int dx = rect.left;
        int dy = rect.top;

        // For (0,0,1000,800) split into 4, tiles are 500x400 and index y + x*columns orders them
        // (0,0), (0,400), (500,0), (500,400) by top-left corner.
        int localRectWidth = (rect.right - rect.left) / rows;
        int localRectHeight = (rect.bottom - rect.top) / columns;

        for (int x = 0; x < rows; ++x) {
            for (int y = 0; y < columns; ++y) {
                Rect bounds = new Rect(x * localRectWidth + dx, y * localRectHeight + dy, (x + 1) * localRectWidth + dx,
                        (y + 1) * localRectHeight + dy);

                rectArr[y + x * columns] = bounds;
            }
        }
        return rectArr;
    }

    /**
     * Region of the newest HD request; it is written on the background thread and read in
     * onPostExecute.
     */
    private Rect hdRect = new Rect();

    /**
     * 拖动或清晰
     *
     * @param pageIndex
     * @param rect
     */
    public void startHdLoad(final int pageIndex, final Rect rect, final int sx, final int sy) {
        // A zoom request cancels the normal page task and any earlier HD task before starting.
        cancelPageTask();
        onResetView();
        hdRenderTask = new AsyncTask<Void, Void, List<PDFHDPageBean>>() {
            @Override
            protected List<PDFHDPageBean> doInBackground(Void... params) {
                return loadHdInBackground();
            }

            @Override
            protected void onPostExecute(List<PDFHDPageBean> hdBeans) {
                showHdResult(hdBeans);
            }

            protected List<PDFHDPageBean> loadHdInBackground(Void... params) {
                Log.d("HQBitmap", "startLoadHdTask doInBackground ");
                hdRect.set(rect);
                Rect[] chopped = splitRect(rect, 4);
                List<PDFHDPageBean> holders = new ArrayList<PDFHDPageBean>();
                // A cancel stops the loop early, so the list may hold fewer than four tiles.
                for (int i = 0; i < chopped.length && !isCancelled(); i++) {
                    Rect bound = chopped[i];
                    // Each tile is drawn from the page at the full zoomed size sx by sy, with the
                    // tile as the patch, so the tiles together cover the requested region at that
                    // zoom.
                    Bitmap bm = drawPage(pageIndex, sx, sy, bound.left, bound.top, bound.width(), bound.height(), cookie);
                    PDFHDPageBean bean = new PDFHDPageBean();

                    PDFBitmapHolder holder = new PDFBitmapHolder();
                    holder.setBitmap(bm);

                    bean.setBounds(chopped[i]);
                    bean.setHolder(holder);
                    holders.add(bean);
                }
                return holders;
            }


            @Override
            protected void onPreExecute() {
                if (null == cookie && null != core) {
                    cookie = core.getCookie();
                }
            }

            protected void showHdResult(List<PDFHDPageBean> results) {
                // Tiles of a cancelled request for the current region are released and the view's
                // pending region is cleared.
                if (isCancelled() && hdRect.equals(rect)) {
                    recycleHdPages(results);
                    readerView.clearLoadRect();
                    return;
                }
                // Tiles are handed to the view only while it still shows the requested page.
                if (pageIndex == readerView.getCurentPage()) {
                    readerView.setHdPages(results, hdRect);
                }
            }
        };
        hdRenderTask.execute();
    }

    public void recycleHdPages(List<PDFHDPageBean> results) {
        // A null list is accepted; each bean releases its own bitmap.
        if (null != results) {
            for (PDFHDPageBean b : results) {
                b.release();
            }
        }
    }

    @Override
    public void loadPart(Rect rect, int sx, int sy, int pageIndex) {
        // The reader view asks for a sharp region here after zoom or drag.
        startHdLoad(pageIndex, rect, sx, sy);
    }

    @Override
    public void onPageDragLeft(int pageIndex) {
    }

    @Override
    public void onPageDragRight(int pageIndex) {
    }

    @Override
    public void onPageDragUp(int pageIndex) {
    }

    @Override
    public void onPageDragDown(int pageIndex) {
    }

    @Override
    public void onResetView() {
        // Cancels and forgets the HD task; called before each page change and each new HD load.
        if (hdRenderTask != null) {
            hdRenderTask.cancel(true);
        }
        hdRenderTask = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        //PDF的阅读记录(进度)到数据库中
        // Only finish computes the progress, so a screen stopped without finishing keeps the
        // stored record.
        if (isFinishing()) {
            saveReadRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native document; a core opened after this point is released by the runnable
        // posted in onCreate.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
    }

    /**
     * 保存阅读记录
     */
    private void saveReadRecord() {

        // The database helper comes from the application object.
        dbUtils = MyApplication.getInstance().getDbUtils();
        HaveReadDBBean readDBBean = new HaveReadDBBean();
        readDBBean.setBookName(bookName);
        readDBBean.setAuthor(author);
        readDBBean.setCoverImgPath(coverUrl);

        // The record is stored with a note count of 0 and the current time in milliseconds.
        readDBBean.setNoteCount(0);

        readDBBean.setReadpress(readProgress + "");
        readDBBean.setLastReadTime(System.currentTimeMillis());

        try {
            // Deleting by book name, then inserting, keeps one record per book name. The progress
            // is stored as text, for example "15.4", as finish has computed it.
            dbUtils.delete(HaveReadDBBean.class, WhereBuilder.b("bookName", "=", bookName));
            dbUtils.saveBindingId(readDBBean);
        } catch (DbException e) {
            e.printStackTrace();
            Log.i(TAG, "保存HaveReadDBBean到数据库出错");
        }
    }

}
