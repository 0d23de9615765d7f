/*
 * Implements Server by keeping the configuration and creating a new CoreThread on each start when
 * none is running, since a Thread can be started only once. stop delegates to that thread's
 * shutdown. isRunning reads the thread's running flag, which stays false until the socket is
 * bound.
 */
package com.yanzhenjie.andserver;

import com.yanzhenjie.andserver.website.WebSite;

import java.util.Map;

class DefaultServer implements Server {

    private final int port;
    private final int socketTimeout;
    private final Map<String, RequestHandler> handlers;
    private final WebSite website;
    private Listener listener;

    private CoreThread thread;

    DefaultServer(int port, int socketTimeout, Map<String, RequestHandler> handlers, WebSite website, Listener listener) {
        this.port = port;
        this.socketTimeout = socketTimeout;
        this.handlers = handlers;
        this.website = website;
        this.listener = listener;
    }

    @Override
    public void start() {
        if (!isRunning()) {
            thread = new CoreThread(port, socketTimeout, handlers, website, listener);
            thread.start();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            thread.shutdown();
        }
    }

    @Override
    public boolean isRunning() {
        return thread != null && thread.isRunning();
    }
}
