// Stand-in for AndServer 1.x's DefaultHttpRequestHandler (com.yanzhenjie.andserver, not served at the
// version CoreThread calls): hands httpcore's requests on to a RequestHandler.
package com.yanzhenjie.andserver;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

class DefaultHttpRequestHandler implements HttpRequestHandler {

    private final RequestHandler requestHandler;

    DefaultHttpRequestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        requestHandler.handle(request, response, context);
    }
}
