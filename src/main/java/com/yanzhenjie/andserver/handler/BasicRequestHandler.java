/*
 * Base for request handlers that adds 404 helpers. sendNotFound sets status 404 and a UTF-8 text
 * body, using a default message when none is given.
 */
package com.yanzhenjie.andserver.handler;

import com.yanzhenjie.andserver.RequestHandler;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

public abstract class BasicRequestHandler implements RequestHandler {

    protected void sendNotFound(HttpResponse response) {
        sendNotFound(response, "The requested resource does not exist.");
    }

    protected void sendNotFound(HttpResponse response, String text) {
        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        response.setEntity(new StringEntity(text, "UTF-8"));
    }

}
