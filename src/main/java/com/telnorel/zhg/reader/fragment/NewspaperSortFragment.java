/*
 * Shows newspaper categories in a two-column grid inside a pull-to-refresh scroll view and opens
 * the category's list screen on tap. onAttach stores the host activity, then onViewCreated builds
 * the views and starts the first load, and a pull from the top runs loadData again. The refreshing
 * flag is shared by the pull listener and the load callback and decides whether a blocking load
 * dialog is shown and dismissed.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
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
import com.telnorel.zhg.reader.activity.NewspaperListByTypeActivity;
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
 * 报纸分类数据展示列表
 */
public class NewspaperSortFragment extends Fragment {
    private PullToRefreshScrollView refreshScrollView;
    private RecyclerView recyclerView;
    private BookSortRVAdapter adapter;
    private Activity activity;

    private int sortType = 3;

    /**
     * True once the user has pulled to refresh; while true, loadData neither shows nor dismisses
     * the load dialog, since the pull header shows progress instead. Nothing in this class sets it
     * back to false, so every load after the first pull skips the dialog.
     */
    private boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newspapersort, container, false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Context for the grid, dialogs, toasts and intents.
        this.activity = activity;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_booksort);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);

        // Uses the activity stored in onAttach; each row holds two category cells.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new BookSortRVAdapter(activity);
        adapter.setOnItemClickListener(new BookSortRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BookSortDataBean bean) {
                // The tapped category's name and id are passed to the list screen under the keys
                // TYPE_NAME and TYPE_ID.
                Intent intent = new Intent(activity, NewspaperListByTypeActivity.class);
                intent.putExtra("TYPE_NAME", bean.getBookName());
                intent.putExtra("TYPE_ID", bean.getTypeID());
                activity.startActivity(intent);
            }
        });

        /**
         * 下拉刷新
         */
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.i("下拉刷新");
                refreshing = true;
                loadData();
            }

            // Does nothing; reloads come only from the pull-down callback.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }


    /**
     * Fetches the category list asynchronously; a dialog shown here is closed only in the
     * callback, under the same refreshing check, so show and dismiss stay paired.
     */
    private void loadData() {
        if (!refreshing) {
            LoadDialog.show(activity, "正在加载");
        }
        String url = API.newspaperCategoriesUrl + "?format=1";
        // Every branch of the callback calls onRefreshComplete, so the pull header is released
        // whether the call returns null, an empty list or data.
        HttpManager.getInstance(activity).getBookSortData(url, new ICallBack<BookSortDataRespone>() {
            @Override
            public void onResult(BookSortDataRespone respone) {
                // A null response shows a toast, ends the pull and closes the dialog; the grid
                // keeps its earlier contents.
                if (respone == null) {
                    Toast.makeText(activity, "无法获取数据!", Toast.LENGTH_SHORT).show();
                    refreshScrollView.onRefreshComplete();
                    if (!refreshing) {
                        LoadDialog.dismissDialog();
                    }
                } else {
                    List<BookSortDataBean> list = respone.getDataList();
                    // A null or empty list keeps the previous grid and only shows a long notice; a
                    // non-empty one replaces the adapter's data.
                    if (list != null && list.size() > 0) {
                        adapter.setSorts(list);
                        // The adapter is attached only once data has arrived; later successful
                        // loads set the same adapter again, which rebinds the grid to the new
                        // list.
                        recyclerView.setAdapter(adapter);
                    } else {
                        ToastHelper.makeSuccessToast(activity, "数据为空！", Toast.LENGTH_LONG);
                    }
                    refreshScrollView.onRefreshComplete();
                    if (!refreshing) {
                        LoadDialog.dismissDialog();
                    }
                }
            }
        });
    }
}
