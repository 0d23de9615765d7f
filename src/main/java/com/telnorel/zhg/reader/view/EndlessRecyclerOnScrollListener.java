/*
 * Watches scrolling of a LinearLayoutManager list and calls onLoadMore with the next page number
 * when the first visible item nears the end, then waits until the item count grows by more than
 * one before it can fire again.
 */
package com.telnorel.zhg.reader.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /** 上次记录的数据项总数 */
    private int previousTotal = 0;
    /** 表示是组件否正在加载更多数据 */
    private boolean loading = false;
    /** 离底线至少还有几个数据项 */
    private int visibleThreshold = 1;
    /** 当前页码，总是从1开始计算 */
    private int currentPage = 1;

    /** 总数据项个数 */
    int totalItemCount;
    /** 当前显示的数据项个数 */
    int visibleItemCount;
    /** 屏幕显示的首个数据项的位置 */
    int firstVisibleItem;
    private LinearLayoutManager layoutManager;


    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = this.layoutManager.getItemCount();
        firstVisibleItem = this.layoutManager.findFirstVisibleItemPosition();

        // When the list got shorter, as when a refresh replaced it with its first page, the page
        // resets to 1 and loading clears.
        if (totalItemCount < previousTotal) {
            currentPage = 1;
            loading = false;
        }
        // A single new row, such as a load-more footer, does not end the wait.
        if (loading && (totalItemCount > previousTotal + 1)) {
            loading = false;
        }
        previousTotal = totalItemCount;
        // 滚动到接近底部时触发onLoadMore()加载下一页数据
        if (!loading && (totalItemCount > visibleItemCount)
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // Example: 20 items, 8 visible, first visible 11: 20 - 8 = 12 <= 11 + 1, so page 2 is
            // requested. A list that fits on screen never triggers.
            currentPage ++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    /**
     * Receives the page number after the increment, so the first call gets 2.
     */
    public abstract void onLoadMore(int currentPage);

}
