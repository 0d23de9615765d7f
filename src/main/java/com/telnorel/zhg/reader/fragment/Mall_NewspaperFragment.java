/*
 * Shows a paged grid of newspaper issues that can be filtered by category and region. When the
 * fragment is visible to the user, it fetches comma-separated category and region lists, fills a
 * horizontal category strip and a collapsible four-column tag grid, and then requests page 1 of
 * issues. Taps in either category list, a pick in the region dialog, and a pull-down all set
 * pageNumber back to 1 and reload; a pull-up asks for the next page. Both adapters read the
 * fragment's shared lists and selection indexes, so each change to them is followed by
 * notifyDataSetChanged. Tapping an issue opens a detail screen with the chosen Periodical
 * attached.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.NewspaperDetailActivity;
import com.telnorel.zhg.reader.adapter.ChannelTagRVAdapter;
import com.telnorel.zhg.reader.models.JsonResultNewpaperLatestList;
import com.telnorel.zhg.reader.models.JsonResultNewpaperPageData;
import com.telnorel.zhg.reader.models.JsonStatus;
import com.telnorel.zhg.reader.models.Periodical;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshScrollView;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.util.RequestHelper;
import com.telnorel.zhg.reader.util.ToastHelper;
import com.telnorel.zhg.reader.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Mall_NewspaperFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by the strip and the tag grid. loadPeriodicals sends no request while this index is
     * past the end of categories.
     */
    int selectedTypeIndex = 0; // 当前选择的分类
    int selectedRegionIndex = 0; // 当前选择的地区
    /**
     * Replaced as a whole on each reload with an Arrays.asList view, which has a fixed size: set
     * works on it, but add and remove would throw.
     */
    List<String> categories = new ArrayList<String>();
    MyTypeBaseAdapter typeAdapter = new MyTypeBaseAdapter();
    List<String> regions = new ArrayList<String>();

    /**
     * Pages accumulate here. The list is cleared only when a page-1 response is parsed, so the old
     * rows stay on screen until then.
     */
    List<Periodical> periodicals = new ArrayList<Periodical>();
    MyBaseAdapter periodicalAdapter = new MyBaseAdapter();

    PullToRefreshScrollView refreshScrollView;
    HorizontalListView horizontalList;
    GridView allGridView;
    LinearLayout selectAreaLayout;
    TextView selectAreaText;

    private RecyclerView moreRecyclerView;
    private ChannelTagRVAdapter tagAdapter;
    private ImageView moreButton;

    /**
     * One-based. A pull-up increments it before the request, and a failed request takes it back.
     */
    int pageNumber = 1;
    private long lastActionTime = 0;

    private Context context;
    private Activity activity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields hold the same activity. Network callbacks and adapters use them after this
        // method has returned.
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall_newspaper, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // OnRefreshListener2 gives separate callbacks for pull-down and pull-up, which lets each
        // one set pageNumber differently.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.i("下拉刷新");
                // A pull-down restarts at page 1. The success callback then clears periodicals and
                // turns pull-up back on.
                pageNumber = 1;
                loadPeriodicals();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.i("加载更多");
                // For example, with page 2 on screen a pull-up requests page 3. If that request
                // fails, onFailure sets pageNumber back to 2.
                pageNumber++;
                loadPeriodicals();
            }
        });


        horizontalList = (HorizontalListView) view.findViewById(R.id.lv_list);
        horizontalList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true reports each touch that reaches this listener as handled.
                return true;
            }
        });

        horizontalList.setAdapter(typeAdapter);

        allGridView = (GridView) view.findViewById(R.id.gridView_all);

        allGridView.setAdapter(periodicalAdapter);

        selectAreaLayout = (LinearLayout) view.findViewById(R.id.yylt_select_area);
        selectAreaText = (TextView) view.findViewById(R.id.tv_select_area);

        selectAreaLayout.setOnClickListener(this);

        initMoreViews(view);

        // Covers a fragment that is already visible when its view is built. Otherwise
        // setUserVisibleHint starts the load later.
        if (getUserVisibleHint()) {
            loadRegionsAndCategories();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is attached, so this path only runs after
        // onViewCreated. It runs again each time the page becomes visible, and each run refetches
        // regions and categories.
        if (isVisibleToUser && isVisible()) {
            loadRegionsAndCategories();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Tracks whether the tag grid is open. The click handler flips it after starting the show or
     * hide animation.
     */
    private boolean moreExpanded = false;

    private void initMoreViews(View root) {
        moreButton = (ImageView) root.findViewById(R.id.iv_more);
        moreRecyclerView = (RecyclerView) root.findViewById(R.id.ll_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow icon is swapped so it points up while the grid is open and down while
                // it is closed.
                if (!moreExpanded) {
                    showView(moreRecyclerView);
                    moreButton.setBackgroundResource(R.mipmap.ic_arrow_drop_up_grey600_36dp);
                } else {
                    hideView(moreRecyclerView);
                    moreButton.setBackgroundResource(R.mipmap.ic_arrow_drop_down_grey600_36dp);
                }
                moreExpanded = !moreExpanded;
            }
        });

        // The tags are laid out in four columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        moreRecyclerView.setLayoutManager(gridLayoutManager);
        moreRecyclerView.setHasFixedSize(true);
        tagAdapter = new ChannelTagRVAdapter(context);
        tagAdapter.setOnItemClickListener(new ChannelTagRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Runs the arrow's own click handler, so the grid closes and moreExpanded flips
                // just as if the arrow were tapped.
                moreButton.callOnClick();
                // A tag position can be used directly as a categories index because
                // updateCategories gives the tag adapter that same list.
                selectedTypeIndex = position;
                tagAdapter.setSelectedPosition(position);
                tagAdapter.notifyDataSetChanged();
                typeAdapter.notifyDataSetChanged();

                pageNumber = 1;
                loadPeriodicals();
            }
        });
        moreRecyclerView.setAdapter(tagAdapter);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取 地区和类型
     */
    public void loadRegionsAndCategories() {
        // Both callbacks dismiss this dialog.
        LoadDialog.show(activity, "正在获取地区和分类");

        RequestHelper.getInstance().getNewspaperPageData(activity, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadDialog.dismissDialog();
                ToastHelper.showToast(activity, activity.getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LoadDialog.dismissDialog();
                LogUtils.i("NewpaperPageData : " + info.result);

                // An empty body is reported as a network failure, and the lists are left as they
                // were.
                if (info == null || TextUtils.isEmpty(info.result)) {
                    ToastHelper.showToast(activity, activity.getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JsonResultNewpaperPageData pageData = JSON.parseObject(info.result, JsonResultNewpaperPageData.class);
                        // The server sends each list as one comma-joined string, which is split
                        // here into its entries.
                        String[] categoriesStr = pageData.getData().getCategories().split(",");
                        String[] regionsStr = pageData.getData().getRegions().split(",");

                        categories = Arrays.asList(categoriesStr);
                        // Swaps "全部" into the first slot if it is elsewhere. For example,
                        // ["a","全部","b"] finds it at index 1, sets slot 0 to "全部", and puts "a" at
                        // index 1, giving ["全部","a","b"]. If "全部" is absent, the order is kept.
                        if ( !"全部".equals(categories.get(0))){
                            for (int index = 0; index < categories.size(); index++){
                                if ("全部".equals(categories.get(index))) {
                                    String t = categories.get(0);
                                    categories.set(0, "全部");
                                    categories.set(index, t);
                                    break;
                                }
                            }
                        }
                        // Only the strip is notified here. The region dialog builds its items from
                        // this list each time it opens.
                        regions = Arrays.asList(regionsStr);
                        typeAdapter.notifyDataSetChanged();

                        if (categoriesStr != null && categoriesStr.length > 0) {
                            // Gives the tag grid the reordered list, then loads the first page for
                            // the current indexes.
                            updateCategories(categories);
                            // A reload starts the list again from page 1.
                            pageNumber = 1;
                            loadPeriodicals();
                        }
                    } catch (Exception e) {
                        // A body that does not match the page data is read again as a status
                        // object, and its message is shown; without one, the network failure.
                        JsonStatus jsonStatus = JSON.isValidObject(info.result) ? JSON.parseObject(info.result, JsonStatus.class) : null;
                        String message = jsonStatus == null ? null : jsonStatus.getMessage();
                        ToastHelper.showToast(activity, message != null ? message : activity.getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    private void updateCategories(List<String> tags) {
        // The same list reference is shared, so tag positions and strip positions point at the
        // same category.
        tagAdapter.setData(tags);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * 获取 报纸列表
     */
    public void loadPeriodicals() {

        // Prevents an out-of-range get when a reload returns fewer entries than before. For
        // example, with 2 regions and selectedRegionIndex 3, the check 1 < 3 holds, so no request
        // is sent and only the refresh animation is ended.
        if (regions.size() - 1 < selectedRegionIndex){
            refreshScrollView.onRefreshComplete();
            return;
        }
        if (categories.size() - 1 < selectedTypeIndex){
            refreshScrollView.onRefreshComplete();
            return;
        }

        // Both filters are sent by name, not by index.
        String region = regions.get(selectedRegionIndex);
        String category = categories.get(selectedTypeIndex);

        // Both callbacks dismiss this dialog too. A failure and a parsed list end the refresh
        // animation.
        LoadDialog.show(activity, "正在获取报纸列表");

        RequestHelper.getInstance().getNewspaperLatestList(activity, region, category, pageNumber, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadDialog.dismissDialog();
                ToastHelper.showToast(activity, activity.getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                refreshScrollView.onRefreshComplete();
                // The next pull-up asks for the failed page again.
                if (pageNumber > 1) {
                    pageNumber--;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LoadDialog.dismissDialog();
                LogUtils.i("getNewpaperLatestList : " + info.result);

                if (info == null || TextUtils.isEmpty(info.result)) {
                    ToastHelper.showToast(activity, activity.getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                } else {

                    try {
                        JsonResultNewpaperLatestList pageData = JSON.parseObject(info.result, JsonResultNewpaperLatestList.class);

                        // A page-1 result replaces the list instead of appending to it, and it
                        // re-enables pull-up in case an earlier short page had turned it off.
                        if (pageNumber == 1) {
                            periodicals.clear();
                            refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                        }

                        // A page with fewer than 6 issues is taken as the last one, so pull-up is
                        // switched off. For example, a page of 4 leaves only pull-down.
                        if (pageData.getData().getPeriodicals().size() < 6) {
                            refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        // Appended after the mode check, so a short page is still shown.
                        periodicals.addAll(pageData.getData().getPeriodicals());
                        periodicalAdapter.notifyDataSetChanged();
                        refreshScrollView.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response that does not fit the expected shape leaves the current list
                        // unchanged.
                        ToastHelper.showToast(activity, "数据格式出错n", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yylt_select_area:
                showRegionDialog();
                break;
        }
    }

    /**
     * 显示 选择地区对话框
     */
    private void showRegionDialog() {
        // Uses getActivity() rather than the cached activity field.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择一个地区");
        // The dialog's item positions match indexes into regions, so which can be stored directly.
        final String[] regionNames = regions.toArray(new String[regions.size()]);

        builder.setItems(regionNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Updates the visible label and the index together, then reloads from page 1 for
                // the new region.
                selectAreaText.setText(regionNames[which]);
                selectedRegionIndex = which;
                pageNumber = 1;
                loadPeriodicals();
            }
        });
        builder.show();
    }

    private void showView(View v) {
        v.setVisibility(View.VISIBLE);
        // Slides the view down from one full height of itself above its place to its place, over
        // 100 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(100);
        v.startAnimation(animation);
    }

    /**
     * Runs the reverse slide. Visibility becomes GONE only when the animation ends, so the view
     * stays visible while it moves.
     */
    private void hideView(final View v) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE also frees the space the grid took in the layout.
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(animation);
    }


    /**
     * Binds each periodical to a grid cell. It reads the fragment's list directly, so the list
     * must be changed on the UI thread before notifyDataSetChanged is called.
     */
    class MyBaseAdapter extends BaseAdapter {

        public MyBaseAdapter() {

        }

        public Object getItem(int position) {
            return getPeriodical(position);
        }

        public int getCount() {
            return periodicals.size();
        }

        public Periodical getPeriodical(int position) {
            return periodicals.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reassigned on every getView call and only used within that call.
         */
        public ViewHolder holder = null;

        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled cell already carries its holder as a tag, so the inflate and lookups run
            // only for new cells.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_mall_journ_fragment, null);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.date = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Periodical periodical = getPeriodical(position);

            BitmapLoadUtil.displayImage(periodical.getCover(), holder.cover);
            // Assumes each periodical has a non-null NewsPaper.
            holder.title.setText(periodical.getNewsPaper().getName());
            holder.date.setText(periodical.getYear() + "-" + periodical.getMonth() + "-" + periodical.getDay());

            // A new listener is set on each bind, so a recycled cell opens the periodical it shows
            // now, not the one it showed first.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, NewspaperDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the whole object under the key "periodical",
                    // which requires Periodical to be Serializable.
                    bundle.putSerializable("periodical", periodical);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView cover;
            TextView title;
            TextView date;
        }
    }

    /**
     * 分类
     */
    class MyTypeBaseAdapter extends BaseAdapter {
        public MyTypeBaseAdapter() {
        }

        public Object getItem(int position) {
            return getCategory(position);
        }

        /**
         * Reads the categories field on every call, so a reload that swaps in a new list is picked
         * up after notifyDataSetChanged.
         */
        public int getCount() {
            return categories.size();
        }

        public String getCategory(int position) {
            return categories.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public ViewHolder holder = null;

        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                holder = new ViewHolder();
                // Built the same way as the periodical cells, with a holder stored as the view
                // tag.
                convertView = View.inflate(activity, R.layout.item_newspaper_fragment_classification, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String title = getCategory(position);

            holder.title.setText(title);

            // The selected category is shown in orange and every other one in black. The whole
            // strip is redrawn when the selection changes.
            if (selectedTypeIndex == position) {
                holder.title.setTextColor(getResources().getColor(R.color.orange));
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.black));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the strip and the tag grid on the same selection, then restarts paging
                    // from page 1 for the new category.
                    selectedTypeIndex = position;
                    notifyDataSetChanged();
                    tagAdapter.setSelectedPosition(position);
                    tagAdapter.notifyDataSetChanged();
                    pageNumber = 1;
                    loadPeriodicals();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView title;
        }
    }
}
