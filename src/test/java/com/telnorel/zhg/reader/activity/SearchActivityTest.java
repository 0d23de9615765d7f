/*
 * Tests the search screen against the test server, across the kind spinner, the keyword history
 * and a banner launch. search types a keyword and clicks the search icon. results waits for a
 * nonzero count, opens the first result and checks which detail screen started. history reads the
 * keywords file, and chips touches the input so the history chips are shown. The first test checks
 * that a keyword is saved once, in "#"-terminated form, whether searched again, replayed from a
 * chip or searched from a new screen, and that clearing deletes the file.
 */
package com.telnorel.zhg.reader.activity;

import static com.telnorel.zhg.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchActivityTest {

    /** Waits for the results' count, then opens the first result and returns the detail screen's intent. */
    private static Intent results(SearchActivity activity, Class<?> detail) throws Exception {
        // The results are looked up inside fl_content, since the count and the list live there.
        final View content = activity.findViewById(R.id.fl_content);
        // The regex accepts only a count of 1 or more, so an empty result keeps the wait going.
        waitFor(() -> content.findViewById(R.id.tv_count) != null
                && ((TextView) content.findViewById(R.id.tv_count)).getText().toString().matches("共搜索到[1-9]\\d*条结果"));
        // Idling lays out the list so the first view holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) content.findViewById(R.id.rv_books)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(detail.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void search(SearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.et_input)).setText(keyword);
        activity.findViewById(R.id.iv_search).performClick();
    }

    private static String history(SearchActivity activity) throws Exception {
        // The history file holds each saved keyword followed by "#".
        return new String(Files.readAllBytes(activity.getFileStreamPath("keywords.txt").toPath()), StandardCharsets.UTF_8);
    }

    /** Touching the input brings the history back; returns its chips. */
    private static ViewGroup chips(SearchActivity activity) {
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) is enough to bring back the history; no ACTION_UP is
        // sent.
        activity.findViewById(R.id.et_input).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) activity.findViewById(R.id.flowlayout_search_history);
    }

    @Test
    public void searchesEachKindAndKeepsHistory() throws Exception {
        TestSupport.server();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "丝路");
        // The default kind leads to the book detail screen with a "book" extra.
        assertNotNull(results(activity, BookDetailActivity.class).getSerializableExtra("book"));

        ((Spinner) activity.findViewById(R.id.spinner_search_type)).setSelection(2);
        chips(activity);
        search(activity, "上海");
        assertNotNull(results(activity, NewspaperDetailActivity.class).getSerializableExtra("periodical"));
        assertEquals("丝路#上海#", history(activity));

        // a chip re-runs its keyword (as the spinner's kind) and is not saved again
        ViewGroup chips = chips(activity);
        // One chip per saved keyword, in the order saved.
        assertEquals(2, chips.getChildCount());
        ((Spinner) activity.findViewById(R.id.spinner_search_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        chips.getChildAt(0).performClick();
        // Only the count view's presence is awaited; this search's results are not opened.
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_count)) != null);
        // The replayed keyword was not appended again.
        assertEquals("丝路#上海#", history(activity));

        // a new search screen does not save a keyword the file already holds
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(again, "丝路");
        results(again, BookDetailActivity.class);
        // The new screen reads the existing file and does not append "丝路" a second time.
        assertEquals("丝路#上海#", history(again));

        chips(again);
        // The delete icon clears the history.
        again.findViewById(R.id.fl_content).findViewById(R.id.iv_del).performClick();
        assertEquals(0, chips(again).getChildCount());
        // Clearing deletes the file itself, not just its contents.
        assertFalse(again.getFileStreamPath("keywords.txt").exists());
    }

    @Test
    public void bannerKeywordSearchesAtOnceInItsKind() throws Exception {
        TestSupport.server();
        // BOOK_TYPE 1 with KEY_WORD starts a journal search at creation, without typing or
        // clicking.
        Intent banner = new Intent().putExtra("BOOK_TYPE", 1).putExtra("KEY_WORD", "旅行");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, banner).setup().get();
        assertNotNull(results(activity, JournalDetailActivity.class).getSerializableExtra("magazine"));
        // The spinner is also switched to the kind the banner asked for.
        assertEquals("期刊", ((Spinner) activity.findViewById(R.id.spinner_search_type)).getSelectedItem());
    }
}
