/*
 * Shows a book file full screen, one page at a time, and handles gestures to turn pages, zoom and
 * pan. onCreate asks BookPageFactory to load the file and shows a wait dialog. The reader view is
 * built only when the "loadPDFFinish" broadcast arrives: Receiver then creates the PageWidget, and
 * initReader wires its touch and page listeners. Pages are drawn into two screen-sized bitmaps.
 * The front one holds the page on show, and the back one gets the target page while a turn runs.
 * One touch listener drives a small state machine in touchState, with clickHandler delaying taps
 * so that double taps and gestures can cancel them. The seek bar jumps to a percentage of the book
 * and saves it in preferences.
 */
package com.telnorel.zhg.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.BookDownload;
import com.telnorel.zhg.reader.models.MenuOnclick;
import com.telnorel.zhg.reader.tool.BookPageFactory;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.widget.BottomMenu;
import com.telnorel.zhg.reader.widget.PageWidget;
import com.telnorel.zhg.reader.widget.TopMenu;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 阅读器Activity
 *
 */
@SuppressLint("WrongCall")
public class ReadMainActivity extends Activity {
    private PageWidget pageWidget;
    /**
     * Canvases over these two bitmaps are where BookPageFactory draws. PageWidget only shows what
     * is already in them, so any page change must redraw a canvas and then invalidate the widget.
     */
    Bitmap frontBitmap;
    Bitmap backBitmap;
    Canvas frontCanvas;
    Canvas backCanvas;
    private BookPageFactory pageFactory;

    private int screenWidth = 0;
    private int screenHeight = 0;

    public TopMenu topMenu;
    public BottomMenu bottomMenu;
    TextView bookNameView;
    SeekBar progressSeekBar;

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Gesture state: 0 is idle, 1 is a one-finger pan of a zoomed pdf page, 2 is a two-finger
     * pinch, and 3 is a page-turn drag being passed on to PageWidget.
     */
    private int touchState = 0;
    /**
     * currentMatrix is rebuilt from baseMatrix on each pan or pinch step. defaultMatrix is only
     * ever read, so it stays the identity used to clear currentMatrix when a finger lifts.
     */
    private Matrix currentMatrix = new Matrix();
    private Matrix baseMatrix = new Matrix();
    private Matrix defaultMatrix = new Matrix();
    private PointF downPoint = new PointF();
    /**
     * Committed pan offset, in unscaled page units, applied as a translation before the scale. It
     * runs from 0 down to -(zoomScale-1)*size/zoomScale on each axis.
     */
    private PointF offsetPoint = new PointF();
    private float pinchStartDistance;
    boolean isZooming = false;
    /**
     * Zoom kept between pinches. Each pinch's last ratio (lastScale) is multiplied in when a
     * finger lifts, so two pinches of 1.5 give 2.25.
     */
    float zoomScale = 1.0f;
    float lastScale;
    /**
     * Last pointer position at which the pan was not clamped. The offset is committed from these
     * on ACTION_UP, so movement past an edge is not added.
     */
    float lastX, lastY;
    /**
     * True for 200 ms after a first ACTION_DOWN. A second down in that window counts as a double
     * tap and resets the zoom.
     */
    boolean tapPending = false;
    /**
     * Set on a fresh down and cleared by any multi-touch, page drag or zoom reset. Message 1 acts
     * on the tap only while it is still set.
     */
    boolean isClickPending = false;

    String filePath;
    String bookType;
    BookDownload bookDownload;
    Receiver receiver;
    /**
     * Guards the receiver so a repeated broadcast does not build a second PageWidget.
     */
    boolean loadFinished;

    /**
     * Runs on the thread that built the activity, so taps are handled on the UI thread. Message 0
     * ends the double-tap window. Message 1 carries the tap zone: 0 for the middle, -1 for the
     * left, or 1 for the right.
     */
    Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tapPending = false;
                    break;
                case 1:
                    // The delayed tap is dropped if a gesture started or a pdf zoom is active in
                    // the meantime. The message sent from ACTION_DOWN has no obj, so it only
                    // clears the flag and does nothing else.
                    if (isClickPending && touchState == 0 && !isZooming) {
                        isClickPending = false;
                        Log.i("BookPageFactory", "isClick=true,msg.obj=" + msg.obj);
                        if (msg.obj != null) {
                            // msg.obj is the boxed Integer set in ACTION_UP, so its toString
                            // always parses.
                            int tag = Integer.parseInt(msg.obj.toString());
                            if (tag == 0) {
                                openOptionsMenu();
                            } else if (tag == -1) {
                                turnPage(-1, true);
                            } else {
                                turnPage(1, true);
                            }

                        }
                    } else {
                        Log.i("BookPageFactory", "isClick=false");

                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.i("PageTurnActivity", "screenWidth=" + screenWidth);
        Log.i("PageTurnActivity", "screenHeight=" + screenHeight);
        // The factory gets the full display size, so a page is laid out to fill the whole screen.
        pageFactory = new BookPageFactory(this, screenWidth, screenHeight, new Handler());

        // progress holds the seek bar position as a percentage, restored here and written on each
        // seek release.
        preferences = getSharedPreferences("activit", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        int progress = preferences.getInt("progress", 0);

        setContentView(R.layout.reads);
        topMenu = (TopMenu) findViewById(R.id.top_menu);
        bottomMenu = (BottomMenu) findViewById(R.id.bottom_menu);
        bookNameView = (TextView) findViewById(R.id.tv_book_name);
        progressSeekBar = (SeekBar) findViewById(R.id.seek);
        progressSeekBar.setProgress(progress);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar is treated as 0–100, so the progress passes to jumpToPercent as a
                // percent. For example, 40 jumps to about 40 % into the book.
                seekBar.setMax(100);
                pageFactory.jumpToPercent(seekBar.getProgress());
                // Both canvases are redrawn so the back buffer does not keep a stale page from
                // before the jump.
                pageFactory.onDraw(frontCanvas);
                pageFactory.onDraw(backCanvas);
                pageWidget.invalidate();
                preferencesEditor.putInt("progress", seekBar.getProgress());
                preferencesEditor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
        // ARGB_4444 uses 2 bytes per pixel. At 1080x1920 that is 4,147,200 bytes for each of the
        // two buffers.
        frontBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
        backBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
        frontCanvas = new Canvas(frontBitmap);
        backCanvas = new Canvas(backBitmap);

        // Registered before the load starts so the finish broadcast cannot arrive unheard. It is
        // unregistered in onDestroy.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("loadPDFFinish");
        registerReceiver(receiver, filter);


        Intent intent = getIntent();
        filePath = intent.getStringExtra("filepath");
        bookType = intent.getStringExtra("type");
        String bookId = intent.getStringExtra("bookId");
        try {
            // Used only for the title. If the lookup throws, bookDownload stays null and
            // updateBookName leaves the title unset.
            bookDownload = MyApplication.getInstance().getDbUtils().findFirst(Selector.from(BookDownload.class).where("bookid", "=", bookId));
        } catch (Exception e) {

        }
        try {
            // If onBookChanged throws, the dialog is never shown and, without the broadcast, the
            // reader view is never built.
            pageFactory.onBookChanged(filePath, bookType);
            loadFinished = false;
            LoadDialog.show(this, "正在解析...");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "文件不存在!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, filePath + "读取失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs pageWidget, so it runs only from Receiver after the widget is created. It draws the
     * current page into the front buffer, sets the bitmaps and attaches the listeners.
     */
    private void initReader() {
        pageFactory.onDraw(frontCanvas);
        // Preloading is posted 100 ms later on the UI handler so the first page can be drawn and
        // shown before it runs.
        clickHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageFactory.preloadPages();
            }
        }, 100);
        pageWidget.setBitmaps(frontBitmap, backBitmap);
        // When a turn animation ends, the target page is drawn into the front buffer so the front
        // bitmap again shows the current page.
        pageWidget.setPageListener(new PageWidget.PageListener() {
            public void onPrevPageFinish() {
                pageFactory.onDraw(frontCanvas);
                pageWidget.invalidate();

            }

            public void onNextPageFinish() {
                Log.i("BookPageFactory", "BookPageFactory,nextPageFinish");
                pageFactory.onDraw(frontCanvas);
                pageWidget.invalidate();

            }

        });
        // Returning true consumes the event. Events in state 3 are handed to
        // PageWidget.handleTouch so it can animate the fold.
        pageWidget.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("BookPageFactory", "-----onTouch-" + (event.getAction() & MotionEvent.ACTION_MASK));
                if (v == pageWidget) {
                    // Masking with ACTION_MASK drops the pointer-index bits, so a second finger's down
                    // and up match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            downPoint.set(event.getX(), event.getY());
                            // A second down within 200 ms of the first is a double tap. It does
                            // not start a new tap, and for pdf it clears all zoom and pan.
                            if (tapPending) {
                                resetZoom();
                            } else {
                                tapPending = true;
                                isClickPending = true;
                                // The 200 ms message closes the double-tap window. The 300 ms one
                                // is the fallback tap, and ACTION_UP replaces it with one that
                                // carries the zone.
                                clickHandler.sendEmptyMessageDelayed(0, 200);
                                clickHandler.sendEmptyMessageDelayed(1, 300);
                                if (isZooming) {
                                    touchState = 1;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            if (touchState == 2) {
                                // Folds the finished pinch into the kept zoom, so the next pinch
                                // scales from here.
                                zoomScale = lastScale * zoomScale;
                                Log.i("BookPageFactory", "-save----scale====" + lastScale + ",lastClickDownScale=" + zoomScale);
                            }
                            touchState = 0;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (touchState == 1) {
                                // Commits the pan. With offset -100, a down at x=500 and
                                // lastX=400, the new offset is -200.
                                offsetPoint.set(lastX - downPoint.x + offsetPoint.x, lastY - downPoint.y + offsetPoint.y);
                            }
                            if (touchState == 3) {
                                // Asks the widget whether the drag went far enough. If not, the
                                // factory's page step from turnPage is reversed, since the page on
                                // show did not change.
                                if (!pageWidget.isTurnCompleted(event.getX())) {
                                    // the turn was abandoned, so undo the factory's page change
                                    try {
                                        // A backward turn made the factory step back, so it steps
                                        // forward to undo it, and the other way round for a
                                        // forward turn.
                                        if (pageWidget.isTurningBackward()) {
                                            pageFactory.nextPage();
                                        } else {
                                            pageFactory.prevPage();
                                        }
                                    } catch (Exception e) {
                                    }

                                }
                                isClickPending = false;
                                touchState = 0;
                                return pageWidget.handleTouch(event);
                            }
                            touchState = 0;
                            // Any matrix built during the gesture is cleared here, so a non-zoom
                            // gesture cannot leave a transform behind.
                            currentMatrix.set(defaultMatrix);
                            // The screen is split into thirds. With a width of 1080, x below 360
                            // goes back, x from 361 to 719 opens the menu, and everything else,
                            // including exactly 360 or 720, goes forward.
                            if (isClickPending && touchState == 0) {
                                clickHandler.removeMessages(1);
                                Message msg = clickHandler.obtainMessage(1);
                                if (event.getX() > screenWidth / 3 && event.getX() < screenWidth / 3 * 2) {
                                    msg.obj = 0;
                                } else if (event.getX() < screenWidth / 3) {
                                    msg.obj = -1;
                                } else {
                                    msg.obj = 1;
                                }
                                clickHandler.sendMessageDelayed(msg, 300);
                                // The tap then waits 300 ms, so a second tap in the double-tap
                                // window can cancel it through resetZoom.
                                return false;
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // A second finger during a page drag is ignored for zoom. Either way
                            // it cancels any pending tap.
                            if (touchState != 3) {
                                touchState = 2;
                                if (bookType.equals("pdf")) {
                                    isZooming = true;
                                }
                                // Spacing at the start of the pinch, against which each move's
                                // scale ratio is measured.
                                pinchStartDistance = getFingerSpacing(event);
                            }
                            isClickPending = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float currentX = event.getX();
                            float currentY = event.getY();
                            float touchMoveDistance = (float) Math.hypot(
                                    currentX - downPoint.x, currentY
                                            - downPoint.y);
                            // Pan works only for pdf. The translation is clamped so the zoomed
                            // page always covers the screen.
                            if (touchState == 1) {
                                if (bookType.equals("pdf")) {
                                    float dx = event.getX() - downPoint.x;
                                    float dy = event.getY() - downPoint.y;
                                    currentMatrix.set(baseMatrix);
                                    // With zoomScale 2 and width 1080, min_x is -540. A point at
                                    // x=1080 maps to (1080-540)*2 = 1080, so the right edge lines
                                    // up with the screen.
                                    float min_x = -(zoomScale - 1) * screenWidth / zoomScale;
                                    float min_y = -(zoomScale - 1) * screenHeight / zoomScale;
                                    float current_x = offsetPoint.x + dx;
                                    float current_y = offsetPoint.y + dy;
                                    if (current_x > 0) {
                                        current_x = 0;
                                    } else if (current_x < min_x) {
                                        current_x = min_x;
                                    } else {
                                        lastX = event.getX();
                                    }
                                    if (current_y > 0) {
                                        current_y = 0;
                                    } else if (current_y < min_y) {
                                        current_y = min_y;
                                    } else {
                                        lastY = event.getY();
                                    }
                                    // Translating before scaling keeps the offset in unscaled
                                    // units, which is the same form the pinch code writes to
                                    // offsetPoint.
                                    currentMatrix.postTranslate(current_x, current_y);
                                    currentMatrix.postScale(zoomScale, zoomScale);
                                    pageFactory.drawScaled(frontCanvas, currentMatrix);
                                    pageWidget.invalidate();
                                    Log.i("BookPageFactory", "-----Move===x=" + dx + ",y=" + dy + ",endPoint.x=" + offsetPoint.x + ",endPoint.y=" + offsetPoint.y + ",lastscale=" + lastScale);
                                }
                            } else if (touchState == 2) {// 双指
                                float distance = getFingerSpacing(event);// 两个手指的距离
                                if (distance > 10f) {// 忽略过小的间距
                                    // Ratio of the current spacing to the spacing at pinch start.
                                    // Moving from 200 px to 300 px gives 1.5.
                                    float scale = distance / pinchStartDistance;// 得到缩放倍数
                                    Log.i("BookPageFactory", "-----scale====" + scale + ",lastClickDownScale=" + zoomScale);
                                    float currentScale = zoomScale * scale;
                                    // Shrinking below the unscaled size is not allowed, and for
                                    // pdf it snaps back to no zoom instead.
                                    if (currentScale < 1) {
                                        if (bookType.equals("pdf")) {
                                            resetZoom();
                                        }
                                    } else {
                                        if (bookType.equals("pdf")) {
                                            currentMatrix.set(baseMatrix);
                                            currentMatrix.postScale(currentScale, currentScale, screenWidth / 2, screenHeight / 2);
                                            // Scaling by c around the screen centre equals
                                            // translating by -(c-1)*W/(2c) and then scaling. With
                                            // c=2 and W=1080 that gives an offset of -270, so a
                                            // later pan starts from the centred view.
                                            float dx = (currentScale - 1) * screenWidth / 2 / currentScale;
                                            float dy = (currentScale - 1) * screenHeight / 2 / currentScale;
                                            offsetPoint.set(-dx, -dy);
                                            lastScale = scale;
                                            pageFactory.drawScaled(frontCanvas, currentMatrix);
                                            pageWidget.invalidate();
                                        }
                                    }

                                }
                            } else if (touchMoveDistance > screenWidth / 10
                                    && touchState == 0 && !isZooming) {
                                // A move of more than a tenth of the screen width from the down
                                // point, while idle and not zoomed, starts a page drag. The widget
                                // decides the direction from the start point.
                                touchState = 3;
                                pageWidget.setTouchStart(event.getX(), event.getY());
                                if (pageWidget.isTurningBackward()) {
                                    // If there is no page in that direction, the event is not
                                    // consumed and no turn is drawn.
                                    if (!turnPage(-1, false)) {
                                        return false;
                                    }
                                } else {
                                    if (!turnPage(1, false)) {
                                        return false;

                                    }
                                }

                            }
                            break;

                        default:
                            break;
                    }
                    // Events reach the widget only when the factory is at neither the first nor
                    // the last page, so no fold is animated past the ends.
                    if (touchState == 3 && !pageFactory.isFirstPage() && !pageFactory.isLastPage()) {
                        return pageWidget.handleTouch(event);
                    }
                    return true;
                } else {
                    return true;
                }
            }

        });

    }

    private void updateBookName() {
        if (bookDownload != null) {
            bookNameView.setText(bookDownload.getName());
        }
    }

    /**
     * Does nothing for non-pdf books. For pdf it clears the gesture and tap state, zoom and
     * offset, and redraws the page unscaled.
     */
    private void resetZoom() {
        if (bookType.equals("pdf")) {
            tapPending = false;
            isClickPending = false;
            isZooming = false;
            touchState = 0;
            zoomScale = 1.0f;
            lastScale = 1.0f;
            offsetPoint.set(0, 0);
            currentMatrix.set(baseMatrix);
            currentMatrix.postTranslate(0, 0);
            currentMatrix.postScale(1, 1);
            pageFactory.drawScaled(frontCanvas, currentMatrix);
            pageWidget.invalidate();
        }

    }

    /**
     * tag below 0 steps back, otherwise forward. The factory moves first and the target page is
     * drawn into the back buffer. If the factory then reports the first or last page, nothing is
     * drawn and false is returned. With force it starts the turn animation itself. Without force
     * it only prepares the bitmaps for a finger drag and returns true.
     */
    private boolean turnPage(int tag, boolean force) {
        boolean prepared = false;
        if (tag < 0) {
            try {
                pageFactory.prevPage();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (pageFactory.isFirstPage()) {
                return prepared;
            }

            // Stops any running turn before the back buffer is overwritten.
            pageWidget.abortAnimation();
            pageFactory.onDraw(backCanvas);
        } else {
            try {
                pageFactory.nextPage();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (pageFactory.isLastPage()) {
                return prepared;
            }

            pageWidget.abortAnimation();
            pageFactory.onDraw(backCanvas);
        }
        if (force) {
            pageWidget.startTurnAnimation(tag);
        } else {

            pageWidget.setBitmaps(frontBitmap, backBitmap);
            prepared = true;
        }
        return prepared;
    }

    /**
     * Uses pointer indices 0 and 1, so there must be at least two pointers. It is called only from
     * ACTION_POINTER_DOWN and in pinch state.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The empty item makes openOptionsMenu trigger onMenuOpened, where the custom top and
        // bottom bars are toggled.
        menu.add("");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Each bar is shown or hidden according to its current visibility, so a middle tap
        // switches both together.
        if (topMenu != null) {
            if (topMenu.isShown()) {
                topMenu.setVisibility(View.GONE);
                topMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.top_gone));
            } else {
                topMenu.setVisibility(View.VISIBLE);
                topMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.top_show));
            }
            // Listeners are attached on the first opening only, so repeated toggling does not
            // stack them.
            if (!topMenu.hasClickListener()) {
                topMenu.setOnClickListener(new MenuOnclick() {
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.backButton:
                                finish();
                                break;
                            default:
                                break;
                        }

                    }

                });
            }
        }
        if (bottomMenu != null) {
            if (bottomMenu.isShown()) {
                bottomMenu.setVisibility(View.GONE);
                bottomMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_gone));
            } else {
                bottomMenu.setVisibility(View.VISIBLE);
                bottomMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_show));
            }
            if (!bottomMenu.hasMenuListener()) {
                bottomMenu.setOnClickListener(new MenuOnclick() {
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.preButton:
                                turnPage(-1, true);
                                break;
                            case R.id.nextButton:
                                turnPage(1, true);
                                break;
                            default:
                                break;
                        }

                    }
                });
            }
        }
        // Returns false so the system options panel with the empty item is not shown.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reader view is built only once, even if the load broadcast is sent again.
            if (intent.getAction().equals("loadPDFFinish") && (!loadFinished)) {
                loadFinished = true;
                LoadDialog.dismissDialog();
                // The widget is created here, and not in onCreate, so the touch code only runs
                // once the book has loaded. initReader relies on it being set.
                pageWidget = new PageWidget(ReadMainActivity.this, screenWidth, screenHeight);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.reader);
                linearLayout.addView(pageWidget);
                initReader();
                updateBookName();
            }
        }
    }
}
