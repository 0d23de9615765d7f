/*
 * Reads an unzipped EPUB folder into a LocalBookBean. getOpfPath finds the package file through
 * META-INF/container.xml. parseBook walks its manifest and spine to collect the title, author,
 * NCX, CSS, cover and XHTML pages, then has parseNcxToc read the NCX table of contents. When the
 * NCX entry count differs from the spine's, buildChapterList rebuilds the chapter list in spine
 * order. Parse errors are printed and swallowed, so callers get partial or empty results instead
 * of exceptions.
 */
package com.telnorel.zhg.reader.util;

import android.text.TextUtils;
import android.util.Log;

import com.telnorel.zhg.reader.models.LocalBookBean;
import com.telnorel.zhg.reader.models.LocalBookHtmlBean;
import com.telnorel.zhg.reader.models.LocalBookMuluBean;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullPaeserUtil {


    /**
     * 查找opf文件的路径
     */
   public static String getOpfPath(String unZipBookPath){
       try {
           //1、得到container.xml的路径
            File file = new File(unZipBookPath+"/META-INF/container.xml");
           //2、找到opf的相对路径
           FileInputStream fis = new FileInputStream(file);
           //创建xmlpullparser解析工厂
           XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
           // With namespace awareness, getName returns local names, so the rootfile element
           // matches whatever prefix the container uses.
           factory.setNamespaceAware(true);
           //创建解析器
           XmlPullParser parser = factory.newPullParser();
           //设置解析内容和chatset
           parser.setInput(fis, "UTF-8");
           int eventType = parser.getEventType();
           while(eventType != XmlPullParser.END_DOCUMENT){
               switch (eventType){
                   case XmlPullParser.START_TAG:
                       // The first rootfile with the OPF media type wins; its full-path is
                       // relative to the book root, e.g. OEBPS/content.opf becomes unZipBookPath +
                       // "/OEBPS/content.opf".
                       if(parser.getName().equals("rootfile")
                               && parser.getAttributeValue(null,"media-type").equals("application/oebps-package+xml")){
                           return unZipBookPath+"/"+parser.getAttributeValue(null,"full-path");
                       }
                       break;
                   case XmlPullParser.END_TAG:
                       break;
                   default:
                       break;
               }
               eventType = parser.next();
           }



       } catch (Exception e) {
           e.printStackTrace();
       }

       // Reached when the file is missing or unreadable or has no matching rootfile; parseBook
       // then works with an empty path.
       return "";
   }


    /**
     * 解析整本书
     */
    public static LocalBookBean parseBook(String unZipBookPath) {
        //返回图书结构中，href是相对路径
        String opfPath = getOpfPath(unZipBookPath);
        // Directory of the OPF with its trailing slash, e.g. "/b/OEBPS/content.opf" gives
        // "/b/OEBPS/"; for an empty opfPath lastIndexOf is -1 and the base is empty.
        String HtmlBasePath = opfPath.substring(0,opfPath.lastIndexOf("/")+1);
        LocalBookBean bean = new LocalBookBean();
        HashMap<String,LocalBookHtmlBean> htmls = new HashMap<>();
        // Maps each XHTML href, as written in the manifest without the base path, back to its id.
        HashMap<String,String> hrefs = new HashMap<>();
        // Spine idrefs in reading order.
        ArrayList<String> keys = new ArrayList<>();
        try {
            FileInputStream fis = new FileInputStream(new File(opfPath));

            //创建xmlpullparser解析工厂
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Local names are what let dc:title and dc:creator in the OPF match "title" and
            // "creator" below.
            factory.setNamespaceAware(true);
            //创建解析器
            XmlPullParser parser = factory.newPullParser();
            //设置解析内容和chatset
            parser.setInput(fis, "UTF-8");

            int eventType = parser.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if(name.equals("title")){
                            // nextText consumes the element's text; if there are several title or
                            // creator elements, the last one read is kept.
                            bean.docTitle = parser.nextText();
                        }else if(name.equals("creator")){
                            bean.docAuthor = parser.nextText();
                        }else if(name.equals("item")){
                            // Items are sorted by media-type; a later NCX, CSS or JPEG item
                            // overwrites an earlier one, and other types such as PNG images are
                            // ignored.
                            if(parser.getAttributeValue(null,"media-type")
                                    .equals("application/x-dtbncx+xml")){
                                bean.ncxtoc = HtmlBasePath+parser.getAttributeValue(null,"href");
                            }else if(parser.getAttributeValue(null,"media-type")
                                    .equals("text/css")){
                                bean.css = HtmlBasePath+parser.getAttributeValue(null,"href");
                            }else if(parser.getAttributeValue(null,"media-type")
                                    .equals("image/jpeg")){
                                bean.cover_image = HtmlBasePath+parser.getAttributeValue(null,"href");
                            }else if(parser.getAttributeValue(null,"media-type")
                                    .equals("application/xhtml+xml")){
                                //保存单个分页
                                LocalBookHtmlBean htmlBean = new LocalBookHtmlBean();
                                htmlBean.id = parser.getAttributeValue(null,"id");
                                htmlBean.href = HtmlBasePath+parser.getAttributeValue(null,"href");
                                htmlBean.mediaType = parser.getAttributeValue(null,"media-type");
                                // htmls is keyed by id and holds the href with the base path,
                                // while hrefs keeps the href without it, so both lookups are
                                // available.
                                htmls.put(parser.getAttributeValue(null,"id"),
                                        htmlBean);

                                hrefs.put(parser.getAttributeValue(null,"href"),
                                        parser.getAttributeValue(null,"id"));
                            }

                        }
                        else if(name.equals("itemref")){
                            //记录书籍的阅读顺序
                            keys.add(parser.getAttributeValue(null,"idref"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These are set even after a parse error and hold whatever was collected before it.
        bean.htmlsParantPath = HtmlBasePath;
        bean.htmls = htmls;
        bean.hrefs = hrefs;
        bean.keys = keys;
        // Only the counts are compared: equal sizes keep the NCX list in its own order, otherwise
        // the spine drives the list.
        ArrayList<LocalBookMuluBean> toc = parseNcxToc(HtmlBasePath,bean.ncxtoc);
        if(keys.size()!=toc.size()){
            //补齐,放到bean里面
            bean.mulu =  buildChapterList(htmls,keys,toc);
        }else{
            bean.mulu = toc;
        }
        return bean;
    }

    /**
     * 按阅读顺序补齐目录，缺少的章节使用默认标题
     */
    private static  ArrayList<LocalBookMuluBean> buildChapterList(HashMap<String,LocalBookHtmlBean> htmls,
                                                                  ArrayList<String> keys,
                                                                  ArrayList<LocalBookMuluBean> toc){

        // Yields one entry per XHTML spine idref, in spine order; NCX entries pointing at no spine
        // file are dropped. An idref not in htmls (not an XHTML item) is skipped.
        ArrayList<LocalBookMuluBean> muluList = new ArrayList<>();
        for (int i = 0; i <keys.size() ; i++) {
            LocalBookHtmlBean htmlBean = htmls.get(keys.get(i));
            if (htmlBean == null) {
                continue;
            }
            boolean flag = false;
            for(LocalBookMuluBean muluBean:toc){
                // Both sides carry the same base path, so the strings must match exactly; an NCX
                // src with a fragment such as ch1.xhtml#p2 does not match ch1.xhtml, and that
                // chapter gets the default title. The first matching NCX entry is taken.
                if(htmlBean.href.equals(muluBean.src)){
                    muluList.add(muluBean);
                    flag = true;
                    break;
                }
            }
            // Example: a spine of c1, c2, c3 with NCX entries for only c1 and c3 gives c1's entry,
            // a default-titled c2, then c3's entry.
            if(flag==false){
                LocalBookMuluBean muluBean = new LocalBookMuluBean();
                muluBean.src = htmlBean.href;
                muluBean.title = "未命名";
                muluList.add(muluBean);
                Log.i("test","add null bean");
            }
        }

        return muluList;

    }

    /**
     * 解析ncx文件的目录,ncx文件中的目录是相对地址
     */
    private static ArrayList<LocalBookMuluBean> parseNcxToc(String HtmlBasePath,String ncxPath) {

        ArrayList<LocalBookMuluBean> list = new ArrayList<>();
        try {
            FileInputStream fis = new FileInputStream(new File(ncxPath));

            //创建xmlpullparser解析工厂
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            //创建解析器
            XmlPullParser parser = factory.newPullParser();
            //设置解析内容和chatset
            parser.setInput(fis, "UTF-8");

            int eventType = parser.getEventType();

            // Holds one entry at a time. The first text and content inside an open navPoint win.
            // The entry is stored at its navPoint end tag, or when a child navPoint starts, so a
            // parent comes before its children and the parent's own end tag adds nothing.
            LocalBookMuluBean muluBean = null;
            while(eventType != XmlPullParser.END_DOCUMENT){

                switch (eventType){
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if(name.equals("navPoint")){
                            if(muluBean!=null){
                                list.add(muluBean);
                            }
                            muluBean = new LocalBookMuluBean();
                        }
                        else if(name.equals("text")){
                            // The null check skips the NCX docTitle text, which sits outside any
                            // navPoint.
                            if(muluBean!=null){
                                if(TextUtils.isEmpty(muluBean.title)){
                                    muluBean.title = parser.nextText();
                                }

                            }
                        }
                        else if(name.equals("content")){
                            if(muluBean!=null){
                                if(TextUtils.isEmpty(muluBean.src)){
                                    // Prefixed with the OPF directory so it can equal the manifest
                                    // hrefs compared in buildChapterList.
                                    muluBean.src = HtmlBasePath+parser.getAttributeValue(null,"src");
                                }

                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if(parser.getName().equals("navPoint")){
                            if(muluBean!=null){
                                list.add(muluBean);
                            }
                            // Because of the reset to null, text or content that follows a closed
                            // nested navPoint is not applied to its parent.
                            muluBean = null;
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty when the NCX path is missing or unreadable.
        return list;
    }
}
