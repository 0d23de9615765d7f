package com.telnorel.zhg.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telnorel.zhg.reader.activity.LoginActivity;
import com.telnorel.zhg.reader.activity.MainActivity;
import com.telnorel.zhg.reader.fragment.MallFragment;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import readpaper.ReadPaperServer;

/** What the app's tests share: the server stand-in, waiting for callbacks, and a login through LoginActivity. */
public final class TestSupport {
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
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Logs in as the app does: LoginActivity with the account and password, until it finishes. */
    public static void login() throws Exception {
        server();
        final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(ACCOUNT);
        ((EditText) activity.findViewById(R.id.password)).setText(PASSWORD);
        activity.findViewById(R.id.sign_in_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return controller.get().isFinishing();
            }
        });
    }

    /** Logs in, starts MainActivity and taps its Mall tab, as a user does; returns the Mall. */
    public static MallFragment openMall() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_tab_mall).performClick();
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
        view.getRefreshableView().scrollTo(0, up ? 100000 : 0);
        float from = up ? 1000 : 0, step = up ? -100 : 100, to = up ? -1000 : 2000;
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, from, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, from + step, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, to, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, to, 0));
    }
}
