/*
 * Builds the server endpoint URLs once, when the class is first loaded, by appending a path to a
 * base address chosen between the test host and the production host that ConfigUtils supplies.
 * Because they are computed from other static fields, none of these Strings is a compile-time
 * constant, so they all take the host resolved at class initialization; for example, with
 * useTestServer false, loginUrl becomes the production host followed by ReadPaper/userLoginMsg.
 * Changing a host field later does not rebuild the URLs already made.
 */
package com.telnorel.zhg.reader.constants;

import com.telnorel.zhg.reader.util.ConfigUtils;

/**
 * Static fields initialize from top to bottom, so the hosts and baseUrl are set before any URL
 * field that reads them.
 */
public class API {
    //是否使用测试服务器
    private static boolean useTestServer = false;
    //测试服务器地址
    private static String testHost = "http://203.0.113.10:8088/";
    //生产服务器地址
    private static String prodHost = ConfigUtils.getServerHost("https://web.example:8082/");
    //当前服务器地址
    private static String baseUrl = useTestServer ? testHost : prodHost;
    //书籍页面
    public static final String bookPageUrl = baseUrl + "ReadPaper/BookPage";
    //期刊页面
    public static final String magazinePageUrl = baseUrl + "ReadPaper/MagazinePage";
    //二维码下载
    public static String qrCodeDownloadUrl = baseUrl + "ReadPaper/GetQRCodeDownload";
    //获取书籍分类
    public static String bookCategoriesUrl = baseUrl + "ReadPaper/GetBookCategoriesDBMsg";
    //获取期刊分类
    public static String magazineCategoriesUrl = baseUrl + "ReadPaper/GetMagazineCategoriesDBMsg";
    //获取报纸分类
    public static String newspaperCategoriesUrl = baseUrl + "ReadPaper/GetNewspaperCategoriesDBMsg";
    //获取书籍list
    public static String bookListUrl = baseUrl + "ReadPaper/GetBookListMsg";
    //获取最新期刊分页
    public static String magazineLatestPageUrl = baseUrl + "ReadPaper/GetMaganizeLatestOfPageMsg";
    //获取最新报纸list
    public static String newspaperLatestListUrl = baseUrl + "ReadPaper/NewspaperLatestList";
    //登陆地址
    public static String loginUrl = baseUrl + "ReadPaper/userLoginMsg";
    //登出
    public static String logoutUrl = baseUrl+"ReadPaper/userLogoutMsg";
    //获取token
    public static String tokenUrl = baseUrl + "ReadPaper/getTokenMsg";
    //删除下载历史
    public static String downloadHistoryDelUrl = baseUrl + "ReadPaper/getDownloadHistoryDel";
    /**
     * The only field here that is built from neither baseUrl nor a path; it starts empty and,
     * being public and not final, holds whatever is later assigned to it.
     */
    public static String tempUrl = "";
    //获取书籍详情
    public static final String bookInfoUrl = baseUrl + "ReadPaper/GetBookInfoMsg";
    //获取期刊期次
    public static final String magazineEditionUrl = baseUrl + "ReadPaper/magazineEditionMsg";
    //获取报纸期次
    public static final String periodicalUrl = baseUrl + "ReadPaper/GetPeriodicalMsg";
    //精品推荐
    public static final String boutiqueBookUrl = baseUrl + "ReadPaper/GetBoutiqueBookMsg?format=1";
    //最新期刊
    public static final String magazineLatestListUrl = baseUrl + "ReadPaper/GetMagazineLatestListMsg?bt=1&format=1";
    //获取收藏历史
    public static final String collectHistoryUrl = baseUrl + "ReadPaper/getCollectHistoryMsg";
    //获取关注历史
    public static final String followHistoryUrl = baseUrl + "ReadPaper/getFollowHistoryMsg";
    //关注期刊
    public static final String followMagazineUrl = baseUrl + "ReadPaper/FollowMagazine";
    //关注报纸
    public static final String followNewspaperUrl = baseUrl + "ReadPaper/FollowNewspaper";
    //收藏书籍
    public static final String collectBookUrl = baseUrl+"ReadPaper/CollectBook";
    //收藏期刊
    public static final String collectMagazineUrl = baseUrl+"ReadPaper/CollectMagazine";
    //收藏报纸
    public static final String collectNewspaperUrl = baseUrl+"ReadPaper/CollectNewspaper";
}
