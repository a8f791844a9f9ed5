/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * The real LeaderboardScore is an interface; this stub is a class built directly.
 */
public class LeaderboardScore {
    private final Player holder;
    private final long rank;
    private final long score;
    private final String tag;

    public LeaderboardScore(Player holder, long rank, long score, String tag) {
        this.holder = holder;
        this.rank = rank;
        this.score = score;
        this.tag = tag;
    }

    public Player getScoreHolder() {
        return holder;
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return score;
    }

    public String getScoreTag() {
        return tag;
    }
}
