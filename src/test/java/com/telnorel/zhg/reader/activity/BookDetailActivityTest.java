/*
 * Drives BookDetailActivity under Robolectric. The screen is opened either by an "Id" extra, which
 * makes it fetch the book from the server, or by a ready "book" extra. open builds each screen and
 * stores it in the activity field, and text and waitText read views from that field, so a second
 * open in the same test points both helpers at the new screen. Server answers arrive later, so
 * results are awaited through TestSupport.waitText and waitFor rather than asserted at once.
 * TestSupport.settle runs before clicks so that an earlier pending answer cannot land after the
 * click's own. Permission results are delivered by calling onRequestPermissionsResult directly
 * with request code 100.
 */
package com.telnorel.zhg.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.common.epub.test.EpubReadActivity;
import com.bratevel.common.epub.view.MyWebViewGroup;
import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.Book;
import com.telnorel.zhg.reader.models.BookDownload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Book detail (issue 8, job 1): info, comments, collect state, collect/uncollect, download and read. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
    /**
     * The screen under test. open reassigns it, so the helpers always act on the most recently
     * opened screen.
     */
    private BookDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the state TestSupport.login leaves, before any screen is built.
        TestSupport.login();
    }

    private BookDetailActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its first requests are
        // already issued when it is returned.
        activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        return activity;
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void waitText(int id, String value) throws Exception {
        // Reads the activity field at call time, so after a second open it watches the new screen.
        TestSupport.waitText(activity, id, value);
    }

    @Test
    public void byIdShowsInfoCommentsAndCollectsAndUncollects() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("Id", "2017001003"));
        // The name shows only once the screen's own info request has answered, because this screen
        // was given just an id.
        waitText(R.id.tv_name, "江南雨");
        waitText(R.id.tv_isCollect, "收藏");
        // Two reply rows are expected for this id, one per comment the server holds.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) activity.findViewById(R.id.yylt_reply)).getChildCount() == 2;
            }
        });
        // each comment shows as many stars as its rating: 文字很美。 5, 结尾有点仓促。 4
        for (int i = 0; i < 2; i++) {
            View row = ((LinearLayout) activity.findViewById(R.id.yylt_reply)).getChildAt(i);
            ViewGroup stars = (ViewGroup) row.findViewById(R.id.llyt_star);
            int shown = 0;
            // Counts only the visible star views. The star group may hold more children than the
            // rating, with the surplus hidden.
            for (int s = 0; s < stars.getChildCount(); s++) {
                shown += stars.getChildAt(s).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            String comment = ((TextView) row.findViewById(R.id.tv_comment)).getText().toString();
            // The comment text is the assertion message, so a failure names the row. The comment
            // 文字很美。 expects 5 stars, and any other comment expects 4.
            assertEquals(comment, "文字很美。".equals(comment) ? 5 : 4, shown);
        }
        // Lets the pending collect-state answer arrive first, so it cannot overwrite the label the
        // click produces.
        TestSupport.settle();
        text(R.id.tv_isCollect).performClick();
        waitText(R.id.tv_isCollect, "已收藏");
        // a new screen asks the server again
        open(new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("Id", "2017001003"));
        // A fresh screen reading the collected label shows that the state came from the server,
        // not from the earlier screen.
        waitText(R.id.tv_isCollect, "已收藏");
        TestSupport.settle();
        // The second click uncollects, which leaves the book uncollected again on the server.
        text(R.id.tv_isCollect).performClick();
        waitText(R.id.tv_isCollect, "收藏");
    }

    @Test
    public void collectStateStaysWhenTheServerRefuses() throws Exception {
        Book book = new Book();
        // The server does not know this id. The whole book is passed, so the screen has its info
        // without a fetch.
        book.setId("no-such-book");
        book.setName("无");
        book.setFile("x.epub");
        open(new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book", book));
        waitText(R.id.tv_isCollect, "收藏");
        TestSupport.settle(); // the state's answer first, so that the toast waited for is the refusal's
        // Clears earlier toasts, so only a toast raised after the click can satisfy the wait
        // below.
        ShadowToast.reset();
        text(R.id.tv_isCollect).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "数据格式出错".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refused request leaves the label at its uncollected text rather than flipping it.
        assertEquals("收藏", text(R.id.tv_isCollect).getText().toString());
    }

    /** Opened by an id the server doesn't know: collect and download have no book to act on. */
    @Test
    public void unknownBookIgnoresCollectAndDownload() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("Id", "no-such-book"));
        TestSupport.settle();
        text(R.id.tv_isCollect).performClick();
        text(R.id.tv_download).performClick();
        // No permission request was recorded, which shows the download click did nothing. Both
        // clicks also had to pass without throwing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /** A permission request the system cancels (no results) counts as refused. */
    @Test
    public void cancelledPermissionRequestDownloadsNothing() throws Exception {
        Book book = new Book();
        book.setId("2017001005");
        book.setName("丝路往事");
        book.setFile("x.epub");
        open(new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book", book));
        TestSupport.settle();
        text(R.id.tv_download).performClick();
        // Empty name and result arrays are what the system delivers when it cancels a request. The
        // screen must treat this as a refusal and show its toast.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("拒绝申请权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksPermissionThenOpensTheReaderAndTheShelfHoldsIt() throws Exception {
        final Book book = new Book();
        book.setId("2017001005");
        book.setName("丝路往事");
        book.setAuthor("作者");
        book.setCover("http://127.0.0.1:8082/UserServerV3/files/cover/2017001005.png");
        book.setFile("http://127.0.0.1:8082/TestUserServer/files/book/2017001005.epub");
        open(new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book", book));
        // Without granted storage permissions, the download click first asks for them with request
        // code 100.
        text(R.id.tv_download).performClick();
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Grants in the shadow application before reporting the result, so any later permission
        // check by the screen also sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        activity.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes intents in start order, so the loop keeps polling
                // until the first intent with a component appears.
                started[0] = shadow.getNextStartedActivity(); // the permission request comes first
                return started[0] != null && started[0].getComponent() != null;
            }
        });
        assertEquals(EpubReadActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("2017001005", started[0].getStringExtra("BOOKID"));
        File file = new File(started[0].getStringExtra("FILE_PATH"));
        // A non-empty file at FILE_PATH shows that the download actually wrote the book.
        assertTrue(file.length() > 0);
        // the reader shows the downloaded book (its title page)
        EpubReadActivity reader = Robolectric.buildActivity(EpubReadActivity.class, started[0]).setup().get();
        final WebView page = ((MyWebViewGroup) ((ViewGroup) reader.findViewById(R.id.at_epub_content_rl)).getChildAt(0))
                .getPageView(0).getMyWebView();
        // Advances 25 rounds of 100 ms of main-looper time, 2.5 s in all. The short real sleeps
        // let background work post back between rounds.
        for (int i = 0; i < 25; i++) { // the reader loads its chapters a while later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The page's last loadDataWithBaseURL call must carry text from the book's title page.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).getLastLoadDataWithBaseURL() != null
                        && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("从长安到撒马尔罕");
            }
        });
        BookDownload row = MyApplication.getInstance().getDbUtils()
                .findFirst(Selector.from(BookDownload.class).where("bookid", "=", "2017001005"));
        // The BookDownload row keyed by bookid stores the same path the reader received.
        assertEquals(file.getPath(), row.getFilePath());

        // already on the shelf: the label says read, and a tap opens the file without downloading again
        open(new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book", book));
        // A reopened screen for a book already in BookDownload changes the download label before
        // any click.
        assertEquals("点击阅读", text(R.id.tv_download).getText().toString());
        text(R.id.tv_download).performClick();
        // The reader starts straight from the click, with no permission round and no new download,
        // and gets the stored path.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(file.getPath(), again.getStringExtra("FILE_PATH"));
    }
}
