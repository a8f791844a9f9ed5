/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
