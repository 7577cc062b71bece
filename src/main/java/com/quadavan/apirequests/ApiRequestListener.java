package com.quadavan.apirequests;

/** Marks a class that makes server requests. */
public interface ApiRequestListener {
}
