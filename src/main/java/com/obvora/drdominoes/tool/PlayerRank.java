/*
 * Holds one ranked entry; its tag is also parsed into a country index kept within 0..236.
 */
package com.obvora.drdominoes.tool;

/** One leaderboard row; the score tag carries the player's country index. */
public class PlayerRank {
    public String name = "";
    public String tag = "";
    public long score;
    public int rank;
    public int iCountry;

    public void setData(String strName, String strTag, long lScore, int iRank) {
        name = strName;
        tag = strTag;
        score = lScore;
        rank = iRank;
        // A tag that is null or not a whole number throws here, and one outside the range is
        // caught below; "abc" and "300" both give country 0.
        try {
            iCountry = Integer.parseInt(strTag);
        } catch (Exception e) {
            iCountry = 0;
        }
        if (iCountry < 0 || iCountry >= 237) iCountry = 0;
    }
}
