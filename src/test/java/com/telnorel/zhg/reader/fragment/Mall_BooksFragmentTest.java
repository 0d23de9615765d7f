/*
 * Tests the mall's books page: its three grids load, and a pull-up appends the next page of the
 * book list. An empty page shows a toast and adds nothing, and a pull-down returns to page 1. Taps
 * on grid items, "more" links, sort buttons and carousel pages start the matching screens with
 * their extras. Loading finishes off the test thread, so every check first polls with waitFor. A
 * failed request is forced by pointing API.bookListUrl at an address where no server answers, and
 * a late answer by leaving the tab before the reload returns.
 */
package com.telnorel.zhg.reader.fragment;

import static com.telnorel.zhg.reader.TestSupport.pull;
import static com.telnorel.zhg.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.activity.BookDetailActivity;
import com.telnorel.zhg.reader.activity.BookListByTypeActivity;
import com.telnorel.zhg.reader.activity.SearchActivity;
import com.telnorel.zhg.reader.adapter.HomeViewPagerAdapter;
import com.telnorel.zhg.reader.bean.BookHomePageRespone;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Mall_BooksFragmentTest {

    /** Opens the tapped view's activity and returns its intent, checking which screen it is. */
    static Intent opened(Activity activity, View tapped, Class<?> screen) {
        tapped.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void booksPageLoadsPagesAndOpensItsScreens() throws Exception {
        MallFragment mall = TestSupport.openMall();
        View page = mall.getView();
        final GridView all = (GridView) page.findViewById(R.id.gridView_all);
        // The first page of the list holds 6 books; the other two grids only need to be non-empty.
        waitFor(() -> all.getAdapter().getCount() == 6);
        assertTrue(((GridView) page.findViewById(R.id.gridView)).getAdapter().getCount() > 0);
        assertTrue(((GridView) page.findViewById(R.id.gridView_hot)).getAdapter().getCount() > 0);

        // pull up: page 2 of GetBookListMsg holds the last 2 of 8 books; page 3 is empty and adds nothing
        PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_scrollview);
        // The first pull-up appends page 2's two books: 6 + 2 = 8. The next pull-up finds page 3
        // empty, shows the empty toast and keeps 8.
        pull(scroll, true);
        waitFor(() -> all.getAdapter().getCount() == 8);
        pull(scroll, true);
        waitFor(() -> "数据为空！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, all.getAdapter().getCount());
        // A pull-down replaces the list with page 1 rather than appending to it: back to 6.
        pull(scroll, false);
        waitFor(() -> all.getAdapter().getCount() == 6);

        Activity activity = mall.getActivity();
        // getView(0, null, all) builds a fresh item view for the first book; clicking it opens the
        // detail screen with the book passed as a Serializable.
        assertNotNull(opened(activity, all.getAdapter().getView(0, null, all), BookDetailActivity.class).getSerializableExtra("book"));
        assertEquals(API.boutiqueBookUrl, opened(activity, page.findViewById(R.id.tv_recommand_more), BookListByTypeActivity.class).getStringExtra("URL"));
        assertEquals("1", opened(activity, page.findViewById(R.id.tv_hotcontent_more), BookListByTypeActivity.class).getStringExtra("HOT"));
        assertEquals("文学小说", opened(activity, page.findViewById(R.id.bt_sort2), BookListByTypeActivity.class).getStringExtra("TYPE_NAME"));
        page.findViewById(R.id.tv_sort_more).performClick();
        // This link switches the mall's outer ViewPager to page index 3 instead of starting an
        // activity.
        assertEquals(3, mall.getViewPager().getCurrentItem());
    }

    @Test
    public void carouselItemOpensWhatItsTypeSays() throws Exception {
        MallFragment mall = TestSupport.openMall();
        final ViewPager banner = (ViewPager) mall.getView().findViewById(R.id.viewpager1);
        waitFor(() -> banner.getAdapter().getCount() > 0);
        Activity activity = mall.getActivity();
        // instantiateItem needs a parent container; a throwaway FrameLayout receives each carousel
        // page, whose view is then clicked.
        FrameLayout box = new FrameLayout(activity);
        // the stand-in's carousels: type 1 a book id, type 2 "typeId#typeName", type 3 a keyword
        assertEquals("2017001003", opened(activity, (View) banner.getAdapter().instantiateItem(box, 0), BookDetailActivity.class).getStringExtra("Id"));
        assertEquals("文学小说", opened(activity, (View) banner.getAdapter().instantiateItem(box, 1), BookListByTypeActivity.class).getStringExtra("TYPE_NAME"));
        Intent search = opened(activity, (View) banner.getAdapter().instantiateItem(box, 2), SearchActivity.class);
        assertEquals("丝路", search.getStringExtra("KEY_WORD"));
        // The -1 default makes the check fail when BOOK_TYPE is absent, as well as when it holds a
        // different number.
        assertEquals(0, search.getIntExtra("BOOK_TYPE", -1));
    }

    /** Whether view still shows its pull header or footer. */
    static boolean pulling(PullToRefreshBase<?> view) {
        // Children 0 and 2 are the header and footer around the content at index 1; while either
        // is visible a refresh is still running.
        return view.getChildAt(0).getVisibility() == View.VISIBLE || view.getChildAt(2).getVisibility() == View.VISIBLE;
    }

    /** An address where no server answers. */
    static final String NOWHERE = "http://127.0.0.1:1/ReadPaper/";

    @Test
    public void aFailedPullUpIsAskedAgainAndAReturnToTheTabShowsPageOne() throws Exception {
        MallFragment mall = TestSupport.openMall();
        View page = mall.getView();
        final GridView all = (GridView) page.findViewById(R.id.gridView_all);
        waitFor(() -> all.getAdapter().getCount() == 6);
        final PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_scrollview);
        // The real address is restored in finally, so a timeout in waitFor cannot leave the broken
        // URL for the pulls that follow.
        String url = API.bookListUrl;
        API.bookListUrl = NOWHERE;
        try {
            pull(scroll, true);
            // Waiting until the header and footer are hidden marks the end of the failed request.
            waitFor(() -> !pulling(scroll));
        } finally {
            API.bookListUrl = url;
        }
        // the next pull-up asks for page 2 again: the last 2 of 8 books
        pull(scroll, true);
        // Polls for either outcome, growth or the empty toast, so that a wrong page shows up as a
        // failed assertion rather than a timeout.
        waitFor(() -> all.getAdapter().getCount() != 6 || "数据为空！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, all.getAdapter().getCount());

        // back on the tab, the home page shows page 1 again, not page 2 added once more
        mall.getViewPager().setCurrentItem(1);
        mall.getViewPager().setCurrentItem(0);
        waitFor(() -> all.getAdapter().getCount() != 8);
        assertEquals(6, all.getAdapter().getCount());
    }

    @Test
    public void anAnswerAfterThePageIsGoneKeepsTheAppAndTheBannerStops() throws Exception {
        MallFragment mall = TestSupport.openMall();
        View page = mall.getView();
        final GridView all = (GridView) page.findViewById(R.id.gridView_all);
        waitFor(() -> all.getAdapter().getCount() == 6);
        pull((PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_scrollview), true);
        waitFor(() -> all.getAdapter().getCount() == 8);
        ViewPager banner = (ViewPager) page.findViewById(R.id.viewpager1);
        // the tab's return reloads the home page; the user swipes on to the newspapers before it answers
        mall.getViewPager().setCurrentItem(1);
        mall.getViewPager().setCurrentItem(0);
        mall.getViewPager().setCurrentItem(1);
        mall.getViewPager().setCurrentItem(2);
        waitFor(() -> all.getAdapter().getCount() == 6);
        int shown = banner.getCurrentItem();
        // Eleven seconds of main-looper time would let a running banner turn; an unchanged current
        // item shows its auto-scroll stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(shown, banner.getCurrentItem());
    }

    @Test
    public void aCarouselOfAnotherTypeOpensNothing() throws Exception {
        MallFragment mall = TestSupport.openMall();
        final ViewPager banner = (ViewPager) mall.getView().findViewById(R.id.viewpager1);
        waitFor(() -> banner.getAdapter().getCount() > 0);
        // BookCarousel is an inner class, so an instance needs an enclosing BookHomePageRespone.
        BookHomePageRespone.BookCarousel other = new BookHomePageRespone().new BookCarousel();
        other.setType("4");
        other.setContent("2017001003");
        ((HomeViewPagerAdapter) banner.getAdapter()).setCarousels(Collections.singletonList(other));
        ((View) banner.getAdapter().instantiateItem(new FrameLayout(mall.getActivity()), 0)).performClick();
        assertNull(shadowOf(mall.getActivity()).getNextStartedActivity());
    }
}
