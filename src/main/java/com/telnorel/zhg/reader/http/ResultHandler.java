/*
 * Every to... method parses one response body into its bean class with a single shared Gson.
 * toBookSortDetail is the one that does more: it parses the same body twice and copies the
 * magazine category entries into book category beans before returning. A caller gets either a bean
 * or null and never sees a parse exception.
 */
package com.telnorel.zhg.reader.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telnorel.zhg.reader.bean.BookHomePageRespone;
import com.telnorel.zhg.reader.bean.BookInfoRespone;
import com.telnorel.zhg.reader.bean.BookListResp;
import com.telnorel.zhg.reader.bean.BookRecommandRespone;
import com.telnorel.zhg.reader.bean.BookSortDataBean;
import com.telnorel.zhg.reader.bean.BookSortDataRespone;
import com.telnorel.zhg.reader.bean.BooksCollectionRespone;
import com.telnorel.zhg.reader.bean.GeneralRespone;
import com.telnorel.zhg.reader.bean.LoginResponse;
import com.telnorel.zhg.reader.bean.MagazineHomePageRespone;
import com.telnorel.zhg.reader.bean.MagazineInfoRespone;
import com.telnorel.zhg.reader.bean.MagazineRecommandRespone;
import com.telnorel.zhg.reader.bean.NewspaperInfoRespone;
import com.telnorel.zhg.reader.bean.NewspaperListResp;
import com.telnorel.zhg.reader.bean.PeriodicalListResp;
import com.telnorel.zhg.reader.bean.PeriodicalSortDataBean;
import com.telnorel.zhg.reader.bean.PeriodicalSortDataRespone;
import com.telnorel.zhg.reader.bean.SignOutRespone;
import com.telnorel.zhg.reader.models.QRCodeRespone;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the body of each HttpManager request into its bean with Gson. A body that is empty or not
 * the expected JSON gives null, which the callers treat like a failed request.
 */
public class ResultHandler {

    /**
     * Gson keeps no per-call state, so one static instance serves every method and every thread.
     */
    private static final Gson gson = new Gson();

    /**
     * JsonParseException also covers JsonSyntaxException, which Gson throws for malformed text or
     * a value of the wrong type. For example, an unterminated body such as {"status":1 gives null
     * here instead of an exception.
     */
    private static <T> T parse(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static BookHomePageRespone toBookHomePage(String json) {
        return parse(json, BookHomePageRespone.class);
    }

    public static MagazineHomePageRespone toMagazineHomePage(String json) {
        return parse(json, MagazineHomePageRespone.class);
    }

    public static BookSortDataRespone toBookSortData(String json) {
        return parse(json, BookSortDataRespone.class);
    }

    /**
     * Magazine categories come with the keys "TypeName"/"TypeID" (PeriodicalSortDataBean); they are
     * carried over into BookSortDataBean, so the category screens read both kinds alike.
     */
    public static BookSortDataRespone toBookSortDetail(String json) {
        // The same body is read twice. The book parse keeps status, message and whatever
        // BookSortDataRespone maps, and the periodical parse reads the entries under
        // PeriodicalSortDataBean's keys.
        BookSortDataRespone respone = parse(json, BookSortDataRespone.class);
        PeriodicalSortDataRespone detail = parse(json, PeriodicalSortDataRespone.class);
        // When either parse fails, or the body has no list under the periodical keys, the book
        // parse is returned unchanged, possibly null, so a body already in book form passes
        // through. An empty periodical list is not null, so it still replaces the book list with
        // an empty one.
        if (respone == null || detail == null || detail.getDataList() == null) {
            return respone;
        }
        // One bean per entry, in order. For example, three magazine categories give a list of
        // three BookSortDataBean, and each takes its name, type id, cover and English name from
        // the entry at the same position.
        List<BookSortDataBean> list = new ArrayList<>();
        for (PeriodicalSortDataBean item : detail.getDataList()) {
            BookSortDataBean bean = new BookSortDataBean();
            bean.setBookName(item.getBookName());
            bean.setTypeID(item.getTypeID());
            bean.setCoverImgURL(item.getCoverImgURL());
            bean.setEnglishName(item.getEnglishName());
            list.add(bean);
        }
        // This replaces any list the book parse found, so when both key sets are present the
        // periodical entries win.
        respone.setDataList(list);
        return respone;
    }

    public static QRCodeRespone toQrCode(String json) {
        return parse(json, QRCodeRespone.class);
    }

    public static BookListResp toBookList(String json) {
        return parse(json, BookListResp.class);
    }

    public static BookRecommandRespone toBookRecommend(String json) {
        return parse(json, BookRecommandRespone.class);
    }

    public static MagazineRecommandRespone toMagazineRecommend(String json) {
        return parse(json, MagazineRecommandRespone.class);
    }

    public static PeriodicalListResp toPeriodicalList(String json) {
        return parse(json, PeriodicalListResp.class);
    }

    public static NewspaperListResp toNewspaperList(String json) {
        return parse(json, NewspaperListResp.class);
    }

    public static BookInfoRespone toBookInfo(String json) {
        return parse(json, BookInfoRespone.class);
    }

    public static MagazineInfoRespone toMagazineInfo(String json) {
        return parse(json, MagazineInfoRespone.class);
    }

    public static NewspaperInfoRespone toNewspaperInfo(String json) {
        return parse(json, NewspaperInfoRespone.class);
    }

    public static BooksCollectionRespone toBooksCollection(String json) {
        return parse(json, BooksCollectionRespone.class);
    }

    public static GeneralRespone toGeneral(String json) {
        return parse(json, GeneralRespone.class);
    }

    public static LoginResponse toLogin(String json) {
        return parse(json, LoginResponse.class);
    }

    public static SignOutRespone toSignOut(String json) {
        return parse(json, SignOutRespone.class);
    }
}
