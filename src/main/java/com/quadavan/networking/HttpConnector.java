/*
 * Opens a connection to the request's URL, sends the JSON body as a UTF-8 POST when there is one
 * and otherwise leaves the default GET, then returns the status code and the whole reply body as
 * bytes. The connection is always disconnected, and I/O errors propagate to the caller.
 */
package com.quadavan.networking;

import com.quadavan.core.util.StreamUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Performs a request's HTTP call and reads the whole reply, error replies included. */
public class HttpConnector {
    private final NetworkRequest request;

    public HttpConnector(NetworkRequest request) {
        this.request = request;
    }

    public NetworkResponse connect() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            JSONObject body = request.getExtras();
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                // Closing the stream finishes the body before getResponseCode sends the request
                // and waits for the reply.
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above have their body only on the error stream, such as a 500's
            // JSON error; getErrorStream can be null, which leaves the body empty.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                StreamUtils.copy(in, bytes);
                in.close();
            }
            return new NetworkResponse(code, bytes.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
