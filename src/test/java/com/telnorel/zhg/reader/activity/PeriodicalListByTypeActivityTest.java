/*
 * Opens the journal list through BookListByTypeActivityTest.list in three modes: by category
 * (TYPE_NAME and TYPE_ID), by HOT, and by a URL. The category case also checks the title and the
 * "magazine" extra handed to the next screen.
 */
package com.telnorel.zhg.reader.activity;

import static com.telnorel.zhg.reader.activity.BookListByTypeActivityTest.list;
import static com.telnorel.zhg.reader.activity.BookListByTypeActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telnorel.zhg.reader.constants.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PeriodicalListByTypeActivityTest {

    @Test
    public void journalsOfACategoryHotAndRecommended() throws Exception {
        // as PeriodicalSortFragment opens it: the title is the category's name
        Activity category = list(PeriodicalListByTypeActivity.class, 5, "TYPE_NAME", "娱乐休闲", "TYPE_ID", "2");
        // title must return exactly the TYPE_NAME passed in.
        assertEquals("娱乐休闲", title(category));
        assertNotNull(shadowOf(category).getNextStartedActivity().getSerializableExtra("magazine"));
        // The hot and recommended modes are only built through list; they are checked by nothing
        // beyond what list itself checks.
        list(PeriodicalListByTypeActivity.class, 5, "HOT", "1", "HEAD_TITILE", "热门");
        list(PeriodicalListByTypeActivity.class, 5, "URL", API.magazineLatestListUrl, "HEAD_TITILE", "推荐");
    }
}
