/*
 * Holds one player's rating and win, loss and draw counts and turns them into display text.
 * setDisplayString builds the streak, recent and overall lines from resource labels, and
 * setRatingAcquired formats a rating change given in tenths.
 */
package com.obvora.drdominoes;

import android.content.res.Resources;

public class PlayerStats {
	public String cName = "Player";
	int iRating;
	int iWin, iLose, iDraw, iStreak;
	int iCountry;
	int iRank;
	int iStatLength = 26;
	String strStatAll, strStatLast, strStatStreak;
	
	int iLastWin, iLastLose, iLastDraw;
	
	int iResult;
	int iRatingAcquired;
	String strRatingAcquired;
	
	public void update(float deltaTime) {
		
	}
	
	public void setDisplayString(Resources res) {
		int iNumGames = iWin + iLose + iDraw;
		// A negative streak counts losses, so it is negated to show a positive count with the
		// losing label.
		if (iStreak < 0) strStatStreak = -iStreak + " " + res.getString(R.string.LosingStreak);
		else strStatStreak = iStreak + " " + res.getString(R.string.WinningStreak);
		
		int iPercent;
		
		// Draws are left out of the percentage, and the zero check avoids a division by zero. The
		// "+ 5" rounds: 2 wins and 1 loss give 2000 / 3 = 666, then 671 / 10 = 67%.
		if (iLastWin + iLastLose > 0) iPercent = (iLastWin * 1000 / (iLastWin + iLastLose) + 5) / 10;
		else iPercent = 0;
		strStatLast = (iLastWin + iLastLose + iLastDraw) + res.getString(R.string.G) + " " 
				+ iLastWin + res.getString(R.string.W) + " " + iLastLose + res.getString(R.string.L) + " " 
				+ iLastDraw + res.getString(R.string.D) + " (" + iPercent + "%)";

		if (iWin + iLose > 0) iPercent = (iWin * 1000 / (iWin + iLose) + 5) / 10;
		else iPercent = 0;
		strStatAll = (iWin + iLose + iDraw) + res.getString(R.string.G) + " " 
				+ iWin + res.getString(R.string.W) + " " + iLose + res.getString(R.string.L) + " " 
				+ iDraw + res.getString(R.string.D) + " (" + iPercent + "%)";
		
		// The width is reset on every call, then reduced for long game counts: 1500 games give 22
		// and 12000 games give 18.
		iStatLength = 26;
		if (iNumGames >= 1000) iStatLength -= 4;
		if (iNumGames >= 10000) iStatLength -= 4;
	}
	
	public void setPlayer() {
		iRatingAcquired = 0;
	}
	
	public void increaseTime(boolean bGamePlayedJustNow, int iPointsAcquired) {
		
	}
	
	/**
	 * The points are tenths of a rating point. -5 gives "Rating -0.5", -37 gives -3 and 7, so
	 * "Rating -3.7", and -150 drops the tenth to give "Rating -15". Zero gives an empty string,
	 * and 42 gives "Rating +4.2".
	 */
	public void setRatingAcquired(int iPointsAcquired) {
		iRatingAcquired = iPointsAcquired;
		if (iPointsAcquired < 0) {
			if (iPointsAcquired > -10) strRatingAcquired = "Rating -0." + Integer.toString(-iRatingAcquired);
			else if (iPointsAcquired > -100) strRatingAcquired = "Rating " + Integer.toString(iRatingAcquired / 10) + "."
					+ Integer.toString(-iRatingAcquired % 10);
			else strRatingAcquired = "Rating " + Integer.toString(iRatingAcquired / 10);
		}
		else if (iPointsAcquired == 0) strRatingAcquired = "";
		else {
			if (iPointsAcquired < 10) strRatingAcquired = "Rating +0." + Integer.toString(iRatingAcquired);
			else if (iPointsAcquired < 100) strRatingAcquired = "Rating +" + Integer.toString(iRatingAcquired / 10) 
					+ "." + Integer.toString(iRatingAcquired % 10);
			else strRatingAcquired = "Rating +" + Integer.toString(iRatingAcquired / 10);
		}
	}

}
