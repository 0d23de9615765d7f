/*
 * Loads magazine categories from the server and shows them in a two-column grid inside a
 * pull-to-refresh scroll view; tapping a category opens the periodical list screen for it.
 * onAttach keeps the host activity, onViewCreated sets up the grid and pull listener and then runs
 * the first load, and a pull from the top calls loadData again. The refreshing flag links the pull
 * listener and the load callback so the blocking dialog is used only for loads not started by a
 * pull.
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
import com.telnorel.zhg.reader.activity.PeriodicalListByTypeActivity;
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
 * 期刊分类数据展示列表
 */
public class PeriodicalSortFragment extends Fragment {

    private PullToRefreshScrollView refreshScrollView;
    private RecyclerView recyclerView;
    private BookSortRVAdapter adapter;
    private Activity activity;

    /**
     * Set by the pull listener and never cleared in this class; once true, loadData and its
     * callback both skip the load dialog, keeping show and dismiss paired.
     */
    private boolean refreshing = false;

    private int sortType = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_periodical_sort, container, false);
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
        // This reference is the Context for views, dialogs and intents.
        this.activity = activity;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_booksort);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // Two columns, built with the activity stored in onAttach, which the fragment lifecycle
        // runs before onViewCreated.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new BookSortRVAdapter(activity);
        adapter.setOnItemClickListener(new BookSortRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BookSortDataBean bean) {
                // Category name and id travel to the periodical list under the keys TYPE_NAME and
                // TYPE_ID.
                Intent intent = new Intent(activity, PeriodicalListByTypeActivity.class);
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


    private void loadData() {
        if (!refreshing) {
            LoadDialog.show(activity, "正在加载");
        }
        String url = API.magazineCategoriesUrl + "?format=1";
        // Sends the magazine categories address with format=1 through getBookSortDetail; the
        // answer arrives in onResult.
        HttpManager.getInstance(activity).getBookSortDetail(url, new ICallBack<BookSortDataRespone>() {
            @Override
            public void onResult(BookSortDataRespone respone) {
                // A null response shows a short toast, releases the pull header and closes the
                // dialog if one was shown, leaving the grid unchanged.
                if (respone == null) {
                    Toast.makeText(activity, "无法获取数据!", Toast.LENGTH_SHORT).show();
                    refreshScrollView.onRefreshComplete();
                    if (!refreshing) {
                        LoadDialog.dismissDialog();
                    }
                } else {
                    List<BookSortDataBean> list = respone.getDataList();
                    // Only a non-empty list replaces the grid's data; a null or empty list shows a
                    // long notice and keeps the old cells.
                    if (list != null && list.size() > 0) {
                        adapter.setSorts(list);
                        // Setting the adapter again after each success rebinds the grid to the new
                        // list.
                        recyclerView.setAdapter(adapter);
                    } else {
                        ToastHelper.makeSuccessToast(activity, "数据为空！", Toast.LENGTH_LONG);
                    }
                    // Reached for both list outcomes, so the pull indicator stops either way.
                    refreshScrollView.onRefreshComplete();
                    if (!refreshing) {
                        LoadDialog.dismissDialog();
                    }
                }
            }
        });
    }
}
