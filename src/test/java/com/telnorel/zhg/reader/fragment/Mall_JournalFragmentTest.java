/*
 * Robolectric tests for the mall's journals page at pager index 1. The page has a latest-editions
 * grid (gridView_all), recommended and hot grids, a banner pager and "more" and sort links. The
 * first test checks paging by pull-up from 6 to 8 editions, each cell's edition date, and the
 * Intent and extras every link opens. The second makes the paging URL fail and checks that the
 * next pull-up asks for the same page again. It then swipes away and back and checks that page 1
 * replaces the appended editions. Loads answer asynchronously, so every check waits on adapter
 * counts or toasts.
 */
package com.telnorel.zhg.reader.fragment;

import static com.telnorel.zhg.reader.TestSupport.pull;
import static com.telnorel.zhg.reader.TestSupport.waitFor;
import static com.telnorel.zhg.reader.fragment.Mall_BooksFragmentTest.NOWHERE;
import static com.telnorel.zhg.reader.fragment.Mall_BooksFragmentTest.opened;
import static com.telnorel.zhg.reader.fragment.Mall_BooksFragmentTest.pulling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.activity.JournalDetailActivity;
import com.telnorel.zhg.reader.activity.PeriodicalListByTypeActivity;
import com.telnorel.zhg.reader.activity.SearchActivity;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.models.Magazine;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;
import com.telnorel.zhg.reader.view.indicator.ZzFragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Mall_JournalFragmentTest {

    @Test
    public void journalsPageLoadsAndOpensItsScreens() throws Exception {
        MallFragment mall = TestSupport.openMall();
        mall.getViewPager().setCurrentItem(1);
        View page = ((ZzFragmentPagerAdapter) mall.getViewPager().getAdapter()).getItem(1).getView();
        final GridView all = (GridView) page.findViewById(R.id.gridView_all);
        // Six is the size of page 1 of the latest editions.
        waitFor(() -> all.getAdapter().getCount() == 6);
        assertTrue(((GridView) page.findViewById(R.id.gridView)).getAdapter().getCount() > 0);
        assertTrue(((GridView) page.findViewById(R.id.gridView_hot)).getAdapter().getCount() > 0);
        // pull up: page 2 of GetMaganizeLatestOfPageMsg holds the last 2 of 8 editions; page 3 is empty and adds nothing
        PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_scrollview);
        pull(scroll, true);
        waitFor(() -> all.getAdapter().getCount() == 8);
        pull(scroll, true);
        // The empty-data toast is the only sign that page 3 has answered, and the count must stay
        // at 8 afterwards.
        waitFor(() -> "数据为空！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, all.getAdapter().getCount());
        // each edition's cell shows its own edition, also where its magazine has a later one
        for (int i = 0; i < 8; i++) {
            // getView with a null convertView builds a fresh cell, so each check reads position
            // i's own binding rather than a recycled view.
            TextView date = (TextView) all.getAdapter().getView(i, null, all).findViewById(R.id.tv_date);
            assertEquals(((Magazine) all.getAdapter().getItem(i)).getEdition(), date.getText().toString());
        }

        Activity activity = mall.getActivity();
        // The first edition's cell must open JournalDetailActivity with a serialized "magazine"
        // extra.
        assertNotNull(opened(activity, all.getAdapter().getView(0, null, all), JournalDetailActivity.class).getSerializableExtra("magazine"));
        // The recommended "more" link passes magazineLatestListUrl as URL, the hot one passes HOT
        // "1", and bt_sort1 passes TYPE_ID "1".
        assertEquals(API.magazineLatestListUrl, opened(activity, page.findViewById(R.id.tv_recommand_more), PeriodicalListByTypeActivity.class).getStringExtra("URL"));
        assertEquals("1", opened(activity, page.findViewById(R.id.tv_hotcontent_more), PeriodicalListByTypeActivity.class).getStringExtra("HOT"));
        assertEquals("1", opened(activity, page.findViewById(R.id.bt_sort1), PeriodicalListByTypeActivity.class).getStringExtra("TYPE_ID"));

        // banner: type 1 a journal edition, type 2 a journal category, type 3 a journal search
        final ViewPager banner = (ViewPager) page.findViewById(R.id.viewpager1);
        // box is a throwaway parent, so banner pages 0 to 2 can be built and clicked without
        // scrolling the banner.
        FrameLayout box = new FrameLayout(activity);
        assertEquals("2017002031", opened(activity, (View) banner.getAdapter().instantiateItem(box, 0), JournalDetailActivity.class).getStringExtra("Id"));
        Intent type = opened(activity, (View) banner.getAdapter().instantiateItem(box, 1), PeriodicalListByTypeActivity.class);
        // The category banner carries its title under the key HEAD_TITILE, spelled as the screen
        // reads it.
        assertEquals("3", type.getStringExtra("TYPE_ID"));
        assertEquals("运动健康", type.getStringExtra("HEAD_TITILE"));
        assertEquals(1, opened(activity, (View) banner.getAdapter().instantiateItem(box, 2), SearchActivity.class).getIntExtra("BOOK_TYPE", -1));
    }

    @Test
    public void aFailedPullUpIsAskedAgainAndAReturnShowsPageOneAlsoWhenThePageIsGone() throws Exception {
        MallFragment mall = TestSupport.openMall();
        ViewPager pager = mall.getViewPager();
        pager.setCurrentItem(1);
        View page = ((ZzFragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        final GridView all = (GridView) page.findViewById(R.id.gridView_all);
        waitFor(() -> all.getAdapter().getCount() == 6);
        final PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_scrollview);
        // The real paging URL is saved first so the finally block can restore it for the second
        // pull-up and later tests.
        String url = API.magazineLatestPageUrl;
        API.magazineLatestPageUrl = NOWHERE;
        try {
            pull(scroll, true);
            // The failure shows only as the refresh ending, so the wait is for pulling to turn
            // false.
            waitFor(() -> !pulling(scroll));
        } finally {
            API.magazineLatestPageUrl = url;
        }
        // the next pull-up asks for page 2 again: the last 2 of 8 editions
        pull(scroll, true);
        // The wait ends on either a count change or the empty toast, so a wrong outcome stops the
        // wait and the assert then reports it.
        waitFor(() -> all.getAdapter().getCount() != 6 || "数据为空！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, all.getAdapter().getCount());

        // back on the tab, the home data loads page 1 again; the user swipes on before it answers
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        pager.setCurrentItem(3);
        // The wait ends once the count leaves 8; a value of 6 means page 1 replaced the list
        // instead of being appended to it.
        waitFor(() -> all.getAdapter().getCount() != 8);
        assertEquals(6, all.getAdapter().getCount());
    }
}
