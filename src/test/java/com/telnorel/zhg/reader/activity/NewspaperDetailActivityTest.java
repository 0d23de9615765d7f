/*
 * Tests the newspaper detail screen, opened either with a Periodical parsed from the server's
 * answer or with a bare "Id" extra. open builds the activity from the given intent, text and
 * waitText read its labels, and started polls until the activity has launched another screen. The
 * first test moves between two issues, toggling collect and follow, then opens a page image. The
 * second opens an id the server does not know. The third downloads an issue and checks the reader
 * intent, the saved file and the download row in the database.
 */
package com.telnorel.zhg.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.BookDownload;
import com.telnorel.zhg.reader.models.Periodical;
import com.telnorel.zhg.reader.pdf.activity.CurlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Newspaper detail (issue 8, job 3): issue and pages, previous/next, page image, collect, follow, download. */
@RunWith(RobolectricTestRunner.class)
public class NewspaperDetailActivityTest {
    private NewspaperDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test needs a logged-in user for the collect, follow and download calls.
        TestSupport.login();
    }

    private void open(Intent intent) {
        // Setting the class makes the intent explicit; extras already put on it stay.
        intent.setClass(RuntimeEnvironment.getApplication(), NewspaperDetailActivity.class);
        activity = Robolectric.buildActivity(NewspaperDetailActivity.class, intent).setup().get();
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void waitText(int id, String value) throws Exception {
        TestSupport.waitText(activity, id, value);
    }

    private static Intent started(final android.app.Activity from) throws Exception {
        // A one-element array carries the intent out of the anonymous Callable.
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes what it returns, so each poll returns a newly
                // started intent or null. The loop ends at the first non-null one.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void issueWithPagesPreviousNextPageImageCollectAndFollow() throws Exception {
        // the issue as the list screens hand it on (parsed from the server's answer)
        String json = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:8082/ReadPaper/GetPeriodicalMsg?periodicalid=2017003012&format=1").build()).execute().body().string();
        // The "Data" member of the answer is parsed into a Periodical and passed under
        // "periodical", the way the list screens pass it.
        open(new Intent().putExtra("periodical", JSON.parseObject(json).getObject("Data", Periodical.class)));
        assertEquals("上海商报", text(R.id.tv_name).getText().toString());
        assertEquals("2017-03-02", text(R.id.tv_date).getText().toString());
        GridView grid = (GridView) activity.findViewById(R.id.gridView_all);
        // The grid holds one cell per page; this issue has two.
        assertEquals(2, grid.getAdapter().getCount());
        waitText(R.id.tv_isCollect, "收藏");
        waitText(R.id.tv_isFollow, "关注");

        text(R.id.bt_next).performClick();
        // Next from the latest issue only shows a toast and leaves the issue unchanged.
        assertEquals("没有下一期了", ShadowToast.getTextOfLatestToast());
        text(R.id.bt_last).performClick();
        waitText(R.id.tv_date, "2017-03-01");
        // Work started by switching issues is allowed to finish before the labels are clicked.
        TestSupport.settle();
        text(R.id.tv_isCollect).performClick();
        waitText(R.id.tv_isCollect, "已收藏");
        text(R.id.tv_isFollow).performClick();
        waitText(R.id.tv_isFollow, "已关注");
        text(R.id.bt_next).performClick();
        waitText(R.id.tv_date, "2017-03-02");
        TestSupport.settle();
        // Collect state belongs to each issue, so the later issue shows the uncollected label
        // again.
        waitText(R.id.tv_isCollect, "收藏");
        // Follow state carries over from the earlier issue, so this click switches it back.
        text(R.id.tv_isFollow).performClick();
        waitText(R.id.tv_isFollow, "关注");
        text(R.id.bt_last).performClick();
        TestSupport.settle();
        // The earlier issue's collect is still recorded, and the label shows it after moving back.
        waitText(R.id.tv_isCollect, "已收藏");
        text(R.id.tv_isCollect).performClick();
        waitText(R.id.tv_isCollect, "收藏");

        // a page full screen
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent page = started(activity);
        assertEquals("http://127.0.0.1:8082/UserServerV3/files/page/2017003011p2.png", page.getStringExtra("url"));
        // ImageActivity is built from the same intent the click started, and its image view is
        // polled below.
        final ImageView image = (ImageView) Robolectric.buildActivity(ImageActivity.class, page).setup().get().findViewById(R.id.imageView);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A loaded bitmap 300 pixels wide shows that the image was fetched and decoded.
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 300;
            }
        });
    }

    /** Opened by an id the server doesn't know: previous, next, download and follow have no issue to act on. */
    @Test
    public void unknownIssueIgnoresItsButtons() throws Exception {
        // The unknown id gives the screen no issue to act on.
        open(new Intent().putExtra("Id", "no-such-issue"));
        // The failed lookup is allowed to finish before any button is clicked.
        TestSupport.settle();
        for (int id : new int[]{R.id.bt_last, R.id.bt_next, R.id.tv_download, R.id.tv_isFollow}) {
            // Each click must do nothing and must not throw.
            text(id).performClick();
        }
        // Download never reached its permission request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void byIdThenDownloadOpensThePdf() throws Exception {
        // Opening by id makes the screen fetch the issue itself.
        open(new Intent().putExtra("Id", "2017003021"));
        waitText(R.id.tv_name, "上海晚报");
        // Next moves from 2017003021 to 2017003022, dated 2017-03-02.
        text(R.id.bt_next).performClick();
        waitText(R.id.tv_date, "2017-03-02");
        // With both storage permissions granted, the download goes ahead without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        text(R.id.tv_download).performClick();
        Intent reader = started(activity);
        assertEquals(CurlActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives the downloaded issue's id under "BOOKID".
        assertEquals("2017003022", reader.getStringExtra("BOOKID"));
        // The file named in "FILE_PATH" must exist and hold data.
        assertTrue(new File(reader.getStringExtra("FILE_PATH")).length() > 0);
        // The download is recorded as a row whose bookType is "newspaper".
        BookDownload row = MyApplication.getInstance().getDbUtils()
                .findFirst(Selector.from(BookDownload.class).where("bookType", "=", "newspaper"));
        assertEquals("2017003022", row.getBookid());
    }
}
