/*
 * Copies each successful leaderboard load into the shared GameAssets.gpLeaderboards array, then
 * calls back into the activity. Row objects are reused, the rows past the loaded count are
 * cleared, and the raw buffer stays reachable through scorebuffer.
 */
package com.obvora.drdominoes.tool;

import com.obvora.drdominoes.GameActivity;
import com.obvora.drdominoes.GameAssets;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Receives the public leaderboard pages: the first page and every further page hold all rows
 * loaded so far, which fill GameAssets.gpLeaderboards from the top.
 */
public class PublicLeaderboardCallbacks implements OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>> {
    private final GameActivity activity;
    public LeaderboardScoreBuffer scorebuffer = null;
    public boolean bConnecting = false;

    public PublicLeaderboardCallbacks(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
        // Cleared on every success, even when no scores came back.
        bConnecting = false;
        LeaderboardsClient.LeaderboardScores scores = data.get();
        // A result with no scores leaves the previous rows in place and does not notify the
        // activity.
        if (scores == null) return;
        scorebuffer = scores.getScores();
        // Scores beyond the array's length are dropped, so a buffer longer than the array fills
        // every slot and no more.
        int count = Math.min(scorebuffer.getCount(), GameAssets.gpLeaderboards.length);
        for (int i = 0; i < count; i++) {
            LeaderboardScore score = scorebuffer.get(i);
            // Rows that already exist are overwritten in place rather than replaced.
            if (GameAssets.gpLeaderboards[i] == null) GameAssets.gpLeaderboards[i] = new PlayerRank();
            GameAssets.gpLeaderboards[i].setData(score.getScoreHolderDisplayName(), score.getScoreTag(),
                    score.getRawScore(), (int) score.getRank());
        }
        // Nulling the rest makes LeaderboardTab.refreshMaxIndex, which stops at the first null,
        // count exactly the rows just loaded.
        for (int i = count; i < GameAssets.gpLeaderboards.length; i++) GameAssets.gpLeaderboards[i] = null;
        activity.onLeaderboardLoaded();
    }
}
