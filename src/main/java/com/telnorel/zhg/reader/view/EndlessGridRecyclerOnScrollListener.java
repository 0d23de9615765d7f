package com.telnorel.zhg.reader.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessGridRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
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
    /** 屏幕完全显示的最后一个数据项的位置 */
    private int lastVisibleItem;
    private GridLayoutManager layoutManager;


    public EndlessGridRecyclerOnScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = this.layoutManager.getItemCount();
        firstVisibleItem = this.layoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = this.layoutManager.findLastCompletelyVisibleItemPosition();

        // When the list got shorter, as when a refresh replaced it with its first page, the page
        // count resets to 1.
        if (totalItemCount < previousTotal) {
            currentPage = 1;
            loading = false;
        }
        // Loading clears only when the count grew by more than one since the last callback. One
        // added row, such as the footer onLoadMore shows, does not count.
        if (loading && (totalItemCount > previousTotal + 1)) {
            loading = false;
        }
        previousTotal = totalItemCount;
        // Loading fires when the final adapter position is fully visible: with 20 items, that is
        // position 19. The first call receives page 2.
        if (!loading  && lastVisibleItem == totalItemCount - 1) {
            currentPage ++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);

}
