/*
 * Robolectric tests for the mall's fourth page, index 3 in the pager. That page has three radio
 * tabs: books, periodicals and newspapers. Each tab has a sort fragment holding a category grid,
 * reached through the page's child fragment manager at the tab's index. Every test opens the mall,
 * swipes to item 3 and idles the main looper so the page is attached. The tests then check three
 * things: which list screen and extras a tapped category opens, that a failed pull ends its
 * refresh, and that leaving and returning shows one sort list.
 */
package com.telnorel.zhg.reader.fragment;

import static com.telnorel.zhg.reader.TestSupport.waitFor;
import static com.telnorel.zhg.reader.TestSupport.pull;
import static com.telnorel.zhg.reader.fragment.Mall_BooksFragmentTest.NOWHERE;
import static com.telnorel.zhg.reader.fragment.Mall_BooksFragmentTest.opened;
import static com.telnorel.zhg.reader.fragment.Mall_BooksFragmentTest.pulling;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.activity.BookListByTypeActivity;
import com.telnorel.zhg.reader.activity.NewspaperListByTypeActivity;
import com.telnorel.zhg.reader.activity.PeriodicalListByTypeActivity;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;
import com.telnorel.zhg.reader.view.indicator.ZzFragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Mall_ClassificationFragmentTest {

    /** Waits for the sort fragment's categories, then taps the second one. */
    private static Intent tapCategory(Activity activity, Fragment sort, int count, Class<?> screen) throws Exception {
        final RecyclerView grid = (RecyclerView) sort.getView().findViewById(R.id.rv_booksort);
        // The tap needs the loaded data, so the wait is for an adapter holding exactly count
        // items; a count other than the server's never satisfies it.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        // Idling lets the grid lay out. Without that, findViewHolderForAdapterPosition can return
        // null for position 1, which is the second category.
        shadowOf(Looper.getMainLooper()).idle();
        return opened(activity, grid.findViewHolderForAdapterPosition(1).itemView, screen);
    }

    @Test
    public void categoriesOpenTheirListScreens() throws Exception {
        MallFragment mall = TestSupport.openMall();
        mall.getViewPager().setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast holds because index 3 of this adapter is the classification page.
        Mall_ClassificationFragment page = (Mall_ClassificationFragment) ((ZzFragmentPagerAdapter) mall.getViewPager().getAdapter()).getItem(3);
        Activity activity = mall.getActivity();
        // Child 0 is the books sort, with four categories; its second category is expected to be
        // 文学小说.
        Intent books = tapCategory(activity, page.getChildFragmentManager().getFragments().get(0), 4, BookListByTypeActivity.class);
        assertEquals("文学小说", books.getStringExtra("TYPE_NAME"));

        // The idle runs whatever the radio click posts before the child fragment list is read at
        // index 1.
        page.getView().findViewById(R.id.rb_periodical).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent journals = tapCategory(activity, page.getChildFragmentManager().getFragments().get(1), 4, PeriodicalListByTypeActivity.class);
        assertEquals("娱乐休闲", journals.getStringExtra("TYPE_NAME"));
        // Periodical categories also carry TYPE_ID, which is "2" for the second entry.
        assertEquals("2", journals.getStringExtra("TYPE_ID"));

        page.getView().findViewById(R.id.rb_newspaper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newspaper sort has only two categories.
        Intent papers = tapCategory(activity, page.getChildFragmentManager().getFragments().get(2), 2, NewspaperListByTypeActivity.class);
        assertEquals("财经", papers.getStringExtra("TYPE_NAME"));
    }

    @Test
    public void aFailedPullEndsInEachSortList() throws Exception {
        MallFragment mall = TestSupport.openMall();
        mall.getViewPager().setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        Mall_ClassificationFragment page = (Mall_ClassificationFragment) ((ZzFragmentPagerAdapter) mall.getViewPager().getAdapter()).getItem(3);
        // tabs and urls are parallel, and the sort fragment for tabs[i] sits at child index i.
        // urls is captured before any override so the finally block can restore the real values.
        int[] tabs = {R.id.rb_books, R.id.rb_periodical, R.id.rb_newspaper};
        String[] urls = {API.bookCategoriesUrl, API.magazineCategoriesUrl, API.newspaperCategoriesUrl};
        for (int i = 0; i < tabs.length; i++) {
            page.getView().findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View sort = page.getChildFragmentManager().getFragments().get(i).getView();
            final RecyclerView grid = (RecyclerView) sort.findViewById(R.id.rv_booksort);
            // Only the first load is needed here, so the wait checks that an adapter exists, not
            // its count.
            waitFor(() -> grid.getAdapter() != null);
            PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) sort.findViewById(R.id.pull_refresh_scrollview);
            // All three URLs are pointed at NOWHERE so this tab's refresh fails whichever category
            // URL it reads.
            API.bookCategoriesUrl = API.magazineCategoriesUrl = API.newspaperCategoriesUrl = NOWHERE;
            try {
                // The toast count is taken before the pull, so the wait below ends only on a new
                // toast, the sign that the failure reached the UI.
                final int shown = ShadowToast.shownToastCount();
                pull(scroll, false);
                waitFor(() -> ShadowToast.shownToastCount() > shown);
            } finally {
                // These fields are static, so they are restored in finally; the next tab and later
                // tests then load real data.
                API.bookCategoriesUrl = urls[0];
                API.magazineCategoriesUrl = urls[1];
                API.newspaperCategoriesUrl = urls[2];
            }
            // After the failure the pull-to-refresh must no longer be in its pulling state.
            assertFalse(pulling(scroll));
        }
    }

    @Test
    public void aReturnToTheTabShowsOneSortList() throws Exception {
        MallFragment mall = TestSupport.openMall();
        ViewPager pager = mall.getViewPager();
        // swipes to the categories, back until their page is gone, and to them again
        for (int item : new int[]{1, 2, 3, 2, 1, 2, 3}) {
            pager.setCurrentItem(item);
        }
        // A single idle after all the swipes runs every queued page change together, as fast
        // swiping would.
        shadowOf(Looper.getMainLooper()).idle();
        Mall_ClassificationFragment page = (Mall_ClassificationFragment) ((ZzFragmentPagerAdapter) pager.getAdapter()).getItem(3);
        int shown = 0;
        // Each child fragment that is visible is counted. A second sort list stacked over the
        // first would raise the count above 1.
        for (Fragment sort : page.getChildFragmentManager().getFragments()) {
            if (sort.isVisible()) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }
}
