/*
 * Helpers shared by the app's Robolectric tests, all working against ReadPaperServer on port 8082
 * and the main looper. waitFor is the core: it idles the looper, checks a condition and sleeps, so
 * that answers arriving from network threads get run; waitText and login build on it. openMall
 * chains login with a freshly built MainActivity. epub writes a minimal EPUB 2 zip for tests to
 * open, and drag and pull synthesise touch sequences.
 */
package com.telnorel.zhg.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnorel.zhg.reader.activity.LoginActivity;
import com.telnorel.zhg.reader.activity.MainActivity;
import com.telnorel.zhg.reader.activity.SplashActivity;
import com.telnorel.zhg.reader.fragment.MallFragment;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import readpaper.ReadPaperServer;

/** What the app's tests share: the server stand-in, waiting for callbacks, and a login through LoginActivity. */
public final class TestSupport {
    /**
     * Typed into LoginActivity by login, which waits for that screen to finish, so if the server
     * refuses this pair login fails after the 20 s timeout.
     */
    public static final String ACCOUNT = "reader";
    public static final String PASSWORD = "reader123";

    private TestSupport() {
    }

    /** Starts the server stand-in on 127.0.0.1:8082, where config.properties points the app. */
    public static void server() {
        ReadPaperServer.ensureStarted(8082);
    }

    /** Runs the main looper until condition holds: network callbacks arrive from other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of wall time; a condition already true returns after one idle
        // without sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // This assertion runs only after an idle and a check, so the last check happens at or
            // after the deadline.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // The 20 ms sleep lets background threads deliver answers between idles.
            Thread.sleep(20);
        }
    }

    /**
     * Lets the answers to requests a screen already sent arrive and runs what they post. Needed where a
     * screen asks again for a state its text already shows, so that no later answer overwrites a click.
     */
    public static void settle() throws Exception {
        // A fixed wait: answers taking longer than 300 ms are not waited for.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the TextView id of activity shows value. */
    public static void waitText(final Activity activity, final int id, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An exact, case-sensitive match; an exception thrown here, such as from a missing
                // id or a non-TextView, ends waitFor at once instead of retrying.
                return value.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    /** Starts the app as its launcher does: the splash, its 2 s fade, then the MainActivity it hands over to. */
    public static ActivityController<MainActivity> startMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 2100 ms of looper time covers the 2 s fade with 100 ms to spare, after which the splash
        // has recorded its start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The splash's recorded intent is reused, so any extras it set reach MainActivity.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Logs in as the app does: LoginActivity with the account and password, until it finishes. */
    public static LoginActivity login() throws Exception {
        return login(null);
    }

    /** The same, in the LoginActivity that intent starts (as another screen opened it); returns it, finished. */
    public static LoginActivity login(Intent intent) throws Exception {
        // Starting the server here lets callers log in without calling server first.
        server();
        final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(ACCOUNT);
        ((EditText) activity.findViewById(R.id.password)).setText(PASSWORD);
        activity.findViewById(R.id.sign_in_button).performClick();
        // Finishing is the only success signal, so an error answer keeps the screen open until the
        // timeout fails the test.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return controller.get().isFinishing();
            }
        });
        // The returned activity is finishing but has not been destroyed.
        return activity;
    }

    /** Writes an EPUB 2 (container, OPF, NCX) at file whose chapters c1, c2, ... have the given bodies. */
    public static File epub(File file, String... bodies) throws IOException {
        // Chapters are numbered from 1, so body k-1 becomes cK.xhtml with manifest id cK and
        // playOrder K; for example two bodies give c1 and c2 in the spine in that order, while no
        // bodies give an empty spine and navMap.
        String items = "", spine = "", nav = "";
        for (int i = 1; i <= bodies.length; i++) {
            items += "<item id=\"c" + i + "\" href=\"c" + i + ".xhtml\" media-type=\"application/xhtml+xml\"/>";
            spine += "<itemref idref=\"c" + i + "\"/>";
            nav += "<navPoint id=\"n" + i + "\" playOrder=\"" + i + "\"><navLabel><text>" + i + "</text></navLabel><content src=\"c" + i + ".xhtml\"/></navPoint>";
        }
        // LinkedHashMap keeps insertion order, so mimetype is the first zip entry, then the
        // container, OPF, NCX and chapters.
        Map<String, String> files = new LinkedHashMap<>();
        files.put("mimetype", "application/epub+zip");
        files.put("META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        files.put("OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>书</dc:title></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + items
                + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
        files.put("OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>" + nav + "</navMap></ncx>");
        for (int i = 1; i <= bodies.length; i++) {
            // Bodies are inserted unescaped inside one p element, so markup in a body becomes
            // XHTML and a bare & or < makes the chapter invalid XML.
            files.put("OEBPS/c" + i + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c</title></head><body><p>" + bodies[i - 1] + "</p></body></html>");
        }
        // Closing the zip, done by try-with-resources, writes its central directory; entries use
        // the default compression.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, String> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** A finger drag across view at height y from x0 to x1: down, one move, up; returns what the down returned. */
    public static boolean drag(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        // All three events share down time t, with event times t, t+50 and t+100; the move goes to
        // the midpoint, and dispatchTouchEvent routes them through the view's children.
        boolean down = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        // The down's result tells whether any view in the hierarchy took the gesture.
        return down;
    }

    /** Logs in, starts MainActivity and taps its Mall tab, as a user does; returns the Mall. */
    public static MallFragment openMall() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_tab_mall).performClick();
        // Idling runs the fragment transaction the tab click committed, so the Mall is in the
        // fragment list.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MallFragment) {
                return (MallFragment) f;
            }
        }
        throw new AssertionError("the Mall tab shows no MallFragment");
    }

    /** Drags a pull-to-refresh view down (refresh) or, scrolled to its end, up (load more). */
    public static void pull(PullToRefreshBase<?> view, boolean up) {
        // Scrolls the inner view to y 0 for a pull down, or to y 100000 for a pull up, so that the
        // list sits at the edge the pull needs.
        view.getRefreshableView().scrollTo(0, up ? 100000 : 0);
        // A pull down goes 0, 100, 2000 and a pull up 1000, 900, -1000: a short first move of 100
        // in the pull direction, then a long one.
        float from = up ? 1000 : 0, step = up ? -100 : 100, to = up ? -1000 : 2000;
        long t = SystemClock.uptimeMillis();
        // Events go straight to onTouchEvent, all at time t and x 0, skipping dispatch to
        // children.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, from, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, from + step, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, to, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, to, 0));
    }
}
