/*
 * Downloads one URL into a file synchronously on whatever thread runs it, copying in 8 KB chunks
 * and reporting start, progress, completion or error to an optional listener. An HTTP status
 * outside 2xx becomes an IOException before the file is opened, so every I/O failure takes the
 * same path: the destination file is deleted, onError is called and onDownloadCompleted is
 * skipped. The connection is disconnected in every case by the finally block.
 */
package com.quadavan.core.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads url to destFile when run, on the calling thread, and reports to its listener on that
 * thread. A failed download removes the partial file and reports onError.
 */
public class FileDownloader implements Runnable {
    /**
     * Used for both the connect and each read; 30000 ms is thirty seconds.
     */
    private static final int TIMEOUT_MS = 30000;

    private final String url;
    private final String destFile;
    private DownloadListener listener;

    public interface DownloadListener {
        /** resume is true when an earlier partial file is continued; this downloader always starts anew. */
        void onDownloadStarted(String url, boolean resume);

        /** total is -1 when the server does not send the length. */
        void onDownloadProgress(String url, int downloaded, int total);

        void onDownloadCompleted(String url, String destFile);

        void onError(Exception ex);
    }

    public FileDownloader(String url, String destFile) {
        this.url = url;
        this.destFile = destFile;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        File file = new File(destFile);
        URLConnection connection = null;
        try {
            connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Only HTTP(S) connections carry a status code; other URL schemes skip this check.
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                // Integer division groups statuses by their first digit: 204 gives 2 and passes,
                // 404 gives 4 and throws.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            // getContentLength gives -1 when the length is missing or too large for an int, and
            // that -1 is passed on as total.
            int total = connection.getContentLength();
            if (listener != null) {
                listener.onDownloadStarted(url, false);
            }
            // Creates missing folders so FileOutputStream can open the file; if that fails, the
            // open throws an IOException handled below.
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int downloaded = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    // downloaded is cumulative, so progress rises like 8192, 16384 and so on,
                    // ending at the byte count written.
                    downloaded += n;
                    if (listener != null) {
                        listener.onDownloadProgress(url, downloaded, total);
                    }
                }
            }
        } catch (IOException e) {
            // Removes any partial file; because this also runs for an HTTP error before writing,
            // an older file at the same path is deleted too.
            file.delete();
            if (listener != null) {
                listener.onError(e);
            }
            // Returning here skips onDownloadCompleted, while the finally block still disconnects.
            return;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        if (listener != null) {
            listener.onDownloadCompleted(url, destFile);
        }
    }
}
