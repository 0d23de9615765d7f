/*
 * Runs a ViewPager as a carousel over sideBuffer real pages, with indicator dots in a supplied
 * LinearLayout and an optional timer that moves one page on after five seconds. Each page
 * selection reduces the pager position with position % sideBuffer, repaints the dots and, when
 * autoFlow is on, re-posts Handler message 0, whose handling advances the pager and so starts the
 * next round. The constructor's initPosition call comes before any setter has run, so callers set
 * page count, loop mode, dot layout and resources first and then call initPosition again.
 */
package com.telnorel.zhg.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.util.LogUtils;

/**
 * 装饰ViewPager
 *
 *
 */
public class DecoratorViewPager extends ViewPager {

    private Context context;

    private boolean autoFlow;//是否自动轮播
    private boolean infiniteLoop;//是否循环轮播, 否则自动轮播到达最后一页后停止
    private int selectedIndicatorRes;//选中的小圆点资源
    private int unselectedIndicatorRes;//未选中的小圆点资源
    private LinearLayout pointLayout;
    /** 实际数量 */
    private int sideBuffer;
    private int currentPosition;

    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: with 4 real pages, pager position 402 maps to dot 2.
                currentPosition = position % sideBuffer;
                selectPoint(currentPosition);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initPosition();
    }

    public void initPosition(){
        //设置当前页面
        if(infiniteLoop){
            int currentItem = getCurrentItem();
            LogUtils.i("currentItem="+currentItem);
            // In loop mode a nonzero position is rounded up to the next multiple of sideBuffer so
            // the first real page shows: with 4 pages, 402 becomes 404.
            if(currentItem != 0){
                for (int offset = 0; offset< sideBuffer; offset++){
                    if((currentItem + offset)%sideBuffer == 0){
                        currentItem = (currentItem + offset);
                        break;
                    }
                }
                LogUtils.i("setCurrentItem="+currentItem);
                setCurrentItem(currentItem);
            }else {
                LogUtils.i("setCurrentItem="+sideBuffer * 100);
                // A fresh pager starts at sideBuffer * 100, a multiple of sideBuffer, so position
                // % sideBuffer is 0 and the first dot is selected; with 4 pages that is 400.
                setCurrentItem(sideBuffer * 100);
            }
        }else {
            setCurrentItem(0);
        }
        //设置装饰点
        refreshPoints();
    }

    /**设置自动轮播*/
    public void setAutoFlowTimer(boolean autoFlow){
        this.autoFlow = autoFlow;
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
    }

    public void setIndicatorResources(int selected,int unselected){
        selectedIndicatorRes = selected;
        unselectedIndicatorRes = unselected;
    }

    public void setmSideBuffer(int mSideBuffer) {
        this.sideBuffer = mSideBuffer;
    }

    public void setpointLayoutResource(LinearLayout pointLayout) {
        this.pointLayout = pointLayout;
    }

    private void refreshPoints(){
        // Nothing happens until both the page count and the dot layout are set.
        if(sideBuffer == 0 || pointLayout == null) return;
        int currentChildCount = pointLayout.getChildCount();
        int actualCount = sideBuffer;
        // Surplus dots are removed from the end and missing ones are appended, so the layout ends
        // with exactly sideBuffer dots.
        if(currentChildCount != actualCount){
            LogUtils.i("currentChildCount="+currentChildCount+",actualCount="+actualCount);
            if (currentChildCount > actualCount) {
                for (int i = currentChildCount - 1; i >= actualCount; i--) {
                    pointLayout.removeViewAt(i);
                }
            } else {
                for (int i = currentChildCount; i < actualCount; i++) {
                    ImageView dotView = new ImageView(context);
                    // These params are copied into LinearLayout params so the 10px side margins can
                    // be set.
                    dotView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    dotView.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotView.getLayoutParams());
                    params.setMargins(10, 0, 10, 0);
                    dotView.setLayoutParams(params);
                    pointLayout.addView(dotView);
                }
            }
        }
        selectPoint(0);
    }

    /**
     * Delay in milliseconds between automatic page advances.
     */
    final int autoFlowDelay = 5000;
    private void selectPoint(int position){
        // With no dot layout, refreshPoints returns at once, so nothing is painted and no tick is
        // posted.
        if(pointLayout == null){
            refreshPoints();
        }
        if(pointLayout != null){
            int count = pointLayout.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i ++) {
                    ((ImageView) pointLayout.getChildAt(i)).setImageResource(unselectedIndicatorRes);
                }
                ((ImageView) pointLayout.getChildAt(position)).setImageResource(selectedIndicatorRes);

                //取消原来的延迟消息，发送新的延迟消息
                handler.removeMessages(0);
                // The pending tick is removed just above so at most one is queued; with autoFlow
                // on, every selection restarts the five-second wait, including selections made by
                // swiping.
                if (autoFlow) {
                    handler.sendEmptyMessageDelayed(0, autoFlowDelay);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asking the parent not to intercept at the dispatch, intercept and touch stages keeps an
        // enclosing scrolling container from taking over swipes meant for the pager.
        if (nestedParent != null) {
            nestedParent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    private ViewGroup nestedParent;

    public void setNestedpParent(ViewGroup nestedParent) {
        this.nestedParent = nestedParent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (nestedParent != null) {
            nestedParent.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (nestedParent != null) {
            nestedParent.requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(ev);
    }

    /**
     * A pager taken off the screen drops its pending auto-flow tick.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    public DecoratorViewPager(Context context) {
        super(context);
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 如果不是循环轮播,当前是最后一页, 停止计时器
                    if ((!infiniteLoop) && (currentPosition + 1 >= sideBuffer)) {
                        // Posting no new tick here ends the chain, since the next tick is posted
                        // only from a page selection.
                        break;
                    }
                    // Advancing one page fires onPageSelected, which posts the next tick.
                    setCurrentItem(getCurrentItem() + 1);
                    break;
            }
        }
    };
}
