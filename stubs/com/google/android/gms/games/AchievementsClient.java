/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Records the unlocked achievements; their screen is an Intent naming them. */
public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public void unlock(String id) {
        synchronized (PlayGames.class) {
            if (!PlayGames.unlocked.contains(id)) PlayGames.unlocked.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        synchronized (PlayGames.class) {
            return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS)
                    .putExtra("unlocked", PlayGames.unlocked.toArray(new String[0])));
        }
    }
}
