/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps each player's best score and ranks them, highest first. */
public class LeaderboardsClient {
    static class Entry {
        final String name;
        final long score;
        final String tag;

        Entry(String name, long score, String tag) {
            this.name = name;
            this.score = score;
            this.tag = tag;
        }
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    public void submitScore(String leaderboardId, long score, String scoreTag) {
        submitScoreImmediate(leaderboardId, score, scoreTag);
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score, String scoreTag) {
        if (!PlayGames.signedIn) return Tasks.forException(new IllegalStateException("not signed in"));
        Player player = PlayGames.currentPlayer();
        synchronized (PlayGames.class) {
            Map<String, Entry> board = PlayGames.leaderboards.get(leaderboardId);
            if (board == null) PlayGames.leaderboards.put(leaderboardId, board = new HashMap<>());
            Entry best = board.get(player.getPlayerId());
            // Only a higher score replaces the stored best; Play Games also offers leaderboards
            // where a smaller score is better, which this stub does not.
            if (best == null || score > best.score) board.put(player.getPlayerId(), new Entry(player.getDisplayName(), score, scoreTag));
        }
        return Tasks.forResult(new ScoreSubmissionData());
    }

    /** All scores of the leaderboard, ranked; equal scores share a rank. */
    private static List<LeaderboardScore> ranked(String leaderboardId) {
        List<LeaderboardScore> list = new ArrayList<>();
        synchronized (PlayGames.class) {
            Map<String, Entry> board = PlayGames.leaderboards.get(leaderboardId);
            if (board == null) return list;
            List<Map.Entry<String, Entry>> entries = new ArrayList<>(board.entrySet());
            entries.sort((a, b) -> Long.compare(b.getValue().score, a.getValue().score));
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i).getValue();
                long rank = (i > 0 && list.get(i - 1).getRawScore() == e.score) ? list.get(i - 1).getRank() : i + 1;
                list.add(new LeaderboardScore(new Player(e.name, entries.get(i).getKey()), rank, e.score, e.tag));
            }
        }
        return list;
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        if (!PlayGames.signedIn) return Tasks.forException(new IllegalStateException("not signed in"));
        String id = PlayGames.currentPlayer().getPlayerId();
        for (LeaderboardScore score : ranked(leaderboardId))
            if (score.getScoreHolder().getPlayerId().equals(id)) return Tasks.forResult(new AnnotatedData<>(score));
        return Tasks.forResult(new AnnotatedData<>(null));
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int collection, int maxResults) {
        return loadTopScores(leaderboardId, span, collection, maxResults, false);
    }

    /**
     * span, collection and forceReload are ignored, and every call ranks all stored scores,
     * whereas Play Games filters them by time span and collection.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        return page(leaderboardId, maxResults);
    }

    /** The next page comes with the rows already loaded, in one buffer. */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        return page(buffer.leaderboardId, buffer.getCount() + maxResults);
    }

    private Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int count) {
        if (!PlayGames.signedIn) return Tasks.forException(new IllegalStateException("not signed in"));
        List<LeaderboardScore> all = ranked(leaderboardId);
        LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(leaderboardId, all.subList(0, Math.min(count, all.size())));
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(buffer)));
    }
}
