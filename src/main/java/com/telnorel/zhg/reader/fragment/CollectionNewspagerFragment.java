/*
 * Shows the user's collected newspapers in a three-column grid with pull-to-refresh, and lets the
 * user cancel several collections at once. Once the view exists, a posted runnable starts the
 * spinner and calls loadCollection, which fetches the whole list in one request and replaces the
 * adapter's items. A long press enters selection mode and shows the delete menu. Delete captures
 * the checked positions and sends one cancel request per item. Each answer is counted and
 * successes gather in deletedBooks; when the count reaches the batch size, the handler hides the
 * menu, toasts the titles, clears the list and reloads. While the menu is visible, the back key
 * closes it.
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

/**
 * 报纸收藏列表
 */
public class CollectionNewspagerFragment extends Fragment {

    /**
     * Message code the handler reacts to. It is posted when the last cancel request of a batch
     * answers and at least one of them returned status 1.
     */
    private static final int CANCEL_COLLCTION_SUCCESS_FLAG = 4232;

    /**
     * The attaching activity, kept for the layout manager, the adapter, HttpManager and starting
     * the detail screen.
     */
    private Context context;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private BaseCheckBoxRVAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Set true when loadCollection starts and set false in each branch of its callback.
     */
    private boolean loading;
    /**
     * Sent as the resType query parameter of loadCollection's request.
     */
    private String resType = "newspaper";

    /**
     * Created by the first cancel answer with status 1, then added to by each later success. The
     * handler clears it after showing the toast, so the next batch starts from an empty list.
     */
    private List<BooksCollectionInfo> deletedBooks;
    /**
     * Cancel requests of the current batch that have answered, in whatever order they arrive.
     */
    private int answeredCount;


    /**
     * Checked adapter positions, captured when delete is pressed. cancelCollection compares the
     * answers counted so far against its size to find the last one.
     */
    private List<Integer> selectedPositions;

    private LinearLayout deleteMenu;
    //取消收藏
    private Button deleteButton;
    //全选
    private Button selectAllButton;

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public CollectionNewspagerFragment() {
        loading = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the book and magazine fragments; initViews looks up its list,
        // refresh and delete-menu ids.
        return inflater.inflate(R.layout.fragment_general_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // Posting defers the spinner and the first load until the refresh layout has been attached
        // and laid out.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadCollection();
            }
        });
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_books);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        deleteMenu = (LinearLayout) view.findViewById(R.id.delete_menu);
        deleteButton = (Button) view.findViewById(R.id.btn_detele);
        selectAllButton = (Button) view.findViewById(R.id.btn_select_all);


        // adapter is only read inside click handlers, so wiring listeners before initRecyclerView
        // creates it is fine.
        initListeners();
        initRefresh();
        initRecyclerView();
    }

    private void initListeners() {
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own label holds the toggle state; a label other than the two known
                // ones makes a click do nothing.
                String buttonText = selectAllButton.getText().toString().trim();
                if ("全选".equals(buttonText)){
                    adapter.selectAll();
                    selectAllButton.setText("全不选");
                }
                else if ("全不选".equals(buttonText)){
                    adapter.deselectAll();
                    selectAllButton.setText("全选");
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Stored in a field because each cancel callback compares its answer count against
               // this list's size.
               selectedPositions = adapter.getCheckedPositions();
               deleteSelected(selectedPositions);

            }
        });
    }

    private void initRecyclerView() {
        // Three columns per row.
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        adapter = new BaseCheckBoxRVAdapter(context);
        adapter.setOnItemClickListener(new BaseCheckBoxRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BooksCollectionInfo item) {
                Intent intent = new Intent(context, NewspaperDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the edition id under the key "Id".
                bundle.putString("Id", item.getEditionID());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        adapter.setOnItemLongClickListener(new BaseCheckBoxRVAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, BooksCollectionInfo newspaper) {
                // A long press on any item enters selection mode. A full rebind lets every cell
                // show its checkbox, and the delete menu appears.
                adapter.setSelectionMode(true);
                adapter.notifyDataSetChanged();
                deleteMenu.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initRefresh() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.postInvalidate();
                // Swipe refresh reloads the whole list; there is no paging here.
                loadCollection();
            }
        });
    }


    /**
     * Sends one cancel request per checked position. Nothing is sent when the adapter has no items
     * or nothing is checked.
     */
    private void deleteSelected(List<Integer> selected){
        // Checked positions index into the adapter's current list. For example, positions [0, 2]
        // send two requests, and the second answer to arrive makes answeredCount 2, which equals
        // the batch size.
        List<BooksCollectionInfo> allItems = adapter.getItems();
        if (allItems != null && allItems.size()>0){
            // The counter is reset before sending, so answers from a previous batch do not carry
            // over.
            answeredCount = 0;
            for (int i=0;i<selected.size();i++){
                cancelCollection(allItems.get(selected.get(i)));
            }
        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment; handleMessage touches views there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CANCEL_COLLCTION_SUCCESS_FLAG:
                    // Leaves selection mode only when it is still active.
                    if (deleteMenu.getVisibility() != View.GONE)
                        deleteMenu.setVisibility(View.GONE);
                    if (adapter.isSelectionMode())
                        adapter.setSelectionMode(false);
                    // deletedBooks is non-null and non-empty here because the message is only sent
                    // when it is.
                    ToastUtils.showToast(joinTitles(deletedBooks)+"取消收藏成功");
                    deletedBooks.clear();
                    // Reloads from the server so the cancelled items drop out of the grid.
                    loadCollection();
                    break;
            }
        }
    };
    /**
     * Joins titles with commas and no trailing separator. For example, titles A, B and C give
     * "A,B,C", one title gives just that title, and an empty list gives "".
     */
    private String joinTitles(List<BooksCollectionInfo> books){
        StringBuilder sb = new StringBuilder();
        for (int i = 0;i<books.size();i++){
            if (i != books.size()-1)
                sb.append(books.get(i).getTitle()+",");
            else
                sb.append(books.get(i).getTitle());

        }
        return sb.toString();
    }
    private void cancelCollection(final BooksCollectionInfo collection){
        String resId = collection.getEditionID();
        String token = MyApplication.getInstance().getToken();
        // The edition id is sent as periodicalid, with del=1 asking for removal.
        String url = API.collectNewspaperUrl+"?periodicalid="+resId+"&del=1&token="+token+"&format=1";

        HttpManager.getInstance(context).getGeneral(url, new ICallBack<GeneralRespone>() {
            @Override
            public void onResult(GeneralRespone result) {
                // Counted before the result is examined, so null answers still count toward the
                // batch total.
                answeredCount++;
                if (result!=null){
                    int status = result.getStatus();
                    if (status == 1){
                        if (deletedBooks == null)
                            deletedBooks = new ArrayList<BooksCollectionInfo>();
                        deletedBooks.add(collection);
                    }else if (status == 0){
                        String message = result.getMessage();
                        if (!TextUtils.isEmpty(message)){
                            ToastUtils.showToast("ERROR:"+message);
                        }
                    }
                }
                // The last answer to arrive posts the success message, whatever it said, when any
                // request of the batch succeeded; the toast lists all of those.
                if (answeredCount == selectedPositions.size() && deletedBooks != null && !deletedBooks.isEmpty()) {
                    Message message = handler.obtainMessage();
                    message.what = CANCEL_COLLCTION_SUCCESS_FLAG;
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void loadCollection() {
        loading = true;
        String token = MyApplication.getInstance().getToken();
        String url = API.collectHistoryUrl + "?resType=" + resType + "&token=" + token +"&format=1";
        HttpManager.getInstance(context).getBooksCollection(url, new ICallBack<BooksCollectionRespone>() {
            @Override
            public void onResult(BooksCollectionRespone result) {
                // The spinner stops on every answer, including a null one.
                refreshLayout.setRefreshing(false);
                if (result != null) {
                    List<BooksCollectionInfo> books = result.getData().getBooks();

                    if (books != null) {
                        // Clearing before setting replaces the list instead of appending to it.
                        adapter.clearItems();
                        adapter.setItems(books);
                        adapter.notifyDataSetChanged();
                        loading = false;

                    } else {
                        ToastUtils.showToast("无数据！");
                        // An empty or missing answer leaves the previous items in place and only
                        // switches the adapter's loading state off.
                        adapter.setLoadingState(false, false);
                        loading = false;
                    }
                } else {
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
        // Runs on every resume, so the key listener and focus are set up again each time the
        // fragment returns.
        setupBackKey();
    }

    private void setupBackKey() {
        // A view receives OnKeyListener events only while it is focusable and holds focus.
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = false;
                // Reacts only to the press of back. It returns true, consuming the key, when it
                // closes the delete menu. Otherwise it returns false, so back reaches the activity
                // as usual.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    if (KeyEvent.KEYCODE_BACK == keyCode){
                        if (deleteMenu.getVisibility() == View.VISIBLE) {
                            deleteMenu.setVisibility(View.GONE);
                            adapter.setSelectionMode(false);
                            adapter.notifyDataSetChanged();
                            result = true;
                        }
                    }
                }
                return result;
            }
        });
    }
}
