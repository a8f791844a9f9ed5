/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.android.gms.ads;

public class AdError {
}
