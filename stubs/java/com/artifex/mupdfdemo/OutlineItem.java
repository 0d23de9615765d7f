// Stand-in for MuPDF's OutlineItem (MuPDF is a native renderer that can't be had here): one entry of
// a document's outline, filled by MuPDFCore.getOutline from the file through Apache PDFBox.
package com.artifex.mupdfdemo;

/**
 * Unlike MuPDF's OutlineItem, this has no nesting level.
 */
public class OutlineItem {
    public final String title;
    /** 0-based page the entry points at; -1 when it names none. */
    public final int page;

    OutlineItem(String title, int page) {
        this.title = title;
        this.page = page;
    }
}
