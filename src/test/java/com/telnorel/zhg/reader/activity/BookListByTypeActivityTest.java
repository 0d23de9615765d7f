/*
 * Opens BookListByTypeActivity in three modes: by category name, by the HOT flag and by a list
 * URL. Each time it checks the row count, pulls to refresh, checks that the count is unchanged and
 * taps the first row. The shared static list helper starts the test server, builds the screen from
 * key and value extras and returns the activity, so callers can make further checks such as the
 * title or the started intent.
 */
package com.telnorel.zhg.reader.activity;

import static com.telnorel.zhg.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.constants.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pins the emulated SDK to 35 for this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BookListByTypeActivityTest {

    /** Starts a list screen with the extras its callers put, waits for rows (items + the load-more footer), pulls to refresh. */
    static Activity list(Class<? extends Activity> screen, int rows, String... extras) throws Exception {
        TestSupport.server();
        Intent intent = new Intent();
        // Extras come in key and value pairs. An odd count would throw on the last key, since
        // extras[i + 1] would run past the end.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_books);
        // More than one row means at least one book has arrived next to the load-more footer.
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        // The count includes the footer, so the category's 3 is two books plus the footer.
        assertEquals(rows, rv.getAdapter().getItemCount());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // The count stays the same after refreshing, so a refresh replaces the rows rather than
        // appending them.
        assertEquals(rows, rv.getAdapter().getItemCount());
        // Idling lets the RecyclerView lay out and bind, otherwise
        // findViewHolderForAdapterPosition could return null.
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        return activity;
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_activity_title)).getText().toString();
    }

    @Test
    public void booksOfACategoryHotAndRecommended() throws Exception {
        Activity category = list(BookListByTypeActivity.class, 3, "TYPE_NAME", "文学小说");
        assertEquals("文学小说", title(category));
        // Tapping the first row started a screen that carries the tapped book as the serializable
        // "book" extra.
        assertNotNull(shadowOf(category).getNextStartedActivity().getSerializableExtra("book"));
        // HEAD_TITILE is spelled as the screen reads it.
        list(BookListByTypeActivity.class, 5, "HOT", "1", "HEAD_TITILE", "热门");
        list(BookListByTypeActivity.class, 6, "URL", API.boutiqueBookUrl, "HEAD_TITILE", "推荐");
    }
}
