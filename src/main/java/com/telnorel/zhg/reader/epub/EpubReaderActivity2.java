package com.telnorel.zhg.reader.epub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.widget.PageWidget;
import com.telnorel.zhg.reader.models.LocalBookBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

import solreria.com.paginationview.PaginationWebView;

/**
 * 阅读页面   可分页WebView 与 书本翻页动画
 */
public class EpubReaderActivity2 extends Activity {
    PaginationWebView webView;
    List<Bitmap> pages;
    PageWidget pager;
    LocalBookBean bookBean;// 本地图书实体类
    private int screenWidth;// 屏幕宽
    private int screenHeight;// 屏幕高
    private int density;// 屏幕密度
    private Book epubBook;// 图书类
    private int chapterCount;// 总章节数
    private int pageIndex;// 当前页在章节中的索引
    private int spineOffset = 0;//偏移量
    public String mimeType = "text/html";
    public String encoding = "UTF-8";
    private Bitmap currentBitmap;// 当前显示图像
    private PagerFactory pagerFactory;
    private Canvas canvasFront, canvasBack;
    private ProgressBar progressBar;
    private Bitmap bitmapFront, bitmapBack;
    private int chapterIndex = 0; // 当前正在显示的章节索引
    private int pendingChapter = 0;
    private boolean isLoading = false; // 是否正在加载章节
    private int pagesInChapter = 0; // 一个章节的总页数
    private int lastPageOfPrevChapter = 0; // 上一章节最后一页的索引
    private String logTag;// 日志标签
    private boolean firstLoad = true;// 是否第一次加载页面

    String htmlContent = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\"\n" +
            "  \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n" +
            "\n" +
            "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">\n" +
            "<head>\n" +
            "    <title>\u7b2c1\u7ae0</title>\n" +
            "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n" +
            "  <link href=\"../Styles/stylesheet.css\" rel=\"stylesheet\" type=\"text/css\"/>\n" +
            "<link href=\"../Styles/page_styles.css\" rel=\"stylesheet\" type=\"text/css\"/>\n" +
            "</head>\n" +
            "  <body class=\"calibre\">\n" +
            "<h1 class=\"contenttitle\">\u7b2c1\u7ae0</h1>\n" +
            "<p class=\"content\">\u201c\u5c31\u4f60\u8fd9\u6837\uff0c\u8fd8\u6562\u5bf9\u53f6\u70fd\u6709\u975e\u5206\u4e4b\u60f3\uff0c\u4e5f\u4e0d\u7167\u7167\u81ea\u5df1\u957f\u4ec0\u4e48\u6837\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u5c31\u662f\uff0c\u8fd9\u4f53\u91cd\uff0c\u8dfa\u4e00\u8dfa\u811a\u54b1\u4eec\u6574\u680b\u697c\u90fd\u584c\u4e86\u5427\u54c8\u54c8\u54c8\uff01\u201d</p>\n" +
            "<p class=\"content\">\u201c\u4f60\u600e\u4e48\u80fd\u600e\u4e48\u8bf4\u5462\uff01\u4eba\u80d6\u5b50\u4e5f\u662f\u6709\u5c0a\u4e25\u7684\u597d\u5427\uff01\u600e\u4e48\u4f1a\u624d\u4e00\u680b\u697c\uff0c\u8fd9\u6574\u4e2a\u5e1d\u90fd\u90fd\u5f97\u6296\u4e09\u6296\u5427\uff01\u201d</p>\n" +
            "<p class=\"content\">\u738b\u4f73\u96e8\uff0c\u5e1d\u90fd\u7535\u5f71\u5b66\u9662\u5bfc\u6f14\u7cfb\u5927\u4e8c\u5b66\u751f\uff0c\u6bd5\u751f\u5949\u4e3a\u771f\u7406\u7684\u76ee\u6807\u6709\u4e24\u4e2a\u3002</p>\n" +
            "<p class=\"content\">\u7b2c\u4e00\u4e2a\u76ee\u6807\u662f\u662f\u5f53\u4e00\u4e2a\u50cf\u5415\u514b\u00b7\u8d1d\u677e\u4e00\u6837\u4f1f\u5927\u7684\u5bfc\u6f14\uff0c\u76ee\u524d\u5979\u6b63\u5728\u8fd9\u6761\u8def\u4e0a\u594b\u529b\u524d\u8fdb\uff0c\u867d\u7136\u6536\u6548\u751a\u5fae\u3002</p>\n" +
            "<p class=\"content\">\u7b2c\u4e8c\u4e2a\u76ee\u6807\uff0c\u662f\u8981\u7626\u6210\u4e00\u9053\u7167\u4eae\u5929\u7a7a\u7684\u95ea\u7535\uff0c\u4f46\u662f\u5979\u504f\u504f\u4ee5150\u65a4\u7684\u4f53\u91cd\u534e\u4e3d\u5730\u6321\u4f4f\u4e86\u522b\u4eba\u7684\u89c6\u7ebf\u3002</p>\n" +
            "<p class=\"content\">\u662f\u7684\uff0c\u4eca\u5e7419\u5c81\u7684\u738b\u4f73\u96e8\uff0c\u662f\u4e00\u4e2a\u8eab\u9ad8168\u516c\u5206\uff0c\u4f53\u91cd150\u65a4\u7684\u80d6\u7eb8\uff0c\u8fd9\u771f\u662f\u4e00\u4e2a\u95fb\u8005\u4f24\u5fc3\uff0c\u542c\u8005\u843d\u6cea\u7684\u6545\u4e8b\u3002</p>\n" +
            "<p class=\"content\">\u738b\u4f73\u96e8\u9ed8\u9ed8\u5730\u627f\u53d7\u7740\u8fd9\u4e9b\u8fb1\u9a82\uff0c\u8d39\u529b\u5730\u5f2f\u4e0b\u8170\u628a\u88ab\u6254\u5230\u4e00\u8fb9\u7684\u5267\u672c\u6361\u8d77\u6765\u3002</p>\n" +
            "<p class=\"content\">\u7136\u800c\u521a\u4e00\u6361\u8d77\uff0c\u5c31\u53c8\u88ab\u4eba\u4e00\u628a\u6253\u6389\uff0c\u7136\u540e\u51e0\u53cc\u7a7f\u7740\u9ad8\u8ddf\u978b\u7684\u811a\u5c31\u8f6e\u756a\u8e29\u4e86\u4e0a\u53bb\uff0c\u597d\u50cf\u8fd9\u5267\u672c\u662f\u8bb0\u8f7d\u5979\u4eec\u6bd5\u751f\u9ed1\u5386\u53f2\u7684\u6b7b\u4ea1\u7b14\u8bb0\uff0c\u975e\u5f97\u6bc1\u4e4b\u800c\u540e\u5feb\u3002</p>\n" +
            "<p class=\"content\">\u76f4\u5230\u90a3\u5267\u672c\u5df2\u7ecf\u53d8\u5f97\u9762\u76ee\u5168\u975e\uff0c\u5979\u4eec\u624d\u505c\u4e86\u4e0b\u6765\uff0c\u7136\u800c\u4e3a\u9996\u7684\u8868\u6f14\u7cfb\u7cfb\u82b1\u82cf\u4f18\u4ecd\u7136\u89c9\u5f97\u4e0d\u591f\u89e3\u6c14\uff0c\u4f38\u51fa\u7ea4\u7ea4\u7389\u624b\u5c06\u4f7f\u52b2\u738b\u4f73\u96e8\u4e00\u63a8\uff0c\u738b\u4f73\u96e8\u987f\u65f6\u201c\u549a\u201d\u5730\u4e00\u58f0\u8dcc\u5012\u5728\u5730\u3002</p>\n" +
            "<p class=\"content\">\u201c\u54c8\u54c8\u54c8\u5927\u5bb6\u611f\u89c9\u5230\u697c\u5728\u9707\u52a8\u5417\uff1f\u201d</p>\n" +
            "<p class=\"content\">\u201c\u8fd9\u9707\u7ea7\u8d77\u7801\u5f97\u6709\u4e94\u7ea7\u5427\uff01\u201d</p>\n" +
            "<p class=\"content\">\u82cf\u4f18\u53cc\u624b\u62b1\u5728\u80f8\u524d\u51b7\u58f0\u4e00\u54fc\uff0c\u201c\u6b7b\u80d6\u5b50\uff0c\u4e0d\u8981\u4ee5\u4e3a\u53f6\u70fd\u613f\u610f\u548c\u4f60\u4e00\u8d77\u62cd\u7247\u4f60\u5c31\u80fd\u5f97\u745f\u4e86\uff0c\u6211\u529d\u4f60\u8bc6\u76f8\u70b9\u65e9\u70b9\u8ddf\u53f6\u70fd\u8bf4\u4f60\u62cd\u4e0d\u4e86\uff0c\u8981\u662f\u8ba9\u6211\u518d\u770b\u5230\u4f60\u6076\u5fc3\u5df4\u62c9\u5730\u8ddf\u5728\u53f6\u70fd\u540e\u9762\uff0c\u522b\u602a\u6211\u4e0d\u5ba2\u6c14\uff01\u201d</p>\n" +
            "<p class=\"content\">\u82cf\u4f18\u5e26\u7740\u5979\u7684\u8ddf\u73ed\u4eec\u8dbe\u9ad8\u6c14\u626c\u5730\u8d70\u4e86\u4e4b\u540e\uff0c\u738b\u4f73\u96e8\u624d\u6162\u6162\u5730\u4ece\u5730\u4e0a\u722c\u4e86\u8d77\u6765\u3002\u7531\u4e8e\u4f53\u91cd\u7684\u7f18\u6545\uff0c\u5979\u505a\u8fd9\u4e9b\u8981\u6bd4\u65c1\u4eba\u5403\u529b\u5f97\u591a\u3002</p>\n" +
            "<p class=\"content\">\u5979\u628a\u4f53\u65e0\u5b8c\u80a4\u7684\u5267\u672c\u6361\u8d77\u6765\uff0c\u9ed8\u9ed8\u5730\u7ffb\u770b\u7740\u3002</p>\n" +
            "<p class=\"content\">\u5f62\u4f53\u623f\u5916\u54cd\u8d77\u4e00\u9635\u6025\u4fc3\u7684\u811a\u6b65\u8eab\uff0c\u968f\u540e\u4e00\u4e2a\u6f02\u4eae\u6e05\u7eaf\u7684\u5973\u751f\u8d70\u4e86\u8fdb\u6765\u3002\u5979\u662f\u8868\u6f14\u7cfb\u7684\u5f20\u67e0\uff0c\u738b\u4f73\u96e8\u5728\u5e1d\u90fd\u7535\u5f71\u5b66\u9662\u6700\u597d\u7684\u670b\u53cb\u3002\u5f20\u67e0\u5728\u95e8\u53e3\u770b\u4e86\u4e00\u773c\uff0c\u7136\u540e\u8dd1\u5230\u738b\u4f73\u96e8\u8ddf\u524d\uff0c\u201c\u4f73\u96e8\u4f60\u6ca1\u4e8b\u5427\uff0c\u82cf\u4f18\u5979\u4eec\u2026\u2026\u201d</p>\n" +
            "<p class=\"content\">\u201c\u6ca1\u4e8b\u3002\u201d\u738b\u4f73\u96e8\u6447\u4e86\u6447\u5934\u3002</p>\n" +
            "<p class=\"content\">\u201c\u90a3\u4e2a\uff0c\u9ece\u6559\u6388\u7684\u8bb2\u5ea7\u5c31\u8981\u5f00\u59cb\u4e86\uff0c\u6211\u4eec\u8d76\u5feb\u8fc7\u53bb\u5427\uff01\u201d</p>\n" +
            "<p class=\"content\">\u5979\u4eec\u5230\u8fbe\u65f6\uff0c\u62a5\u544a\u5385\u5df2\u7ecf\u5ea7\u65e0\u865a\u5e2d\uff0c\u8fde\u8fc7\u9053\u91cc\u90fd\u6324\u6ee1\u4e86\u4eba\u3002\u65e0\u602a\u4e4e\u5e1d\u90fd\u7535\u5f71\u5b66\u9662\u7684\u5b66\u751f\u4eec\u8fd9\u4e48\u5982\u72fc\u4f3c\u864e\uff0c\u5b9e\u5728\u662f\u56e0\u4e3a\u9ece\u8212\u6cb3\u9ece\u5ba2\u5ea7\u592a\u8fc7\u6781\u54c1\u3002\u201c\u6781\u54c1\u201d\u4e00\u8bcd\u8868\u8912\u4e49\uff0c\u8bf7\u52a1\u5fc5\u4e0d\u8981\u5bf9\u9ece\u6559\u6388\u4ea7\u751f\u4efb\u4f55\u8bef\u89e3\u3002</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u7684\u4f20\u5947\u4eba\u751f\u4e09\u5929\u4e09\u591c\u90fd\u8bf4\u4e0d\u5b8c\uff0c\u5bf9\u4e8e\u5e1d\u90fd\u7535\u5f71\u5b66\u9662\u7684\u5b66\u751f\u800c\u8a00\uff0c\u8ba9\u4ed6\u4eec\u6700\u4e3a\u5782\u6d8e\u7684\uff0c\u662f\u9ece\u8212\u6cb3\u91d1\u724c\u7ecf\u7eaa\u4eba\u548c\u5708\u5185\u7b2c\u4e00\u9020\u578b\u8bbe\u8ba1\u5e08\u7684\u8eab\u4efd\u3002</p>\n" +
            "<p class=\"content\">\u4f20\u8bf4\u5f97\u9ece\u8212\u6cb3\u8005\u5f97\u5929\u4e0b\u3002\u56e0\u4e3a\u8fd9\u4f4d\u4f20\u5947\u7684\u91d1\u724c\u7ecf\u7eaa\u4eba\u53ea\u5e26\u8fc7\u56db\u4f4d\u660e\u661f\uff0c\u7136\u800c\u8fd9\u56db\u4f4d\u660e\u661f\u65e0\u4e00\u4e0d\u6210\u4e86\u5a31\u4e50\u5708\u547c\u98ce\u5524\u96e8\u7684\u4eba\u7269\u3002\u9ece\u8212\u6cb3\u5728\u9020\u578b\u8bbe\u8ba1\u4e0a\u7684\u9020\u8be3\uff0c\u4ea6\u662f\u65e0\u4eba\u80fd\u51fa\u5176\u53f3\uff0c\u4ed6\u662f\u76ee\u524d\u5929\u671d\u552f\u4e00\u80fd\u591f\u4e0e\u56fd\u9645\u4e0a\u7684\u77e5\u540d\u9020\u578b\u8bbe\u8ba1\u5e08\u4e00\u8f83\u9ad8\u4e0b\u7684\u4eba\u7269\uff0c\u62e5\u6709\u70b9\u77f3\u6210\u91d1\u5316\u8150\u673d\u4e3a\u795e\u5947\u7684\u9b54\u529b\u3002\u80fd\u4e0e\u9ece\u8212\u6cb3\u5408\u4f5c\u62cd\u65f6\u5c1a\u5927\u7247\uff0c\u662f\u6bcf\u4e00\u4f4d\u660e\u661f\u548c\u6bcf\u4e00\u5bb6\u6742\u5fd7\u7684\u8363\u5e78\u3002</p>\n" +
            "<p class=\"content\">\u53ea\u89c1\u9ece\u8212\u6cb3\u628a\u624b\u673a\u653e\u5230\u4e00\u8fb9\uff0c\u5c06\u886c\u886b\u7684\u8896\u5b50\u5f80\u4e0a\u4e00\u633d\uff0c\u7136\u540e\u8c03\u6574\u4e86\u4e00\u4e0b\u9ea6\u514b\u98ce\uff0c\u770b\u4e86\u4e00\u4e0b\u5728\u573a\u7684\u542c\u4f17\uff0c\u4e0d\u75be\u4e0d\u5f90\u5730\u5f00\u53e3\uff1a\u201c\u8bb2\u5ea7\u5f00\u59cb\u4e4b\u524d\uff0c\u8bf7\u8bf8\u4f4d\u5c06\u624b\u673a\u8c03\u6210\u9707\u52a8\u6216\u8005\u9759\u97f3\uff0c\u6211\u4e0d\u5e0c\u671b\u6709\u4efb\u4f55\u6742\u97f3\u5e72\u6270\u6211\u7684\u8bb2\u5ea7\u3002\u201d</p>\n" +
            "<p class=\"content\">\u4ed6\u4e00\u8bf4\u5b8c\u8fd9\u53e5\u8bdd\uff0c\u4f1a\u573a\u7684\u5973\u751f\u4eec\u7acb\u523b\u7a83\u7a83\u79c1\u8bed\u8d77\u6765\u3002</p>\n" +
            "<p class=\"content\">\u201c\u597d\u5e05\uff01\u672c\u4eba\u6bd4\u7167\u7247\u8fd8\u8981\u5e05\uff01\u201d</p>\n" +
            "<p class=\"content\">\u201c\u58f0\u97f3\u597d\u597d\u542c\uff01\u8033\u6735\u90fd\u8981\u6000\u5b55\u4e86\uff01\u201d</p>\n" +
            "<p class=\"content\">\u201c\u56fd\u9645\u9ad8\u592a\u5e78\u798f\u4e86\u5427\u5c45\u7136\u548c\u8fd9\u6837\u7684\u4eba\u8c08\u8fc7\u604b\u7231\uff01\u201d</p>\n" +
            "<p class=\"content\">\u2026\u2026</p>\n" +
            "<p class=\"content\">\u5bf9\u6b64\u738b\u4f73\u96e8\u4e00\u6982\u4e0d\u5173\u5fc3\uff0c\u5979\u7d27\u7d27\u5730\u76ef\u7740\u62a5\u544a\u5385\u7ea2\u8272\u6a2a\u5e45\u4e0a\u7684\u6f14\u8bb2\u4e3b\u9898\uff0c\u201c\u6f14\u5458\u5f62\u8c61\u4e0e\u81ea\u6211\u4fee\u517b\u201d\u3002</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u6c89\u7740\u8138\uff0c\u7b49\u62a5\u544a\u5385\u5f7b\u5e95\u5b89\u9759\u4e0b\u6765\u624d\u5f00\u53e3\u8bf4\u8bdd\uff0c\u201c\u7b97\u4e0d\u4e0a\u4ec0\u4e48\u8bb2\u5ea7\uff0c\u6211\u53ea\u8c08\u8c08\u6211\u8fd9\u4e48\u591a\u5e74\u5f53\u9020\u578b\u5e08\u7684\u7ecf\u9a8c\u3002\u9996\u5148\u8bf7\u4f60\u4eec\u5ba1\u89c6\u81ea\u5df1\u6765\u8fd9\u91cc\u7684\u76ee\u7684\uff0c\u5982\u679c\u53ea\u662f\u7eaf\u7cb9\u60f3\u7ea2\uff0c\u60f3\u5f53\u660e\u661f\uff0c\u90a3\u4e48\u8bf7\u4f60\u7acb\u5373\u7ad9\u8d77\u6765\u79bb\u5f00\u4f1a\u573a\uff0c\u56e0\u4e3a\u6211\u7684\u6f14\u8bb2\u5bf9\u8c61\u662f\u6f14\u5458\u3002\u201d</p>\n" +
            "<p class=\"content\">\u5f20\u67e0\u6084\u6084\u5730\u8bf4\uff1a\u201c\u597d\u6709\u6c14\u573a\u3002\u201d</p>\n" +
            "<p class=\"content\">\u5c82\u6b62\u662f\u6709\u6c14\u573a\uff0c\u7b80\u76f4\u662f\u9738\u6c14\u4fa7\u6f0f\u3002\u738b\u4f73\u96e8\u9ed8\u9ed8\u5730\u7ed9\u8fd9\u4e2a\u5e74\u8f7b\u5f97\u6709\u70b9\u8fc7\u5934\u7684\u5ba2\u5ea7\u6559\u6388\u52a0\u4e86\u5341\u5206\u7684\u5370\u8c61\u5206\u3002</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u521a\u4e00\u8bf4\u5b8c\u8fd9\u53e5\u8bdd\uff0c\u5c31\u6709\u4e2a\u4e0d\u6015\u6b7b\u7684\u5973\u751f\u7ad9\u4e86\u8d77\u6765\uff0c\u201c\u9ece\u6559\u6388\uff0c\u6211\u4e0d\u8ba4\u4e3a\u62b1\u7740\u60f3\u5f53\u660e\u661f\u7684\u60f3\u6cd5\u6709\u4ec0\u4e48\u9519\u8bef\u3002\u201d</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u51b7\u51b7\u5730\u5c06\u5979\u6253\u91cf\u4e00\u773c\uff0c\u201c\u4f60\u60f3\u7ea2\uff1f\u201d</p>\n" +
            "<p class=\"content\">\u5973\u751f\u633a\u4e86\u633a\u80cc\uff0c\u201c\u6ca1\u9519\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u5148\u51cf\u4e2a\u4e8c\u5341\u65a4\u518d\u8bf4\u5427\u3002\u201d</p>\n" +
            "<p class=\"content\">\u738b\u4f73\u96e8\u987f\u65f6\u89c9\u5f97\u81ea\u5df1\u7684\u819d\u76d6\u4e2d\u4e86\u4e00\u67aa\u3002</p>\n" +
            "<p class=\"content\">\u201c\u6211\u89c9\u5f97\u81ea\u5df1\u5e76\u4e0d\u80d6\u3002\u201d</p>\n" +
            "<p class=\"content\">\u738b\u4f73\u96e8\u4e5f\u89c9\u5f97\u8fd9\u4e2a\u52c7\u6562\u7684\u5973\u751f\u5e76\u4e0d\u80d6\uff0c\u8981\u662f\u81ea\u5df1\u80fd\u62e5\u6709\u5979\u8fd9\u6837\u7684\u8eab\u6750\u534a\u591c\u90fd\u80fd\u7b11\u9192\u4e86\u3002</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u8f7b\u54fc\u4e00\u58f0\uff0c\u5632\u8bbd\u6c14\u573a\u5168\u5f00\uff0c\u201c\u7b49\u4f60\u5728\u7535\u89c6\u4e0a\u770b\u5230\u81ea\u5df1\u7684\u8138\u5927\u5f97\u90fd\u8981\u6491\u7834\u5c4f\u5e55\u7684\u65f6\u5019\uff0c\u4f60\u5c31\u77e5\u9053\u4ec0\u4e48\u624d\u662f\u771f\u6b63\u7684\u4e0d\u80d6\u3002\u201d</p>\n" +
            "<p class=\"content\">\u6ca1\u7b49\u5973\u751f\u7ee7\u7eed\u53cd\u51fb\uff0c\u9ece\u8212\u6cb3\u63a5\u7740\u8bf4\uff1a\u201c\u65e2\u7136\u8fd9\u4f4d\u52c7\u58eb\u8eab\u5148\u58eb\u5352\u5f53\u4e86\u4e00\u4e2a\u8303\u4f8b\uff0c\u6211\u4e5f\u4e0d\u59a8\u8bf4\u51e0\u53e5\u4e0d\u597d\u542c\u7684\u3002\u201d</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u7684\u201c\u51e0\u53e5\u4e0d\u597d\u542c\u7684\u201d\u8ba9\u5df2\u7ecf\u4e2d\u4e86\u4e00\u67aa\u7684\u738b\u4f73\u96e8\u819d\u76d6\u987f\u65f6\u6210\u4e86\u7b5b\u5b50\uff0c\u800c\u5979\u5bf9\u9ece\u8212\u6cb3\u751f\u51fa\u7684\u597d\u611f\u4e5f\u7acb\u523b\u6d88\u6563\u5f97\u4e00\u5e72\u4e8c\u51c0\u2014\u2014</p>\n" +
            "<p class=\"content\">\u201c\u80d6\u5b50\u662f\u6ca1\u6709\u524d\u9014\u7684\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u5982\u679c\u4f60\u5584\u826f\uff0c\u4f60\u5c31\u662f\u4e2a\u5584\u826f\u7684\u80d6\u5b50\u3002\u5982\u679c\u4f60\u6d3b\u6cfc\uff0c\u4f60\u5c31\u662f\u4e2a\u6d3b\u6cfc\u7684\u80d6\u5b50\u3002\u5982\u679c\u4f60\u80d6\u5f97\u6d3b\u4e0d\u4e0b\u53bb\u4e86\uff0c\u90a3\u4f60\u5c31\u662f\u4e2a\u6b7b\u80d6\u5b50\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u80d6\u5b50\u7684\u5b58\u5728\uff0c\u4e0d\u4f46\u8003\u9a8c\u9020\u578b\u5e08\u3001\u9053\u5177\u5e08\u3001\u706f\u5149\u5e08\u4ee5\u53ca\u4efb\u4f55\u9700\u8981\u5c06\u4f60\u62cd\u5f97\u80fd\u591f\u89c1\u4eba\u7684\u5de5\u4f5c\u4eba\u5458\uff0c\u8fd8\u8003\u9a8c\u6240\u6709\u5c3a\u5bf8\u8d8a\u6765\u8d8a\u5927\u7684\u6db2\u6676\u7535\u89c6\u3002\u201c</p>\n" +
            "<p class=\"content\">\u201c\u4eba\u5728\u80d6\uff0c\u5929\u5728\u770b\u3002\u201d</p>\n" +
            "<p class=\"content\">\u2026\u2026</p>\n" +
            "<p class=\"content\">\u9ece\u5ba2\u5ea7\u4f60\u5df2\u7ecf\u5f97\u7f6a\u4e86\u5168\u5929\u4e0b\u6240\u6709\u5584\u826f\u7684\u80d6\u5b50\uff01\u738b\u4f73\u96e8\u6cea\u6d41\u6ee1\u9762\u5c0f\u5185\u516b\u8dd1\u5f00\uff0c\u6ca1\u6709\u7ee7\u7eed\u542c\u9ece\u8212\u6cb3\u7684\u201c\u8a00\u5f52\u6b63\u4f20\u201d\u3002</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u7a81\u7834\u70ed\u60c5\u7684\u540c\u5b66\u7684\u56f4\u8ffd\u5835\u622a\u8d70\u5230\u505c\u8f66\u573a\u7684\u65f6\u5019\uff0c\u53d1\u73b0\u81ea\u5df1\u7684\u8f66\u65c1\u8fb9\u6b63\u7ad9\u7740\u4e00\u4e2a\u5973\u4eba\u3002</p>\n" +
            "<p class=\"content\">\u4ed6\u5c06\u8f66\u95e8\u89e3\u9501\uff0c\u6de1\u6de1\u5730\u770b\u4e86\u5973\u4eba\u4e00\u773c\uff0c\u201c\u4f60\u6765\u5e72\u4ec0\u4e48\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u4f60\u4e0d\u63a5\u6211\u7535\u8bdd\uff0c\u6211\u7ed9\u5c0f\u77f3\u6253\u7535\u8bdd\u4ed6\u603b\u662f\u6577\u884d\u6211\u3002\u201d\u5973\u4eba\u54c0\u6028\u5730\u770b\u7740\u5979\u3002</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u62bd\u51fa\u4e00\u652f\u70df\uff0c\u70b9\u71c3\u5438\u4e86\u4e00\u53e3\uff0c\u7136\u540e\u772f\u773c\u770b\u7740\u5973\u4eba\uff0c\u201c\u4f60\u56de\u53bb\u5427\uff0c\u6211\u5bf9\u6f5c\u4f60\u771f\u7684\u6ca1\u4ec0\u4e48\u5174\u8da3\u3002\u201d</p>\n" +
            "<p class=\"content\">\u4ed6\u5c06\u8f66\u95e8\u6253\u5f00\uff0c\u5750\u4e0a\u9a7e\u9a76\u5ea7\u3002\u8c01\u77e5\u5973\u4eba\u4e5f\u98de\u901f\u5730\u6253\u5f00\u526f\u9a7e\u9a76\u7684\u95e8\uff0c\u8ddf\u7740\u4e0a\u4e86\u8f66\u3002</p>\n" +
            "<p class=\"content\">\u201c\u4e0b\u53bb\u3002\u201d\u9ece\u8212\u6cb3\u51b7\u58f0\u8bf4\u9053\u3002</p>\n" +
            "<p class=\"content\">\u5973\u4eba\u6709\u70b9\u53d1\u61b7\uff0c\u7136\u800c\u8fd8\u662f\u786c\u6491\u7740\uff0c\u201c\u4f60\u542c\u6211\u628a\u8bdd\u8bf4\u5b8c\u6211\u5c31\u4e0b\u53bb\u3002\u201d</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u8010\u6027\u7ec8\u4e8e\u8017\u5c3d\uff0c\u4ed6\u6390\u4e86\u70df\u4e0b\u8f66\u8d70\u5230\u526f\u9a7e\u9a76\u6253\u5f00\u8f66\u95e8\uff0c\u5c06\u5973\u4eba\u7684\u624b\u81c2\u4e00\u628a\u62fd\u4f4f\uff0c\u5973\u4eba\u6b7b\u6b7b\u5730\u62a0\u7740\u5ea7\u6905\u4e0d\u80af\u6492\u624b\uff0c\u5979\u89c1\u9ece\u8212\u6cb3\u7684\u5ea7\u4f4d\u4e0a\u653e\u4e86\u4e00\u4e2aU\u76d8\uff0c\u8fde\u5fd9\u6323\u624e\u7740\u5c06\u5b83\u62ff\u4e86\u8fc7\u6765\u3002\u4e0e\u6b64\u540c\u65f6\uff0c\u5979\u4e5f\u88ab\u9ece\u8212\u6cb3\u62fd\u51fa\u4e86\u8f66\u5916\uff0c\u8dcc\u5750\u5728\u5730\u4e0a\u3002</p>\n" +
            "<p class=\"content\">\u5973\u4eba\u7acb\u523b\u9732\u51fa\u5f97\u610f\u7684\u7b11\uff0c\u5c06\u624b\u638c\u5f20\u5f00\uff0c\u201c\u9ece\u603b\uff0c\u5982\u679c\u4f60\u4e0d\u7ed9\u6211\u8fd9\u4e2a\u673a\u4f1a\uff0c\u6211\u5c31\u628aU\u76d8\u91cc\u7684\u5185\u5bb9\u5356\u7ed9\u5a92\u4f53\u3002\u201d\u5979\u5e76\u4e0d\u77e5\u9053U\u76d8\u91cc\u6709\u4ec0\u4e48\u4e1c\u897f\uff0c\u4e0d\u8fc7\u60f3\u8981\u8d4c\u4e00\u628a\u800c\u5df2\u3002</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u7684\u8138\u8272\u987f\u65f6\u53d8\u5f97\u94c1\u9752\uff0c\u4f38\u624b\u4e00\u628a\u6293\u4f4f\u5979\u7684\u624b\uff0c\u53bb\u63b0\u5979\u7684\u624b\u6307\u3002\u5973\u4eba\u75bc\u5f97\u5012\u62bd\u4e00\u53e3\u51c9\u6c14\uff0c\u7a81\u7136\u5f20\u53e3\u54ac\u4f4f\u9ece\u8212\u6cb3\u7684\u624b\u81c2\uff0c\u7136\u540e\u5c06\u624b\u91cc\u7684U\u76d8\u6254\u4e86\u51fa\u53bb\u3002</p>\n" +
            "<p class=\"content\">\u6b63\u597d\u7ecf\u8fc7\u7684\u738b\u4f73\u96e8\uff0c\u4e00\u76f4\u7ad9\u5728\u4e0d\u8fdc\u5904\u770b\u7740\u5a31\u4e50\u5708\u7684\u4e24\u4e2a\u540d\u4eba\u4e0a\u6f14\u7740\u751f\u731b\u7684\u8089\u640f\u620f\uff0c\u6ca1\u60f3\u5230\u4e00\u4e2a\u4e1c\u897f\u6b63\u597d\u843d\u5728\u5979\u7684\u811a\u8fb9\u3002</p>\n" +
            "<p class=\"content\">\u5979\u7acb\u5373\u5f2f\u8170\u6361\u8d77\u6765\uff0c\u53ea\u89c1\u9ece\u8212\u6cb3\u6b63\u4ee5\u535a\u5c14\u7279\u51b2\u523a\u7684\u901f\u5ea6\u98de\u5feb\u5730\u671d\u81ea\u5df1\u8dd1\u8fc7\u6765\uff0c\u4e8e\u662f\u5979\u4e5f\u6761\u4ef6\u53cd\u5c04\u5730\u8ddf\u7740\u8dd1\u4e86\u8d77\u6765\u3002</p>\n" +
            "<p class=\"content\">\u5c31\u5728\u9ece\u8212\u6cb3\u6b63\u8981\u8ffd\u4e0a\u6765\u7684\u65f6\u5019\uff0c\u738b\u4f73\u96e8\u770b\u5230\u4e86\u524d\u9762\u7684\u60c5\u4eba\u6e56\u3002\u5979\u62fc\u5c3d\u8001\u547d\u4e00\u53e3\u6c14\u8dd1\u5230\u6e56\u8fb9\uff0c\u7136\u540e\u5c06\u624b\u4f38\u5230\u680f\u6746\u5916\uff0c\u201c\u522b\u8fc7\u6765\uff01\u518d\u8fc7\u6765\u4e00\u6b65\u6211\u5c31\u6254\u4e0b\u53bb\u4e86\uff01\u201d</p>\n" +
            "<p class=\"content\">\u8fd9\u4e00\u62db\u679c\u7136\u51d1\u6548\uff0c\u5df2\u7ecf\u70b8\u6bdb\u7684\u9ece\u8212\u6cb3\u7acb\u5373\u505c\u4e86\u4e0b\u6765\uff0c\u201c\u4e1c\u897f\u8fd8\u7ed9\u6211\u3002\u201d</p>\n" +
            "<p class=\"content\">\u6682\u4e14\u4e0d\u7ba1U\u76d8\u91cc\u662f\u4e0d\u662f\u6709\u4ec0\u4e48\u4e0d\u96c5\u7167\uff0c\u4e0d\u8fc7\u770b\u9ece\u8212\u6cb3\u5bf9\u5b83\u7684\u5728\u610f\u7a0b\u5ea6\uff0c\u7528\u6765\u5a01\u80c1\u4ed6\u80af\u5b9a\u662f\u6ca1\u95ee\u9898\u7684\u3002</p>\n" +
            "<p class=\"content\">\u4e8e\u662f\u738b\u4f73\u96e8\u6b7b\u6b7b\u5730\u63e1\u4f4fU\u76d8\uff0c\u9760\u7740\u680f\u6746\uff0c\u6212\u5907\u5730\u770b\u7740\u9ece\u8212\u6cb3\uff0c\u201c\u8fd8\u7ed9\u4f60\u53ef\u4ee5\uff0c\u4f46\u662f\u4f60\u8981\u505a\u4e00\u4ef6\u4e8b\uff01\u201d</p>\n" +
            "<p class=\"content\">\u201c\u4f60\u4e5f\u60f3\u5f53\u660e\u661f\uff1f\u201d\u9ece\u8212\u6cb3\u5632\u8bbd\u5730\u95ee\u3002</p>\n" +
            "<p class=\"content\">\u201c\u6211\u4e0d\u60f3\u5f53\u660e\u661f\uff0c\u6211\u8981\u4f60\u5bf9\u5168\u4e16\u754c\u7684\u80d6\u5b50\u9053\u6b49\uff01\u201d</p>\n" +
            "<p class=\"content\">\u201c\u2026\u2026\u54c8\uff1f\u201d</p>\n" +
            "<p class=\"content\">\u201c\u4f60\u51ed\u4ec0\u4e48\u8fd9\u4e48\u8dbe\u9ad8\u6c14\u626c\u5730\u6307\u8d23\u80d6\u5b50\uff01\u4f60\u77e5\u9053\u80d6\u5b50\u6bcf\u5929\u9762\u5bf9\u85af\u6761\u997c\u5e72\u76ae\u76ae\u867e\uff0c\u53ef\u4e50\u5976\u8336\u4e0a\u597d\u4f73\uff0c\u96ea\u7cd5\u6c7d\u6c34\u5468\u9ed1\u9e2d\u65f6\u6709\u591a\u75db\u82e6\u5417\uff1f\u201d</p>\n" +
            "<p class=\"content\">\u201c\u2026\u2026\u201d</p>\n" +
            "<p class=\"content\">\u201c\u600e\u4e48\u4e0d\u8bf4\u8bdd\u4e86\uff1f\u4f60\u611f\u89c9\u5230\u81ea\u5df1\u826f\u5fc3\u7684\u8c34\u8d23\u4e86\u5417\uff1f\u201d</p>\n" +
            "<p class=\"content\">\u201c\u4e0d\uff0c\u201d\u9ece\u8212\u6cb3\u4e25\u8083\u5426\u8ba4\uff0c\u201c\u6211\u53ea\u60f3\u77e5\u9053\u4f60\u4e3a\u4ec0\u4e48\u53ef\u4ee5\u8fd9\u4e48\u9762\u4e0d\u6539\u8272\u5730\u8bf4\u8fd9\u4e48\u641e\u7b11\u7684\u8bdd\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u2026\u2026\u603b\u4e4b\u4f60\u5fc5\u987b\u8ddf\u6211\u9053\u6b49\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u60f3\u90fd\u522b\u60f3\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u9053\u6b49\uff01\u201d</p>\n" +
            "<p class=\"content\">\u201c\u6ca1\u95e8\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u771f\u7684\u4e0d\u9053\u6b49\uff1f\u201d</p>\n" +
            "<p class=\"content\">\u201c\u7edd\u5bf9\u4e0d\u9053\u6b49\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u90a3\u597d\u5427\u2026\u2026\u201d\u738b\u4f73\u96e8\u8138\u4e0a\u73b0\u51fa\u9057\u61be\u7684\u795e\u60c5\u3002</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u989d\u4e0a\u4e09\u9053\u9ed1\u7ebf\uff0c\u5c45\u7136\u8fd9\u4e48\u5bb9\u6613\u5c31\u59a5\u534f\uff0c\u5567\u5567\uff0c\u201c\u4f60\u5feb\u8fc7\u6765\uff0c\u522b\u7ad9\u5728\u6e56\u8fb9\u3002\u201d</p>\n" +
            "<p class=\"content\">\u201c\u6211\u4e0d\u8981\u4f60\u62c5\u5fc3\u6211\u7684\u5b89\u5371\uff01\u201d</p>\n" +
            "<p class=\"content\">\u201c\u6211\u6ca1\u62c5\u5fc3\u4f60\uff0c\u6211\u662f\u62c5\u5fc3\u680f\u6746\uff0c\u90fd\u8981\u88ab\u4f60\u538b\u65ad\u4e86\u3002\u201d</p>\n" +
            "<p class=\"content\">\u738b\u4f73\u96e8\u9732\u51fa\u53d7\u4f24\u7684\u795e\u60c5\uff0c\u7136\u800c\u4e0d\u8fc7\u4e00\u77ac\uff0c\u5979\u7acb\u5373\u8bf4\uff1a\u201c\u65e2\u7136\u4f60\u4e0d\u80af\u9053\u6b49\uff0c\u90a3\u4f60\u5c31\u7b54\u5e94\u5e2e\u6211\u6539\u53d8\u5f62\u8c61\uff0c\u7528\u5b9e\u9645\u884c\u52a8\u6765\u8868\u8fbe\u4f60\u5bf9\u80d6\u5b50\u7684\u6b49\u610f\uff01\u201d</p>\n" +
            "<p class=\"content\">\u201c\u6211\u5bf9\u4f60\u771f\u7684\u6ca1\u6709\u4e1d\u6beb\u6b49\u610f\uff0c\u662f\u4f60\u83ab\u540d\u5176\u5999\u62a2\u4e86\u6211\u7684\u4e1c\u897f\u8fd8\u4e0d\u80af\u8fd8\u7ed9\u6211\uff0c\u4f60\u4eec\u5b66\u9662\u7684\u4eba\u90fd\u8fd9\u4e48\u6ca1\u793c\u8c8c\u5417\uff1f\u201d</p>\n" +
            "<p class=\"content\">\u201c\u5982\u679c\u4f60\u4e0d\u7b54\u5e94\u6211\u5c31\u628a\u4e1c\u897f\u6254\u4e0b\u53bb\uff01\u201d\u738b\u4f73\u96e8\u8eab\u4f53\u53c8\u5f80\u5916\u503e\u4e86\u4e00\u4e0b\u3002</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u5634\u89d2\u7d27\u7d27\u62bf\u4f4f\uff0c\u6ca1\u6709\u56de\u7b54\u3002</p>\n" +
            "<p class=\"content\">\u201c\u8fd9\u4e2a\u4e1c\u897f\u5bf9\u6211\u800c\u8a00\u53c8\u6ca1\u6709\u7528\uff0c\u4f60\u4e0d\u7b54\u5e94\u6211\uff0c\u6211\u5c31\u9a6c\u4e0a\u677e\u624b\uff01\u201d</p>\n" +
            "<p class=\"content\">\u738b\u4f73\u96e8\u89c1\u9ece\u8212\u6cb3\u6ca1\u6709\u8bf4\u8bdd\uff0c\u7acb\u5373\u518d\u63a5\u518d\u5389\uff1a\u201c\u8fd8\u662f\u8bf4\u4f60\u4e0d\u6562\u5e2e\u6211\u505a\u5f62\u8c61\u8bbe\u8ba1\uff0c\u6015\u5931\u8d25\u4e86\u7838\u4e86\u4f60\u7684\u91d1\u5b57\u62db\u724c\uff1f\u4f60\u628a\u5929\u751f\u8d44\u8d28\u5c31\u5f88\u597d\u7684\u4eba\u6253\u9020\u6210\u5929\u738b\u5de8\u661f\u6709\u4ec0\u4e48\u4e86\u4e0d\u8d77\uff0c\u6709\u672c\u4e8b\u4f60\u4e5f\u628a\u6211\u6539\u9020\u6210\u5929\u738b\u5de8\u661f\u554a\uff1f\u201d</p>\n" +
            "<p class=\"content\">\u201c\u4f60\u53eb\u4ec0\u4e48\u540d\u5b57\uff1f\u54ea\u4e2a\u7cfb\u7684\uff1f\u201d</p>\n" +
            "<p class=\"content\">\u201c\u5bfc\u6f14\u7cfb\u738b\u4f73\u96e8\u3002\u4f60\u53bb\u627e\u6211\u4eec\u7cfb\u4e3b\u4efb\u4e5f\u6ca1\u7528\u7684\uff0c\u53cd\u6b63\u6211\u5df2\u7ecf\u6253\u7b97\u9000\u5b66\u4e86\uff01\u201d</p>\n" +
            "<p class=\"content\">\u201c\u4e3a\u4ec0\u4e48\u9000\u5b66\uff1f\u201d</p>\n" +
            "<p class=\"content\">\u201c\u56e0\u4e3a\u4e16\u754c\u4e0a\u5c31\u662f\u6709\u5f88\u591a\u50cf\u4f60\u8fd9\u6837\u6b67\u89c6\u80d6\u5b50\u7684\u4eba\uff0c\u8ba9\u80d6\u5b50\u6beb\u65e0\u751f\u5b58\u4e4b\u5730\uff01\u6ca1\u9519\uff0c\u5a31\u4e50\u5708\u5c31\u662f\u4f60\u4eec\u8fd9\u4e9b\u5149\u9c9c\u4eae\u4e3d\u7684\u4eba\u7684\u4e16\u754c\uff0c\u4f46\u662f\u6211\u4e0d\u60f3\u5f53\u660e\u661f\uff0c\u6211\u53ea\u60f3\u50cf\u5415\u514b\u00b7\u8d1d\u677e\u4e00\u6837\u62cd\u51fa\u597d\u7535\u5f71\u800c\u5df2\u3002\u5f53\u5bfc\u6f14\u7684\u53c8\u4e0d\u662f\u6ca1\u6709\u80d6\u5b50\uff0c\u5e0c\u533a\u67ef\u514b\u5c31\u662f\u80d6\u5b50\uff01\u201d</p>\n" +
            "<p class=\"content\">\u9ece\u8212\u6cb3\u770b\u7740\u8fd9\u4e2a\u4f53\u578b\u5e9e\u5927\u7684\u80d6\u599e\uff0c\u534a\u5929\u6ca1\u8bf4\u8bdd\u3002\u4ed6\u5c06\u5979\u4ed4\u7ec6\u5730\u6253\u91cf\u4e86\u4e00\u756a\uff0c\u9664\u53bb\u4e0d\u582a\u5165\u76ee\u7684\u4e00\u8eab\u80a5\u8089\u548c\u571f\u5230\u6389\u6e23\u7684\u88c5\u626e\uff0c\u5979\u7684\u8138\u5176\u5b9e\u957f\u5f97\u8fd8\u4e0d\u9519\uff0c\u76ae\u80a4\u5f88\u767d\uff0c\u80a4\u8d28\u4e5f\u5f88\u7ec6\u817b\u3002\u8fd9\u6837\u7684\u4eba\uff0c\u5982\u679c\u80fd\u6210\u529f\u51cf\u80a5\u2026\u2026</p>\n" +
            "<p class=\"content\">\u4ed6\u72ed\u957f\u7684\u773c\u4e2d\u5149\u8292\u5fae\u5fae\u4e00\u95ea\uff0c\u968f\u5373\u8584\u5507\u52fe\u51fa\u4e00\u4e1d\u7b11\uff0c\u201c\u884c\uff0c\u6211\u7b54\u5e94\u4f60\u3002\u201d</p>\n" +
            "</body>\n" +
            "</html>";
    private int bookMessageWhat = 200;// 发消息标识

    // 接收加载完成的本地图书信息
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The literal 200 has to match bookMessageWhat, since senders are expected to use that
            // value.
            switch (msg.what) {
                case 200:
                    bookBean = (LocalBookBean) msg.obj;
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // enableSlowWholeDocumentDraw must run before any WebView exists, which is why it comes
        // before setContentView inflates the layout. Without it, draw() on API 21+ renders only
        // the visible part, and the full-content capture would be mostly blank.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            PaginationWebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.activity_epub_reader);

        logTag = "9257";
        webView = (PaginationWebView) findViewById(R.id.webview);
        pager = (PageWidget) findViewById(R.id.pager);

        /**
         * 获取手机屏幕
         *
         */
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // The cast truncates the density, for example 2.75 becomes 2.
        density = (int) dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        pagerFactory = new PagerFactory(getApplicationContext());

        //往复的页面
        bitmapFront = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);// 画布宽，高，颜色（色彩，深度）
        bitmapBack = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        /**
         * 创建画布
         */
        canvasFront = new Canvas(bitmapFront);
        canvasBack = new Canvas(bitmapBack);

        /**
         * 设置一开始现在的图像页面,0 是当前页 1 是下一页
         */
        pager.setBitmaps(bitmapFront, bitmapFront);
        // 图书从 FILE_PATH 指向的 epub 文件读入，翻过章节边界时从中取下一章
        try {
            epubBook = new EpubReader().readEpub(new FileInputStream(getIntent().getStringExtra("FILE_PATH")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupWebView();
        loadHtml(webView, htmlContent);
        scheduleInitialPage();
    }

    /**
     * index must be in 0..getContents().size()-1, and epubBook must be set. chapterCount is
     * refreshed from the book on every call.
     */
    private String readChapterHtml(int index) {
        List<Resource> bookContents = epubBook.getContents();
        // 图书章节总数
        chapterCount = bookContents.size();
        // 取得当前需要获取的章节
        Resource bookContent = bookContents.get(index);
        // 得到当前篇章的字符编码类型
        String charSet = bookContent.getInputEncoding();
        // 图书显示的内容信息
        String data = "";
        // On an unsupported charset or a read error, an empty string is returned and loaded as the
        // chapter.
        try {
            data = new String(bookContent.getData(), charSet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 分页显示先加载整个文档
     * 再把整个文档分页
     * 最后绘制页面Activity
     */
    private void initPage() {
        Log.i(logTag, "initPage");
        System.out.println(webView.getHeight() + "||" + webView.getWidth());
        System.out.println(webView.getContentHeight() + "||" + webView.getWidth());
        // INVISIBLE rather than GONE keeps the WebView laid out and drawable for later captures
        // while the pager covers the screen.
        webView.setVisibility(View.INVISIBLE);
        pager.setVisibility(View.VISIBLE);
        Log.i("4306", "webView.getHeight():" + webView.getHeight() + ",webView.getWidth():" + webView.getWidth() + ",webView.getContentHeight():" + (webView.getContentHeight() * webView.getScale()));
        Bitmap content = captureFullContent();
        if (pages != null) {
            pages.clear();
        }

        pages = splitIntoPages(content);
        pagesInChapter = pages.size();
        Log.i(logTag, "totalPageCountOfCharpter=" + pagesInChapter);

        // The first page goes to the front canvas with pageIndex still 0. The touch handling is
        // installed only after pages exists.
        drawPage(canvasFront, 0);
        setupTouchListener();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void nextPage() {
        Log.i(logTag, "nextpage");
        Bitmap content = captureFullContent();
        if (pages != null) {
            pages.clear();
        }

        pages = splitIntoPages(content);
        pagesInChapter = pages.size();
        Log.i(logTag, "totalPageCountOfCharpter=" + pagesInChapter);

        // Re-splits the current capture and shows pageIndex on the back canvas. pageIndex must be
        // valid for the new page count.
        drawPage(canvasBack, pageIndex);
    }

    //延迟handle初始化第一页
    private void scheduleInitialPage() {
        // The capture is timed by a fixed 1000 ms delay rather than by onPageFinished. The page
        // load and pagination script must therefore finish within that time, or a partly laid-out
        // document gets split into pages.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //第一次加载整个html页面
                if (firstLoad) {
                    initPage();
                    firstLoad = false;
                } else {
                    nextPage();
                }
            }
        }, 1000);  // 预留1000ms时间来加载页面
    }

    // 创建全屏的Bitmap 图像
    private Bitmap createScreenBitmap() {
        // Screen-sized snapshot of the WebView's currently visible area.
        Bitmap bm = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        canvas.drawBitmap(bm, screenWidth, screenHeight, paint);
        webView.draw(canvas);
        return bm;
    }

    /**
     * 加载得到完整的webView图像
     *
     * @return
     */
    private Bitmap captureFullContent() {
        // Renders the WebView at its full measured size into one bitmap, which splitIntoPages then
        // cuts into screens.
        Bitmap imgScreen = createScreenBitmap();
        // Measuring with UNSPECIFIED lets the WebView report its full content size instead of the
        // screen size. splitIntoPages cuts this capture horizontally, so it must be wider than the
        // screen to yield more than one page.
        webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        webView.setDrawingCacheEnabled(true);// 开启webview的画图缓冲区
        webView.buildDrawingCache();
        int picw = webView.getMeasuredWidth();
        int pich = webView.getMeasuredHeight();// 获取webview的高宽
        Bitmap bmp = null;
        try {
            // The full-content bitmap can span many screens. At RGB_565's 2 bytes per pixel, 3240
            // x 1920 takes 12,441,600 bytes, about 11.9 MB. On OutOfMemoryError, bmp remains null.
            bmp = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.i(logTag, "内存溢出！！！");
        }

        Canvas canvas = new Canvas(bmp);// 用Bitmap创建画布
        Paint paint = new Paint();
        canvas.drawBitmap(bmp, 0, webView.getMeasuredHeight(), paint);

        webView.draw(canvas);// 把webview画进Bitmap中

        Log.i("4305", "webView.getHeight():" + webView.getHeight() + ",webView.getWidth():" + webView.getWidth() + ",webView.getContentHeight():" + webView.getContentHeight() * webView.getScale());
        return bmp;

    }

    /**
     * 把整张Bitmap按屏幕宽度切分为多页
     * * @param bitmap
     *
     * @return
     */
    private List<Bitmap> splitIntoPages(Bitmap bitmap) {
        int totalWidth = bitmap.getWidth();
        Log.i(logTag, "totalWidth=" + totalWidth);
        int partWidth = screenWidth; // 宽度
        int partHeight = screenHeight; // 高度
        // Only whole screen-widths become pages, and any remainder is dropped. For example, a 3500
        // px wide capture on a 1080 px screen gives 3 pages, and the last 380 px are not shown.
        int pageCount = (int) (totalWidth / partWidth);

        List<Bitmap> pageList = new ArrayList<Bitmap>();
        for (int i = 0; i < pageCount; i++) {

            // Page i starts at x = i * screenWidth (page 2 at 1080 px wide starts at 2160).
            // Bitmap.createBitmap throws IllegalArgumentException if the capture is shorter than
            // screenHeight, because each slice is a full screen tall.
            Bitmap tmp = Bitmap.createBitmap(bitmap, i * partWidth, 0, partWidth, partHeight);
            pageList.add(tmp);

        }
        return pageList;

    }

    /**
     * 初使化WebView
     */
    private void setupWebView() {
        webView.getSettings();
        webView.setHorizontalScrollBarEnabled(false);//设置水平不可见
        webView.setVerticalScrollBarEnabled(false);//设置垂直线不可见
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script is injected only after the page finishes, so that a head element
                // exists to append it to. paginationmode() is requested after the injection.
                super.onPageFinished(view, url);
                injectScriptFromAsset(view, "pagination.js");
                // evaluateJavascript exists from API 19. Older versions fall back to a javascript:
                // URL, which returns no value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript("paginationmode()", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            handleValue((String) value);
                        }

                        public void handleValue(String jsonValue) {

                        }
                    });
                } else {
                    view.loadUrl("javascript:paginationmode()");
                }
            }
        });

    }

    private void loadHtml(WebView webView, String data) {
        webView.loadDataWithBaseURL("file://", data, mimeType, encoding, "");
    }

    /**
     * 给pager 数据页面
     */
    private void setupTouchListener() {
        pager.setOnTouchListener(new View.OnTouchListener() {
            // This snapshot is taken once, when the listener is installed. The page checks below
            // read the field pagesInChapter, which changes per chapter.
            private int totalPageCountOfCharpter = pagesInChapter;
            private int currentIndex = 0;// 当前索引
            private Bitmap cuurentBitmap = null;// 当前位图

            public boolean onTouch(View v, MotionEvent e) {
                if (v == pager) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        pager.setTouchStart(e.getX(), e.getY());// 记录触摸点
                        // Page index and bitmap are saved on ACTION_DOWN so that ACTION_UP can
                        // restore them if the turn is not completed.
                        cuurentBitmap = currentBitmap;
                        currentIndex = pageIndex;
                        // 画前一页
                        pagerFactory.drawBackground(canvasFront, currentBitmap);
                        // 点击在左半屏幕是向前翻页
                        if (pager.isTurningBackward()) {
                            pager.abortAnimation();

                            // Decrementing first means -1 marks "already on the chapter's first
                            // page". That case is handled by moving to the previous chapter
                            // instead of drawing.
                            pageIndex = pageIndex - 1;
                            if (pageIndex >= 0) {
                                drawPage(canvasBack, pageIndex);
                            } else {
                                // 向前翻页
                                pageIndex = pageIndex < 0 ? 0 : pageIndex;
                                if (chapterIndex <= 0) {
                                    chapterIndex = chapterIndex < 0 ? 0 : chapterIndex;
                                    Toast.makeText(EpubReaderActivity2.this, "已到开头", Toast.LENGTH_SHORT).show();
                                    return false;
                                } else {
                                    chapterIndex = chapterIndex - 1;
                                    // 上一个章节
                                    pageIndex = lastPageOfPrevChapter;
                                    // This only loads the chapter HTML. pages and pagesInChapter
                                    // keep the previous chapter's values until they are rebuilt
                                    // from a new capture.
                                    loadChapter(chapterIndex);
                                }
                            }

                        } else {
                            // chapterCount stays 0 until readChapterHtml runs, so chapterCount - 1
                            // is -1 and this end-of-book test cannot match before a chapter has
                            // been read.
                            if (pageIndex == pagesInChapter - 1 && chapterIndex == chapterCount - 1) {
                                Toast.makeText(EpubReaderActivity2.this, "已到结尾", Toast.LENGTH_SHORT).show();
                                return false;
                            } else {
                                pager.abortAnimation();
                                // On the chapter's last page, a forward turn moves to page 0 of
                                // the next chapter, after first recording this index for the way
                                // back.
                                if (pageIndex == pagesInChapter - 1) {
                                    // 下一个章节
                                    lastPageOfPrevChapter = pageIndex;
                                    pageIndex = 0;
                                    chapterIndex = chapterIndex + 1;
                                    loadChapter(chapterIndex);

                                } else {
                                    pageIndex++;
                                    Log.i(logTag, "currentIndex=" + pageIndex + ",totalPageCountOfCharpter=" + pagesInChapter);
                                    drawPage(canvasBack, pageIndex);
                                }

                            }
                        }
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {
                        // 翻页未完成时恢复原来的页
                        if (!pager.isTurnCompleted(e.getX())) {
                            pageIndex = currentIndex;
                            currentBitmap = cuurentBitmap;
                        }
                    }
                    return pager.handleTouch(e);
                }
                return false;
            }

        });
    }

    /**
     * 从assets读取脚本并注入到页面
     *
     * @param view
     * @param assetName
     */
    private void injectScriptFromAsset(WebView view, String assetName) {
        try {
            InputStream input;
            input = view.getContext().getAssets().open(assetName);

            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            // The asset is Base64-encoded and decoded with atob in the page. This way quotes and
            // backslashes in the script cannot end the single-quoted JavaScript string early.
            view.loadUrl("javascript:(function() {"
                    + "var parent = document.getElementsByTagName('head').item(0);"
                    + "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    + "script.innerHTML = window.atob('" + Base64.encodeToString(buffer, Base64.DEFAULT) + "');"
                    + "parent.appendChild(script)" + "})()");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 画翻动的页
    private void drawPage(Canvas canvas, int currentIndex) {
        // pageIndex must lie in 0..pages.size()-1. pages.get throws IndexOutOfBoundsException
        // otherwise, including when a chapter split into 0 pages.
        Bitmap bitmap = pages.get(currentIndex);
        // The touch listener reads currentBitmap to redraw and to restore the page, so it must
        // always track the last page drawn.
        currentBitmap = bitmap;
        pagerFactory.drawBackground(canvas, bitmap);

        // Front is the page being left and back is the page being turned to. postInvalidate makes
        // the pager redraw with this pair.
        pager.setBitmaps(bitmapFront, bitmapBack);// 设置当前页与下一页的位图
        pager.postInvalidate();
    }

    // 加载新章节
    private void loadChapter(final int index) {
        // The chapter HTML replaces the current WebView content. Pagination is rerun from
        // onPageFinished.
        String data = readChapterHtml(index);
        loadHtml(webView, data);
        scheduleInitialPage();
    }


}
