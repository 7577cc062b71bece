/*
 * Runs network requests on a small shared background pool and reports each outcome to a callback.
 * The pool is created on the first call to execute and reused after that. Each submitted
 * RequestTask opens the connection through HttpConnector and hands the response and listener to
 * HttpSender. If anything throws, the listener gets code -1 with an empty body and the exception
 * message.
 */
package com.quadavan.networking;

import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NamedThreadFactory;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkExecutor {
    /**
     * Static, so every caller shares one pool; it stays null until the first execute call.
     */
    private static ExecutorService executor;

    /**
     * Synchronized so two threads making the first call at once cannot both see null and build two
     * pools.
     */
    public static synchronized void execute(final NetworkRequest request, final NetworkCallback listener) {
        if (executor == null) {
            // Only two worker threads exist, so further requests wait in the executor's queue
            // until one is free.
            executor = Executors.newFixedThreadPool(2, new NamedThreadFactory("BKNetworkExecutor"));
        }
        executor.submit(new RequestTask(request, listener));
    }

    private static class RequestTask implements Runnable {
        private final NetworkCallback listener;
        private final NetworkRequest request;

        public RequestTask(NetworkRequest request, NetworkCallback listener) {
            this.listener = listener;
            this.request = request;
        }

        @Override
        public void run() {
            // An invalid request is dropped without calling the listener, so the caller gets no
            // callback at all.
            if (!request.isValid()) {
                return;
            }
            NetworkResponse networkResponse;
            HttpConnector connector = new HttpConnector(request);
            try {
                networkResponse = connector.connect();
                HttpSender httpSender = new HttpSender(request.getContext(),
                        request.requestType, request.tag, request.getExtras(), networkResponse, listener);
                // From here on, HttpSender is responsible for calling the listener on success.
                httpSender.process();
            } catch (IOException e) {
                BKUtilLogger.showErrorLog("bk_test","XCNetworkExecutor IOException: " + e.getMessage()
                        + " on " + request.url);
                e.printStackTrace();
                // Failures reach the listener as status -1, an empty body and the exception
                // message, so callers can tell them apart from real HTTP codes.
                listener.onResponse(request.requestType, request.tag, -1, "", e.getMessage());
            } catch (Exception e) {
                BKUtilLogger.showErrorLog("bk_test","XCNetworkExecutor Exception: " + e.getMessage()
                        + " on " + request.url);
                e.printStackTrace();
                listener.onResponse(request.requestType, request.tag, -1, "", e.getMessage());
            }
        }
    }

}
