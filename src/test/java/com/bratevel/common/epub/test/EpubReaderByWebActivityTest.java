/*
 * Drives EpubReaderByWebActivity end to end under Robolectric. It writes a small file to external
 * storage, launches the activity with that path in the "PATH" extra, and polls the main looper
 * until the activity starts CoreService. It then runs that service and checks over real HTTP that
 * the page, a script and the book come back with the expected content types. It also checks that
 * no connection is accepted on another loopback address, and that a tap and the back button act on
 * the activity. The private get helper makes each request and asserts status and type before
 * returning the body.
 */
package com.bratevel.common.epub.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bratevel.common.epub.localserver.Constants;
import com.bratevel.common.epub.localserver.CoreService;
import com.bratevel.common.epub.view.CustomWebView;
import com.bratevel.epublibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class EpubReaderByWebActivityTest {

    @Test
    public void copiesTheReaderAndBookAndServesThemOverHttp() throws Exception {
        // The download is compared with these bytes exactly, so any content does; the file is
        // named demo.txt yet is fetched as demo.epub, so the activity's copy gives it that name.
        byte[] book = "PK book bytes".getBytes("UTF-8");
        File source = new File(Environment.getExternalStorageDirectory(), "books/demo.txt");
        // mkdirs is needed because the books folder does not exist in a fresh test storage
        // directory.
        source.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(source);
        out.write(book);
        out.close();

        // The activity takes the book's location from the "PATH" extra, here an absolute path.
        Intent intent = new Intent().putExtra("PATH", source.getAbsolutePath());
        ActivityController<EpubReaderByWebActivity> controller =
                Robolectric.buildActivity(EpubReaderByWebActivity.class, intent).setup();
        // First run: the page is copied from the assets on a thread, then the book, then CoreService is started.
        Application app = RuntimeEnvironment.getApplication();
        Intent serviceIntent = null;
        // Polls at most 100 times with 50 ms sleeps, about 5 s, because the copying runs on a
        // worker thread; idling the main looper runs what that thread posts back. If no service
        // starts in time, serviceIntent stays null and the next line fails with a
        // NullPointerException rather than an assertion.
        for (int i = 0; i < 100 && serviceIntent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            serviceIntent = shadowOf(app).getNextStartedService();
        }
        assertEquals(CoreService.class.getName(), serviceIntent.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent builds and starts the
        // real CoreService, with flags 0 and start id 1.
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, serviceIntent).create().startCommand(0, 1);
        try {
            CustomWebView webView = (CustomWebView) controller.get().findViewById(R.id.wb_webview);
            String loaded = null;
            // The same 5 s poll, since the web view is given its URL only after the copy and
            // service start.
            for (int i = 0; i < 100 && loaded == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                loaded = shadowOf(webView).getLastLoadedUrl();
            }
            // Any dotted numeric host is accepted, but port 8080, Constants.webRoot and the query
            // naming demo.epub must match exactly; the loaded URL is the failure message.
            assertTrue(loaded, loaded.matches("http://[0-9.]+:8080" + Constants.webRoot + "index\\.html\\?demo\\.epub"));

            String base = "http://127.0.0.1:8080" + Constants.webRoot;
            assertTrue(new String(get(base + "index.html?demo.epub", "text/html"), "UTF-8").contains("reader.js"));
            get(base + "jszip.min.js", "text/javascript");
            assertArrayEquals(book, get(base + "demo.epub", "application/epub+zip"));
            // Served to this device only: another address of the machine gets no answer.
            try {
                // Only a ConnectException passes; any other socket failure escapes and fails the
                // test.
                new Socket("127.0.0.2", 8080).close();
                fail("served beyond the loopback address");
            } catch (ConnectException expected) {
            }

            // A tap in the middle third hides and shows the bottom bar; back closes.
            View bar = controller.get().findViewById(R.id.pdfreadlib_bottom_titlelayout);
            // Half the display width always falls in the middle third.
            float middle = controller.get().getResources().getDisplayMetrics().widthPixels / 2f;
            webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 10, 0));
            webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 10, 0));
            // Down and up at one point form a tap; this reader hides the bar as INVISIBLE, not
            // GONE.
            assertEquals(View.INVISIBLE, bar.getVisibility());
            controller.get().findViewById(R.id.pdf_new_main_back_iv).performClick();
            assertTrue(controller.get().isFinishing());
        } finally {
            // In finally so the service is destroyed even when an assertion above fails.
            service.destroy();
        }
    }

    /**
     * Asserts status 200 and the exact Content-Type, so a type carrying a charset suffix fails,
     * then reads the whole body in 4096-byte chunks.
     */
    private static byte[] get(String url, String mimeType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals(mimeType, connection.getContentType());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reading stops when read returns 0 or -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
