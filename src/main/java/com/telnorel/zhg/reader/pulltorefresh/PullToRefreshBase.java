/*
 * Handles one touch gesture at a time through onInterceptTouchEvent and onTouchEvent. A move past
 * the touch slop, in a direction the content and mode allow, sets dragging. From then on pullEvent
 * sizes the header or footer to follow the finger, and on release releaseEvent either starts a
 * refresh or resets. The flags refreshing, dragging and pullFromStart are shared by these steps.
 * While refreshing is true every touch is passed on untouched, so only onRefreshComplete ends that
 * state. Header and footer are two inflations of the same layout and differ only in their text.
 */
package com.telnorel.zhg.reader.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;

/**
 * 下拉刷新/上拉加载的容器：头部、可刷新的内容view、尾部竖直排列。
 * 内容滚到顶部后继续下拉，或滚到底部后继续上拉（模式允许时），拉过头部高度松手即开始刷新，
 * 刷新期间头部（或尾部）一直显示，直到调用onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    //刷新模式
    public enum Mode {
        //只能下拉刷新
        PULL_FROM_START,
        //下拉刷新和上拉加载
        BOTH
    }

    //下拉、上拉的回调
    public interface OnRefreshListener2<V extends View> {
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    //拉动的阻尼，手指移动2像素头部展开1像素
    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private View headerLayout;
    private View footerLayout;
    /**
     * With the default mode the footer never opens; setMode(BOTH) is needed for pull-up.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;

    /**
     * True from a successful release until onRefreshComplete, and both touch methods return false
     * while it is set.
     */
    private boolean refreshing = false;
    private boolean dragging = false;
    /**
     * Tells which end the current or last drag belongs to. checkStartDrag sets it, and pullEvent
     * and releaseEvent read it to choose between header and footer.
     */
    private boolean pullFromStart = true;
    /**
     * Set only on ACTION_DOWN, so checkStartDrag measures each move from the touch-down point, not
     * from the previous move.
     */
    private float lastMotionY;
    /**
     * Moved to the point where a drag starts, and all pull distances are measured from it.
     */
    private float initialMotionY;
    private int touchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children stack top to bottom: header, content, footer.
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        // The footer is a second copy of the header layout, set apart only by the pull-up text
        // given to it below.
        footerLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        ((TextView) footerLayout.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_pull_up_label);
        // Both stay hidden until a pull gives them height.
        headerLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        // This runs inside the base constructor, so a subclass's createRefreshableView runs before
        // that subclass's own field initializers and must not rely on them.
        refreshableView = createRefreshableView(context, attrs);

        // super.addView is used because this class's addView override sends children into
        // refreshableView. Plain addView here would put the header inside the content.
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 makes the content fill whatever space the header and footer
        // leave.
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    //创建被包裹的可滚动view
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    //内容是否已滚到顶部
    protected abstract boolean isReadyForPullStart();

    //内容是否已滚到底部
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    /**
     * 布局里写在本控件下的子view放进可刷新的view中
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    /**
     * Only read when a drag starts, so a drag already under way keeps its direction.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * 刷新结束，收起头部和尾部
     */
    public void onRefreshComplete() {
        // A short or wrong-way release also ends here, so both layouts are reset whichever one was
        // pulled.
        refreshing = false;
        dragging = false;
        resetLoadingLayout(headerLayout, R.string.pull_to_refresh_pull_label);
        resetLoadingLayout(footerLayout, R.string.pull_to_refresh_pull_up_label);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets the child scroll freely, and no new pull can start until
        // onRefreshComplete.
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = initialMotionY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(event.getY());
                break;
            default:
                break;
        }
        // Once this returns true the parent takes over the gesture: the child gets ACTION_CANCEL
        // and the following events arrive in onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //子view不处理按下事件时，后续事件直接到这里
                lastMotionY = initialMotionY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once dragging is set, checkStartDrag is skipped and every move resizes the
                // layout.
                if (dragging || checkStartDrag(event.getY())) {
                    pullEvent(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // dragging is cleared before the release is handled, so no later event of this
                    // gesture is treated as a pull.
                    dragging = false;
                    releaseEvent(event.getY());
                }
                return true;
            default:
                break;
        }
        return false;
    }

    //内容在顶部时向下拉、或模式允许且内容在底部时向上拉，开始拖动
    private boolean checkStartDrag(float y) {
        // Example with a touch slop of 16: a finger going down at y=100 and moving to 110 gives a
        // diff of 10 and nothing starts. At y=120 the diff is 20, so if the content is at the top
        // a pull from the start begins.
        float diff = y - lastMotionY;
        // The downward test runs first, and the upward one is tried only when it fails. An upward
        // pull needs mode BOTH as well as content at its end.
        if (diff > touchSlop && isReadyForPullStart()) {
            pullFromStart = true;
            dragging = true;
        } else if (diff < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
            pullFromStart = false;
            dragging = true;
        }
        if (dragging) {
            // Resetting here makes the pull count from where the slop was crossed, so the header
            // does not jump open by the slop distance.
            initialMotionY = y;
        }
        return dragging;
    }

    //拉动中：头部（尾部）按拉动距离展开，过了自身高度提示松开刷新
    private void pullEvent(float y) {
        View layout = pullFromStart ? headerLayout : footerLayout;
        // FRICTION halves the finger travel. Starting at 120 and reaching 220 gives round(100 /
        // 2.0) = 50 px of height.
        int distance = Math.round(Math.abs(y - initialMotionY) / FRICTION);
        // A finger moved back past the start point gives 0, since abs alone would open the layout
        // again.
        if (pullFromStart ? y < initialMotionY : y > initialMotionY) {
            distance = 0;
        }
        // Hidden at 0 so that an empty row takes no space.
        layout.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
        // The height is changed in place on the existing LayoutParams, and requestLayout makes the
        // change apply.
        layout.getLayoutParams().height = distance;
        layout.requestLayout();
        TextView textView = (TextView) layout.findViewById(R.id.pull_to_refresh_text);
        // Compared each move with the natural height. With a 60 px header the release text shows
        // from a 120 px finger pull on.
        if (distance >= getLoadingLayoutHeight(layout)) {
            textView.setText(R.string.pull_to_refresh_release_label);
        } else {
            textView.setText(pullFromStart ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_pull_up_label);
        }
    }

    //松手：拉够距离开始刷新，否则收起
    private void releaseEvent(float y) {
        View layout = pullFromStart ? headerLayout : footerLayout;
        // The same formula as pullEvent, so the decision matches what the last move showed unless
        // the up point differs from it.
        int distance = Math.round(Math.abs(y - initialMotionY) / FRICTION);
        boolean rightWay = pullFromStart ? y > initialMotionY : y < initialMotionY;
        // A wrong-way or short release resets both layouts and calls no listener.
        if (!rightWay || distance < getLoadingLayoutHeight(layout)) {
            onRefreshComplete();
            return;
        }
        // From here every touch is ignored until onRefreshComplete.
        refreshing = true;
        layout.setVisibility(View.VISIBLE);
        // WRAP_CONTENT returns the layout to its natural height whatever the pull distance was.
        layout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        layout.requestLayout();
        ((TextView) layout.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
        layout.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
        // The listener is told which end was pulled. Nothing else clears refreshing, so it has to
        // call onRefreshComplete when done.
        if (refreshListener != null) {
            if (pullFromStart) {
                refreshListener.onPullDownToRefresh(this);
            } else {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    //头部完整显示时的高度
    private int getLoadingLayoutHeight(View layout) {
        // Measuring with UNSPECIFIED specs gives the layout's natural height, not the pulled
        // height now set in its LayoutParams. It is measured again on every call.
        layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return layout.getMeasuredHeight();
    }

    private void resetLoadingLayout(View layout, int textRes) {
        layout.setVisibility(View.GONE);
        // Restoring WRAP_CONTENT means the next pull and release start from natural sizing.
        // Progress is hidden and the idle text set.
        layout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        ((TextView) layout.findViewById(R.id.pull_to_refresh_text)).setText(textRes);
        layout.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
    }
}
