package com.telnorel.zhg.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.telnorel.zhg.reader.activity.LoginActivity;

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
}
