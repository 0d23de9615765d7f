/*
 * Robolectric tests for the mall's newspapers page at pager index 2. The page has a region picker
 * dialog, a category strip, an expandable tag list and an issue grid (gridView_all). The first
 * test narrows the issues by region, then by strip category, then by tag, and opens an issue. The
 * second sends every request to NOWHERE through the static RequestHelper.apiBase and checks that a
 * failed pull-up stops refreshing and keeps pageNumber at 1. The third closes the whole
 * MainActivity while the region request is still failing and expects the failure toast anyway.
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

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.activity.MainActivity;
import com.telnorel.zhg.reader.activity.NewspaperDetailActivity;
import com.telnorel.zhg.reader.models.Periodical;
import com.telnorel.zhg.reader.pulltorefresh.PullToRefreshBase;
import com.telnorel.zhg.reader.util.RequestHelper;
import com.telnorel.zhg.reader.view.indicator.ZzFragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Mall_NewspaperFragmentTest {

    @Test
    public void newspapersByRegionAndCategory() throws Exception {
        MallFragment mall = TestSupport.openMall();
        mall.getViewPager().setCurrentItem(2);
        final View page = ((ZzFragmentPagerAdapter) mall.getViewPager().getAdapter()).getItem(2).getView();
        final GridView all = (GridView) page.findViewById(R.id.gridView_all);
        // region 全部, category 全部: three papers, six issues
        waitFor(() -> all.getAdapter().getCount() == 6);
        assertEquals("全部地区", ((TextView) page.findViewById(R.id.tv_select_area)).getText().toString());

        // Tapping the region row opens an AlertDialog. Item 2 of its list is 上海, which leaves four
        // issues.
        page.findViewById(R.id.yylt_select_area).performClick();
        ListView regions = ShadowAlertDialog.getLatestAlertDialog().getListView();
        shadowOf(regions).performItemClick(2);
        waitFor(() -> all.getAdapter().getCount() == 4);
        assertEquals("上海", ((TextView) page.findViewById(R.id.tv_select_area)).getText().toString());

        // the strip: 全部, 综合, 财经
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.lv_list)).getChildAt(0);
        // Child 2 of the strip is 财经, which leaves two issues from 上海商报.
        strip.getChildAt(2).performClick();
        waitFor(() -> all.getAdapter().getCount() == 2);
        assertEquals("上海商报", ((Periodical) all.getAdapter().getItem(0)).getNewsPaper().getName());

        // the expanded tags: 综合
        page.findViewById(R.id.iv_more).performClick();
        // The idle lets the expanded tag RecyclerView lay out, so position 1 (综合) has a view
        // holder.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tags = (RecyclerView) page.findViewById(R.id.ll_more);
        tags.findViewHolderForAdapterPosition(1).itemView.performClick();
        // This filter is detected by the first paper's name, not by a count.
        waitFor(() -> "上海晚报".equals(((Periodical) all.getAdapter().getItem(0)).getNewsPaper().getName()));

        opened(mall.getActivity(), all.getAdapter().getView(0, null, all), NewspaperDetailActivity.class).getSerializableExtra("periodical");
    }

    @Test
    public void aFailedPullUpEndsAndIsAskedAgain() throws Exception {
        MallFragment mall = TestSupport.openMall();
        mall.getViewPager().setCurrentItem(2);
        // The fragment itself is kept so the test can read its pageNumber field after the failure.
        Mall_NewspaperFragment paper = (Mall_NewspaperFragment) ((ZzFragmentPagerAdapter) mall.getViewPager().getAdapter()).getItem(2);
        final GridView all = (GridView) paper.getView().findViewById(R.id.gridView_all);
        waitFor(() -> all.getAdapter().getCount() == 6);
        PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) paper.getView().findViewById(R.id.pull_refresh_scrollview);
        // apiBase is static and used for every request, so the real value is saved and restored in
        // finally.
        String api = RequestHelper.getApiBase();
        RequestHelper.apiBase = NOWHERE;
        try {
            // Counting toasts before the pull lets the wait detect the failure's new toast.
            final int shown = ShadowToast.shownToastCount();
            pull(scroll, true);
            waitFor(() -> ShadowToast.shownToastCount() > shown);
        } finally {
            RequestHelper.apiBase = api;
        }
        assertFalse(pulling(scroll));
        // pageNumber stays 1 after the failure, so the next pull-up asks for page 2 again.
        assertEquals(1, paper.pageNumber);
    }

    @Test
    public void aFailureAfterTheScreenIsClosedShowsItsToast() throws Exception {
        TestSupport.login();
        // The activity is built through its own controller rather than the helper, so the test can
        // pause, stop and destroy it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_tab_mall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MallFragment mall = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MallFragment) {
                mall = (MallFragment) f;
            }
        }
        String api = RequestHelper.getApiBase();
        RequestHelper.apiBase = NOWHERE;
        try {
            // the newspapers ask for their regions; the user closes the app before the failure arrives
            mall.getViewPager().setCurrentItem(2);
            final int shown = ShadowToast.shownToastCount();
            // The activity is destroyed before the failing region request can answer. The wait
            // below then expects its toast to appear regardless.
            main.pause().stop().destroy();
            waitFor(() -> ShadowToast.shownToastCount() > shown);
        } finally {
            RequestHelper.apiBase = api;
        }
    }
}
