/*
 * Draws a page turn between two bitmaps given through setBitmaps; the turn is driven either by
 * touch events passed to handleTouch or by startTurnAnimation. A horizontal position, touchX,
 * together with the direction fixes the fold, which lies halfway between touchX and the edge where
 * the turn began. onDraw splits the screen there between the two bitmaps and paints the flap. On
 * release, or on an automatic turn, a ValueAnimator moves touchX to an end point; when the turn
 * counts as done it tells the PageListener which way it went, and the back bitmap stays shown
 * until the next touch starts.
 */
package com.telnorel.zhg.reader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 翻页控件：在当前页(front)与目标页(back)两张位图之间画出翻起的纸页。
 * 手指从右半屏按下是向后翻，从左半屏按下是向前翻。折线位于手指与起始边的正中，
 * 折起的部分是当前页的镜像，折线以外露出目标页。
 */
public class PageWidget extends View {

    public interface PageListener {
        void onPrevPageFinish();

        void onNextPageFinish();
    }

    private static final int ANIMATION_TIME = 400;

    /**
     * Drawing uses these sizes, not the view's measured size.
     */
    private int width;
    private int height;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    private PageListener pageListener;
    // 手指当前位置(x)，以及翻页的方向
    private float touchX;
    private boolean turningBackward;
    private boolean turning;
    // 翻页完成后显示目标页，直到下一次翻页开始
    private boolean turned;
    private ValueAnimator animator;
    private final Paint flapPaint = new Paint();
    private final Paint shadowPaint = new Paint();

    public PageWidget(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        init();
    }

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        init();
    }

    private void init() {
        flapPaint.setColor(0xffdddddd);
        shadowPaint.setColor(0x44000000);
    }

    public void setBitmaps(Bitmap front, Bitmap back) {
        frontBitmap = front;
        backBitmap = back;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    /**
     * 记录翻页的起点：左半屏是向前翻，右半屏是向后翻
     */
    public void setTouchStart(float x, float y) {
        // Halving uses integer division: with a width of 1000, any x below 500 marks a backward
        // turn. Clearing turned brings the front bitmap back.
        turningBackward = x < width / 2;
        touchX = x;
        turned = false;
    }

    public boolean isTurningBackward() {
        return turningBackward;
    }

    /**
     * 手指离开起始边超过屏宽的十分之一，翻页就算完成
     */
    public boolean isTurnCompleted(float x) {
        // Example with a width of 1000: a forward turn counts if released left of x 900, and a
        // backward one if released right of x 100.
        return turningBackward ? x > width / 10 : width - x > width / 10;
    }

    public void abortAnimation() {
        // end() jumps to the final value and runs the end listener, so a turn that is cut short
        // still reports its outcome.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    /**
     * 跟随手指翻页；抬起时翻完或退回
     */
    public boolean handleTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setTouchStart(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                turning = true;
                touchX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchX = event.getX();
                boolean completed = isTurnCompleted(touchX);
                // 翻完：折起的一边走到另一侧；退回：回到起始边
                float end = completed == turningBackward ? width : -width;
                animateTo(end, completed);
                break;
            default:
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming here.
        return true;
    }

    /**
     * 自动翻页：dir 小于 0 向前，否则向后
     */
    public void startTurnAnimation(int dir) {
        turningBackward = dir < 0;
        // The turn starts from the edge it leaves: 0 for a backward turn and width for a forward
        // one.
        touchX = turningBackward ? 0 : width;
        animateTo(turningBackward ? width : -width, true);
    }

    private void animateTo(float end, final boolean completed) {
        // Ending a running animation first fires its end callback, so the previous turn is
        // reported before the new one begins.
        abortAnimation();
        turning = true;
        animator = ValueAnimator.ofFloat(touchX, end);
        animator.setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                touchX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                turning = false;
                turned = completed;
                if (completed && pageListener != null) {
                    if (turningBackward) {
                        pageListener.onPrevPageFinish();
                    } else {
                        pageListener.onNextPageFinish();
                    }
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frontBitmap == null) {
            canvas.drawColor(Color.WHITE);
            return;
        }
        // Outside a turn, or with no back bitmap, a single whole bitmap is shown: the back one
        // once a turn has been completed.
        if (!turning || backBitmap == null) {
            canvas.drawBitmap(turned && backBitmap != null ? backBitmap : frontBitmap, 0, 0, null);
            return;
        }
        // 向后翻时折线在手指与右边之间，左侧仍是当前页，右侧露出目标页；向前翻时目标页从左边盖过来
        float edge = turningBackward ? 0 : width;
        // Example of a forward turn with a width of 1000 and touchX 600: the fold is at 800, the
        // front shows from 0 to 800, the back from 800 to 1000, and the flap covers 600 to 800.
        // Backward with touchX 400: the fold is at 200, the back shows from 0 to 400, and the
        // front shows beyond that.
        float fold = (touchX + edge) / 2;
        Bitmap left = turningBackward ? backBitmap : frontBitmap;
        Bitmap right = turningBackward ? frontBitmap : backBitmap;
        float split = turningBackward ? touchX : fold;
        canvas.save();
        // touchX goes negative as an animation heads toward -width, and clamping at 0 keeps the
        // clip rectangle valid.
        canvas.clipRect(0, 0, Math.max(split, 0), height);
        canvas.drawBitmap(left, 0, 0, null);
        canvas.restore();
        canvas.save();
        canvas.clipRect(Math.max(split, 0), 0, width, height);
        canvas.drawBitmap(right, 0, 0, null);
        canvas.restore();
        // 折起的纸背
        float flapLeft = Math.min(touchX, fold);
        float flapRight = Math.max(touchX, fold);
        canvas.drawRect(flapLeft, 0, flapRight, height, flapPaint);
        // Adds an 8 px shadow strip just right of the flap.
        canvas.drawRect(flapRight, 0, flapRight + 8, height, shadowPaint);
    }
}
