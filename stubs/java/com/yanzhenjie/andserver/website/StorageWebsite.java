// Stand-in for AndServer 1.x's website.StorageWebsite (com.yanzhenjie.andserver, not served at the version
// CoreService calls): serves every file under a folder of the storage, at its absolute path.
package com.yanzhenjie.andserver.website;

import android.net.Uri;

import com.yanzhenjie.andserver.RequestHandler;
import com.yanzhenjie.andserver.handler.StorageRequestHandler;
import com.yanzhenjie.andserver.util.StorageWrapper;

import java.io.File;
import java.util.Map;

public class StorageWebsite extends BasicWebsite {

    private final String rootPath;

    /**
     * @param rootPath absolute path of the site's folder; its index.html answers the folder's own path.
     */
    public StorageWebsite(String rootPath) {
        super(rootPath);
        this.rootPath = rootPath;
    }

    @Override
    public void addHandlers(Map<String, RequestHandler> handlerMap) {
        // The files are listed when the server starts, so files copied in before that are served.
        for (String filePath : new StorageWrapper().listFilePaths(rootPath)) {
            RequestHandler handler = new StorageRequestHandler(filePath);
            put(handlerMap, filePath, handler);
            // A browser asks for names with spaces or other letters percent-encoded.
            put(handlerMap, Uri.encode(filePath, File.separator), handler);
        }
        RequestHandler indexHandler = new StorageRequestHandler(indexPath);
        handlerMap.put(rootPath, indexHandler);
        handlerMap.put(rootPath + File.separator, indexHandler);
    }

    /**
     * httpcore matches the whole request URI, query included, so a file is also put under the
     * pattern "path?*", which answers "index.html?book.epub".
     */
    private static void put(Map<String, RequestHandler> handlerMap, String path, RequestHandler handler) {
        handlerMap.put(path, handler);
        handlerMap.put(path + "?*", handler);
    }
}
