/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.firebase;

import android.content.Context;

/** Marks which application the in-memory services belong to: each new application gets fresh ones. */
public class FirebaseApp {
    static Context current;

    public static FirebaseApp initializeApp(Context context) {
        current = context.getApplicationContext();
        return new FirebaseApp();
    }

    /** The application of the latest initializeApp, for the stand-in services. */
    public static Context currentContext() {
        return current;
    }
}
