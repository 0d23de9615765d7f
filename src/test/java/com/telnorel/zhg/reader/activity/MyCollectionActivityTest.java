/*
 * Tests the collection screen's three pager pages (books, magazines, newspapers) against the
 * running test server. setUp logs in, collects one item of each kind with direct HTTP calls, and
 * only then builds the activity, so its first load already lists them. Each test finds a row by
 * polling that page's adapter with waitFor. It then clicks, long-presses or triggers a refresh,
 * and checks the started intent, the delete menu's visibility or the server's own record. Call
 * waitFor before item: the view holder exists only once the adapter has the row and the main
 * looper has laid it out.
 */
package com.telnorel.zhg.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.adapter.BaseCheckBoxRVAdapter;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.BooksCollectionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** My Collection (issue 8, job 4): three pages, pull to refresh, open, select and remove on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {
    private MyCollectionActivity activity;
    private ViewPager pager;

    /** Asks the server stand-in directly, with the logged-in user's token. */
    static String server(String endpoint) throws Exception {
        // The token is joined with "&", so every endpoint passed in must already carry its own
        // query string, as all callers here do. The call is synchronous and returns the raw body
        // text.
        return new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:8082/ReadPaper/" + endpoint
                + "&token=" + MyApplication.getInstance().getToken()).build()).execute().body().string();
    }

    @Before
    public void setUp() throws Exception {
        // Must come first, because server() reads the token this login stores.
        TestSupport.login();
        server("CollectBook?bookid=2017001001");
        server("CollectMagazine?editionId=2017002021");
        server("CollectNewspaper?periodicalid=2017003001");
        // The activity is built after the three collections exist, so each page's first request
        // already returns them.
        activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2); // the pager makes pages as they come near
        // Each test then starts on the book page.
        pager.setCurrentItem(0);
    }

    private RecyclerView list(int page) {
        // This assumes the fragment returned for the page already has a view; its RecyclerView is
        // the one with id rv_books.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return (RecyclerView) f.getView().findViewById(R.id.rv_books);
    }

    /** Waits until the page lists the id (as the fragment opens it), and returns its position. */
    private int waitFor(final int page, final String id, final boolean present) throws Exception {
        // A one-element array lets the anonymous Callable hand the found position back to the
        // caller.
        final int[] at = new int[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<BooksCollectionInfo> items = ((BaseCheckBoxRVAdapter) list(page).getAdapter()).getItems();
                // Reset on every poll, so a position seen in an earlier poll cannot survive a poll
                // that no longer finds the id.
                at[0] = -1;
                // Page 0 matches on getResId and the other pages on getEditionID. When several
                // rows match, the last index wins.
                for (int i = 0; i < items.size(); i++)
                    if (id.equals(page == 0 ? items.get(i).getResId() : items.get(i).getEditionID()))
                        at[0] = i;
                // True once presence matches what is wanted. When waiting for absence the method
                // therefore returns -1.
                return present == (at[0] >= 0);
            }
        });
        return at[0];
    }

    private View item(int page, int position) {
        // Idling the main looper lets the RecyclerView lay out its rows.
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, and .itemView
        // would then throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list(page).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void threePagesOpenTheirDetailAndPullRefreshes() throws Exception {
        // Each row pairs the id collected in setUp with the detail activity its click must start;
        // the row index is the pager page.
        String[][] pages = {{"2017001001", BookDetailActivity.class.getName()},
                {"2017002021", JournalDetailActivity.class.getName()}, {"2017003001", NewspaperDetailActivity.class.getName()}};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            item(page, waitFor(page, pages[page][0], true)).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(pages[page][1], intent.getComponent().getClassName());
            // Every detail screen receives the clicked item's id under the extra "Id".
            assertEquals(pages[page][0], intent.getStringExtra("Id"));
        }

        // pull the book page down: the new collection shows
        pager.setCurrentItem(0);
        // The list must be loaded before the second book is collected, so that finding 2017001007
        // afterwards proves the refresh reloaded it.
        waitFor(0, "2017001001", true);
        server("CollectBook?bookid=2017001007");
        // what a pull ends in (the spinner's end of animation, which needs drawing, calls it)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener is private, so reflection reads it. The list's parent is taken to be the
        // SwipeRefreshLayout whose listener the fragment set.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list(0).getParent())).onRefresh();
        waitFor(0, "2017001007", true);
    }

    @Test
    public void longPressSelectAllAndRemoveOnTheServer() throws Exception {
        // The second column is the query that asks the server for that page's remaining
        // collections.
        String[][] pages = {{"2017001001", "resType=book"}, {"2017002021", "resType=magazine"}, {"2017003001", "resType=newspaper"}};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            // A long press on the found row puts the page into selection mode, which shows the
            // delete menu.
            item(page, waitFor(page, pages[page][0], true)).performLongClick();
            assertEquals(View.VISIBLE, root.findViewById(R.id.delete_menu).getVisibility());
            root.findViewById(R.id.btn_select_all).performClick();
            root.findViewById(R.id.btn_detele).performClick();
            // The row leaving the adapter shows the delete request has finished.
            waitFor(page, pages[page][0], false);
            assertEquals(View.GONE, root.findViewById(R.id.delete_menu).getVisibility());
            // An answer containing "[]" is taken to mean the server holds no collection of that
            // type any more.
            assertTrue(server("getCollectHistoryMsg?" + pages[page][1]).contains("[]"));
        }
    }

    @Test
    public void removingEndsWithTheLastAnswerThoughTheLastSelectedFails() throws Exception {
        // page, the setUp item, a newer one to collect, the requests that collect it and remove the setUp item
        String[][] pages = {{"2017001001", "2017001002", "CollectBook?bookid="},
                {"2017002021", "2017002022", "CollectMagazine?editionId="}, {"2017003001", "2017003002", "CollectNewspaper?periodicalid="}};
        // The private refresh listener is fetched once and reused for all three pages.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            waitFor(page, pages[page][0], true);
            // The page's newer item is collected on the server before the refresh, so the
            // refreshed list holds both items.
            server(pages[page][2] + pages[page][1]);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(list(page).getParent())).onRefresh();
            waitFor(page, pages[page][1], true);
            // the older one, listed last, was removed elsewhere: its request fails
            server(pages[page][2] + pages[page][0] + "&del=1");
            // Position 0 is the newer item. Select all then covers both, so the remove requests
            // end with the one for the item already removed on the server.
            item(page, 0).performLongClick();
            root.findViewById(R.id.btn_select_all).performClick();
            root.findViewById(R.id.btn_detele).performClick();
            waitFor(page, pages[page][1], false);
            // Even with that last request failing, the list ends empty and selection mode closes.
            assertEquals(View.GONE, root.findViewById(R.id.delete_menu).getVisibility());
        }
    }
}
