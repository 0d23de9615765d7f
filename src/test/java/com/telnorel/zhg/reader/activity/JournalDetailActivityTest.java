/*
 * Exercises JournalDetailActivity for one journal edition. setUp logs in, opens the edition by id
 * and waits until its issue date and the unfollowed label show. The recent-editions grid switches
 * the same screen to another edition in place, and the tests show that collect state belongs to
 * each edition while follow state belongs to the journal. Download is tested with storage
 * permissions granted beforehand; it must start CurlActivity on a PDF and record the edition as a
 * BookDownload row of type period.
 */
package com.telnorel.zhg.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.BookDownload;
import com.telnorel.zhg.reader.pdf.activity.CurlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Journal detail (issue 8, job 2): edition, recent editions, collect, follow, download and read. */
@RunWith(RobolectricTestRunner.class)
public class JournalDetailActivityTest {
    /**
     * Built afresh in setUp. unknownEditionIgnoresItsButtons replaces it with its own screen.
     */
    private JournalDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalDetailActivity.class).putExtra("Id", "2017002011");
        activity = Robolectric.buildActivity(JournalDetailActivity.class, intent).setup().get();
        // Waiting here means every test starts after the edition info and follow state have both
        // been answered.
        waitText(R.id.tv_date, "2017年第1期");
        waitText(R.id.tv_isFollow, "关注");
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void waitText(int id, String value) throws Exception {
        TestSupport.waitText(activity, id, value);
    }

    @Test
    public void editionHistoryCollectAndFollow() throws Exception {
        assertEquals("假日旅行", text(R.id.tv_name).getText().toString());
        waitText(R.id.tv_isCollect, "收藏");
        final GridView grid = (GridView) activity.findViewById(R.id.gridView_all);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid holds a single entry. Tapping it moves from the first issue to the
                // second, and from the second back to the first.
                return grid.getAdapter().getCount() == 1;
            }
        });
        // Lets pending state answers land before the click, so they cannot overwrite its result.
        TestSupport.settle();
        text(R.id.tv_isCollect).performClick();
        waitText(R.id.tv_isCollect, "已收藏");
        text(R.id.tv_isFollow).performClick();
        waitText(R.id.tv_isFollow, "已关注");

        // another edition of the same journal, in place: not collected, still followed
        grid.getAdapter().getView(0, null, grid).performClick();
        waitText(R.id.tv_date, "2017年第2期");
        waitText(R.id.tv_isCollect, "收藏");
        TestSupport.settle();
        // Follow stays set after the switch, because it follows the journal rather than the
        // edition.
        waitText(R.id.tv_isFollow, "已关注");
        text(R.id.tv_isFollow).performClick();
        waitText(R.id.tv_isFollow, "关注");
        grid.getAdapter().getView(0, null, grid).performClick();
        waitText(R.id.tv_date, "2017年第1期");
        // The first issue is still collected after visiting the second, so collect state is kept
        // per edition.
        waitText(R.id.tv_isCollect, "已收藏");
        text(R.id.tv_isCollect).performClick();
        waitText(R.id.tv_isCollect, "收藏");
    }

    /** Opened by an id the server doesn't know: collect, download and follow have no edition to act on. */
    @Test
    public void unknownEditionIgnoresItsButtons() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalDetailActivity.class).putExtra("Id", "no-such-edition");
        activity = Robolectric.buildActivity(JournalDetailActivity.class, intent).setup().get();
        TestSupport.settle();
        text(R.id.tv_isCollect).performClick();
        text(R.id.tv_download).performClick();
        text(R.id.tv_isFollow).performClick();
        // No permission request is recorded, which shows the download click had no edition to act
        // on. The collect and follow clicks had to pass without throwing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void downloadOpensThePdfInItsReader() throws Exception {
        // Granting up front lets the download proceed without a permission round.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        text(R.id.tv_download).performClick();
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(CurlActivity.class.getName(), started[0].getComponent().getClassName());
        // The reader is asked to start at page 0. The default -1 would show that the extra is
        // missing.
        assertEquals(0, started[0].getIntExtra("PAGE", -1));
        File file = new File(started[0].getStringExtra("FILE_PATH"));
        assertTrue(file.getName().endsWith(".pdf") && file.length() > 0);
        final CurlActivity reader = Robolectric.buildActivity(CurlActivity.class, started[0]).setup().get();
        // Each poll advances 20 ms of looper time, so the reader's background work can post its
        // views back.
        TestSupport.waitFor(new Callable<Boolean>() { // the reader opens the file on its own thread
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return reader.findViewById(R.id.pdf_book_name) != null;
            }
        });
        // The reader has not finished itself, so it opened the file it was given.
        assertFalse(reader.isFinishing());
        assertEquals("假日旅行", ((TextView) reader.findViewById(R.id.pdf_book_name)).getText().toString());
        // on the shelf's journal tab
        BookDownload row = MyApplication.getInstance().getDbUtils()
                .findFirst(Selector.from(BookDownload.class).where("bookType", "=", "period"));
        assertEquals("2017002011", row.getBookid());
    }
}
