// Stand-in for AndServer 1.x's Server (com.yanzhenjie.andserver, not served at the version the vendored
// DefaultServer and CoreThread call): written from those callers.
package com.yanzhenjie.andserver;

/**
 * A server that can be started and stopped.
 */
public interface Server {

    void start();

    void stop();

    boolean isRunning();

    /**
     * Told on the main thread when the server has started, stopped or failed to start.
     */
    interface Listener {

        void onStarted();

        void onStopped();

        void onException(Exception e);
    }
}
