/*
 * Tests the page-curl EpubReaderActivity through its PageWidget: turning pages and crossing
 * chapters, refusing turns before the first page and after the last, and turns released near the
 * edge, which are undone. A chapter's page count is its WebView minimum width divided by the
 * screen width, rounded up, and each drag is followed by 1.1 s of main-looper time for the
 * animation and the reader's 1 s capture. One test closes the reader and reads back the
 * HaveReadDBBean row it recorded. Another rewrites entries inside a generated EPUB to check that a
 * spine item that is no page is skipped and that nested contents entries keep every chapter.
 */
package com.telnorel.zhg.reader.epub;

import static com.telnorel.zhg.reader.TestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.HaveReadDBBean;
import com.telnorel.zhg.reader.widget.PageWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The page-curl EPUB reader on a two-chapter EPUB: each chapter measures three screens wide, so three pages. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void turnsPagesAndChaptersAndRecordsTheBook() throws Exception {
        // BOOKID, NAME, AUTHOR and IMG_URL are what the reader receives about the book; NAME is
        // the key the read record is looked up by at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpubReaderActivity.class)
                .putExtra("FILE_PATH", TestSupport.epub(tmp.newFile("b.epub"), "第一章正文", "第二章正文").getPath())
                .putExtra("BOOKID", "31").putExtra("NAME", "卷帘书").putExtra("AUTHOR", "某人").putExtra("IMG_URL", "http://127.0.0.1:8082/c.png");
        // The controller is kept so the test can drive pause and stop after the reading is done.
        ActivityController<EpubReaderActivity> controller = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup();
        EpubReaderActivity a = controller.get();
        final WebView web = (WebView) a.findViewById(R.id.webview);
        PageWidget pager = (PageWidget) a.findViewById(R.id.pager);
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        web.setMinimumWidth(3 * w);
        web.setMinimumHeight(h);
        // Polls until the reader has handed its first chapter to the WebView, since the assertion
        // below reads that load.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第一章正文"));
        // Lets the first page's 1 s capture finish before any drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertFalse("no page before the first", drag(pager, w / 5, w - 2, h / 2));
        assertEquals("已到开头", ShadowToast.getTextOfLatestToast());
        // A 3 px move is undone, so the three forward drags below still start from page 1: two
        // reach page 3 and the third crosses into chapter 2.
        drag(pager, w - 5, w - 8, h / 2); // released near the edge: the turn is undone
        for (int i = 0; i < 3; i++) {
            assertTrue(drag(pager, w - 5, w / 5, h / 2));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第二章正文"));
        // Turns to chapter 2's pages 2 and 3; their results are not asserted, but the refusal
        // after them shows that the last page was reached.
        drag(pager, w - 5, w / 5, h / 2);
        drag(pager, w - 5, w / 5, h / 2);
        assertFalse("no page after the last", drag(pager, w - 5, w / 5, h / 2));
        assertEquals("已到结尾", ShadowToast.getTextOfLatestToast());

        // The read record is checked only after pause and stop. The row found by the book's name
        // carries the AUTHOR extra the intent supplied.
        controller.pause().stop();
        HaveReadDBBean read = MyApplication.getInstance().getDbUtils()
                .findFirst(Selector.from(HaveReadDBBean.class).where("bookName", "=", "卷帘书"));
        assertEquals("某人", read.getAuthor());
    }

    /** Drags forward (or back) count times, running the turn animations and the reader's 1 s capture delay. */
    private static void turn(PageWidget pager, int w, int h, boolean back, int count) {
        for (int i = 0; i < count; i++) {
            assertTrue(back ? drag(pager, w / 5, w - 2, h / 2) : drag(pager, w - 5, w / 5, h / 2));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
    }

    @Test
    public void keepsAPartPageStepsBackToEachChaptersLastPageAndUndoesAnAbandonedCrossing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpubReaderActivity.class)
                .putExtra("FILE_PATH", TestSupport.epub(tmp.newFile("b.epub"), "第一章正文", "第二章正文", "第三章正文").getPath())
                .putExtra("BOOKID", "32").putExtra("NAME", "三章书");
        EpubReaderActivity a = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().get();
        final WebView web = (WebView) a.findViewById(R.id.webview);
        PageWidget pager = (PageWidget) a.findViewById(R.id.pager);
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        // Two pages, so one turn reaches the last page and the next turn crosses into chapter 2.
        web.setMinimumWidth(2 * w); // chapter 1: two pages
        web.setMinimumHeight(h);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        turn(pager, w, h, false, 1);
        // 2.5 * w rounds up to three pages, so three turns cross into chapter 2 and reach its page
        // 3.
        web.setMinimumWidth(2 * w + w / 2); // chapter 2: two pages and a half, so three
        turn(pager, w, h, false, 3);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第二章正文"));
        drag(pager, w - 5, w - 8, h / 2); // into chapter 3, released near the edge: undone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第二章正文"));
        // Chapter 3 is one screen wide: a single page.
        web.setMinimumWidth(w);
        turn(pager, w, h, false, 1);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第三章正文"));

        web.setMinimumWidth(2 * w + w / 2);
        // The first back step enters chapter 2 at its last page; two more reach its first page.
        turn(pager, w, h, true, 3); // chapter 2's last page, then its first
        web.setMinimumWidth(2 * w);
        turn(pager, w, h, true, 2); // chapter 1's last page, then its first
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第一章正文"));
        assertFalse(drag(pager, w / 5, w - 2, h / 2));
        assertEquals("已到开头", ShadowToast.getTextOfLatestToast());
    }

    /** TestSupport.epub's two-chapter book with its file entry changed: each from replaced by the to after it. */
    private java.io.File book(String name, String entry, String... edits) throws Exception {
        java.io.File file = TestSupport.epub(tmp.newFile(name), "第一章正文", "第二章正文");
        // The cast selects the Path, ClassLoader overload of newFileSystem, since a bare null
        // would match more than one.
        try (java.nio.file.FileSystem zip = java.nio.file.FileSystems.newFileSystem(file.toPath(), (ClassLoader) null)) {
            java.nio.file.Path path = zip.getPath(entry);
            String text = new String(java.nio.file.Files.readAllBytes(path), "UTF-8");
            for (int i = 0; i < edits.length; i += 2) text = text.replace(edits[i], edits[i + 1]);
            java.nio.file.Files.write(path, text.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Opens the reader on file with the given book id, sizes the WebView to three screens (three
     * pages per chapter), waits for the first load and lets the first capture run; the activity is
     * reachable through the WebView's context.
     */
    private WebView openBook(java.io.File file, String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpubReaderActivity.class)
                .putExtra("FILE_PATH", file.getPath()).putExtra("BOOKID", id).putExtra("NAME", "卷帘书")
                .putExtra("AUTHOR", "某人").putExtra("IMG_URL", "http://127.0.0.1:8082/c.png");
        EpubReaderActivity a = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().get();
        final WebView web = (WebView) a.findViewById(R.id.webview);
        web.setMinimumWidth(3 * a.getResources().getDisplayMetrics().widthPixels);
        web.setMinimumHeight(a.getResources().getDisplayMetrics().heightPixels);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return web;
    }

    @Test
    public void spineItemThatIsNoPageIsSkipped_subsectionsKeepEveryChapter() throws Exception {
        // a cover picture first in the reading order
        WebView web = openBook(book("cover.epub", "OEBPS/content.opf", "</manifest>", "<item id=\"cover\" href=\"cover.svg\" media-type=\"image/svg+xml\"/></manifest>",
                "<spine toc=\"ncx\">", "<spine toc=\"ncx\"><itemref idref=\"cover\"/>"), "32");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第一章正文"));

        // chapter 1's contents entry holds chapter 2 and a section of it
        web = openBook(book("nested.epub", "OEBPS/toc.ncx", "<content src=\"c1.xhtml\"/></navPoint><navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>2</text></navLabel><content src=\"c2.xhtml\"/></navPoint>",
                "<content src=\"c1.xhtml\"/><navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>2</text></navLabel><content src=\"c2.xhtml\"/></navPoint>"
                        + "<navPoint id=\"n3\" playOrder=\"3\"><navLabel><text>2.1</text></navLabel><content src=\"c2.xhtml#s1\"/></navPoint></navPoint>"), "33");
        PageWidget pager = (PageWidget) ((android.app.Activity) web.getContext()).findViewById(R.id.pager);
        int w = pager.getResources().getDisplayMetrics().widthPixels, h = pager.getResources().getDisplayMetrics().heightPixels;
        // Three turns across chapter 1's three pages must land in chapter 2, so neither the
        // nesting nor the anchored entry adds or drops a chapter in the reading order.
        for (int i = 0; i < 3; i++) {
            assertTrue(drag(pager, w - 5, w / 5, h / 2));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第二章正文"));
    }
}
