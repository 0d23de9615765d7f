/*
 * Tests DownloadUtil.downloadBook from a plain Activity, after TestSupport.server() and with the
 * book URL from RequestHelper. After a download the test polls until the activity's shadow has a
 * reader start queued. It then checks the file saved in FileUtil's download directory under the
 * title and type, the BookDownload row keyed by book id, and the notification's intent, and that a
 * second call opens the saved file at once. The other tests use an id that fails, which must leave
 * no row, no file and no dialog showing, and an empty type, which must be settled by the
 * downloaded content.
 */
package com.telnorel.zhg.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bratevel.common.epub.test.EpubReadActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.BookDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;
import java.util.zip.ZipFile;


@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {

    @Test
    public void downloadBookSavesTheFileAndItsRowAndOpensTheReader() throws Exception {
        TestSupport.server();
        // A bare activity only supplies a context; its shadow records the activities it starts.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = RequestHelper.getInstance().getBookDownloadUrl("2017001001");
        DownloadUtil.getInstance().downloadBook(activity, url, "小店经营之道", "2017001001", "epub", "郑一",
                "cover.png", "book");
        // peek leaves the start queued, so getNextStartedActivity below still finds it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        File file = new File(FileUtil.getDownloadDir(), "小店经营之道.epub");
        // This takes the start off the queue, so the check after the second call sees only the new
        // one.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpubReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(file.getPath(), reader.getStringExtra("FILE_PATH"));
        assertEquals("2017001001", reader.getStringExtra("BOOKID"));
        assertEquals("郑一", reader.getStringExtra("AUTHOR"));

        // The whole EPUB the server serves (made anew each time, so only its size and entries are compared).
        byte[] served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build())
                .execute().body().bytes();
        // The sizes are equal only if the whole body was saved.
        assertEquals(served.length, file.length());
        // A mimetype entry shows the saved file opens as a zip and holds the EPUB marker entry.
        assertNotNull(new ZipFile(file).getEntry("mimetype"));

        BookDownload row = MyApplication.getInstance().getDbUtils()
                .findFirst(Selector.from(BookDownload.class).where("bookid", "=", "2017001001"));
        assertEquals(file.getPath(), row.getFilePath());
        assertEquals("epub", row.getFileType());

        // The notification opens the same reader with the same extras.
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0's pending intent, unwrapped to the intent it will start.
        Intent tapped = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(EpubReadActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(file.getPath(), tapped.getStringExtra("FILE_PATH"));
        assertEquals("2017001001", tapped.getStringExtra("BOOKID"));

        // Once downloaded, the book opens at once from its row.
        DownloadUtil.getInstance().downloadBook(activity, url, "小店经营之道", "2017001001", "epub", "郑一",
                "cover.png", "book");
        // Read straight after the call with no wait: the saved row must start the reader
        // synchronously, without a second download.
        assertEquals(file.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("FILE_PATH"));
    }

    @Test
    public void aFailedDownloadSavesNoRowAndSaysSo() throws Exception {
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An id the test expects the download to fail for, with empty author and cover.
        DownloadUtil.getInstance().downloadBook(activity, RequestHelper.getInstance().getBookDownloadUrl("2017009999"),
                "无此书", "2017009999", "epub", "", "", "book");
        final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polled until notification 0 carries the failure text.
        TestSupport.waitFor(() -> shadowOf(nm).getNotification(0) != null && "下载失败，请重新下载".equals(
                shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The progress dialog must have been dismissed.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertNull(MyApplication.getInstance().getDbUtils()
                .findFirst(Selector.from(BookDownload.class).where("bookid", "=", "2017009999")));
        assertFalse(new File(FileUtil.getDownloadDir(), "无此书.epub").exists());
    }

    @Test
    public void aDownloadOfUnknownTypeIsNamedAndOpenedByItsContent() throws Exception {
        TestSupport.server();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as a scanned code's link that names no .pdf or .epub gives the type ""
        DownloadUtil.getInstance().downloadBook(activity, RequestHelper.getInstance().getBookDownloadUrl("2017001002"),
                "扫码之书", "2017001002", "", " ", "cover.png", "book");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        // The PDF reader is chosen and the file is saved with .pdf, so the type comes from what
        // was downloaded; RequestHelperTest expects this id's file name to end in .pdf.
        assertEquals(com.telnorel.zhg.reader.pdf.activity.CurlActivity.class.getName(), reader.getComponent().getClassName());
        File file = new File(FileUtil.getDownloadDir(), "扫码之书.pdf");
        assertEquals(file.getPath(), reader.getStringExtra("FILE_PATH"));
        assertTrue(file.exists());
    }
}
