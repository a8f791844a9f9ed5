package com.obvora.drdominoes.tool;

/** A short notice that the own rank rose, shown for a few seconds over any screen. */
public class RankToast {
    public String text = "";
    public float fTimeLeft = 0;

    public void generate(int oldRank, int newRank) {
        text = "Rank up! #" + oldRank + " -> #" + newRank;
        fTimeLeft = 4f;
    }

    public void update(float deltaTime) {
        if (fTimeLeft > 0) fTimeLeft -= deltaTime;
    }
}
