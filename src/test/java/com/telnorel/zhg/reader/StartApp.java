/*
 * Starts ReadPaperServer on port 8082 first so screens that fetch data get answers, then loops.
 * Each pass builds the activity the current intent names, runs 3 s of looper time and follows that
 * activity's next started activity only if it is finishing. print walks the decor view depth first
 * and skips hidden subtrees.
 */
package com.telnorel.zhg.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import readpaper.ReadPaperServer;

/**
 * The README's start command, not a test (surefire's normal run leaves it out): runs the app as its host does.
 * Robolectric creates the application from the manifest, the manifest's launcher activity starts, each activity
 * it hands over to follows, and the activity reached is printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReadPaperServer.ensureStarted(8082);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The class named by the intent is loaded by reflection; asSubclass throws
            // ClassCastException unless it is an Activity.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("Started: " + activity.getClass().getName());
            // idleFor advances the looper clock, so delayed handovers such as a timed splash run
            // within the 3 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // An activity that stays open ends the loop, as does one that finishes without
            // starting another; if no launch intent exists, activity stays null and the next line
            // throws.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        System.out.println("Reached: " + activity.getClass().getName());
        System.out.println("Texts shown:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so whole hidden subtrees
        // are pruned.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their texts print; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
