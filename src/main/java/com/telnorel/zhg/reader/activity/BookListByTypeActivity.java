/*
 * Lists books in a pull-to-refresh RecyclerView: from one category, from the hot list, or from a
 * recommendation URL. Tapping a book opens BookDetailActivity with it. loadPage picks the source.
 * A non-empty "URL" extra fetches that list, and each result replaces the whole list. Otherwise
 * loadBookList requests numbered pages of ten and appends them. The scroll listener, the refresh
 * listener and the response callbacks share currentPage, the loading flag and the adapter's
 * loading state, and these together decide when the next page is requested.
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
import com.telnorel.zhg.reader.adapter.BookListRVAdapter;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.BookListResp;
import com.telnorel.zhg.reader.bean.BookRecommandRespone;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.models.Book;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.view.DividerItemDecoration;
import com.telnorel.zhg.reader.view.EndlessRecyclerOnScrollListener;

import java.util.List;

public class BookListByTypeActivity extends Activity {

    private Context context;

    private TextView titleText;
    private LinearLayout backButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String url;

    /**
     * A 1-based page number. The scroll listener advances it and refresh resets it to 1. The
     * callbacks read it to decide whether a result replaces the list or extends it.
     */
    private int currentPage;
    private String typeName;//分类
    private String typeId;//分类ID
    private String hot;//最热
    private String headTitle;

    private BookListRVAdapter adapter;
    /**
     * True while a request is in flight. It is set before each request and cleared in the
     * callback, so the scroll listener cannot start another page in the meantime.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_type_books);
        context = this;
        currentPage = 1;

        // Callers must start this screen with extras, because getExtras() is used directly. The
        // keys must match as written, including "HEAD_TITILE".
        Bundle bundle = this.getIntent().getExtras();
        headTitle = bundle.getString("HEAD_TITILE");
        typeName = bundle.getString("TYPE_NAME");
        typeId = bundle.getString("TYPE_ID");
        hot = bundle.getString("HOT");
        url = bundle.getString("URL");
        initViews();
        loadPage(currentPage);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_activity_title);
        // If no header title was passed, the category name is shown instead.
        if (TextUtils.isEmpty(headTitle)) {
            headTitle = typeName;
        }
        titleText.setText(headTitle);

        backButton = (LinearLayout) findViewById(R.id.ll_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) findViewById(R.id.rv_books);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation(),
                2, getResources().getColor(R.color.gray_divider)));

        adapter = new BookListRVAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BookListRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Book book) {
                // Passes the whole Book as the "book" extra, so BookDetailActivity can bind it at
                // once without fetching by id.
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("book", book);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The next page loads only when no request is in flight and adapter.isLoading() is true.
        // The empty and failed branches below call setLoading(false) on the adapter. The page
        // number comes from the activity's field, not from the listener's argument.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (!loading && BookListByTypeActivity.this.adapter.isLoading()) {
                    BookListByTypeActivity.this.currentPage++;
                    loadPage(BookListByTypeActivity.this.currentPage);
                }
            }
        });

        initRefresh();
    }

    private void initRefresh() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the next book-list result clear the adapter before it
                // adds items.
                recyclerView.postInvalidate();
                currentPage = 1;
                loadPage(currentPage);
            }
        });
    }

    private void loadPage(int page) {
        if (!TextUtils.isEmpty(url)) {
            loadRecommendBooks(page);
        } else {
            loadBookList(page);
        }
    }

    /**
     * Sets the loading flag, builds a paged URL and applies the response in the callback.
     */
    private void loadBookList(int page) {
        LoadDialog.show(context, "正在获取数据");
        loading = true;

        String token = MyApplication.getInstance().getToken();
        // This local shadows the url field, which keeps the intent's value. If neither typeName
        // nor hot is set, the request is sent with an empty URL. Example: page 2 with typeName "X"
        // gives bookListUrl + "?page=2&pagesize=10&category=X&token=<token>&format=1". With only
        // hot set, "t=1" takes the place of the category part.
        String url = "";
        if (!TextUtils.isEmpty(typeName)) {
            url = API.bookListUrl + "?page=" + page + "&pagesize=10&category=" + typeName + "&token=" + token + "&format=1";
        } else if (!TextUtils.isEmpty(hot)) {
            url = API.bookListUrl + "?page=" + page + "&pagesize=10&t=1&token=" + token + "&format=1";
        }
        HttpManager.getInstance(context).getBookList(url, new ICallBack<BookListResp>() {
            @Override
            public void onResult(BookListResp resp) {
                LoadDialog.dismissDialog();
                if (resp != null) {
                    BookListResp.Data data = resp.getData();
                    if (data != null) {
                        List<Book> books = data.getBooks();
                        // A non-empty result clears the list first only on page 1 (the first load
                        // or a refresh), then appends. An empty result shows the empty-list toast
                        // on page 1 only, and it always calls setLoading(false).
                        if (books != null && books.size() != 0) {
                            if (currentPage == 1) {
                                adapter.clearItems();
                            }
                            adapter.setLoadingState(true, true);
                            adapter.addItems(books);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (currentPage == 1) {
                                Toast.makeText(context, "列表数据为空！", Toast.LENGTH_SHORT).show();
                            }
                            adapter.setLoading(false);
                        }
                    } else {
                        // When the response has no data, only the server message is toasted, if
                        // there is one. The adapter's loading state is left unchanged.
                        String message = resp.getMessage();
                        if (!TextUtils.isEmpty(resp.getMessage())) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (currentPage == 1) {
                        Toast.makeText(context, "无法获取数据", Toast.LENGTH_SHORT).show();
                    }
                    adapter.setLoading(false);
                }
                // Reached after each branch above, so the loading flag and the refresh spinner are
                // cleared once the callback has handled the response.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches the list at the intent's URL. Each non-empty result clears the adapter and replaces
     * its contents whatever the page, and it calls setLoadingState(false, true), where page mode
     * uses (true, true).
     */
    private void loadRecommendBooks(int page) {
        LoadDialog.show(context, "正在获取数据");
        loading = true;

        HttpManager.getInstance(context).getBookRecommend(url, new ICallBack<BookRecommandRespone>() {
            @Override
            public void onResult(BookRecommandRespone respone) {
                LoadDialog.dismissDialog();
                if (respone != null) {
                    List<Book> books = respone.getData();
                    if (books != null && books.size() != 0) {

                        adapter.clearItems();
                        adapter.setLoadingState(false, true);
                        adapter.addItems(books);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (currentPage == 1) {
                            Toast.makeText(context, "列表数据为空！", Toast.LENGTH_SHORT).show();
                        }
                        adapter.setLoading(false);
                    }
                } else {
                    if (currentPage == 1) {
                        Toast.makeText(context, "无法获取数据", Toast.LENGTH_SHORT).show();
                    }
                    adapter.setLoading(false);
                }
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
