/*
 * Renders one PDF page as a bitmap with pan, pinch and double-tap zoom, asks a listener for
 * high-resolution tiles of the visible area, and animates a page-curl turn to the neighbouring
 * page. Every touch goes to the GestureDetector first, then to freehand strokes when drawing is
 * enabled, to the page-turn path when the press lands in a side zone, or otherwise to drag and
 * pinch handling that rescales zoomRect and moves the scroll offset. During a turn, dragX and
 * dragY hold the turn point; onDraw turns it into fold and back clip paths, and SlideHandler steps
 * the release animation until onPageChanged reports the new page. Tile requests go out through
 * IRedraw.loadPart with loadRect recorded, and setHdPages accepts only a reply whose rect still
 * equals loadRect. onSizeChanged sets the zones, sizes and regions that touch handling and onDraw
 * read.
 */
package com.telnorel.zhg.reader.pdf.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.artifex.mupdfdemo.LinkInfo;
import com.telnorel.zhg.reader.pdf.handler.PDFHDPageBean;
import com.telnorel.zhg.reader.pdf.handler.PDFPVPageBean;

import java.util.ArrayList;
import java.util.List;

public abstract class PDFReaderViewBase extends View {
    /**
     * Values for touchState: idle between gestures, one-finger drag, or two-finger pinch.
     * setHdPages drops tiles while the state is the pinch value and only reschedules a load when
     * idle.
     */
    private final int modeIdle = 1;
    private final int modeDrag = 2;
    private final int modeZoom = 3;
    public Handler loadHandler;
    public GestureDetector gestureDetector;
    public float lastTouchX;
    public float lastTouchY;

    /**
     * 拖动超出边界，已交给监听处理
     */
    boolean overScrolled;
    /**
     * 滑动标志
     */
    boolean touchMoved;
    /**
     * 是否进行翻页
     */
    boolean pageTurning;
    /**
     * 翻页开始时按下的X坐标
     */
    float downTouchX = 0.0F;
    /**
     * 翻动中的页面
     */
    private int currentPage;
    /**
     * 已确定显示的页面
     */
    private int renderedPage;
    /**
     * 视图宽
     */
    private int viewWidth;
    /**
     * 视图高
     */
    private int viewHeight;
    /**
     * 当前pdf的宽高
     */
    private RectF pageRectF;
    /**
     * The page rectangle at the current zoom, in scrolled content coordinates; the normal bitmap
     * is stretched into it and every scroll limit is measured against it.
     */
    private Rect zoomRect;
    private Point touchPoint;
    private Scroller scroller;
    /**
     * 开始翻页动画时的触点
     */
    private float downX;
    /**
     * 开始翻页动画时的触点
     */
    private float downY;
    /**
     * 初始进入的偏移值
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * PDF Bitmap缓存对象
     */
    private PDFBitmapHolder bitmapHolder;
    private PDFPVPageBean pvPageBean;
    private List<PDFHDPageBean> hdPages;
    /**
     * 页面链接信息
     */
    private LinkInfo[] links;

    private Paint bitmapPaint;
    private Paint textPaint;
    private IRedraw redrawListener;
    /**
     * Content area covered by the tile set in hdPages; empty when no tiles are held.
     */
    private Rect hdRect;
    /**
     * 当前状态手势
     */
    private int touchState = modeIdle;
    /**
     * 页面是否处于放大状态
     */
    private boolean zoomed = false;
    /**
     * 快速滑动追踪手势类
     */
    private VelocityTracker velocityTracker;
    /**
     * 实时加载图片范围
     */
    private Rect loadRect;
    /*级别*/
    private float zoomRatio = 1.0f;
    /*两指间距*/
    private float pinchDistance;
    /**
     * 图片被分块加载
     */
    private boolean partsLoaded = false;
    /**
     * 图片被标准加载
     */
    private boolean normalShown = false;
    /**
     * Whether hdPages are drawn over the normal bitmap; cleared on every accepted zoom step so
     * tiles rendered at the old scale are not painted.
     */
    private boolean hdShown = false;
    /**
     * 是否需要加载普通图片
     */
    private boolean needNormalBitmap = true;
    /**
     * 加载页面文字
     */
    private String loadingText = "加载中";
    /**
     * 左右翻页触发区域的边界
     */
    private float leftZone, rightZone;
    /**
     * Distance dragX moves per animation step when a released turn slides left or right;
     * onSizeChanged sets both to half the view width.
     */
    private float slideStepLeft, slideStepRight;
    private float largeTextSize, smallTextSize;
    private float lastX, lastY;
    /**
     * Turn point in view coordinates; both zero means no turn is shown and onDraw paints the plain
     * page.
     */
    private float dragX, dragY;
    /** 拖动点超出圆形区域时的纵向偏移 */
    private float edgeOffset;
    /**
     * Gap kept between dragY and the bottom edge while a finger drags, set to 2% of the view
     * height.
     */
    private float dragLimitMargin;
    /**
     * Fold angle in degrees, together with the formula that produced it (foldRatio); drawPageFold
     * rotates the canvas by it.
     */
    private float foldAngle;
    private Slide slideDirection;
    private Ratio foldRatio;
    /**
     * circleRegion is a circle centred at the bottom-left corner with the view width as radius;
     * viewRegion is the whole view, used as the outer clip for the front sheet.
     */
    private Region circleRegion, viewRegion;
    private boolean sliding;
    /**
     * Read once in the constructor; in portrait the turn point is pinned near the bottom and the
     * crease is drawn vertical.
     */
    boolean portrait;
    /**
     * Set while a released turn is animating, so a new press cannot start another turn until
     * updateSlide clears it.
     */
    private boolean slideArmed;
    private TextPaint hintPaint;
    private SlideHandler slideHandler;
    private Path foldPath, backPath;
    /**
     * 涂写路径列表
     */
    private List<MyDraw> drawPaths;
    /**
     * 可以画笔标识
     */
    private boolean drawingEnabled = false;


    {
        /*
         * 延迟回调，加载可见区域图片
         */
        loadHandler = new Handler() {
            // Every message, whatever its what value, loads the visible tiles; scheduleHdLoad
            // posts these with a delay.
            public void handleMessage(Message msg) {
                loadVisibleBitmap();
            }
        };

        drawPaths = new ArrayList<MyDraw>();
    }

    public PDFReaderViewBase(final Context context) {
        super(context);
        initView();


        // Orientation is sampled only here, so portrait keeps its value for the life of this
        // instance.
        int screenOrientation = this.getResources().getConfiguration().orientation;

        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }

        //画笔，设置出来的字
        hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        foldPath = new Path();
        backPath = new Path();

        circleRegion = new Region();
        viewRegion = new Region();
        slideHandler = new SlideHandler();
    }

    private void initView() {
        setWillNotDraw(false);
        // Tap, double-tap and single-tap confirmation come from MyGestureDetector, which
        // onTouchEvent feeds before anything else.
        gestureDetector = new GestureDetector(getContext(), new MyGestureDetector());
        scroller = new Scroller(getContext());
        pageRectF = new RectF();
        zoomRect = new Rect();
        hdRect = new Rect();
        loadRect = new Rect();
        touchPoint = new Point();
        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.BLACK);
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
        textPaint.setColor(Color.BLACK);
    }

    public void handleDoubleTap(MotionEvent e) {

        // Double-tap toggles: a zoomed page goes back to the fitted layout and the listener hears
        // onResetView; otherwise it zooms by 0.9 around the tap, so a page at ratio 1 becomes 1.9
        // times its fitted size, e.g. 800 px wide to 1520.
        if (this.zoomed) {
            resetView();
            if (this.redrawListener != null) {
                this.redrawListener.onResetView();
            }
        } else {
            this.touchPoint.x = (int) e.getX();
            this.touchPoint.y = (int) e.getY();
            zoomBy(0.9f);
        }
    }

    public void setIRedraw(IRedraw redrawListener) {
        this.redrawListener = redrawListener;
    }

    /**
     * 设置当前页及页面区域，为空时使用视图大小
     */
    public synchronized void setPage(int page, RectF pageRect) {
        // Both page indexes are set equal so no turn is pending and the next press starts from
        // this page.
        this.renderedPage = page;
        this.currentPage = page;
        if (pageRect != null) {
            this.pageRectF = pageRect;
        } else {
            // Before the first layout getWidth and getHeight can be 0, which gives an empty page
            // rectangle.
            this.pageRectF = new RectF(0.0F, 0.0F, getWidth(), getHeight());
        }
        resetView();
        invalidate();
    }

    /**
     * 两数之比
     */
    public float ratio(float value, float value2) {
        return value / value2;
    }

    /**
     * Scales zoomRect by 1 + zoomDelta while keeping the content point under touchPoint in place.
     * Strokes are cleared first because they are stored in content coordinates that would no
     * longer line up with the rescaled page.
     */
    public void zoomBy(float zoomDelta) {
        clearDrawPaths();

        // Only right and bottom are scaled, so left and top keep the values resetView copied from
        // pageRectF.
        int zoomX = this.zoomRect.right;
        this.zoomRect.right = ((int) (zoomX * (1.0f + zoomDelta)));
        int zoomY = this.zoomRect.bottom;
        this.zoomRect.bottom = ((int) (zoomY * (1.0f + zoomDelta)));
        // ratio is the zoom against the fitted page width, e.g. 1520 / 800 = 1.9.
        float ratio = ratio(this.zoomRect.width(), this.pageRectF.width());
        // Steps are accepted only strictly between 1 and 5; old tiles are released because they
        // belong to the previous scale.
        if ((ratio > 1.0001f) && (ratio < 5.0f)) {
            this.hdShown = false;
            // 以缩放中心点为基准调整滚动位置
            int scrollX = (int) (getScrollX() * (1.0f + zoomDelta) + (int) (this.touchPoint.x * zoomDelta));
            int scrollY = (int) (getScrollY() * (1.0f + zoomDelta)) + (int) (this.touchPoint.y * zoomDelta);
            scrollTo(scrollX, scrollY);
            recycleHdPages(this.hdPages);
        } else {
            // Outside that range the ratio is pinned to 1..5 and zoomRect rebuilt from the page
            // size, e.g. a pinch to 6x gives ratio 5; the scroll position is left as it was.
            ratio = Math.max(1.0f, Math.min(5.0f, ratio));
            this.zoomRect.right = ((int) (ratio * pageRectF.right));
            this.zoomRect.bottom = ((int) (ratio * pageRectF.bottom));
        }
        // zoomed is set even when the ratio is pinned back to 1; only resetView clears it.
        this.zoomRatio = ratio;
        this.zoomed = true;
        postInvalidate();
    }

    /** 加载页面提示文字 */
    private void drawLoadingText(Canvas canvas) {
        // Text goes at the centre of the visible window, so the scroll offset is added to map view
        // coordinates into content coordinates.
        canvas.drawText(this.loadingText, viewWidth / 2 + getScrollX(), viewHeight / 2 + getScrollY(), this.textPaint);
    }

    private void drawNormalBitmap(Canvas canvas) {
        // The whole bitmap is stretched into zoomRect, so it scales with the zoom even where no
        // tiles cover it.
        canvas.drawBitmap(bitmapHolder.getBitmap(), null, this.zoomRect, bitmapPaint);
    }

    /**
     * Each tile draws into its own bounds in content coordinates; tiles without a bitmap are
     * skipped.
     */
    private void drawHdBitmaps(Canvas canvas) {
        if (hdPages != null)
            for (PDFHDPageBean hdBp : hdPages)
                if (hdBp.getBitmap() != null) {
                    canvas.drawBitmap(hdBp.getBitmap(), null, hdBp.getBounds(), bitmapPaint);
                }
    }

    /**
     * Paints the empty hint when there are no pages, the zoomed page with tiles and strokes when
     * no turn is in progress, or otherwise builds the fold and back paths from the turn point and
     * hands them to drawPageFold.
     */
    protected void onDraw(Canvas canvas) {

        if (getTotalPage() == 0) {
            drawEmptyHint(canvas);
        } else {
            foldPath.reset();
            backPath.reset();

            canvas.drawColor(Color.WHITE);

            if (!this.normalShown) drawLoadingText(canvas);

            // dragX and dragY both zero is the signal that no turn is shown; setNormalPDFBp puts
            // them back to this state.
            if (dragX == 0 && dragY == 0) {

                // 最终裁剪图片
                canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
                // Drawing is limited to the visible window in content coordinates; the loading
                // text stands in whenever the holder, its bitmap or a usable zoomRect is missing.
                if (!this.normalShown || bitmapHolder == null || zoomRect == null || zoomRect.isEmpty() || bitmapHolder.getBitmap() == null) {
                    drawLoadingText(canvas);
                } else {
                    // 绘制普通图片，放大时叠加高清分块
                    drawNormalBitmap(canvas);

                    if (hdShown) drawHdBitmaps(canvas);
                }

                // 划笔
                MyDraw draw;
                // Strokes are drawn last so they lie over the page and tiles.
                for (int j = 0; j < drawPaths.size(); j++) {
                    draw = drawPaths.get(j);
                    canvas.drawPath(draw.path, draw.paint);
                }
            } else {

                // In portrait the turn point is pinned 50 px above the bottom, so only the
                // horizontal finger position drives the curl.
                if (portrait) {
                    dragY = viewHeight - 50;
                }

                // Outside the circle, dragY is replaced by |sqrt(w² − dragX²) − h| + edgeOffset;
                // with a 1000×1600 view and dragX 600 that is |800 − 1600| + 3.2 = 803.2.
                if (!circleRegion.contains((int) dragX, (int) dragY)) {

                    dragY = (float) (Math.sqrt(Math.pow(viewWidth, 2) - Math.pow(dragX, 2)) - viewHeight);
                    dragY = Math.abs(dragY) + this.edgeOffset;
                }
                // Unless a release animation is running, dragY stays at least dragLimitMargin
                // above the bottom, so xDiffY below never reaches 0 and pasteDistance stays
                // finite.
                float fDragY = viewHeight - this.dragLimitMargin;
                // Slide up leave small gap
                if (!sliding && dragY >= fDragY) dragY = fDragY;

                // xDiffX and xDiffY are the offsets from the bottom-right corner to the turn
                // point; halfLine is the squared distance between them, not a length.
                float xDiffX = viewWidth - dragX;
                float xDiffY = viewHeight - dragY;
                float halfLine = (float) (Math.pow(xDiffY, 2) + Math.pow(xDiffX, 2));

                // The crease is the perpendicular bisector of the segment from the corner to the
                // turn point: folderDistance is where it meets the bottom edge, measured left from
                // the corner, and pasteDistance where it meets the right edge, measured up. With a
                // 1000×1600 view and point (600, 1400): xDiffX 400, xDiffY 200, halfLine 200000,
                // folderDistance 250, pasteDistance 500.
                float folderDistance = halfLine / (2 * xDiffX);
                float pasteDistance = halfLine / (xDiffY * 2);

                // The shorter distance picks the formula; in that example 250 < 500 gives SHORT
                // and asin((400 − 250) / 250) = asin 0.6 ≈ 36.87 degrees.
                if (folderDistance < pasteDistance) {
                    this.foldRatio = Ratio.SHORT;
                    // Math.asin return to Radian ; rad = 180/PI
                    double radian = Math.asin((xDiffX - folderDistance) / folderDistance);
                    this.foldAngle = (float) (radian / Math.PI * 180);
                } else {
                    this.foldRatio = Ratio.LONG;
                    // Math.acos return to Radian ; rad = 180/PI
                    this.foldAngle = (float) (Math.acos(xDiffX / pasteDistance) / Math.PI * 180);
                }
                foldPath.moveTo(dragX, dragY);
                backPath.moveTo(dragX, dragY);

                // When pasteDistance exceeds the height the crease leaves through the top edge
                // instead of the right edge, so the fold becomes a quadrilateral whose top corners
                // x1 and x2 lie on y = 0.
                if (pasteDistance > viewHeight) {
                    float overY = pasteDistance - viewHeight;
                    float overX = overY / (pasteDistance - (viewHeight - dragY)) * (viewWidth - dragX);

                    float x1 = viewWidth - overX;
                    float x2 = viewWidth - overY / pasteDistance * folderDistance;
                    float x3 = viewWidth - folderDistance;
                    // Portrait ignores the computed crease: the fold is the vertical strip from
                    // dragX to x3, extended 300 px above the view so it covers the full height.
                    if (portrait) {
                        foldPath.lineTo(dragX, -300);
                        foldPath.lineTo(x3, -300);
                        foldPath.lineTo(x3, viewHeight);
                        foldPath.close();
                    } else {
                        foldPath.lineTo(x1, 0);
                        foldPath.lineTo(x2, 0);
                        foldPath.lineTo(x3, viewHeight);
                        foldPath.close();
                    }
                    if (portrait) {
                        backPath.lineTo(dragX, 0);
                        backPath.lineTo(viewWidth, 0);
                        backPath.lineTo(viewWidth, viewHeight);
                        backPath.lineTo(x3, viewHeight);
                        backPath.close();
                    } else {
                        backPath.lineTo(x1, 0);
                        backPath.lineTo(viewWidth, 0);
                        backPath.lineTo(viewWidth, viewHeight);
                        backPath.lineTo(x3, viewHeight);
                        backPath.close();
                    }
                } else {
                    // Here x1 is a y value, where the crease meets the right edge. In the example
                    // above it is 1600 − 500 = 1100, giving the fold triangle (600, 1400), (1000,
                    // 1100), (750, 1600).
                    float x1 = viewHeight - pasteDistance;
                    float x3 = viewWidth - folderDistance;
                    if (portrait) {
                        foldPath.lineTo(dragX, -300);
                        foldPath.lineTo(x3, -300);
                        foldPath.lineTo(x3, viewHeight);
                        foldPath.close();
                    } else {
                        foldPath.lineTo(viewWidth, x1);
                        foldPath.lineTo(x3, viewHeight);
                        foldPath.close();
                    }
                    if (portrait) {
                        backPath.lineTo(dragX, 0);
                        backPath.lineTo(viewWidth, 0);
                        backPath.lineTo(viewWidth, viewHeight);
                        backPath.lineTo(x3, viewHeight);
                        backPath.close();
                    } else {
                        backPath.lineTo(viewWidth, x1);
                        backPath.lineTo(viewWidth, viewHeight);
                        backPath.lineTo(x3, viewHeight);
                        backPath.close();
                    }
                }
                // Both paths were reset at the top of onDraw, so each frame clips only with the
                // paths built for the current turn point.
                drawPageFold(canvas);
            }

        }

    }


    private void resetView() {
        // Returns the page to its fitted, centred layout at zoom 1 with no tiles; once
        // releaseResources has nulled loadRect it returns at once.
        if (this.loadRect == null) return;
        // If the normal bitmap has already arrived the page still counts as shown after the reset,
        // and only then is partsLoaded cleared.
        normalShown = !needNormalBitmap;
        partsLoaded = normalShown ? false : partsLoaded;
        this.hdShown = false;
        abortScroll();

        this.loadRect.setEmpty();
        this.hdRect.setEmpty();

        this.zoomRatio = 1.0f;

        // zoomRect restarts as the page rectangle truncated to integers.
        toRect(zoomRect, pageRectF);
        // A page larger than the view in either direction already counts as zoomed, which lets
        // drags scroll it.
        if ((pageRectF.height() > viewHeight) || (pageRectF.width() > viewWidth)) {
            this.zoomed = true;
        } else {
            this.zoomed = false;
        }

        // A negative scroll of half the spare space centres the page: a 1080 px view and an 800 px
        // page give offsetX 140 and a scroll of −140, subject to the per-axis rules in scrollTo.
        offsetX = (int) (viewWidth - pageRectF.width()) / 2;
        offsetY = (int) (viewHeight - pageRectF.height()) / 2;

        scrollTo(-1 * offsetX, -1 * offsetY);
        recycleHdPages(hdPages);
    }

    private void toRect(Rect outRect, RectF inRect) {
        outRect.set((int) inRect.left, (int) inRect.top, (int) inRect.right, (int) inRect.bottom);
    }

    public synchronized void setNormalPDFBp(PDFBitmapHolder normalPdfBp) {
        Log.e("mg", "normalPdfBp...");
        // Stores the page bitmap, drops strokes and clears the turn point so onDraw returns to the
        // plain page; a null holder is stored and clears strokes but leaves the flags and turn
        // point unchanged.
        this.bitmapHolder = normalPdfBp;
        drawPaths.clear();
        if (bitmapHolder != null) {
            this.normalShown = true;
            this.partsLoaded = false;
            this.needNormalBitmap = false;
            dragY = 0;
            dragX = 0;
            invalidate();
        }
    }

    public void setHdPages(List<PDFHDPageBean> pdfHdPages, Rect rect) {
        // Tiles arriving during a pinch are released at once and hdRect emptied.
        if (this.touchState == modeZoom) {
            recycleHdPages(pdfHdPages);
            this.hdRect.setEmpty();
        } else if (this.loadRect.equals(rect) && this.zoomed) {
            recycleHdPages(this.hdPages);

            this.hdPages = pdfHdPages;
            this.hdRect.setEmpty();
            this.loadRect.setEmpty();

            if (rect != null) this.hdRect.set(rect);
            if (hdPages != null) {
                hdShown = true;
                this.normalShown = true;
                this.partsLoaded = false;
            } else
                this.hdShown = false;
            invalidate();
        } else {
            // Any other reply is stale and its tiles are freed.
            recycleHdPages(pdfHdPages);
        }
        // When idle another load is scheduled; scheduleHdLoad does nothing once hdRect equals
        // zoomRect.
        if (this.touchState == modeIdle) {
            scheduleHdLoad();
        }
    }

    public RectF getPageRectF() {
        return pageRectF;
    }

    /**
     * 当调用startScroll()或fling()方法后，你可以重写此方法来获得滚动数值。
     * 重写此方法后，可以调用getCurrX() 和 getCurrY() 方法来获得位置索引。
     */
    @Override
    public void computeScroll() {
        // Called by the framework while drawing; while the Scroller runs, each frame moves to its
        // next position and asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /** 滑动处理，产生惯性滑动 */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The detector sees every event first, including ones the drawing or turn branches then
        // consume.
        this.gestureDetector.onTouchEvent(ev);

        // With drawing enabled every event goes to the last stroke in content coordinates, and the
        // page never scrolls or turns.
        if (drawingEnabled) {
            float x = ev.getX() + getScrollX();
            float y = ev.getY() + getScrollY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startDrawPath(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendDrawPath(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    finishDrawPath(x, y);
                    invalidate();
                    break;
            }
            return true;
        }

        float mx = ev.getX();
        float my = ev.getY();
        // A press decides whether this gesture is a turn: not during an animation, not in the
        // middle zone, and not past either end. With width 1080, presses left of 216 go back
        // unless on page 0 and presses right of 864 go forward unless on the last page.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.pageTurning = true;
            if (this.slideArmed) {
                this.pageTurning = false;
            }
            if (mx > this.leftZone && mx < this.rightZone) this.pageTurning = false;
            if (mx > this.rightZone && isOnLastPage()) this.pageTurning = false;
            if (mx < this.leftZone && this.currentPage == 0) this.pageTurning = false;
        }

        if (this.pageTurning) { //是否启动翻页
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    setDragPoint(ev);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    this.pageTurning = false;
                    // The release side picks the animation: LEFT_BOTTOM completes a forward turn
                    // and RIGHT_BOTTOM a backward one, because updateSlide adds one to currentPage
                    // only when the slide ends on the left. A release exactly at downTouchX
                    // completes the turn in both branches.
                    if (this.renderedPage == this.currentPage) {

                        if (mx > this.downTouchX) {
                            this.slideDirection = Slide.RIGHT_BOTTOM;
                            startSlide(mx, my);
                        }
                        if (mx <= this.downTouchX) {
                            this.slideDirection = Slide.LEFT_BOTTOM;
                            startSlide(mx, my);
                        }

                    } else {

                        if (mx >= this.downTouchX) {
                            this.slideDirection = Slide.RIGHT_BOTTOM;
                            startSlide(mx, my);
                        }
                        if (mx < this.downTouchX) {
                            this.slideDirection = Slide.LEFT_BOTTOM;
                            startSlide(mx, my);
                        }

                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN:
                    // A press while slideArmed is set is refused and returns false.
                    if (!this.slideArmed) {
                        if ((mx > this.leftZone) && (mx < this.rightZone) || ((mx > this.rightZone) && (isOnLastPage())) || ((mx < this.leftZone) && (this.currentPage == 0))) {
                            return false;
                        }
                        this.sliding = false;
                        this.pageTurning = true;
                        // A backward turn steps currentPage down one at once, so drawPageFold
                        // shows the previous page as the front sheet while renderedPage still
                        // holds the page that was on screen.
                        if (mx < this.leftZone) {
                            this.currentPage -= 1;
                            dragX = mx;
                            dragY = my;
                            invalidate();
                        }

                        setDragPoint(ev);
                        // downTouchX records where the turn began; the release side is judged
                        // against it.
                        this.downTouchX = mx;
                        break;
                    }
                    return false;
            }
        } else {
            // 惯性滑动
            if (velocityTracker == null) {
                // Created on first use and recycled on release, so each gesture starts with a
                // fresh tracker.
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);

            // 多点触碰
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                    touchState = modeDrag;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging only scrolls a zoomed page; dx and dy run opposite to the finger
                    // because the scroll moves content the other way.
                    if (touchState == modeDrag && zoomed) {
                        // 根据屏幕移动的x,y轴坐标偏移量，滚动到屏幕坐标点
                        int dx = (int) (lastTouchX - ev.getX());
                        int dy = (int) (lastTouchY - ev.getY());
                        // At an edge, a move clearly along one axis (longer by more than 10 px)
                        // goes to the listener instead of scrolling, e.g. dx −30 with dy 5 at the
                        // left edge calls onPageDragLeft(−30). overScrolled then makes release
                        // skip the glide.
                        if (!canScrollLeft() && Math.abs(dx) > Math.abs(dy) + 10 && dx < 0) {
                            redrawListener.onPageDragLeft(dx);
                            overScrolled = true;
                        } else if (!canScrollRight() && Math.abs(dx) > Math.abs(dy) + 10 && dx > 0) {
                            redrawListener.onPageDragRight(dx);
                            overScrolled = true;
                        } else if (!canScrollUp() && Math.abs(dy) > Math.abs(dx) + 10 && dy < 0) {
                            redrawListener.onPageDragUp(dy);
                            overScrolled = true;
                        } else if (!canScrollDown() && Math.abs(dy) > Math.abs(dx) + 10 && dy > 0) {
                            redrawListener.onPageDragDown(dy);
                            overScrolled = true;
                        } else
                            scrollBy(dx, dy);
                        lastTouchX = ev.getX();
                        lastTouchY = ev.getY();
                        touchMoved = true;
                    } else if (ev.getPointerCount() == 2 && touchState == modeZoom && normalShown) {
                        float newPinchDistance = getPinchDistance(ev);
                        Log.e("mg", "newZoom:   " + newPinchDistance / this.pinchDistance);
                        zoomBy(newPinchDistance / this.pinchDistance - 1);
                        this.pinchDistance = newPinchDistance;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The midpoint becomes the zoom centre zoomBy uses; a third finger does not
                    // restart the pinch.
                    if (ev.getPointerCount() == 2) {
                        // 获得缩放的中心点位置
                        computeMidpoint(this.touchPoint, ev);
                        // 获得两点手势点之间的距离
                        this.pinchDistance = getPinchDistance(ev);
                        touchState = modeZoom;
                        touchMoved = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Velocity in pixels per second; it is negated for the fling because the
                    // scroll moves against the finger.
                    velocityTracker.computeCurrentVelocity(1000);
                    // 滚动到屏幕边缘
                    if (isVerticallyScrollable() || isHorizontallyScrollable()) {
                        int timeLength = 0;
                        // After a pinch or an over-scroll the fling has zero velocity and only
                        // brings the position inside 0..limit; otherwise it glides and is
                        // lengthened by 350 ms.
                        if (this.touchState == modeZoom || overScrolled) {
                            scroller.fling(getScrollX(), getScrollY(), 0, 0, 0, getRightLimit(), 0, getBottomLimit());
                        } else {
                            // 惯性滑动距离
                            scroller.fling(getScrollX(), getScrollY(), (int) -velocityTracker.getXVelocity(), (int) -velocityTracker.getYVelocity(), 0, getRightLimit(), 0, getBottomLimit());
                            timeLength = 350;
                        }
                        // 惯性滑动时间延时
                        scroller.extendDuration(timeLength);
                    }
                    // 宽高小于屏幕宽高
                    else if (zoomRatio < 1.1f && touchState == modeZoom) {
                        resetView();
                        if (this.redrawListener != null) {
                            this.redrawListener.onResetView();
                        }
                    }

                    // 滑动放大缩小图片时，重新加载图片
                    Log.d("PDFReaderView", "onTouchEvent ratio = " + zoomRatio);
                    // Tiles are requested again only above 1.1x, and only when loadRect is empty,
                    // tiles are hidden, or the last request does not cover hdRect.
                    if (zoomed && zoomRatio > 1.1) {
                        if (loadRect.isEmpty() || !hdShown || (!loadRect.contains(hdRect))) {
                            scheduleHdLoad();
                            Log.d("PDFReaderView", "onTouchEvent loadHD");
                        }
                    }
                    // Back to idle, which lets setHdPages reschedule loads after the gesture.
                    touchState = modeIdle;
                    velocityTracker.recycle();
                    velocityTracker = null;
                    postInvalidate();
                    overScrolled = false;
                    break;
            }
        }


        return true;
    }

    public boolean canScrollLeft() {
        return getScrollX() > 0;
    }

    public boolean canScrollRight() {
        // True while the page extends beyond the right of the window, e.g. width 2000 in a 1080
        // view allows scrolling up to x 920.
        return getScrollX() < zoomRect.width() - getWidth();
    }

    public boolean canScrollUp() {
        return getScrollY() > 0;
    }

    public boolean canScrollDown() {
        return getScrollY() < zoomRect.height() - getHeight();
    }

    /**
     * 回收高分辩率页面图片
     */
    public void recycleHdPages(List<PDFHDPageBean> pdfHdPages) {
        if (pdfHdPages == null) return;
        for (PDFHDPageBean bean : pdfHdPages)
            bean.release();
    }

    /**
     * 当前页面是否被放大
     */
    public boolean isZoomed() {
        return zoomed;
    }

    /**
     * 停止当前滚动
     */
    private void abortScroll() {
        if (!scroller.isFinished())
            scroller.abortAnimation();
    }

    /**
     * 获得两指距离
     */
    public float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 获得中心位置
     */
    public void computeMidpoint(Point point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // The coordinates are summed, truncated to int, then halved by integer division.
        point.set((int) x / 2, (int) y / 2);
    }

    /**
     * 获得下面极限点
     */
    public int getBottomLimit() {
        // Largest scrollY; negative when the page is shorter than the view.
        return zoomRect.bottom - getHeight();
    }

    /**
     * 获得右边极限点
     */
    public int getRightLimit() {
        return zoomRect.right - getWidth();
    }

    /**
     * 是否可以水平滚动
     */
    public boolean isHorizontallyScrollable() {
        return (zoomRect.width() - viewWidth) > 0;
    }

    /**
     * 是否可以纵向滚动
     */
    public boolean isVerticallyScrollable() {
        return (zoomRect.height() - viewHeight) > 0;
    }

    /**
     * @param x 代表当前视图的左边界到整个文档的左边界的距离
     * @param y 代表当前视图上部边界到整个文档的上边界的距离
     */
    @Override
    public void scrollTo(int x, int y) {

        Log.d("PDFReaderView", "scroll To = (" + x + ", " + y + ")");

        // Each scrollable axis is clamped to 0..limit; an axis that fits is pinned to half its
        // negative limit, which centres it: zoomRect height 1000 in a 1600 view gives limit −600
        // and y −300.
        if (isHorizontallyScrollable() && isVerticallyScrollable()) {
            super.scrollTo(Math.min(Math.max(x, 0), getRightLimit()), Math.min(Math.max(y, 0), getBottomLimit()));
        } else if (isHorizontallyScrollable()) {
            super.scrollTo(Math.min(Math.max(x, 0), getRightLimit()), getBottomLimit() / 2);
        } else if (isVerticallyScrollable()) {
            super.scrollTo(getRightLimit() / 2, Math.min(Math.max(y, 0), getBottomLimit()));
        } else {
            // When neither axis scrolls, the position passes through unchanged, which resetView
            // uses to centre the page with negative offsets.
            super.scrollTo(x, y);
        }
    }

    public void scheduleHdLoad() {
        // Each call replaces the pending message, so only the last call within 100 ms triggers
        // loadVisibleBitmap; nothing is scheduled once tiles cover the whole zoomed page.
        if (!hdRect.equals(zoomRect)) {
            loadHandler.removeMessages(0);
            loadHandler.sendEmptyMessageDelayed(0, 100);
        }
    }

    public void loadVisibleBitmap() {
        int x, y;
        // The Scroller's final position is used so the request targets where a fling will stop,
        // not where it is now.
        x = scroller.getFinalX();
        y = scroller.getFinalY();
        if (redrawListener == null && !isZoomed() && loadRect.equals(hdRect)) return;
        // Nothing is requested while hdRect holds the whole window at that position and tiles are
        // present.
        if (!hdRect.contains(x, y, x + viewWidth, y + viewHeight) || hdPages == null) {
            // A page narrower than the view is requested in full, from 0,0 to its right and
            // bottom.
            if (zoomRect.width() < viewWidth) {
                //无需加载
                loadRect.set(0, 0, zoomRect.right, zoomRect.bottom);
                redrawListener.loadPart(loadRect, zoomRect.width(), zoomRect.height(), this.renderedPage);//获取高分辨率的bitmap。
                Log.d("HQBitmap", "loadPartBitmap zoomRect.width < deviceWidth");
            } else {
                //需要动态加载
                int viewWidth = this.viewWidth;
                int viewHeight = this.viewHeight;
                // The extras come out as zero because the locals equal the fields, so the window
                // starts at the final scroll position (at least 0) and is cut at zoomRect's right
                // and bottom, e.g. x 1500 with width 1080 in a 2000 wide page gives 1500..2000.
                int horizontalExtra = (viewWidth - this.viewWidth) / 2;
                int verticalExtra = (viewHeight - this.viewHeight) / 2;
                int left = x - horizontalExtra >= 0 ? x - horizontalExtra : 0;
                int top = y - verticalExtra >= 0 ? y - verticalExtra : 0;
                int right = left + viewWidth > zoomRect.right ? zoomRect.right : left + viewWidth;
                int bottom = top + viewHeight > zoomRect.bottom ? zoomRect.bottom : top + viewHeight;
                loadRect.set(left, top, right, bottom);
                // loadRect keeps the request so setHdPages can match the reply; the size passed is
                // the whole zoomed page and the index is the page on screen.
                redrawListener.loadPart(loadRect, zoomRect.width(), zoomRect.height(), this.renderedPage);//获取高分辨率的bitmap。
                Log.d("HQBitmap", "loadPartBitmap zoomRect.width > deviceWidth");
            }
        }
    }

    protected void onDetachedFromWindow() {
        // Drops bitmaps, tiles and pending loads when the view leaves the window.
        releaseResources();
        super.onDetachedFromWindow();
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // recycle and clearHdCache use loadRect and hdRect, so they must run before those fields
        // are nulled below.
        recycle(true);
        clearHdCache();
        // A pending delayed load would run on the fields cleared below.
        loadHandler.removeMessages(0);
        this.loadRect = null;
        this.scroller = null;
        this.gestureDetector = null;
        this.pageRectF = null;
        this.zoomRect = null;
        this.hdRect = null;
        this.touchPoint = null;
        this.bitmapPaint = null;
        this.redrawListener = null;
        this.velocityTracker = null;
        System.gc();
    }

    public void recycle(boolean clearPage) {
        // Frees the preview page and tiles and marks the normal bitmap as needed again, so the
        // next resetView treats the page as not shown.
        if (this.pvPageBean != null)
            this.pvPageBean.recycle();
        this.needNormalBitmap = true;
        this.partsLoaded = false;
        this.normalShown = false;
        this.pvPageBean = null;
        recycleHdPages(this.hdPages);
        this.loadRect.setEmpty();
        this.links = null;
        // When clearPage is true, the page geometry and the normal bitmap are dropped as well, not
        // just the tiles and the link data.
        if (clearPage) {
            this.pageRectF.setEmpty();
            this.zoomRect.setEmpty();
            this.bitmapHolder = null;
        }
        scrollTo(0, 0);
        System.gc();
        clearDrawPaths();
    }

    /**
     * 清除缓存
     */
    public void clearHdCache() {
        recycleHdPages(this.hdPages);
        this.hdRect.setEmpty();
        this.loadRect.setEmpty();
        System.gc();
    }

    /**
     * 清空当前加载区域
     */
    public void clearLoadRect() {
        this.loadRect.setEmpty();
    }

    /**************************  以下全是涂写相关！  **************************/

    //清除所有涂写路径
    public void clearDrawPaths() {
        drawPaths.clear();
        postInvalidate();
    }

    private void startDrawPath(float x, float y) {
        // Strokes always extend the last entry of drawPaths; with an empty list touches draw
        // nothing.
        if (!drawPaths.isEmpty()) {
            drawPaths.get(drawPaths.size() - 1).path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }
    }

    private void extendDrawPath(float x, float y) {
        if (!drawPaths.isEmpty()) {
            //两次动作对于X，Y的偏移量
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            float TOUCH_TOLERANCE = 4.0f;
            // Moves under 4 px on both axes are ignored; otherwise a quadratic segment runs to the
            // midpoint of the last and new points with the last point as control, which smooths
            // the line.
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                //执行对应path的画线操作
                drawPaths.get(drawPaths.size() - 1).path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
            }
        }
    }

    private void finishDrawPath(float x, float y) {
        if (!drawPaths.isEmpty()) {
            // The stroke ends at the last accepted point, not at the release position.
            drawPaths.get(drawPaths.size() - 1).path.lineTo(lastX, lastY);
        }
    }

    /**
     * Derives every size-dependent value: a 1080×1920 view gives leftZone 216, rightZone 864,
     * dragLimitMargin 38.4, edgeOffset 3.84 and slide steps of 540, so a released turn finishes in
     * a few steps.
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        viewWidth = newWidth;
        viewHeight = newHeight;

        this.smallTextSize = (0.025F * viewHeight);
        this.largeTextSize = (0.05F * viewHeight);

        this.edgeOffset = (viewHeight * 0.002F);
        this.dragLimitMargin = (viewHeight * 0.02F);

        this.rightZone = (0.8F * viewWidth);
        this.leftZone = (0.2F * viewWidth);

        initCircleRegion();


        this.slideStepLeft = (0.5F * viewWidth);
        this.slideStepRight = (0.5F * viewWidth);

        this.viewRegion.set(0, 0, viewWidth, viewHeight);
    }

    private void initCircleRegion() {
        Path sectorPath = new Path();
        RectF sectorRect = new RectF();

        // 以左下角为圆心、视图宽为半径的圆形区域
        sectorPath.addCircle(0, viewHeight, viewWidth, Path.Direction.CCW);
        sectorPath.computeBounds(sectorRect, true);
        // Region.setPath needs a clip region; the circle's own bounds are used so the whole circle
        // is kept.
        circleRegion.setPath(sectorPath, new Region((int) sectorRect.left, (int) sectorRect.top, (int) sectorRect.right, (int) sectorRect.bottom));
    }

    private void drawPageFold(Canvas canvas) {
        // currentPage is clamped to 0..getTotalPage() before the indexes are taken.
        this.currentPage = (this.currentPage < 0 ? 0 : this.currentPage);
        this.currentPage = (this.currentPage > this.getTotalPage() ? this.getTotalPage() : this.currentPage);
        //上一张
        int frontIndex = this.currentPage;
        //下一张
        int backIndex = this.currentPage + 1;

        //  前一页面 大于等于 总页数，设置页面不变
        if (backIndex >= getTotalPage()) {
            // On the last page front and back shift back by one, so the back index equals the page
            // count.
            frontIndex = getTotalPage() - 1;
            backIndex = getTotalPage();
        }

        Region rgnFold = pathToRegion(foldPath);
        Region rgnBack = pathToRegion(backPath);

        PDFBitmapHolder frontHolder;
        // Save front page
        canvas.save();
        canvas.clipRegion(viewRegion);
        canvas.clipRegion(rgnBack, Region.Op.DIFFERENCE);
        frontHolder = getPageHolder(frontIndex);
        if (frontHolder == null || frontHolder.getBitmap() == null || frontHolder.rect == null) {
            drawLoadingText(canvas);
        } else if (currentPage < renderedPage) {
            float left = this.getScrollX() + (this.viewWidth - frontHolder.rect.width()) / 2.0f;
            float right = left + frontHolder.rect.width();
            float top = this.getScrollY() + (this.viewHeight - frontHolder.rect.height()) / 2.0f;
            float bottom = top + frontHolder.rect.height();
            canvas.drawBitmap(frontHolder.getBitmap(), null, new RectF(left, top, right, bottom), null);
        } else {
            canvas.drawBitmap(frontHolder.getBitmap(), null, this.zoomRect, null);
            if (hdShown) {
                drawHdBitmaps(canvas);
            }

        }
        canvas.restore();

        //draw fold
        canvas.save();
        // The folded-over part is filled with flat grey, clipped to the fold region.
        canvas.clipRegion(rgnFold);
        canvas.translate(dragX, dragY);
        if (foldRatio == Ratio.SHORT) {
            //translate firstly , then rotate

            // Rotation bottom
            canvas.rotate(90 - foldAngle);
            canvas.translate(0, -viewHeight);
            canvas.scale(-1, 1);
            canvas.translate(-viewWidth, 0);
        } else {
            // rotation bottom at right top angle
            canvas.rotate(-(90 - foldAngle));
            canvas.translate(-viewWidth, 0);
            canvas.scale(1, -1);
            canvas.translate(0, -viewHeight);
        }

        // 折起部分的背景色
        canvas.drawColor(Color.parseColor("#D4D4D4"));
        canvas.restore();

        PDFBitmapHolder backHolder;
        // Draw current page
        canvas.save();
        // The back sheet is the part of backPath not covered by the fold.
        canvas.clipRegion(rgnBack);
        canvas.clipRegion(rgnFold, Region.Op.DIFFERENCE);
        backHolder = getPageHolder(backIndex);

        if (backHolder == null || backHolder.getBitmap() == null || backHolder.rect == null) {
            drawLoadingText(canvas);
        } else if (currentPage < renderedPage) {
            canvas.drawBitmap(backHolder.getBitmap(), null, this.zoomRect, null);
            if (hdShown) {
                drawHdBitmaps(canvas);
            }

        } else {
            float left = this.getScrollX() + (this.viewWidth - backHolder.rect.width()) / 2.0f;
            float right = left + backHolder.rect.width();
            float top = this.getScrollY() + (this.viewHeight - backHolder.rect.height()) / 2.0f;
            float bottom = top + backHolder.rect.height();
            canvas.drawBitmap(backHolder.getBitmap(), null, new RectF(left, top, right, bottom), null);

        }
        canvas.restore();
    }

    private void drawEmptyHint(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        hintPaint.setTextSize(this.largeTextSize);
        hintPaint.setColor(Color.RED);
        canvas.drawText("FBI WARNING", viewWidth / 2, viewHeight / 4, hintPaint);

        hintPaint.setTextSize(this.smallTextSize);
        hintPaint.setColor(Color.BLACK);
        canvas.drawText("Please set data use setBitmaps method", viewWidth / 2, viewHeight / 3, hintPaint);
    }

    public abstract int getTotalPage();

    public abstract void onPageChanged(int page);

    /**
     * drawPageFold draws the loading text when the returned holder, its bitmap or its rect is
     * null.
     */
    public abstract PDFBitmapHolder getPageHolder(int pageIndex);

    private Region pathToRegion(Path path) {
        Region region = new Region();
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        // Region.setPath needs a clip; the path's truncated bounds are used so the whole path is
        // kept.
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region;
    }

    /**
     * 动画处理
     */
    @SuppressLint("HandlerLeak")
    public class SlideHandler extends Handler {

        /**
         * Each message advances the animation one step and redraws; updateSlide posts the next
         * step until the slide ends.
         */
        @Override
        public void handleMessage(Message msg) {
            updateSlide();
            invalidate();
        }

        public void postSlide(long delay) {
            // Any pending step is removed first, so at most one step is queued.
            this.removeMessages(0);
            this.sendMessageDelayed(obtainMessage(0), delay);
        }

    }

    private void updateSlide() {
        // Advances a released turn one step. When dragX would pass −viewWidth the turn completes
        // leftward: the point parks at the bottom-left, currentPage goes up one, and onPageChanged
        // fires if it differs from renderedPage; a backward turn that slides left returns to the
        // same page and fires nothing.
        if (sliding) {

            if (dragX - this.slideStepLeft <= -viewWidth) {
                dragX = -viewWidth;
                dragY = viewHeight;

                this.currentPage += 1;

                invalidate();
                slideArmed = false;
                if (this.renderedPage != this.currentPage) {
                    this.renderedPage = this.currentPage;
                    onPageChanged(currentPage);
                }

            } else if (slideDirection == Slide.RIGHT_BOTTOM && dragX < viewWidth) {
                dragX += this.slideStepRight;
                // dragY follows the straight line from the release point to the bottom-right
                // corner: view 1000×1600, release (300, 800) and step 500 give dragX 800 and dragY
                // 800 + 500 × 800 / 700 ≈ 1371.
                dragY = downY + (dragX - downX) * (viewHeight - downY) / (viewWidth - downX);

                slideHandler.postSlide(1);

            } else if (slideDirection == Slide.LEFT_BOTTOM && dragX > -viewWidth) {
                dragX -= this.slideStepLeft;
                dragY = downY + (dragX - downX) * (viewHeight - downY) / (-viewWidth - downX);

                slideHandler.postSlide(1);
            } else {
                slideArmed = false;
                if (this.renderedPage != this.currentPage) {
                    this.renderedPage = this.currentPage;
                    onPageChanged(currentPage);
                }
            }

        }
    }

    public void cancelSlide() {
        // With sliding cleared, the next updateSlide does nothing and no further step is posted.
        sliding = false;
    }

    public SlideHandler getSlideHandler() {
        return this.slideHandler;
    }

    /**
     * 启动翻页
     */
    private void startSlide(float x, float y) {
        // The release point anchors the straight path updateSlide interpolates along.
        this.downX = x;
        this.downY = y;

        sliding = true;
        this.slideArmed = true;
        updateSlide();
    }

    /**
     * 设置当前的位置
     */
    private void setDragPoint(MotionEvent event) {
        // View coordinates without the scroll offset, matching the fold geometry in onDraw.
        dragX = event.getX();
        dragY = event.getY();
        invalidate();
    }

    private boolean isOnLastPage() {
        // True when currentPage is at least total − 1, e.g. 10 pages and currentPage 9 gives 8 − 9
        // < 0.
        return ((this.getTotalPage() - 2) - this.currentPage < 0);
    }

    public int getCurentPage() {
        return this.currentPage;
    }

    /**
     * 翻页效果
     */
    private enum Slide {
        /**
         * LEFT_BOTTOM moves the turn point toward −viewWidth, RIGHT_BOTTOM toward viewWidth.
         */
        LEFT_BOTTOM, RIGHT_BOTTOM
    }

    /**
     * One stroke's paint and path; onDraw draws them in list order.
     */
    class MyDraw {
        Paint paint;
        Path path;
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {

            /** 判断是否点击中间区域 */
            float x = e.getX();
            // A confirmed single tap in the middle zone goes to onCenterTap; side-zone taps return
            // false.
            if (x > leftZone && x < rightZone) {
                if (redrawListener != null) {
                    redrawListener.onCenterTap();
                }
                return true;
            }
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            float x = e.getX();
            // Only the up event of a middle-zone double tap zooms, and only once the normal bitmap
            // is shown.
            if (x > leftZone && x < rightZone) {
                if (!normalShown)
                    return false;
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    handleDoubleTap(e);
                    return true;
                }
            }
            Log.e("mg", "onDoubleTap:  ");
            return super.onDoubleTapEvent(e);
        }

        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }
    }

    /**
     * 屏幕拖动 和 缩放回收时回调的接口
     */
    public interface IRedraw {
        void onCenterTap();

        void onPageDragLeft(int dx);

        void onPageDragRight(int dx);

        void onPageDragUp(int dy);

        void onPageDragDown(int dy);

        /**
         * Receives the requested rect in zoomed content coordinates, the zoomed page size and the
         * page index; the reply comes back through setHdPages with the same rect.
         */
        void loadPart(Rect rect, int viewWidth, int viewHeight, int pageIndex);

        void onResetView();
    }

    /**
     * SHORT when the crease meets the bottom edge closer to the corner than it meets the right
     * edge, LONG otherwise; selects the angle formula and the canvas transform.
     */
    private enum Ratio {LONG, SHORT}
}
