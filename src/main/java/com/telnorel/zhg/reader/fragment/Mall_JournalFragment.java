/*
 * Shows a magazine home screen inside a pull-to-refresh scroll view. It has a looping banner,
 * recommend and hot grids, a paged grid of latest editions, and buttons that open typed lists in
 * PeriodicalListByTypeActivity. loadHomeData fills all four lists from one response at page 1.
 * Each pull-up raises page, and loadPeriodicalList then appends up to six more editions to
 * magazineList. The three grids share one adapter class that picks its list by a type number, so
 * every list change must be followed by a notifyDataSetChanged on the matching adapter. Loading
 * starts either from onViewCreated, when the page is already visible, or from setUserVisibleHint,
 * when it becomes visible later.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.JournalDetailActivity;
import com.telnorel.zhg.reader.activity.PeriodicalListByTypeActivity;
import com.telnorel.zhg.reader.adapter.HomeViewPagerAdapter;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.BookHomePageRespone;
import com.telnorel.zhg.reader.bean.MagazineHomePageRespone;
import com.telnorel.zhg.reader.bean.PeriodicalListResp;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.models.Magazine;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshScrollView;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.util.ToastUtils;
import com.telnorel.zhg.reader.view.DecoratorViewPager;
import com.telnorel.zhg.reader.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页期刊
 */
public class Mall_JournalFragment extends Fragment {
    /**
     * Each title is paired with the type id of the same number. initViews uses the titles as
     * button labels, and the click listener sends each pair to the list screen, so a pair must be
     * changed together.
     */
    private static String sortTitle1 = "时尚生活";
    private static String sortTypeId1 = "1";
    private static String sortTitle2 = "娱乐休闲";
    private static String sortTypeId2 = "2";
    private static String sortTitle3 = "运动健康";
    private static String sortTypeId3 = "3";
    private static String sortTitle4 = "教育科技";
    private static String sortTypeId4 = "4";
    /**
     * Set in onAttach together with context to the same Activity, and null before that. Starting
     * screens, inflating rows and the banner adapter all rely on it.
     */
    private Activity activity;

    private DecoratorViewPager bannerViewPager;

    /**
     * 轮播适配器
     */
    private HomeViewPagerAdapter bannerAdapter = null;

    private TextView recommendMoreText;// 推荐栏的更多
    private TextView hotMoreText;// 热门栏的更多
    private TextView sortMoreText;

    private Button btnSort1;
    private Button btnSort2;
    private Button btnSort3;
    private Button btnSort4;

    /**
     * Holds book carousel objects even on this magazine page. loadHomeData copies each magazine
     * carousel entry into this type so the list can be handed to
     * HomeViewPagerAdapter.setCarousels.
     */
    List<BookHomePageRespone.BookCarousel> bannerCarousels = new ArrayList<>();
    List<Magazine> recommendList = new ArrayList<>();
    List<Magazine> hotList = new ArrayList<>();
    List<Magazine> magazineList = new ArrayList<>();
    /**
     * The numbers 1, 2 and 3 make each adapter read recommendList, hotList and magazineList. Any
     * other number also falls through to magazineList.
     */
    MyBaseAdapter recommendAdapter = new MyBaseAdapter(1);// 推荐adapter
    MyBaseAdapter hotAdapter = new MyBaseAdapter(2);
    MyBaseAdapter magazineAdapter = new MyBaseAdapter(3);
    MyGridView gridView;
    MyGridView gridViewHot;
    MyGridView gridViewAll;
    private Context context;
    /**
     * Page of the latest-editions list that was last asked for. loadHomeData resets it to 1, a
     * pull-up raises it, and a null response for a later page lowers it again.
     */
    int page = 1;

    PullToRefreshScrollView pullRefreshScrollView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall_journal, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The listener is set only after initViews, and before any load, so the pull callbacks
        // can't run before the grids and adapters exist.
        pullRefreshScrollView = (PullToRefreshScrollView) view
                .findViewById(R.id.pull_refresh_scrollview);
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.i("下拉刷新");
                // A pull-down reloads every section from the first page, which loadHomeData sets.
                // This also clears magazineList in loadHomeData.
                loadHomeData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.i("加载更多");
                // Raised before the request, so its URL asks for the next page. For example, page
                // 1 becomes 2 and the URL carries page=2. If the response is null, the callback
                // lowers it back to 1, so the next pull-up asks for page 2 again.
                page++;
                loadPeriodicalList();
            }
        });
        bannerViewPager = (DecoratorViewPager) view.findViewById(R.id.viewpager1);
        bannerViewPager.setNestedpParent((ViewGroup) bannerViewPager.getParent());
        gridView = (MyGridView) view.findViewById(R.id.gridView);
        gridViewHot = (MyGridView) view.findViewById(R.id.gridView_hot);
        gridViewAll = (MyGridView) view.findViewById(R.id.gridView_all);
        // The adapters are attached while their lists are still empty, so the grids show no items
        // until a load fills the lists and notifies.
        gridView.setAdapter(recommendAdapter);
        gridViewHot.setAdapter(hotAdapter);
        gridViewAll.setAdapter(magazineAdapter);

        // initBanner reads the point layout through getView(), so it needs the fragment's view to
        // exist, which holds here.
        initBanner();
        // Loads at once only when the page is already visible. A page created off screen waits for
        // setUserVisibleHint to start the load.
        if (getUserVisibleHint()) {
            loadHomeData();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false before the view is added, so a hint that arrives before
        // onViewCreated starts no load; onViewCreated starts it instead. Each later return to this
        // page reloads every section from page 1.
        if (isVisibleToUser && isVisible()) {
            loadHomeData();
        }
        super.setUserVisibleHint(isVisibleToUser);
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
     * 初始化view
     *
     * @param view
     */
    private void initViews(View view) {

        recommendMoreText = (TextView) view.findViewById(R.id.tv_recommand_more);
        hotMoreText = (TextView) view.findViewById(R.id.tv_hotcontent_more);
        sortMoreText = (TextView) view.findViewById(R.id.tv_sort_more);

        btnSort1 = (Button) view.findViewById(R.id.bt_sort1);
        btnSort2 = (Button) view.findViewById(R.id.bt_sort2);
        btnSort3 = (Button) view.findViewById(R.id.bt_sort3);
        btnSort4 = (Button) view.findViewById(R.id.bt_sort4);

        // One listener serves all the "more" texts and sort buttons and tells them apart by view
        // id. This name means the inner class below, not View.OnClickListener.
        OnClickListener listener = new OnClickListener();

        hotMoreText.setOnClickListener(listener);
        recommendMoreText.setOnClickListener(listener);
        sortMoreText.setOnClickListener(listener);

        btnSort1.setText(sortTitle1);
        btnSort2.setText(sortTitle2);
        btnSort3.setText(sortTitle3);
        btnSort4.setText(sortTitle4);

        btnSort1.setOnClickListener(listener);
        btnSort2.setOnClickListener(listener);
        btnSort3.setOnClickListener(listener);
        btnSort4.setOnClickListener(listener);

    }

    /**
     * 初始化轮播
     */
    private void initBanner() {
        LogUtils.i("initBanner------");
        // The first call makes an adapter that is not yet given any carousel list. Later calls,
        // made by loadHomeData after it refills bannerCarousels, attach the same adapter again and
        // pass it the new list.
        if (bannerAdapter == null) {
            LogUtils.i("imagePagerAdapter==null");
            bannerAdapter = new HomeViewPagerAdapter(activity, true, 1);
            bannerViewPager.setAdapter(bannerAdapter);

        } else {
            LogUtils.i("imagePagerAdapter!=null");
            bannerViewPager.setAdapter(bannerAdapter);
            bannerAdapter.setCarousels(bannerCarousels);
            bannerAdapter.notifyDataSetChanged();
        }
        bannerViewPager.setpointLayoutResource((LinearLayout) getView().findViewById(
                R.id.llyt_point));
        bannerViewPager.setAutoFlowTimer(true);
        bannerViewPager.setInfiniteLoop(true);
        bannerViewPager.setIndicatorResources(R.drawable.ic_banner_point_grey, R.drawable.ic_banner_point_white);
        // Takes the adapter's carousel count at the time of this call, so it follows the latest
        // data only because initBanner runs again after each load.
        bannerViewPager.setmSideBuffer(bannerAdapter.getCarouselCount());
        // 初始化启动位置
        bannerViewPager.initPosition();

    }

    /**
     * 获取期刊列表（分页加载更多）
     */
    private void loadPeriodicalList() {
        String token = MyApplication.getInstance().getToken();
        // Asks for six editions per page. For example, page 3 gives
        // "?page=3&pagesize=6&token=<token>&format=1". This endpoint takes "pagesize", while the
        // home request takes "size".
        String url = API.magazineLatestPageUrl + "?page=" + page + "&pagesize=6&token=" + token + "&format=1";
        HttpManager.getInstance(context).getPeriodicalList(url,
                new ICallBack<PeriodicalListResp>() {

                    @Override
                    public void onResult(PeriodicalListResp resp) {
                        LoadDialog.dismissDialog();
                        if (resp != null) {
                            PeriodicalListResp.Data reqData = resp.getData();
                            if (reqData != null) {
                                List<Magazine> list = reqData.getEditionsList();
                                if (list != null && list.size() != 0) {
                                    // Only a request for page 1 replaces the list. Every later
                                    // page is appended after the editions already shown.
                                    if (page == 1) {
                                        magazineList.clear();
                                    }
                                    magazineList.addAll(list);
                                    magazineAdapter.notifyDataSetChanged();
                                    pullRefreshScrollView.onRefreshComplete();
                                    pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    // An empty or null list leaves magazineList and page as they
                                    // are, so page stays at the value raised for this request.
                                    ToastUtils.showToast("数据为空！");
                                }
                            } else {
                                // A response without data shows its message only when that message
                                // is not empty.
                                String msg = resp.getMessage();
                                if (!TextUtils.isEmpty(resp.getMessage())) {
                                    ToastUtils.showToast(msg);
                                }
                            }
                        } else {
                            // A null response is reported only for the first page. Later pages
                            // fail without a message and are asked for again.
                            if (page == 1) {
                                ToastUtils.showToast("无法获取数据！");
                            } else {
                                page--;
                            }
                        }
                        // Each result path ends here. The refresh indicator is stopped and both
                        // pull directions are turned on again.
                        pullRefreshScrollView.onRefreshComplete();
                        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                });
    }

    /**
     * 期刊首页
     */
    private void loadHomeData() {
        // The home data is always page 1, also when it is loaded again after pull-ups.
        page = 1;
        // Every path of the callback dismisses this dialog first.
        LoadDialog.show(activity, "正在获取数据");
        String token = MyApplication.getInstance().getToken();
        // Asks for six items of page 1, which fills the first page of the editions grid together
        // with the banner, recommend and hot sections.
        String url = API.magazinePageUrl + "?page=" + page + "&size=6&token=" + token + "&format=1";
        HttpManager.getInstance(activity).getMagazineHomePage(url,
                new ICallBack<MagazineHomePageRespone>() {

                    @Override
                    public void onResult(MagazineHomePageRespone respone) {
                        LoadDialog.dismissDialog();
                        if (respone != null) {
                            MagazineHomePageRespone.Data data = respone.getData();
                            if (data != null) {
                                List<MagazineHomePageRespone.MagazineCarousel> magazineCarousel = data.getMagazineCarousel();
                                List<Magazine> magazineRecommend = data.getMagazineRecommend();
                                List<Magazine> magazineHot = data.getMagazineHot();
                                MagazineHomePageRespone.MagazineList magazineListWrap = data.getMagazineList();

                                // Banner, recommend and hot lists are always replaced.
                                // magazineList is cleared only on page 1, which loadHomeData
                                // asks for.
                                bannerCarousels.clear();
                                recommendList.clear();
                                hotList.clear();
                                if (page == 1) {
                                    magazineList.clear();
                                }

                                if (magazineCarousel != null) {
                                    for (MagazineHomePageRespone.MagazineCarousel magazineCa : magazineCarousel) {
                                        // BookCarousel is an inner class of BookHomePageRespone,
                                        // so Java needs an enclosing instance to create one. A
                                        // fresh one is made for each entry only for that purpose.
                                        BookHomePageRespone r = new BookHomePageRespone();
                                        BookHomePageRespone.BookCarousel bookCa = r.new BookCarousel();
                                        bookCa.setPicUrl(magazineCa.getPicUrl());
                                        bookCa.setType(magazineCa.getType());
                                        bookCa.setContent(magazineCa.getContent());
                                        bannerCarousels.add(bookCa);
                                    }
                                    // Runs whenever the carousel list is non-null, even if it is
                                    // empty. In that case the banner is rebuilt with zero items.
                                    // Without a view (the user left), onViewCreated shows them.
                                    if (getView() != null) {
                                        initBanner();
                                    }
                                } else {
                                    ToastUtils.showToast("轮播图内容为空！");
                                }

                                // A null recommend list shows a toast and leaves recommendList
                                // empty, because it was cleared above. The hot list below works
                                // the same way.
                                if (magazineRecommend != null) {
                                    recommendList.addAll(magazineRecommend);
                                    recommendAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showToast("推荐内容为空！");
                                }

                                if (magazineHot != null) {
                                    hotList.addAll(magazineHot);
                                    hotAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showToast("热门内容为空！");
                                }

                                // The editions come wrapped in an object. A null wrapper or a null
                                // inner list gives the same toast, and magazineList stays as
                                // cleared.
                                if (magazineListWrap != null) {
                                    List<Magazine> magazineList2 = data.getMagazineList().getMagazineList();
                                    if (magazineList2 != null) {
                                        magazineList.addAll(magazineList2);
                                        magazineAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtils.showToast("期刊内容为空！");
                                    }
                                } else {
                                    ToastUtils.showToast("期刊内容为空！");
                                }
                                pullRefreshScrollView.onRefreshComplete();
                                pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                // A response with no data shows its message when there is one, and
                                // otherwise a generic failure text.
                                String msg = respone.getMessage();
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showToast("无法获取数据：" + msg);
                                } else {
                                    ToastUtils.showToast("无法获取数据");
                                }
                                pullRefreshScrollView.onRefreshComplete();
                            }
                        } else {
                            ToastUtils.showToast("无法获取数据");
                            pullRefreshScrollView.onRefreshComplete();
                            pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                });

    }

    /**
     * One adapter class backs the recommend, hot and editions grids. adapterType chooses the list
     * that both getCount and getMagazine read, so these two always agree on the list for a given
     * instance.
     */
    class MyBaseAdapter extends BaseAdapter {

        private int adapterType;

        /**
         * Shared by all rows of this adapter and replaced on every getView call. It holds only the
         * holder of the row being bound at that moment.
         */
        public ViewHolder viewHolder = null;

        @Override
        public Object getItem(int position) {
            return getMagazine(position);
        }

        class ViewHolder {
            ImageView cover;
            TextView title;
            TextView date;
        }

        public MyBaseAdapter(int adapterType) {
            this.adapterType = adapterType;
        }

        @Override
        public int getCount() {
            // For example, adapterType 2 with three hot magazines gives 3, and getMagazine then
            // reads hotList at positions 0 to 2.
            return adapterType == 1 ? recommendList.size() : (adapterType == 2 ? hotList.size() : magazineList.size());
        }

        public Magazine getMagazine(int position) {
            return adapterType == 1 ? recommendList.get(position) : (adapterType == 2 ? hotList.get(position) : magazineList.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                // A new row is inflated and its views are looked up once, then stored as the row's
                // tag. A recycled row gets its holder back from that tag and skips findViewById.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(activity, R.layout.item_mall_journ_fragment, null);

                    viewHolder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                final Magazine magazine = getMagazine(position);

            // Cover, name and edition are set only when they are not empty, and name and edition
            // also need theMagazine to be non-null.
            if (!TextUtils.isEmpty(magazine.getCover())) {
                    BitmapLoadUtil.displayImage(magazine.getCover(), viewHolder.cover);
                }
                Magazine.TheMagazineBean theMagazine = magazine.getTheMagazine();
                if (theMagazine != null) {
                    if (!TextUtils.isEmpty(theMagazine.getName())) {
                        viewHolder.title.setText(theMagazine.getName());
                    }
                    if (!TextUtils.isEmpty(theMagazine.getEdition())) {
                        viewHolder.date.setText(theMagazine.getEdition());
                    }
                }


            // Each bind sets a new listener that holds the magazine of this position. A recycled
            // row therefore opens the item it shows now.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, JournalDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole Magazine goes into the bundle under the key "magazine".
                    // putSerializable needs Magazine to be Serializable.
                    bundle.putSerializable("magazine", magazine);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Starts PeriodicalListByTypeActivity with a different extra per view. Recommend sends "URL",
     * hot sends "HOT" set to "1", and each sort button sends its "TYPE_ID". All of them send their
     * title under the key "HEAD_TITILE", spelled as shown.
     */
    private class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_recommand_more:
                    Intent recIntent = new Intent(activity, PeriodicalListByTypeActivity.class);
                    recIntent.putExtra("URL", API.magazineLatestListUrl);
                    recIntent.putExtra("HEAD_TITILE", "推荐");
                    activity.startActivity(recIntent);
                    break;
                case R.id.tv_hotcontent_more:
                    Intent hotIntent = new Intent(activity, PeriodicalListByTypeActivity.class);
                    hotIntent.putExtra("HOT", "1");
                    hotIntent.putExtra("HEAD_TITILE", "热门");
                    activity.startActivity(hotIntent);
                    break;
                case R.id.bt_sort1:
                    Intent classIntent1 = new Intent(activity, PeriodicalListByTypeActivity.class);
                    classIntent1.putExtra("TYPE_ID", sortTypeId1);
                    classIntent1.putExtra("HEAD_TITILE", sortTitle1);
                    activity.startActivity(classIntent1);
                    break;
                case R.id.bt_sort2:
                    Intent classIntent2 = new Intent(activity, PeriodicalListByTypeActivity.class);
                    classIntent2.putExtra("TYPE_ID", sortTypeId2);
                    classIntent2.putExtra("HEAD_TITILE", sortTitle2);
                    activity.startActivity(classIntent2);
                    break;
                case R.id.bt_sort3:
                    Intent classIntent3 = new Intent(activity, PeriodicalListByTypeActivity.class);
                    classIntent3.putExtra("TYPE_ID", sortTypeId3);
                    classIntent3.putExtra("HEAD_TITILE", sortTitle3);
                    activity.startActivity(classIntent3);
                    break;
                case R.id.bt_sort4:
                    Intent classIntent4 = new Intent(activity, PeriodicalListByTypeActivity.class);
                    classIntent4.putExtra("TYPE_ID", sortTypeId4);
                    classIntent4.putExtra("HEAD_TITILE", sortTitle4);
                    activity.startActivity(classIntent4);
                    break;
                // Switches the parent pager to item 3 instead of opening a screen. The cast needs
                // this fragment to be nested in a MallFragment: a different parent fails with
                // ClassCastException, and no parent fails with NullPointerException.
                case R.id.tv_sort_more:
                    ((MallFragment) getParentFragment()).getViewPager().setCurrentItem(3);
                    break;
                default:
                    break;
            }
        }
    }
}
