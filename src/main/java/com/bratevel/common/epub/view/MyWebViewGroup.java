/*
 * Abstract horizontal pager over chapters that reuses three MyWebPageView children: the chapter
 * index mod 3 picks which child holds a chapter. Each chapter sits at index × (width + gap), so
 * the scroll offset grows with the chapter and the three children leapfrog as chapters turn. On
 * each turn, shiftForward or shiftBack cancels the load of the chapter now two away, moves its
 * child to the new neighbor slot and asks the subclass to load it. The group takes a horizontal
 * drag only when the current child has no more inner pages that way; MyWebView's edge callbacks
 * also reach prevPage and nextPage. Subclasses supply the column width, the file path and the
 * loading, and receive the page-change callbacks.
 */
package com.bratevel.common.epub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

public abstract class MyWebViewGroup extends ViewGroup {
	/**
	 * Index of the chapter shown; setPagination clamps it to [0, total-1] when total is positive.
	 */
	private int currentScreen = 0;
	/**
	 * Keys 0, 1 and 2 are filled once in initPageViews and never replaced.
	 */
	private SparseArray<MyWebPageView> pageViews = new SparseArray<MyWebPageView>();
	public static int startIndex = 0;
	private int totalPages = 0;
	/**
	 * Added between chapters in getPageOffset; nothing in this class changes it from 0.
	 */
	private int pageGap = 0;

	private float lastX;

	private VelocityTracker velocityTracker;
	private float downX;

	private Scroller scroller;

	public MyWebViewGroup(Context context) {
		this(context, null);
	}

	public MyWebViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * e.g. (5, 3) becomes 2 and (-1, 3) becomes 0; (0, 0) becomes -1, then 0.
	 */
	public void setPagination(int curIdx, int total) {
		if (curIdx >= total) {
			curIdx = total - 1;
		}
		if (curIdx < 0) {
			curIdx = 0;
		}
		currentScreen = curIdx;
		totalPages = total;
		requestLayout();
		refreshPages();
	}

	/**
	 * Loads the current chapter at once and each neighbor after 1 s. The indices are captured when
	 * the call is made, so a later turn does not change what the delayed loads fetch.
	 */
	public void refreshPages() {
		loadPage(currentScreen);
		final int prev = currentScreen - 1;
		if (prev > -1) {
			postDelayed(new Runnable() {
				public void run() {
					loadPage(prev);
				}
			}, 1000);
		}
		final int next = currentScreen + 1;
		if (next < totalPages) {
			postDelayed(new Runnable() {
				public void run() {
					loadPage(next);
				}
			}, 1000);
		}
		onCurrentPageChanged(currentScreen);
	}

	public void loadPageContent(String html, int pageIndex, int currentIndex) {
		this.requestLayout();
		getPageView(pageIndex).loadPage(html, pageIndex, currentIndex);
		// Scrolls back to the current chapter, since the relayout may have moved the scroll
		// position.
		animateToPage(currentScreen);
	}

	public int getMyCurScreen() {
		return currentScreen;
	}

	/**
	 * At the last chapter the index stays put, but the animation still snaps back to its offset.
	 */
	public void nextPage() {
		if (currentScreen < totalPages - 1) {
			currentScreen++;
			shiftForward();
		}
		animateToPage(currentScreen);
	}

	public void prevPage() {
		if (currentScreen > 0) {
			currentScreen--;
			shiftBack();
		}
		animateToPage(currentScreen);
	}

	/**
	 * Runs after the decrement: the child holding currentScreen+2 has the same index mod 3 as
	 * currentScreen-1, so its pending load is cancelled and it is moved to the new previous slot.
	 */
	private void shiftBack() {
		cancelPageLoad(currentScreen + 2);
		loadPageContent(null, currentScreen - 1, 0);
		layoutPage(currentScreen - 1);
		loadPage(currentScreen - 1);
		onCurrentPageChanged(currentScreen);
		onPageTurned(currentScreen, false);
	}

	/**
	 * Mirror of shiftBack, e.g. going from chapter 4 to 5 reuses child 2, which held chapter 3,
	 * for chapter 6.
	 */
	private void shiftForward() {
		cancelPageLoad(currentScreen - 2);
		loadPageContent(null, currentScreen + 1, 0);
		layoutPage(currentScreen + 1);
		loadPage(currentScreen + 1);
		onCurrentPageChanged(currentScreen);
		onPageTurned(currentScreen, true);
	}

	public int getWebViewPage() {
		return getPageView(currentScreen).getMyWebView().getCurrentPage();
	}

	/**
	 * Neighbor indices may be -1 or past the end; getPageView still maps them to a child, e.g. -1
	 * to child 2.
	 */
	public void applyFontSize(int fontSize) {
		getPageView(currentScreen).showLoading();
		getPageView(currentScreen).getMyWebView().setFontSize(fontSize);
		getPageView(currentScreen - 1).getMyWebView().setFontSize(fontSize);
		getPageView(currentScreen + 1).getMyWebView().setFontSize(fontSize);
	}

	public void applyColorTheme(String colorValue, boolean night) {
		getPageView(currentScreen).getMyWebView().changeColor(colorValue,
				night);
		getPageView(currentScreen - 1).getMyWebView().changeColor(colorValue,
				night);
		getPageView(currentScreen + 1).getMyWebView().changeColor(colorValue,
				night);
	}

	public void applyLineSpacing(String spacing) {
		getPageView(currentScreen).getMyWebView().changeLineSpacing(spacing);
		getPageView(currentScreen - 1).getMyWebView()
				.changeLineSpacing(spacing);
		getPageView(currentScreen + 1).getMyWebView()
				.changeLineSpacing(spacing);
	}

	public int getTotalPage() {
		return totalPages;
	}

	private void animateToCurrent() {
		Log.d("move", "move self = " + currentScreen);
		animateToPage(currentScreen);
	}

	/**
	 * 400 ms animation, e.g. width 1080, page 2, scrollX 2000 gives dx 160.
	 */
	private void animateToPage(int pageIndex) {
		int pageOffset = getPageOffset(pageIndex);
		int dx = pageOffset - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, 400);
		postInvalidate();
	}

	/**
	 * An in-range chapter spans from its own offset to the next one; an index outside [0,
	 * totalPages) is laid out with zero size, so nothing is drawn for it.
	 */
	private void layoutPage(int pageIndex) {
		if (pageIndex >= 0 && pageIndex < totalPages) {
			MyWebPageView pageView = getPageView(pageIndex);
			pageView.layout(getPageOffset(pageIndex), 0,
					getPageOffset(pageIndex + 1), getHeight());
		} else {
			getPageView(pageIndex).layout(0, 0, 0, 0);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		int i = 0;
		while (true) {
			if (i >= count) {
				return;
			}
			View child = this.getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
			i++;
		}
	}

	/**
	 * The side-by-side pass is overridden at the end, when the three children are placed by
	 * chapter offset and the scroll jumps to the current chapter with no animation.
	 */
	protected void onLayout(boolean changed, int l, int t,
			int r, int b) {

		int count = getChildCount();
		int childLayoutLeft = 0;
		int i = 0;
		while (true) {

			if (i >= count) {

				// 布局完之后放置目前的3个view到对应的位置
				layoutPage(currentScreen - 1);
				layoutPage(currentScreen);
				layoutPage(currentScreen + 1);
				int pos = getPageOffset(currentScreen);
				scrollTo(pos, 0);
				return;
			}
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				child.layout(childLayoutLeft, 0, childLayoutLeft + width, height);
				childLayoutLeft += width;
			}

			i = i + 1;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public MyWebViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		initPageViews();
	}

	/**
	 * The three anonymous views are identical. When a view reports page state, it reloads if its
	 * chapter is before currentScreen, and only the view holding the current chapter forwards the
	 * state to onPageUpdated.
	 */
	private void initPageViews() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		MyWebPageView pageView0 = new MyWebPageView(getContext()) {
			@Override
			public void onPageStateChanged(int page, int total) {
				super.onPageStateChanged(page, total);
				if (getPage() < currentScreen) {
					reloadContent();
				}
				if (getPageView(currentScreen) == this) {
					MyWebViewGroup.this.onPageUpdated(page, total);
				}
			}

			@Override
			public int getColumnWidth() {
				return getPageWidth();
			}

			@Override
			public String getBasePath() {
				return getHtmlFilePath();
			}

			@Override
			public void onLinkOpened(String fileName) {
				MyWebViewGroup.this.onLinkClicked(fileName);

			}

			@Override
			public void onTouch(MotionEvent ev) {
				MyWebViewGroup.this.dispatchTouch(ev);
			}

			@Override
			public void onFirstPageBack() {
				MyWebViewGroup.this.prevPage();
			}

			@Override
			public void onLastPageForward() {
				MyWebViewGroup.this.nextPage();
			}
		};
		MyWebPageView pageView1 = new MyWebPageView(getContext()) {
			@Override
			public void onPageStateChanged(int page, int total) {
				super.onPageStateChanged(page, total);
				if (getPage() < currentScreen) {
					reloadContent();
				}
				if (getPageView(currentScreen) == this) {
					MyWebViewGroup.this.onPageUpdated(page, total);
				}
			}

			@Override
			public int getColumnWidth() {
				return getPageWidth();
			}

			@Override
			public String getBasePath() {
				return getHtmlFilePath();
			}

			@Override
			public void onLinkOpened(String fileName) {
				MyWebViewGroup.this.onLinkClicked(fileName);
			}

			@Override
			public void onTouch(MotionEvent ev) {

				MyWebViewGroup.this.dispatchTouch(ev);
			}

			@Override
			public void onFirstPageBack() {
				MyWebViewGroup.this.prevPage();
			}

			@Override
			public void onLastPageForward() {
				MyWebViewGroup.this.nextPage();
			}
		};
		MyWebPageView pageView2 = new MyWebPageView(getContext()) {
			@Override
			public void onPageStateChanged(int page, int total) {
				super.onPageStateChanged(page, total);
				if (getPage() < currentScreen) {
					reloadContent();
				}
				if (getPageView(currentScreen) == this) {
					MyWebViewGroup.this.onPageUpdated(page, total);
				}
			}

			@Override
			public int getColumnWidth() {
				return getPageWidth();
			}

			@Override
			public String getBasePath() {
				return getHtmlFilePath();
			}

			@Override
			public void onLinkOpened(String fileName) {
				MyWebViewGroup.this.onLinkClicked(fileName);
			}

			@Override
			public void onTouch(MotionEvent ev) {

				MyWebViewGroup.this.dispatchTouch(ev);
			}

			@Override
			public void onFirstPageBack() {
				MyWebViewGroup.this.prevPage();
			}

			@Override
			public void onLastPageForward() {
				MyWebViewGroup.this.nextPage();
			}
		};
		addView(pageView0, lp);
		addView(pageView1, lp);
		addView(pageView2, lp);
		pageViews.put(0, pageView0);
		pageViews.put(1, pageView1);
		pageViews.put(2, pageView2);
	}

	/**
	 * Java's % keeps the sign, so negatives are shifted up, e.g. -1 gives -1+3 = 2 and 7 gives 1.
	 */
	public MyWebPageView getPageView(int index) {
		int p = index % 3;
		int pos = p;
		if ((index % 3) < 0) {
			pos = p + 3;
		}
		return pageViews.get(pos);
	}

	public int getCurScreen() {
		return currentScreen;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * e.g. width 1080 with gap 0 puts chapter 3 at 3240.
	 */
	public int getPageOffset(int pageIndex) {
		int offset = getWidth() + pageGap;
		return offset * pageIndex;
	}

	/**
	 * Always returns true, so the group keeps the rest of the gesture. A finger moving right
	 * faster than 300 px/s gives positive velocity and turns back a chapter; slower releases snap
	 * to the current chapter.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = true;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int action = event.getAction();
		float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE: {
			// lastX was set in onInterceptTouchEvent, so the first delta starts from the
			// intercepted position.
			int dis = (int) (lastX - x);
			lastX = x;
			scrollBy(dis, 0);
			break;
		}
		case MotionEvent.ACTION_UP: {
			VelocityTracker tracker = velocityTracker;
			tracker.computeCurrentVelocity(1000);
			int velocityX = (int) (tracker.getXVelocity());
			if (velocityX > 300) {
				prevPage();
			} else if (velocityX < -300) {
				nextPage();
			} else {
				animateToCurrent();
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		}
		return retVal;
	}

	/**
	 * True when the current child reports no next inner page.
	 */
	private boolean canGoNext() {
		return !getPageView(currentScreen).hasNextPage();
	}

	private boolean canGoPrevious() {
		return !getPageView(currentScreen).hasPreviousPage();
	}

	/**
	 * lastX is updated on every event, whether or not it is intercepted. A move is taken once the
	 * finger is more than 10 px from downX in a direction the child cannot page, e.g. downX 300
	 * and x 315 with no previous page. downX is then reset to the current x.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean retVal = false;
		int action = event.getAction();
		lastX = event.getX();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (canGoPrevious()) {
				if (event.getX() - downX > 10)
					retVal = true;
			}
			if (canGoNext()) {
				if (event.getX() - downX < -10)
					retVal = true;
			}
			if (retVal) {
				downX = (int) event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A gesture that ends without being intercepted still snaps the group to the current
			// chapter's offset.
			animateToCurrent();
			break;
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = event.getX();
			lastX = downX;
			break;
		}
		return retVal;
	}

	public abstract int getPageWidth();

	public abstract void onCurrentPageChanged(int pageIndex);

	public abstract void onPageUpdated(int page, int total);

	public abstract void onPageTurned(int pageIndex, boolean forward);

	public abstract void dispatchTouch(MotionEvent ev);

	public abstract void onLinkClicked(String fileName);

	/**
	 * Receives indices outside the chapter range too, since neighbors are requested for
	 * currentScreen±1.
	 */
	public abstract void loadPage(int pageIndex);

	/**
	 * May receive negative or past-the-end indices, e.g. currentScreen-2 = -1 when moving to
	 * chapter 1.
	 */
	public abstract void cancelPageLoad(int pageIndex);

	public abstract String getHtmlFilePath();
}
