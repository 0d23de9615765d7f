/*
 * Shows recently read books as a swipeable banner with auto-scrolling. setData builds one page per
 * book and hands the pages to a ViewPager through the inner adapter. In cycle mode it also adds a
 * copy of the last book in front and a copy of the first book at the end. onPageSelected maps the
 * pager item back to a book index, and setIndicator fills the shared title, author, progress, time
 * and cover views and highlights one dot. A Handler and a self-reposting Runnable advance a page
 * every delay ms unless a scroll happened recently. setData must run before paging, because
 * setIndicator and the click listener read books.
 */
package com.telnorel.zhg.reader.view.cycleimage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.fragment.BookshelfFragment;
import com.telnorel.zhg.reader.models.HaveReadDBBean;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 最近阅读轮播视图控件，支持自动轮播。
 */
public class CycleViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Pager pages in order; in cycle mode there are two more than books, e.g. books A,B,C give
     * pages C,A,B,C,A.
     */
    private List<View> views = new ArrayList<View>();
    private List<HaveReadDBBean> books;
    private ViewPager viewPager;
    private ImageCycleViewListener listener;

    /**
     * Auto-scroll interval in ms; the task also uses it to decide whether the last scroll was
     * recent (within delay - 500 ms).
     */
    private int delay = 4000;
    /**
     * True while the user drags, so the scroll message records the time but skips advancing.
     */
    private boolean dragging = false;
    /**
     * Auto-scroll switch, checked each time the task runs.
     */
    private boolean wheel = true;
    private boolean cycle = true;

    /**
     * Message codes for the handler: 100 advances a page and re-posts the task, 101 only re-posts
     * it.
     */
    private int scrollMessage = 100;
    private int keepAliveMessage = 101;

    /**
     * Index into views, not books; in cycle mode the book index is currentPosition - 1.
     */
    private int currentPosition = 0;
    private int selectedIndicatorRes;
    private int unselectedIndicatorRes;
    private ViewPagerAdapter adapter;
    private ImageView[] indicators;
    private LinearLayout indicatorLayout;

    public CycleViewPager(Context context) {
        this(context, null);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // context must be set before initView, which inflates the layout with it.
        this.context=context;
        initView();
    }
    private TextView bookNameView;
    private TextView authorView;
    private TextView lastPercentView;
    private TextView lastTimeView;
    private ImageView coverView;
    private TextView noteCountView;

    //初始化布局view
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_recentread_banner, this, true);

        viewPager = (ViewPager) findViewById(R.id.cycle_view_pager);

        bookNameView = (TextView) findViewById(R.id.tv_book_name);
        authorView = (TextView) findViewById(R.id.tv_author);
        lastPercentView = (TextView) findViewById(R.id.tv_last_percent);
        noteCountView = (TextView) findViewById(R.id.tv_note_count);
        //隐藏笔记数量
        noteCountView.setVisibility(View.GONE);
        lastTimeView = (TextView) findViewById(R.id.tv_last_time);
        coverView = (ImageView) findViewById(R.id.iv_cover);

        indicatorLayout = (LinearLayout) findViewById(R.id.cycle_indicator);
        // Created in the constructor so it exists before setData or setWheel posts to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == scrollMessage && views.size() > 0) {
                    if (!dragging) {
                        // Modulo wraps the next item back to 0 after the last view.
                        int position = (currentPosition + 1) % views.size();
                        viewPager.setCurrentItem(position, true);
                    }
                    lastScrollTime = System.currentTimeMillis();
                    // Removing first keeps this path from queueing a second copy of the task.
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, delay);
                } else if (msg.what == keepAliveMessage && views.size() > 0) {
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, delay);
                }
            }
        };

    }

    public void setIndicatorResources(int selected, int unselected) {
        this.selectedIndicatorRes = selected;
        this.unselectedIndicatorRes = unselected;
    }

    public void setData(List<HaveReadDBBean> images, ImageCycleViewListener listener) {
        this.setData(images, listener, 0);
    }

    public void setData(List<HaveReadDBBean> images, ImageCycleViewListener listener, int startId) {
        // A null or empty list hides the whole banner and leaves the earlier views and books
        // untouched.
        if (images == null || images.size() == 0) {
            setVisibility(View.GONE);
            return;
        } else {
            if (View.GONE == this.getVisibility()) {
                setVisibility(View.VISIBLE);
            }
        }
        views.clear();
        books = images;
        //将最后一个ImageView添加进来
        if (cycle) {
            // Leading copy of the last book, so swiping back from the first real page lands on it.
            views.add(createPageView(context, books.size() - 1));
            for (int i = 0; i < books.size(); i++) {
                views.add(createPageView(context, i));
            }
            //将第一个ImageView添加进来
            views.add(createPageView(context, 0));
        } else {
            for (int i = 0; i < books.size(); i++) {
                views.add(createPageView(context, i));
            }
        }
        if (views == null || views.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        this.listener = listener;

        int count = views.size();
        // One dot per book; in cycle mode the two copy pages get no dot.
        indicators = new ImageView[count];
        if (cycle) {
            indicators = new ImageView[count - 2];
        }
        //获取到指示器显示的个数
        indicatorLayout.removeAllViews();
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            indicators[i].setLayoutParams(params);
            indicatorLayout.addView(indicators[i]);
        }

        adapter = new ViewPagerAdapter();
        // Shows the first book right away; books is already set, so index 0 exists.
        setIndicator(0);

        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // startId is checked against the view count, then shifted by one in cycle mode to skip the
        // leading copy, e.g. startId 2 shows item 3.
        if (startId < 0 || startId >= views.size()) {
            startId = 0;
        }
        if (cycle) {
            startId = startId + 1;
        }
        viewPager.setCurrentItem(startId);

        // Starts auto-scroll by posting the task after delay.
        setWheel(true);
    }

    /**
     * i is a book index; the banner's text and cover views are filled by setIndicator, not by
     * these pages.
     */
    private View createPageView(Context context,int i) {
        return  BookshelfFragment.createPlaceholderView(context,i);
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return getPageView(container, position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Reuses the prebuilt view for this position instead of creating one; destroyItem detaches
         * it so it can be added again when the pager comes back to it.
         */
        public View getPageView(ViewGroup parent, final int position) {
            View view = views.get(position);
            if (listener != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses currentPosition at click time, not the position this view was built
                        // for. It maps to a book through the cycle-mode offset of one, if any.
                        listener.onItemClick(books.get(cycle ? currentPosition - 1 : currentPosition), currentPosition, v);
                    }
                });
            }
            parent.addView(view);
            return view;
        }

        /**
         * 返回 PagerAdapter.POSITION_NONE，
         * 使得adapter在更新数据时，替代旧View,重新加载新的View
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * position is a book index, not a pager item; onPageSelected converts it before calling.
     */
    private void setIndicator(int position) {

        //设置书名
        setTextSafely(bookNameView,books.get(position).getBookName());

        //设置作者
        setTextSafely(authorView,books.get(position).getAuthor());

        //设置百分比
        String readProgress = books.get(position).getReadpress();
        // Empty, "0" and "0.0" progress all show as 1%, e.g. "0.0" gives "1%"; any other value
        // passes through with % appended.
        if (TextUtils.isEmpty(readProgress)) {
            readProgress = "1";
        }
        if (readProgress.equals("0") || readProgress.equals("0.0")) {
            readProgress = "1";
        }
        setTextSafely(lastPercentView,readProgress + "%");

        //设置笔记数量
        setIntTextSafely(noteCountView,books.get(position).getNoteCount());

        //设置最后阅读时间
        setTextSafely(lastTimeView, formatTime(books.get(position).getLastReadTime()));

        //设置封面
        BitmapLoadUtil.displayImage(books.get(position).getCoverImgPath(), coverView);

        try{
            // Every dot is reset and then only position is marked; a position past the last dot
            // leaves all of them unselected.
            for (int i = 0; i < indicators.length; i++) {
                indicators[i]
                        .setBackgroundResource(unselectedIndicatorRes);
            }
            if (indicators.length > position) {
                indicators[position].setBackgroundResource(selectedIndicatorRes);
            }
        }catch (Exception e){
            Log.i("CycleViewPager","指示器路径不正确");
        }
    }

    private String formatTime(long lastReadTime) {
        String formatTime = "";
        // Days are counted as 24-hour spans of elapsed time, not calendar days: a read 30 hours
        // ago gives 昨天 HH:mm, and one 4 days ago gives MM/dd HH:mm.
        long elapsedMillis = System.currentTimeMillis() - lastReadTime;
        if (elapsedMillis > 259200000L) {//3天
            formatTime = new SimpleDateFormat("MM/dd").format(new Date(lastReadTime));
        } else if (elapsedMillis > 172800000L) {//前天
            formatTime = "前天";
        } else if (elapsedMillis > 86400000L) {//昨天
            formatTime = "昨天";
        } else {//今天
            formatTime = "今天";
        }
        return formatTime+" "+new SimpleDateFormat("HH:mm").format(new Date(lastReadTime));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only dragging blocks auto-advance; both settling and idle clear the flag.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            dragging = true;
        } else {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                lastScrollTime = System.currentTimeMillis();
                // On idle, jumps without animation to currentPosition, which onPageSelected may
                // have moved off a copy page (e.g. from item 4 back to item 1), so the loop looks
                // seamless.
                viewPager.setCurrentItem(currentPosition, false);
            }
            dragging = false;
        }
    }

    public static void setTextSafely(TextView tv, String txt) {
        // A null text leaves the view showing the previous book's value.
        if (txt != null && tv != null) {
            tv.setText(txt);
        }
    }

    public static void setIntTextSafely(TextView tv, int txt) {
        if (tv != null) {
            setTextSafely(tv, txt + "");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // In cycle mode, item 0 (copy of the last book) maps to max - 1 and item max (copy of the
        // first book) maps to 1. With 3 books max is 4, so item 4 becomes 1 and shows book 0.
        int max = views.size() - 1;
        currentPosition = position;
        if (cycle) {
            if (position == 0) {
                currentPosition = max - 1;
            } else if (position == max) {
                currentPosition = 1;
            }
            position = currentPosition - 1;
        }
        setIndicator(position);
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setWheel(boolean wheel) {
        // Turning wheel off does not remove the pending task; the task checks wheel when it runs
        // and then stops re-posting itself.
        this.wheel = wheel;
        if (wheel) {
            handler.postDelayed(autoScrollTask, delay);
        }
    }

    /**
     * Set when a page scroll settles or the handler advances; the task compares the current time
     * against it.
     */
    private long lastScrollTime = 0;
    final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (context!=null&&wheel) {
                    // With the default 4000 ms delay, a scroll more than 3500 ms ago counts as
                    // old, so the banner advances.
                    if ((System.currentTimeMillis() - lastScrollTime) > (delay - 500)) {
                        handler.sendEmptyMessage(scrollMessage);
                    } else {
                        handler.sendEmptyMessage(keepAliveMessage);
                    }
            }
        }
    };

    /**
     * Detached from its window, the banner stops turning; attached again, it turns on.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears every pending message and task, so auto-scroll stays stopped until the view is
        // attached again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if wheel is on and data has been set; removing first avoids two pending
        // tasks.
        if (wheel && views.size() > 0) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, delay);
        }
    }

    /**
     * The new delay is read on each post, so it takes effect from the next scheduling.
     */
    public void setDelay(int delayTime) {
        delay = delayTime;
    }

    public interface ImageCycleViewListener {
        /**
         * 触发点击事件时，返回相应的View对象
         * @param info
         * @param position
         * @param imageView
         */
        void onItemClick(HaveReadDBBean info, int position, View imageView);
    }

    private Handler handler;
    private Context context;
}
