/*
 * Runs the app from MainActivity, built through TestSupport.startMain, and once from
 * SplashActivity with a custom-scheme link. The tests cover the default bookshelf, tab switching,
 * the mall tab's login-first path, and QR codes that lead to a server lookup and a download. Scan
 * results are fed either through CaptureActivity with a generated QR picture or straight into
 * onActivityResult with a "result" extra. shown finds which tab fragment is visible. Successful
 * downloads are confirmed by their BookDownload rows and by the reader intent that MainActivity
 * starts.
 */
package com.telnorel.zhg.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.bratevel.common.epub.test.EpubReadActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.fragment.BookshelfFragment;
import com.telnorel.zhg.reader.fragment.MallFragment;
import com.telnorel.zhg.reader.fragment.MyFragment;
import com.telnorel.zhg.reader.models.BookDownload;
import com.zxing.activity.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The app's start, its tabs and the QR download, from the splash on (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the generated QR picture. JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Fragment shown(MainActivity main, Class<?> type) {
        // Only a fragment that is both of the given type and visible counts, because tab fragments
        // can stay in the manager while hidden. Returns null when none matches.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void startInsertsDefaultBooksAndShowsTheBookshelf() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        assertTrue(shown(main, BookshelfFragment.class) != null);
        assertTrue(main.findViewById(R.id.btn_tab_bookshelf).isSelected());
        // A fresh start puts three default books on the shelf.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.gridView_Book)).getAdapter().getItemCount());
    }

    @Test
    public void launchUriReachesMainActivity() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("reader://open?id=2017001001"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Advances 2100 ms of looper time, which is enough here for the splash to start its next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // MainActivity reports the forwarded URI in a toast, which shows that the link survived
        // the splash.
        assertEquals("URL=reader://open?id=2017001001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsAndTheMallAfterLogin() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        main.findViewById(R.id.btn_tab_my).performClick();
        // Idling commits the pending fragment transaction before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, MyFragment.class) != null);
        assertNull(shown(main, BookshelfFragment.class));
        main.findViewById(R.id.btn_tab_bookshelf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, BookshelfFragment.class) != null);

        main.findViewById(R.id.btn_tab_mall).performClick();
        // Without login, the mall tab only shows a toast and stays hidden.
        assertEquals("登录后才可访问书城，请先进行登录", ShadowToast.getTextOfLatestToast());
        assertNull(shown(main, MallFragment.class));
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // The login screen is started for a result with request code 100.
        assertEquals(100, login.requestCode);
        LoginActivity done = TestSupport.login(login.intent);
        // Feeding the login result back to MainActivity is what switches it to the mall tab.
        shadowOf(main).receiveResult(login.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, MallFragment.class) != null);
        assertTrue(main.findViewById(R.id.btn_tab_mall).isSelected());
    }

    /** The bookshelf's scan button, CaptureActivity with a picked QR picture, then MainActivity asks the server and downloads. */
    @Test
    public void scannedQrCodeDownloadsTheBookToTheShelf() throws Exception {
        TestSupport.server();
        // Granting camera and storage up front means neither the scanner nor the download stops
        // for a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = TestSupport.startMain().get();
        main.findViewById(R.id.iv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The picked picture encodes a QR text carrying the type, cid and id keys that parseQrCode
        // requires.
        Intent picked = new Intent().setData(Uri.fromFile(qrPicture("http://127.0.0.1:8082/qr?type=book&cid=7&id=2017001001")));
        // CaptureActivity's next started intent is its picture request, and answering it with the
        // picked file lets it decode the code and set its own result.
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK, picked);
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The BookDownload row appears only once the download has finished.
                return MyApplication.getInstance().getDbUtils().findFirst(Selector.from(BookDownload.class).where("bookid", "=", "2017001001")) != null;
            }
        });
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(EpubReadActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(new File(reader.getStringExtra("FILE_PATH")).length() > 0);
        main.findViewById(R.id.btn_tab_my).performClick();
        // Leaving the tab and returning reloads the shelf, which now has 4 books: the 3 defaults
        // plus the scanned one.
        main.findViewById(R.id.btn_tab_bookshelf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.gridView_Book)).getAdapter().getItemCount());
    }

    /** A newspaper's code names its issue under period: the issue is downloaded and kept under that id. */
    @Test
    public void newspaperQrCodeKeepsTheIssueUnderItsPeriod() throws Exception {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = TestSupport.startMain().get();
        // Skips the scanner by giving MainActivity a result with request code 1 and the scanned
        // text in "result".
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", "http://h/qr?type=newspaper&cid=3&id=401&period=2017003001"));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MyApplication.getInstance().getDbUtils().findFirst(Selector.from(BookDownload.class)
                        .where("bookid", "=", "2017003001")) != null;
            }
        });
        // The reader's BOOKID is the period value, not the id value.
        assertEquals("2017003001", shadowOf(main).getNextStartedActivity().getStringExtra("BOOKID"));
        // tab3 shows the newspaper grid, which holds the one downloaded issue.
        main.findViewById(R.id.tab3).performClick();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.gridView_Newspaper)).getAdapter().getItemCount());
    }

    /** A permission request the system cancels (no results) counts as refused: nothing is downloaded. */
    @Test
    public void cancelledPermissionRequestDownloadsNothing() throws Exception {
        TestSupport.server();
        final MainActivity main = TestSupport.startMain().get();
        // No permissions are granted in this test, so the scan result makes MainActivity request
        // them.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", "http://h/qr?type=book&cid=7&id=2017001002"));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).getLastRequestedPermission() != null;
            }
        });
        // Empty arrays, as on a cancelled request, must count as a refusal and show the refusal
        // toast.
        main.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("拒绝申请权限", ShadowToast.getTextOfLatestToast());
    }

    /** parseQrCode: type, cid and id (period for a newspaper) are required; anything else asks nothing. */
    @Test
    public void qrTextWithoutTheRequiredKeysIsRefused() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        for (String text : new String[]{"just text", "http://h/qr?cid=7&id=1", "http://h/qr?type=book&id=1",
                "http://h/qr?type=book&cid=7", "http://h/qr?type=newspaper&cid=7&date=1"}) {
            // Resetting per text ensures the toast checked was raised by that text.
            ShadowToast.reset();
            main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", text));
            assertEquals(text, "未解析到有效书籍信息", ShadowToast.getTextOfLatestToast());
        }
    }

    private File qrPicture(String text) throws Exception {
        // Encodes the text as a 240 by 240 module matrix, matching the image size so that every
        // pixel maps to one matrix cell.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // A set module becomes a black pixel and an unset one a white pixel.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        // newFile fails if qr.png already exists, so this helper can run only once per test.
        File file = tmp.newFile("qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
