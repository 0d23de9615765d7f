/*
 * Shows one category of newspapers as a scrolling list fetched from the server page by page.
 * onCreate reads the category from the launching intent, builds the views and requests page 1.
 * Scrolling to the bottom requests further pages, and a swipe-down refresh requests page 1 again.
 * Every request goes through loadData, whose callback adds the returned periodicals to the adapter
 * and clears it first when the page counter is 1. The scroll listener, the refresh listener and
 * the callback share the page counter and the loading flag, and tapping a row opens the detail
 * screen with that periodical as a serializable extra.
 */
package com.telnorel.zhg.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.adapter.NewspaperListRVAdapter;
import com.telnorel.zhg.reader.bean.NewspaperListResp;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.models.Periodical;
import com.telnorel.zhg.reader.view.DividerItemDecoration;
import com.telnorel.zhg.reader.view.EndlessRecyclerOnScrollListener;

import java.util.List;

/**
 * 报纸按类别列表页
 */
public class NewspaperListByTypeActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private NewspaperListRVAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private Context context;

    private String typeName;    //类别名称
    private String typeId;
    /**
     * Page counter that the callback checks. At 1, a response replaces the list, and an empty or
     * failed answer shows a toast. Scroll loads raise it and refresh resets it.
     */
    private int page;
    /**
     * True while a request is in flight. loadData sets it and every branch of the callback clears
     * it, so the scroll listener starts no second request in the meantime.
     */
    private boolean loading = false;

    private LinearLayout backLayout;
    private TextView titleView;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_type_books);

        context = this;
        page = 1;

        // Assumes the intent carries extras, because getExtras returns null otherwise and the next
        // line would throw. TYPE_NAME is the value the request later sends as the category.
        Bundle extras = getIntent().getExtras();
        typeName = extras.getString("TYPE_NAME");
        typeId = extras.getString("TYPE_ID");

        initViews();
        loadData(page);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_activity_title);
        // Nothing else in this class assigns title, so it is still null here and the header always
        // shows the category name.
        if (TextUtils.isEmpty(title)) title = typeName;
        titleView.setText(title);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) findViewById(R.id.rv_books);

        // 1. set layout manager
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // 2. add item decoration
        recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation(), 2, getResources().getColor(R.color.gray_divider)));

        // 3. set adapter
        adapter = new NewspaperListRVAdapter(context);
        recyclerView.setAdapter(adapter);
        // Tapping a row starts NewspaperDetailActivity with the tapped Periodical stored under the
        // key "periodical".
        adapter.setOnItemClickListener(new NewspaperListRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Periodical data) {
                Intent intent = new Intent(context, NewspaperDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("periodical", data);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        //set load more listener for the RecyclerView
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Fetches the next page only when no request is pending and the adapter's
                // isLoading reports true. The callback calls setLoadingState(true, true) after a
                // filled page and setLoading(false) after an empty or failed one. The request uses
                // the listener's own page number, while page is raised only so the callback knows
                // this is not the first page.
                if (!loading && adapter.isLoading()) {//when scroll to the bottom
                    page++;
                    loadData(currentPage);
                }
            }
        });

        initRefresh();
    }

    private void initRefresh() {
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.postInvalidate();
                // Resetting to 1 makes the callback clear the old rows before it adds the fresh
                // first page.
                page = 1;
                loadData(page);
            }
        });
    }

    private void loadData(final int currentPage) {
        loading = true;

        // Ten items per page. For page 2 of a category named X this builds newspaperLatestListUrl
        // + "?page=2&pagesize=10&category=X&t=0&format=1".
        String url = API.newspaperLatestListUrl + "?page=" + currentPage + "&pagesize=10&category=" + typeName + "&t=0&format=1";

        HttpManager.getInstance(context).getNewspaperList(url, new ICallBack<NewspaperListResp>() {
            @Override
            public void onResult(NewspaperListResp result) {

                if (result != null) {
                    // Assumes getData() is non-null whenever the response object itself is
                    // non-null.
                    List<Periodical> newsPaperList = result.getData().getNewspaperList();
                    if (newsPaperList != null && newsPaperList.size() != 0) {
                        // 如果是第一页，则先清空原来的数据
                        if (page == 1) adapter.clearItems();
                        adapter.setLoadingState(true, true);
                        adapter.addItems(newsPaperList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page after the first ends the list without a message; only an
                        // empty first page gets the toast.
                        if (page == 1)
                            Toast.makeText(NewspaperListByTypeActivity.this.context, "无数据！", Toast.LENGTH_SHORT).show();
                        adapter.setLoading(false);
                    }
                } else {
                    if (page == 1) {
                        Toast.makeText(NewspaperListByTypeActivity.this.context, "无法获取数据！", Toast.LENGTH_SHORT).show();
                    }
                    adapter.setLoading(false);
                }
                // Both steps run on every path, so the refresh spinner stops and further pages can
                // be requested even after a failure.
                loading = false;
                swipeRefresh.setRefreshing(false);

            }
        });
    }

}
