/*
 * Tests the Google Play Games sign-in, leaderboard, achievements and cloud save paths of the home
 * screen. Before the Play Games calls, each player identity is chosen by setting the system
 * properties playgames.id and playgames.name. The @After method clears both properties, so no
 * identity carries over into the next test. The cloud save lives in the Firestore document
 * Users/<id>, field "game", and the tests check both which save wins and that a failed read never
 * overwrites the cloud.
 */
package com.obvora.drdominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    @After
    public void player() {
        System.clearProperty("playgames.id");
        System.clearProperty("playgames.name");
    }

    /**
     * Sets the identity used by the Play Games calls that follow.
     */
    private static void as(String id, String name) {
        System.setProperty("playgames.id", id);
        System.setProperty("playgames.name", name);
    }

    @Test
    public void signInShowsTheNameAndSignOutTheControl() {
        GameDriver game = new GameDriver();
        game.home();
        // The same spot signs in on the first tap and signs out on the second.
        game.tap(350, 650);
        game.frame(400);
        assertTrue(GameActivity.bSignedIn);
        game.frame(16);
        assertTrue(game.screen().screenText().contains("Tester\n"));
        game.tap(350, 650);
        assertFalse(GameActivity.bSignedIn);
        game.frame(400);
        assertTrue(game.screen().screenText().contains("Not signed in"));
    }

    @Test
    public void leaderboardTabRanksLoadsMoreToastsARiseAndReloads() throws InterruptedException {
        GameDriver game = new GameDriver();
        String board = game.activity.getString(R.string.leaderboard);
        // Signs in 39 players with scores from 8910 to 9290 in steps of 10, each tagged with its
        // index. A final player at 8500 therefore ranks 40th.
        for (int i = 0; i < 39; i++) {
            as("player1000" + i, "P" + i);
            PlayGames.getGamesSignInClient(game.activity).signIn();
            PlayGames.getLeaderboardsClient(game.activity).submitScore(board, 8910 + 10 * i, Integer.toString(i));
        }
        as("player000001", "Tester");
        PlayGames.getLeaderboardsClient(game.activity).submitScore(board, 8500, "3");
        game.home();
        game.signIn();
        assertEquals(40, GameAssets.gpMyRank.rank);
        game.tap(180, 760);
        game.frame(400);
        game.frame(16);
        assertEquals(7, game.screen().g_iGameMode);
        // The tab's first load lists 10 entries, and the first drag brings that to 35.
        assertEquals(10, game.screen().tabinfoLeaderboard.maxindex);
        assertEquals("P38", GameAssets.gpLeaderboards[0].name);
        // iCountry is taken from the score tag, which is "38" for the top player.
        assertEquals(38, GameAssets.gpLeaderboards[0].iCountry);
        // The second row shows P37's score of 9280 divided by ten, as 928.0.
        assertTrue(game.screen().screenText().contains("#2\nP37\n928.0"));
        assertTrue(game.screen().screenText().contains("My rank #40"));

        game.drag();
        game.frame(400);
        assertEquals(35, game.screen().tabinfoLeaderboard.maxindex);
        // Three seconds of wall time pass before the next drags load the remaining entries, up to
        // all 40.
        Thread.sleep(3000);
        for (int i = 0; i < 3; i++) game.drag();
        game.frame(400);
        assertEquals(40, game.screen().tabinfoLeaderboard.maxindex);
        assertEquals("Tester", GameAssets.gpLeaderboards[39].name);

        // Of the 40 scores, 19 are above 9105, the ones from 9110 to 9290, so the new score ranks
        // 20th.
        game.screen().g_lSubmitHighScore = 9105;
        game.frame(400);
        game.frame(16);
        assertEquals(20, GameAssets.gpMyRank.rank);
        assertTrue(game.screen().screenText().contains("Rank up! #40 -> #20"));

        // at the bottom, then back to the tab after the 5 s (of wall time) between reloads: it lists just the 25 reloaded
        game.drag();
        game.frame(400); // the load-more that the drag asks for is answered before the tab is left
        game.tap(60, 760);
        Thread.sleep(5000);
        game.tap(180, 760);
        game.frame(400);
        assertEquals(25, game.screen().tabinfoLeaderboard.maxindex);
        // The player at rank 20 must sit at index 19 and nowhere else in the reloaded list.
        for (int i = 0; i < 25; i++) assertEquals(i == 19, GameAssets.gpLeaderboards[i].name.equals("Tester"));
        game.frame(16);
        assertTrue(game.screen().screenText().contains("#25\n"));
    }

    @Test
    public void achievementsScreenIsStarted() {
        GameDriver game = new GameDriver();
        game.home();
        game.signIn();
        GameActivity.mSaveGame.iWin = 1;
        // The unlock flag with one win is processed during the frames, before the achievements
        // tap.
        game.screen().g_bUnlockAchievement = true;
        game.frame(400);
        game.tap(240, 550);
        game.frame(400);
        game.frame(16);
        Intent intent = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, intent.getAction());
        // The started intent lists two unlocked achievements.
        assertEquals(2, intent.getStringArrayExtra("unlocked").length);
    }

    @Test
    public void cloudSaveIsLoadedOnSignInAndTheRightSaveWins() {
        GameDriver game = new GameDriver();
        game.home();
        game.signIn();
        GameActivity.mSaveGame.iWin = 4;
        // The backup flag makes the following frames upload the save with iWin 4.
        game.screen().g_bNeedBackUpNow = true;
        game.frame(400);

        // a new device: nothing saved locally, the cloud save of the same player comes back
        game.activity.getPreferences(0).edit().clear().commit();
        game = new GameDriver();
        game.home();
        game.signIn();
        assertEquals(4, GameActivity.mSaveGame.iWin);
        assertEquals("player000001", GameActivity.mSaveGame.myID);

        // the same player: more games win, then more resets, else the local save stays
        String[] cloud = new String[3];
        int[] local = {2, 9, 9};
        // Cloud 5 against local 2 takes the cloud, cloud 5 against local 9 keeps the local save,
        // and the cloud's reset count of 1 against local 0 takes the cloud's 1 even though local
        // has 9.
        int[] expect = {5, 9, 1};
        for (int i = 0; i < 3; i++) {
            SaveData other = new SaveData();
            other.zero();
            other.iWin = i == 2 ? 1 : 5;
            other.iReset = i == 2 ? 1 : 0;
            cloud[i] = other.toString();
            Map<String, Object> doc = new HashMap<>();
            doc.put("game", cloud[i]);
            FirebaseFirestore.getInstance().collection("Users").document("player000001").set(doc);
            GameActivity.mSaveGame.iWin = local[i];
            GameActivity.mSaveGame.iReset = 0;
            GameActivity.mSaveGame.soundDisabled = true;
            game.signIn();
            assertEquals("case " + i, expect[i], GameActivity.mSaveGame.iWin);
            // In every case the local sound setting survives the load.
            assertTrue(GameActivity.mSaveGame.soundDisabled);
        }

        // the read fails (offline): nothing counts as loaded, so a save does not overwrite the cloud's progress
        FirebaseFirestore.getInstance().disableNetwork();
        game = new GameDriver();
        game.home();
        // The driver comes up signed in without a sign-in step, so only the failing cloud read
        // stands between the save and the cloud.
        assertTrue(GameActivity.bSignedIn);
        GameActivity.mSaveGame.iWin = 7;
        game.screen().g_bNeedBackUpNow = true;
        game.frame(400);
        FirebaseFirestore.getInstance().enableNetwork();
        assertEquals(cloud[2], FirebaseFirestore.getInstance().collection("Users").document("player000001")
                .get().getResult().getString("game"));
    }
}
