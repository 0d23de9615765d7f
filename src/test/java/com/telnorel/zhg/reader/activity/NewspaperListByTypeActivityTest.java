/*
 * Opens the newspaper category list through BookListByTypeActivityTest.list, passing the
 * category's name and id as extras. It checks that title shows the category name and that clicking
 * an entry passes the next screen a "periodical" extra.
 */
package com.telnorel.zhg.reader.activity;

import static com.telnorel.zhg.reader.activity.BookListByTypeActivityTest.list;
import static com.telnorel.zhg.reader.activity.BookListByTypeActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NewspaperListByTypeActivityTest {

    @Test
    public void newspapersOfACategory() throws Exception {
        Activity category = list(NewspaperListByTypeActivity.class, 5, "TYPE_NAME", "综合", "TYPE_ID", "1");
        assertEquals("综合", title(category));
        // The started intent must carry the chosen newspaper as a serializable extra.
        assertNotNull(shadowOf(category).getNextStartedActivity().getSerializableExtra("periodical"));
    }
}
