/*
 * Each factory counts its own threads, so two factories with one prefix repeat names.
 */
package com.quadavan.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the SDK's worker threads prefix-1, prefix-2, ...; they are daemons, as their pools are never shut down. */
public class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet makes the first thread prefix-1 and keeps names distinct even when
        // several threads ask at once.
        Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
