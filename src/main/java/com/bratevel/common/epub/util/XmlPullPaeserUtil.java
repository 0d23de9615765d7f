/*
 * Parses an unpacked EPUB folder. findOpfPath reads META-INF/container.xml to find the package
 * (OPF) document. parseBook streams the OPF to collect the title, author, stylesheet, cover and
 * table-of-contents path, the chapter entries from the manifest and their order from the spine.
 * parseNcx then reads the NCX or nav document into catalog entries, and buildCatalog rebuilds the
 * catalog from the spine when the two counts differ. Parse errors are printed and whatever was
 * collected up to that point is returned.
 */
package com.bratevel.common.epub.util;

import android.text.TextUtils;

import com.bratevel.common.epub.bean.LocalBookBean;
import com.bratevel.common.epub.bean.LocalBookHtmlBean;
import com.bratevel.common.epub.bean.LocalBookMuluBean;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析xml类,主要用来解析epub文件
 */
public class XmlPullPaeserUtil {

    /**
     * 从container.xml中找出opf文件路径
     */
    public static String findOpfPath(String bookDirPath) {
        // An empty string is returned when the file is missing, cannot be parsed or has no
        // matching rootfile.
        String opfPath = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(
                    new File( bookDirPath + "/META-INF/container.xml"));

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns local names, so a prefixed tag is still
            // matched by its local name.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fileInputStream, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only the first rootfile whose media type marks an OPF package is used; a
                        // rootfile without a media-type attribute throws inside the try and ends
                        // the search with the empty result.
                        if (nodeName.equals("rootfile") && parser
                                .getAttributeValue(null, "media-type")
                                .equals("application/oebps-package+xml")) {
                            // With "/b" as bookDirPath and "OEBPS/content.opf" as full-path this
                            // yields "/b/OEBPS/content.opf".
                            opfPath = bookDirPath + "/" +
                                    parser.getAttributeValue(null, "full-path");
                            return opfPath;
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
        return opfPath;
    }

    /**
     * 解析opf文件,获取opf文件中所需数据
     *
     * @param bookDirPath 电子书地址
     * @return 本地电子书的bean类
     */
    public static LocalBookBean parseBook(String bookDirPath) {
        String parentPath = "";
        String opfPath = findOpfPath(bookDirPath);
        // The OPF's folder, with its trailing slash, is put in front of every manifest href:
        // "/b/OEBPS/content.opf" gives "/b/OEBPS/". An empty opfPath gives an empty folder.
        parentPath = opfPath.substring(0, opfPath.lastIndexOf("/") + 1);
        LocalBookBean bookBean = new LocalBookBean();
        HashMap<String, LocalBookHtmlBean> htmlsById = new HashMap<>();
        HashMap<String, String> idToPath = new HashMap<>();
        ArrayList<String> htmlKeys = new ArrayList<>();
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(opfPath));

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fileInputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Local names match both dc:title and dc:creator; when a tag appears more
                        // than once, the last value wins.
                        if (nodeName.equals("title")) {
                            bookBean.docTitle = parser.nextText();
                        } else if (nodeName.equals("creator")) {
                            bookBean.docAuthor = parser.nextText();
                        } else if (nodeName.equals("item")) {
                            // Manifest items are sorted by media type. The NCX file or an XHTML
                            // item with the "nav" property becomes the table of contents, and the
                            // last stylesheet and the last JPEG seen become css and coverImage.
                            // Every other XHTML item becomes a chapter.
                            if (parser.getAttributeValue(null, "media-type").equals("application/x-dtbncx+xml")) {
                                bookBean.ncxToc = parentPath + parser.getAttributeValue(null, "href");
                            } else if (parser.getAttributeValue(null, "media-type").equals("text/css")) {
                                bookBean.css = parentPath + parser.getAttributeValue(null, "href");
                            } else if (parser.getAttributeValue(null, "media-type").equals("image/jpeg")) {
                                bookBean.coverImage = parentPath + parser.getAttributeValue(null, "href");
                            } else if (parser.getAttributeValue(null, "media-type").equals("application/xhtml+xml")) {
                                if ("nav".equals(parser.getAttributeValue(null, "properties"))) {
                                    bookBean.ncxToc = parentPath + parser.getAttributeValue(null, "href");
                                } else {
                                    LocalBookHtmlBean chapter = new LocalBookHtmlBean();
                                    chapter.id = parser.getAttributeValue(null, "id");
                                    chapter.href = parentPath + parser.getAttributeValue(null, "href");
                                    chapter.mediaType = parser.getAttributeValue(null, "media-type");
                                    // htmlsById is keyed by manifest id, while idToPath maps the
                                    // raw href, without the folder prefix, to that id.
                                    htmlsById.put(parser.getAttributeValue(null, "id"), chapter);
                                    idToPath.put(parser.getAttributeValue(null, "href"), parser.getAttributeValue(null, "id"));
                                }
                            }
                        } else if (nodeName.equals("itemref")) {
                            // 只收录清单中的章节,导航文档等不作章节
                            if (htmlsById.containsKey(parser.getAttributeValue(null, "idref"))) {
                                // Spine order is kept in htmlKeys. The containsKey check relies on
                                // the manifest being parsed before the spine, as in an OPF
                                // document.
                                htmlKeys.add(parser.getAttributeValue(null, "idref"));
                            }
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

        bookBean.htmlsParentPath = parentPath;
        bookBean.htmlsById = htmlsById;
        bookBean.idToPath = idToPath;
        bookBean.htmlKeys = htmlKeys;
        ArrayList<LocalBookMuluBean> localBookCatalogs = parseNcx(parentPath, bookBean.ncxToc);
        // Equal counts keep the NCX catalog as it is; otherwise one catalog entry per spine
        // chapter is rebuilt.
        if (htmlKeys.size() != localBookCatalogs.size()) {
            bookBean.catalog = buildCatalog(htmlsById, htmlKeys, localBookCatalogs);
        } else {
            bookBean.catalog = localBookCatalogs;
        }
        return bookBean;
    }

    /**
     * 这是当目录解析不正确时如:ncx目录数比htmls的key数少,则从htmls的key来解析目录
     *
     * @param htmlsById         通过id存储的htmls
     * @param htmlKeys          从opf文件resource的infref解析的id
     * @param localBookCatalogs 从ncx解析的catalog
     * @return 修正后的目录
     */
    private static ArrayList<LocalBookMuluBean> buildCatalog(HashMap<String, LocalBookHtmlBean> htmlsById,
                                                             ArrayList<String> htmlKeys,
                                                             ArrayList<LocalBookMuluBean> localBookCatalogs) {
        // The result always has exactly one entry per spine id, in spine order. NCX entries that
        // match no chapter are dropped.
        ArrayList<LocalBookMuluBean> catalogs = new ArrayList<>();
        for (int i = 0; i < htmlKeys.size(); i++) {
            LocalBookHtmlBean chapter = htmlsById.get(htmlKeys.get(i));
            boolean isNcxCatalog = false;
            for (LocalBookMuluBean catalog : localBookCatalogs) {
                // The match is an exact string comparison. A TOC src such as
                // "/b/OEBPS/ch1.xhtml#s1" does not equal the chapter href "/b/OEBPS/ch1.xhtml", so
                // that chapter gets the placeholder title instead.
                if (catalog.src.equals(chapter.href)) {
                    catalogs.add(catalog);
                    isNcxCatalog = true;
                    break;
                }
            }
            if (!isNcxCatalog) {
                LocalBookMuluBean localCatalog = new LocalBookMuluBean();
                localCatalog.src = chapter.href;
                localCatalog.title = "未命名";
                catalogs.add(localCatalog);
            }
        }
        return catalogs;
    }

    /**
     * 解析目录xml文件
     */
    private static ArrayList<LocalBookMuluBean> parseNcx(String parentPath, String ncx) {
        // The folder of the TOC file is used to resolve the relative hrefs of links in a nav
        // document, while NCX content src values are resolved against the OPF folder passed in.
        String textDirPath = ncx.substring(0, ncx.lastIndexOf("/") + 1);
        ArrayList<LocalBookMuluBean> catalogs = new ArrayList<>();
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(ncx));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fileInputStream, "UTF-8");
            int eventType = parser.getEventType();
            LocalBookMuluBean catalog = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (nodeName.equals("navPoint")) {
                            // A new entry is started only when none is pending. A navPoint that
                            // opens while its parent's entry is still pending creates no entry of
                            // its own, and its text and content are skipped because the parent's
                            // title and src are already filled.
                            if (catalog == null) {
                                catalog = new LocalBookMuluBean();
                            }
                        } else if (nodeName.equals("text")) {
                            if (catalog != null && TextUtils.isEmpty(catalog.title)) {
                                // Only the first text and the first content element fill an entry,
                                // since both are set only while still empty.
                                catalog.title = parser.nextText();
                            }
                        } else if (nodeName.equals("content")) {
                            if (catalog != null && TextUtils.isEmpty(catalog.src)) {
                                catalog.src = parentPath + parser.getAttributeValue(null, "src");
                            }
                        } else if (nodeName.equals("a")) {
                            // Each link in a nav document becomes its own entry straight away and
                            // resets the pending entry.
                            if (catalog == null) {
                                catalog = new LocalBookMuluBean();
                            }
                            if (TextUtils.isEmpty(catalog.src)) {
                                catalog.src = textDirPath + parser.getAttributeValue(null, "href");
                            }
                            if (TextUtils.isEmpty(catalog.title)) {
                                catalog.title = parser.nextText();
                            }
                            catalogs.add(catalog);
                            catalog = null;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An entry is added at the first navPoint end tag that follows it. A later
                        // end tag finds nothing pending and adds nothing.
                        if (parser.getName().equals("navPoint")) {
                            if (catalog != null) {
                                catalogs.add(catalog);
                            }
                            catalog = null;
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
        return catalogs;
    }

}
