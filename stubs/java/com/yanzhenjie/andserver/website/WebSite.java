// Stand-in for AndServer 1.x's website.WebSite (com.yanzhenjie.andserver, not served at the version
// BasicWebsite and CoreThread call): written from those callers.
package com.yanzhenjie.andserver.website;

import com.yanzhenjie.andserver.RequestHandler;

import java.util.Map;

/**
 * A set of pages: puts a handler for each of its paths into the map.
 */
public interface WebSite {

    void addHandlers(Map<String, RequestHandler> handlerMap);
}
