/*
 * Shows search results of one kind—books, periodicals or newspapers—chosen by the int argument
 * "BOOK_TYPE" (0, 1 or 2) and filtered by the "KEYWORD" argument. setupAdapter and loadData switch
 * on the same bookType, so the adapter class always matches the reply type fed into it; any other
 * value leaves the adapter null and loads nothing. Pages of 100 are requested, and scrolling to
 * the end loads the next page through the same loader. Each loader's callback clears the list on
 * page one, appends the items, turns loading-more on when a full page arrives and writes the count
 * line.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.BookDetailActivity;
import com.telnorel.zhg.reader.activity.JournalDetailActivity;
import com.telnorel.zhg.reader.activity.NewspaperDetailActivity;
import com.telnorel.zhg.reader.adapter.BookListRVAdapter;
import com.telnorel.zhg.reader.adapter.NewspaperListRVAdapter;
import com.telnorel.zhg.reader.adapter.PeriodicalListRVAdapter;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.BookListResp;
import com.telnorel.zhg.reader.bean.NewspaperListResp;
import com.telnorel.zhg.reader.bean.PeriodicalListResp;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.models.Book;
import com.telnorel.zhg.reader.models.Magazine;
import com.telnorel.zhg.reader.models.Periodical;
import com.telnorel.zhg.reader.view.BaseLoadMoreRecyclerAdapter;
import com.telnorel.zhg.reader.view.DividerItemDecoration;
import com.telnorel.zhg.reader.view.EndlessRecyclerOnScrollListener;

import java.util.List;

public class BookListFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Typed as the shared base so the load and scroll code works for all three list kinds;
     * setupAdapter picks the concrete class.
     */
    private BaseLoadMoreRecyclerAdapter adapter;

    private TextView countText;

    private Context context;

    /**
     * 0 books, 1 periodicals, 2 newspapers; set from the arguments and read by both switches.
     */
    private int bookType;
    private String keyword;
    /**
     * Shared with the reply callbacks: at 1 they clear the list and may show the empty message or
     * the failure toast.
     */
    private int currentPage;
    /**
     * Items asked for per request and the reply size that switches loading-more on.
     */
    private int pageSize = 100;
    /**
     * Shown in the count line when the first page comes back empty.
     */
    private String emptyMessage = "抱歉，没有找到你搜索的内容";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with a
        // bundle holding "BOOK_TYPE" and "KEYWORD".
        Bundle bundle = getArguments();
        bookType = bundle.getInt("BOOK_TYPE");
        keyword = bundle.getString("KEYWORD");

        currentPage = 1;
        initViews(view);
        // Views and adapter must exist before this first load, because the reply callback writes
        // to both.
        loadData(currentPage);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_books);
        countText = (TextView) view.findViewById(R.id.tv_count);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context,
                layoutManager.getOrientation(), 2, getResources().getColor(R.color.gray_divider)));

        setupAdapter();

        recyclerView.setAdapter(adapter);

        // 使用RecyclerView的滑动监听实现滚动到底部时自动载入更多
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Acts only while the adapter reports loading on. The field is advanced so the
                // reply appends, while the request uses the page number the scroll listener
                // supplies.
                if(adapter.isLoading()) {
                    currentPage++;
                    loadData(current_page);
                }
            }
        });
    }

    private void setupAdapter() {
        // Each case builds its adapter and a click handler that opens the matching detail screen,
        // passing the tapped item as a Serializable extra.
        switch (bookType) {
            case 0:
                adapter = new BookListRVAdapter(context);
                ((BookListRVAdapter)adapter).setOnItemClickListener(new BookListRVAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Book b) {
                        Intent intent = new Intent(context, BookDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // Stored under the key "book" for BookDetailActivity.
                        bundle.putSerializable("book", b);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
            case 1:
                adapter = new PeriodicalListRVAdapter(context);
                ((PeriodicalListRVAdapter)adapter).setOnItemClickListener(new PeriodicalListRVAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Magazine m) {
                        Intent intent = new Intent(context, JournalDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // Stored under the key "magazine" for JournalDetailActivity.
                        bundle.putSerializable("magazine", m);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
            case 2:
                adapter = new NewspaperListRVAdapter(context);
                ((NewspaperListRVAdapter)adapter).setOnItemClickListener(new NewspaperListRVAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Periodical p) {
                        Intent intent = new Intent(context, NewspaperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // Stored under the key "periodical" for NewspaperDetailActivity.
                        bundle.putSerializable("periodical", p);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
        }
    }

    private void loadData(int current_page) {
        // Uses the same type values as setupAdapter, so each loader feeds the adapter built for
        // its reply type.
        switch (bookType) {
            case 0:
                loadBooks(current_page);
                break;
            case 1:
                loadPeriodicals(current_page);
                break;
            case 2:
                loadNewspapers(current_page);
                break;
        }
    }

    /**
     * 加载报纸列表
     * @param current_page 需要跳转到的页面
     */
    private void loadNewspapers(int current_page) {
        String token = MyApplication.getInstance().getToken();
        // The keyword and token are added to the query as given, for example
        // "?page=1&pagesize=100&keyword=…&token=…&format=1".
        String url = API.newspaperLatestListUrl + "?page=" + current_page + "&pagesize=" + pageSize +
                "&keyword=" + keyword + "&token=" + token + "&format=1";
        HttpManager.getInstance(context).getNewspaperList(url, new ICallBack<NewspaperListResp>() {
            @Override
            public void onResult(NewspaperListResp resp) {
                if(resp != null) {
                    // A raw List is handed to the adapter; the element type follows from the
                    // adapter that was built for bookType 2.
                    List newspaperList = resp.getData().getNewspaperList();
                    if(newspaperList != null && newspaperList.size() != 0) {
                        if(currentPage == 1) {
                            adapter.clearItems();
                        }
                        // Loading-more is switched on when one reply fills the page: pageSize items,
                        // 100, as the request asks for at most.
                        if (newspaperList.size() >= pageSize) {
                            adapter.setLoadingState(true, true);
                        }
                        adapter.addItems(newspaperList);
                        adapter.notifyDataSetChanged();

                        // The count is the size of this reply, not a running total: a first page
                        // of 100 followed by a second page of 30 shows 30.
                        countText.setText("共搜索到" + newspaperList.size() + "条结果");
                    } else {
                        // An empty first page replaces the count with the empty message; an empty
                        // later page only ends the list. Either switches loading off.
                        if(currentPage == 1) {
                            countText.setText(emptyMessage);
                        }
                        adapter.setLoading(false);
                    }
                } else {
                    // A null reply shows the toast only on the first page; on later pages it only
                    // switches loading off.
                    if(currentPage == 1) {
                        Toast.makeText(context, "无法获取数据！", Toast.LENGTH_SHORT).show();
                    }
                    adapter.setLoading(false);
                }
            }
        });
    }

    /**
     * 加载书籍列表
     * @param current_page 需要跳转到的页面
     */
    private void loadBooks(int current_page) {
        String token = MyApplication.getInstance().getToken();
        // Same query shape as the newspaper loader, sent to the book list endpoint.
        String url = API.bookListUrl + "?page=" + current_page + "&pagesize=" + pageSize +
                "&keyword=" + keyword + "&token=" + token + "&format=1";
        HttpManager.getInstance(context).getBookList(url, new ICallBack<BookListResp>() {
            @Override
            public void onResult(BookListResp resp) {
                if(resp != null) {
                    // Books come from getBooks; the handling below matches the newspaper loader
                    // step for step.
                    List bookInfos = resp.getData().getBooks();
                    if(bookInfos != null && bookInfos.size() != 0) {
                        if(currentPage == 1) {
                            adapter.clearItems();
                        }
                        if (bookInfos.size() >= pageSize) {
                            adapter.setLoadingState(true, true);
                        }
                        adapter.addItems(bookInfos);
                        adapter.notifyDataSetChanged();

                        countText.setText("共搜索到" + bookInfos.size() + "条结果");
                    } else {
                        // On an empty first page the count line shows emptyMessage; an empty later
                        // page only ends loading.
                        if(currentPage == 1) {
                            countText.setText(emptyMessage);
                        }
                        adapter.setLoading(false);
                    }
                } else {
                    if(currentPage == 1) {
                        Toast.makeText(context, "无法获取数据！", Toast.LENGTH_SHORT).show();
                    }
                    adapter.setLoading(false);
                }
            }
        });
    }

    /**
     * 加载期刊列表
     *
     * @param current_page 需要跳转到的页面
     */
    private void loadPeriodicals(int current_page) {
        String token = MyApplication.getInstance().getToken();
        // Same query shape as the other loaders, sent to the latest-magazine endpoint.
        String url = API.magazineLatestPageUrl + "?page=" + current_page + "&pagesize=" + pageSize +
                "&keyword=" + keyword + "&token=" + token + "&format=1";
        HttpManager.getInstance(context).getPeriodicalList(url, new ICallBack<PeriodicalListResp>() {
            @Override
            public void onResult(PeriodicalListResp resp) {
                if(resp != null) {
                    // Periodicals come from getEditionsList; the rest matches the other loaders.
                    List periodicalList = resp.getData().getEditionsList();
                    if(periodicalList != null && periodicalList.size() != 0) {
                        if(currentPage == 1) {
                            adapter.clearItems();
                        }
                        if (periodicalList.size() >= pageSize) {
                            adapter.setLoadingState(true, true);
                        }
                        adapter.addItems(periodicalList);
                        adapter.notifyDataSetChanged();

                        // As in the other loaders, the count reflects only this reply.
                        countText.setText("共搜索到" + periodicalList.size() + "条结果");
                    } else {
                        if(currentPage == 1) {
                            countText.setText(emptyMessage);
                        }
                        adapter.setLoading(false);
                    }
                } else {
                    if(currentPage == 1) {
                        Toast.makeText(context, "无法获取数据！", Toast.LENGTH_SHORT).show();
                    }
                    adapter.setLoading(false);
                }
            }
        });
    }
}
