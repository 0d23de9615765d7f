/*
 * Wraps OkHttpManager's asynchronous calls behind one shared instance and turns each server reply
 * into a typed response bean for the caller. Each public request method hands the library an
 * anonymous HttpCallBack. Its parseNetworkResponse reads the whole body as a string and passes it
 * to the matching ResultHandler converter, and its onResponse forwards whatever bean it is given
 * to the caller's ICallBack. A failed call goes through onError instead and reaches the caller as
 * a null result, so every ICallBack used here must accept null. Only login sends a parameter map,
 * which JsonHandler builds from the stored application context.
 */
package com.telnorel.zhg.reader.http;

import android.content.Context;

import com.telnorel.zhg.reader.bean.BookHomePageRespone;
import com.telnorel.zhg.reader.bean.BookInfoRespone;
import com.telnorel.zhg.reader.bean.BookListResp;
import com.telnorel.zhg.reader.bean.BookRecommandRespone;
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
import com.telnorel.zhg.reader.bean.SignOutRespone;
import com.telnorel.zhg.reader.models.QRCodeRespone;
import com.zhy.http.okhttp.HttpMethodInterface;
import com.zhy.http.okhttp.OkHttpManager;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implementing HttpMethodInterface is what makes GET_NO_PARAMS and POST_WITH_PARAMS usable
 * unqualified in every request method below.
 */
public class HttpManager implements HttpMethodInterface{
    /**
     * the single shared instance
     */
    private static HttpManager instance;
    /**
     * application context, used to build request parameters
     */
    private Context appContext;

    /**
     * Creates the instance on the first call only. Every later call returns that same object and
     * ignores its context argument, so the context given first decides appContext for as long as
     * the static field holds the instance.
     */
    public static HttpManager getInstance(Context context) {
        if(instance == null) {
            instance = new HttpManager(context);
        }
        return instance;
    }

    private HttpManager(Context context) {
        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // does not hold on to a short-lived component such as an Activity. A null context throws
        // here, on first use.
        appContext = context.getApplicationContext();
    }

    /**
     * Requests the book home page. The callBack gets the parsed BookHomePageRespone, or null if
     * the call fails.
     */
    public void getBookHomePage(String tag, final ICallBack<BookHomePageRespone> callBack) {
        // Every request except login uses doAsyncCallNormal with the same leading GET_NO_PARAMS and
        // the tag passed twice. Changing one of them changes only that request.
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<BookHomePageRespone>() {
            // Receives either the bean produced by parseNetworkResponse or the null passed from
            // onError, and forwards both the same way.
            @Override
            public void onResponse(BookHomePageRespone response) {
                deliverHomePage(response);
            }

            @Override
            public BookHomePageRespone parseNetworkResponse(Response response) throws IOException {
                return parseHomePage(response);
            }

            public BookHomePageRespone parseHomePage(Response response) throws IOException{
                // response.body().string() reads the entire body into memory and consumes it, so
                // the body cannot be read a second time in this callback. Whatever ResultHandler
                // returns, including null, becomes this method's result.
                return ResultHandler.toBookHomePage(response.body().string());
            }

            public void deliverHomePage(BookHomePageRespone response) {
                // callBack is the enclosing method's final parameter captured by the anonymous
                // class, so each request delivers only to the ICallBack it was started with.
                callBack.onResult(response);
            }
        });
    }

    /**
     * Same flow as getBookHomePage, but the body goes through toMagazineHomePage into a
     * MagazineHomePageRespone.
     */
    public void getMagazineHomePage(String tag, final ICallBack<MagazineHomePageRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<MagazineHomePageRespone>() {
            @Override
            public void onResponse(MagazineHomePageRespone response) {
                deliverMagazineHomePage(response);
            }

            @Override
            public MagazineHomePageRespone parseNetworkResponse(Response response) throws IOException {
                return parseMagazineHomePage(response);
            }

            public MagazineHomePageRespone parseMagazineHomePage(Response response) throws IOException {
                return ResultHandler.toMagazineHomePage(response.body().string());
            }

            public void deliverMagazineHomePage(MagazineHomePageRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Fetches book sort data. It shares the BookSortDataRespone result type with getBookSortDetail
     * but uses its own converter, toBookSortData.
     */
    public void getBookSortData(String tag, final ICallBack<BookSortDataRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<BookSortDataRespone>() {
            @Override
            public void onResponse(BookSortDataRespone response) {
                deliverBookSortData(response);
            }

            @Override
            public BookSortDataRespone parseNetworkResponse(Response response) throws IOException {
                return parseBookSortData(response);
            }

            public BookSortDataRespone parseBookSortData(Response response) throws IOException {
                return ResultHandler.toBookSortData(response.body().string());
            }

            public void deliverBookSortData(BookSortDataRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Returns the same bean type as getBookSortData, but parses with toBookSortDetail, so a change
     * to either converter affects only its own request.
     */
    public void getBookSortDetail(String tag, final ICallBack<BookSortDataRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<BookSortDataRespone>() {
            @Override
            public void onResponse(BookSortDataRespone response) {
                deliverBookSortDetail(response);
            }

            @Override
            public BookSortDataRespone parseNetworkResponse(Response response) throws IOException {
                return parseBookSortDetail(response);
            }

            public BookSortDataRespone parseBookSortDetail(Response response) throws IOException {
                return ResultHandler.toBookSortDetail(response.body().string());
            }

            public void deliverBookSortDetail(BookSortDataRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * The result bean for this request comes from the models package rather than bean, unlike
     * every other request in this class.
     */
    public void getQrCode(String tag, final ICallBack<QRCodeRespone> callBack){
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<QRCodeRespone>() {
            @Override
            public void onResponse(QRCodeRespone response) {
                deliverQrCode(response);
            }

            @Override
            public QRCodeRespone parseNetworkResponse(Response response) throws IOException {
                return parseQrCode(response);
            }

            public QRCodeRespone parseQrCode(Response response) throws IOException {
                // A body that toQrCode cannot turn into a QRCodeRespone yields whatever that
                // converter returns, which the caller then receives unchanged.
                return ResultHandler.toQrCode(response.body().string());
            }

            public void deliverQrCode(QRCodeRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Requests the book list and parses it with toBookList. Failure reaches the caller as null,
     * the same as an empty or unparsable reply would if the converter returns null.
     */
    public void getBookList(String tag, final ICallBack<BookListResp> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<BookListResp>() {
            @Override
            public void onResponse(BookListResp response) {
                deliverBookList(response);
            }

            @Override
            public BookListResp parseNetworkResponse(Response response) throws IOException {
                return parseBookList(response);
            }

            public BookListResp parseBookList(Response response) throws IOException {
                return ResultHandler.toBookList(response.body().string());
            }

            public void deliverBookList(BookListResp response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Requests book recommendations. The body is converted by toBookRecommend into a
     * BookRecommandRespone.
     */
    public void getBookRecommend(String tag, final ICallBack<BookRecommandRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<BookRecommandRespone>() {
            @Override
            public void onResponse(BookRecommandRespone response) {
                deliverBookRecommend(response);
            }

            @Override
            public BookRecommandRespone parseNetworkResponse(Response response) throws IOException {
                return parseBookRecommend(response);
            }

            public BookRecommandRespone parseBookRecommend(Response response) throws IOException {
                return ResultHandler.toBookRecommend(response.body().string());
            }

            public void deliverBookRecommend(BookRecommandRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Magazine counterpart of getBookRecommend, parsed by toMagazineRecommend.
     */
    public void getMagazineRecommend(String tag, final ICallBack<MagazineRecommandRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<MagazineRecommandRespone>() {
            @Override
            public void onResponse(MagazineRecommandRespone response) {
                deliverMagazineRecommend(response);
            }

            @Override
            public MagazineRecommandRespone parseNetworkResponse(Response response) throws IOException {
                return parseMagazineRecommend(response);
            }

            public MagazineRecommandRespone parseMagazineRecommend(Response response) throws IOException {
                return ResultHandler.toMagazineRecommend(response.body().string());
            }

            public void deliverMagazineRecommend(MagazineRecommandRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Requests the periodical list and parses it with toPeriodicalList. There are no paging or
     * filter arguments here, so whatever selects the data must travel with tag.
     */
    public void getPeriodicalList(String tag, final ICallBack<PeriodicalListResp> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<PeriodicalListResp>() {
            @Override
            public void onResponse(PeriodicalListResp response) {
                deliverPeriodicalList(response);
            }

            @Override
            public PeriodicalListResp parseNetworkResponse(Response response) throws IOException {
                return parsePeriodicalList(response);
            }

            public PeriodicalListResp parsePeriodicalList(Response response) throws IOException {
                return ResultHandler.toPeriodicalList(response.body().string());
            }

            public void deliverPeriodicalList(PeriodicalListResp response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Newspaper counterpart of getPeriodicalList, parsed by toNewspaperList into a
     * NewspaperListResp.
     */
    public void getNewspaperList(String tag, final ICallBack<NewspaperListResp> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<NewspaperListResp>() {
            @Override
            public void onResponse(NewspaperListResp response) {
                deliverNewspaperList(response);
            }

            @Override
            public NewspaperListResp parseNetworkResponse(Response response) throws IOException {
                return parseNewspaperList(response);
            }

            public NewspaperListResp parseNewspaperList(Response response) throws IOException {
                return ResultHandler.toNewspaperList(response.body().string());
            }

            public void deliverNewspaperList(NewspaperListResp response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Requests details of one book. As with every request here, the book is chosen only through
     * tag, since no other argument is sent.
     */
    public void getBookInfo(String tag, final ICallBack<BookInfoRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<BookInfoRespone>() {
            @Override
            public void onResponse(BookInfoRespone response) {
                deliverBookInfo(response);
            }

            @Override
            public BookInfoRespone parseNetworkResponse(Response response) throws IOException {
                return parseBookInfo(response);
            }

            public BookInfoRespone parseBookInfo(Response response) throws IOException {
                return ResultHandler.toBookInfo(response.body().string());
            }

            public void deliverBookInfo(BookInfoRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Magazine counterpart of getBookInfo, converted by toMagazineInfo.
     */
    public void getMagazineInfo(String tag, final ICallBack<MagazineInfoRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<MagazineInfoRespone>() {
            @Override
            public void onResponse(MagazineInfoRespone response) {
                deliverMagazineInfo(response);
            }

            @Override
            public MagazineInfoRespone parseNetworkResponse(Response response) throws IOException {
                return parseMagazineInfo(response);
            }

            public MagazineInfoRespone parseMagazineInfo(Response response) throws IOException {
                return ResultHandler.toMagazineInfo(response.body().string());
            }

            public void deliverMagazineInfo(MagazineInfoRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Newspaper counterpart of getBookInfo, converted by toNewspaperInfo.
     */
    public void getNewspaperInfo(String tag, final ICallBack<NewspaperInfoRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<NewspaperInfoRespone>() {
            @Override
            public void onResponse(NewspaperInfoRespone response) {
                deliverNewspaperInfo(response);
            }

            @Override
            public NewspaperInfoRespone parseNetworkResponse(Response response) throws IOException {
                return parseNewspaperInfo(response);
            }

            public NewspaperInfoRespone parseNewspaperInfo(Response response) throws IOException {
                return ResultHandler.toNewspaperInfo(response.body().string());
            }

            public void deliverNewspaperInfo(NewspaperInfoRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Requests the book collection and delivers a BooksCollectionRespone built by
     * toBooksCollection.
     */
    public void getBooksCollection(String tag, final ICallBack<BooksCollectionRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<BooksCollectionRespone>() {
            @Override
            public void onResponse(BooksCollectionRespone response) {
                deliverBooksCollection(response);
            }

            @Override
            public BooksCollectionRespone parseNetworkResponse(Response response) throws IOException {
                return parseBooksCollection(response);
            }

            public BooksCollectionRespone parseBooksCollection(Response response) throws IOException {
                return ResultHandler.toBooksCollection(response.body().string());
            }

            public void deliverBooksCollection(BooksCollectionRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Request that returns a GeneralRespone through toGeneral. It is the same pattern as the
     * others, with no extra handling for its result.
     */
    public void getGeneral(String tag, final ICallBack<GeneralRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<GeneralRespone>() {
            @Override
            public void onResponse(GeneralRespone response) {
                deliverGeneral(response);
            }

            @Override
            public GeneralRespone parseNetworkResponse(Response response) throws IOException {
                return parseGeneral(response);
            }

            public GeneralRespone parseGeneral(Response response) throws IOException {
                return ResultHandler.toGeneral(response.body().string());
            }

            public void deliverGeneral(GeneralRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * The only request that sends parameters and the only one using doAsyncCallByParams, with a
     * leading POST_WITH_PARAMS. The parameter map is built once, when login is called, before the request starts.
     */
    public void login(String tag, String account, String salt, final ICallBack<LoginResponse> callBack) {
        // Java evaluates buildLoginParams before doAsyncCallByParams runs. An exception thrown
        // while building the map therefore reaches login's caller directly rather than through
        // onError, and no request is started.
        OkHttpManager.doAsyncCallByParams(POST_WITH_PARAMS, tag, tag, JsonHandler.buildLoginParams(appContext, account, salt), new HttpCallBack<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                deliverLogin(response);
            }

            @Override
            public LoginResponse parseNetworkResponse(Response response) throws IOException {
                return parseLogin(response);
            }

            public LoginResponse parseLogin(Response response) throws IOException {
                // A failed login reaches callBack as null, the same as any other request in this
                // class, so callers cannot tell a network error from a rejected account by this
                // path alone.
                return ResultHandler.toLogin(response.body().string());
            }

            public void deliverLogin(LoginResponse response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Unlike login, sign-out sends no parameter map and goes through doAsyncCallNormal with
     * GET_NO_PARAMS.
     */
    public void signOut(String tag, final ICallBack<SignOutRespone> callBack) {
        OkHttpManager.doAsyncCallNormal(GET_NO_PARAMS, tag, tag, new HttpCallBack<SignOutRespone>() {
            @Override
            public void onResponse(SignOutRespone response) {
                deliverSignOut(response);
            }

            @Override
            public SignOutRespone parseNetworkResponse(Response response) throws IOException {
                return parseSignOut(response);
            }

            public SignOutRespone parseSignOut(Response response) throws IOException {
                return ResultHandler.toSignOut(response.body().string());
            }

            public void deliverSignOut(SignOutRespone response) {
                callBack.onResult(response);
            }
        });
    }

    /**
     * Non-static inner class, so each anonymous subclass also holds a reference to the
     * HttpManager. Subclasses supply parsing and delivery, while error handling is defined once
     * here for all of them.
     */
    public abstract class HttpCallBack<T> extends Callback<T> {
        @Override
        public T parseResponse2Bean(String response) {
            // Every subclass in this class parses the raw Response in parseNetworkResponse
            // instead. This string-based hook returns null and none of them override it.
            return null;
        }

        @Override
        public abstract void onResponse(T response);

        @Override
        public void onError(Call call, Exception e) {
            // Turns any error into onResponse(null) and drops the exception, so a caller can see
            // that a request failed but not why.
            onResponse(null);
        }
    }
}
