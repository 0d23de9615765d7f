/*
 * Calls RequestHelper after TestSupport.server() and reads back what reaches an xUtils
 * RequestCallBack. The callback writes into answer, and await polls TestSupport.waitFor until it
 * is set, so answer must be cleared before each further request in a test. One test parses the
 * bodies as JSON into the models the detail screens use. The other points the static API base at
 * an address it expects to be unreachable and expects onFailure.
 */
package com.telnorel.zhg.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.models.Book;
import com.telnorel.zhg.reader.models.JsonResultBookInfo;
import com.telnorel.zhg.reader.models.JsonResultMaganizeEdition;
import com.telnorel.zhg.reader.models.Magazine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    /** What reached the callback: the body on success, "failure: msg" on failure. */
    private String answer;

    /**
     * Shared by every request in a test; it only records, so either outcome ends await.
     */
    private final RequestCallBack<String> callBack = new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            answer = responseInfo.result;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            answer = "failure: " + msg;
        }
    };

    private String await() throws Exception {
        TestSupport.waitFor(() -> answer != null);
        return answer;
    }

    @Test
    public void detailCallsAreParsedAsTheDetailScreensParseThem() throws Exception {
        TestSupport.server();
        RequestHelper.getInstance().getBookInfo(RuntimeEnvironment.getApplication(), "2017001002", callBack);
        Book book = JSON.parseObject(await(), JsonResultBookInfo.class).getData();
        assertEquals("Notes on Money", book.getName());
        assertTrue(book.getFile().endsWith(".pdf"));

        // Without clearing, await would return the previous body at once.
        answer = null;
        RequestHelper.getInstance().getMagazineEditionMsg(RuntimeEnvironment.getApplication(), "2017002001", callBack);
        Magazine magazine = JSON.parseObject(await(), JsonResultMaganizeEdition.class).getData();
        assertEquals("2017002001", magazine.getId());
        // The edition's nested magazine must carry id 301.
        assertEquals("301", magazine.getTheMagazine().getId());
    }

    @Test
    public void anUnreachableServerReachesTheCallerAsOnFailure() throws Exception {
        String apiBase = RequestHelper.getApiBase();
        // Port 1 on localhost, where the test expects no server to answer. The field is written
        // directly and restored in finally, so later tests keep the real base.
        RequestHelper.apiBase = "http://127.0.0.1:1/ReadPaper/";
        try {
            RequestHelper.getInstance().getBookInfo(RuntimeEnvironment.getApplication(), "2017001002", callBack);
            assertTrue(await().startsWith("failure: "));
        } finally {
            RequestHelper.apiBase = apiBase;
        }
    }
}
