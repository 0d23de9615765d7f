/*
 * Reader overlay that inflates a head bar, a bottom bar with seek bar, and a catalog drawer over a
 * CurlActivity, and turns taps into page jumps through activity.gotoPage. It keeps
 * currentPageIndex zero-based plus totalPages, while the progress text and seek bar show one-based
 * page numbers. setCatalogData fills the drawer list, and tapping a row jumps to that outline
 * item's page. A tap on the root layout toggles the menu. The night button switches the window
 * brightness between two fixed levels, and the rotation button requests the opposite orientation.
 */
package com.telnorel.zhg.reader.pdf.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.OutlineItem;
import com.bratevel.common.epub.view.MySeekBar;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.pdf.activity.CurlActivity;

public abstract class PDFOutUIView extends RelativeLayout {

    /**
     * Whether the drawer layout and both bars are shown; flipped by taps on the root layout.
     */
    private boolean menuVisible;

    private RelativeLayout rootLayout, headLayout;
    private LinearLayout bottomLayout;

    private TextView lastChapterView, nextChapterView;
    private Button catalogButton, nightModeButton;
    private MySeekBar seekBar;
    private TextView progressView;
    private Button screenRotationButton;
    private CatologListViewAdapter catalogAdapter;
    private ListView catalogList;
    private TextView catalogInfoView;
    /**
     * Tracks only the night button's state, which decides which brightness the next tap applies.
     */
    private boolean nightMode;
    private TextView bookNameView;
    private ImageView backButton;
    private DrawerLayout drawerLayout;

    private Context context;
    /**
     * The constructor casts the context to CurlActivity, so any other context throws
     * ClassCastException.
     */
    private CurlActivity activity;

    /**
     * Zero means the count is not known yet: progress shows a placeholder and the seek bar cannot
     * jump.
     */
    private int totalPages;
    /**
     * System screen brightness read at construction, in the range 0 to 255, or 0 when the read
     * fails.
     */
    private int brightness;
    /**
     * Catalog row last tapped; it is highlighted again when the drawer is next opened.
     */
    private int selectedCatalogIndex;
    private OutlineItem[] catalogItems;

    private String bookName;
    /**
     * Zero-based index of the shown page; the display adds one.
     */
    private int currentPageIndex;

    public PDFOutUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawerOpen = false;
        nightMode = false;
        this.context = context;
        activity = (CurlActivity) context;
        selectedCatalogIndex = 0;
        currentPageIndex = 0;
        menuVisible = false;
        LayoutInflater factory = LayoutInflater.from(context);
        // The layout is inflated into this view before initViews, which looks up its children by
        // id.
        factory.inflate(R.layout.view_pdf_outlayout, this);
        initViews();
        brightness = getScreenBrightness(activity);
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    private void setReadMode(boolean nightMode) {

    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_drawerlayout);
        rootLayout = (RelativeLayout) findViewById(R.id.root_rl);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);//headLayout
        backButton = (ImageView) findViewById(R.id.iv_back_read_act);//返回
        bottomLayout = (LinearLayout) findViewById(R.id.pdfreadlib_bottom_titlelayout);

        lastChapterView = (TextView) findViewById(R.id.tv_last_chapter);//上一页
        nextChapterView = (TextView) findViewById(R.id.tv_next_chapter);//下一页
        catalogButton = (Button) findViewById(R.id.bt_catalog);//目录
        nightModeButton = (Button) findViewById(R.id.bt_night_mode);//夜间
        seekBar = (MySeekBar) findViewById(R.id.pdf_read_sb);//进度条
        progressView = (TextView) findViewById(R.id.pdf_progress_tv);//进度条info

        screenRotationButton = (Button) findViewById(R.id.bt_screen_rotation);//屏幕旋转

        catalogList = (ListView) findViewById(R.id.lv_catalog);
        // Single choice mode lets the list keep one catalog row checked.
        catalogList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        catalogAdapter = new CatologListViewAdapter(context);
        catalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the row, closes the drawer, then jumps; selectCatalogItem also
                // records the position for the next time the drawer opens.
                catalogAdapter.setHighlightedIndex(position);
                catalogAdapter.notifyDataSetChanged();
                setCatalogVisible(false);
                selectCatalogItem(position);
            }
        });
        catalogInfoView = (TextView) findViewById(R.id.tv_catalog_info);
        bookNameView = (TextView) findViewById(R.id.pdf_book_name);

        // This is the inner OnClickListener class below, which shadows View.OnClickListener and
        // dispatches every click by view id.
        OnClickListener onClickListener = new OnClickListener();

        catalogButton.setOnClickListener(onClickListener);
        lastChapterView.setOnClickListener(onClickListener);
        nextChapterView.setOnClickListener(onClickListener);
        drawerLayout.setOnClickListener(onClickListener);
        rootLayout.setOnClickListener(onClickListener);
        nightModeButton.setOnClickListener(onClickListener);
        screenRotationButton.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);

        // Keeps drawerOpen in step when the user swipes the drawer open or shut, so the catalog
        // button toggles the right way.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpen = false;
            }
        });
        setupSeekBar();
    }

    /**
     * 设置屏幕的亮度
     *
     * @param activity 需要设置的activity
     * @param brightness 亮度值
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0 to 255 onto the window's 0.0 to 1.0 scale: 30 gives about 0.118 and 80 about
        // 0.314. Only this window changes, not the system setting.
        lp.screenBrightness = brightness * (1f / 255f);
        Log.d("devlog", "set  lp.screenBrightness == " + lp.screenBrightness);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 获取屏幕的亮度
     */
    public static int getScreenBrightness(Activity activity) {
        int value = 0;
        ContentResolver cr = activity.getContentResolver();
        try {
            // If the setting cannot be read, the exception is caught and 0 is returned.
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Here currentPageIndex is one-based and shadows the field. Example: page 5 of 20 shows "5/20"
     * and moves the seek bar to 5*100/20 = 25; integer division rounds down, so 1 of 3 gives 33. A
     * total of 0 takes the placeholder branch, which also keeps the division from running.
     */
    public void updatePageProgress(int currentPageIndex, int total) {
        totalPages = total;
        if (total == 0) {
            progressView.setText("计算中...");
            seekBar.setProgress(0);
        } else {
            progressView.setText(currentPageIndex + "/" + total);
            seekBar.setProgress(currentPageIndex * 100 / total);
        }
    }

    private void setupSeekBar() {
        seekBar.setIProgressChange(new MySeekBar.IProgressChange() {
            @Override
            public void onProgressChanged(int progress, boolean input_change, boolean isText_onTouch) {
                // Without a page count no page can be derived, so the text stays on the
                // placeholder.
                if (totalPages == 0) {
                    progressView.setText("计算中...");
                    return;
                }
                // Percentage back to a page number, rounded down: 37 percent of 20 pages gives
                // 20*37/100 = 7. The minimum is 1, so 0 percent still names page 1. Page n is
                // index n - 1.
                int pageIndex = totalPages * progress / 100;
                if (pageIndex < 1) {
                    pageIndex = 1;
                }
                // The text follows the thumb on any user input, but a jump needs the touch flag as
                // well.
                if (input_change) {
                    progressView.setText(pageIndex + "/" + totalPages);
                }

                if (input_change && isText_onTouch) {
                    Log.i("any", "progress.." + progress + "==>" + pageIndex);
                    currentPageIndex = pageIndex - 1;
                    activity.gotoPage(pageIndex - 1);
                }

            }
        });
    }

    /**
     * Catalog rows show the title after a dot and a one-based page number; the highlighted row is
     * black in night mode and green otherwise. getCount and getOutlineItem read the outer view's
     * catalogItems array.
     */
    private class CatologListViewAdapter extends BaseAdapter {

        private boolean nightMode;
        private LayoutInflater inflater;
        private int highlightedIndex;
        private OutlineItem[] items;
        private Context context;

        public CatologListViewAdapter(Context context) {
            nightMode = false;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // No rows while no catalog has been set.
            return catalogItems == null ? 0 : catalogItems.length;
        }

        public void setItems(OutlineItem[] items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setHighlightedIndex(int position) {
            highlightedIndex = position;
        }

        @Override
        public Object getItem(int position) {
            return getOutlineItem(position);
        }

        public OutlineItem getOutlineItem(int position) {
            // Null when there is no catalog; a position outside the array throws
            // ArrayIndexOutOfBoundsException.
            return catalogItems == null ? null : catalogItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no convertView is offered, and its two TextViews are
            // cached in the tag for later binds.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pdf_catalog, null);
                HolderView holderView = new HolderView();
                holderView.titleView = (TextView) convertView.findViewById(R.id.tv_pdf_catalog_name);
                holderView.pageView = (TextView) convertView.findViewById(R.id.tv_pdf_page_index);
                convertView.setTag(holderView);
            }
            HolderView holder = (HolderView) convertView.getTag();
            // Colors are set again on every bind because a recycled row may still carry the
            // highlight color from another position.
            if (nightMode) {
                holder.titleView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
                holder.pageView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
                if (position == highlightedIndex) {
                    holder.titleView.setTextColor(getResources().getColor(R.color.black));
                    holder.pageView.setTextColor(getResources().getColor(R.color.black));
                }

            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.black));
                holder.pageView.setTextColor(getResources().getColor(R.color.black));
                if (position == highlightedIndex) {
                    holder.titleView.setTextColor(getResources().getColor(R.color.green));
                    holder.pageView.setTextColor(getResources().getColor(R.color.green));
                }
            }
            OutlineItem outlineItem = getOutlineItem(position);

            holder.titleView.setText("· " + outlineItem.title);
            // Outline pages are zero-based, so page 0 shows "1"; the expression runs left to
            // right, adding numbers before it turns the sum into a string.
            holder.pageView.setText(outlineItem.page + 1 + "");
            return convertView;
        }

        class HolderView {
            TextView titleView;
            TextView pageView;
        }

    }

    /**
     * A null catalog hides the list and shows a no-catalog message. Otherwise a new adapter
     * replaces the old one, so the highlight goes back to row 0.
     */
    public void setCatalogData(OutlineItem[] catalog) {
        catalogItems = catalog;
        if (catalog != null) {
            catalogList.setVisibility(View.VISIBLE);
            catalogInfoView.setVisibility(View.GONE);
            catalogAdapter = new CatologListViewAdapter(context);
            catalogAdapter.setItems(catalog);
            catalogList.setAdapter(catalogAdapter);
        } else {
            catalogList.setVisibility(View.GONE);
            catalogInfoView.setVisibility(View.VISIBLE);
            catalogInfoView.setText("暂无目录信息");
        }
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
        bookNameView.setText(bookName);
    }

    /**
     * Shows the current index plus one: index 0 of 120 gives "1/120" and a seek bar value of
     * 100/120 = 0.
     */
    public void setTotalPageCount(int total) {
        totalPages = total;
        updatePageProgress(currentPageIndex + 1, totalPages);
    }

    /**
     * Set by setCatalogVisible and by the drawer listener; the catalog button opens the drawer
     * when it is false and closes it when it is true.
     */
    boolean drawerOpen;

    /**
     * Opening the drawer also shows both bars, and closing it hides them.
     */
    public void setCatalogVisible(boolean isVisible) {
        drawerOpen = isVisible;
        if (isVisible) {
            drawerLayout.openDrawer(Gravity.LEFT);
            headLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            // When an adapter exists, restores the last chosen row: scrolls to it, highlights it
            // and sets the adapter again so visible rows are bound with the new highlight.
            if (catalogAdapter != null && catalogAdapter.getCount() >= selectedCatalogIndex) {
                catalogList.setSelection(selectedCatalogIndex);
                catalogAdapter.setHighlightedIndex(selectedCatalogIndex);
                catalogList.setAdapter(catalogAdapter);
            }
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT);
            headLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setCatalogVisible, this hides the whole drawer layout view; showing it also refreshes
     * the progress from currentPageIndex + 1.
     */
    public void setMenuVisible(boolean isMenuVisible) {
        if (isMenuVisible) {
            drawerLayout.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            updatePageProgress(getCurrentPageIndex() + 1, totalPages);
        } else {
            drawerLayout.setVisibility(View.GONE);
            headLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
        menuVisible = isMenuVisible;
    }

    public boolean getMenuVisibleStatus() {
        return menuVisible;
    }

    /**
     * Ids that no case matches, such as the drawer layout's, fall to default and do nothing.
     */
    private class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.bt_catalog:
                    // 弹出目录
                    setCatalogVisible(!drawerOpen);
                    break;
                case R.id.root_rl:
                    setMenuVisible(!menuVisible);
                    break;
                case R.id.iv_back_read_act:
                    activity.finish();
                    break;
                case R.id.tv_last_chapter:
                    currentPageIndex--;
                    // Stops at index 0, so a tap on the first page keeps it there.
                    if (currentPageIndex <= 0) {
                        currentPageIndex = 0;
                    }
                    updatePageProgress(currentPageIndex + 1, totalPages);
                    activity.gotoPage(currentPageIndex);
                    break;
                case R.id.tv_next_chapter:

                    currentPageIndex++;
                    // The index is capped at the last page, totalPages - 1.
                    if (currentPageIndex >= totalPages) {
                        currentPageIndex = totalPages - 1;
                    }

                    updatePageProgress(currentPageIndex + 1, totalPages);
                    activity.gotoPage(currentPageIndex);
                    break;
                case R.id.bt_night_mode:
                    //brightness 是当前屏幕亮度值 范围【0,255】
                    if (brightness == 0) {
                        brightness = 80;// 手动设置一个屏幕亮度值
                    }
                    // The two levels are fixed: entering night mode applies 30 of 255, and leaving
                    // it applies 80 of 255.
                    if (!nightMode) {
                        //当前并非是夜间模式，点击之后设置为夜间模式
                        setScreenBrightness(activity, 30);
                    } else {
                        //当前是夜间模式，点击之后取消为夜间模式
                        setScreenBrightness(activity, 80);
                    }
                    nightMode = !nightMode;
                    break;
                case R.id.bt_screen_rotation:
                    // 横竖屏幕
                    int orientation = activity.getResources().getConfiguration().orientation;

                    // Only landscape and portrait are handled; any other reported orientation
                    // leaves the request unchanged.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Records the row for the next time the drawer opens and jumps to its zero-based outline page.
     * Rows exist only while catalogItems is set, because getCount is 0 otherwise.
     */
    private void selectCatalogItem(int position) {
        selectedCatalogIndex = position;
        currentPageIndex = catalogItems[position].page;
        activity.gotoPage(catalogItems[position].page);
    }

}
