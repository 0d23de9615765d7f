/*
 * Checks the rows the application writes into the download table on first start. shelf runs the
 * bookshelf's query, book rows ordered by downloadTime, and turns each row into "id name author".
 * The test then calls onCreate a second time and expects the same list, so a later start adds no
 * duplicates.
 */
package com.telnorel.zhg.reader.application;

import static org.junit.Assert.assertEquals;

import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.models.BookDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /** The bookshelf's query of its book tab. */
    private static List<String> shelf() throws Exception {
        List<BookDownload> rows = MyApplication.getInstance().getDbUtils()
                .findAll(Selector.from(BookDownload.class).where("bookType", "=", "book").orderBy("downloadTime", true));
        List<String> names = new ArrayList<>();
        for (BookDownload row : rows) {
            names.add(row.getBookid() + " " + row.getName() + " " + row.getAuthor());
        }
        return names;
    }

    @Test
    public void defaultBooksOfTheFirstStartAreFoundAgainOnce() throws Exception {
        List<String> books = shelf();
        // The first start adds exactly three book rows.
        assertEquals(3, books.size());
        assertEquals(true, books.contains("2017000012 成功交际心理学 郑一群"));
        assertEquals(true, books.contains("2017000078 世间只得一个你 蓝白色"));
        BookDownload row = MyApplication.getInstance().getDbUtils()
                .findFirst(Selector.from(BookDownload.class).where("bookid", "=", "2017000009"));
        // The default rows carry cover URLs on the test server.
        assertEquals("http://127.0.0.1:8082/UserServerV3/files/cover/2017000009.png", row.getCoverImgURL());

        // A later start inserts nothing more.
        MyApplication.getInstance().onCreate();
        // Comparing the whole ordered list catches both added rows and changed order.
        assertEquals(books, shelf());
    }
}
