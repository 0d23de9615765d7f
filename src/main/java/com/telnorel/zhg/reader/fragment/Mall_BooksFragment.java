/*
 * Builds the book tab of the mall: a carousel banner, recommended and hot grids, and an all-books
 * grid that grows page by page. loadHomePage fetches everything in one request and resets paging
 * to page 1. Each pull-up increments page and loadBookList appends that page, while pull-down
 * calls loadHomePage again. The three grids share one adapter class that reads the fragment's
 * lists directly, so each response handler fills a list and then notifies its adapter. Loading
 * starts when the view is created while the page is visible, or when the page later becomes
 * visible; the "more" links and category buttons open BookListByTypeActivity with extras naming
 * the list.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.BookDetailActivity;
import com.telnorel.zhg.reader.activity.BookListByTypeActivity;
import com.telnorel.zhg.reader.adapter.HomeViewPagerAdapter;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.BookHomePageRespone;
import com.telnorel.zhg.reader.bean.BookListResp;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.models.Book;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshScrollView;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.util.ToastUtils;
import com.telnorel.zhg.reader.view.DecoratorViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城 -- 书籍Fragment
 */
public class Mall_BooksFragment extends BaseFragment {

    /**
     * Set in onAttach and used as the Context for dialogs, inflation, HTTP calls and intent
     * launches, so the fragment must be attached before any load or click.
     */
    private Activity hostActivity;
    private DecoratorViewPager bannerPager;
    private HomeViewPagerAdapter bannerAdapter = null;
    /**
     * Data lists shared with the adapters; handlers clear and refill them in place rather than
     * replacing them, because the adapters keep reading these same references.
     */
    List<BookHomePageRespone.BookCarousel> carouselList = new ArrayList<>();
    List<Book> recommendList = new ArrayList<>();
    List<Book> hotList = new ArrayList<>();
    List<Book> allBookList = new ArrayList<>();
    /**
     * The number picks which list the adapter reads: 1 is recommended, 2 is hot, and any other
     * value, here 3, is the all-books list.
     */
    MyBaseAdapter recommendAdapter = new MyBaseAdapter(1);
    MyBaseAdapter hotAdapter = new MyBaseAdapter(2);
    MyBaseAdapter allBooksAdapter = new MyBaseAdapter(3);
    PullToRefreshScrollView refreshScrollView;
    GridView recommendGrid, hotGrid, allBooksGrid;
    private TextView allBooksTitle;

    /**
     * Each label is both the button text and the TYPE_NAME extra sent when that button is tapped,
     * so renaming one changes both.
     */
    private static String sortLabel1 = "经济管理", sortLabel2 = "文学小说", sortLabel3 = "历史传记", sortLabel4 = "生活时尚";
    private TextView recommendMoreText, hotMoreText, sortMoreText;
    private Button sortButton1, sortButton2, sortButton3, sortButton4;
    /**
     * Page of the all-books list last requested: loadHomePage resets it to 1 and each pull-up adds
     * 1, so after two pull-ups it is 3 and the request asks for page=3 with 6 books per page.
     */
    int page = 1;
    private long lastClickTime = 0;
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        // The same activity serves as the context for the server-message toast in loadBookList.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall_book, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allBooksTitle = (TextView) view.findViewById(R.id.tv_all_book);
        allBooksTitle.setText("全部图书");

        // Runs before any data load so the buttons have their labels and the shared click listener
        // as soon as the view is shown.
        initSortViews(view);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.i("下拉刷新2");
                // loadHomePage goes back to page 1, where allBookList is cleared.
                loadHomePage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.i("加载更多2");
                page += 1;
                loadBookList();
            }
        });

        bannerPager = (DecoratorViewPager) view.findViewById(R.id.viewpager1);
        bannerPager.setNestedpParent((ViewGroup) bannerPager.getParent());
        recommendGrid = (GridView) view.findViewById(R.id.gridView);
        hotGrid = (GridView) view.findViewById(R.id.gridView_hot);
        allBooksGrid = (GridView) view.findViewById(R.id.gridView_all);
        recommendGrid.setAdapter(recommendAdapter);
        hotGrid.setAdapter(hotAdapter);
        allBooksGrid.setAdapter(allBooksAdapter);
        // initBanner reads getView() for the indicator layout, so it can only run once the view
        // exists, as it does here.
        initBanner();

        // Covers the case where the page was already visible before its view existed;
        // setUserVisibleHint handles later switches to this page.
        if (getUserVisibleHint()) {
            loadHomePage();
        }
    }

    /**
     * 分类标签等
     * @param view
     */
    private void initSortViews(View view) {
        recommendMoreText = (TextView) view.findViewById(R.id.tv_recommand_more);
        hotMoreText = (TextView) view.findViewById(R.id.tv_hotcontent_more);
        sortMoreText = (TextView) view.findViewById(R.id.tv_sort_more);
        sortButton1 = (Button) view.findViewById(R.id.bt_sort1);
        sortButton2 = (Button) view.findViewById(R.id.bt_sort2);
        sortButton3 = (Button) view.findViewById(R.id.bt_sort3);
        sortButton4 = (Button) view.findViewById(R.id.bt_sort4);

        OnClickListener l = new OnClickListener();
        hotMoreText.setOnClickListener(l);
        recommendMoreText.setOnClickListener(l);
        sortMoreText.setOnClickListener(l);
        sortButton1.setText(sortLabel1);
        sortButton2.setText(sortLabel2);
        sortButton3.setText(sortLabel3);
        sortButton4.setText(sortLabel4);
        sortButton1.setOnClickListener(l);
        sortButton2.setOnClickListener(l);
        sortButton3.setOnClickListener(l);
        sortButton4.setOnClickListener(l);
    }

    /**
     * 初始化轮播图
     */
    private void initBanner() {
        // Builds or refreshes the banner. The first call creates the adapter without carousel
        // data; later calls hand it the current carouselList and notify it. Every call then
        // re-applies the indicators, auto-flow, infinite loop and side buffer.
        LogUtils.i("initBanner------");
        if (bannerAdapter == null) {
            LogUtils.i("imagePagerAdapter==null");
            bannerAdapter = new HomeViewPagerAdapter(hostActivity, true, 0);
            bannerPager.setAdapter(bannerAdapter);
        } else {
            LogUtils.i("imagePagerAdapter!=null");
            bannerPager.setAdapter(bannerAdapter);
            bannerAdapter.setCarousels(carouselList);
            bannerAdapter.notifyDataSetChanged();
        }
        bannerPager.setpointLayoutResource((LinearLayout) getView().findViewById(R.id.llyt_point));
        bannerPager.setAutoFlowTimer(true);
        bannerPager.setInfiniteLoop(true);
        bannerPager.setIndicatorResources(R.drawable.ic_banner_point_grey, R.drawable.ic_banner_point_white);
        // The side buffer is taken from the adapter's carousel count, which on the first call is
        // whatever the new adapter holds before any carousel list is given to it.
        bannerPager.setmSideBuffer(bannerAdapter.getCarouselCount());
        // Called last, once the loop mode and side buffer are configured.
        bannerPager.initPosition();
    }

    /**
     * 分页加载所有图书
     */
    private void loadBookList() {
        // Captured at request time so the callback compares against the page this request asked
        // for, not whatever a later pull has made the field. For example, with page 2 the URL asks
        // for page=2&pagesize=6, and a null reply sets page back to 1.
        final int currentPage = page;
        LoadDialog.show(hostActivity, "正在获取数据");
        String url = API.bookListUrl + "?page=" + page + "&pagesize=6&token=" + MyApplication.getInstance().getToken() + "&format=1";
        HttpManager.getInstance(hostActivity).getBookList(url, new ICallBack<BookListResp>() {
            @Override
            public void onResult(BookListResp respone) {
                LoadDialog.dismissDialog();
                if (respone != null) {
                    BookListResp.Data data = respone.getData();
                    if (data != null) {
                        List<Book> bookList = data.getBooks();
                        // A null or empty page appends nothing and only shows the empty-data
                        // toast; the list keeps its current books.
                        if (bookList != null && bookList.size() != 0) {
                            // Only a request for page 1 replaces the list; later pages append, so
                            // page 2 adds books 7 to 12 after the first six.
                            if (currentPage == 1) {
                                allBookList.clear();
                            }
                            allBookList.addAll(bookList);
                            allBooksAdapter.notifyDataSetChanged();
                            //其他设置，根据自己需要设置
                            refreshScrollView.onRefreshComplete();//每次进行刷新都要手动调用改方法即可！
                            refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);//设置PullToRefreshScrollView上下拉模式
                        } else {
                            //刷新数据时，数据已经刷完，提示下内容即可
                            ToastUtils.showToast("数据为空！");
                        }
                    } else {
                        // With no data block, the server message, if there is one, is shown as a
                        // short toast through the attached context.
                        String message = respone.getMessage();
                        if (!TextUtils.isEmpty(respone.getMessage())) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (currentPage == 1){
                    ToastUtils.showToast("无法获取数据！");
                } else {
                    // The next pull-up asks for the failed page again.
                    page = currentPage - 1;
                }
                //其他设置，根据自己需要设置
                refreshScrollView.onRefreshComplete();//每次进行刷新都要手动调用改方法即可！
                refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);//设置PullToRefreshScrollView上下拉模式
            }
        });
    }

    /**
     * 加载首页 -- 轮播图、推荐、热门和所有图书
     */
    private void loadHomePage() {
        // The home page is always page 1, also when the fragment becomes visible again after
        // pull-ups.
        page = 1;
        LoadDialog.show(hostActivity, "正在获取数据");
        String url = API.bookPageUrl + "?page="+ page +"&size=6&token=" + MyApplication.getInstance().getToken() + "&format=1";
        HttpManager.getInstance(hostActivity).getBookHomePage(url, new ICallBack<BookHomePageRespone>() {
            @Override
            public void onResult(BookHomePageRespone respone) {
                // The loading dialog is dismissed first in the callback, whatever the reply holds.
                LoadDialog.dismissDialog();
                if (respone != null) {
                    BookHomePageRespone.Data data = respone.getData();
                    if (data != null) {
                        List<BookHomePageRespone.BookCarousel> carousels = data.getBookCarousel();
                        List<Book> bookRecommend = data.getBookRecommend();
                        List<Book> bookHotList = data.getBookHotList();
                        BookHomePageRespone.BookList bookList = data.getBookList();

                        // The three home sections are emptied before refill, so a section missing
                        // from the reply is left with an empty list and a toast.
                        carouselList.clear();
                        recommendList.clear();
                        hotList.clear();
                        if (page == 1) {                    // 请求第一页时清空全部书籍，避免包含重复的旧数据
                            allBookList.clear();
                        }
                        if (carousels != null)  {
                            carouselList.addAll(carousels);
                            // Without a view (the user left), onViewCreated shows them later.
                            if (getView() != null) {
                                initBanner();       // 刷新图片轮播
                            }
                        } else {
                            ToastUtils.showToast("轮播图内容为空！");
                        }
                        if (bookRecommend != null) {
                            recommendList.addAll(bookRecommend);
                            recommendAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast("推荐内容为空！");
                        }
                        if (bookHotList != null) {
                            hotList.addAll(bookHotList);
                            hotAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast("热门内容为空！");
                        }
                        // The all-books part arrives nested in a BookList wrapper; a null wrapper
                        // and a null inner list give the same toast.
                        if (bookList != null) {
                            List<Book> books = bookList.getBookList();
                            if (books != null) {
                                allBookList.addAll(books);
                                allBooksAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showToast("图书内容为空！");
                            }
                        } else {
                            ToastUtils.showToast("图书内容为空！");
                        }
                        //其他设置，根据自己需要设置
                        refreshScrollView.onRefreshComplete();//每次进行刷新都要手动调用改方法即可！
                        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);//设置PullToRefreshScrollView上下拉模式
                    } else {
                        // A reply without data only stops the pull indicator; the pull mode is not
                        // reset in this branch.
                        String message = respone.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showToast("无法获取数据：" + message);
                        } else {
                            ToastUtils.showToast("无法获取数据");
                        }
                        refreshScrollView.onRefreshComplete();
                    }

                } else {
                    ToastUtils.showToast("无法获取数据");
                    //其他设置，根据自己需要设置
                    refreshScrollView.onRefreshComplete();//每次进行刷新都要手动调用改方法即可！
                    refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);//设置PullToRefreshScrollView上下拉模式
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads only when the page becomes visible while the fragment is already shown, so each
        // return to this tab refreshes it; the first visible load is left to onViewCreated.
        if (isVisibleToUser && isVisible()) {
            loadHomePage();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 通用适配器
     */
    class MyBaseAdapter extends BaseAdapter {

        /**
         * Set once in the constructor; getCount and getBook use the same test, so the count always
         * matches the list being indexed.
         */
        private int type;
        /**
         * Shared across rows: it is reset to the holder of whichever row getView is binding.
         */
        public ViewHolder holder = null;

        public MyBaseAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            return type == 1 ? recommendList.size() : type == 2 ? hotList.size() : allBookList.size();
        }

        @Override
        public Object getItem(int position) {
            return getBook(position);
        }

        public Book getBook(int position) {
            return type == 1 ? recommendList.get(position) : type == 2 ? hotList.get(position) : allBookList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids change whenever a list is cleared and refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reuse their ViewHolder through the tag, so findViewById
            // runs only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(hostActivity, R.layout.item_mall_journ_fragment, null);
                holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Book book = getBook(position);
            String coverUrl = book.getCover();
            String title = book.getName();
            // The second text line shows the book's author.
            String date = book.getAuthor();

            BitmapLoadUtil.displayImage(coverUrl, holder.coverView);
            holder.titleView.setText(title);
            holder.dateView.setText(date);

            // 设置item点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(hostActivity, BookDetailActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("book", book);
                    intent.putExtras(data);
                    hostActivity.startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView coverView;
            TextView titleView;
            TextView dateView;
        }
    }

    /**
     * 点击事件：推荐、热门的更多以及分类按钮
     */
    private class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One instance serves every link and button and dispatches on the view id; ids not
            // listed fall through and do nothing.
            switch (v.getId()) {    // 推荐、热门和分类
                case R.id.tv_recommand_more:
                    Intent i = new Intent(hostActivity, BookListByTypeActivity.class);
                    i.putExtra("HEAD_TITILE", "推荐");
                    // Only the recommend link passes a URL. The hot link passes the HOT flag "1"
                    // instead, and the category buttons pass only TYPE_NAME.
                    i.putExtra("URL", API.boutiqueBookUrl);
                    hostActivity.startActivity(i);
                    break;
                case R.id.tv_hotcontent_more:
                    i = new Intent(hostActivity, BookListByTypeActivity.class);
                    i.putExtra("HOT", "1");
                    i.putExtra("HEAD_TITILE", "热门");
                    hostActivity.startActivity(i);
                    break;
                case R.id.bt_sort1:
                    i = new Intent(hostActivity, BookListByTypeActivity.class);
                    i.putExtra("TYPE_NAME", sortLabel1);
                    hostActivity.startActivity(i);
                    break;
                case R.id.bt_sort2:
                    i = new Intent(hostActivity, BookListByTypeActivity.class);
                    i.putExtra("TYPE_NAME", sortLabel2);
                    hostActivity.startActivity(i);
                    break;
                case R.id.bt_sort3:
                    i = new Intent(hostActivity, BookListByTypeActivity.class);
                    i.putExtra("TYPE_NAME", sortLabel3);
                    hostActivity.startActivity(i);
                    break;
                case R.id.bt_sort4:
                    i = new Intent(hostActivity, BookListByTypeActivity.class);
                    i.putExtra("TYPE_NAME", sortLabel4);
                    hostActivity.startActivity(i);
                    break;
                case R.id.tv_sort_more:
                    // Requires this fragment to sit inside a MallFragment, or the cast throws; the
                    // tap switches the parent's pager to the item at index 3.
                    MallFragment fragment = (MallFragment)getParentFragment();
                    fragment.getViewPager().setCurrentItem(3);
                    break;
            }
        }

    }
}
