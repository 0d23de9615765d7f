/*
 * Shows the user's collected magazines in a three-column grid and lets the user remove them in
 * batches, identifying each entry by its editionID. loadCollection fetches the magazine list over
 * HTTP into the adapter. A long press turns on selection mode and opens the delete menu. The
 * delete button then sends one removal request per checked position. The callbacks share
 * answeredCount, selectedPositions and deletedBooks; the answer that completes a batch with at
 * least one success messages the handler, which closes the menu, lists the removed titles and
 * reloads. The back key leaves selection mode before it can leave the page.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.JournalDetailActivity;
import com.telnorel.zhg.reader.adapter.BaseCheckBoxRVAdapter;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.BooksCollectionInfo;
import com.telnorel.zhg.reader.bean.BooksCollectionRespone;
import com.telnorel.zhg.reader.bean.GeneralRespone;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏杂志页面
 */
public class CollectionMagazineFragment extends Fragment {

    /**
     * The attaching Activity, kept in onAttach. It builds the layout manager and adapter, is
     * handed to HttpManager and starts the journal detail page; by the fragment lifecycle it is
     * set before onViewCreated.
     */
    private Context context;
    private BaseCheckBoxRVAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout deleteMenu;
    private GridLayoutManager layoutManager;
    private String resType = "magazine";//收藏杂志的resType
    private boolean loading = false;//是否正在加载
    private Button deleteButton;
    private Button selectAllButton;
    /**
     * Checked positions of the current delete batch. Every removal callback compares answeredCount
     * with its size to tell when all answers are in.
     */
    private List<Integer> selectedPositions;
    /**
     * Magazines whose removal succeeded in the current batch, filled by the callbacks and read and
     * emptied by the handler.
     */
    private List<BooksCollectionInfo> deletedBooks;
    private int answeredCount;//本批已返回的取消请求数

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.context = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_general_recyclerview, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // The first load is posted to the refresh layout so the spinner is switched on once the
        // view is attached; the load callback switches it off.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadCollection();
            }
        });

    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        // Looked up first, since the listener, refresh and adapter setups below and the later
        // callbacks use these fields.
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_books);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        deleteMenu = (LinearLayout) view.findViewById(R.id.delete_menu);
        deleteButton = (Button) view.findViewById(R.id.btn_detele);
        selectAllButton = (Button) view.findViewById(R.id.btn_select_all);
        // 设置按钮监听器
        setButtonListeners();
        // 设置下拉刷新控件
        setupRefreshLayout();
        // 设置RecyclerView的适配器
        setupRecyclerView();

    }

    private void setButtonListeners() {

        // The label is the toggle state: 全选 checks all items and changes the label to 全不选, 全不选
        // unchecks all and changes it back; any other label changes nothing.
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String text = selectAllButton.getText().toString().trim();
                if ("全选".equals(text)) {
                    adapter.selectAll();
                    selectAllButton.setText("全不选");
                } else if ("全不选".equals(text)) {
                    adapter.deselectAll();
                    selectAllButton.setText("全选");
                }

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Kept in the field as well as passed on, because the request callbacks read
                // selectedPositions.size() after this click has returned.
                selectedPositions = adapter.getCheckedPositions();
                deleteSelected(selectedPositions);
            }
        });
    }

    private void setupRecyclerView() {

        // Three columns per row.
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // 初始化适配器
        adapter = new BaseCheckBoxRVAdapter(context);
        // A tap opens the journal detail page with the item's editionID, not its resId, put in the
        // extras under the key Id.
        adapter.setOnItemClickListener(new BaseCheckBoxRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BooksCollectionInfo booksCollectionInfo) {

                Intent intent = new Intent(context, JournalDetailActivity.class);

                Bundle data = new Bundle();
                data.putString("Id", booksCollectionInfo.getEditionID());
                intent.putExtras(data);

                context.startActivity(intent);
            }
        });
        // A long press on any item turns on selection mode for the whole adapter, redraws every
        // row so the check state shows, and opens the delete menu.
        adapter.setOnItemLongClickListener(new BaseCheckBoxRVAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, BooksCollectionInfo booksCollectionInfo) {

                adapter.setSelectionMode(true);
                adapter.notifyDataSetChanged();
                deleteMenu.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置下拉刷新控件
     */
    private void setupRefreshLayout() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);
        // A pull-down redraws the list and fetches the magazines again; the load callback stops
        // the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.postInvalidate();
                loadCollection();
            }
        });
    }

    /**
     * Sends one removal request per checked position, each position indexing the adapter's current
     * items. With no items loaded it returns at once. An empty selection sends nothing, so no
     * finish message follows.
     */
    private void deleteSelected(List<Integer> selectedPositions) {

        List<BooksCollectionInfo> books = adapter.getItems();

        if(books == null || books.size() <= 0) {
            return;
        }
        // Reset before the requests go out, so the callbacks count only this batch's answers.
        answeredCount = 0;
        for (int i = 0; i < selectedPositions.size(); i++) {
            BooksCollectionInfo booksCollectionInfo = books.get(selectedPositions.get(i));
            // Each answer is counted against selectedPositions.size() to spot the last one, in
            // whatever order the answers arrive.
            deleteCollection(booksCollectionInfo);
        }
    }

    /**
     * 将标题连接，分隔符为","
     */
    private String joinTitles(List<BooksCollectionInfo> books) {

        // Joins titles with commas and no trailing comma: titles A, B and C give "A,B,C", one
        // title gives "A", and an empty list gives an empty string.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < books.size(); i++) {
            if (i != books.size() - 1) {
                result.append(books.get(i).getTitle() + ",");
            } else {
                result.append(books.get(i).getTitle());
            }
        }

        return result.toString();
    }

    /**
     * 取消收藏杂志
     */
    private void deleteCollection(final BooksCollectionInfo booksCollectionInfo) {

        // Builds a GET on the magazine collect URL keyed by editionId, with del=1, the user token
        // and format=1. For editionID 42 the query is ?editionId=42&del=1&token=…&format=1.
        String editionID = booksCollectionInfo.getEditionID();

        String token = MyApplication.getInstance().getToken();

        StringBuilder buffer = new StringBuilder(API.collectMagazineUrl);
        buffer.append("?editionId=" + editionID);
        buffer.append("&del=1");
        buffer.append("&token=" + token);
        buffer.append("&format=1");

        String urlStr = buffer.toString();

        HttpManager.getInstance(context).getGeneral(urlStr,
                new ICallBack<GeneralRespone>() {
                    @Override
                    public void onResult(GeneralRespone bean) {
                        // Counted before the status is read, so every answer, including a null one
                        // or a failure, moves the batch toward completion.
                        answeredCount++;
                        // No answer counts as a failure.
                        int status = bean == null ? -1 : bean.getStatus();
                        // Status 1 records the magazine as removed. Status 0 shows the server's
                        // message when it is not empty. Any other status, including -1 for a null
                        // answer, is only counted.
                        if (status == 1) {

                            // Created on first use. It collects each successful removal across
                            // callbacks and is emptied in the handler after the summary toast, so
                            // the toast lists every entry this batch removed.
                            if (deletedBooks == null) {
                                deletedBooks = new ArrayList<BooksCollectionInfo>();
                            }
                            deletedBooks.add(booksCollectionInfo);

                        } else if (status == 0) {
                            String message = bean.getMessage();
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils.showToast("ERROR:" + message);
                            }
                        }
                        // The last answer to arrive sends the finish message, whatever it and
                        // the others said, when at least one entry was removed. Otherwise the
                        // delete menu stays open with the selection.
                        if (answeredCount == selectedPositions.size() && deletedBooks != null
                                && !deletedBooks.isEmpty()) {
                            // Example: two magazines checked, the first answer fails and the
                            // second succeeds. On the second answer answeredCount is 2, equal to
                            // the size, and deletedBooks holds one entry, so the message is sent.
                            // If both fail, nothing is sent.
                            Message msg = handler.obtainMessage();
                            msg.what = 4232;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * 采用handler在主线程中更新Ui
     */
    private Handler handler = new Handler() {
        // A Handler built with no Looper argument serves the Looper of the thread that creates the
        // fragment, so the view and adapter changes below run there rather than in the request
        // callback.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // A finished batch hides the delete menu and leaves selection mode. It then shows
                // the removed titles, for example "B取消收藏成功", and reloads; the reload's success
                // path calls notifyDataSetChanged, which redraws the rows.
                case 4232: {

                    if (deleteMenu.getVisibility() != View.GONE) {
                        deleteMenu.setVisibility(View.GONE);
                    }
                    if (adapter.isSelectionMode()) {
                        adapter.setSelectionMode(false);
                    }
                    ToastUtils.showToast(joinTitles(deletedBooks) + "取消收藏成功");

                    // Emptied after the toast has read it, so the next batch reports only its own
                    // removals.
                    deletedBooks.clear();

                    loadCollection();
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * 加载收藏杂志
     */
    private void loadCollection() {
        // Requests the collection history URL with resType magazine, the user token and format=1,
        // then puts the answer into the adapter.
        loading = true;

        String token = MyApplication.getInstance().getToken();

        StringBuilder buffer = new StringBuilder(API.collectHistoryUrl);
        buffer.append("?resType=" + resType);
        buffer.append("&token=" + token);
        buffer.append("&format=1");

        String urlStr = buffer.toString();

        HttpManager.getInstance(context).getBooksCollection(urlStr,
                new ICallBack<BooksCollectionRespone>() {
                    @Override
                    public void onResult(BooksCollectionRespone bean) {

                        // Stopped before any check, so the spinner ends whatever the answer.
                        refreshLayout.setRefreshing(false);

                        // A null answer shows the no-data notice and keeps the current items.
                        if (bean == null) {
                            ToastUtils.showToast("无数据！");
                            adapter.setLoadingState(false, false);
                            loading = false;
                            return;
                        }
                        List<BooksCollectionInfo> list = bean.getData().getBooks();
                        if (list != null) {
                            // The old items are cleared before the fetched list is set, then all
                            // rows are redrawn. An empty but non-null list also lands here,
                            // without the notice.
                            adapter.clearItems();
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                            loading = false;
                        } else {
                            // The answer holds no magazine list: notice shown, current items kept.
                            ToastUtils.showToast("无数据！");
                            adapter.setLoadingState(false, false);
                            loading = false;
                        }

                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Installed on every resume, when the fragment's view exists, so back-key handling is in
        // place whenever the page is showing.
        setupBackKeyListener();
    }

    /**
     * 设置返回键监听器
     */
    private void setupBackKeyListener() {

        // The root view has to be focusable and hold focus to receive the key events handled
        // below.
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key-down is handled. Back with the delete menu open closes it, leaves
                // selection mode and redraws, then returns true so the press goes no further. Back
                // with the menu closed, and any other key, returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: //back
                            if (deleteMenu.getVisibility() == View.VISIBLE) {
                                deleteMenu.setVisibility(View.GONE);
                                adapter.setSelectionMode(false);
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                            // 不处理则继续传递
                            return false;
                        default:
                            return false;
                    }
                }

                return false;
            }
        });
    }
}
