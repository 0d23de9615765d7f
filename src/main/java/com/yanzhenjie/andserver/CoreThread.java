/*
 * Runs a small HTTP server on its own thread using Apache HttpCore. run builds the connection
 * parameters, the response interceptors and a path-to-handler registry, then binds a ServerSocket
 * and loops on accept. Each accepted socket becomes a server connection, served by a daemon
 * HandleRequestThread on the shared Executors pool. Listener callbacks for start, bind failure and
 * stop are posted to the main thread. shutdown clears the running flag, which the accept loop and
 * every worker poll, and closes the socket so that a blocked accept throws and run ends.
 */
package com.yanzhenjie.andserver;

import com.yanzhenjie.andserver.util.Executors;
import com.yanzhenjie.andserver.website.BasicWebsite;
import com.yanzhenjie.andserver.website.WebSite;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpRequestHandlerResolver;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * THe IO core.
 */
class CoreThread extends Thread {

    private final int port;
    private final int socketTimeout;
    private final Map<String, RequestHandler> handlers;
    private final WebSite website;
    /**
     * May be null; each use below checks it first.
     */
    private Server.Listener listener;

    private ServerSocket serverSocket;
    /**
     * Set true only after a successful bind and the onStarted post. DefaultServer.isRunning reads
     * it, and each HandleRequestThread loop checks it.
     */
    private boolean running;

    CoreThread(int port, int socketTimeout, Map<String, RequestHandler> handlers, WebSite website, Server.Listener listener) {
        this.port = port;
        this.socketTimeout = socketTimeout;
        this.handlers = handlers;
        this.website = website;
        this.listener = listener;
    }

    /**
     * Create parameters.
     *
     * @return HttpParams.
     */
    private HttpParams createParams() {
        // socketTimeout is the read timeout in milliseconds given to every accepted connection
        // through these params. 8 * 1024 gives 8192-byte socket buffers, and ORIGIN_SERVER is the
        // value ResponseServer writes into the Server header.
        return new BasicHttpParams()
                .setIntParameter(HttpConnectionParams.SO_TIMEOUT, socketTimeout)
                .setIntParameter(HttpConnectionParams.SOCKET_BUFFER_SIZE, 8 * 1024)
                .setBooleanParameter(HttpConnectionParams.STALE_CONNECTION_CHECK, false)
                .setBooleanParameter(HttpConnectionParams.TCP_NODELAY, true)
                .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "WebServer/1.1");
    }

    /**
     * Create processor.
     *
     * @return Processor.
     */
    private HttpProcessor createProcessor() {
        BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
        // These run on every outgoing response. ResponseContent sets Content-Length or chunked
        // Transfer-Encoding from the entity, ResponseConnControl sets the Connection header, and
        // ResponseDate sets the Date header.
        httpProcessor.addInterceptor(new ResponseContent());
        httpProcessor.addInterceptor(new ResponseConnControl());
        httpProcessor.addInterceptor(new ResponseDate());
        httpProcessor.addInterceptor(new ResponseServer());
        httpProcessor.addInterceptor(new ResponseProcessCookies());
        return httpProcessor;
    }

    /**
     * Create request processor.
     *
     * @return RequestHandlerRegistry.
     */
    private HttpRequestHandlerResolver createResolver() {
        HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
        // Normal request.
        Set<Map.Entry<String, RequestHandler>> entrySet = handlers.entrySet();
        for (Map.Entry<String, RequestHandler> entry : entrySet) {
            // File.separator is '/' on Android, so a key like 'api/list' registers as '/api/list'
            // and matches request paths that begin with '/'.
            registry.register(BasicWebsite.ensureLeadingSlash(entry.getKey()), new DefaultHttpRequestHandler(entry.getValue()));
        }
        // WebSite request.
        Map<String, RequestHandler> handlerMap = new HashMap<String, RequestHandler>(3);
        // The WebSite fills a fresh map, and its entries are registered after the caller's
        // handlers, each wrapped in a DefaultHttpRequestHandler.
        website.addHandlers(handlerMap);
        if (handlerMap.size() > 0) {
            Set<Map.Entry<String, RequestHandler>> webSiteEntrySet = handlerMap.entrySet();
            for (Map.Entry<String, RequestHandler> entry : webSiteEntrySet) {
                registry.register(BasicWebsite.ensureLeadingSlash(entry.getKey()), new DefaultHttpRequestHandler(entry.getValue()));
            }
        }
        return registry;
    }

    /**
     * Create HTTPService.
     *
     * @param params HttpParams.
     * @param processor HttpProcessor.
     * @param resolver RequestHandlerRegistry.
     * @return HTTPService.
     */
    private HttpService createService(HttpParams params, HttpProcessor processor, HttpRequestHandlerResolver resolver) {
        // DefaultConnectionReuseStrategy keeps a connection open after a response when the headers
        // allow it. That is what lets HandleRequestThread serve several requests over one socket.
        HttpService httpService = new HttpService(processor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
        httpService.setParams(params);
        httpService.setHandlerResolver(resolver);
        return httpService;
    }

    @Override
    public void run() {
        // Created once and shared by HttpService and every accepted connection's bind, so all
        // connections use the same timeout and buffer size.
        HttpParams params = createParams();
        HttpProcessor processor = createProcessor();
        HttpRequestHandlerResolver resolver = createResolver();
        final HttpService httpService = createService(params, processor, resolver);

        try {
            // setReuseAddress must be called before bind() to take effect. It lets a restart
            // rebind a port still in TIME_WAIT. Only the loopback address is bound, so the files
            // are served to this device alone.
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            try {
                serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            } catch (final IOException ioe) {
                // On bind failure, e.g. a port already in use, the error is posted to the main
                // thread and run returns. The finally block still calls shutdown, so onStopped
                // follows onException.
                if (listener != null) {
                    Executors.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(ioe);
                        }
                    });
                }
                return;
            }
            if (listener != null) {
                Executors.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStarted();
                    }
                });
            }

            // Set only after a successful bind, so isRunning is false while binding and after a
            // failed bind.
            running = true;
            while (running) {
                if (!serverSocket.isClosed()) {
                    // Blocks until a client connects. When shutdown closes the socket from another
                    // thread, this call throws and the catch below ends the loop.
                    Socket socket = serverSocket.accept();

                    DefaultHttpServerConnection defaultHttpServerConnection = new DefaultHttpServerConnection();
                    defaultHttpServerConnection.bind(socket, params);

                    HandleRequestThread handleRequestThread = new HandleRequestThread(this, httpService, defaultHttpServerConnection);
                    // The main thread runs when exiting, and the worker thread exits simultaneously without waiting for a while.
                    handleRequestThread.setDaemon(true);
                    // Each connection gets its own HandleRequestThread, handed to the Executors
                    // pool rather than started directly, and the loop goes straight back to
                    // accept.
                    Executors.getInstance().execute(handleRequestThread);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Every exit from the try, including an accept error, passes through shutdown and so
            // posts onStopped.
            shutdown();
        }
    }

    /**
     * Shut down the server.
     */
    void shutdown() {
        // Cleared first so the accept loop and every worker loop stop at their next check.
        running = false;

        try {
            if (serverSocket != null) {
                // Closing the socket unblocks a pending accept with an exception; any IOException
                // from close is ignored.
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }

        if (isInterrupted()) {
            interrupt();
        }

        if (listener != null) {
            Executors.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main thread, like onStarted and onException.
                    listener.onStopped();
                }
            });
        }
    }

    /**
     * Service running status.
     *
     * @return True if you are running, otherwise false.
     */
    boolean isRunning() {
        return running;
    }
}
