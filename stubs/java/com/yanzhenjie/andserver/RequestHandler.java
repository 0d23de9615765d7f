// Stand-in for AndServer 1.x's RequestHandler (com.yanzhenjie.andserver, not served at the version the
// vendored handlers implement): written from BasicRequestHandler, StorageRequestHandler and CoreThread.
package com.yanzhenjie.andserver;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * Answers the requests of one path.
 */
public interface RequestHandler {

    void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException;
}
