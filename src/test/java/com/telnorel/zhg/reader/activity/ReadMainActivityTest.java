/*
 * Writes a text file of 61 paragraphs and opens ReadMainActivity on it. It then reads what the
 * activity draws on its frontCanvas through Robolectric's canvas shadow. after() clears that
 * canvas history, runs an action and idles the looper, so the first text drawn afterwards is the
 * top line of the page now shown. One test turns pages by tap, drag and the menu buttons, jumps
 * with the seek bar, checks the saved progress, and checks that destroying the activity
 * unregisters its receiver.
 */
package com.telnorel.zhg.reader.activity;

import static com.telnorel.zhg.reader.TestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.telnorel.zhg.reader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The text reader on a UTF-8 file of 61 one-line paragraphs "段01。" .. "段61。" (9 bytes each). */
@RunWith(RobolectricTestRunner.class)
public class ReadMainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadMainActivity a;
    private int w, h;

    /** Runs the action and the 300 ms tap wait and the turn animation; returns the first line then drawn on the front page. */
    private String after(Runnable action) {
        // Clearing the history makes index 0 below the first text drawn after the action.
        shadowOf(a.frontCanvas).resetCanvasHistory();
        action.run();
        // One second covers the 300 ms tap wait plus the page-turn animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shadowOf(a.frontCanvas).getDrawnTextEvent(0).text;
    }

    private Runnable tap(final View view, final float x) {
        return new Runnable() {
            public void run() {
                long t = SystemClock.uptimeMillis();
                // Touches land at mid-height; only x chooses the result. Near the right edge turns
                // forward, near the left turns back, and the centre opens the menu.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h / 2, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, h / 2, 0));
            }
        };
    }

    @Test
    public void drawsTurnsAndJumps() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 61; i++) {
            // Each paragraph is 9 bytes in UTF-8: 3 for the first character, 2 digits, 3 for the
            // full stop, 1 newline. The file is 61 × 9 = 549 bytes.
            text.append(String.format("段%02d。\n", i));
        }
        File file = tmp.newFile("book.txt");
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadMainActivity.class)
                .putExtra("filepath", file.getPath()).putExtra("type", "txt").putExtra("bookId", "1");
        ActivityController<ReadMainActivity> reader = Robolectric.buildActivity(ReadMainActivity.class, intent).setup();
        a = reader.get();
        w = a.getResources().getDisplayMetrics().widthPixels;
        h = a.getResources().getDisplayMetrics().heightPixels;
        shadowOf(Looper.getMainLooper()).idle();
        final View page = ((LinearLayout) a.findViewById(R.id.reader)).getChildAt(0);
        assertEquals("段01。", shadowOf(a.frontCanvas).getDrawnTextEvent(0).text);
        // One text draw per line plus one for the percentage. For example, 20 draws mean 19 lines,
        // so the next page starts at paragraph 20.
        int lines = shadowOf(a.frontCanvas).getTextHistoryCount() - 1; // the lines, then the percentage

        // A tap near the right edge shows the second page, which starts at paragraph lines + 1.
        assertEquals(String.format("段%02d。", lines + 1), after(tap(page, w - 10)));
        // Dragging from the right edge toward the left turns forward again, to paragraph 2 × lines
        // + 1.
        assertEquals(String.format("段%02d。", 2 * lines + 1), after(new Runnable() {
            public void run() {
                drag(page, w - 10, w / 5, h / 2);
            }
        }));
        // Dragging from the left edge toward the right turns back one page.
        assertEquals(String.format("段%02d。", lines + 1), after(new Runnable() {
            public void run() {
                drag(page, 10, w - w / 5, h / 2);
            }
        }));
        assertEquals("段01。", after(tap(page, 10)));

        tap(page, w / 2).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A tap in the middle shows the top menu, whose buttons are used next.
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_menu).getVisibility());
        assertEquals(String.format("段%02d。", lines + 1), after(new Runnable() {
            public void run() {
                a.findViewById(R.id.nextButton).performClick();
            }
        }));
        assertEquals("段01。", after(new Runnable() {
            public void run() {
                a.findViewById(R.id.preButton).performClick();
            }
        }));

        // the seek bar jumps to its position: byte 219 of 549 is in paragraph 25
        final SeekBar seek = (SeekBar) a.findViewById(R.id.seek);
        // 40 % of 549 bytes is 219.6, used as byte 219. 219 / 9 gives 24 whole paragraphs before
        // it, so the page starts at paragraph 25.
        seek.setProgress(40);
        assertEquals("段25。", after(new Runnable() {
            public void run() {
                shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
            }
        }));
        // The jump saves the seek bar's value under "progress" in the "activit" preferences.
        assertEquals(40, a.getSharedPreferences("activit", Context.MODE_PRIVATE).getInt("progress", 0));

        // closing the reader lets go of its receiver
        reader.destroy();
        // No receiver is left for the "loadPDFFinish" action once the activity is destroyed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("loadPDFFinish")).isEmpty());
    }
}
