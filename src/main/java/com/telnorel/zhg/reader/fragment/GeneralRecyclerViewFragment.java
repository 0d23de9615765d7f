/*
 * Shows the user's collected books in a three-column grid, loaded twelve at a time. View creation
 * sets the page to 1 and loads it. The endless scroll listener asks for more while the adapter
 * reports loading, and pull-to-refresh resets the page to 1. loadPage's callback clears the items
 * only when the page field is 1, then appends the batch and turns the loading footer on after a
 * full page. An empty or failed answer turns loading off. Tapping a cell opens the book detail
 * screen.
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
 * 书籍列表
 */
public class GeneralRecyclerViewFragment extends Fragment {

    private Context context;

    private RecyclerView recyclerView;
    private TextView countView;
    private SwipeRefreshLayout refreshLayout;

    private GridLayoutRVAdapter adapter;
    private LinearLayoutManager layoutManager;

    private int startIndex;
    /**
     * The page field is 1 after view creation and after a refresh, and each load-more step raises
     * it by one.
     */
    private int page;
    /**
     * Sent as pagesize and compared with the batch size to decide whether more pages may follow.
     */
    private int pageSize = 12;
    private String resType = "book";

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public GeneralRecyclerViewFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        startIndex = 0;
        // Reset on each view creation, so a recreated view starts again from the first page.
        page = 1;

        initViews(view);
        loadPage(page);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_books);
        countView = (TextView) view.findViewById(R.id.tv_count);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);


        initRefresh();
        initRecyclerView();
    }

    private void initRecyclerView() {
        // The field is typed LinearLayoutManager; GridLayoutManager extends it, so the grid fits.
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Gated on the adapter's loading flag; loadPage's empty and failed branches call
                // setLoading(false).
                if (adapter.isLoading()) {
                    page++;
                    loadPage(current_page);
                }
            }
        });

        adapter = new GridLayoutRVAdapter(context);
        adapter.setOnItemClickListener(new GridLayoutRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BooksCollectionInfo item) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the resource id under the key "Id".
                bundle.putString("Id", item.getResId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initRefresh() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.postInvalidate();
                // With the page field back at 1, the callback clears the old items before adding
                // the fresh batch.
                page = 1;
                loadPage(page);
            }
        });
    }


    /**
     * The parameter shadows the page field: the URL uses the parameter, while the callback reads
     * the field through the outer instance when the answer arrives.
     */
    private void loadPage(int page) {
        String token = MyApplication.getInstance().getToken();
        String url = API.collectHistoryUrl + "?page=" + page + "&pagesize=" + pageSize + "&resType=" + resType + "&token=" + token+"&format=1";
        HttpManager.getInstance(context).getBooksCollection(url, new ICallBack<BooksCollectionRespone>() {
            @Override
            public void onResult(BooksCollectionRespone result) {
                // The spinner stops on every answer, including a null one.
                refreshLayout.setRefreshing(false);
                if (result != null) {
                    List<BooksCollectionInfo> books = result.getData().getBooks();

                    if (books != null && books.size() != 0) {
                        if (GeneralRecyclerViewFragment.this.page == 1)
                            adapter.clearItems();

                        // The loading footer is turned on when the server fills the page: pageSize
                        // items, 12, as the request asks for at most.
                        if (books.size() >= pageSize)
                            adapter.setLoadingState(true, true);

                        adapter.addItems(books);

                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty batch stops further load-more requests by clearing the loading
                        // flag.
                        adapter.setLoading(false);
                    }
                } else {
                    // Only a failure while the page field is 1 shows a toast; failures on later
                    // pages just stop loading.
                    if (GeneralRecyclerViewFragment.this.page == 1)
                        Toast.makeText(context, "无法获取数据！", Toast.LENGTH_SHORT).show();
                    adapter.setLoading(false);
                }
            }
        });
    }
}
