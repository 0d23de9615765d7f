/*
 * Robolectric tests for the My tab of MainActivity. The helpers start the activity, press the tab
 * and idle the main looper, because the tab's views only exist once that work has run. The tests
 * log in through TestSupport first when they need a logged-in user. They then drive each row by
 * clicking it and reading the labels, toasts, dialogs and next started activity that Robolectric
 * records. Each started Intent is taken from the activity's queue, so the checks follow the order
 * of the clicks.
 */
package com.telnorel.zhg.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.activity.LoginActivity;
import com.telnorel.zhg.reader.activity.MainActivity;
import com.telnorel.zhg.reader.activity.MyCollectionActivity;
import com.telnorel.zhg.reader.activity.MyFocusActivity;
import com.telnorel.zhg.reader.activity.SimpleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The My tab: user, log out, cache, help and about, focus and collection (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * The idle runs the tab switch so the My fragment's views can be found on main.
     */
    private static MainActivity myTab() {
        MainActivity main = TestSupport.startMain().get();
        main.findViewById(R.id.btn_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog must be a support AlertDialog. The idle lets work posted by its positive
     * button run before the test checks results.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric removes the Intent it returns here, so each call reports the activity started
     * after the previous one.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedInShowsNameAndAvatar() throws Exception {
        // Login happens before the activity starts so the tab first shows the logged-in state.
        TestSupport.login();
        MainActivity main = myTab();
        assertEquals("张三", text(main, R.id.tv_user_name));
        final ImageView avatar = (ImageView) main.findViewById(R.id.iv_user_headimg);
        // the server's 150x200 picture (UIL may halve it), not the 64x64 default or the 60x80 placeholder
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = avatar.getDrawable();
                // A width above 64 rules out the square default. Width times 4 equal to height
                // times 3 demands the server's 3:4 shape: 150x200 gives 600 = 600, and a halved
                // 75x100 gives 300 = 300. The 60x80 placeholder has that ratio but fails the width
                // test.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() > 64
                        && ((BitmapDrawable) d).getBitmap().getWidth() * 4 == ((BitmapDrawable) d).getBitmap().getHeight() * 3;
            }
        });
    }

    @Test
    public void logOutAsksTheServerAndResetsTheTab() throws Exception {
        TestSupport.login();
        MainActivity main = myTab();
        // The account row asks for confirmation, which confirm() then accepts.
        main.findViewById(R.id.rl_account).performClick();
        confirm();
        assertEquals("未登录", text(main, R.id.tv_user_name));
        // The default is true, so false means the key was written as false.
        assertFalse(main.getSharedPreferences("logininfo", Context.MODE_PRIVATE).getBoolean("IS_SIGNOUT", true));
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is started for a result with request code 200.
        assertEquals(200, login.requestCode);
        // The server's log-out answer arrives later, so its toast is waited for.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "注销成功！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void cacheSizeShowsAndClears() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        // A 1536-byte file is written into the cache dir before the tab opens, so the cache size
        // it shows cannot be zero.
        File cached = new File(main.getCacheDir(), "cached.bin");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[1536]);
        out.close();
        main.findViewById(R.id.btn_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label must be neither "0B" nor empty, so some size was computed from the written
        // file.
        assertFalse("0B".equals(text(main, R.id.tv_cache_size)) || text(main, R.id.tv_cache_size).isEmpty());
        main.findViewById(R.id.rl_clean_cache).performClick();
        confirm();
        // After clearing, the file must be deleted, the toast must read 清除成功 and the size label
        // must be back to "0B".
        assertFalse(cached.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", text(main, R.id.tv_cache_size));
    }

    @Test
    public void helpAndAboutOpenTheirPages() throws Exception {
        MainActivity main = myTab();
        int[] rows = {R.id.rl_help, R.id.rl_about};
        String[] pages = {"help.html", "about.html"};
        for (int i = 0; i < 2; i++) {
            main.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Robolectric records the Intent without launching it, so the web screen is built from
            // that Intent to read the URL its WebView loaded.
            SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
            WebView web = (WebView) page.findViewById(R.id.wb_webview);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // The asset must exist and hold bytes, not just be named in the URL.
            assertTrue(main.getAssets().open(pages[i]).available() > 0);
        }
    }

    @Test
    public void focusAndCollectionOpenOnlyWhenLoggedIn() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_focus).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(main));
        main.findViewById(R.id.rl_collection).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        // Login happens while the tab is already showing. The same rows then open their screens,
        // so the login state is read at click time.
        TestSupport.login();
        main.findViewById(R.id.rl_focus).performClick();
        assertEquals(MyFocusActivity.class.getName(), started(main));
        main.findViewById(R.id.rl_collection).performClick();
        assertEquals(MyCollectionActivity.class.getName(), started(main));
    }
}
