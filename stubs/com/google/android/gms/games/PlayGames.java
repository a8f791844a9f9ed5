/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play Games for one local player on this device. The player's name and id come from the
 * system properties playgames.name and playgames.id. Sign-in, leaderboards and achievements
 * are kept in memory for the running application.
 */
public class PlayGames {
    static Context app;
    static boolean signedIn;
    /** leaderboard id, then player id, then the best score of that player */
    static final Map<String, Map<String, LeaderboardsClient.Entry>> leaderboards = new HashMap<>();
    static final List<String> unlocked = new ArrayList<>();

    static synchronized void attach(Activity activity) {
        Context context = activity.getApplicationContext();
        if (app != context) {
            app = context;
            signedIn = false;
            leaderboards.clear();
            unlocked.clear();
        }
    }

    static Player currentPlayer() {
        return new Player(System.getProperty("playgames.name", "Tester"), System.getProperty("playgames.id", "player000001"));
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        attach(activity);
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        attach(activity);
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        attach(activity);
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        attach(activity);
        return new LeaderboardsClient();
    }
}
