/*
 * Shows the user's newspaper collection as a three-column grid that is fetched page by page from
 * the collection history service. loadPage builds each request from a page index, a page size of
 * 12, the newspaper resource type and the application token. Its callback replaces the list when
 * currentPage is 1 and appends to it otherwise. Scrolling toward the end triggers onLoadMore, and
 * pull-to-refresh resets currentPage to 1 and reloads. Tapping a cell opens the book detail screen
 * with the item's resource id.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.BookDetailActivity;
import com.telnorel.zhg.reader.adapter.GridLayoutRVAdapter;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.BooksCollectionInfo;
import com.telnorel.zhg.reader.bean.BooksCollectionRespone;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.view.EndlessRecyclerOnScrollListener;

import java.util.List;

public class NewspaperCollectionFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    private TextView countView;
    private SwipeRefreshLayout swipeRefresh;

    private GridLayoutRVAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Also used as the threshold for more pages: a reply with 12 or more items is treated as a
     * full page.
     */
    private int pageSize = 12;// 每页数据条数
    private int currentPage; // 当前请求的页码
    private int startIndex;

    private String resType = "newspaper";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_general_recyclerview, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on each view creation so that a recreated view starts again at page 1.
        startIndex = 0;
        currentPage = 1;

        initViews(view);
        loadPage(currentPage); // 加载网络数据
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_books);
        countView = (TextView) view.findViewById(R.id.tv_count);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        setupRefresh();
        setupList();
    }

    private void setupList() {
        // GridLayoutManager extends LinearLayoutManager, so it fits the layoutManager field's
        // type.
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // in this case, loading more page for viewing more data
                if (adapter.isLoading()) {
                    // More pages are requested only while adapter.isLoading() is true. loadPage
                    // calls setLoadingState(true, true) after a full page and setLoading(false)
                    // when a page comes back empty or fails. currentPage is raised here for the
                    // callback's page-1 checks, while the request itself uses the page number the
                    // listener passes in.
                    NewspaperCollectionFragment.this.currentPage++;
                    loadPage(page);
                }
            }
        });
        adapter = new GridLayoutRVAdapter(context);
        adapter.setOnItemClickListener(new GridLayoutRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, BooksCollectionInfo data) { // 进入书籍详情界面
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Id", data.getResId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // 下拉刷新
    private void setupRefresh() {
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.postInvalidate();

                // Only the page counter resets here; the shown items stay until the page-1 reply
                // arrives and clears them.
                currentPage = 1; // 更新到第1页
                loadPage(currentPage); // 加载数据
            }
        });
    }

    // 加载分页数据
    private void loadPage(int pageIndex) {
        String token = MyApplication.getInstance().getToken();
        // Example: page 2 gives
        // collectHistoryUrl?page=2&pagesize=12&resType=newspaper&token=<token>&format=1.
        String requestURL = API.collectHistoryUrl + "?page=" + pageIndex + "&pagesize=" + pageSize + "&resType=" + resType + "&token=" + token + "&format=1";
        HttpManager.getInstance(context).getBooksCollection(requestURL, new ICallBack<BooksCollectionRespone>() {
            @Override
            public void onResult(BooksCollectionRespone result) {
                // The refresh spinner stops on every reply, whether it succeeded or failed.
                swipeRefresh.setRefreshing(false);
                if (result != null) {
                    List<BooksCollectionInfo> data = result.getData().getBooks();
                    // decide whether load more
                    if (data != null && data.size() != 0) {
                        // 首页设置数据清空
                        if (currentPage == 1) {
                            // Clearing only for page 1 makes a refresh replace the list, while
                            // later pages are appended after the existing items.
                            adapter.clearItems();
                        }
                        // 表示每页加载是否到达上限
                        if (data.size() >= pageSize) {
                            // Example: a reply of 12 items marks the adapter for another load,
                            // while a short page of 7 skips this call and is still added below.
                            adapter.setLoadingState(true, true);
                        }
                        adapter.addItems(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setLoading(false);
                    }
                } else {
                    // A failure shows a toast only on page 1; a failed later page just stops
                    // further loading.
                    if (currentPage == 1) {
                        Toast.makeText(context, "无法获取数据！", Toast.LENGTH_SHORT).show();
                    }
                    adapter.setLoading(false);
                }
            }
        });
    }
}
