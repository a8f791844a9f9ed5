package com.obvora.drdominoes.tool;

import com.obvora.drdominoes.GameAssets;

/** The leaderboard tab's state: how many rows are loaded and how far they are scrolled. */
public class LeaderboardTab {
    public int maxindex = 0;
    public float scroll = 0;

    public void refreshMaxIndex() {
        int i = 0;
        while (i < GameAssets.gpLeaderboards.length && GameAssets.gpLeaderboards[i] != null) i++;
        maxindex = i;
    }
}
