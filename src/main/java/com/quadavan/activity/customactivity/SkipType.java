/*
 * Skip reasons with fixed integer codes; getValue, not the ordinal, is what goes into the event,
 * so the constants can be reordered without changing what is sent.
 */
package com.quadavan.activity.customactivity;

/** How a custom or mini-game screen was left without an answer; sent as the skip event's "skipType". */
public enum SkipType {
    /** The close button, before the page reported "ready". */
    MANUAL(1),
    /** The close button, after the page reported "ready". */
    FORCE(2),
    /** The page itself asked to skip. */
    EXTERNAL(3);

    private final int value;

    SkipType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
