/*
 * Keeps the player's settings, record, last ten results and recent opponents, and converts them to
 * and from JSON. Every loading path except the no-argument constructor and null input goes through
 * loadFromJson, which first resets the fields with zero() and then reads what the JSON holds.
 * Saving uses toString, through SharedPreferences or toBytes. The rating is stored without
 * GameActivity.ratingOffset and has the offset added back when loaded.
 */
package com.obvora.drdominoes;

import android.content.SharedPreferences;

import com.obvora.drdominoes.tool.Notation;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveData {

	public static final int DEF_MAX_NOTATIONS = 20;
	
	private static final String SERIAL_VERSION = "1.0";

	public boolean musicDisabled = false;
	public boolean soundDisabled = false;
	public int iStreak = 0;
	public int iBestStreak = 0; // biggest winning streak
	public int iRating = 0; 
	public int iWin = 0;
	public int iLose = 0;
	public int iDraw = 0;
	public int iMinusRating = 0;
	public int iReset = 0; // how many times the record was reset
	public int iDissWin = 0;
	/**
	 * Ten recent results, oldest at index 0. Each must fit in two bits (0 to 3) to survive
	 * packing.
	 */
	public final int[] iLastStats = new int[10];
	/**
	 * Newest first. Entries after the first null are never written by toString.
	 */
	public final Notation[] notations = new Notation[DEF_MAX_NOTATIONS];
	
	/**
	 * Holds the last string built by toString.
	 */
	public String strToString = null;
	public String myID = "";
	public int iWinScore = 100;
	
	public int getGameCount() {
		return iWin + iLose + iDraw;
	}
	
	public int iGetRating() {
		return iRating - GameActivity.ratingOffset;
	}
	
	public SaveData() {
		
	}
	
	/**
	 * A missing key yields "", which leaves the zeroed defaults, including a rating of 8000 plus
	 * the offset.
	 */
	public SaveData(SharedPreferences sp, String strID) {
		String string = sp.getString(strID, "");
		loadFromJson(string);
	}
	
	public SaveData(String string) {
		// A null string skips zero(), so fields keep their initializers, such as iRating 0 rather
		// than 8000 plus GameActivity.ratingOffset.
		if (string == null) return;
		loadFromJson(string);
	}

	public SaveData(byte[] aBytes) {
		if (aBytes == null) return;
		// Decodes with the platform default charset, the same one toBytes encodes with.
		String string = new String(aBytes);
		loadFromJson(string);
	}
	
	public void loadFromJson(String string) {
		zero();
		if (string == null || string.trim().equals("")) return;

		JSONObject json;
		try {
			json = new JSONObject(string);
		} catch (JSONException e) {
			// not valid JSON, keep the zeroed values
			return;
		}

		String version = "";
		try {
			version = json.getString("version");
			// A version mismatch throws into the empty catch below, so every field in this block
			// stays zeroed. A missing key stops the block at that point, and the fields read
			// before it keep their values.
			if (!version.equals(SERIAL_VERSION)) {
				throw new RuntimeException("Unexpected loot format " + version);
			}
			musicDisabled = json.getBoolean("musicDisabled");
			soundDisabled = json.getBoolean("soundDisabled");
			iStreak = json.getInt("iStreak");
			// The stored rating excludes GameActivity.ratingOffset. It is added back here and subtracted
			// again in toString and iGetRating.
			iRating = json.getInt("iRating") + GameActivity.ratingOffset;
			iWin = json.getInt("iWin");
			iLose = json.getInt("iLose");
			iDraw = json.getInt("iDraw");
			iWinScore = json.getInt("iWinScore");

			// last results are packed two bits each
			int iStats = json.getInt("iLastStats");
			for (int i = 0; i < 10; i++) {
				// For example, a stored value of 13 (binary 1101) gives 1 at index 0 and 3 at
				// index 1.
				iLastStats[i] = (iStats & (3 << (2 * i))) >> (2 * i);
			}
			
			JSONObject jsonNotation;
			for (int i = 0; i < DEF_MAX_NOTATIONS; i++) {
				// toString writes only the leading non-null notations. With fewer than 20, this
				// throws at the first missing index, and the rest stay null.
				jsonNotation = json.getJSONObject("notation" + i);
				notations[i] = new Notation();
				notations[i].iWin = jsonNotation.getInt("iWin");
				notations[i].oppRating = jsonNotation.getInt("oppRating");
				notations[i].oppCountry = jsonNotation.getInt("oppCountry");
				notations[i].oppName = jsonNotation.getString("oppName");
			}
		} catch (Exception e) {
		}
		try {
			// a pending rating penalty is applied as a loss
			iMinusRating = json.getInt("iMinusRating");
			if (iMinusRating != 0) {
				if (iMinusRating > 0) {
					iLose++;
					iRating -= iMinusRating;
				} else if (iMinusRating < 0){
					iLose++;
					iRating += iMinusRating;
				}
				pushLastResult(3);
				if (iStreak > 0) iStreak = -1;
				else iStreak--;
			}
			// Cleared so the next save does not store the penalty again. A missing key here skips
			// the remaining reads, leaving their previous values.
			iMinusRating = 0;
			iReset = json.getInt("iReset");
			iBestStreak = json.getInt("iBestStreak");
			iDissWin = json.getInt("iDissWin");
			myID = json.getString("myID");
		} catch (Exception e) {
		}
		if (iStreak > iBestStreak) iBestStreak = iStreak;
	}

	/**
	 * Drops the oldest result at index 0 and puts the new one last.
	 */
	public void pushLastResult(int iResult) {
		for (int i = 0; i < iLastStats.length - 1; i++) {
			iLastStats[i] = iLastStats[i + 1];
		}
		iLastStats[iLastStats.length - 1] = iResult;
	}
	
	/**
	 * The fields are copied into a new Notation so the array does not share the caller's object.
	 * The entry at the last index is dropped.
	 */
	public void pushNotation(Notation notation) {
		for (int i = notations.length - 1; i > 0; i--) {
			notations[i] = notations[i - 1];
		}
		
		notations[0] = new Notation();
		notations[0].iWin = notation.iWin;
		notations[0].oppRating = notation.oppRating;
		notations[0].oppCountry = notation.oppCountry;
		notations[0].oppName = notation.oppName;
	}
	
	/**
	 * The rating, settings, myID and iWinScore are kept, and iReset counts how many times this has
	 * run.
	 */
	public void reset() {
		iStreak = 0;
		iBestStreak = 0;
		iWin = 0;
		iLose = 0;
		iDraw = 0;
		iMinusRating = 0;
		iReset++;
		for (int i = 0; i < 10; i++) {
			iLastStats[i] = 0;
		}
		for (int i = 0; i < DEF_MAX_NOTATIONS; i++) {
			notations[i] = null;
		}
	}
	
	public void save(SharedPreferences sp, String strID) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(strID, toString());
		// apply writes in the background and does not report failure.
		editor.apply();
	}

	public byte[] toBytes() {
		return toString().getBytes();
	}

	@Override
	public String toString() {
		String string = null;
		try {
			JSONObject json = new JSONObject();

			json.put("version", SERIAL_VERSION);
			json.put("musicDisabled", musicDisabled);
			json.put("soundDisabled", soundDisabled);
			json.put("iStreak", iStreak);
			json.put("iBestStreak", iBestStreak);
			json.put("iRating", iRating - GameActivity.ratingOffset);
			json.put("iWin", iWin);
			json.put("iLose", iLose);
			json.put("iDraw", iDraw);
			json.put("iMinusRating", iMinusRating);
			json.put("iReset", iReset);
			json.put("iDissWin", iDissWin);
			json.put("myID", myID);
			json.put("iWinScore", iWinScore);

			int iStats = 0;
			for (int i = 0; i < 10; i++) {
				// Masking to two bits keeps each result inside its own bit pair, so adding works
				// like OR.
				iStats += ((iLastStats[i] & 3) << (2 * i));
			}
			json.put("iLastStats", iStats);
			
			JSONObject jsonNotation;
			for (int i = 0; i < DEF_MAX_NOTATIONS; i++) {
				if (notations[i] == null) break;
				
				jsonNotation = new JSONObject();
				jsonNotation.put("iWin", notations[i].iWin);
				jsonNotation.put("oppRating", notations[i].oppRating);
				jsonNotation.put("oppCountry", notations[i].oppCountry);
				jsonNotation.put("oppName", notations[i].oppName);
				
				json.put("notation" + i, jsonNotation);
			}
			
			string = json.toString();
			strToString = string;
		} catch (JSONException e) {
			// Any failure becomes an unchecked exception, so callers never receive a null string.
			e.printStackTrace();
			throw new RuntimeException(
					"Error converting save data to JSON.", e);
		} catch (Exception e) {
			throw new RuntimeException(
					"Error converting save data to JSON.", e);
		}
		return string;
	}
	
	/**
	 * myID and iWinScore are not reset here, so a failed load keeps their earlier values.
	 */
	public void zero() {
		musicDisabled = false;
		soundDisabled = false;
		iStreak = 0;
		iBestStreak = 0;
		iRating = GameActivity.ratingOffset + 8000;
		iWin = 0;
		iLose = 0;
		iDraw = 0;
		iMinusRating = 0;
		iReset = 0;
		iDissWin = 0;
		for (int i = 0; i < 10; i++) {
			iLastStats[i] = 0;
		}
		for (int i = 0; i < DEF_MAX_NOTATIONS; i++) {
			notations[i] = null;
		}
	}
}
