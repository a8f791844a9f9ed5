/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.android.gms.games.leaderboard;

public class LeaderboardVariant {
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;
    public static final int PAGE_DIRECTION_NEXT = 0;
}
