/*
 * Drives EpubReaderActivity2 and EpubReaderActivity3 under Robolectric by dragging across the
 * pager view, then checks which chapter's text the WebView last loaded, its horizontal scroll and
 * the toast shown at either end of the book. For Activity2 the test sets a chapter's page count
 * through the WebView's minimum width in whole screens. For Activity3 the test plays the
 * page-finished callback and answers the paginationmode() script itself. open or open3 must run
 * first, because they fill the shared w, h, web and pager fields that forward, back, shows and
 * paginated read.
 */
package com.telnorel.zhg.reader.epub;

import static com.telnorel.zhg.reader.TestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** EpubReaderActivity2 and 3: the book's first chapter, then across its last page the book's next chapter (c2 of the EPUB). */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderActivity2Test {
    /**
     * Each test gets a fresh directory, deleted afterwards, so the generated EPUB files never meet
     * a file left by another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Screen size in pixels, read at open; every drag coordinate is a fraction of it, so the
     * gestures fit whatever display Robolectric configures.
     */
    private int w, h;
    private WebView web;
    private View pager;

    /**
     * Builds a two-chapter EPUB, starts type on it through setup() (create, start, resume) and
     * sizes the WebView to three screens by one, so for Activity2 chapter 1 counts as three pages.
     */
    private Activity open(Class<? extends Activity> type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("FILE_PATH", TestSupport.epub(tmp.newFile("b.epub"), "第一章正文", "第二章正文").getPath());
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        w = a.getResources().getDisplayMetrics().widthPixels;
        h = a.getResources().getDisplayMetrics().heightPixels;
        web = (WebView) a.findViewById(R.id.webview);
        pager = a.findViewById(R.id.pager);
        web.setMinimumWidth(3 * w);
        web.setMinimumHeight(h);
        // The first chapter must already be loaded once setup() returns; later assertions count
        // turns from its first page.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第一章正文"));
        return a;
    }

    /** Drags forward count times, running the turn animations and the reader's 1 s capture delay. */
    private void forward(int count) {
        for (int i = 0; i < count; i++) {
            // From 5 px inside the right edge to a fifth of the width is a long leftward swipe,
            // which the pager takes as a forward turn; drag reports whether the turn was accepted.
            assertTrue(drag(pager, w - 5, w / 5, h / 2));
            // 1100 ms covers the 1 s capture delay with 100 ms to spare, so the next drag starts
            // on a settled page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
    }

    @Test
    public void activity2CutsTheCaptureAndCrossesIntoTheBook() throws Exception {
        open(EpubReaderActivity2.class);
        // Lets the first page's capture run before any gesture, as every turn after it does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(drag(pager, w / 5, w - 2, h / 2));
        assertEquals("已到开头", ShadowToast.getTextOfLatestToast());
        web.setMinimumWidth(2 * w); // the next chapter measures two screens: two pages
        // Chapter 1 was sized to three pages, so two turns reach its page 3 and the third crosses
        // into chapter 2, which the width set above makes two pages.
        forward(3);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第二章正文"));
        // Reaches chapter 2's second and last page, so the next forward drag is refused.
        forward(1);
        assertFalse(drag(pager, w - 5, w / 5, h / 2));
        assertEquals("已到结尾", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activity3TurnsThroughAsManyPagesAsPaginationCounts() throws Exception {
        open(EpubReaderActivity3.class);
        ShadowWebView shadow = shadowOf(web);
        // Both chapters report three pages: two turns scroll to page 3 at scrollX 2 * w (pages sit
        // at 0, w and 2 * w), and in chapter 0 only a third turn crosses into the next chapter.
        for (int chapter = 0; chapter < 2; chapter++) {
            // the page has loaded and paginationmode() has answered: the chapter lays out in 3 pages
            shadow.getWebViewClient().onPageFinished(web, "file://");
            // The count is asked for only after the load finishes, and by exactly this script; the
            // callback below then answers it with "3".
            assertEquals("paginationmode()", shadow.getLastEvaluatedJavascript());
            shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("3");
            forward(2);
            assertEquals(2 * w, web.getScrollX());
            if (chapter == 0) {
                forward(1);
                assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("第二章正文"));
            }
        }
        // On the last page of the last chapter, a forward drag is refused.
        assertFalse(drag(pager, w - 5, w / 5, h / 2));
        assertEquals("已到结尾", ShadowToast.getTextOfLatestToast());
    }

    /** Opens type on a three-chapter EPUB. */
    private void open3(Class<? extends Activity> type) throws Exception {
        // Like open but with three chapters; it sets no minimum width, so each test sizes chapter
        // 1 before its first capture, and it asserts no first load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("FILE_PATH", TestSupport.epub(tmp.newFile("c.epub"), "第一章正文", "第二章正文", "第三章正文").getPath());
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        w = a.getResources().getDisplayMetrics().widthPixels;
        h = a.getResources().getDisplayMetrics().heightPixels;
        web = (WebView) a.findViewById(R.id.webview);
        pager = a.findViewById(R.id.pager);
        web.setMinimumHeight(h);
    }

    private void back(int count) {
        for (int i = 0; i < count; i++) {
            // The mirror of a forward drag, from a fifth of the width to 2 px inside the right
            // edge, which the pager takes as a turn back.
            assertTrue(drag(pager, w / 5, w - 2, h / 2));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
    }

    private boolean shows(String text) {
        // The data last passed to loadDataWithBaseURL is the chapter now shown, so this tells
        // which chapter the reader is in.
        return shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text);
    }

    /** EpubReaderActivity3: the loaded chapter has finished and paginationmode() counts its pages. */
    private void paginated(String pages) {
        // Fires the WebViewClient's page-finished callback and then answers the script it
        // evaluated with pages as a string, the form evaluateJavascript hands back.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file://");
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(pages);
    }

    @Test
    public void activity2KeepsAPartPageStepsBackToEachChaptersLastPageAndUndoesAnAbandonedCrossing() throws Exception {
        open3(EpubReaderActivity2.class);
        web.setMinimumWidth(2 * w);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Chapter 1 has two pages, so one turn reaches its last page.
        forward(1);
        // Pages count whole screens rounded up: 2.5 * w gives three pages, so the three turns
        // below cross into chapter 2 and then reach its page 3.
        web.setMinimumWidth(2 * w + w / 2); // chapter 2: two pages and a half, so three
        forward(3);
        assertTrue(shows("第二章正文"));
        // A 3 px move barely lifts the page; after release the reader goes back to chapter 2's
        // last page instead of chapter 3.
        drag(pager, w - 5, w - 8, h / 2); // into chapter 3, released near the edge: undone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(shows("第二章正文"));
        // Chapter 3 is one page wide, so a single forward turn loads it.
        web.setMinimumWidth(w);
        forward(1);
        assertTrue(shows("第三章正文"));

        web.setMinimumWidth(2 * w + w / 2);
        // The first back step crosses into chapter 2 and lands on its last page, not its first;
        // two more reach page 1.
        back(3); // chapter 2's last page, then its first
        web.setMinimumWidth(2 * w);
        back(2); // chapter 1's last page, then its first
        assertTrue(shows("第一章正文"));
        assertFalse(drag(pager, w / 5, w - 2, h / 2));
        assertEquals("已到开头", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activity3StepsBackToEachChaptersLastPageAndUndoesAnAbandonedCrossing() throws Exception {
        open3(EpubReaderActivity3.class);
        web.setMinimumWidth(3 * w);
        // Chapter 1 counts 2 pages, so forward(2) turns to page 2 and then crosses into chapter 2.
        paginated("2");
        forward(2);
        paginated("3");
        forward(2);
        // After the abandoned crossing the reader shows chapter 2 again, and once it counts three
        // pages it scrolls back to the last one, at 2 * w.
        drag(pager, w - 5, w - 8, h / 2); // into chapter 3, released near the edge: undone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(shows("第二章正文"));
        paginated("3");
        assertEquals(2 * w, web.getScrollX());
        forward(1);
        assertTrue(shows("第三章正文"));
        paginated("1");

        // Crossing back into chapter 2 starts at its last page once its count arrives: with 3
        // pages that is scrollX 2 * w.
        back(1);
        paginated("3");
        assertEquals(2 * w, web.getScrollX()); // chapter 2's last page
        // Two steps reach chapter 2's page 1 and the third crosses into chapter 1, whose last page
        // of 2 sits at scrollX w.
        back(3);
        assertTrue(shows("第一章正文"));
        paginated("2");
        assertEquals(w, web.getScrollX()); // chapter 1's last page
        // Moves to chapter 1's first page, where a further back drag is refused.
        back(1);
        assertFalse(drag(pager, w / 5, w - 2, h / 2));
        assertEquals("已到开头", ShadowToast.getTextOfLatestToast());
    }
}
