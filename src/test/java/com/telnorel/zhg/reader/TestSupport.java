package com.telnorel.zhg.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.telnorel.zhg.reader.activity.LoginActivity;
import com.telnorel.zhg.reader.activity.MainActivity;
import com.telnorel.zhg.reader.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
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

    /** Starts the app as its launcher does: the splash, its 2 s fade, then the MainActivity it hands over to. */
    public static ActivityController<MainActivity> startMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Logs in as the app does: LoginActivity with the account and password, until it finishes. */
    public static LoginActivity login() throws Exception {
        return login(null);
    }

    /** The same, in the LoginActivity that intent starts (as another screen opened it); returns it, finished. */
    public static LoginActivity login(Intent intent) throws Exception {
        server();
        final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(ACCOUNT);
        ((EditText) activity.findViewById(R.id.password)).setText(PASSWORD);
        activity.findViewById(R.id.sign_in_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return controller.get().isFinishing();
            }
        });
        return activity;
    }
}
