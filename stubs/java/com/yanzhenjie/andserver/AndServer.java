// Stand-in for AndServer 1.x's AndServer and AndServer.Build (com.yanzhenjie.andserver, not served at the
// version the project calls). Written from its only caller, CoreService.
package com.yanzhenjie.andserver;

import com.yanzhenjie.andserver.website.WebSite;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the settings of a server and makes it.
 */
public class AndServer {

    private final Build build;

    private AndServer(Build build) {
        this.build = build;
    }

    /**
     * Makes the server; it is not started yet.
     */
    public Server createServer() {
        return new DefaultServer(build.port, build.timeout, build.handlers, build.website, build.listener);
    }

    public static class Build {

        private int port = 8080;
        private int timeout = 10 * 1000;
        /**
         * This map stays empty, because this Build has no method to fill it, unlike AndServer 1.x,
         * whose Build registers a RequestHandler per path.
         */
        private final Map<String, RequestHandler> handlers = new HashMap<String, RequestHandler>();
        private WebSite website;
        private Server.Listener listener;

        /**
         * The port to listen on.
         */
        public Build port(int port) {
            this.port = port;
            return this;
        }

        /**
         * The socket timeout in milliseconds.
         */
        public Build timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Build website(WebSite website) {
            this.website = website;
            return this;
        }

        public Build listener(Server.Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds the AndServer.
         */
        public AndServer build() {
            return new AndServer(this);
        }
    }
}
