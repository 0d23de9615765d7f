/*
 * Robolectric tests that start CurlActivity with the extras the bookshelf sends, then check what
 * the reader shows, records and releases. makePdf writes PDFs whose page i is one solid rectangle
 * in colour(i), so waitShown can prove a page was rendered from the file by reading the centre
 * pixel of its bitmap. open builds the screen through setup. openAndShow then waits for the reader
 * view to be added and takes it and the menu view. waitFor drives the main looper while letting
 * background work run. The helpers set controller, activity, reader and menu, and replace them
 * whenever a test opens another file or rebuilds the screen.
 */
package com.telnorel.zhg.reader.pdf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.HaveReadDBBean;
import com.telnorel.zhg.reader.pdf.activity.CurlActivity;
import com.telnorel.zhg.reader.pdf.view.PDFOutUIView;
import com.telnorel.zhg.reader.pdf.view.PDFReaderViewBase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The PDF reader as the bookshelf starts it, on PDFs made here with PDFBox (page i filled with colour(i)). */
@RunWith(RobolectricTestRunner.class)
public class CurlActivityTest {

    /**
     * Set by open, and directly in the closing test; tearDown uses it to end whatever screen is
     * still alive.
     */
    private ActivityController<CurlActivity> controller;
    private CurlActivity activity;
    /**
     * Null until openAndShow, or the rebuild in the rotation test, sets it; shown and touch
     * dereference it.
     */
    private PDFReaderViewBase reader;
    private PDFOutUIView menu;

    @After
    public void tearDown() {
        // A screen the test has already destroyed is left alone. A test that ended its screen
        // itself, or called tearDown before opening a second file, is not driven through destroy
        // twice.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Red rises by 20 and green falls by 10 a page, so pages 0 to 12, the ones waitShown checks,
     * get distinct colours with each component in 0..255; page 2, for example, is rgb(40, 180,
     * 90).
     */
    private static int colour(int page) {
        return Color.rgb(20 * page, 200 - 10 * page, 90);
    }

    /** A PDF of the given pages; with outline, entries "第一章" → page 0 and "第二章" → page 2. */
    private static File makePdf(String name, int pages, boolean outline) throws Exception {
        // A file of the same name is overwritten, so each call writes a fresh file in the app's
        // cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        PDDocument doc = new PDDocument();
        for (int i = 0; i < pages; i++) {
            // 300 × 400 points; the rectangle filled below covers the whole page, so the centre of
            // any rendering, at any scale, carries the page's colour.
            PDPage page = new PDPage(new PDRectangle(300, 400));
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            int c = colour(i);
            // Splits the packed Android colour back into its three 0..255 components for PDFBox.
            cs.setNonStrokingColor(Color.red(c), Color.green(c), Color.blue(c));
            cs.addRect(0, 0, 300, 400);
            cs.fill();
            cs.close();
        }
        if (outline) {
            PDDocumentOutline root = new PDDocumentOutline();
            String[] titles = {"第一章", "第二章"};
            for (int i = 0; i < 2; i++) {
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle(titles[i]);
                PDPageFitDestination dest = new PDPageFitDestination();
                // Entries point at page 2 × i, that is index 0 and index 2, which the catalogue
                // test expects to be labelled 1 and 3.
                dest.setPage(doc.getPage(2 * i));
                item.setDestination(dest);
                root.addLast(item);
            }
            doc.getDocumentCatalog().setDocumentOutline(root);
        }
        doc.save(file);
        doc.close();
        return file;
    }

    /**
     * PAGE 0 asks for the first page; NAME and AUTHOR are what the progress tests later find in
     * the HaveRead row.
     */
    private void open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurlActivity.class);
        intent.putExtra("PAGE", 0);
        intent.putExtra("FILE_PATH", file.getPath());
        intent.putExtra("TYPE", "pdf");
        intent.putExtra("BOOKID", "b1");
        intent.putExtra("NAME", "测试期刊");
        intent.putExtra("AUTHOR", "作者");
        intent.putExtra("IMG_URL", "http://127.0.0.1:8082/cover.png");
        // setup drives the screen through create, start, resume and being made visible.
        controller = Robolectric.buildActivity(CurlActivity.class, intent).setup();
        activity = controller.get();
    }

    private void openAndShow(File file) throws Exception {
        open(file);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The reader view only appears in act_curl_content_ll once the file has been
                // opened, so its presence is polled rather than assumed after setup.
                return ((ViewGroup) activity.findViewById(R.id.act_curl_content_ll)).getChildCount() > 0;
            }
        });
        reader = (PDFReaderViewBase) ((ViewGroup) activity.findViewById(R.id.act_curl_content_ll)).getChildAt(0);
        // Both casts fail if the first child of either container is of another type.
        menu = (PDFOutUIView) ((ViewGroup) activity.findViewById(R.id.at_pdf_menu_rl)).getChildAt(0);
        waitShown(0);
    }

    /** Runs the main looper and lets the reader's background threads work until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round advances the paused main looper's clock by 20 ms and runs what fell due, then
        // sleeps 5 ms of real time so worker threads can post. 300 rounds give 6 s of looper time
        // before the test fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(5);
        }
        fail("timed out");
    }

    private boolean shown(int page) {
        // The holder returned for page -1 is taken as the value for nothing rendered: a page
        // counts as shown only once it is current and its holder is some other object.
        return reader.getCurentPage() == page && reader.getPageHolder(page) != reader.getPageHolder(-1);
    }

    /** Waits until the page is current and rendered, and checks its pixels came from the file. */
    private void waitShown(final int page) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(page);
            }
        });
        android.graphics.Bitmap bm = reader.getPageHolder(page).getBitmap();
        // The centre pixel must be exactly colour(page), which a blank page or one with the wrong
        // number would not match.
        assertEquals(colour(page), bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2));
    }

    private void touch(int action, float x, long downTime, long time) {
        // Every event is at the reader's vertical middle with metaState 0; events that share a
        // downTime form one gesture.
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, reader.getHeight() / 2f, 0);
        reader.dispatchTouchEvent(e);
        e.recycle();
    }

    private void tap(float x) {
        // Down and up come 50 ms apart at the same x, so no movement is seen.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, t, t);
        touch(MotionEvent.ACTION_UP, x, t, t + 50);
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this also checks that the
        // view is wired.
        assertTrue(activity.findViewById(id).performClick());
    }

    @Test
    public void opensPdfFromFile_unreadableFileShowsMessageAndCloses() throws Exception {
        openAndShow(makePdf("book.pdf", 4, true));
        assertEquals(4, reader.getTotalPage());
        assertEquals("测试期刊", ((TextView) activity.findViewById(R.id.pdf_book_name)).getText().toString());
        // Ends the first screen, so open can replace controller and activity with the screen for
        // the bad file.
        tearDown();

        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.pdf");
        FileOutputStream out = new FileOutputStream(bad);
        // Nine ASCII bytes with no PDF header, so the opening must fail.
        out.write("not a pdf".getBytes());
        out.close();
        open(bad);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("请重新下载！", ShadowToast.getTextOfLatestToast());
        assertEquals(10001, shadowOf(activity).getResultCode());
    }

    @Test
    public void tapAndDragTurnPages_doubleTapZooms() throws Exception {
        openAndShow(makePdf("book.pdf", 4, false));
        float w = reader.getWidth();
        assertTrue(w > 0);
        tap(0.1f * w); // no page before the first
        // A tap in the right band turns forward.
        tap(0.9f * w);
        waitShown(1);
        long t = SystemClock.uptimeMillis();
        // Down at 90 % of the width, a move to 50 % and up at 30 %, all within 100 ms: a leftward
        // drag, expected to turn forward to page 2.
        touch(MotionEvent.ACTION_DOWN, 0.9f * w, t, t);
        touch(MotionEvent.ACTION_MOVE, 0.5f * w, t, t + 50);
        touch(MotionEvent.ACTION_UP, 0.3f * w, t, t + 100);
        waitShown(2);
        tap(0.1f * w);
        waitShown(1);
        // The menu's page index must follow the reader's page.
        assertEquals(1, menu.getCurrentPageIndex());

        assertFalse(reader.isZoomed());
        t = SystemClock.uptimeMillis();
        // Two taps at the centre, the second down coming 80 ms after the first up. They are read
        // as a double tap, which zooms instead of showing the menu as the single centre tap in
        // seekBarGoesToPage does.
        touch(MotionEvent.ACTION_DOWN, w / 2, t, t);
        touch(MotionEvent.ACTION_UP, w / 2, t, t + 20);
        touch(MotionEvent.ACTION_DOWN, w / 2, t + 100, t + 100);
        touch(MotionEvent.ACTION_UP, w / 2, t + 100, t + 120);
        assertTrue(reader.isZoomed());
    }

    @Test
    public void catalogueFromOutlineGoesToItsPage_noOutlineShowsMessage() throws Exception {
        openAndShow(makePdf("book.pdf", 4, true));
        // The menu is opened first, before the catalogue button is pressed.
        menu.setMenuVisible(true);
        click(R.id.bt_catalog);
        ListView list = (ListView) activity.findViewById(R.id.lv_catalog);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second outline entry. Its page label is 3 because makePdf pointed it at
        // index 2 and the list counts from 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("· 第二章", ((TextView) row.findViewById(R.id.tv_pdf_catalog_name)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_pdf_page_index)).getText().toString());
        list.performItemClick(row, 1, 1);
        waitShown(2);
        click(R.id.tv_next_chapter); // counts on from the catalogue's page
        waitShown(3);
        tearDown();

        openAndShow(makePdf("plain.pdf", 2, false));
        // The second file has no outline; the info view must carry the message without the
        // catalogue being opened.
        TextView info = (TextView) activity.findViewById(R.id.tv_catalog_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("暂无目录信息", info.getText().toString());
    }

    @Test
    public void previousNextPage_labelFollows_pageOutOfRangeIgnored() throws Exception {
        openAndShow(makePdf("book.pdf", 2, false));
        // The label reads the current page counted from 1, a slash, then the total.
        TextView progress = (TextView) activity.findViewById(R.id.pdf_progress_tv);
        click(R.id.tv_next_chapter);
        waitShown(1);
        assertEquals("2/2", progress.getText().toString());
        click(R.id.tv_next_chapter); // on the last page: stays there
        assertEquals("2/2", progress.getText().toString());
        // An index below zero must leave the page as it was; 200 ms of looper time lets any posted
        // turn run before the check.
        activity.gotoPage(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, reader.getCurentPage());
        // Goes back one page here.
        click(R.id.tv_last_chapter);
        waitShown(0);
        assertEquals("1/2", progress.getText().toString());
    }

    @Test
    public void seekBarGoesToPage() throws Exception {
        openAndShow(makePdf("book.pdf", 4, false));
        // a tap in the middle band shows the menu with the seek bar
        tap(reader.getWidth() / 2f);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return menu.getMenuVisibleStatus() && activity.findViewById(R.id.pdf_read_sb).getWidth() > 0;
            }
        });
        View seekBar = activity.findViewById(R.id.pdf_read_sb);
        long t = SystemClock.uptimeMillis();
        // Only an UP is sent, 90 % along the bar's width at y 5; the test expects the bar to seek
        // on that event alone.
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, seekBar.getWidth() * 0.9f, 5, 0);
        seekBar.dispatchTouchEvent(up);
        waitShown(2); // 90% of 4 pages: page 3, at index 2
        assertEquals("3/4", ((TextView) activity.findViewById(R.id.pdf_progress_tv)).getText().toString());
    }

    @Test
    public void nightModeDimsScreen_rotationKeepsPage() throws Exception {
        openAndShow(makePdf("book.pdf", 2, false));
        click(R.id.bt_night_mode);
        // Night mode sets the window brightness to 30/255; a second press restores 80/255.
        assertEquals(30 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        click(R.id.bt_night_mode);
        assertEquals(80 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        click(R.id.tv_next_chapter);
        waitShown(1);
        click(R.id.bt_screen_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // the rotated screen is built anew and opens at the page it was on
        controller.recreate();
        // recreate gives a new activity instance, so the field must be read again.
        activity = controller.get();
        // Cleared so nothing touches the old screen's view; the wait below does not use it.
        reader = null;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) activity.findViewById(R.id.act_curl_content_ll)).getChildCount() > 0;
            }
        });
        reader = (PDFReaderViewBase) ((ViewGroup) activity.findViewById(R.id.act_curl_content_ll)).getChildAt(0);
        waitShown(1);
    }

    @Test
    public void leavingRecordsProgressPercentInHaveRead() throws Exception {
        openAndShow(makePdf("book.pdf", 3, false));
        activity.gotoPage(1);
        waitShown(1);
        click(R.id.iv_back_read_act);
        assertTrue(activity.isFinishing());
        // The row is looked up only after pause and stop have run on the finishing screen.
        controller.pause().stop();
        // Found by bookName, the NAME extra given in open; the author comes from the AUTHOR extra.
        HaveReadDBBean bean = MyApplication.getInstance().getDbUtils().findFirst(
                Selector.from(HaveReadDBBean.class).where("bookName", "=", "测试期刊"));
        // page 2 of 3 read: 66.666… kept to one decimal
        assertEquals("66.7", bean.getReadpress());
        assertEquals("作者", bean.getAuthor());
    }

    @Test
    public void pageCacheKeepsPagesNearTheCurrentOne() throws Exception {
        openAndShow(makePdf("long.pdf", 14, false));
        for (int page = 1; page <= 12; page++) {
            activity.gotoPage(page);
            waitShown(page);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Page 13, the neighbour of the last page visited, is waited for until it is
                // loaded too.
                return reader.getPageHolder(13) != reader.getPageHolder(-1);
            }
        });
        // by page 10 or 11 the cache held over 10 entries: pages 5 or more away went; 7..13 stay
        for (int page = 0; page < 14; page++) {
            // Page 6 is skipped because it is 5 away from page 11 but only 4 from page 10. Whether
            // it went depends on which of those two turns took the cache past 10.
            if (page != 6) assertEquals("page " + page, page > 6, reader.getPageHolder(page) != reader.getPageHolder(-1));
        }
    }

    @Test
    public void leavingForHomeKeepsTheRecordedProgress() throws Exception {
        File file = makePdf("book.pdf", 3, false);
        openAndShow(file);
        activity.gotoPage(1);
        waitShown(1);
        click(R.id.iv_back_read_act);
        controller.pause().stop().destroy();
        // The second visit opens with PAGE 0 on index 0, which openAndShow waits for. A record
        // made on stopping there would lower the figure, yet the test expects the 66.7 from the
        // first visit to stand.
        openAndShow(file);
        controller.pause().stop(); // home: the screen stops but is not finished
        HaveReadDBBean bean = MyApplication.getInstance().getDbUtils().findFirst(
                Selector.from(HaveReadDBBean.class).where("bookName", "=", "测试期刊"));
        assertEquals("66.7", bean.getReadpress());
    }

    @Test
    public void closingWhileAZoomedPageLoadsDoesNotCrash() throws Exception {
        openAndShow(makePdf("book.pdf", 2, false));
        float w = reader.getWidth();
        long t = SystemClock.uptimeMillis();
        // A double tap at the centre, as in tapAndDragTurnPages_doubleTapZooms, zooms the page.
        touch(MotionEvent.ACTION_DOWN, w / 2, t, t);
        touch(MotionEvent.ACTION_UP, w / 2, t, t + 20);
        touch(MotionEvent.ACTION_DOWN, w / 2, t + 100, t + 100);
        touch(MotionEvent.ACTION_UP, w / 2, t + 100, t + 120);
        assertTrue(reader.isZoomed());
        // a drag on the zoomed page asks for its sharp part 100 ms after the finger lifts
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, w / 2, t, t);
        touch(MotionEvent.ACTION_MOVE, w / 3, t, t + 50);
        touch(MotionEvent.ACTION_UP, w / 3, t, t + 100);
        // Back and destroy come straight after the drag, before its 100 ms delay has run.
        click(R.id.iv_back_read_act);
        controller.pause().stop().destroy();
        // 300 ms of looper time lets the delayed request fall due after the screen is destroyed;
        // the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Whether this process holds the file open. */
    private static boolean held(File file) throws Exception {
        // Each entry under /proc/self/fd is a link to a file this process has open, so the check
        // works only on Linux. Links name real paths, so the target is compared with the canonical
        // path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (java.nio.file.Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) return true;
            } catch (java.io.IOException e) {
                // closed meanwhile
            }
        }
        return false;
    }

    @Test
    public void closingReleasesTheFile_leftBeforeTheOpenEndsBuildsNoReader() throws Exception {
        File file = makePdf("book.pdf", 2, false);
        openAndShow(file);
        // While the page is shown the file is held open; after destroy it must not be.
        assertTrue(held(file));
        controller.pause().stop().destroy();
        assertFalse(held(file));

        // left at once: the file is still being opened when the screen goes
        controller = Robolectric.buildActivity(CurlActivity.class, new Intent(RuntimeEnvironment.getApplication(), CurlActivity.class)
                .putExtra("FILE_PATH", file.getPath()).putExtra("BOOKID", "b1").putExtra("NAME", "测试期刊")).create();
        activity = controller.get();
        // Back and destroy come before the looper has run, while the opening is still under way.
        activity.onBackPressed();
        controller.destroy();
        // 50 rounds of 20 ms looper time and 10 ms real sleep give the opening thread time to
        // finish and post its result.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // No reader view may be added to the destroyed screen, and the file must have been
        // released.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.act_curl_content_ll)).getChildCount());
        assertFalse(held(file));
    }
}
