/*
 * Shows the user's followed magazines in a three-column grid fetched page by page, pageSize items
 * per request, with more pages loaded as the user scrolls. The page field is shared:
 * pull-to-refresh, first display and the post-unfollow handler set it to 1, and the scroll
 * listener sets it to the page it asks for. The load callback reads that field to decide whether
 * to clear the adapter and whether to show an error toast. Unfollow works as a counted batch: one
 * request per checked position, with the last answer triggering a handler message that hides the
 * menu, toasts the titles and reloads from page 1.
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
import com.telnorel.zhg.reader.activity.BookDetailActivity;
import com.telnorel.zhg.reader.adapter.BaseCheckBoxRVAdapter;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.BooksCollectionInfo;
import com.telnorel.zhg.reader.bean.BooksCollectionRespone;
import com.telnorel.zhg.reader.bean.GeneralRespone;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.util.ToastUtils;
import com.telnorel.zhg.reader.view.EndlessGridRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机版 我的关注 杂志
 */
public class MagazineFocusFragment2 extends Fragment {
    /**
     * Read by the load callback: page 1 means clear the list first and toast on failure. Any other
     * value means a later page of a scroll load.
     */
    private int page; //当前页码

    private Context context;  //activity context
    private RecyclerView recyclerView;
    private BaseCheckBoxRVAdapter adapter; //rv adapter

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout deleteMenu;
    private Button deleteButton; //删除按钮
    private Button selectAllButton; //全选按钮
    /**
     * Created by the first successful unfollow callback and cleared by the handler after its
     * toast.
     */
    private List<BooksCollectionInfo> unfollowedBooks;
    /**
     * Unfollow responses of the current batch that have returned, in whatever order they arrive.
     */
    private int answeredCount;
    private List<Integer> selectedPositions;
    /**
     * Sent as the pagesize query parameter; with 15, page 2 asks for the 16th to 30th items.
     */
    private int pageSize = 15;
    private String resType = "magazine";
    private GridLayoutManager layoutManager;
    private boolean loading = false; //是否正在加载数据


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_general_recyclerview, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before the posted first load reads it, so the first result clears the adapter.
        page = 1;
        initViews(view);
        //自动刷新
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
                // Posted so the spinner is set after the layout is attached, then page 1 is
                // requested.
                loadBooks(page);
            }
        });
    }

    //初始化视图
    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_books);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        deleteMenu = (LinearLayout) rootView.findViewById(R.id.delete_menu);
        deleteButton = (Button) rootView.findViewById(R.id.btn_detele);
        selectAllButton = (Button) rootView.findViewById(R.id.btn_select_all);

        // Listeners are set before the adapter exists; they only dereference adapter when clicked,
        // which is after setupRecyclerView has run.
        setListeners();  //添加监听
        setupRefresh(); //设置refresh相关属性
        setupRecyclerView();  //设置rv相关属性
    }


    private void setListeners() {
        //全选
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The label is the toggle state: each click flips it between the two texts, and
                // any other label does nothing.
                String buttonText = selectAllButton.getText().toString().trim();
                if ("全选".equals(buttonText)) {
                    adapter.selectAll();
                    selectAllButton.setText("全不选");
                } else if ("全不选".equals(buttonText)) {
                    adapter.deselectAll();
                    selectAllButton.setText("全选");
                }
            }
        });

        //删除按钮
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Kept in a field because every unfollow callback compares the answers so far
                // with this list's size.
                selectedPositions = adapter.getCheckedPositions();
                unfollowSelected(selectedPositions);
            }
        });
    }

    //配置rv相关属性
    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The scroll listener is attached before the adapter is created; it only touches adapter
        // when onLoadMore fires.
        recyclerView.setOnScrollListener(new EndlessGridRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Turns the adapter's loading state on, then stores currentPage in the field so
                // the callback treats the result as a later page and does not clear the list.
                adapter.setLoadingState(true, true);
                page = currentPage;
                loadBooks(currentPage);
            }
        });

        adapter = new BaseCheckBoxRVAdapter(context);
        adapter.setOnItemClickListener(new BaseCheckBoxRVAdapter.OnItemClickListener() {
            @Override public void onItemClick(View itemView, BooksCollectionInfo item) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                // Opens the book detail screen with the item's resource id under the key "Id".
                bundle.putString("Id", item.getResId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        adapter.setOnItemLongClickListener(new BaseCheckBoxRVAdapter.OnItemLongClickListener() {
            @Override public void onItemLongClick(View itemView, BooksCollectionInfo item) {
                // Selection mode applies to the whole list; the full redraw shows the check boxes
                // on every row.
                adapter.setSelectionMode(true);
                adapter.notifyDataSetChanged();
                deleteMenu.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    //配置刷新
    private void setupRefresh() {
        //下拉刷新
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.postInvalidate();
                // Back to page 1 so the callback clears the old items and failures show a toast.
                page = 1;
                loadBooks(page);
            }
        });

    }

    //删除选中的关注
    private void unfollowSelected(List<Integer> selectedPositions) {
        // Positions index into the adapter's current items across all loaded pages. With no items,
        // nothing is sent and answeredCount keeps its old value.
        List<BooksCollectionInfo> items = adapter.getItems();
        if (items != null && items.size() > 0) {
            // Reset so this batch's answers are counted from zero.
            answeredCount = 0;
            for (int i = 0; i < selectedPositions.size(); i++) {
                // One request per selected item.
                unfollowBook(items.get(selectedPositions.get(i)));
            }
        }
    }

    /**
     * Comma-joins titles with no trailing comma, e.g. A and B give "A,B"; an empty list gives an
     * empty string.
     */
    private String joinTitles(List<BooksCollectionInfo> unfollowedBooks) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < unfollowedBooks.size(); i++) {
            if (i != unfollowedBooks.size() - 1) {
                result.append(unfollowedBooks.get(i).getTitle() + ",");
            } else {
                result.append(unfollowedBooks.get(i).getTitle());
            }
        }
        return result.toString();
    }

    private void unfollowBook(final BooksCollectionInfo info) {
        String resID = info.getResId(); //用id取关
        String token = MyApplication.getInstance().getToken();
        // del=1 requests removal of the magazine whose resource id is given.
        String requestUrl = API.followMagazineUrl + "?magazineId=" + resID + "&del=1&token=" + token + "&format=1";
        HttpManager.getInstance(context).getGeneral(requestUrl, new ICallBack<GeneralRespone>() {
            @Override
            public void onResult(GeneralRespone response) {
                // Counted before the response is checked, so null and failed answers still count
                // toward the batch.
                answeredCount++;
                if (null != response) {
                    int status = response.getStatus();
                    if (status == 1) {
                        if (unfollowedBooks == null) {
                            unfollowedBooks = new ArrayList<BooksCollectionInfo>();
                        }
                        unfollowedBooks.add(info); //取关成功
                    } else if (status == 0) {
                        String errorMessage = response.getMessage();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.showToast("ERROR:" + errorMessage);
                        }
                    }
                }
                //最后一个返回时 通知UI显示取关结果（至少一项取关成功）
                if (answeredCount == selectedPositions.size() && unfollowedBooks != null && !unfollowedBooks.isEmpty()) {
                    // The UI update goes through messageHandler, bound by its no-argument
                    // constructor to the looper of the thread that created the fragment.
                    Message message = messageHandler.obtainMessage();
                    message.what = 4232;
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    private Handler messageHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4232:
                    if (deleteMenu.getVisibility() != View.GONE) {
                        deleteMenu.setVisibility(View.GONE);
                    }
                    if (adapter.isSelectionMode()) {
                        // No redraw here; the reload's callback calls notifyDataSetChanged when
                        // books come back.
                        adapter.setSelectionMode(false);
                    }
                    ToastUtils.showToast(joinTitles(unfollowedBooks) + "取关成功");
                    // Emptied after the toast so the next batch starts fresh.
                    unfollowedBooks.clear();
                    // Reloading from page 1 clears the grid, so rows of removed magazines are not
                    // left on screen.
                    page = 1;
                    loadBooks(page);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The page parameter shadows the field: the URL uses the parameter, while the callback reads
     * the field through MagazineFocusFragment2.this.
     */
    private void loadBooks(final int page) {
        loading = true;
        String token = MyApplication.getInstance().getToken();
        String requestUrl = API.followHistoryUrl + "?page=" + page + "&pagesize=" + pageSize + "&resType=" + resType + "&token=" + token + "&format=1";
        HttpManager.getInstance(context).getBooksCollection(requestUrl, new ICallBack<BooksCollectionRespone>() {
            @Override
            public void onResult(BooksCollectionRespone response) {
                refreshLayout.setRefreshing(false);
                if (null != response) {
                    List<BooksCollectionInfo> books = response.getData().getBooks();
                    if (null != books) {
                        // Only a first-page result clears the adapter. Example: a scroll load sets
                        // the field to 2, so the 15 new books go to setItems without clearing the
                        // earlier ones.
                        if (MagazineFocusFragment2.this.page == 1) {
                            adapter.clearItems();
                        }
                        // An empty page, e.g. page 3 when only 30 items exist, turns the loading
                        // state off with (false, false).
                        if (books.size() == 0) {
                            adapter.setLoadingState(false, false);
                        }
                        adapter.setItems(books);
                        adapter.notifyDataSetChanged();
                        loading = false;
                    } else {
                        // Missing data is toasted only on page 1; for later pages the loading
                        // state is turned off without a message.
                        if (MagazineFocusFragment2.this.page == 1) {
                            ToastUtils.showToast("无法获取数据！");
                        }
                        adapter.setLoadingState(false, false);
                        loading = false;
                    }
                } else {
                    if (MagazineFocusFragment2.this.page == 1) {
                        ToastUtils.showToast("无法获取数据！");
                    }
                    adapter.setLoadingState(false, false);
                    loading = false;
                }
            }
        });
    }


    @Override public void onResume() {
        super.onResume();
        bindBackKey();
    }

    //捕获后退键，返回相应 view
    private void bindBackKey() {
        // Focus is needed for the root view's OnKeyListener to receive the back key, and it is
        // redone on each resume.
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back is consumed only while the delete menu is visible; otherwise false
                        // leaves it to the activity.
                        if (deleteMenu.getVisibility() == View.VISIBLE) {
                            deleteMenu.setVisibility(View.GONE);
                            adapter.setSelectionMode(false);
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
    }
}
