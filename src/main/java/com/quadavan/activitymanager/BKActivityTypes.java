/*
 * Maps each activity kind to the integer code the server uses, and back again. getValue gives the
 * code. parse searches values() in order for a match. toString falls back to the bare number when
 * no constant has the code.
 */
package com.quadavan.activitymanager;

/**
 * The kinds of activity the SDK can show. The value is the activity type code the server sends
 * (ActType, activityType).
 */
public enum BKActivityTypes {
    ACTIVITY_ANY(-1),
    ACTIVITY_SURVEY(0),
    ACTIVITY_RATINGS(1),
    ACTIVITY_OPINION_POLL(2),
    ACTIVITY_TUTORIAL(3),
    ACTIVITY_IN_APP_MESSAGE(4),
    ACTIVITY_BADGES(5),
    ACTIVITY_SCREEN_TIPS(6),
    ACTIVITY_TRIVIA(7),
    ACTIVITY_BANNER_AD(8),
    ACTIVITY_CUSTOM_AD(9),
    ACTIVITY_FULLSCREEN_AD(10),
    ACTIVITY_WEB_COMPONENT(11),
    ACTIVITY_MINI_GAMES(12);

    private final int value;

    BKActivityTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this code, or null when no type has it. */
    public static BKActivityTypes parse(int value) {
        for (BKActivityTypes type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /** The name of the type with this code, for logs. */
    public static String toString(int value) {
        BKActivityTypes type = parse(value);
        // For example, toString(7) gives "ACTIVITY_TRIVIA", while toString(13), which no constant
        // holds, gives "13".
        return type == null ? String.valueOf(value) : type.name();
    }
}
