/*
 * Chrome client that logs each page console message at info level, tagged with this class's name,
 * then returns the default handling's result.
 */
package opensourcecode.com.paginationview;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class PaginatinCromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i(this.getClass().toString(), consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }
}
