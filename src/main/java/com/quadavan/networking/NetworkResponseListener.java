package com.quadavan.networking;

/** Marks a class that handles server replies. */
public interface NetworkResponseListener {
}
