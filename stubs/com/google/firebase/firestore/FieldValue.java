/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.firebase.firestore;

/** A value worked out when it is written: an increment of a number, or the time of writing. */
public class FieldValue {
    final Long increment;

    private FieldValue(Long increment) {
        this.increment = increment;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(null);
    }
}
