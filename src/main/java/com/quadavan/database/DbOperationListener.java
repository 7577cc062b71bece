package com.quadavan.database;

/** Marks a class that runs database jobs. */
public interface DbOperationListener {
}
