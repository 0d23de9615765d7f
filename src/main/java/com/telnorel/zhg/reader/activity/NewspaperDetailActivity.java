/*
 * Shows one newspaper issue: its name, type, date, cover and a grid of page previews, with buttons
 * to collect the issue, follow the newspaper, download the issue and move to the previous or next
 * issue. The issue comes either as a serialized Periodical in the intent or, when only an "Id"
 * string is given, from a server request in loadPeriodical, which rebuilds a Periodical with
 * fillPeriodical. Both paths fill the same shared fields (name, type, date, cover, ids, pages) and
 * then call showDetails, which refills the grid's list and asks the server for the collect and
 * follow states. The toggle methods send the current state and flip the local state only when the
 * server reports status "1".
 */
package com.telnorel.zhg.reader.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.Newspaper;
import com.telnorel.zhg.reader.bean.NewspaperInfoRespone;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.models.BookDownload;
import com.telnorel.zhg.reader.models.JsonResultCollect;
import com.telnorel.zhg.reader.models.JsonResultIsCollect;
import com.telnorel.zhg.reader.models.JsonResultIsFollow;
import com.telnorel.zhg.reader.models.Periodical;
import com.telnorel.zhg.reader.runtimepermission.PermissionsResultListener;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.util.DownloadUtil;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.util.RequestHelper;
import com.telnorel.zhg.reader.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields marked ViewInject are filled by ViewUtils.inject in onCreate, so they are null before
 * that call.
 */
public class NewspaperDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.right_button)
    ImageView rightButton;
    @ViewInject(R.id.gridView_all)
    GridView gridView;
    @ViewInject(R.id.invest_back_)
    ImageView backButton;
    @ViewInject(R.id.iv_cover)
    ImageView coverView;
    @ViewInject(R.id.tv_name)
    TextView nameView;
    @ViewInject(R.id.tv_type_name)
    TextView typeView;
    @ViewInject(R.id.tv_date)
    TextView dateView;
    @ViewInject(R.id.tv_isCollect)
    TextView collectView;
    @ViewInject(R.id.tv_isFollow)
    TextView followView;
    @ViewInject(R.id.tv_download)
    TextView downloadView;
    @ViewInject(R.id.tv_select_area)
    TextView selectAreaView;
    @ViewInject(R.id.bt_last)
    TextView lastButton;
    @ViewInject(R.id.bt_next)
    TextView nextButton;
    /**
     * Not annotated, so onCreate looks it up by hand after injection.
     */
    TextView openByWebView;
    /**
     * Id of the newspaper title rather than of the issue; loadFollowState sends it, so following
     * covers every issue of that newspaper.
     */
    String newspaperId;

    /**
     * 1 means the issue is collected and anything else means it is not; it stays 0 until
     * loadCollectState gets an answer, and toggleCollect flips it only after a successful reply.
     */
    int collectState;
    /**
     * Same scheme as collectState, for following the newspaper: set by loadFollowState and flipped
     * by toggleFollow.
     */
    int followState;

    /**
     * Stays null until the intent supplies it or loadPeriodical's fillPeriodical creates it;
     * onClick ignores download, follow, previous and next while it is null.
     */
    Periodical periodical;

    private String newspaperName;
    private String typeName;
    private String date;
    private String cover;
    private Context context;
    /**
     * Page list for the current issue that showDetails copies into pageList; in the Id path it
     * starts as an empty list and loadPeriodical replaces it.
     */
    private List<Periodical.PagesBean> pages;
    
    /**
     * The adapter reads this list directly, so it is kept as one instance and refilled rather than
     * replaced.
     */
    List<Periodical.PagesBean> pageList = new ArrayList<Periodical.PagesBean>();

    MyBaseAdapter pageListAdapter = new MyBaseAdapter();
    /**
     * Id of the issue shown; it is sent by the collect requests and used as the bookid in the
     * download lookup.
     */
    String periodicalId=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newspaper_detail);
        context = this;
        ViewUtils.inject(this);
        openByWebView = (TextView) findViewById(R.id.tv_open_by_web);
        //设置bt
        rightButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        //初始化数据
        Bundle bundle = intent.getExtras();
        // The serialized periodical is read only when the intent has extras; otherwise the code
        // falls back to the "Id" string below.
        if (bundle!=null){
            periodical = (Periodical) intent.getSerializableExtra("periodical");
        }
        if (periodical == null){
            periodicalId = intent.getStringExtra("Id");
            // When there is neither a periodical nor a non-empty Id, nothing is loaded and the
            // screen keeps its layout defaults.
            if (!TextUtils.isEmpty(periodicalId)) {
                pages = new ArrayList<>();
                //加载界面
                loadPeriodical(periodicalId);
            }
        }else {
            Periodical.NewsPaperBean newspaper = periodical.getNewsPaper();
            newspaperName = newspaper.getName();
            // Only the first type is shown, so the types list must have at least one entry.
            typeName = newspaper.getTypes().get(0).getTypeName();
            // The year, month and day are joined with dashes as they are, with no padding or
            // reformatting.
            date = periodical.getYear()+"-"+periodical.getMonth()+"-"+periodical.getDay();
            cover = periodical.getCover();
            periodicalId = periodical.getId();
            pages = periodical.getPages();
            newspaperId = newspaper.getId();
            showDetails();
        }
        //绑定bt
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        followView.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        openByWebView.setOnClickListener(this);

        //gridview 适配器
        gridView.setAdapter(pageListAdapter);

        // 点击阅读bar
        BookDownload dl = null;
        try {
            // Looks for a stored download row whose bookid equals periodicalId; any exception is
            // swallowed, which leaves the label unchanged. In the Id path this is the requested
            // Id, because the load has not finished yet.
            dl = MyApplication.getInstance().getDbUtils().findFirst(Selector.from(BookDownload.class).where("bookid", "=", periodicalId));
        } catch (Exception e) {
        }
        if (dl != null) {
            // Only the label changes; a click still goes through requestDownload.
            downloadView.setText("点击阅读");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 添加收藏
            case R.id.tv_isCollect:
                toggleCollect();
                break;
            //绑定下载
            case R.id.tv_download:
                // periodical is null until the intent or a finished load provides it, so the click
                // does nothing before then.
                if (periodical != null) requestDownload();
                break;
            //添加关注
            case R.id.tv_isFollow:
                if (periodical != null) toggleFollow();
                break;
            //back
            case R.id.invest_back_:
                finish();
                break;
            case R.id.bt_last:
                if (periodical == null) break;
                // An empty previous id or "0" means there is no earlier issue. Otherwise the
                // earlier issue loads into this same screen, replacing all shared fields.
                if (!TextUtils.isEmpty(periodical.getPreID())&&!periodical.getPreID().equals("0")){
                    loadPeriodical(periodical.getPreID());
                }else {
                    ToastHelper.showToast(this, "没有上一期了", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.bt_next:
                if (periodical == null) break;
                // Same rule as the previous button, using the next id.
                if (!TextUtils.isEmpty(periodical.getNextID())&&!periodical.getNextID().equals("0")) {
                    loadPeriodical(periodical.getNextID());
                }else {
                    ToastHelper.showToast(this, "没有下一期了", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    private void requestDownload() {
        // Asks for both storage permissions with request code 100 through the base activity's
        // helper; the download starts only in onPermissionGranted.
        requestPermissionsWithListener("保存文件需要该权限", new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 100, new PermissionsResultListener() {
            @Override
            public void onPermissionGranted() {
                downloadPeriodical(periodical);
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(NewspaperDetailActivity.this, "拒绝申请权限", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void downloadPeriodical(Periodical p) {
        // The string concatenation turns the id into a String whatever type getId returns.
        String periodicalId = p.getId() + "";
        String downUrl = RequestHelper.getInstance().getNewspaperDownloadUrl(periodicalId);
        String bookName = p.getNewsPaper().getName();
        // periodicalId is passed as the book id, the same value onCreate looks up under bookid;
        // the format is "pdf" and the kind is "newspaper".
        DownloadUtil.getInstance().downloadBook(this, downUrl, bookName, periodicalId,
                "pdf", "", p.getCover(), "newspaper");
    }

    /**
     * An empty field leaves the view's earlier text in place, so after moving to another issue, a
     * blank value keeps showing the old issue's text.
     */
    private void showDetails() {
        if (!TextUtils.isEmpty(newspaperName)){
            nameView.setText(newspaperName);
            titleView.setText(newspaperName);
        }
        if (!TextUtils.isEmpty(typeName))
            typeView.setText(typeName);
        if (!TextUtils.isEmpty(date)) {
            dateView.setText(date);
            selectAreaView.setText(date);
        }
        if (!TextUtils.isEmpty(cover)){
            BitmapLoadUtil.displayImage(cover,coverView);
        }

        // Clearing and refilling keeps the adapter's list instance; pages must be non-null here.
        pageList.clear();
        pageList.addAll(pages);
        pageListAdapter.notifyDataSetChanged();
        //是否收藏
        loadCollectState();
        //是否添加关注
        loadFollowState();
    }

    /**
     * Asks the server whether the current periodical is collected. Any value other than "1"
     * counts as not collected.
     */
    public void loadCollectState() {
        // Uses periodicalId, so the collect state belongs to this issue and not to the newspaper
        // title.
        RequestHelper.getInstance().isCollectNewspaper(this, periodicalId, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LoadDialog.dismissDialog();
                ToastHelper.showToast(NewspaperDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("IsCollectNewspaper : " + responseInfo.result);
                if (responseInfo == null || TextUtils.isEmpty(responseInfo.result)) {
                    ToastHelper.showToast(NewspaperDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    JsonResultIsCollect jsonResultIsCollect = JSON.parseObject(responseInfo.result, JsonResultIsCollect.class);
                    // "1".equals also copes with a null isCollect value; a null data object throws
                    // and is handled as a format error below.
                    if ("1".equals(jsonResultIsCollect.getData().getIsCollect())) {
                        collectView.setText("已收藏");
                        collectState = 1;
                    } else {
                        collectView.setText("收藏");
                        collectState = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showToast(NewspaperDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public void toggleCollect() {
        int state;
        // The value sent is the current state, not the target state: 1 while collected asks to
        // cancel, and 0 asks to collect.
        if (collectState == 1) {
            state = 1;
            LoadDialog.show(this, "正在取消收藏");
        } else {
            state = 0;
            LoadDialog.show(this, "正在收藏");
        }
        RequestHelper.getInstance().collectNewspaper(this, periodicalId, state, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LoadDialog.dismissDialog();
                ToastHelper.showToast(NewspaperDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is closed first so that every success path, including the error
                // toasts, removes it.
                LoadDialog.dismissDialog();
                LogUtils.i("CollectNewspaper : " + responseInfo.result);
                if (responseInfo == null || TextUtils.isEmpty(responseInfo.result)) {
                    ToastHelper.showToast(NewspaperDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    JsonResultCollect jsonResult = JSON.parseObject(responseInfo.result, JsonResultCollect.class);
                    // Only status "1" changes local state. For example, with collectState 0 the
                    // request sends 0; a reply with status "1" sets collectState to 1 and the
                    // label to "已收藏". Any other status leaves both unchanged and shows a toast.
                    if (jsonResult.getStatus().equals("1")) {
                        if (collectState == 1) {
                            collectState = 0;
                            collectView.setText("收藏");
                        } else {
                            collectState = 1;
                            collectView.setText("已收藏");
                        }
                    } else {
                        ToastHelper.showToast(NewspaperDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showToast(NewspaperDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public void loadFollowState() {
        // Sends newspaperId, the title id, so the answer applies to the newspaper as a whole.
        RequestHelper.getInstance().isFollowNewspaper(this, newspaperId, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LoadDialog.dismissDialog();
                ToastHelper.showToast(NewspaperDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("IsFollowNewspaper : " + responseInfo.result);
                if (responseInfo == null || TextUtils.isEmpty(responseInfo.result)) {
                    ToastHelper.showToast(NewspaperDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    JsonResultIsFollow jsonResultIsFollow = JSON.parseObject(responseInfo.result, JsonResultIsFollow.class);
                    // As with collect, only the exact string "1" counts as followed.
                    if ("1".equals(jsonResultIsFollow.getData().getIsFollow())) {
                        followView.setText("已关注");
                        followState = 1;
                    } else {
                        followView.setText("关注");
                        followState = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showToast(NewspaperDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public void toggleFollow() {
        int state;
        // As in toggleCollect, the current state is sent: 1 asks to unfollow and 0 asks to follow.
        if (followState == 1) {
            state = 1;
            LoadDialog.show(this, "正在取消关注");
        } else {
            state = 0;
            LoadDialog.show(this, "正在关注");
        }
        // onClick calls this only when periodical is non-null; its newspaper id is the same value
        // that newspaperId holds in both load paths.
        RequestHelper.getInstance().followNewspaper(this, periodical.getNewsPaper().getId(), state, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LoadDialog.dismissDialog();
                ToastHelper.showToast(NewspaperDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LoadDialog.dismissDialog();
                LogUtils.i("FollowNewspaper : " + responseInfo.result);
                if (responseInfo == null || TextUtils.isEmpty(responseInfo.result)) {
                    ToastHelper.showToast(NewspaperDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    // The follow reply is parsed with the collect result class, and only its
                    // status field is read.
                    JsonResultCollect jsonResult = JSON.parseObject(responseInfo.result, JsonResultCollect.class);
                    // Follow state flips only on status "1"; any other status keeps it and shows a
                    // toast.
                    if (jsonResult.getStatus().equals("1")) {
                        if (followState == 1) {
                            followState = 0;
                            followView.setText("关注");
                        } else {
                            followState = 1;
                            followView.setText("已关注");
                        }
                    } else {
                        ToastHelper.showToast(NewspaperDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showToast(NewspaperDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 加载内容
     *
     * @param Id periodicalId
     */
    private void loadPeriodical(final String Id) {
        // The dialog stays up until onResult runs, which dismisses it first.
        LoadDialog.show(context,"正在加载");
        final String token = MyApplication.getInstance().getToken();
        // The query carries the issue id, the session token from MyApplication and format=1.
        final String path = API.periodicalUrl + "?periodicalid=" + Id + "&token=" + token + "&format=1";
        HttpManager.getInstance(context).getNewspaperInfo(path, new ICallBack<NewspaperInfoRespone>() {
            @Override
            public void onResult(NewspaperInfoRespone data) {
                LoadDialog.dismissDialog();
                // A null response closes the dialog and leaves the screen unchanged with no
                // message, while a response without a newspaper shows a toast.
                if (data!=null){
                    Newspaper newspaper = data.getNewspaper();
                    if (newspaper!=null){
                        // Runs first so that periodical, with its previous and next ids and cover,
                        // matches the new issue before any further clicks use it.
                        fillPeriodical(newspaper);
                        newspaperName = newspaper.getNewspaper().getName();
                        periodicalId = newspaper.getId();
                        newspaperId = newspaper.getNewspaper().getId();
                        // Takes the first type, so the type list must not be empty.
                        typeName = newspaper.getNewspaper().getTypeList().get(0).getTypeName();
                        date = newspaper.getYear()+"-"+newspaper.getMonth()+"-"+newspaper.getDay();
                        cover = newspaper.getCover();
                        List<Periodical.PagesBean> list = new ArrayList<>();
                        // Each response page becomes a PagesBean carrying the six copied fields,
                        // which are the ones the grid and ImageActivity use.
                        for (Newspaper.Page page:newspaper.getPageList()) {
                            Periodical.PagesBean pagesBean = new Periodical.PagesBean();
                            pagesBean.setCreatetime(page.getCreatetime());
                            pagesBean.setEdition(page.getEdition());
                            pagesBean.setId(page.getId());
                            pagesBean.setName(page.getName());
                            pagesBean.setPdfURL(page.getPdfURL());
                            pagesBean.setPreviewUrl(page.getPreviewUrl());
                            list.add(pagesBean);
                        }
                        pages.clear();
                        // pages now points at the new list, which showDetails copies into the
                        // adapter's list.
                        pages = list;
                        showDetails();
                    }else
                        Toast.makeText(context,"获取报纸信息出错！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Reuses the existing periodical when there is one and overwrites its issue fields; the page
     * list is not copied here, because the screen reads pages from the pages field.
     */
    private void fillPeriodical(Newspaper newspaper) {
        if (periodical == null)
            periodical = new Periodical();
        periodical.setCreatetime(newspaper.getCreatetime());
        periodical.setYear(newspaper.getYear());
        periodical.setDay(newspaper.getDay());
        periodical.setId(newspaper.getId());
        periodical.setCover(newspaper.getCover());
        periodical.setMonth(newspaper.getMonth());
        periodical.setNextID(newspaper.getNextId());
        periodical.setPreID(newspaper.getPreId());
        //newspaper

        Periodical.NewsPaperBean newsPaper = new Periodical.NewsPaperBean();
        Newspaper.NewsPaper sourcePaper = newspaper.getNewspaper();
        newsPaper.setId(sourcePaper.getId());
        newsPaper.setIncomplete(sourcePaper.getIncomplete());
        newsPaper.setIsCustom(sourcePaper.getIsCustom());
        newsPaper.setName(sourcePaper.getName());
        newsPaper.setRegion(sourcePaper.getRegion());
        newsPaper.setUrl(sourcePaper.getUrl());
        newsPaper.setViewType(sourcePaper.getViewType());

        //type
        List<Periodical.NewsPaperBean.TypesBean> typesBeens = new ArrayList<>();
        List<Newspaper.Type> typeList = sourcePaper.getTypeList();
        // Only each type's name is copied, because the screen reads only the first name.
        for (int i = 0; i < typeList.size(); i++) {
            Periodical.NewsPaperBean.TypesBean typesBean = new Periodical.NewsPaperBean.TypesBean();
            typesBean.setTypeName(typeList.get(i).getTypeName());
            typesBeens.add(typesBean);
        }
        newsPaper.setTypes(typesBeens);
        periodical.setNewsPaper(newsPaper);
    }

    /**
     * Grid adapter over pageList; each cell shows one page preview with its name and opens it full
     * screen on click.
     */
    class MyBaseAdapter extends BaseAdapter {

        /**
         * Holds the holder of the row bound most recently; getView sets it before every use.
         */
        public ViewHolder holder = null;

        @Override
        public Object getItem(int position) {
            return getPage(position);
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        public Periodical.PagesBean getPage(int position) {
            return pageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since pages have no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A new row is inflated only when no recycled view is offered, and its holder is kept
            // in the tag so recycled rows skip the lookups.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(NewspaperDetailActivity.this, R.layout.item_journ_detail, null);
                holder.coverView = (ImageView) view.findViewById(R.id.iv_cover);
                // The date view is forced visible because this grid puts the page name in it.
                view.findViewById(R.id.tv_date).setVisibility(View.VISIBLE);
                holder.dateView = (TextView) view.findViewById(R.id.tv_date);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Periodical.PagesBean page = getPage(position);
            // Runs on every bind, recycled rows included, so a reused cell gets the image for its
            // new page.
            MyApplication.getInstance().loadImage(page.getPreviewUrl(), holder.coverView);
            holder.dateView.setText(page.getName());
            // A new listener on each bind captures this position's page, so a recycled cell opens
            // the right preview URL in ImageActivity.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewspaperDetailActivity.this, ImageActivity.class);
                    intent.putExtra("url",page.getPreviewUrl());
                    startActivity(intent);
                }
            });
            return view;

        }

        /**
         * Caches a row's two child views so that binding a recycled row does not have to look them
         * up again.
         */
        class ViewHolder{
            ImageView coverView;
            TextView dateView;
        }
    }

}
