/*
 * Serves one accepted HTTP connection, passing it to HttpService.handleRequest with a fresh
 * BasicHttpContext each time. It loops while the CoreThread runs and the connection is open, so a
 * kept-alive client can send several requests. Any exception, e.g. a read timeout, ends the loop,
 * and finally shuts the connection down.
 */
package com.yanzhenjie.andserver;

import java.io.IOException;

import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;

public class HandleRequestThread extends Thread {

    private CoreThread coreThread;
    private final HttpService service;
    private final HttpServerConnection connection;

    public HandleRequestThread(CoreThread coreThread, HttpService service, HttpServerConnection connection) {
        this.coreThread = coreThread;
        this.service = service;
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            while (coreThread.isRunning() && connection.isOpen()) {
                // HTTP pipeline >>>
                service.handleRequest(connection, new BasicHttpContext());
                // HTTP pipeline <<<
            }
        } catch (Exception ignored) {
        } finally {
            try {
                connection.shutdown();
            } catch (IOException ignored) {
            }
        }
    }
}
