/*
 * Shows the user's collected books in a three-column grid, fetched page by page from the
 * collection endpoint with twelve items per page and resType "book". onViewCreated resets to page
 * one, wires the views and fetches the first page. Pull-to-refresh sets the page back to one and
 * fetches again, and scrolling near the end calls onLoadMore to fetch the next page. Every reply
 * goes through the single callback in loadBooks, which reads currentPage to decide whether to
 * clear the grid before appending. Tapping a cell opens the book detail screen with that item's
 * resource id.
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

/**
 * Fragment展示用户收藏书籍
 */

public class BookCollectionFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GridLayoutRVAdapter adapter;

    private TextView countText;
    private SwipeRefreshLayout swipeRefresh;

    private Context context;

    /**
     * Page counter shared with the reply handler: while it is 1, a non-empty reply clears the grid
     * before adding, so it replaces rather than appends.
     */
    private int currentPage;
    private int dataOffset;
    /**
     * Items asked for per request, and also the size a reply must reach for loading-more to be
     * switched on.
     */
    private int pageSize = 12;
    private String resType = "book";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept from the attaching activity and used for the layout manager, adapter, intents,
        // toast and HTTP client.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_recyclerview, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dataOffset = 0;
        currentPage = 1;

        initViews(view);
        loadBooks(currentPage);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_books);
        countText = (TextView) view.findViewById(R.id.tv_count);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        setupSwipeRefresh();

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Held in a LinearLayoutManager field, which GridLayoutManager extends; three items per
        // row.
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Acts only while the adapter reports loading on. The request uses the page number
                // the scroll listener passes in, while the currentPage field is only advanced so
                // that the reply is appended instead of clearing the grid.
                if(adapter.isLoading()) {
                    currentPage++;
                    loadBooks(current_page);
                }
            }
        });

        adapter = new GridLayoutRVAdapter(context);
        adapter.setOnItemClickListener(new GridLayoutRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BooksCollectionInfo m) {
                // The detail screen receives only the item's resource id, under the key "Id".
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Id",m.getResId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * 使用SwipeRefresh实现下拉刷新
     */
    private void setupSwipeRefresh() {
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.postInvalidate();
                // Resetting to 1 makes the reply handler clear the old items before adding the
                // fresh first page.
                currentPage = 1;
                loadBooks(currentPage);
            }
        });
    }

    private void loadBooks(int current_page) {
        String token = MyApplication.getInstance().getToken();
        // For page 2 the query reads "?page=2&pagesize=12&resType=book&token=…&format=1", with the
        // token read from the application at each call.
        String url = API.collectHistoryUrl + "?page=" + current_page + "&pagesize=" + pageSize +
                "&resType=" + resType + "&token=" + token + "&format=1";
        HttpManager.getInstance(context).getBooksCollection(url, new ICallBack<BooksCollectionRespone>() {
            @Override
            public void onResult(BooksCollectionRespone resp) {
                // The refresh spinner is stopped on every reply, whether it holds data, is empty
                // or is null.
                swipeRefresh.setRefreshing(false);
                if(resp != null) {
                    // getData() is used without a null check; only the whole response and the book
                    // list are checked.
                    List<BooksCollectionInfo> bookInfos = resp.getData().getBooks();
                    if(bookInfos != null && bookInfos.size() != 0) {
                        if(currentPage == 1) {
                            adapter.clearItems();
                        }
                        // Loading-more is switched on when one reply fills the page: pageSize items,
                        // 12, as the request asks for at most.
                        if (bookInfos.size() >= pageSize) {
                            adapter.setLoadingState(true, true);
                        }
                        adapter.addItems(bookInfos);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page switches loading off so scrolling asks for no more pages;
                        // the items already shown remain.
                        adapter.setLoading(false);
                    }
                } else {
                    // The toast appears only when the first page fails; a failed later page just
                    // switches loading off.
                    if(currentPage == 1) {
                        Toast.makeText(context, "无法获取数据！", Toast.LENGTH_SHORT).show();
                    }
                    adapter.setLoading(false);
                }
            }
        });
    }
}
