/*
 * Tests the focus screen's two pages, journals and then newspapers, using
 * MyCollectionActivityTest.server for the server calls. Each test follows items on the server,
 * builds the activity, and waits until a page's adapter holds the expected count. It then clicks
 * or long-presses the first row, selects all and deletes, checking that the list empties and the
 * delete menu hides. The first test also checks the detail intent and the server's follow history.
 * The second test removes the older follow on the server first, so one unfollow request fails.
 */
package com.telnorel.zhg.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.adapter.BaseCheckBoxRVAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** My Focus (issue 8, job 5): followed journals and newspapers, open, select and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class MyFocusActivityTest {

    @Test
    public void followedJournalsAndNewspapersOpenAndUnfollow() throws Exception {
        // Logging in first stores the token the server calls use.
        TestSupport.login();
        // One magazine and one newspaper are followed before the activity exists, so each page's
        // first load lists exactly one row.
        MyCollectionActivityTest.server("FollowMagazine?magazineId=302");
        MyCollectionActivityTest.server("FollowNewspaper?paperid=402");
        MyFocusActivity activity = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // page, its detail screen, the latest edition or issue it opens, the follow list's type
        String[][] pages = {{JournalDetailActivity.class.getName(), "2017002012", "magazine"},
                {NewspaperDetailActivity.class.getName(), "2017003012", "newspaper"}};
        for (int page = 0; page < 2; page++) {
            pager.setCurrentItem(page);
            final View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            final RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_books);
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Exactly one row means the follow made above has loaded.
                    return ((BaseCheckBoxRVAdapter) list.getAdapter()).getItems().size() == 1;
                }
            });
            // Layout must run before findViewHolderForAdapterPosition can return the row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View item = list.findViewHolderForAdapterPosition(0).itemView;
            item.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(pages[page][0], intent.getComponent().getClassName());
            // The id handed on is not the followed id (302 or 402) but the edition listed in
            // pages, such as 2017002012 for magazine 302.
            assertEquals(pages[page][1], intent.getStringExtra("Id"));

            // The same row view is reused after the click; the long press opens selection mode.
            item.performLongClick();
            root.findViewById(R.id.btn_select_all).performClick();
            root.findViewById(R.id.btn_detele).performClick();
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ((BaseCheckBoxRVAdapter) list.getAdapter()).getItems().isEmpty();
                }
            });
            assertEquals(View.GONE, root.findViewById(R.id.delete_menu).getVisibility());
            // An answer containing "[]" is taken to mean nothing of that type is still followed.
            assertTrue(MyCollectionActivityTest.server("getFollowHistoryMsg?resType=" + pages[page][2]).contains("[]"));
        }
    }

    @Test
    public void unfollowingEndsWithTheLastAnswerThoughTheLastSelectedFails() throws Exception {
        TestSupport.login();
        // Two follows of each kind are made, so each page waits for two rows below.
        MyCollectionActivityTest.server("FollowMagazine?magazineId=301");
        MyCollectionActivityTest.server("FollowMagazine?magazineId=302");
        MyCollectionActivityTest.server("FollowNewspaper?paperid=401");
        MyCollectionActivityTest.server("FollowNewspaper?paperid=402");
        MyFocusActivity activity = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // the older follow, listed last, is removed elsewhere first: its request fails
        String[] elsewhere = {"FollowMagazine?magazineId=301&del=1", "FollowNewspaper?paperid=401&del=1"};
        for (int page = 0; page < 2; page++) {
            pager.setCurrentItem(page);
            final View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            final RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_books);
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ((BaseCheckBoxRVAdapter) list.getAdapter()).getItems().size() == 2;
                }
            });
            // The older follow is removed on the server only after the list has loaded, so the
            // list still shows it and its unfollow request fails.
            MyCollectionActivityTest.server(elsewhere[page]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Select all after this long press covers both rows, including the one already removed
            // on the server.
            list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            root.findViewById(R.id.btn_select_all).performClick();
            root.findViewById(R.id.btn_detele).performClick();
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ((BaseCheckBoxRVAdapter) list.getAdapter()).getItems().isEmpty();
                }
            });
            // The delete menu still hides, though one request failed.
            assertEquals(View.GONE, root.findViewById(R.id.delete_menu).getVisibility());
        }
    }
}
