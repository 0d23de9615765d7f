/*
 * Lists magazines in one of two modes, chosen by the launching intent. When a URL extra is
 * present, the list is a single recommended set fetched from that address, and it replaces
 * whatever is shown. Otherwise it is a paged list of the latest editions, filtered by category id
 * or, without one, by the hot flag, and it sends the application's token. onCreate, scrolling to
 * the bottom and swipe-refresh all go through loadData, which picks the mode. Those listeners and
 * the callbacks share the page counter and the loading flag, and tapping a row opens
 * JournalDetailActivity with the Magazine as a serializable extra.
 */
package com.telnorel.zhg.reader.activity;

import android.app.Activity;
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
import com.telnorel.zhg.reader.adapter.PeriodicalListRVAdapter;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.MagazineRecommandRespone;
import com.telnorel.zhg.reader.bean.PeriodicalListResp;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.models.Magazine;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.view.DividerItemDecoration;
import com.telnorel.zhg.reader.view.EndlessRecyclerOnScrollListener;

import java.util.List;

public class PeriodicalListByTypeActivity extends Activity {

    private RecyclerView recyclerView;
    private PeriodicalListRVAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private Context context;
    private String typeId;
    /**
     * Set from the HOT extra. It is read only when typeId is empty, and it decides whether the hot
     * list (t=1) is requested.
     */
    private String hot;
    /**
     * Address for the recommended mode. A non-empty value makes loadData skip the paged request
     * entirely.
     */
    private String url;
    private String typeName;
    /**
     * Page counter that the callbacks check. At 1, the paged mode replaces the rows, and an empty
     * or failed answer shows a toast. Scroll loads raise it and refresh resets it.
     */
    private int page;
    /**
     * True while a request is in flight. Both load methods set it and every branch of their
     * callbacks clears it, so the scroll listener starts no second request in the meantime.
     */
    private boolean loading = false;
    private LinearLayout backLayout;
    private TextView titleView;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_type_books);
        context = PeriodicalListByTypeActivity.this;
        page = 1;
        // Every key is optional, but getExtras itself must not be null. An absent key gives null,
        // which TextUtils.isEmpty treats as empty.
        Bundle extras = getIntent().getExtras();
        typeId = extras.getString("TYPE_ID");
        typeName = extras.getString("TYPE_NAME");
        hot = extras.getString("HOT");
        url = extras.getString("URL");
        title = extras.getString("HEAD_TITILE");
        initViews();
        loadData(page);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_activity_title);
        // Without HEAD_TITILE the category name (TYPE_NAME) is the header text.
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
        adapter = new PeriodicalListRVAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new PeriodicalListRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Magazine data) {
                Intent intent = new Intent(context, JournalDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("magazine", data);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        //set load more listener for the RecyclerView
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Fetches more only when no request is pending and the adapter's isLoading reports
                // true. In recommended mode the page number is ignored and the callback replaces
                // the list again.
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
                // Resetting to 1 makes the paged callback clear the old rows before it adds the
                // fresh first page.
                page = 1;
                loadData(page);
            }
        });
    }

    private void loadData(int currentPage) {
        // A non-empty URL extra selects the recommended mode for every load, including scroll and
        // refresh.
        if (!TextUtils.isEmpty(url)) {
            //推荐杂志
            loadRecommended(currentPage);

        } else {
            loadPeriodicals(currentPage);
        }
    }

    private void loadPeriodicals(int currentPage) {
        LoadDialog.show(context, "正在获取数据");
        loading = true;

        // The token comes from the application singleton and is sent as a query parameter.
        String token = MyApplication.getInstance().getToken();
        // This local variable hides the url field, so the recommended address stays untouched. If
        // both typeId and hot are empty, the request is made with an empty address.
        String url = "";
        if (!TextUtils.isEmpty(typeId)) {
            // Category filter by id with t=0 and ten items per page. For typeId 7 and page 3 the
            // query reads ?page=3&pagesize=10&category=7&t=0&token=...&format=1.
            url = API.magazineLatestPageUrl + "?page=" + currentPage + "&pagesize=10&category=" + typeId + "&t=0&token=" + token + "&format=1";
        } else if (!TextUtils.isEmpty(hot)) {
            // Hot list: no category is sent, and t=1 is sent instead of 0.
            url = API.magazineLatestPageUrl + "?page=" + currentPage + "&pagesize=10&t=1&token=" + token + "&format=1";
        }


        HttpManager.getInstance(context).getPeriodicalList(url, new ICallBack<PeriodicalListResp>() {
            @Override
            public void onResult(PeriodicalListResp result) {
                // Dismissed first so the dialog closes on every outcome, including a null result.
                LoadDialog.dismissDialog();
                if (result != null) {
                    List<Magazine> magazines = result.getData().getEditionsList();
                    if (magazines != null && magazines.size() != 0) {
                        // Only the first page replaces the rows; later pages are appended below
                        // them.
                        if (page == 1) adapter.clearItems();
                        adapter.setLoadingState(true, true);
                        adapter.addItems(magazines);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (page == 1)
                            Toast.makeText(PeriodicalListByTypeActivity.this.context, "列表数据为空！", Toast.LENGTH_SHORT).show();
                        adapter.setLoading(false);
                    }
                } else {
                    if (page == 1)
                        Toast.makeText(PeriodicalListByTypeActivity.this.context, "无法获取数据！", Toast.LENGTH_SHORT).show();
                    adapter.setLoading(false);
                }
                // Both steps run on every path, so the spinner stops and further loads stay
                // possible even after a failure.
                loading = false;
                swipeRefresh.setRefreshing(false);

            }
        });
    }

    private void loadRecommended(int currentPage) {
        // The currentPage argument is not used, and the request always goes to the URL extra
        // unchanged.
        LoadDialog.show(context, "正在获取数据");
        loading = true;
        HttpManager.getInstance(context).getMagazineRecommend(url, new ICallBack<MagazineRecommandRespone>() {
            @Override
            public void onResult(MagazineRecommandRespone result) {
                LoadDialog.dismissDialog();
                if (result != null) {
                    List<Magazine> magazines = result.getData().getMagazineList();
                    if (magazines != null && magazines.size() != 0) {
                        // Unlike the paged mode, the items are cleared on every successful
                        // response whatever the page, so a repeated load shows the same set once
                        // rather than twice.
                        adapter.clearItems();
                        // The first flag is false here, where the paged mode passes true; what
                        // that changes is decided inside the adapter.
                        adapter.setLoadingState(false, true);
                        adapter.addItems(magazines);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Only the scroll listener changes page, so after onCreate or a refresh it
                        // is 1 here and an empty set shows the toast.
                        if (page == 1)
                            Toast.makeText(PeriodicalListByTypeActivity.this.context, "列表数据为空！", Toast.LENGTH_SHORT).show();
                        adapter.setLoading(false);
                    }
                } else {
                    if (page == 1)
                        Toast.makeText(PeriodicalListByTypeActivity.this.context, "无法获取数据！", Toast.LENGTH_SHORT).show();
                    adapter.setLoading(false);
                }
                // Runs on every path, which lets the spinner stop and later loads start after an
                // empty or failed response.
                loading = false;
                swipeRefresh.setRefreshing(false);

            }
        });
    }
}
