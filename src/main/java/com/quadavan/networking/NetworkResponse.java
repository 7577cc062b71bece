/*
 * Holds the HTTP status and raw body; getBodyString decodes a new UTF-8 string on every call.
 */
package com.quadavan.networking;

import java.nio.charset.StandardCharsets;

/** A server reply: the HTTP code and the body bytes. */
public class NetworkResponse {
    public final int code;
    public final byte[] body;

    public NetworkResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public String getBodyString() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
