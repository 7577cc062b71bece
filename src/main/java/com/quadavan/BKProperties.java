/*
 * Holds the event subtype codes that are passed to SurveyApiClient.sendEvent; getValue returns a
 * fixed code per constant, so reordering the enum does not change what is sent.
 */
package com.quadavan;

/** Constants the SDK sends to its server. */
public final class BKProperties {
    private BKProperties() {
    }

    /** Subtypes of the events the SDK logs; the value is the code sent to the server. */
    public enum BKEventSubType {
        BK_SEVENT_ACTIVITY_REQUESTED(1),
        BK_SEVENT_ACTIVITY_TAKEN(2),
        BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN(3),
        BK_SEVENT_PUSH_CLICKED(4),
        BK_SEVENT_ACTIVITY_START(5),
        BK_SEVENT_ACTIVITY_VIEW(6),
        BK_SEVENT_ACTIVITY_SKIP(7);

        private final int value;

        BKEventSubType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
