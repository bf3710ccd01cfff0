/*
 * Runs a request through a fixed hook order: onBeforeConnect, the request's onConnectStart,
 * execute, onConnectStop, then onAfterConnect; subclasses supply the three abstract steps. In
 * async mode this sequence runs on a new thread, watched by a second thread that interrupts it if
 * it is still alive after 21 seconds. Otherwise the sequence runs on the caller's thread.
 */
package app.net;

import android.util.Log;

import app.auth.Logger;
import app.util.FileLogger;

public abstract class HttpConnector {
    public boolean async = true;
    public FileLogger logger = null;

    public void setAsync(boolean async) {
        this.async = async;
    }

    /** A setting that PingbackRequest switches off around its call and back on after; nothing reads it. */
    public boolean progressEnabled = true;

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    public void connect(final HttpRequest request) {
        Log.e("NetworkClient", "NetworkClient  connect");
        if (this.async) {
            final Thread connectThread = new Thread() {
                @Override
                public void run() {
                    onBeforeConnect(request);
                    request.onConnectStart();
                    execute(request);
                    request.onConnectStop();
                    onAfterConnect(request);
                }
            };


            Thread networkDaemon = new Thread() {
                @Override
                public void run() {
                    try {
                        // Interrupting only stops execute if the subclass's work reacts to
                        // interruption; the hooks after it still run once execute returns
                        // normally.
                        Thread.sleep(21 * 1000);
                    } catch (InterruptedException e) {
                        Logger.warn("NetworkClient", "Network Daemon Thread has been interrupted.");
                        logger.writeLog("NetworkClient--Network Daemon Thread has been interrupted-" +  async);
                    }
                    Logger.debug("NetworkClient", "connectThread.isAlive()===>" + connectThread.isAlive());
                    if (connectThread.isAlive()) {
                        Logger.debug("NetworkClient", "Connect Thread run 10s , try interrupt it.");
                        connectThread.interrupt();
                    }
                }
            };

            networkDaemon.start();

            // The watcher is started first, so its 21-second wait begins just before the connect
            // thread starts.
            connectThread.start();

        } else {
            onBeforeConnect(request);
            request.onConnectStart();
            execute(request);
            request.onConnectStop();
            onAfterConnect(request);
        }
    }

    public abstract void execute(HttpRequest request);

    public abstract void onBeforeConnect(HttpRequest request);

    public abstract void onAfterConnect(HttpRequest request);
}
