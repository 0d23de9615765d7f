/*
 * Opens a locally stored EPUB and shows it one chapter per screen in a paged web-view group, with
 * a menu overlay for font size, line spacing, theme, brightness and chapter jumps. loadBook unzips
 * and parses the book on a worker thread. dataHandler then installs the chapter keys and beans and
 * restores the saved chapter, while uiHandler hides the progress bar and asks the CountWebView to
 * count pages. The per-chapter PageBean list that the overlay holds after counting drives every
 * global page and percent calculation. Chapter HTML is fetched by AsyncTasks kept per screen index
 * in loadTasks; finish saves the reading position, and onStop broadcasts a reading summary.
 */
package com.bratevel.common.epub.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.common.epub.bean.BookMarkBean;
import com.bratevel.common.epub.bean.LocalBookBean;
import com.bratevel.common.epub.bean.LocalBookHtmlBean;
import com.bratevel.common.epub.bean.LocalBookMuluBean;
import com.bratevel.common.epub.bean.LocalBookPageBean;
import com.bratevel.common.epub.bean.PageBean;
import com.bratevel.common.epub.handler.HtmlHanlder;
import com.bratevel.common.epub.util.LightnessController;
import com.bratevel.common.epub.util.PreferencesUtil;
import com.bratevel.common.epub.util.SystemBarUtil;
import com.bratevel.common.epub.util.SystemCommon;
import com.bratevel.common.epub.util.XmlPullPaeserUtil;
import com.bratevel.common.epub.util.ZipCommon;
import com.bratevel.common.epub.view.CountWebView;
import com.bratevel.common.epub.view.MyWebViewGroup;
import com.bratevel.common.epub.view.OutUIView;
import com.bratevel.epublibrary.R;
import com.bratevel.util_library.FileHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class EpubReadActivity extends Activity {

	/** 显示主内容区域的webview */
	private MyWebViewGroup webViewGroup;
	/**
	 * Written into the saved position and into the result intent under "id".
	 */
	private String currentId = "0";
	private Activity activity;
	/**
	 * Screen size in pixels; dispatchTouch divides it into thirds to find the menu tap zone.
	 */
	private int screenWidth;
	private int screenHeight;
	/** 本书的所有章节 html 文件 在zip包内相对路径的key */
	private List<String> htmlKeys;
	/** key相同，值为本书的所有章节，其只输入无内容，包括章节的绝对路径，页数 */
	private Map<String, LocalBookHtmlBean> htmlBeans;
	/** key为各章节路径，值为其idref */
	private Map<String, String> hrefToIdref;
	/**
	 * Turns a chapter path into an HTML string; the loader tasks and countWebView share it.
	 */
	private HtmlHanlder htmlHandler;
	protected Context context;
	/** 当前页面在webview中第几页. */
	private int pageOffset;
	/** 阅读器中展示百分比 */
	private float readProgress = 0.0f;
	/** 保存加载文档任务的引用 <当前关注的文档的first和last之间的任务>. */
	private SparseArray<AsyncTask<Void, Void, String>> loadTasks = new SparseArray<AsyncTask<Void, Void, String>>();
	/** 显示内容的背景 */
	private View contentBackgroundView;
	/** 电子书 */
	private LocalBookBean bookBean;
	/** epub文件所在路径 */
	private String bookFilePath;
	/** 记录最后阅读位置的文件路径 */
	private String recordFilePath;
	/** 解压之后的文件 */
	private String unzipDirPath;
	/**
	 * Number of chapters (htmlKeys size), not pages; 0 until parsing finishes. It is the total
	 * passed to setPagination, and pageCount - 1 picks the last chapter's PageBean.
	 */
	private int pageCount;

	/** ------书的一些参数------- */
	/** 本电子书的ID */
	private String bookId;
	/** 电子书的名字 */
	private String bookName;
	/** 图书图片下载地址 */
	private String coverImgUrl;
	/** 电子书作者 */
	private String author;
	/**
	 * Reports per-chapter page counts through countListener once it has laid out the whole book.
	 */
	private CountWebView countWebView;
	private OutUIView outUIView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		AFinalUtil.init(this, Environment.getExternalStorageDirectory()
						+ "/epublib/imagCache",
						R.drawable.epub_transparant);
		setContentView(R.layout.epub_activity_epubread);
		this.context = this;
		htmlHandler = new HtmlHanlder(this);
		getString(R.string.pw_font_size);
		contentBackgroundView = findViewById(R.id.at_epub_parant_rl);
		outUIView = new OutUIView(this, null) {

			@Override
			protected void decreaseFontSize() {
				int fontSize = PreferencesUtil.getFontSize(activity);
				int minFontSize = 15;
				// Steps down by one and stops at 15; nothing happens if the size is already 15.
				if (fontSize > minFontSize) {
					fontSize--;
					if (fontSize <= minFontSize) {
						fontSize = minFontSize;
					}
					webViewGroup.applyFontSize(fontSize);
					Float rate = PreferencesUtil.getLineSpace(getApplication());
					// Keeps the stored spacing ratio tied to the new size, e.g. rate 1.5 at size
					// 20 yields "30.0".
					webViewGroup.applyLineSpacing("" + rate * fontSize);
					PreferencesUtil.saveFontSize(activity, fontSize);
					outUIView.setFontSize(fontSize);
					// Old counts are cleared before message 100 recounts, so progress is not
					// computed from counts for the previous size.
					outUIView.setPageCounts(null);
					// Message 100 disables the menu and recounts pages; onCountFinished enables it
					// again.
					uiHandler.sendEmptyMessage(100);
				}
			}

			@Override
			protected void increaseFontSize() {
				int fontSize = PreferencesUtil.getFontSize(activity);
				int maxFontSize = 30;
				// Mirror of decreaseFontSize with an upper limit of 30.
				if (fontSize < maxFontSize) {
					fontSize += 1;
					if (fontSize >= maxFontSize) {
						fontSize = maxFontSize;
					}
					webViewGroup.applyFontSize(fontSize);
					Float rate = PreferencesUtil.getLineSpace(getApplication());
					webViewGroup.applyLineSpacing("" + rate * fontSize);
					PreferencesUtil.saveFontSize(getApplicationContext(), fontSize);
					outUIView.setFontSize(fontSize);
					outUIView.setPageCounts(null);
					uiHandler.sendEmptyMessage(100);
				}
			}

			@Override
			protected void share() {
				clearPageState();
			}

			@Override
			protected void prevPage() {
				// A screen is a chapter, so this moves back one chapter and does nothing on the
				// first one.
				int prePageIndex = webViewGroup.getCurScreen() - 1;
				if (prePageIndex >= 0) {
					webViewGroup.setPagination(prePageIndex, pageCount);
				}
			}

			@Override
			protected void nextPage() {
				int nextPageIndex = webViewGroup.getCurScreen() + 1;
				// Forward move is bounded by the chapter count.
				if (nextPageIndex < pageCount) {
					webViewGroup.setPagination(nextPageIndex, pageCount);
				}
			}

			@Override
			protected void seekToPage(int progress) {
				// Stops onPageUpdated and onPageTurned from pushing progress to the overlay for
				// one second while the jump settles.
				pageSyncEnabled = false;
				if(outUIView.getPageCounts() != null){
					// The target is kept in currentPageBean so that onHtmlLoaded opens the chapter
					// at cPage when its HTML arrives.
					currentPageBean = findPageBean(progress,
						outUIView.getPageCounts());
					webViewGroup.setPagination(currentPageBean.page, pageCount);
				}
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						pageSyncEnabled = true;
					}
				}, 1000);
			}

			/**
			 * 寻找progress处在的页数
			 */
			private LocalBookPageBean findPageBean(int progress,
					List<PageBean> pageBeans) {
				// Expects a non-empty list ordered by prePage. Example: prePage values 0, 12 and
				// 30 with progress 20 stop the loop at index 2, so page is 1 and cPage is 20 - 12
				// = 8.
				LocalBookPageBean bean = new LocalBookPageBean();
				int page = 0;
				for (int i = 0; i < pageBeans.size(); i++) {
					if (progress < pageBeans.get(i).prePage) {
						break;
					} else {
						page = i;
					}
				}
				int cPage = progress - pageBeans.get(page).prePage;
				bean.page = page;
				bean.cPage = cPage;
				return bean;
			}

			@Override
			protected void openBookmark(BookMarkBean bookMarkBean) {
			}

			@Override
			protected void deleteBookmark(BookMarkBean bookMarkBean) {
			}

			@Override
			protected void setNightMode(boolean open) {
				PreferencesUtil.saveReadModel(getApplicationContext(), open);
				// The chosen color is saved and passed to the web views together with the flag,
				// and the activity background then switches to its night or day color.
				String bgColor = null;
				if (open) {
					bgColor = "#cccccc";
				} else {
					bgColor = "#666666";
				}
				// 保存 读书背景色
				PreferencesUtil.saveReadColor(context, bgColor);
				webViewGroup.applyColorTheme(bgColor, open);
				EpubReadActivity.this.setNightMode(open);
			};

			@Override
			protected void setReadBgColor(int colorId) {
				if (colorId == R.color.read_bg_white) {
				} else if (colorId == R.color.read_bg_yellow) {
				} else if (colorId == R.color.read_bg_brown) {
				}
				// Only this line acts; every color choice sets the background resource directly.
				contentBackgroundView.setBackgroundResource(colorId);
			}

			@Override
			protected void setBrightness(int progress) {
				// Maps slider progress to a window fraction, e.g. 40 gives 0.4.
				LightnessController.setBrightness(activity, progress,
						progress / 100f);
			}

			@Override
			protected void goBack() {
				finish();
			}

			@Override
			protected void addBookmark() {

			}

			@Override
			protected void openChapter(LocalBookMuluBean bean) {
				// Enabled catalog entries jump to the last screen; all others jump to the screen
				// given by bean.order.
				if(bean.enabled){
					webViewGroup.setPagination(pageCount - 1, pageCount);
					return;
				}
				webViewGroup.setPagination(bean.order, pageCount);
			}

			@Override
			protected void setSpacingOne() {
				int fontSize = PreferencesUtil.getFontSize(getApplicationContext());
				float rate = 1.0f;
				// At ratio 1.0 the line height equals the font size, so the size itself is passed.
				webViewGroup.applyLineSpacing("" + fontSize);
				PreferencesUtil.saveLineSpace(getContext(), rate);
				outUIView.setPageCounts(null);
				uiHandler.sendEmptyMessage(100);
			}

			@Override
			protected void setSpacingOneHalf() {
				int fontSize = PreferencesUtil.getFontSize(getApplicationContext());
				float rate = 1.5f;
				// The product is truncated to an int, e.g. 1.5 × 15 = 22.5 yields "22".
				webViewGroup.applyLineSpacing("" + (int) (rate * fontSize));
				PreferencesUtil.saveLineSpace(getContext(), rate);
				outUIView.setPageCounts(null);
				uiHandler.sendEmptyMessage(100);
			}

			@Override
			protected void setSpacingTwo() {
				int fontSize = PreferencesUtil.getFontSize(getApplicationContext());
				float rate = 2;
				webViewGroup.applyLineSpacing("" + (int) (rate * fontSize));
				PreferencesUtil.saveLineSpace(getContext(), rate);
				outUIView.setPageCounts(null);
				uiHandler.sendEmptyMessage(100);
			}
		};
		outUIView.setBrightProgress(LightnessController
				.getBrightness(EpubReadActivity.this));
		outUIView.setFontSize(PreferencesUtil.getFontSize(activity));
		RelativeLayout menuRl = (RelativeLayout) findViewById(R.id.at_epub_menu_rl);
		RelativeLayout.LayoutParams menuRlLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		menuRl.addView(outUIView, menuRlLp);

		// ▲▲▲▲▲▲▲▲初始化控制视图👆
		// ▲▲▲▲▲▲▲初始化展示内容视图👇
		RelativeLayout bookRl = (RelativeLayout) findViewById(R.id.at_epub_content_rl);
		RelativeLayout.LayoutParams bookRlLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		final SystemCommon systemCommon = new SystemCommon();
		webViewGroup = new MyWebViewGroup(activity) {
			@Override
			public void onPageUpdated(int page, int total) {
				// page is the page inside the current chapter. The global page adds the chapter's
				// prePage, e.g. prePage 12 plus page 3 gives 15.
				Log.d("any", "progressCurr " + page
						+ "=>" + total);
				List<PageBean> pageBeans = outUIView.getPageCounts();
				if (pageBeans != null) {
					int curPage = pageBeans.get(webViewGroup.getMyCurScreen()).prePage
							+ page;
					// Index of the book's last page across all chapters. For example, if the last
					// chapter has prePage 30 and totalPage 10, lastPage is 39.
					int lastPage = pageBeans.get(pageCount - 1).prePage
							+ pageBeans.get(pageCount - 1).totalPage - 1;
					if(pageSyncEnabled){
						outUIView.setReadProgress(curPage, lastPage);
					}
					readProgress = curPage * 100f / lastPage;
					// Keeps one decimal place. For example, curPage 13 with lastPage 39 gives 33.33,
					// which rounds to 33.3.
					readProgress = Math.round(readProgress * 10) / 10f;
					// Kept so that onCountFinished can rebuild the global page after a recount.
					pageOffset = page;
				} else {
					// Without counts, the overlay shows zero progress.
					outUIView.setReadProgress(0, 0);
				}
			}

			/**
			 * 当切至下一页时
			 */
			@Override
			public void onPageTurned(int curPage, boolean forward) {
				// Turning forward enters the next chapter at its first page, so the update uses
				// inner page 0.
				if (forward) {
					onPageUpdated(0, 0);
				} else {
					List<PageBean> pageCounts = outUIView.getPageCounts();
					if (pageCounts != null && pageCounts.size() > curPage + 1) {
						// When turning back, progress is set to the last page of chapter
						// curPage, which is one page before the next chapter's prePage.
						int progressCurr = pageCounts.get(curPage + 1).prePage - 1;
						int lastPage = pageCounts.get(pageCount - 1).prePage
								+ pageCounts.get(pageCount - 1).totalPage - 1;
						if(pageSyncEnabled){
							outUIView.setReadProgress(progressCurr,
									lastPage);
						}
						readProgress = progressCurr * 100f
								/ lastPage;
						readProgress = Math.round(readProgress * 10) / 10f;
						// The offset is the last page inside chapter curPage, e.g. prePage 12 and
						// next prePage 30 give progressCurr 29 and offset 17.
						pageOffset = progressCurr - pageCounts.get(curPage).prePage;
					}
				}
			}

			/**
			 * 当页面发生改变时 (用于控制下面的文字)
			 */
			@Override
			public void onCurrentPageChanged(int screenIndex) {
				// Catalog entries are looked up by screen index, so the title shown follows the
				// chapter order.
				if ((bookBean != null)) {
					List<LocalBookMuluBean> catalog = bookBean.catalog;
					if ((catalog != null) && catalog.size() > screenIndex) {
						LocalBookMuluBean bean = catalog
								.get(screenIndex);
						outUIView.setArticleTitle(bean.title);
						outUIView.setCurrentArticleIndex(screenIndex);
					}
				}
			}

			@Override
			public void dispatchTouch(MotionEvent e) {
				Log.i("666", "EpubReadActivity->singleTapUp()");
				float x = e.getX();
				float y = e.getY();
				// Only the middle ninth of the screen toggles the menu; on a 1080-wide screen that
				// is x from 360 to 720 within the middle third of the height.
				if (x < screenWidth / 3) {
				} else if (x >= screenWidth / 3 && x <= screenWidth * 2 / 3
						&& y >= screenHeight / 3 && y < screenHeight * 2 / 3) {
					outUIView.setMenuVisible(!outUIView.isMenuVisible());
				} else if (x > screenWidth * 2 / 3) {
				}
			}

			/**
			 * 根据下标加载任务
			 */
			@Override
			public void loadPage(int screenIndex) {
				loadChapter(screenIndex);
			}

			@Override
			public void cancelPageLoad(int screenIndex) {
				cancelLoadTask(screenIndex);
			}

			@Override
			public String getHtmlFilePath() {
				// Null until parsing has set bookBean.
				return bookBean == null ? null : bookBean.htmlsParentPath;
			}

			@Override
			public int getPageWidth() {
				// Page width is given in dp, not pixels.
				return systemCommon.getScreenWidthDp(EpubReadActivity.this);
			}

			@Override
			public void onLinkClicked(String linkPath) {
				// An exact path match wins. Otherwise the first key that contains the link path is
				// used, and the order depends on the map's key iteration.
				if (hrefToIdref.containsKey(linkPath)) {
					String idref = hrefToIdref.get(linkPath);
					int index = indexOfIdref(idref);
					webViewGroup.setPagination(index, 
							pageCount);
					Log.e("mg", "open");
				} else {
					for (String href : hrefToIdref.keySet()) {
						if(href.contains(linkPath)){
							String idref = hrefToIdref.get(href);
							int index = indexOfIdref(idref);
							webViewGroup.setPagination(index, 
									pageCount);
							break;
						}
					}
				}
			}

		};
		getIntent().getStringExtra("id");
		boolean isNightModel = PreferencesUtil.getReadModel(getApplicationContext());
		String bgColor = PreferencesUtil.getReadColor(getApplicationContext());
		// The theme is applied from saved preferences before the group is attached.
		webViewGroup.applyColorTheme(bgColor, isNightModel);
		EpubReadActivity.this.setNightMode(isNightModel);
		bookRl.addView(webViewGroup, bookRlLp);
		// ▲▲▲▲▲▲▲初始化展示内容视图👆
		countWebView = (CountWebView) findViewById(R.id.cwebview);
		countWebView.setActivity(activity);
		countWebView.setHtmlHandler(htmlHandler);
		countWebView.setCountListener(countListener);
		// Runs last because the worker it starts posts to handlers that use webViewGroup,
		// outUIView and countWebView.
		loadBook();
	}

	private void setNightMode(boolean open) {
		if(open){
			contentBackgroundView.setBackgroundResource(R.color.read_night_content_bg);
		}else{
			contentBackgroundView.setBackgroundResource(R.color.read_day_content_bg);
		}
	}

	private void clearPageState() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemBarUtil.setImmersiveMode(this);
	}

	/**
	 * 根据idref获取到其在htmlKeys中的索引
	 * 
	 * @param idref
	 * @return
	 */
	private int indexOfIdref(String idref) {
		// Linear search that returns the position of the first equal key. A null idref returns 0,
		// and no match returns htmlKeys.size().
		int index = 0;
		for (String string : htmlKeys) {
			Log.i("test", "idref = " + string);
		}
		if (idref == null) {
		} else {
			for (String key : htmlKeys) {
				if (key.equals(idref)) {
					break;
				}
				index++;
			}
		}
		return index;
	}

	/**
	 * 退出关闭界面时的处理
	 */
	@Override
	public void finish() {
		// The position is the current chapter plus the page inside its web view. It is written to
		// the per-book record file, then readProgress and the id go back to the caller.
		int page = webViewGroup.getMyCurScreen();
		currentPageBean = new LocalBookPageBean();
		currentPageBean.page = page;
		currentPageBean.id = currentId;
		currentPageBean.cPage = webViewGroup.getWebViewPage();
		PreferencesUtil.saveBookPage(currentPageBean, recordFilePath);

		
		// 设置返回的值
		Intent data = new Intent();
		data.putExtra("readerProgress", readProgress);
		data.putExtra("id", currentId);
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** ------------------------线程管理--------------------------- */
	private void cancelLoadTask(int position) {
		// The slot is set to null rather than removed; either way loadChapter sees no task and can
		// start a new one.
		AsyncTask<Void, Void, String> task = loadTasks.get(position);
		if (task != null) {
			task.cancel(true);
		}
		loadTasks.put(position, null);
	}

	private void loadChapter(int screenIndex) {
		LocalBookHtmlBean bean = getHtmlBean(screenIndex);
		// Indexes outside htmlKeys, or calls made before parsing, load nothing.
		if(bean == null){
			return;
		}
		Log.e("mulu loadTask", "subean:  " + bean.href);
		AsyncTask<Void, Void, String> task = loadTasks.get(screenIndex);
		// At most one task per screen; a task that is still running is not restarted.
		if (task == null) {
			task = createLoadTask(bean.href, screenIndex);
			task.execute();
			loadTasks.put(screenIndex, task);
		}
	}

	private AsyncTask<Void, Void, String> createLoadTask(
			final String absPagePath, final int index) {
		return new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return loadContent(params);
			}

			@Override
			protected void onPostExecute(String html) {
				deliver(html);
			}

			protected String loadContent(Void... params) {
				String html;
				// Paths ending in "xhtml" go through getPageHtml, and all others through
				// getBookHtml.
				if (absPagePath.endsWith("xhtml")) {
					html = htmlHandler.getPageHtml(absPagePath);
				} else {
					html = htmlHandler.getBookHtml(absPagePath);
				}
				return html;
			}

			protected void deliver(String html) {
				super.onPostExecute(html);
				// A task cancelled in the meantime does not hand its HTML to the view group.
				if (!isCancelled()) {
					onHtmlLoaded(html, index);
				}
			}
		};
	}

	/**
	 * 加载html页面
	 */
	protected void onHtmlLoaded(String html, int index) {
		// The saved offset goes to whichever chapter finishes loading first after currentPageBean
		// is set. Clearing it afterwards makes later chapters open at inner page 0.
		int pageOffset = currentPageBean == null ? 0
				: currentPageBean.cPage;
		webViewGroup.loadPageContent(html, index, pageOffset);
		currentPageBean = null;
		// Frees the slot so a later load of this index starts a fresh task.
		cancelLoadTask(index);
		// pageOffset only tracks the screen that is showing.
		if (index == webViewGroup.getMyCurScreen()) {
			this.pageOffset = pageOffset;
		}
	}


	private LocalBookHtmlBean getHtmlBean(int index) {
		// Bounds check against htmlKeys, so a null list or an out-of-range index returns null.
		if((htmlKeys != null) && (index >= 0) && (index <= htmlKeys.size() - 1)){
			String keyString = htmlKeys.get(index);
			return htmlBeans.get(keyString);
		}
		return null;
	}

	private void loadBook() {
		Bundle bundle = this.getIntent().getExtras();
		bookFilePath = getIntent().getStringExtra("FILE_PATH");
		// The intent must carry extras; FILE_PATH, BOOKID, NAME, IMG_URL and AUTHOR are read from
		// them.
		bookId = bundle.getString("BOOKID");
		bookName = bundle.getString("NAME");
		coverImgUrl = bundle.getString("IMG_URL");
		author = bundle.getString("AUTHOR");
		File epubFile = new File(bookFilePath);
		if (!epubFile.exists()) {
			Toast.makeText(activity, "文件不存在", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// One record file per book, e.g. bookId 42 gives files/record/book42.txt.
		recordFilePath = EpubReadActivity.this.getFilesDir()
				+ "/record/book" + bookId + ".txt";
		currentPageBean = PreferencesUtil.loadBookPage(recordFilePath);
		// The unzip folder sits beside the EPUB, and unzipping is skipped when the folder already
		// exists.
		unzipDirPath = new File(bookFilePath).getParent() + "/unzip/book" + bookId;
		fileHandler = new FileHandler();
		new Thread(){
			public void run() {
				try {
					File unzipDir = new File(unzipDirPath);
					if (!unzipDir.exists()) {
						ZipCommon.unzip(new File(bookFilePath), new File(unzipDirPath));
					}
					// Parsed on the worker thread; the result reaches the main thread through
					// message 4103.
					bookBean = XmlPullPaeserUtil.parseBook(unzipDirPath);
					Message obtainMessage = dataHandler.obtainMessage();
					obtainMessage.what = 4103;
					obtainMessage.obj = bookBean;
					dataHandler.sendMessage(obtainMessage);
				} catch (IOException e) {
					e.printStackTrace();
					// 解压失败时提示并关闭,不再发出显示与分页的消息
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, "文件打开失败", Toast.LENGTH_LONG).show();
							finish();
						}
					});
					return;
				}
				// Reached only after a successful parse. Message 0 hides the progress bar and sets
				// the title, and message 100 starts page counting one second later.
				uiHandler.sendEmptyMessage(0);
				uiHandler.sendEmptyMessageDelayed(100,1000);
			};
		}.start();
	}

	private FileHandler fileHandler;
	/**
	 * Message 100 disables the menu and counts pages for bookBean; any other code ends the loading
	 * display.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				outUIView.setHandleAble(false);
				countWebView.loadBook(bookBean);
				break;
			default:
				findViewById(R.id.at_epub_progressbar).setVisibility(View.GONE);
				outUIView.setBookEpubTitle(bookBean.docTitle);
				break;
			}
		};
	};
	private Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Installs chapter keys, beans and link paths, and gives the catalog to the overlay.
			case 4103:
				LocalBookBean parsedBook = (LocalBookBean) msg.obj;
				htmlKeys = parsedBook.htmlKeys;
				htmlBeans = parsedBook.htmlsById;
				hrefToIdref = parsedBook.idToPath;
				outUIView.setMuluDatas(parsedBook.catalog);
				pageCount = htmlKeys == null ? 0 : htmlKeys.size();
				// Posted so that pagination starts after this message, opening the saved chapter
				// or chapter 0.
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						int currentIndex = currentPageBean == null ? 0 : currentPageBean.page;
						webViewGroup.setPagination(currentIndex, pageCount);
					}
				});
				break;
			}
		}
	};

	private CountWebView.ICountListener countListener = new CountWebView.ICountListener() {
		
		@Override
		public void onPageCounted(final int pageCount) {
			// Moves the overlay update onto the UI thread before touching the view.
			EpubReadActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					outUIView.setReadProgress(0, pageCount);
				}
			});
		}
		
		@Override
		public void onCountFinished(List<PageBean> pageBeans) {
			for(PageBean pb : pageBeans){
				Log.e("ww", "pb.." + pb.toString());
			}
			// Stores the counts every page calculation reads, and makes the menu usable again
			// after a recount.
			outUIView.setPageCounts(pageBeans);
			outUIView.setHandleAble(true);
			if(pageBeans != null && pageBeans.size() > webViewGroup.getCurScreen()){
				// Rebuilds the global page from the current chapter's prePage plus the remembered
				// inner offset.
				int curPage = pageBeans.get(webViewGroup.getCurScreen()).prePage + pageOffset;
				int lastPage = pageBeans.get(pageCount - 1).prePage
						+ pageBeans.get(pageCount - 1).totalPage - 1;
				// curPage and lastPage are captured here and applied 100 ms later.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						outUIView.setReadProgress(curPage, lastPage);
					}
				}, 100);
			}
		}
	};
	/** 绘制内容时暂时无用 */
	private boolean loaded = false;
	/** 内容书籍页码正在同步状态 */
	private Boolean pageSyncEnabled = true;
	/** 当前webview显示页面的背景色 */
	private String bgColor = "#E0E0E0";
	/** 每次退出时，更新此值 */
	private LocalBookPageBean currentPageBean = null;

	@Override
	protected void onStop() {
		super.onStop();

		Intent intent = new Intent();
		// Sent as the float's string form, e.g. "33.3".
		final String lastPercent = readProgress + "";
		intent.putExtra("bookName", bookName);
		intent.putExtra("author", author);
		intent.putExtra("coverImgURL", coverImgUrl);
		intent.putExtra("readpercent", lastPercent);
		intent.putExtra("noteCount", 0);
		intent.putExtra("lastReadTime", System.currentTimeMillis());
		// The reading summary goes out on every stop, not only when finishing; noteCount is always
		// 0.
		intent.setAction("reader.broadcast.boradcastFilter");
		sendBroadcast(intent);
	}
}
