/*
 * Shows the user's downloaded items in three tabs (books, magazines, newspapers), each a
 * three-column grid backed by its own CheckBoxRVAdapter, above a banner of recently read items.
 * Tab switches, pull-to-refresh and re-showing the fragment all go through reloadDownloads into
 * loadDownloads. That method queries the BookDownload rows of the current type, turns them into
 * DownloadHistory entries and replaces the tab's list and its adapter items. The currentTab field
 * decides which list, adapter and grid every handler touches, and the delete menu is shown exactly
 * while the current adapter is in selection mode. Tapping an item opens a local pdf or epub
 * reader, copies and opens a bundled book, or fetches the item's info from the server and
 * downloads it again once storage permission is granted. initViews must run before selectTab,
 * because selectTab uses the tab buttons and grids that initViews creates.
 */
package com.telnorel.zhg.reader.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bratevel.common.epub.test.EpubReadActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.SearchActivity;
import com.telnorel.zhg.reader.adapter.CheckBoxRVAdapter;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.BookInfoRespone;
import com.telnorel.zhg.reader.bean.MagazineInfoRespone;
import com.telnorel.zhg.reader.bean.Newspaper;
import com.telnorel.zhg.reader.bean.NewspaperInfoRespone;
import com.telnorel.zhg.reader.bean.Periodical;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.models.Book;
import com.telnorel.zhg.reader.models.BookDownload;
import com.telnorel.zhg.reader.models.DownloadHistory;
import com.telnorel.zhg.reader.models.HaveReadDBBean;
import com.telnorel.zhg.reader.pdf.activity.CurlActivity;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshScrollView;
import com.telnorel.zhg.reader.runtimepermission.PermissionsResultListener;
import com.telnorel.zhg.reader.util.ConfigUtils;
import com.telnorel.zhg.reader.util.DownloadUtil;
import com.telnorel.zhg.reader.util.FileUtil;
import com.telnorel.zhg.reader.util.FileUtils;
import com.telnorel.zhg.reader.util.ToastUtils;
import com.telnorel.zhg.reader.view.cycleimage.CycleViewPager;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 书架
 */
public class BookshelfFragment extends BaseFragment implements OnClickListener {
	/**
	 * Set in onAttach and used as the context for adapters, intents and toasts, so it is null
	 * until the fragment is attached.
	 */
	private Activity hostActivity;
	RecyclerView bookGrid;
	CheckBoxRVAdapter bookAdapter;
	private RecyclerView magazineGrid;
	private RecyclerView newspaperGrid;
	private CheckBoxRVAdapter magazineAdapter;
	private CheckBoxRVAdapter newspaperAdapter;
	private Button deleteButton;
	private Button selectAllButton;
	private LinearLayout deleteMenu;
	/**
	 * Holds the three tab buttons; the array index equals the tab index used by currentTab.
	 */
	private Button[] tabButtons;
	/**
	 * Holds 0 for books, 1 for magazines and 2 for newspapers. It is used directly as an index
	 * into tabButtons, so it must stay in the range 0..2.
	 */
	private int currentTab;
	private DbUtils dbUtils;
	/**
	 * Each list holds the entries of one tab in adapter order. Click, delete and select-all
	 * handlers index it by adapter position, so it must be reloaded whenever the adapter contents
	 * change.
	 */
	List<DownloadHistory> bookHistory = new ArrayList<>();
	List<DownloadHistory> newspaperHistory = new ArrayList<>();
	List<DownloadHistory> magazineHistory = new ArrayList<>();
	/**
	 * Page counters are reset to 1 on refresh and incremented on pull-up. loadDownloads only
	 * compares them with 1, and it clears the list on every call anyway.
	 */
	int bookPage = 1;
	int newspaperPage = 1;
	int magazinePage = 1;

	PullToRefreshScrollView refreshScrollView;

	private CycleViewPager bannerPager;
	private ImageView searchButton;
	private LinearLayout searchArea;
	/**
	 * Static, so the last banner list outlives this instance. It stays unchanged when the database
	 * query throws.
	 */
	private static List<HaveReadDBBean> recentBooks;

	ImageView scanButton;
	private ImageView rightButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Passes attachToRoot as false because the fragment manager adds the returned view to the
		// container itself.
		return inflater
				.inflate(R.layout.fragment_bookshelf, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		bannerPager = (CycleViewPager) view.findViewById(R.id.view_banner);
		// Pull-down starts a full reload of the current tab; pull-up moves that tab to its next
		// page.
		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Leaves delete mode by hiding the menu and clearing the adapter's
						// selection mode, resets the tab's page, then rebuilds the banner and
						// reloads the tab.
						LogUtils.i("下拉刷新");
						deleteMenu.setVisibility(View.GONE);
						if (currentTab == 0) {
							bookPage = 1;
						} else if (currentTab == 1) {
							magazinePage = 1;
						} else {
							newspaperPage = 1;
						}
						if (currentTab == 0) {
							if (bookAdapter != null) {
								bookAdapter.setSelectionMode(false);
							}
						} else if (currentTab == 1) {
							if (magazineAdapter != null) {
								magazineAdapter.setSelectionMode(false);
							}
						} else {
							if (newspaperAdapter != null) {
								newspaperAdapter.setSelectionMode(false);
							}
						}
						refreshBanner();
						reloadDownloads(currentTab);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Increments only the counter of the visible tab before reloading.
						// loadDownloads still returns every matching row, so the grid shows the
						// same full list.
						LogUtils.i("加载更多");
						if (currentTab == 0) {
							bookPage += 1;
						} else if (currentTab == 1) {
							magazinePage += 1;
						} else {
							newspaperPage += 1;
						}
						reloadDownloads(currentTab);
					}
				});

		// 搜索
		searchButton = (ImageView) view.findViewById(R.id.iv_search);
		// Clicks are registered on the surrounding area rather than the icon, which is why onClick
		// switches on action_area_iv_search.
		searchArea = (LinearLayout) view.findViewById(R.id.action_area_iv_search);
		searchArea.setOnClickListener(this);

		// Must be set before initViews, which marks tabButtons[currentTab] selected. selectTab(0)
		// then finds the book list empty and triggers the first load.
		currentTab = 0;
		initViews(view);
		selectTab(currentTab);

		// Runs after initViews, so the banner is filled once the views exist.
		loadBanner();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs when a show or hide transaction makes the fragment visible again. It applies the
		// same reset as pull-down, so downloads finished elsewhere appear in the grid.
		if (!hidden) {
			// 显示时，更新书架
			deleteMenu.setVisibility(View.GONE);
			if (currentTab == 0) {
				bookPage = 1;
			} else if (currentTab == 1) {
				magazinePage = 1;
			} else {
				newspaperPage = 1;
			}
			if (currentTab == 0) {
				if (bookAdapter != null) {
					bookAdapter.setSelectionMode(false);
				}
			} else if (currentTab == 1) {
				if (magazineAdapter != null) {
					magazineAdapter.setSelectionMode(false);
				}
			} else {
				if (newspaperAdapter != null) {
					newspaperAdapter.setSelectionMode(false);
				}
			}
			refreshBanner();
			reloadDownloads(currentTab);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers the key listener on every resume, because the root view must hold focus
		// again to receive Back presses.
		setupKeyListener();
	}

	/**
	 * 设置键盘事件
	 */
	private void setupKeyListener() {
		// An OnKeyListener on the root view only receives key events while that view is focusable
		// and focused.
		getView().setFocusable(true);
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled. Returning true for Back while the delete menu is
				// visible consumes it, so the first Back only leaves delete mode; any other key
				// returns false and passes on.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& deleteMenu.getVisibility() == View.VISIBLE) {
						deleteMenu.setVisibility(View.GONE);

						if(currentTab == 0){
							if (bookAdapter != null) {
								bookAdapter.setSelectionMode(false);
								bookAdapter.notifyDataSetChanged();
							}
						}else if(currentTab == 1){
							if (magazineAdapter != null) {
								magazineAdapter.setSelectionMode(false);
								magazineAdapter.notifyDataSetChanged();
							}
						}else {
							if (newspaperAdapter != null) {
								newspaperAdapter.setSelectionMode(false);
								newspaperAdapter.notifyDataSetChanged();
							}
						}
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * 轮播
	 */
	private void loadBanner() {
		// Takes at most six reading records, newest lastReadTime first because the second orderBy
		// argument asks for descending order. When there are none, the three sample items are
		// shown instead.
		dbUtils = MyApplication.getInstance().getDbUtils();
		try {
			recentBooks = dbUtils.findAll(Selector.from(HaveReadDBBean.class)
					.orderBy("lastReadTime", true).limit(6));
			if (recentBooks == null || recentBooks.size() == 0) {
				recentBooks = createSampleBooks();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		// Pages advance every 4000 ms. The item-click listener is empty, so tapping a banner page
		// does nothing.
		bannerPager.setIndicatorResources(R.drawable.shape_indicator_sel,
				R.drawable.shape_indicator_nor);
		bannerPager.setDelay(4000);
		bannerPager.setData(recentBooks, new CycleViewPager.ImageCycleViewListener() {
			@Override
			public void onItemClick(HaveReadDBBean info, int position, View view) {
			}
		});
	}

	/**
	 * 轮播
	 *
	 */
	private void refreshBanner() {
		loadBanner();
	}

	/**
	 * Returns a new, empty RelativeLayout built from the given context.
	 */
	public static View createPlaceholderView(Context context, int iconResId) {
		View v = new RelativeLayout(context);
		return v;
	}

	private void initViews(View view) {

		// The order tab1, tab2, tab3 fixes the mapping of buttons to tab indices 0, 1 and 2.
		tabButtons = new Button[3];
		tabButtons[0] = (Button) view.findViewById(R.id.tab1);
		tabButtons[1] = (Button) view.findViewById(R.id.tab2);
		tabButtons[2] = (Button) view.findViewById(R.id.tab3);
		// Marks only the initial tab as selected; colours are set later in selectTab.
		tabButtons[currentTab].setSelected(true);
		for (Button button:tabButtons){
			button.setOnClickListener(this);
		}

		scanButton = (ImageView) view.findViewById(R.id.iv_scan);
		rightButton = (ImageView) view.findViewById(R.id.right_button);
		scanButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// The grids are set up before the delete menu is found. Their listeners read deleteMenu
		// only when clicked, by which time it is assigned.
		initGrids(view);

		deleteMenu = (LinearLayout) view.findViewById(R.id.delete_menu);
		// The menu starts hidden; its visibility is what Back, toggleDeleteMode and the refresh
		// handlers test to tell whether delete mode is on.
		deleteMenu.setVisibility(View.GONE);
		deleteButton = (Button) view.findViewById(R.id.btn_detele);
		selectAllButton = (Button) view.findViewById(R.id.btn_select_all);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walks the adapter's checked-state map by position and collects the matching
				// history entries. map.get(i) is unboxed, so the keys must be the positions
				// 0..size-1 with non-null values. Example: states {0:true, 1:false, 2:true} delete
				// bookHistory[0] and bookHistory[2].
				if (currentTab == 0) {
					Map<Integer, Boolean> map = bookAdapter.getCheckedStates();
					List<DownloadHistory> historyList = new ArrayList<>();
					for (int i = 0; i < map.size(); i++) {
						if (map.get(i)) {
							historyList.add(bookHistory.get(i));
						}
					}
					// Deletion runs only when at least one item is checked.
					if (historyList != null && historyList.size() > 0) {
						deleteLocalBooks(historyList);
					}
				} else if (currentTab == 1) {
					Map<Integer, Boolean> map = magazineAdapter
							.getCheckedStates();
					List<DownloadHistory> historyList = new ArrayList<>();
					for (int i = 0; i < map.size(); i++) {
						if (map.get(i)) {
							historyList.add(magazineHistory.get(i));
						}
					}
					if (historyList != null && historyList.size() > 0) {
						deleteLocalBooks(historyList);
					}
				} else {
					Map<Integer, Boolean> map = newspaperAdapter
							.getCheckedStates();
					List<DownloadHistory> historyList = new ArrayList<>();
					for (int i = 0; i < map.size(); i++) {
						if (map.get(i)) {
							historyList.add(newspaperHistory.get(i));
						}
					}
					if (historyList != null && historyList.size() > 0) {
						deleteLocalBooks(historyList);
					}
				}
			}
		});

		// 全选
		selectAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label holds the toggle state. Under "全选" every unchecked position is
				// flipped on, then the label becomes "全不选"; under "全不选" every checked position is
				// flipped off. Example: states {0:false, 1:true} with "全选" toggle only position 0,
				// leaving both checked.
				String selectStatus = selectAllButton.getText().toString()
						.trim();
				if (currentTab == 0) {
					Map<Integer, Boolean> map = bookAdapter.getCheckedStates();
					List<DownloadHistory> historyList = new ArrayList<>();
					if ("全选".equals(selectStatus)) {
						selectAllButton.setText("全不选");
						for (int i = 0; i < map.size(); i++) {
							if (!map.get(i)) {
								bookAdapter.toggleChecked(i);
							}
							historyList.add(bookHistory.get(i));
						}
						bookAdapter.notifyDataSetChanged();
					} else if ("全不选".equals(selectStatus)) {
						selectAllButton.setText("全选");
						for (int i = 0; i < map.size(); i++) {
							if (map.get(i)) {
								bookAdapter.toggleChecked(i);
							}
							if (historyList != null && historyList.size() > 0) {
								historyList.clear();
							}
						}
					}
				} else if (currentTab == 1) {
					// Same select-all logic as for books, applied to the magazine adapter and
					// list.
					Map<Integer, Boolean> map = magazineAdapter
							.getCheckedStates();
					List<DownloadHistory> historyList = new ArrayList<>();
					if ("全选".equals(selectStatus)) {
						selectAllButton.setText("全不选");
						for (int i = 0; i < map.size(); i++) {
							if (!map.get(i)) {
								magazineAdapter.toggleChecked(i);
							}
							historyList.add(magazineHistory.get(i));
						}
						magazineAdapter.notifyDataSetChanged();
					} else if ("全不选".equals(selectStatus)) {
						selectAllButton.setText("全选");
						for (int i = 0; i < map.size(); i++) {
							if (map.get(i)) {
								magazineAdapter.toggleChecked(i);
							}
							if (historyList != null && historyList.size() > 0) {
								historyList.clear();
							}
						}
					}
				} else {
					// Same select-all logic as for books, applied to the newspaper adapter and
					// list.
					Map<Integer, Boolean> map = newspaperAdapter
							.getCheckedStates();
					List<DownloadHistory> historyList = new ArrayList<>();
					if ("全选".equals(selectStatus)) {
						selectAllButton.setText("全不选");
						for (int i = 0; i < map.size(); i++) {
							if (!map.get(i)) {
								newspaperAdapter.toggleChecked(i);
							}
							historyList.add(newspaperHistory.get(i));
						}
						newspaperAdapter.notifyDataSetChanged();
					} else if ("全不选".equals(selectStatus)) {
						selectAllButton.setText("全选");
						for (int i = 0; i < map.size(); i++) {
							if (map.get(i)) {
								newspaperAdapter.toggleChecked(i);
							}
							if (historyList != null && historyList.size() > 0) {
								historyList.clear();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 删除单个下载记录
	 */
	private void deleteLocalBook(DownloadHistory history) {
		// Deletes every BookDownload row whose bookid equals the entry's resId and toasts the
		// item's name. It then hides the menu and reloads the current tab, so positions match the
		// new rows before selection mode ends. Only database rows are removed in this method; no
		// file is touched. A DbException shows a database-error toast instead.
		dbUtils = MyApplication.getInstance().getDbUtils();
		try {
			dbUtils.delete(BookDownload.class,
					WhereBuilder.b("bookid", "=", history.getResId()));
			Toast.makeText(hostActivity,
					"《" + history.getResName() + "》已从本地移除",
					Toast.LENGTH_SHORT).show();
			deleteMenu.setVisibility(View.GONE);
			reloadDownloads(currentTab);
			switch (currentTab) {
				case 0:
					bookAdapter.setSelectionMode(false);
					break;
				case 1:
					magazineAdapter.setSelectionMode(false);
					break;
				case 2:
					newspaperAdapter.setSelectionMode(false);
				default:
					break;
			}
			bookAdapter.notifyDataSetChanged();
		} catch (DbException e2) {
			e2.printStackTrace();
			Toast.makeText(hostActivity, "数据库错误！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each item costs one delete, one toast and one reload. The list is built before any delete,
	 * so the reload inside each call, which replaces the tab's history list, does not change the
	 * items still to be removed.
	 */
	private void deleteLocalBooks(List<DownloadHistory> downloadHistories) {
		for (int i = 0; i < downloadHistories.size(); i++) {
			DownloadHistory downloadHistory = downloadHistories.get(i);
			deleteLocalBook(downloadHistory);
		}
	}

	private void initGrids(View v) {
		bookGrid = (RecyclerView) v.findViewById(R.id.gridView_Book);
		magazineGrid = (RecyclerView) v.findViewById(R.id.gridView_Magazine);
		newspaperGrid = (RecyclerView) v.findViewById(R.id.gridView_Newspaper);
		// Gives each tab its own adapter and a three-column GridLayoutManager. The checked states
		// and selection mode are therefore kept per tab.
		bookAdapter = new CheckBoxRVAdapter(hostActivity);
		magazineAdapter = new CheckBoxRVAdapter(hostActivity);
		newspaperAdapter = new CheckBoxRVAdapter(hostActivity);
		GridLayoutManager bookManager = new GridLayoutManager(hostActivity, 3);
		GridLayoutManager magazineManager = new GridLayoutManager(hostActivity,
				3);
		GridLayoutManager newspaperManager = new GridLayoutManager(
				hostActivity, 3);
		bookGrid.setLayoutManager(bookManager);
		magazineGrid.setLayoutManager(magazineManager);
		newspaperGrid.setLayoutManager(newspaperManager);

		bookAdapter.setRecyclerViewOnItemClickListener(new CheckBoxRVAdapter.RecyclerViewOnItemClickListener() {
			@Override
			public void onItemClick(View view, final int position) {
				// The tapped item's checked state is flipped even outside selection mode. The item
				// opens only when the adapter is not in selection mode.
				bookAdapter.toggleChecked(position);
				bookAdapter.notifyDataSetChanged();
				if (!bookAdapter.isSelectionMode()) {// 点击打开阅读
					openDownload(bookHistory.get(position));
				}
			}

			@Override
			public boolean onItemLongClick(View view, int position) {
				// A long press toggles selection mode, checks the pressed item and shows the
				// delete menu. Returning true consumes the press, so no ordinary click follows it.
				bookAdapter.toggleSelectionMode();
				bookAdapter.toggleChecked(position);
				bookAdapter.notifyDataSetChanged();
				deleteMenu.setVisibility(View.VISIBLE);
				return true;
			}
		});

		magazineAdapter
				.setRecyclerViewOnItemClickListener(new CheckBoxRVAdapter.RecyclerViewOnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Same tap behaviour as books, reading from the magazine list.
						magazineAdapter.toggleChecked(position);
						magazineAdapter.notifyDataSetChanged();
						if (!magazineAdapter.isSelectionMode()) {// 点击打开阅读
							openDownload(magazineHistory.get(position));
						}
					}

					@Override
					public boolean onItemLongClick(View view, int position) {
						// Same long-press behaviour as books, for the magazine adapter.
						magazineAdapter.toggleSelectionMode();
						magazineAdapter.toggleChecked(position);
						magazineAdapter.notifyDataSetChanged();
						deleteMenu.setVisibility(View.VISIBLE);
						return true;
					}
				});
		newspaperAdapter
				.setRecyclerViewOnItemClickListener(new CheckBoxRVAdapter.RecyclerViewOnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Same tap behaviour as books, reading from the newspaper list.
						newspaperAdapter.toggleChecked(position);
						newspaperAdapter.notifyDataSetChanged();
						if (!newspaperAdapter.isSelectionMode()) {// 点击打开阅读
							openDownload(newspaperHistory.get(position));
						}
					}

					@Override
					public boolean onItemLongClick(View view, int position) {
						// Same long-press behaviour as books, for the newspaper adapter.
						newspaperAdapter.toggleSelectionMode();
						newspaperAdapter.toggleChecked(position);
						newspaperAdapter.notifyDataSetChanged();
						deleteMenu.setVisibility(View.VISIBLE);
						return true;
					}
				});

		// Adapters are attached after their listeners, so the first bound item already has click
		// handling.
		bookGrid.setAdapter(bookAdapter);
		magazineGrid.setAdapter(magazineAdapter);
		newspaperGrid.setAdapter(newspaperAdapter);
	}

	/**
	 * index must be 0..2. It recolours the buttons, moves the selected state from the old tab to
	 * index, then shows only that tab's grid.
	 */
	private void selectTab(int index) {
		for (int i = 0; i < tabButtons.length; i++) {
			if (i == index) {
				tabButtons[i].setTextColor(this.getResources().getColor(
						R.color.white));
			} else {
				tabButtons[i].setTextColor(this.getResources().getColor(
						R.color.black));
			}
		}
		for (int i = 0; i < tabButtons.length; i++) {
			if (i == index) {
				tabButtons[i].setBackgroundColor(this.getResources().getColor(
						R.color.orange));
			} else {
				tabButtons[i].setBackgroundColor(this.getResources().getColor(
						R.color.white));
			}
		}
		// Reads the old currentTab before it is overwritten, so it clears the previous tab's
		// selected state.
		tabButtons[currentTab].setSelected(false);
		tabButtons[index].setSelected(true);
		currentTab = index;
		if (currentTab == 0) {
			bookGrid.setVisibility(View.VISIBLE);
			magazineGrid.setVisibility(View.GONE);
			newspaperGrid.setVisibility(View.GONE);
			// Loads only when the tab's list is empty. Switching back to an already loaded tab
			// keeps its list without a new query.
			if (bookHistory.isEmpty() || bookHistory.size() == 0) {
				reloadDownloads(currentTab);
			}
		} else if (currentTab == 1) {
			bookGrid.setVisibility(View.GONE);
			magazineGrid.setVisibility(View.VISIBLE);
			newspaperGrid.setVisibility(View.GONE);
			if (magazineHistory.isEmpty() || magazineHistory.size() == 0) {
				reloadDownloads(currentTab);
			}
		} else {
			bookGrid.setVisibility(View.GONE);
			magazineGrid.setVisibility(View.GONE);
			newspaperGrid.setVisibility(View.VISIBLE);
			if (newspaperHistory.isEmpty() || newspaperHistory.size() == 0) {
				reloadDownloads(currentTab);
			}
		}
		// 每次切换回到顶部
		refreshScrollView.scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the search area, the right-hand button, the scan icon and the
		// three tabs; other ids are ignored.
		switch (v.getId()) {
			case R.id.action_area_iv_search:
				// 搜索
				Intent intent = new Intent(hostActivity, SearchActivity.class);
				hostActivity.startActivity(intent);
				// Opens search with a slide-in-from-bottom animation in place of the default
				// transition.
				hostActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
				break;
			case R.id.right_button:
				toggleDeleteMode();
				break;
			case R.id.iv_scan:
				startScan();
				break;
			case R.id.tab1:
				selectTab(0);
				break;
			case R.id.tab2:
				selectTab(1);
				break;
			case R.id.tab3:
				selectTab(2);
				break;
			default:
				break;
		}
	}

	private void startScan() {
		// From Android M on, the camera needs a runtime permission. Below that it is granted at
		// install time, so the scanner starts directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			startCaptureWithPermission();
		} else {
			Intent openCameraIntent = new Intent(hostActivity, CaptureActivity.class);
			// Started through the host activity, so request code 1 is delivered to the activity's
			// onActivityResult, not the fragment's.
			hostActivity.startActivityForResult(openCameraIntent, 1);
		}
	}

	private void toggleDeleteMode() {
		// The menu's current visibility decides the direction: hidden turns selection mode on for
		// the current adapter, visible turns it off.
		if (View.GONE == deleteMenu.getVisibility()) {
			deleteMenu.setVisibility(View.VISIBLE);
			switch (currentTab) {
				case 0:
					bookAdapter.setSelectionMode(true);
					bookAdapter.notifyDataSetChanged();
					break;
				case 1:
					magazineAdapter.setSelectionMode(true);
					magazineAdapter.notifyDataSetChanged();
					break;
				case 2:
					newspaperAdapter.setSelectionMode(true);
					newspaperAdapter.notifyDataSetChanged();
				default:
					break;
			}
		} else if (deleteMenu.getVisibility() == View.VISIBLE) {
			deleteMenu.setVisibility(View.GONE);

			switch (currentTab) {
				case 0:
					bookAdapter.setSelectionMode(false);
					bookAdapter.notifyDataSetChanged();
					break;
				case 1:
					magazineAdapter.setSelectionMode(false);
					magazineAdapter.notifyDataSetChanged();
					break;
				case 2:
					newspaperAdapter.setSelectionMode(false);
					newspaperAdapter.notifyDataSetChanged();
				default:
					break;
			}
		}
	}

	/**
	 * 加载用户下载的图书
	 */
	private void loadDownloads() {
		// Each tab reads BookDownload rows by bookType ("book", "period", "newspaper"), newest
		// downloadTime first. When the query throws, the empty list is kept and the tab is
		// cleared; when findAll returns null, the tab's list is left unchanged.
		dbUtils = MyApplication.getInstance().getDbUtils();
		switch (currentTab) {
			case 0:
				List<BookDownload> downloadBooks = new ArrayList<>();
				try {
					downloadBooks = dbUtils
							.findAll(Selector
									.from(BookDownload.class)
									.where("bookType", "=", "book")
									.orderBy("downloadTime", true));
				} catch (DbException e1) {
					LogUtils.e(e1.getMessage(), e1);
				}
				if (downloadBooks != null) {
					List<DownloadHistory> books = new ArrayList<>();
					for (BookDownload download : downloadBooks) {
						DownloadHistory history = new DownloadHistory();
						history.setCover(download.getCoverImgURL());
						history.setResName(download.getName());
						history.setResId(download.getBookid());
						books.add(history);
					}
					// Whatever the page, the list and adapter are cleared and refilled, so every
					// call shows all matching rows once.
					if (currentTab == 0) {
						if (bookPage == 1) {
							bookHistory.clear();
							bookAdapter.clearItems();
						}
						bookHistory.clear();
						bookAdapter.clearItems();
						bookHistory.addAll(books);
						bookAdapter.addItems(bookHistory);
						bookAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:
				List<BookDownload> magazineBooks = new ArrayList<>();
				try {
					magazineBooks = dbUtils.findAll(Selector
							.from(BookDownload.class)
							.where("bookType", "=", "period")
							.orderBy("downloadTime", true));
				} catch (DbException e1) {
					LogUtils.e(e1.getMessage(), e1);
				}
				if (magazineBooks != null) {
					// Builds magazine entries with the same cover, name and id mapping as books.
					List<DownloadHistory> magazines = new ArrayList<>();
					for (BookDownload download : magazineBooks) {
						DownloadHistory history = new DownloadHistory();
						history.setCover(download.getCoverImgURL());
						history.setResName(download.getName());
						history.setResId(download.getBookid());
						magazines.add(history);
					}
					if (currentTab == 1) {
						if (magazinePage == 1) {
							magazineHistory.clear();
							magazineAdapter.clearItems();
						}
						magazineHistory.clear();
						magazineAdapter.clearItems();
						magazineHistory.addAll(magazines);
						magazineAdapter.addItems(magazineHistory);
						magazineAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:
				List<BookDownload> newspaperBooks = new ArrayList<>();
				try {
					newspaperBooks = dbUtils.findAll(Selector
							.from(BookDownload.class)
							.where("bookType", "=", "newspaper")
							.orderBy("downloadTime", true));
				} catch (DbException e1) {
					LogUtils.e(e1.getMessage(), e1);
				}
				if (newspaperBooks != null) {
					// Builds newspaper entries with the same cover, name and id mapping as books.
					List<DownloadHistory> newspapers = new ArrayList<>();
					for (BookDownload download : newspaperBooks) {
						DownloadHistory history = new DownloadHistory();
						history.setCover(download.getCoverImgURL());
						history.setResName(download.getName());
						history.setResId(download.getBookid());
						newspapers.add(history);
					}
					if (currentTab == 2) {
						if (newspaperPage == 1) {
							newspaperHistory.clear();
							newspaperAdapter.clearItems();
						}
						newspaperHistory.clear();
						newspaperAdapter.clearItems();
						newspaperHistory.addAll(newspapers);
						newspaperAdapter.addItems(newspaperHistory);
						newspaperAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
		}
		// Ends any running refresh animation, whether the load came from a pull or from code. Mode
		// BOTH re-enables both pull-down and pull-up.
		refreshScrollView.onRefreshComplete();
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * tabIndex is not read; loadDownloads uses currentTab, so currentTab must already point at the
	 * wanted tab.
	 */
	private void reloadDownloads(int tabIndex) {
		loadDownloads();
	}

	private void openDownload(DownloadHistory downloadHistory) {
		// These three ids are the bundled books that openBundledBook copies from assets, so they
		// skip the database lookup.
		String resId = downloadHistory.getResId();
		if ("2017000012".equals(resId) || "2017000009".equals(resId)
				|| "2017000078".equals(resId)) {
			// 打开自带的图书
			openBundledBook(resId);
			return;
		}

		BookDownload bookDownload = null;
		try {
			// Any exception from the lookup leaves bookDownload null, so the item is handled as
			// missing locally and fetched again.
			bookDownload = MyApplication
					.getInstance()
					.getDbUtils()
					.findFirst(
							Selector.from(BookDownload.class).where("bookid",
									"=", resId));
		} catch (Exception e) {
			// 忽略异常
		}
		Intent intent = null;
		if (bookDownload != null) {
			// 在本地，打开阅读
			if ("pdf".equals(bookDownload.getFileType())) {
				intent = new Intent(hostActivity, CurlActivity.class);
				intent.putExtra("PAGE", 0);
			} else if ("epub".equals(bookDownload.getFileType())) {
				intent = new Intent(hostActivity, EpubReadActivity.class);
			} else {
				// No reader for another file type (stored as ""), so nothing opens.
				return;
			}
			// Both readers receive the same extras: file path, type, id, name, author and cover
			// URL.
			intent.putExtra("FILE_PATH", bookDownload.getFilePath());
			intent.putExtra("TYPE", bookDownload.getFileType());
			intent.putExtra("BOOKID", bookDownload.getBookid());
			intent.putExtra("NAME", bookDownload.getName());
			intent.putExtra("AUTHOR", bookDownload.getAuthor());
			intent.putExtra("IMG_URL", bookDownload.getCoverImgURL());
			hostActivity.startActivity(intent);
		} else {
			// 本地删除了，重新下载
			String resType = downloadHistory.getResType();
			if (resType.equals("book")) {
				// 图书
				fetchBookInfo(resId);
			} else if (resType.equals("magazine")) {
				// 期刊
				fetchMagazineInfo(downloadHistory.getResEdit());
			} else if (resType.equals("newspaper")) {
				// 报纸
				fetchNewspaperInfo(downloadHistory.getResEdit());
			}
		}
	}

	private void fetchBookInfo(String bookId) {
		// Builds a GET URL carrying the book id, the session token and format=1. A null result is
		// ignored silently; a book without a file shows a "no data" toast.
		String token = MyApplication.getInstance().getToken();
		String url = API.bookInfoUrl + "?bookid=" + bookId + "&token=" + token
				+ "&format=1";

		HttpManager.getInstance(hostActivity).getBookInfo(url,
				new ICallBack<BookInfoRespone>() {

					@Override
					public void onResult(BookInfoRespone result) {
						if (result != null) {
							final Book book = result.getBook();
							if (book != null
									&& !TextUtils.isEmpty(book.getFile())) {
								downloadBook(book);
							} else {
								ToastUtils.showToast("无数据");
							}
						}
					}
				});
	}

	private void downloadBook(Book book) {
		String fileType = "";
		// The file type comes from the URL suffix, for example ".../a.epub" gives "epub". Any
		// other suffix stays "", and the saved item will not open later.
		if (book.getFile().endsWith("epub")) {
			fileType = "epub";
		} else if (book.getFile().endsWith("pdf")) {
			fileType = "pdf";
		}

		String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

		final String type = fileType;
		// The download starts only from the granted callback. The request code differs from the
		// other permission calls here, so results can be told apart; denial does nothing.
		checkPermissions("下载图书需要该权限", permissions,
				4353,
				new PermissionsResultListener() {
					@Override
					public void onPermissionGranted() {
						ToastUtils.showToast("正在重新下载");
						// Saved with bookType "book", which is the value the books tab queries.
						DownloadUtil.getInstance().downloadBook(hostActivity,
								book.getFile(), book.getName(), book.getId(),
								type, book.getAuthor(), book.getCover(), "book");
					}

					@Override
					public void onPermissionDenied() {
					}
				});
	}

	private void fetchMagazineInfo(String editionId) {
		// Builds the edition URL from the edition id, the token and format=1. A periodical without
		// a file shows an error toast.
		String token = MyApplication.getInstance().getToken();
		String url = API.magazineEditionUrl + "?editionId=" + editionId
				+ "&token=" + token + "&format=1";

		HttpManager.getInstance(hostActivity).getMagazineInfo(url,
				new ICallBack<MagazineInfoRespone>() {

					@Override
					public void onResult(MagazineInfoRespone result) {
						if (result != null) {
							final Periodical periodical = result.getMagazine();
							if (periodical != null
									&& !TextUtils.isEmpty(periodical.getFile())) {
								downloadPeriodical(periodical);
							} else {
								ToastUtils.showToast("获取期刊信息出错");
							}
						}
					}
				});
	}

	private void downloadPeriodical(Periodical periodical) {
		String fileType = "";
		if (periodical.getFile().endsWith("epub")) {
			fileType = "epub";
		} else if (periodical.getFile().endsWith("pdf")) {
			fileType = "pdf";
		}

		String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

		final String type = fileType;
		checkPermissions("下载期刊需要该权限", permissions,
				4354,
				new PermissionsResultListener() {
					@Override
					public void onPermissionGranted() {
						// Saved with an empty author and bookType "period", the value the
						// magazines tab queries. The name is taken from the periodical's magazine
						// object.
						DownloadUtil.getInstance().downloadBook(hostActivity,
								periodical.getFile(),
								periodical.getTheMagazine().getName(),
								periodical.getId(), type, "",
								periodical.getCover(), "period");
					}

					@Override
					public void onPermissionDenied() {
					}
				});
	}

	private void fetchNewspaperInfo(String periodicalId) {
		// Uses the periodical URL with a periodicalid parameter, the token and format=1. A
		// newspaper without a file shows an error toast.
		String token = MyApplication.getInstance().getToken();
		String url = API.periodicalUrl + "?periodicalid=" + periodicalId
				+ "&token=" + token + "&format=1";

		HttpManager.getInstance(hostActivity).getNewspaperInfo(url,
				new ICallBack<NewspaperInfoRespone>() {

					@Override
					public void onResult(NewspaperInfoRespone result) {
						if (result != null) {
							final Newspaper newspaper = result.getNewspaper();
							if (newspaper != null
									&& !TextUtils.isEmpty(newspaper.getFile())) {
								downloadNewspaper(newspaper);
							} else {
								ToastUtils.showToast("获取报纸信息出错");
							}
						}
					}
				});
	}

	private void downloadNewspaper(Newspaper newspaper) {
		String fileType = "";
		if (newspaper.getFile().endsWith("epub")) {
			fileType = "epub";
		} else if (newspaper.getFile().endsWith("pdf")) {
			fileType = "pdf";
		}

		String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

		final String type = fileType;
		checkPermissions("下载报纸需要该权限", permissions,
				4355,
				new PermissionsResultListener() {
					@Override
					public void onPermissionGranted() {

						// Saved with an empty author and bookType "newspaper", the value the
						// newspapers tab queries. The name is taken from the nested newspaper
						// object.
						DownloadUtil.getInstance().downloadBook(hostActivity,
								newspaper.getFile(),
								newspaper.getNewspaper().getName(),
								newspaper.getId(), type, "",
								newspaper.getCover(), "newspaper");
					}

					@Override
					public void onPermissionDenied() {
					}
				});
	}

	private void openBundledBook(String bookId) {
		// Needs storage read and write, because the bundled files are copied out of the APK's
		// assets into the book directory before reading.
		String[] permissions = new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
		checkPermissions("下载书籍文件需要该权限", permissions,
				100, new PermissionsResultListener() {
					@Override
					public void onPermissionGranted() {
						// Copies the whole "default" asset folder into the book directory, then
						// opens the file matching bookId with fixed metadata.
						final String path = FileUtil.getBookDir();
						FileUtils fileUtils = FileUtils.getInstance(hostActivity);
						fileUtils.copyAssets("default", path);// 拷贝到指定目录
						fileUtils.setCallback(new FileUtils.FileOperateCallback() {
							@Override
							public void onSuccess() {
								// Each bundled id maps to one epub file under path, and its cover
								// URL is built as the server host plus a cover path named after
								// the id.
								if ("2017000012".equals(bookId)) {
									Intent intent = new Intent(hostActivity, EpubReadActivity.class);
									intent.putExtra("FILE_PATH",
											path + "/成功交际心理学.epub");
									intent.putExtra("TYPE", "epub");
									intent.putExtra("BOOKID", "2017000012");
									intent.putExtra("NAME", "成功交际心理学");
									intent.putExtra("AUTHOR", "郑一群");
									intent.putExtra("IMG_URL",
											ConfigUtils.getServerHost("http://203.0.113.1/") + "UserServerV3/files/cover/2017000012.png");
									hostActivity.startActivity(intent);
								} else if ("2017000009".equals(bookId)) {
									Intent intent = new Intent(hostActivity, EpubReadActivity.class);
									intent.putExtra("FILE_PATH", path
											+ "/交锋.epub");
									intent.putExtra("TYPE", "epub");
									intent.putExtra("BOOKID", "2017000009");
									intent.putExtra("NAME", "交锋");
									intent.putExtra("AUTHOR", "朱小强");
									intent.putExtra("IMG_URL",
											ConfigUtils.getServerHost("http://203.0.113.1/") + "UserServerV3/files/cover/2017000009.png");
									hostActivity.startActivity(intent);
								} else if ("2017000078".equals(bookId)) {
									Intent intent = new Intent(hostActivity, EpubReadActivity.class);
									intent.putExtra("FILE_PATH", path
											+ "/世间只得一个你.epub");
									intent.putExtra("TYPE", "epub");
									intent.putExtra("BOOKID", "2017000078");
									intent.putExtra("NAME", "世间只得一个你");
									intent.putExtra("AUTHOR", "蓝白色");
									intent.putExtra("IMG_URL",
											ConfigUtils.getServerHost("http://203.0.113.1/") + "UserServerV3/files/cover/2017000078.png");
									hostActivity.startActivity(intent);
								}
							}
							@Override
							public void onFailure(String msg) {}
						});
					}
					@Override
					public void onPermissionDenied() {
						// Denial shows a long toast and opens nothing.
						Toast.makeText(hostActivity, "拒绝申请权限", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Builds three placeholder reading records for the bundled ids, with lastReadTime set to now,
	 * progress "0" and no notes. loadBanner uses them only when no reading history exists. The
	 * trailing l makes each id a long literal.
	 */
	private List<HaveReadDBBean> createSampleBooks() {
		List<HaveReadDBBean> swipeBooks = new ArrayList<>();
		HaveReadDBBean book1 = new HaveReadDBBean();
		HaveReadDBBean book2 = new HaveReadDBBean();
		HaveReadDBBean book3 = new HaveReadDBBean();
		book1.setBookName("成功交际心理学");
		book1.setAuthor("郑一群");
		book1.setLastReadTime(System.currentTimeMillis());
		book1.setId(2017000012l);
		book1.setReadpress("0");
		book1.setNoteCount(0);
		book1.setCoverImgPath(ConfigUtils.getServerHost("http://203.0.113.1/") + "UserServerV3/files/cover/2017000012.png");
		book2.setBookName("交锋");
		book2.setAuthor("朱小强");
		book2.setLastReadTime(System.currentTimeMillis());
		book2.setId(2017000009l);
		book2.setReadpress("0");
		book2.setNoteCount(0);
		book2.setCoverImgPath(ConfigUtils.getServerHost("http://203.0.113.1/") + "UserServerV3/files/cover/2017000009.png");
		book3.setBookName("世间只得一个你");
		book3.setAuthor("蓝白色");
		book3.setLastReadTime(System.currentTimeMillis());
		book3.setId(2017000078l);
		book3.setReadpress("0");
		book3.setNoteCount(0);
		book3.setCoverImgPath(ConfigUtils.getServerHost("http://203.0.113.1/") + "UserServerV3/files/cover/2017000078.png");
		swipeBooks.add(book1);
		swipeBooks.add(book2);
		swipeBooks.add(book3);
		return swipeBooks;
	}


	private void startCaptureWithPermission() {
		// The camera permission is requested before the scanner starts; on grant, CaptureActivity
		// runs through the host activity with request code 1, and denial does nothing.
		String[] permissions = new String[] { Manifest.permission.CAMERA };
		checkPermissions("打开相机需要该权限", permissions,
				4660,
				new PermissionsResultListener() {
					@Override
					public void onPermissionGranted() {
						Intent openCameraIntent = new Intent(hostActivity,
								CaptureActivity.class);
						hostActivity.startActivityForResult(openCameraIntent, 1);
					}

					@Override
					public void onPermissionDenied() {
					}
				});
	}

}
