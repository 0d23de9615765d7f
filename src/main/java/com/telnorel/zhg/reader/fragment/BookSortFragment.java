/*
 * Shows the book categories in a two-column grid and opens the by-type book list for a tapped
 * category. loadSortData fetches the whole category list in one request with no paging, once when
 * the view is created and again on each pull-down. The refreshing flag decides whether a modal
 * loading dialog goes with a request; a pull sets it to true and it stays true for the fragment's
 * life, so later loads skip the dialog. The adapter is attached to the grid only after the first
 * non-empty reply.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.BookListByTypeActivity;
import com.telnorel.zhg.reader.adapter.BookSortRVAdapter;
import com.telnorel.zhg.reader.bean.BookSortDataBean;
import com.telnorel.zhg.reader.bean.BookSortDataRespone;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshScrollView;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.util.ToastHelper;

import java.util.List;

/**
 * 书籍分类目录
 */

public class BookSortFragment extends Fragment {
    private Activity activity;
    private RecyclerView recyclerView;
    private PullToRefreshScrollView pullRefresh;
    private Context context;
    private BookSortRVAdapter adapter;
    /**
     * True once a pull-down has started a load; it suppresses the loading dialog and its
     * dismissal, so the two always happen together.
     */
    private boolean refreshing = false;
    private int page =1;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_sort, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadSortData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept in two fields, one typed as Activity and one as Context, and both
        // refer to the same object.
        this.activity = activity;
        this.context = activity;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_booksort);
        pullRefresh = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        GridLayoutManager layoutManager = new GridLayoutManager(activity,2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new BookSortRVAdapter(activity);
        adapter.setOnItemClickListener(new BookSortRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BookSortDataBean sort) {
                // The category's name and id go to BookListByTypeActivity under "TYPE_NAME" and
                // "TYPE_ID".
                Intent intent = new Intent(context, BookListByTypeActivity.class);
                intent.putExtra("TYPE_NAME",sort.getBookName());
                intent.putExtra("TYPE_ID",sort.getTypeID());
                context.startActivity(intent);
            }
        });
        // Only pull-down is enabled, so the pull-up handler below does nothing.
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.i("下拉刷新");
                refreshing = true;
                loadSortData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
              return;
            }
        });
    }

    private void loadSortData() {
        if(! refreshing) {
            // The dialog opens only for loads that did not come from a pull, and the callback
            // checks the same flag before dismissing it.
            LoadDialog.show(activity,"正在加载");
        }
        HttpManager.getInstance(activity)
                .getBookSortData(API.bookCategoriesUrl+"?format=1", new ICallBack<BookSortDataRespone>() {
                    @Override
                    public void onResult(BookSortDataRespone result) {
                        if (result == null) {
                            Toast.makeText(activity,"无法获取数据!",Toast.LENGTH_SHORT).show();
                            // The pull indicator is completed on both the failure and success
                            // paths, so it never stays spinning.
                            pullRefresh.onRefreshComplete();
                            if(! refreshing) {
                                LoadDialog.dismissDialog();
                            }
                        } else {
                            List<BookSortDataBean> sorts = result.getDataList();
                            if (sorts != null && sorts.size() > 0) {
                                // New categories replace the adapter's data, and setting the
                                // adapter again makes the grid redraw with them.
                                adapter.setSorts(sorts);
                                recyclerView.setAdapter(adapter);
                            } else {
                                // An empty list keeps whatever categories were shown before and
                                // only shows a toast.
                                ToastHelper.makeSuccessToast(activity,"无内容！",Toast.LENGTH_SHORT);
                            }
                            pullRefresh.onRefreshComplete();
                            if(! refreshing) {
                                LoadDialog.dismissDialog();
                            }
                        }
                    }
        });
    }
}
