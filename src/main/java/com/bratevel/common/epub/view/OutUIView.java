/*
 * Builds the reader's overlay around the page content: a top bar, a bottom bar with a settings
 * panel, and a left drawer that lists either mulu entries or bookmarks. It turns taps and drags
 * into menu, drawer and settings changes, and hands every reading action to abstract methods that
 * a subclass implements. The host pushes state in through the public setters (mulu and bookmark
 * lists, page counts, progress, current article index, whether layout work is finished). Night
 * mode is kept in PreferencesUtil and shared with both list adapters, which read it again each
 * time they are notified.
 */
package com.bratevel.common.epub.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.common.epub.bean.BookMarkBean;
import com.bratevel.common.epub.bean.LocalBookMuluBean;
import com.bratevel.common.epub.bean.PageBean;
import com.bratevel.common.epub.util.PreferencesUtil;
import com.bratevel.common.epub.util.ToastUtil;
import com.bratevel.epublibrary.R;

import java.util.List;

public abstract class OutUIView extends RelativeLayout {
	private RelativeLayout contentLayout;
	private View topBar;
	private View topLayout;
	private View bottomBar;
	private View bottomLayout;
	private View bottomSettingLayout;
	private TextView upTextView;
	private MySeekBar readSeekBar;
	private TextView progressTextView;
	private TextView nextTextView;
	private TextView textZihaoTextView;
	private TextView smallerFontTextView;
	private TextView fontSizeTextView;
	private TextView largerFontTextView;
	private TextView brightnessTextView;
	private TextView spacingTextView;
	private TextView spacingOneTextView;
	private TextView spacingOneHalfTextView;
	private TextView spacingTwoTextView;
	private ImageView sunSmallImageView;
	private ImageView sunBigImageView;
	private ImageView rijianImageView;
	private ImageView yejianImageView;
	private MySeekBar brightnessSeekBar;
	private TextView muluToggleTextView;
	private TextView settingTextView;
	private ImageView shareImageView;
	private ImageView bookmarkImageView;
	private Button nightModeButton;
	private TextView bgWhiteView;
	private TextView bgYellowView;
	private TextView bgBrownView;
	private DrawerLayout drawerLayout;
	private View muluBar;
	private View muluLayout;
	private View muluContainer;
	private TextView bookNameTextView;
	private TextView muluTab;
	private TextView bookmarkTab;
	private ListView muluBookmarkListView;
	private ImageView backImageView;
	private TextView articleTitleTextView;
	/**
	 * Captured once in the constructor from the display metrics and used only by isCenterTap to
	 * locate the middle ninth of the screen.
	 */
	private int screenWidth;
	private final int screenHeight;
	private MuluAdapter muluAdapter;
	private BookmarkAdapter bookmarkAdapter;
	/**
	 * Total page count from setReadProgress; zero means pages are not counted yet, so both
	 * progress paths show the placeholder text instead of dividing by it.
	 */
	private int totalPages;
	/**
	 * Index into the mulu list of the article being read; MuluAdapter highlights this row and
	 * setMuluVisible scrolls to it.
	 */
	private int currentArticleIndex;
	/**
	 * Set by the host through setHandleAble; while false, the font-size and spacing clicks only
	 * show a toast.
	 */
	private boolean handleAble;
	/**
	 * Which adapter the shared drawer ListView currently shows; setReadMode passes it back to
	 * selectTab so a theme change keeps the open tab.
	 */
	private MuluBookmarkType  currentTab  = MuluBookmarkType.mulu;
	/**
	 * Selects between muluAdapter and bookmarkAdapter for the one ListView in the drawer.
	 */
	private enum MuluBookmarkType {
		mulu, bookmark
	}

	/**
	 * Stored as the tag of settingTextView: read means the bottom settings panel is hidden,
	 * setting means it is shown.
	 */
	private enum SettingType {
		read, setting
	}

	/**
	 * Stored as the tag of muluToggleTextView to record whether the drawer is open; the toggle
	 * click and onScroll read it.
	 */
	private enum MuluType {
		show, hide
	}

	public OutUIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates into this view itself, so every findViewById in initViews searches the inflated
		// layout.
		LayoutInflater.from(context).inflate(R.layout.epub_view_out_ui, this);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Must run after the inflate above, because it looks up and wires every child view.
		initViews();

	}

	/**
	 * Marks the chosen spacing option green and paints the other two in the day or night text
	 * colour. Comparison is exact, so a spacing value other than 1.0, 1.5 or 2.0 leaves all three
	 * colours unchanged.
	 */
	private void updateSpacingColors(float spacing, boolean nightMode) {
		if(spacing == 1.0f){
			spacingOneTextView.setTextColor(getResources().getColor(R.color.green));
			if(nightMode){
				spacingOneHalfTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
				spacingTwoTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			}else{
				spacingOneHalfTextView.setTextColor(getResources().getColor(R.color.gray_bottom_menu_text));
				spacingTwoTextView.setTextColor(getResources().getColor(R.color.gray_bottom_menu_text));
			}
		}else if(spacing == 1.5){
			spacingOneHalfTextView.setTextColor(getResources().getColor(R.color.green));
			if(nightMode){
				spacingOneTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
				spacingTwoTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			}else{
				spacingOneTextView.setTextColor(getResources().getColor(R.color.gray_bottom_menu_text));
				spacingTwoTextView.setTextColor(getResources().getColor(R.color.gray_bottom_menu_text));
			}
		}else if(spacing == 2.0f){
			spacingTwoTextView.setTextColor(getResources().getColor(R.color.green));
			if(nightMode){
				spacingOneTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
				spacingOneHalfTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			}else{
				spacingOneTextView.setTextColor(getResources().getColor(R.color.gray_bottom_menu_text));
				spacingOneHalfTextView.setTextColor(getResources().getColor(R.color.gray_bottom_menu_text));
			}
		}	
	}

	/**
	 * 修改颜色
	 * @param night
	 */
	private void setReadMode(boolean night) {
		// Saved before anything else, because the adapter notifications at the end re-read this
		// preference to choose their colours.
		PreferencesUtil.saveReadModel(getContext(), night);
		// 此处去白天黑夜要做的事
		if (night) {// 黑夜

			topLayout.setBackgroundResource(R.color.read_night_cover);
			shareImageView.setImageResource(R.drawable.epub_share_night);
			bookmarkImageView.setImageResource(R.drawable.epub_book_mark_night);
			
			bottomLayout.setBackgroundResource(R.color.read_night_cover);
			upTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			progressTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			nextTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			textZihaoTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			smallerFontTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			fontSizeTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			largerFontTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			brightnessTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			spacingTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			// The spacing highlight depends on the saved line spacing, so it is repainted with the
			// night palette here rather than left in its day colour.
			Float space = PreferencesUtil.getLineSpace(getContext());
			updateSpacingColors(space,true);
			sunSmallImageView.setImageResource(R.drawable.epub_sun_small_night);
			sunBigImageView.setImageResource(R.drawable.epub_sun_big_night);
			rijianImageView.setImageResource(R.drawable.epub_rijian_night);
			yejianImageView.setImageResource(R.drawable.epub_yejian_night);
			muluToggleTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			Drawable settingDrawable = getResources().getDrawable(R.drawable.epub_setting_night);
			settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(), settingDrawable.getMinimumHeight()); 
			settingTextView.setCompoundDrawables(null, settingDrawable, null, null);
			settingTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			
			// In night mode the three background swatches stop accepting taps; the day branch
			// makes them clickable again.
			bgWhiteView.setClickable(false);
			bgYellowView.setClickable(false);
			bgBrownView.setClickable(false);
			muluBookmarkListView.setBackgroundColor(getResources().getColor(R.color.read_night_cover));
			muluContainer.setBackgroundResource(R.color.read_night_cover);
			bookNameTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			
			muluBookmarkListView.setDivider(getResources().getDrawable(R.drawable.epub_mulu_lv_divider_night));
			muluBookmarkListView.setDividerHeight(1);

		} else {// 白天
			topLayout.setBackgroundResource(R.color.read_day_cover);
			shareImageView.setImageResource(R.drawable.epub_share_day);
			bookmarkImageView.setImageResource(R.drawable.epub_book_mark_day);
			
			bottomLayout.setBackgroundResource(R.color.read_day_cover);
			upTextView.setTextColor(getResources().getColor(R.color.read_day_tv_color));
			progressTextView.setTextColor(getResources().getColor(R.color.read_day_tv_color));
			nextTextView.setTextColor(getResources().getColor(R.color.read_day_tv_color));
			textZihaoTextView.setTextColor(getResources().getColor(R.color.read_day_tv_color));
			smallerFontTextView.setTextColor(getResources().getColor(R.color.read_day_tv_color));
			fontSizeTextView.setTextColor(getResources().getColor(R.color.read_day_tv_color));
			largerFontTextView.setTextColor(getResources().getColor(R.color.read_day_tv_color));
			brightnessTextView.setTextColor(getResources().getColor(R.color.read_day_tv_color));
			spacingTextView.setTextColor(getResources().getColor(R.color.read_day_tv_color));
			Float space = PreferencesUtil.getLineSpace(getContext());
			updateSpacingColors(space,false);
			sunSmallImageView.setImageResource(R.drawable.epub_sun_small_day);
			sunBigImageView.setImageResource(R.drawable.epub_sun_big_day);
			rijianImageView.setImageResource(R.drawable.epub_rijian_day);
			yejianImageView.setImageResource(R.drawable.epub_yejian_day);
			muluToggleTextView.setTextColor(getResources().getColor(R.color.black));
			Drawable settingDrawable = getResources().getDrawable(R.drawable.epub_setting_day);
			settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(), settingDrawable.getMinimumHeight()); 
			settingTextView.setCompoundDrawables(null, settingDrawable, null, null);
			settingTextView.setTextColor(getResources().getColor(R.color.read_day_tv_color));
			
			bgWhiteView.setClickable(true);
			bgYellowView.setClickable(true);
			bgBrownView.setClickable(true);
			
			muluContainer.setBackgroundResource(R.color.white);
			muluBookmarkListView.setBackgroundColor(getResources().getColor(R.color.white));
			bookNameTextView.setTextColor(getResources().getColor(R.color.black));

			muluBookmarkListView.setDivider(getResources().getDrawable(R.drawable.epub_mulu_lv_divider_day));
			muluBookmarkListView.setDividerHeight(1);
		}

		// Re-applies tab colours and the current adapter for the new mode; the two notifications
		// then redraw rows using the just-saved mode.
		selectTab(currentTab, night);
		muluAdapter.notifyDataSetChanged();
		bookmarkAdapter.notifyDataSetChanged();
	}

	/**
	 * Swaps the drawer ListView's adapter and records the choice in currentTab. Both tabs get the
	 * same colour for a given mode, whichever is selected.
	 */
	private void selectTab(MuluBookmarkType muluBookmarkType, boolean night) {
		if (muluBookmarkType == MuluBookmarkType.mulu) {
			// 修改布局
			if (night) {
				muluTab.setTextColor(getResources().getColor(R.color.read_night_tv_color));
				bookmarkTab.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			} else {
				muluTab.setTextColor(getResources().getColor(R.color.black));
				bookmarkTab.setTextColor(getResources().getColor(R.color.black));
			}
			currentTab = MuluBookmarkType.mulu;
			muluBookmarkListView.setAdapter(muluAdapter);
		} else if (muluBookmarkType == MuluBookmarkType.bookmark) {
			if (night) {
				muluTab.setTextColor(getResources().getColor(R.color.read_night_tv_color));
				bookmarkTab.setTextColor(getResources().getColor(R.color.read_night_tv_color));
			} else {
				muluTab.setTextColor(getResources().getColor(R.color.black));
				bookmarkTab.setTextColor(getResources().getColor(R.color.black));
			}
			currentTab = MuluBookmarkType.bookmark;
			muluBookmarkListView.setAdapter(bookmarkAdapter);
		}

	}

	/**
	 * Opening the drawer scrolls to the current article; closing it also hides the top and bottom
	 * bars. The tag is updated 300 ms later, and the DrawerListener also sets it when the drawer
	 * finishes opening or closing.
	 */
	public void setMuluVisible(boolean visible) {
		if (visible) {
			drawerLayout.openDrawer(Gravity.LEFT);
			// setSelection is only called when the adapter's count is at least
			// currentArticleIndex; with no mulu list the count is 0, so only index 0 passes.
			if (muluAdapter.getCount() >= currentArticleIndex) {
				muluBookmarkListView.setSelection(currentArticleIndex);
			}
			// Until this runs, muluToggleTextView still carries the old tag, so a toggle click
			// within 300 ms acts on the previous state.
			muluBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					muluToggleTextView.setTag(MuluType.show);
				}
			}, 300);

		} else {
			drawerLayout.closeDrawer(Gravity.LEFT);
			muluBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					muluToggleTextView.setTag(MuluType.hide);
				}
			}, 300);
			// Closing the drawer through this method always leaves the whole overlay hidden as
			// well.
			setMenuVisible(false);
		}
	}

	/**
	 * Looks up every child of the inflated layout, routes most clicks to the shared clickListener,
	 * and attaches the touch, drawer, seek-bar and gesture listeners.
	 */
	private void initViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		topBar = findViewById(R.id.epub_top_bar);
		topLayout = findViewById(R.id.epub_top_ll);
		backImageView = (ImageView) findViewById(R.id.epub_back_iv);
		articleTitleTextView = (TextView) findViewById(R.id.article_title_tv);
		shareImageView = (ImageView) findViewById(R.id.epub_share_iv);
		bookmarkImageView = (ImageView) findViewById(R.id.epub_book_mark_iv);
		
		// Share and bookmark icons start hidden; nothing in this class makes them visible again,
		// so their click branches only fire if a subclass shows them.
		shareImageView.setVisibility(View.GONE);
		bookmarkImageView.setVisibility(View.GONE);

		bottomBar = findViewById(R.id.epub_bottom_bar);
		drawerLayout = (DrawerLayout) findViewById(R.id.dl_drawerlayout);
		bottomLayout = findViewById(R.id.epub_bottom_ll);
		bottomSettingLayout = findViewById(R.id.bottom_setting_ll);
		upTextView = (TextView) findViewById(R.id.epub_up_tv);
		progressTextView = (TextView) findViewById(R.id.epub_progress_tv);
		nextTextView = (TextView) findViewById(R.id.epub_next_tv);
		textZihaoTextView = (TextView) findViewById(R.id.text_zihao_tv);
		smallerFontTextView = (TextView) findViewById(R.id.change_small_tv);
		fontSizeTextView = (TextView) findViewById(R.id.text_size_tv);
		largerFontTextView = (TextView) findViewById(R.id.change_larger_tv);
		brightnessTextView = (TextView) findViewById(R.id.brightness_tv);
		spacingTextView = (TextView) findViewById(R.id.jianju_tv);
		spacingOneTextView = (TextView) findViewById(R.id.jianju_one_tv);
		spacingOneHalfTextView = (TextView) findViewById(R.id.jianju_one_half_tv);
		spacingTwoTextView = (TextView) findViewById(R.id.jianju_two_tv);
		sunSmallImageView = (ImageView) findViewById(R.id.sun_small_iv);
		sunBigImageView = (ImageView) findViewById(R.id.sun_big_iv);
		rijianImageView = (ImageView) findViewById(R.id.rijian_iv);
		yejianImageView = (ImageView) findViewById(R.id.yejian_iv);
		readSeekBar = (MySeekBar) findViewById(R.id.epub_read_sb);
		brightnessSeekBar = (MySeekBar) findViewById(R.id.brightness_sb);
		muluToggleTextView = (TextView) findViewById(R.id.epub_mulu_tv);
		// Initial tags give the toggle logic a known state: drawer closed and settings panel
		// hidden.
		muluToggleTextView.setTag(MuluType.hide);
		settingTextView = (TextView) findViewById(R.id.epub_setting_tv);
		settingTextView.setTag(SettingType.read);
		nightModeButton = (Button) findViewById(R.id.bt_night_mode);
		nightModeButton.setOnClickListener(clickListener);
		bgWhiteView = (TextView) findViewById(R.id.ll_read_bg_white);
		bgYellowView = (TextView) findViewById(R.id.ll_read_bg_yellow);
		bgBrownView = (TextView) findViewById(R.id.ll_read_bg_brown);
		bgWhiteView.setOnClickListener(clickListener);
		bgYellowView.setOnClickListener(clickListener);
		bgBrownView.setOnClickListener(clickListener);

		// ///////////////从左出来的部分
		muluBar = findViewById(R.id.epub_mulu_bar);// 左边半透明
		muluBar.setOnClickListener(clickListener);
		findViewById(R.id.act_detail_close_iv).setOnClickListener(clickListener);
		muluLayout = findViewById(R.id.epub_mulu_layout);// 左边白色部分（目录/书签）
		muluContainer = findViewById(R.id.epub_mulu_ll);
		bookNameTextView = (TextView) findViewById(R.id.epub_name_tv);

		muluTab = (TextView) findViewById(R.id.mulu_tv);
		bookmarkTab = (TextView) findViewById(R.id.bookmark_tv);

		muluBookmarkListView = (ListView) findViewById(R.id.mulu_bookmark_lv);
		muluAdapter = new MuluAdapter(getContext());
		bookmarkAdapter = new BookmarkAdapter(getContext());
		muluBookmarkListView.setAdapter(muluAdapter);

		// //////监听
		backImageView.setOnClickListener(clickListener);
		shareImageView.setOnClickListener(clickListener);
		bookmarkImageView.setOnClickListener(clickListener);
		// Decides on finger-up whether to show or hide the menu, using the down position
		// remembered in this listener's own fields.
		contentLayout.setOnTouchListener(new OnTouchListener() {
			float downX = 0;
			float downY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float upX = event.getX();
					
					// Any horizontal difference at all, even one pixel, counts as a swipe and
					// flips the menu. A still tap flips it only in the centre area, and a tap
					// elsewhere can only hide an open menu.
					if(Math.abs(upX - downX)>0){//如果有滑动
						setMenuVisible(!menuVisible);
					}else{
						if(isCenterTap(downX, downY)){
							setMenuVisible(!menuVisible);
						}else{
							if(menuVisible){
								setMenuVisible(!menuVisible);
							}
						}
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the content layout's own
				// handling still runs.
				return false;

			}
		});
		drawerLayout.setOnClickListener(clickListener);
		muluToggleTextView.setOnClickListener(clickListener);
		settingTextView.setOnClickListener(clickListener);
		rijianImageView.setOnClickListener(clickListener);
		yejianImageView.setOnClickListener(clickListener);
		smallerFontTextView.setOnClickListener(clickListener);
		largerFontTextView.setOnClickListener(clickListener);
		spacingOneTextView.setOnClickListener(clickListener);
		spacingOneHalfTextView.setOnClickListener(clickListener);
		spacingTwoTextView.setOnClickListener(clickListener);
		
		upTextView.setOnClickListener(clickListener);
		nextTextView.setOnClickListener(clickListener);

		// Keeps the toggle tag in step when the drawer is opened or closed by dragging rather than
		// through setMuluVisible.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				muluToggleTextView.setTag(MuluType.show);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				muluToggleTextView.setTag(MuluType.hide);
			}
		});
		readSeekBar.setIProgressChange(new MySeekBar.IProgressChange() {

			@Override
			public void onProgressChanged(int progress, boolean fromUser, boolean stopTrackingTouch) {
				// With no page count yet the position cannot be mapped, so only the placeholder is
				// shown and nothing is sought.
				if (totalPages == 0) {
					progressTextView.setText("计算中...");
					return;
				}
				// Maps the 0 to 100 bar position to a page, truncating, then clamps to at least 1.
				// Example: progress 37 with 250 pages gives 37*250/100 = 92; progress 0 gives 0,
				// which becomes page 1.
				int pageNum = progress * totalPages / 100;
				pageNum = pageNum < 1 ? 1 : pageNum;
				if (fromUser) {
					progressTextView.setText(pageNum + "/" + totalPages);
				}
				// While dragging, only the label updates; the subclass is asked to seek once the
				// user lets go. Programmatic changes (fromUser false) never seek.
				if (fromUser && stopTrackingTouch) {
					Log.i("any", "progress.." + progress + "==>" + pageNum);
					seekToPage(pageNum);
				}
			}
		});
		// Every change, during the drag or from setBrightProgress, is passed straight to the
		// subclass.
		brightnessSeekBar.setIProgressChange(new MySeekBar.IProgressChange() {
			@Override
			public void onProgressChanged(int progress, boolean fromUser, boolean stopTrackingTouch) {
				setBrightness(progress);
			}
		});
		muluTab.setOnClickListener(clickListener);
		bookmarkTab.setOnClickListener(clickListener);

		// Created last; onInterceptTouchEvent feeds it every event, so it must exist before the
		// first touch.
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}
	
	/**
	 * Tests for the middle third on both axes, using integer thirds. Example on 1080 by 1920: x
	 * from 360 to 720 inclusive and y from 640 up to but not including 1280.
	 */
	private boolean isCenterTap(float downX,float downY){
		if(downX >= screenWidth / 3 && downX <= screenWidth*2/3 && downY>= screenHeight/3 && downY < screenHeight*2/3 ){
			return true;
		}
		return false;
	}

	/**
	 * Mirrors whether the top and bottom bars are showing; the touch listener toggles it and
	 * isMenuVisible exposes it.
	 */
	private boolean menuVisible = false;

	/**
	 * Shows or hides the top bar, bottom bar and drawer layout together. Showing also hides the
	 * settings panel and resets its tag, so the panel always starts closed each time the menu
	 * appears.
	 */
	public void setMenuVisible(boolean visible) {

		if (visible) {
			drawerLayout.setVisibility(VISIBLE);
			topBar.setVisibility(VISIBLE);
			bottomBar.setVisibility(VISIBLE);
			bottomSettingLayout.setVisibility(View.GONE);
			settingTextView.setTag(SettingType.read);
		} else {
			drawerLayout.setVisibility(GONE);
			topBar.setVisibility(GONE);
			bottomBar.setVisibility(GONE);
		}
		menuVisible = visible;
	}
	
	private boolean getMenuVisibleStatus(){
		return menuVisible;
	}

	/**
	 * One listener shared by most overlay views; it branches on the clicked view's id and forwards
	 * each action to a local helper or an abstract method.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.epub_share_iv) {
				share();
			} else if (id == R.id.epub_back_iv) {
				goBack();
			} else if (id == R.id.epub_book_mark_iv) {
				addBookmark();
			} else if (id == R.id.epub_mulu_tv) {
				// The tag reflects the drawer state, so this click closes an open drawer and opens
				// a closed one.
				if (MuluType.show == v.getTag()) {
					setMuluVisible(false);
				} else {
					setMuluVisible(true);
				}
			} else if (id == R.id.epub_setting_tv) {
				// Toggles the bottom settings panel and flips the tag to match, so the next click
				// does the opposite.
				if (SettingType.read == v.getTag()) {
					bottomSettingLayout.setVisibility(VISIBLE);
					v.setTag(SettingType.setting);
				} else {
					bottomSettingLayout.setVisibility(GONE);
					v.setTag(SettingType.read);
				}
			} else if (id == R.id.change_small_tv) {
				// Font and spacing changes are refused until the host has called
				// setHandleAble(true); each refusal only shows a toast.
				if (handleAble) {
					decreaseFontSize();
				} else {
					ToastUtil.show(getContext(), "计算中..");
				}
			} else if (id == R.id.change_larger_tv) {
				if (handleAble) {
					increaseFontSize();
				} else {
					ToastUtil.show(getContext(), "计算中..");
				}
			} else if (id == R.id.jianju_one_tv) {
				if(handleAble){
					setSpacingOne();
					// The highlight is updated here with the saved read mode, after the subclass
					// has been told the new spacing.
					updateSpacingColors(1.0f, PreferencesUtil.getReadModel(getContext()));
				}else{
					ToastUtil.show(getContext(), "计算中..");
				}
			} else if (id == R.id.jianju_one_half_tv) {
				if(handleAble){
					setSpacingOneHalf();
					updateSpacingColors(1.5f, PreferencesUtil.getReadModel(getContext()));
				}else{
					ToastUtil.show(getContext(), "计算中..");
				}
			} else if (id == R.id.jianju_two_tv) {
				if(handleAble){
					setSpacingTwo();
					updateSpacingColors(2.0f, PreferencesUtil.getReadModel(getContext()));
				}else{
					ToastUtil.show(getContext(), "计算中..");
				}
			} else if (id == R.id.epub_up_tv) {
				prevPage();
			} else if (id == R.id.epub_next_tv) {
				nextPage();
			} else if (id == R.id.act_detail_close_iv) {
				setMuluVisible(false);
			} else if (id == R.id.epub_mulu_bar) {
				setMuluVisible(false);
			} else if (id == R.id.bt_night_mode) {// 夜晚模式
				// setReadMode runs before setNightMode, so the menu colours and the saved mode are
				// already switched when the subclass reacts.
				if (PreferencesUtil.getReadModel(getContext())) {// 黑夜调到白天
					setReadMode(false);
					setNightMode(false);
					PreferencesUtil.saveReadModel(getContext(), false);
				} else {// 白天调到黑夜
					setReadMode(true);
					setNightMode(true);
					PreferencesUtil.saveReadModel(getContext(), true);

				}
			// ///背景颜色
			} else if (id == R.id.ll_read_bg_white) {
				// Passes a colour resource id, not a resolved colour, to the subclass. These
				// swatches are not clickable in night mode.
				setReadBgColor(R.color.read_bg_white);
			} else if (id == R.id.ll_read_bg_yellow) {
				setReadBgColor(R.color.read_bg_yellow);
			} else if (id == R.id.ll_read_bg_brown) {
				setReadBgColor(R.color.read_bg_brown);
			} else if (id == R.id.mulu_tv) {
				selectTab(MuluBookmarkType.mulu, PreferencesUtil.getReadModel(getContext()));
			} else if (id == R.id.bookmark_tv) {
				selectTab(MuluBookmarkType.bookmark, PreferencesUtil.getReadModel(getContext()));
			}
		}
	};

	private boolean menuShow2 = false;

	/**
	 * Lists mulu entries, each with a page number taken from the matching position in pageList.
	 * Clicking a row closes the drawer and opens that chapter.
	 */
	private class MuluAdapter extends BaseAdapter {
		private Context context;
		private List<LocalBookMuluBean> muluList;
		private List<PageBean> pageList;
		private LayoutInflater inflater;
		private boolean nightMode;

		@Override
		public Object getItem(int position) {
			return getMulu(position);
		}

		public MuluAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			// Cached here and refreshed in notifyDataSetChanged, so rows follow the saved mode
			// only after a notification.
			nightMode = PreferencesUtil.getReadModel(context);
		}

		public void setMuluList(List<LocalBookMuluBean> muluList) {
			this.muluList = muluList;
			notifyDataSetChanged();
		}

		public void setPageList(List<PageBean> pageList) {

			this.pageList = pageList;
			notifyDataSetChanged();
		}

		public List<PageBean> getPageList() {
			return pageList;
		}

		@Override
		public int getCount() {
			return muluList == null ? 0 : muluList.size();
		}

		public LocalBookMuluBean getMulu(int position) {
			return muluList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Re-reads the saved mode before redrawing; setReadMode and setCurrentArticleIndex rely on
		 * this to repaint rows.
		 */
		@Override
		public void notifyDataSetChanged() {
			nightMode = PreferencesUtil.getReadModel(context);
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// Recycled rows reuse the holder stored in the tag, so every bind below must reset
			// colours and text for the new position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.epub_item_mulu_new, null);
				holderView = new HolderView();
				holderView.nameTextView = (TextView) convertView.findViewById(R.id.item_name_tv);
				holderView.pageIndexTextView = (TextView) convertView.findViewById(R.id.tv_page_index);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// The row at currentArticleIndex is highlighted: black text in night mode, green in
			// day mode.
			if (nightMode) {
				holderView.nameTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
				holderView.pageIndexTextView.setTextColor(getResources().getColor(R.color.read_night_tv_color));
				if (position == currentArticleIndex) {
					holderView.nameTextView.setTextColor(getResources().getColor(R.color.black));
					holderView.pageIndexTextView.setTextColor(getResources().getColor(R.color.black));
				}
			} else {
				holderView.nameTextView.setTextColor(getResources().getColor(R.color.black));
				holderView.pageIndexTextView.setTextColor(getResources().getColor(R.color.black));
				if (position == currentArticleIndex) {
					holderView.nameTextView.setTextColor(getResources().getColor(R.color.green));
					holderView.pageIndexTextView.setTextColor(getResources().getColor(R.color.green));
				}
			}
			final LocalBookMuluBean bean = getMulu(position);
			// Writes the row position into the bean each time it is bound, so order matches the
			// list index of the bean last shown.
			bean.order = position;
			String pageIndex = "";
			// pageList is matched to muluList by position; if it is missing or shorter than the
			// mulu list, the page label is left empty.
			if (pageList != null && pageList.size() > position) {
				pageIndex = pageList.get(position).prePage + "";

			}
			holderView.nameTextView.setText(bean.title);
			holderView.pageIndexTextView.setText(pageIndex);
			// A fresh listener is set on each bind so it captures this position's bean and not one
			// from a recycled row.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setMuluVisible(false);
					openChapter(bean);
				}
			});
			return convertView;
		}

		class HolderView {
			TextView nameTextView;
			TextView pageIndexTextView;
		}
	}

	/**
	 * Receives the brightness bar's progress on every change.
	 */
	protected abstract void setBrightness(int value);

	/**
	 * Called after setReadMode, so preferences and overlay colours already reflect the new mode
	 * when the subclass reacts.
	 */
	protected abstract void setNightMode(boolean flag);

	/**
	 * Remembers the row position it was made for; it resolves the bookmark by that position when
	 * clicked.
	 */
	private class BookmarkClickListener implements OnClickListener {
		private int position;

		public BookmarkClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			final BookMarkBean bean = bookmarkAdapter.getBookmark(position);
			int id = v.getId();
			if (id == R.id.item_bookmark_iv) {
				// Removes from the adapter's list, which is the same list object given to
				// setBookmarks, refreshes the rows and then lets the subclass delete its stored
				// copy.
				bookmarkAdapter.bookmarks.remove(bean);
				bookmarkAdapter.notifyDataSetChanged();
				deleteBookmark(bean);
			} else if (id == R.id.item_bookmark_ll) {
				openBookmark(bean);
				setMuluVisible(false);
			}

		}
	}

	/**
	 * Shows the bookmark list in the drawer; each row opens its bookmark or, through its icon,
	 * deletes it. It shares the drawer ListView with MuluAdapter through selectTab.
	 */
	private class BookmarkAdapter extends BaseAdapter {
		private List<BookMarkBean> bookmarks;
		private Context context;
		private LayoutInflater inflater;
		private boolean nightMode;

		@Override
		public Object getItem(int position) {
			return getBookmark(position);
		}

		public BookmarkAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			nightMode = PreferencesUtil.getReadModel(context);
		}

		public void setBookmarks(List<BookMarkBean> bookmarks) {
			// Keeps the given list itself rather than a copy; deletions in BookmarkClickListener
			// change it in place.
			this.bookmarks = bookmarks;
			notifyDataSetChanged();
		}

		public int getCount() {
			return bookmarks == null ? 0 : bookmarks.size();
		}

		public BookMarkBean getBookmark(int position) {
			return bookmarks.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		@Override
		public void notifyDataSetChanged() {
			nightMode = PreferencesUtil.getReadModel(context);
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.epub_item_bookmark, null);
				holderView = new HolderView();
				holderView.titleTextView = (TextView) convertView.findViewById(R.id.item_bookmark_title_tv);
				holderView.contentTextView = (TextView) convertView.findViewById(R.id.item_id_bookmark_content_tv);
				holderView.timeTextView = (TextView) convertView.findViewById(R.id.item_bookmark_time_tv);
				holderView.bookmarkImageView = (ImageView) convertView.findViewById(R.id.item_bookmark_iv);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			if (nightMode) {
				holderView.titleTextView.setTextColor(getResources().getColor(R.color.item_bookmark_title_night_color));
				holderView.contentTextView.setTextColor(getResources().getColor(R.color.item_bookmark_night_color));
				holderView.bookmarkImageView.setImageResource(R.drawable.epub_bookmark_delete_night);
			} else {
				holderView.titleTextView.setTextColor(getResources().getColor(R.color.item_bookmark_title_day_color));
				holderView.contentTextView.setTextColor(getResources().getColor(R.color.item_bookmark_day_color));
				holderView.bookmarkImageView.setImageResource(R.drawable.epub_bookmark_delete_day);
			}
			// Both the row and its delete icon get a listener for the current position;
			// BookmarkClickListener tells them apart by view id.
			convertView.setOnClickListener(new BookmarkClickListener(position));
			holderView.bookmarkImageView.setOnClickListener(new BookmarkClickListener(position));
			return convertView;
		}

		class HolderView {
			TextView titleTextView;
			TextView contentTextView;
			TextView timeTextView;
			ImageView bookmarkImageView;
		}
	}

	protected abstract void share();

	public boolean isMenuVisible() {
		return menuVisible;
	}

	/**
	 * 跳转到指定的目录页(item选中时调用)
	 * 
	 * @param bean
	 */
	protected abstract void openChapter(LocalBookMuluBean bean);

	/**
	 * 打开对应书签的页面
	 * 
	 * @param bookmark
	 */
	protected abstract void openBookmark(BookMarkBean bookmark);

	/**
	 * 删除某一个书签
	 */
	protected abstract void deleteBookmark(BookMarkBean bookmarkBean);

	/**
	 * 退出本界面
	 */
	protected abstract void goBack();

	/**
	 * 将当前页加入到书签中
	 */
	protected abstract void addBookmark();

	/**
	 * 上一页
	 */
	protected abstract void prevPage();

	/**
	 * 下一页
	 */
	protected abstract void nextPage();

	/**
	 * 缩小
	 */
	protected abstract void decreaseFontSize();

	/**
	 * 放大
	 */
	protected abstract void increaseFontSize();

	/**
	 * 行间距调整
	 */
	protected abstract void setSpacingOne();

	protected abstract void setSpacingOneHalf();

	protected abstract void setSpacingTwo();

	/**
	 * 设置阅读背景颜色
	 */
	protected abstract void setReadBgColor(int color);

	/**
	 * 跳转到指定页(依据跳进条)
	 * 
	 * @param page
	 */
	protected abstract void seekToPage(int page);

	public void setMuluDatas(List<LocalBookMuluBean> list) {
		muluAdapter.setMuluList(list);
	}

	public void setBookMarkDatas(List<BookMarkBean> bookmarks) {
		bookmarkAdapter.setBookmarks(bookmarks);
	}

	public void setBrightProgress(int progress) {
		brightnessSeekBar.setProgress(progress);
	}

	/**
	 * Stores the page total, updates the label and converts the page to a 0 to 100 bar position. A
	 * total of zero shows the placeholder and puts the bar at 0.
	 */
	public void setReadProgress(int progress, int total) {
		totalPages = total;
		if (totalPages == 0) {
			progressTextView.setText("计算中...");
		} else {
			progressTextView.setText(progress + "/" + totalPages);
		}
		// Integer division truncates. Example: page 92 of 250 gives 9200/250 = 36, and dragging
		// back to 36 maps to page 90, not 92.
		readSeekBar.setProgress(total == 0 ? 0 : progress * 100 / totalPages);

	}

	/**
	 * Page data for the mulu rows; setPageList notifies the adapter so the page labels redraw.
	 */
	public void setPageCounts(List<PageBean> list) {
		muluAdapter.setPageList(list);
	}

	public List<PageBean> getPageCounts() {
		return muluAdapter.getPageList();
	}

	public void setBookEpubTitle(String title) {
		bookNameTextView.setText(title);
	}

	public void setFontSize(int fontSize) {
		fontSizeTextView.setText(fontSize + "");
	}

	public void setArticleTitle(String title) {
		articleTitleTextView.setText(title);
	}

	/**
	 * Notifies so the highlighted row moves; setMuluVisible also uses this index to scroll the
	 * list.
	 */
	public void setCurrentArticleIndex(int currentArticleIndex) {
		this.currentArticleIndex = currentArticleIndex;
		muluAdapter.notifyDataSetChanged();
	}

	/**
	 * Governs only the font-size and spacing clicks.
	 */
	public void setHandleAble(boolean handleAble) {
		this.handleAble = handleAble;
	}

	/**
	 * Set in initViews and fed from onInterceptTouchEvent; only onScroll acts on what it detects.
	 */
	public GestureDetector gestureDetector;

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		// Closes an open drawer when one scroll step moves more than 50 pixels to the left.
		// distanceX is measured since the previous onScroll call, not from the first touch.
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (MuluType.show == muluToggleTextView.getTag() && distanceX > 50) {
				setMuluVisible(false);
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every event goes through the detector, but the parent's result is returned, so the
		// detector never takes events away from child views.
		gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}
}
