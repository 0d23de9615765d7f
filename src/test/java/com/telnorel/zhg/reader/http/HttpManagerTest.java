/*
 * Robolectric tests for HttpManager.getBookHomePage against the local test server started by
 * TestSupport.server(). A helper calls the method with a callback and waits until it runs. The
 * first test checks how the JSON is parsed into the BookHomePageRespone bean, and the second
 * checks that a request to a path the server lacks delivers null.
 */
package com.telnorel.zhg.reader.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.bean.BookHomePageRespone;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.models.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * One-element arrays let the callback lambda store results while the fields stay final.
     */
    private final Object[] result = new Object[1];
    /**
     * called is kept apart from result because a null result is a valid answer, as the second test
     * shows.
     */
    private final boolean[] called = new boolean[1];

    /** Runs getBookHomePage on url, as Mall_BooksFragment does, and waits for its onResult. */
    private BookHomePageRespone homePage(String url) throws Exception {
        HttpManager.getInstance(RuntimeEnvironment.getApplication()).getBookHomePage(url, r -> {
            result[0] = r;
            called[0] = true;
        });
        // The callback runs asynchronously, so the wait is on called, which a null result alone
        // would not reveal.
        TestSupport.waitFor(() -> called[0]);
        return (BookHomePageRespone) result[0];
    }

    @Test
    public void bookHomePageIsParsedIntoItsBean() throws Exception {
        TestSupport.server();
        // The query asks for page 1 with size 6, the same size the book list is expected to have.
        BookHomePageRespone page = homePage(API.bookPageUrl + "?page=1&size=6&token=&format=1");

        BookHomePageRespone.Data data = page.getData();
        assertEquals(3, data.getBookCarousel().size());
        assertEquals("2017001003", data.getBookCarousel().get(0).getContent());
        assertTrue(data.getBookCarousel().get(0).getPicUrl().startsWith("http://127.0.0.1:8082/"));
        // catalog.json's Recommend and Hot flags; the full list is paged by size.
        assertEquals("[2017001001, 2017001002, 2017001003, 2017001005, 20170304152701163f5bae]", ids(data.getBookRecommend()));
        assertEquals("[2017001001, 2017001003, 2017001004, 2017001007]", ids(data.getBookHotList()));
        assertEquals("小店经营之道", data.getBookHotList().get(0).getName());
        assertEquals(6, data.getBookList().getBookList().size());
    }

    private static String ids(List<Book> books) {
        List<String> ids = new ArrayList<>();
        for (Book book : books) {
            ids.add(book.getId());
        }
        return ids.toString();
    }

    @Test
    public void aFailedCallReachesTheCallerAsNull() throws Exception {
        TestSupport.server();
        // Replacing BookPage with NoSuchPage gives a path the test server does not serve. The
        // callback still runs, with null.
        assertNull(homePage(API.bookPageUrl.replace("BookPage", "NoSuchPage")));
    }
}
