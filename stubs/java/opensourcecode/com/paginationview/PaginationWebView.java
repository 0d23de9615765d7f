package opensourcecode.com.paginationview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the pagination WebView library (not served by any registry), written from the
 * app's callers: a WebView whose document is laid out by assets/pagination.js in horizontal pages
 * one view wide, and that shows a page by scrolling to it.
 */
public class PaginationWebView extends WebView {

    public PaginationWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebChromeClient(new PaginatinCromeClient());
    }

    /**
     * Scrolls to page (0-based), so that draw() paints that page. A page is one screen wide, as
     * pagination.js lays it out; the view itself may have been laid out as wide as the document.
     */
    public void setCurrentPage(int page) {
        scrollTo(page * getResources().getDisplayMetrics().widthPixels, 0);
    }
}
