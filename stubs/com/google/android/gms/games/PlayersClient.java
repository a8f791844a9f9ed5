/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        return PlayGames.signedIn ? Tasks.forResult(PlayGames.currentPlayer())
                : Tasks.forException(new IllegalStateException("not signed in"));
    }
}
