/*
 * Serves one fixed file. Every request, whatever its path or method, gets the file at filePath as
 * a 200 response, or a 404 through sendNotFound when the file does not exist.
 */
package com.yanzhenjie.andserver.handler;

import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;

public class StorageRequestHandler extends BasicRequestHandler {

    private String filePath;

    public StorageRequestHandler(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
        File file = new File(filePath);
        if (!file.exists()) {
            sendNotFound(response);
        } else {
            response.setStatusCode(HttpStatus.SC_OK);
            // The Content-Type comes from the file name via HttpRequestParser.getMimeType, and
            // FileEntity streams the file when the response is written.
            FileEntity entity = new FileEntity(file, HttpRequestParser.getMimeType(file.getName()));
            response.setEntity(entity);
        }
    }
}
