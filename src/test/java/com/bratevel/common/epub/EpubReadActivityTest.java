package com.bratevel.common.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.common.epub.bean.LocalBookBean;
import com.bratevel.common.epub.bean.LocalBookPageBean;
import com.bratevel.common.epub.test.EpubReadActivity;
import com.bratevel.common.epub.util.PreferencesUtil;
import com.bratevel.common.epub.util.XmlPullPaeserUtil;
import com.bratevel.common.epub.view.MySeekBar;
import com.bratevel.common.epub.view.MyWebPageView;
import com.bratevel.common.epub.view.MyWebView;
import com.bratevel.common.epub.view.MyWebViewGroup;
import com.bratevel.common.epub.view.OutUIView;
import com.bratevel.epublibrary.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.HaveReadDBBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** EpubReadActivity with the EPUB library, on an EPUB the test writes (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class EpubReadActivityTest {
	/**
	 * A fresh folder is made for each test and deleted afterwards; epub() always writes the same
	 * book.epub there, so a second call replaces the first file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by each call to open, so it controls the activity opened most recently; one test uses it
	 * to drive the lifecycle through to destroy.
	 */
	private ActivityController<EpubReadActivity> controller;

	/** container.xml, an OPF whose spine (c2, c1, c3) is not the manifest order, an NCX, a CSS. */
	private static Map<String, String> book(String ncx) {
		// Insertion order is the order of the zip entries.
		Map<String, String> f = new LinkedHashMap<>();
		f.put("META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		// The manifest lists c1, c2, c3 but the spine lists c2, c1, c3, so anything read in
		// manifest order would show c1 first and fail the spine checks.
		f.put("OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>测试书</dc:title><dc:creator>作者</dc:creator></metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"css\" href=\"s.css\" media-type=\"text/css\"/>"
				+ "<item id=\"c1\" href=\"Text/c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"Text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c3\" href=\"Text/c3.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c2\"/><itemref idref=\"c1\"/><itemref idref=\"c3\"/></spine></package>");
		f.put("OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><docTitle><text>测试书</text></docTitle><navMap>" + ncx + "</navMap></ncx>");
		f.put("OEBPS/s.css", "p {margin: 0}");
		for (String c : new String[] {"c1", "c2", "c3"}) {
			// Each chapter holds a unique paragraph, text-cN, that the tests wait for, and a body
			// height attribute that the reader has to strip.
			f.put("OEBPS/Text/" + c + ".xhtml", "<html><head><title>" + c + "</title></head><body height=\"100%\"><p>text-" + c + "</p></body></html>");
		}
		return f;
	}

	private static String navPoint(String title, String src) {
		return "<navPoint><navLabel><text>" + title + "</text></navLabel><content src=\"" + src + "\"/></navPoint>";
	}

	/**
	 * The titles follow the spine, so catalogue row 0 is 第二章 and row 2 is 第三章.
	 */
	private static final String NCX = navPoint("第二章", "Text/c2.xhtml") + navPoint("第一章", "Text/c1.xhtml") + navPoint("第三章", "Text/c3.xhtml");

	private File epub() throws Exception {
		return epub(book(NCX));
	}

	private File epub(Map<String, String> files) throws Exception {
		File file = new File(tmp.getRoot(), "book.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (Map.Entry<String, String> e : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				// UTF-8 keeps the Chinese titles intact; the entries use ZipOutputStream's default
				// DEFLATED method.
				zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	private File unzipped(Map<String, String> files) throws Exception {
		File dir = tmp.newFolder();
		for (Map.Entry<String, String> e : files.entrySet()) {
			File f = new File(dir, e.getKey());
			// Creates nested folders such as OEBPS/Text before writing.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), e.getValue().getBytes(StandardCharsets.UTF_8));
		}
		return dir;
	}

	private EpubReadActivity open(String path) {
		// BOOKID 7 shows up again in the base URL of the unpacked book and in the name of the
		// record file that the tests check.
		Intent intent = new Intent(app, EpubReadActivity.class).putExtra("FILE_PATH", path).putExtra("BOOKID", "7")
				.putExtra("NAME", "测试书").putExtra("AUTHOR", "作者").putExtra("IMG_URL", "http://127.0.0.1:8082/c.png");
		// setup() takes the activity through create, start and resume and makes it visible, which
		// starts loading the book.
		controller = Robolectric.buildActivity(EpubReadActivity.class, intent).setup();
		return controller.get();
	}

	/** Runs the main looper (and the reader's worker threads) until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs at most 500 rounds. Each round advances the looper clock by 50 ms, running the
		// tasks that fall due, then sleeps 10 ms of real time so worker threads can progress; that
		// allows 25 s of looper time before the AssertionError.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private static MyWebViewGroup group(EpubReadActivity a) {
		// Both lookups take the first child of a fixed container: the page group here, and the
		// menu view below.
		return (MyWebViewGroup) ((ViewGroup) a.findViewById(R.id.at_epub_content_rl)).getChildAt(0);
	}

	private static OutUIView outUi(EpubReadActivity a) {
		return (OutUIView) ((ViewGroup) a.findViewById(R.id.at_epub_menu_rl)).getChildAt(0);
	}

	private static String loaded(WebView w) {
		// Returns an empty string when nothing has been loaded yet, so contains() checks simply
		// fail and get retried.
		return shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	/** Lets the chapter loads (and the neighbours' loads a second later) finish; screen i must show the chapter. */
	private static MyWebView chapter(EpubReadActivity a, int screen, String text) throws Exception {
		final MyWebView w = group(a).getPageView(screen).getMyWebView();
		// 25 steps of 100 ms give 2.5 s of looper time, which covers the neighbours' loads, before
		// waiting for the wanted text.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		waitFor(() -> loaded(w).contains(text));
		return w;
	}

	/** What the page's openUrl() reports: its width, here so many screens. */
	private static void reportPages(EpubReadActivity a, WebView w, int pages) {
		// The URL gives the content width in dp: the width in pixels divided by the density and
		// rounded, times the number of pages. Example: 1080 px at density 3 is 360 dp, so 3 pages
		// report width=1080.
		int widthDp = Math.round(a.getResources().getDisplayMetrics().widthPixels / a.getResources().getDisplayMetrics().density);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "openurl://width=" + pages * widthDp);
	}

	/** CountWebView measures every chapter in spine order; the pages are 3, 2 and 4. */
	private static void countPages(EpubReadActivity a) throws Exception {
		// Each report is given only after the matching chapter's text has loaded into the counting
		// view.
		final WebView count = (WebView) a.findViewById(R.id.cwebview);
		String[] texts = {"text-c2", "text-c1", "text-c3"};
		// 3 + 2 + 4 pages make the 9-page book.
		int[] pages = {3, 2, 4};
		for (int i = 0; i < 3; i++) {
			final String text = texts[i];
			waitFor(() -> loaded(count).contains(text));
			reportPages(a, count, pages[i]);
		}
		waitFor(() -> outUi(a).getPageCounts() != null);
		// Extra looper time lets the work queued after the counts arrive run to completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at one point and one instant make a tap with no movement. In these tests,
		// taps near the right edge move forward and taps at x 5 move back.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A quick swipe along one line, dx pixels every 10 ms. */
	private static void fling(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// Starts at x 500, y 5; a dx of -100 moves to 400 after 10 ms and to 300 after 20 ms, with
		// y unchanged.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500 + dx, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500 + 2 * dx, 5, 0));
	}

	/** Whether the group takes over a drag of dx pixels from its page. */
	private static boolean drag(ViewGroup g, float dx) {
		long t = SystemClock.uptimeMillis();
		// Calling onInterceptTouchEvent directly returns the group's decision instead of routing
		// the event; the DOWN sets the start point from which the MOVE is measured.
		g.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 5, 0));
		return g.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500 + dx, 5, 0));
	}

	@Test
	public void opensTheEpubInSpineOrderWithCssAndScript() throws Exception {
		EpubReadActivity a = open(epub().getPath());
		// Screen 0 holds the first chapter in the spine, c2.
		MyWebView first = chapter(a, 0, "text-c2");
		String html = loaded(first);
		// The column width is the screen width in dp written as a float, for example 360.0px.
		assertTrue(html.contains("column-width: " + (float) Math.round(a.getResources().getDisplayMetrics().widthPixels
				/ a.getResources().getDisplayMetrics().density) + "px"));
		assertTrue(html.contains("function openUrl()") && html.contains("commonCSSRule('body', 'font-size:18px')"));
		// The injected script must sit inside the head, and the body's height attribute must be
		// gone.
		assertTrue(!html.contains("height=\"100%\"") && html.indexOf("function openUrl()") < html.indexOf("</head>"));
		// The base URL points at the unpacked OEBPS folder, so relative links such as s.css
		// resolve.
		assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().baseUrl.endsWith("/unzip/book7/OEBPS/"));
		// Screen 1 is preloaded with the next chapter in the spine.
		chapter(a, 1, "text-c1");
		assertEquals("测试书", ((TextView) a.findViewById(R.id.epub_name_tv)).getText().toString());
		// The page's width report gives the chapter's page count.
		reportPages(a, first, 3);
		// The page count follows from the width report alone.
		assertEquals(3, first.getTotalPage());
	}

	@Test
	public void missingFileShowsMessageAndCloses() {
		EpubReadActivity a = open(new File(tmp.getRoot(), "none.epub").getPath());
		// A missing file fails during setup, with no waiting needed.
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void damagedFileShowsMessageAndCloses() throws Exception {
		// A download cut short inside the package file.
		File file = epub();
		byte[] bytes = Files.readAllBytes(file.toPath());
		// ISO-8859-1 maps each byte to one char, so the index is a byte offset; cutting there
		// drops the rest of the archive, including its central directory.
		int cut = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("OEBPS/content.opf") + 40;
		Files.write(file.toPath(), Arrays.copyOf(bytes, cut));
		EpubReadActivity a = open(file.getPath());
		// The failure is found by background work, so the test waits for the activity to finish.
		waitFor(a::isFinishing);
		assertEquals("文件打开失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void turnsPagesAndChaptersAndOpensTheCatalogue() throws Exception {
		EpubReadActivity a = open(epub().getPath());
		MyWebView w = chapter(a, 0, "text-c2");
		reportPages(a, w, 2);
		int width = a.getResources().getDisplayMetrics().widthPixels;
		// With 2 pages, the first forward tap reaches page index 1, the last page.
		tap(w, width - 5, 5);
		assertEquals(1, w.getCurrentPage());
		tap(w, width - 5, 5); // past the chapter's last page: next chapter
		assertEquals(1, group(a).getCurScreen());
		chapter(a, 1, "text-c1");
		// The up and next buttons move between chapter screens.
		a.findViewById(R.id.epub_up_tv).performClick();
		assertEquals(0, group(a).getCurScreen());
		a.findViewById(R.id.epub_next_tv).performClick();
		assertEquals(1, group(a).getCurScreen());
		// Catalogue: NCX titles in spine order; a row opens its chapter and closes the drawer.
		outUi(a).setMenuVisible(true);
		// The menu is made visible first, and only then is its catalogue button clicked.
		a.findViewById(R.id.epub_mulu_tv).performClick();
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.dl_drawerlayout);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		ListView list = (ListView) a.findViewById(R.id.mulu_bookmark_lv);
		// The tabs switch the list between the bookmarks (none yet) and the catalogue.
		a.findViewById(R.id.bookmark_tv).performClick();
		assertEquals(0, list.getAdapter().getCount());
		a.findViewById(R.id.mulu_tv).performClick();
		// The row is built straight from the adapter and clicked on its own, so the row's own
		// click handler has to open the chapter.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("第三章", ((TextView) row.findViewById(R.id.item_name_tv)).getText().toString());
		row.performClick();
		assertEquals(2, group(a).getCurScreen());
		chapter(a, 2, "text-c3");
		// Opening a chapter from the catalogue also hides the menu.
		assertTrue(!outUi(a).isMenuVisible());
	}

	@Test
	public void swipesTurnPagesInsideAChapterAndChaptersAtItsEdges() throws Exception {
		EpubReadActivity a = open(epub().getPath());
		MyWebView w = chapter(a, 0, "text-c2");
		reportPages(a, w, 3);
		// The tap moves from page 0 to page 1 of 3.
		tap(w, a.getResources().getDisplayMetrics().widthPixels - 5, 5);
		// A middle page has pages on both sides, so the group leaves drags either way to the chapter.
		MyWebPageView page = group(a).getPageView(0);
		assertTrue(page.hasPreviousPage() && page.hasNextPage());
		// A negative dx is a drag to the left.
		assertTrue(!drag(group(a), -50) && !drag(group(a), 50));
		// A quick swipe with no vertical movement turns to the last page; a drag left from there goes to the next chapter.
		fling(w, -100);
		// A single fling moves by one page, from page 1 to page 2.
		assertEquals(2, w.getCurrentPage());
		assertTrue(page.hasPreviousPage() && !page.hasNextPage());
		// On the last page the group takes a leftward drag for the chapter change, while a
		// rightward drag stays with the page.
		assertTrue(drag(group(a), -50) && !drag(group(a), 50));
	}

	@Test
	public void goingBackAChapterReturnsItsLastPageAsProgress() throws Exception {
		EpubReadActivity a = open(epub().getPath());
		chapter(a, 0, "text-c2");
		countPages(a); // chapters start at pages 1, 4 and 6 of 9
		a.findViewById(R.id.epub_next_tv).performClick();
		tap(chapter(a, 1, "text-c1"), 5, 5); // back from the chapter's first page: the last page of the one before
		// Back on screen 0, at c2's third and last page, which is page 3 of the book.
		assertEquals(0, group(a).getCurScreen());
		TextView progress = (TextView) a.findViewById(R.id.epub_progress_tv);
		assertEquals("3/9", progress.getText().toString());
		a.findViewById(R.id.change_larger_tv).performClick();
		countPages(a); // the recount after a font change keeps the place
		assertEquals("3/9", progress.getText().toString());
		a.findViewById(R.id.epub_back_iv).performClick();
		// The result progress is 3 / 9 as a percentage with one decimal, so 33.333… gives 33.3;
		// the zero delta requires exactly that float.
		assertEquals(33.3f, shadowOf(a).getResultIntent().getFloatExtra("readerProgress", -1), 0);
	}

	@Test
	public void anEmptyChapterCountsAsNoPages() throws Exception {
		Map<String, String> f = book(NCX);
		// An empty c1 never shows text-c1 in the counting view, so only c2 and c3 get reports.
		f.put("OEBPS/Text/c1.xhtml", "");
		EpubReadActivity a = open(epub(f).getPath());
		final WebView count = (WebView) a.findViewById(R.id.cwebview);
		waitFor(() -> loaded(count).contains("text-c2"));
		reportPages(a, count, 3);
		waitFor(() -> loaded(count).contains("text-c3"));
		reportPages(a, count, 4);
		waitFor(() -> outUi(a).getPageCounts() != null);
		// Index 1 is c1 in spine order.
		assertEquals(0, outUi(a).getPageCounts().get(1).totalPage);
		// prePage is the chapter's first book page, counted from 1: the 3 pages of c2 plus the 0
		// of c1, plus 1, give 4.
		assertEquals(4, outUi(a).getPageCounts().get(2).prePage);
	}

	@Test
	public void seekBarMapsTheBookPageToChapterAndPage() throws Exception {
		EpubReadActivity a = open(epub().getPath());
		chapter(a, 0, "text-c2");
		countPages(a); // chapters start at pages 1, 4 and 6 of 9
		MySeekBar bar = (MySeekBar) a.findViewById(R.id.epub_read_sb);
		// A bar 1000 px wide makes the tap's x a per-mille position, so 600 is 60 %.
		bar.layout(0, 0, 1000, 30);
		tap(bar, 600, 15); // 60 % of 9 pages: page 5 = the 2nd page of the 2nd chapter
		assertEquals("5/9", ((TextView) a.findViewById(R.id.epub_progress_tv)).getText().toString());
		// Page 5 falls in the chapter that covers pages 4 and 5, which is screen 1, at page index
		// 1.
		assertEquals(1, group(a).getCurScreen());
		assertEquals(1, chapter(a, 1, "text-c1").getCurrentPage());
	}

	@Test
	public void settingsChangeThePagesAndAreKept() throws Exception {
		EpubReadActivity a = open(epub().getPath());
		MyWebView w = chapter(a, 0, "text-c2");
		countPages(a);
		// Preference values are set directly so that the buttons start from known sizes.
		PreferencesUtil.saveFontSize(a, 30);
		a.findViewById(R.id.change_larger_tv).performClick();
		PreferencesUtil.saveFontSize(a, 15);
		a.findViewById(R.id.change_small_tv).performClick();
		// Shrinking from 15 leaves 15, so 15 is the lower end here; growing then adds 1.
		assertEquals(15, PreferencesUtil.getFontSize(a));
		a.findViewById(R.id.change_larger_tv).performClick();
		assertEquals(16, PreferencesUtil.getFontSize(a));
		assertEquals("16", ((TextView) a.findViewById(R.id.text_size_tv)).getText().toString());
		// The page receives the new line height through a changeLine script call after the size
		// change.
		assertEquals("javascript:changeLine(24.0)", shadowOf(w).getLastLoadedUrl());
		countPages(a); // a new count follows each change
		a.findViewById(R.id.jianju_two_tv).performClick();
		// This spacing button stores 2.0 as line_space in the font preferences.
		assertEquals(2.0f, app.getSharedPreferences("font", 0).getFloat("line_space", 0), 0);
		assertEquals("javascript:changeLine(32)", shadowOf(w).getLastLoadedUrl());
		a.findViewById(R.id.ll_read_bg_yellow).performClick();
		View content = a.findViewById(R.id.at_epub_parant_rl);
		assertEquals(a.getResources().getColor(R.color.read_bg_yellow), ((ColorDrawable) content.getBackground()).getColor());
		a.findViewById(R.id.bt_night_mode).performClick();
		// Night mode is stored together with its text colour, and the colour is pushed to the page
		// by script.
		assertTrue(app.getSharedPreferences("epubReadModel", 0).getBoolean("readmodel_value", false));
		assertEquals("#cccccc", app.getSharedPreferences("readcolor", 0).getString("readcolor_value", null));
		assertEquals("javascript:changeColor('html, body, div, p, a, span, h1, h2, h3', '#cccccc','true')", shadowOf(w).getLastLoadedUrl());
		assertEquals(a.getResources().getColor(R.color.read_night_content_bg), ((ColorDrawable) content.getBackground()).getColor());
		// Opened again, the chapters come with the kept settings.
		String html = loaded(chapter(open(epub().getPath()), 0, "text-c2"));
		// A second activity over the same file must build its chapters from the stored settings;
		// the first activity, a, is still used afterwards.
		assertTrue(html.contains("font-size:16px") && html.contains("'#cccccc','true'") && html.contains("line-height: 32px"));
		// Back to day mode, the top bar loses the night cover too.
		a.findViewById(R.id.bt_night_mode).performClick();
		// The top bar's cover colour is checked on the first activity.
		assertEquals(a.getResources().getColor(R.color.read_day_cover), ((ColorDrawable) a.findViewById(R.id.epub_top_ll).getBackground()).getColor());
	}

	@Test
	public void leavingSavesThePositionAndTheReadRecord() throws Exception {
		EpubReadActivity a = open(epub().getPath());
		chapter(a, 0, "text-c2");
		a.findViewById(R.id.epub_next_tv).performClick();
		MyWebView w = chapter(a, 1, "text-c1");
		reportPages(a, w, 3);
		tap(w, a.getResources().getDisplayMetrics().widthPixels - 5, 5);
		a.findViewById(R.id.epub_back_iv).performClick();
		// The record is read only after the activity has been taken through to destroy.
		controller.pause().stop().destroy();
		// The record file lives under files/record and is named after BOOKID.
		LocalBookPageBean saved = PreferencesUtil.loadBookPage(a.getFilesDir() + "/record/book7.txt");
		// Both values are 1 because the reader is on screen 1 at page index 1.
		assertEquals(1, saved.page);
		assertEquals(1, saved.cPage);
		// Runs whatever is still queued on the main looper before the database is queried.
		shadowOf(Looper.getMainLooper()).idle();
		List<HaveReadDBBean> read = MyApplication.getInstance().getDbUtils().findAll(Selector.from(HaveReadDBBean.class));
		assertEquals("测试书", read.get(0).getBookName());
		// Opened again: the same chapter, at the same page.
		EpubReadActivity again = open(epub().getPath());
		// Restoring happens asynchronously, so the test waits for screen 1.
		waitFor(() -> group(again).getCurScreen() == 1);
		assertEquals(1, chapter(again, 1, "text-c1").getCurrentPage());
		chapter(again, 2, "text-c3"); // the next chapter, the last, is loaded too
	}

	@Test
	public void parserReadsEpub3NavAndRebuildsACatalogueThatDiffersFromTheSpine() throws Exception {
		// EPUB 3: the nav document is the catalogue, not a chapter.
		Map<String, String> f = book("");
		// The manifest loses the NCX item and gains a nav document with the nav property, while
		// the spine still names toc=ncx, which now matches nothing.
		f.put("OEBPS/content.opf", f.get("OEBPS/content.opf").replace("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>",
				"<item id=\"nav\" href=\"Text/nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"));
		f.put("OEBPS/Text/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><nav><ol><li><a href=\"c2.xhtml\">二</a></li>"
				+ "<li><a href=\"c1.xhtml\">一</a></li><li><a href=\"c3.xhtml\">三</a></li></ol></nav></body></html>");
		LocalBookBean book = XmlPullPaeserUtil.parseBook(unzipped(f).getPath());
		// htmlKeys holds the chapter ids in spine order, and the nav document is not among the 3
		// chapters.
		assertEquals("[c2, c1, c3]", book.htmlKeys.toString());
		assertEquals(3, book.htmlsById.size());
		assertEquals("三", book.catalog.get(2).title);
		// Catalogue sources carry the full path, ending in OEBPS/Text/c3.xhtml.
		assertTrue(book.catalog.get(2).src.endsWith("OEBPS/Text/c3.xhtml"));
		// A spine that lists the nav document too: it is no chapter.
		f.put("OEBPS/content.opf", f.get("OEBPS/content.opf").replace("<spine toc=\"ncx\">", "<spine toc=\"ncx\"><itemref idref=\"nav\"/>"));
		book = XmlPullPaeserUtil.parseBook(unzipped(f).getPath());
		// The spine order stays the same, with the nav document left out of the chapters.
		assertEquals("[c2, c1, c3]", book.htmlKeys.toString());
		assertEquals("二", book.catalog.get(0).title);
		// An NCX with fewer entries than the spine: one entry per spine item, untitled where missing.
		book = XmlPullPaeserUtil.parseBook(unzipped(book(navPoint("第三章", "Text/c3.xhtml") + navPoint("第二章", "Text/c2.xhtml"))).getPath());
		// The NCX lists only c3 and c2, in that order, yet the catalogue follows the spine,
		// matching titles to spine items by source and not by their position in the NCX.
		assertEquals(3, book.catalog.size());
		assertEquals("第二章", book.catalog.get(0).title);
		assertEquals("未命名", book.catalog.get(1).title);
		assertEquals("第三章", book.catalog.get(2).title);
	}
}
