/*
 * Lists the newspapers the user follows in a three-column grid and lets the user unfollow several
 * at once. A long press turns on selection mode and shows the delete menu. The delete button then
 * sends one unfollow request per checked position; each reply raises answeredCount and, on status
 * 1, adds its item to removedItems. When the reply that completes the count arrives and something
 * was removed, a message to handler hides the menu, leaves selection mode, shows the removed
 * titles and reloads the whole list with loadFocusList. While the delete menu is visible, the back
 * key closes it instead of leaving the screen.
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
import com.telnorel.zhg.reader.activity.NewspaperDetailActivity;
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

public class NewspaperFocusFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    private BaseCheckBoxRVAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Kept in a field, and not only passed to deleteSelected, because each cancelFocus callback
     * compares answeredCount with its size.
     */
    private List<Integer> selectedPositions;
    /**
     * Null until the first successful unfollow creates it; handler clears it after each finished
     * batch.
     */
    private List<BooksCollectionInfo> removedItems;
    /**
     * Unfollow responses of the current batch that have returned, in whatever order they arrive.
     */
    private int answeredCount;
    private boolean loading = false;

    // 选择删除相关
    private LinearLayout deleteMenu;
    private Button deleteButton;
    private Button selectAllButton;

    private String resType = "newspaper";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_general_recyclerview, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Posted to the view's message queue so the spinner is switched on after view creation has
        // finished; the first load then runs with the spinner showing.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                loadFocusList(); // 加载数据
            }
        });
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_books);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        deleteMenu = (LinearLayout) view.findViewById(R.id.delete_menu);
        deleteButton = (Button) view.findViewById(R.id.btn_detele);
        selectAllButton = (Button) view.findViewById(R.id.btn_select_all);

        bindButtons(); // 绑定按钮
        setupRefresh(); // 刷新
        setupAdapter(); // 适配器
    }

    private void bindButtons() {
        // 全选按钮
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label holds the state: 全选 selects all and switches to 全不选, and
                // the reverse; any other label does nothing.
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

        // 删除按钮
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are read at the moment of the press. An empty selection sends no
                // requests, so handler is never messaged and the menu stays open.
                selectedPositions = adapter.getCheckedPositions();
                deleteSelected(selectedPositions);
            }
        });
    }

    private void setupAdapter() {
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new BaseCheckBoxRVAdapter(context);
        adapter.setOnItemClickListener(new BaseCheckBoxRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, BooksCollectionInfo data) { // 根据版次编号进入报纸详情界面
                Intent intent = new Intent(context, NewspaperDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the edition id under the key Id, while the collection
                // grid passes the resource id under the same key.
                bundle.putString("Id", data.getEditionID());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        adapter.setOnItemLongClickListener(new BaseCheckBoxRVAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, BooksCollectionInfo data) {
                // Any long press puts the whole grid into selection mode; notifyDataSetChanged
                // rebinds every cell so that each one redraws in the new mode.
                adapter.setSelectionMode(true);
                adapter.notifyDataSetChanged();
                deleteMenu.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // 下拉刷新
    private void setupRefresh() {
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.postInvalidate();
                loadFocusList();// 加载数据
            }
        });
    }

    // 删除选中
    private void deleteSelected(List<Integer> selectedPositions) {
        List<BooksCollectionInfo> data = adapter.getItems();
        if (data != null && data.size() > 0) {
            // 循环选中数据关注请求
            answeredCount = 0;
            for (int i = 0; i < selectedPositions.size(); i++) {
                // Positions index the adapter's current list, so that list must not change between
                // selection and this loop.
                cancelFocus(data.get(selectedPositions.get(i)));
            }
        }
    }

    // 删除指令成功处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x1088:
                    // 操作UI
                    if (deleteMenu.getVisibility() != View.GONE) {
                        deleteMenu.setVisibility(View.GONE);
                    }
                    // Selection mode is turned off here without a notify call; loadFocusList below
                    // calls notifyDataSetChanged when its reply brings a list.
                    if (adapter.isSelectionMode()) {
                        adapter.setSelectionMode(false);
                    }
                    // Lists the titles of every item this batch unfollowed, then clears them, so
                    // the next batch starts empty.
                    ToastUtils.show(joinTitles(removedItems) + "取关成功");
                    removedItems.clear();
                    // 重新加载
                    loadFocusList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Example: titles A, B and C give "A,B,C", and an empty list gives an empty string.
     */
    private String joinTitles(List<BooksCollectionInfo> titles) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < titles.size(); i++) {
            if (i != titles.size() - 1) {
                sb.append(titles.get(i).getTitle() + ",");
            } else {
                sb.append(titles.get(i).getTitle());
            }
        }
        return sb.toString();
    }

    // 单个取消关注
    private void cancelFocus(final BooksCollectionInfo data) {
        String resId = data.getResId();
        String token = MyApplication.getInstance().getToken();
        // Example: resId 42 gives followNewspaperUrl?paperid=42&del=1&token=<token>&format=1.
        String requestURL = API.followNewspaperUrl + "?paperid=" + resId + "&del=1&token=" + token + "&format=1";
        HttpManager.getInstance(context).getGeneral(requestURL, new ICallBack<GeneralRespone>() {
            @Override
            public void onResult(GeneralRespone result) {
                // Counted before the result is checked, so null replies and failed statuses still
                // count toward the batch total.
                answeredCount++;
                if (result != null) {
                    int status = result.getStatus();
                    if (status == 1) {
                        if (removedItems == null) {
                            removedItems = new ArrayList<BooksCollectionInfo>();
                        }
                        removedItems.add(data);
                    } else if (status == 0) {
                        String errorMessage = result.getMessage();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.show("ERROR:" + errorMessage);
                        }
                    }
                }
                // The last response to return posts the finish message, whatever it said, when
                // any response of the batch succeeded.
                if (answeredCount == selectedPositions.size() && removedItems != null && !removedItems.isEmpty()) {
                    // Sending through handler moves the UI work out of this network callback and
                    // onto the handler's thread.
                    Message msg = handler.obtainMessage();
                    msg.what = 0x1088;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    // 加载网络数据
    private void loadFocusList() {
        loading = true;
        String token = MyApplication.getInstance().getToken();
        // A single request with no paging, whose reply replaces the whole list.
        String requestURL = API.followHistoryUrl + "?resType=" + resType + "&token=" + token + "&format=1";
        HttpManager.getInstance(context).getBooksCollection(requestURL, new ICallBack<BooksCollectionRespone>() {
            @Override
            public void onResult(BooksCollectionRespone result) {
                swipeRefresh.setRefreshing(false);
                if (result != null) {
                    List<BooksCollectionInfo> data = result.getData().getBooks();
                    if (data != null) {
                        // A non-null but empty list still replaces the grid, leaving it empty
                        // without the 无数据 toast.
                        adapter.clearItems();
                        adapter.setItems(data);
                        adapter.notifyDataSetChanged();
                        loading = false;
                    } else {
                        ToastUtils.show("无数据！");
                        adapter.setLoadingState(false, false);
                        loading = false;
                    }
                } else {
                    ToastUtils.show("无数据！");
                    adapter.setLoadingState(false, false);
                    loading = false;
                }
            }
        });
    }

    // 绑定返回键
    @Override
    public void onResume() {
        super.onResume();
        bindBackKey();
    }

    private void bindBackKey() {
        // The root view must be focusable and focused to receive key events; this is redone on
        // each resume because focus may have moved while the page was away.
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consume = false;
                // Only ACTION_DOWN is examined, so the matching ACTION_UP and every other key
                // return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // 选择模式时取消选择模式，否则不拦截返回键
                            if (deleteMenu.getVisibility() == View.VISIBLE) {
                                deleteMenu.setVisibility(View.GONE);
                                adapter.setSelectionMode(false);
                                adapter.notifyDataSetChanged();
                                // Returning true stops the back press here; when the menu is
                                // hidden, false lets the Activity handle it as usual.
                                consume = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return consume;
            }
        });
    }
}
