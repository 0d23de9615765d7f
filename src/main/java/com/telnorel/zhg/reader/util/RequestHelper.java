/*
 * Builds and sends the reader's server calls. Each public request method packs its arguments, and
 * usually the cached token, into a fastjson object. postRequest turns every entry into a
 * form-encoded body field, and sendPost POSTs it through xUtils to apiBase plus the endpoint name,
 * passing the caller's callback through and returning the handler. Callers are expected to go
 * through getInstance, which lazily creates the single instance and refreshes the static apiBase,
 * serverVersion and token shared by all callers. The download methods make no request and only
 * build URLs that carry the token in the query string.
 */
package com.telnorel.zhg.reader.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.telnorel.zhg.reader.application.MyApplication;

import java.util.Map;

public class RequestHelper {
  /**
   * Server root that every endpoint name is appended to; read from config while it is empty, then
   * kept.
   */
  public static String apiBase = "";

  /**
   * Interface version from config, loaded lazily like apiBase; it appears only in the URL that
   * postRequest logs.
   */
  private static String serverVersion = "";

  public static synchronized RequestHelper getInstance() {
    if (instance == null) {
      instance = new RequestHelper();
    }

    // These run on every call, not just the first, so a token changed in MyApplication is picked
    // up the next time getInstance is used; apiBase and serverVersion reload only while still
    // empty.
    apiBase = getApiBase();
    getServerVersion();
    token = MyApplication.getInstance().getToken();
    return instance;
  }

  /**
   * Created on first use inside the synchronized getInstance, so two threads cannot each build
   * one.
   */
  private static RequestHelper instance = null;
  /**
   * Copied from MyApplication by each getInstance call; request methods send whatever getInstance
   * last stored, even when called through an older reference.
   */
  private static String token = "";

  public static String getApiBase() {
    if (TextUtils.isEmpty(apiBase)) {

      // Only an empty or null value triggers the config lookup; if the config also gives an empty
      // value, the lookup repeats on the next call.
      apiBase = ConfigUtils.getConfig("Http_Server_API");
    }
    return apiBase;
  }

  public static String getServerVersion() {
    if (TextUtils.isEmpty(serverVersion)) {
      serverVersion = ConfigUtils.getConfig("Http_Server_Version");
    }
    return serverVersion;
  }

  private <T> HttpHandler<T> postRequest(Context context, String api, JSONObject po, RequestCallBack<T> cb) {

    // Tags the callback with the endpoint name, so a shared callback can tell which response it is
    // handling.
    cb.setUserTag(api);
    RequestParams parms = new RequestParams();
    parms.setContentType("application/x-www-form-urlencoded; charset=utf-8");
    if (po != null) {
      // Every value is sent as its toString form, so ints such as format 1 or page 3 go out as "1"
      // and "3"; a null po sends an empty body.
      for (Map.Entry<String, Object> entry : po.entrySet()) {
        parms.addBodyParameter(entry.getKey(), entry.getValue().toString());
      }
    }

    // 请求参数含有 token，不写入日志
    LogUtils.e(apiBase + api + "?interfaceVersion=" + serverVersion);
    return sendPost(api, parms, cb);
  }

  private <T> HttpHandler<T> sendPost(String api, RequestParams parms, RequestCallBack<T> cb) {

    HttpUtils utils = new HttpUtils();
    // A new HttpUtils is made for each request, with a 30 000 ms timeout.
    utils.configTimeout(30 * 1000);
    // The URL is apiBase plus api with no query string, e.g. apiBase + "IsCollectBook"; all
    // parameters travel in the body.
    return utils.send(HttpRequest.HttpMethod.POST, apiBase + api, parms, cb);
  }

  /**
   * 获取杂志具体期数内容信息
   */
  public <T> HttpHandler<T> getMagazineEditionMsg(Context context, String editionId, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    // Key names and case differ between endpoints (editionId here, EditionId in
    // getMagazineHistoryMsg, bookid, periodicalid, paperid) and are sent exactly as written.
    po.put("editionId", editionId);
    // Every call that sends format sets it to 1.
    po.put("format", 1);
    po.put("token", token);
    return postRequest(context, "magazineEditionMsg", po, cb);
  }

  /**
   * 获取杂志下载的链接
   */
  public String getMagazineDownloadUrl(String editionId) {
    // Only builds a string; no request is made. With editionId 42 this gives apiBase +
    // "DownloadMagazine?editionId=42&token=…&device=mobile", with the id and token inserted as
    // given.
    return apiBase + "DownloadMagazine?editionId=" + editionId + "&token="+token + "&device=mobile";
  }

  /**
   * 获取报纸下载的链接
   */
  public String getNewspaperDownloadUrl(String periodicalId) {
    return apiBase + "DownloadNewspaper?periodicalid=" + periodicalId + "&token="+token + "&device=mobile";
  }

  /**
   * 获取书籍下载的链接
   */
  public String getBookDownloadUrl(String bookId) {
    return apiBase + "DownloadBook?bookid=" + bookId + "&token="+token + "&device=mobile";
  }

  /**
   * 获取杂志具体期数的历史信息
   */
  public <T> HttpHandler<T> getMagazineHistoryMsg(Context context, String editionId, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("EditionId", editionId);
    po.put("format", 1);
    po.put("token", token);
    return postRequest(context, "GetMagazineHistoryMsg", po, cb);
  }

  /**
   * 获取报纸首页数据
   */
  public <T> HttpHandler<T> getNewspaperPageData(Context context, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("token", token);
    return postRequest(context, "NewspaperPageData", po, cb);
  }

  /**
   * 获取最新报纸列表
   */
  public <T> HttpHandler<T> getNewspaperLatestList(Context context, String region, String category, int page, RequestCallBack<T> cb) {

    JSONObject po = new JSONObject();
    po.put("region", region);
    po.put("category", category);
    po.put("page", page);
    // Page size is fixed at 9 here; page is whatever number the caller passes.
    po.put("pagesize", 9);
    po.put("format", 1);
    po.put("token", token);
    return postRequest(context, "NewspaperLatestList", po, cb);
  }

  /**
   * 获取图书信息
   */
  public <T> HttpHandler<T> getBookInfo(Context context, String bookId, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("bookid", bookId);
    po.put("token", token);
    po.put("format", 1);
    return postRequest(context, "GetBookInfoMsg", po, cb);
  }

  /**
   * 是否收藏某一期杂志
   */
  public <T> HttpHandler<T> isCollectMagazine(Context context, String editionId, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("editionId", editionId);
    po.put("token", token);
    return postRequest(context, "IsCollectMagazine", po, cb);
  }

  /**
   * 收藏杂志
   */
  public <T> HttpHandler<T> collectMagazine(Context context, String editionId, int del, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("editionId", editionId);
    // del is forwarded unchanged as an int field, as in the other collect and follow calls.
    po.put("del", del);
    po.put("token", token);
    return postRequest(context, "CollectMagazine", po, cb);
  }

  /**
   * 是否关注某一种杂志
   */
  public <T> HttpHandler<T> isFollowMagazine(Context context, String magazineId, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("magazineId", magazineId);
    po.put("token", token);
    return postRequest(context, "IsFollowMagazine", po, cb);
  }

  /**
   * 关注杂志
   */
  public <T> HttpHandler<T> followMagazine(Context context, String magazineId, int del, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("magazineId", magazineId);
    po.put("del", del);
    po.put("token", token);
    return postRequest(context, "FollowMagazine", po, cb);
  }

  /**
   * 是否收藏某一期报纸
   */
  public <T> HttpHandler<T> isCollectNewspaper(Context context, String periodicalId, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("periodicalid", periodicalId);

    po.put("token", token);
    return postRequest(context, "IsCollectNewspaper", po, cb);
  }

  /**
   * 收藏报纸
   */
  public <T> HttpHandler<T> collectNewspaper(Context context, String periodicalId, int del, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("periodicalid", periodicalId);

    po.put("del", del);

    po.put("token", token);
    return postRequest(context, "CollectNewspaper", po, cb);
  }

  /**
   * 是否关注某一种报纸
   */
  public <T> HttpHandler<T> isFollowNewspaper(Context context, String paperId, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("paperid", paperId);
    po.put("token", token);
    return postRequest(context, "IsFollowNewspaper", po, cb);
  }

  /**
   * 关注报纸
   */
  public <T> HttpHandler<T> followNewspaper(Context context, String paperId, int del, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("paperid", paperId);
    po.put("del", del);

    po.put("token", token);
    return postRequest(context, "FollowNewspaper", po, cb);
  }

  /**
   * 是否收藏某本书
   */
  public <T> HttpHandler<T> isCollectBook(Context context, String bookId, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("bookid", bookId);

    po.put("token", token);
    return postRequest(context, "IsCollectBook", po, cb);
  }

  /**
   * 收藏书籍
   */
  public <T> HttpHandler<T> collectBook(Context context, String bookId, int del, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("bookid", bookId);

    po.put("del", del);

    po.put("token", token);
    return postRequest(context, "CollectBook", po, cb);
  }

  /**
   * 获取某本书下的评论（分页）
   */
  public <T> HttpHandler<T> getBookComments(Context context, String bookId, int pageNo, RequestCallBack<T> cb) {
    JSONObject po = new JSONObject();
    po.put("bookid", bookId);
    // Fixed page size of 6; unlike the other request methods, this one sends no token.
    po.put("pagesize", 6);
    po.put("page", pageNo);
    return postRequest(context, "GetBookComments", po, cb);
  }

}
