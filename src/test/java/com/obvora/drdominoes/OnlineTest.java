/*
 * Tests online play in which the Firebase Realtime Database is the only link between two
 * GameScreens: the one driven by GameDriver and a Peer that plays the room creator's side. Peer
 * writes numbered strings under the room's ToJoiner child, and it reads and deletes whatever the
 * device writes under ToCreator. Each string starts with a letter that tells the kind of message.
 * The match helper follows the order of the handshake: the device's opening messages, then the
 * peer's version and profile, then the seed. The tests cover a full match and rematch, the
 * fallback to the computer, leaving, channel entry, move encoding checked against a mirror board,
 * and rating bookkeeping in SaveData.
 */
package com.obvora.drdominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /** The other device, the room's creator: its own GameScreen, speaking through the database. */
    static class Peer {
        final GameScreen g;
        /**
         * Fixed room path that the waiting entry written by the constructor names as its room g1.
         */
        final DatabaseReference room = FirebaseDatabase.getInstance().getReference("Gaming/g1");
        /**
         * Next key under ToJoiner, so the peer's messages get the keys 0, 1, 2 in the order they
         * are sent.
         */
        int sent = 0;

        /**
         * Uses a second GameScreen on the same activity, so both sides share the process-wide
         * static state such as DominoBoard.iGameSeed.
         */
        Peer(GameDriver game) {
            g = new GameScreen(game.activity);
            g.board.bFriendlyMatch = true;
            Map<String, Object> waiting = new HashMap<>();
            waiting.put("channel", 0);
            waiting.put("status", 0);
            waiting.put("rating", 8000);
            waiting.put("room", "g1");
            // The quick match finds this entry: channel 0, status 0, rating 8000, pointing at room
            // g1.
            FirebaseDatabase.getInstance().getReference("Waiting/w1").setValue(waiting);
            room.child("Live").setValue("20261217000000");
        }

        void send(String message) {
            room.child("ToJoiner").child(Integer.toString(sent++)).setValue(message);
        }

        List<String> receive() {
            List<String> messages = new ArrayList<>();
            // Messages come back in key order, and each one is deleted as it is read, so the next
            // call returns only newer messages.
            for (DataSnapshot m : room.child("ToCreator").get().getResult().getChildren()) {
                messages.add(m.getValue(String.class));
                room.child("ToCreator").child(m.getKey()).removeValue();
            }
            return messages;
        }

        void begin(int seed, GameDriver game) {
            // Setting the static seed before either side starts makes both boards deal the same
            // tiles.
            DominoBoard.iGameSeed = seed;
            send("B " + seed);
            // The device needs frame time to read the "B" message before the peer starts its own
            // screen as the creator.
            game.frame(100);
            g.startOnlineGame(true);
        }

        /** Takes my moves, then plays its own turn as the computer player would. */
        void step() {
            // Replays each of my encoded moves on the peer's board before the peer decides
            // anything.
            for (String m : receive()) if (m.startsWith("U ")) g.onOpponentPutStone(Integer.parseInt(m.substring(2)));
            g.update(0.3f);
            DominoBoard b = g.board;
            // The peer plays only in mode 2, on its own turn, outside a round-end pause and while
            // neither hand has won.
            if (g.g_iGameMode == 2 && b.iHand.iTun && g.fRoundEnd <= 0 && !b.iHand.iWin && !b.oppHand.iWin) {
                g.act(b.iHand, g.computerChoice(b.iHand));
                // act leaves the encoded move in g_iInfoToSend2, which becomes the peer's "U"
                // message.
                send("U " + g.g_iInfoToSend2);
            }
        }
    }

    /**
     * Bounded at 6000 passes. A null peer means the device plays the computer. Otherwise the peer
     * steps every pass and sends "T 30" on every 20th pass.
     */
    private static void playToTheEnd(GameDriver game, Peer peer) {
        GameScreen s = game.screen();
        for (int i = 0; i < 6000 && s.g_iGameMode == 2; i++) {
            if (peer != null) {
                peer.step();
                if (i % 20 == 0) peer.send("T 30");
            }
            if (!game.myMove()) game.frame(300);
        }
    }

    /** Signs in and joins the peer's waiting room by a quick match; the peer begins with seed. */
    private static Peer match(GameDriver game, int seed) {
        game.home();
        game.signIn();
        Peer peer = new Peer(game);
        game.tap(240, 370);
        game.frame(400);
        game.frame(100);
        assertEquals(5, game.screen().g_iGameMode);
        // The device must open with "S" and then its version line, in exactly that order.
        assertEquals("[S, R " + GameActivity.verCode + "]", peer.receive().toString());
        peer.send("R " + GameActivity.verCode);
        // The profile line carries two numbers and then the name, which may contain spaces, as the
        // later name check shows.
        peer.send("P 5 8100 Bob Smith");
        game.frame(100);
        assertEquals(4, game.screen().gameState);
        assertEquals("Bob Smith", game.screen().board.opp.cName);
        // Drains what the device wrote after the profile, so the next receive starts with the
        // messages that follow the seed.
        peer.receive();
        peer.begin(seed, game);
        return peer;
    }

    @Test
    public void quickMatchWithAPeerPlayedToTheEndThenRematch() {
        GameDriver game = new GameDriver();
        Peer peer = match(game, 12345);
        GameScreen s = game.screen();
        assertEquals(2, s.g_iGameMode);
        // The first message the device sends once the game has begun starts with "I ".
        assertTrue(peer.receive().get(0).startsWith("I "));
        // A rated game charges the loss to iMinusRating while it runs, and the charge is cleared
        // at the end.
        assertTrue(GameActivity.mSaveGame.iMinusRating > 0);

        playToTheEnd(game, peer);
        assertEquals(4, s.g_iGameMode);
        // Scores are mirrored, my score being the peer's opponent score, so both boards saw the
        // same moves.
        assertEquals(s.board.iScore, peer.g.board.oppScore);
        assertEquals(s.board.oppScore, peer.g.board.iScore);
        SaveData save = GameActivity.mSaveGame;
        assertEquals(1, save.getGameCount());
        assertEquals(0, save.iMinusRating);
        assertEquals("Bob Smith", save.notations[0].oppName);
        // iLastStats[9] holds the newest result, with 1 for a win and 3 for a loss.
        assertEquals(s.board.iHand.iWin ? 1 : 3, save.iLastStats[9]);
        assertTrue(save.iGetRating() != 8000);
        game.frame(400);
        // Reading the stored preferences afresh shows that the finished game has been written
        // there after the frames.
        assertTrue(new SaveData(game.activity.getPreferences(0), "game").getGameCount() == 1);

        game.tap(240, 440);
        game.frame(400);
        // The rematch tap makes the device send "A". The peer answers the same, and a second game
        // with seed 777 must bring the screen back to mode 2.
        assertTrue(peer.receive().contains("A"));
        peer.send("A");
        game.frame(100);
        peer.begin(777, game);
        assertEquals(2, s.g_iGameMode);
    }

    @Test
    public void nobodyWaitingPlaysTheComputerToTheEnd() {
        GameDriver game = new GameDriver();
        game.home();
        game.signIn();
        DominoBoard.iGameSeed = 777000;
        game.tap(240, 370);
        GameScreen s = game.screen();
        // With nobody waiting, up to forty seconds of frames allow for the search to give up and
        // start a game against the computer.
        for (int i = 0; i < 40 && s.g_iGameMode != 2; i++) game.frame(1000);
        assertEquals(2, s.g_iGameMode);
        assertTrue(s.g_bAIOnlineMode);
        // the last game's seed would deal its tiles again
        assertNotEquals(777000, DominoBoard.iGameSeed);
        playToTheEnd(game, null);
        assertEquals(4, s.g_iGameMode);
        assertEquals(1, GameActivity.mSaveGame.getGameCount());
        // After a computer game, this tap starts the next game directly in mode 2.
        game.tap(240, 440);
        assertEquals(2, s.g_iGameMode);
    }

    @Test
    public void noRematchIsOfferedOnceTheOpponentLeft() {
        GameDriver game = new GameDriver();
        Peer peer = match(game, 4321);
        peer.send("O 3");
        // The peer sends "O 3" and deletes the room. The device must then declare my win and offer
        // no rematch.
        peer.room.removeValue();
        game.frame(400);
        game.frame(16);
        GameScreen s = game.screen();
        assertEquals(4, s.g_iGameMode);
        assertTrue(s.screenText().contains("You won!"));
        assertFalse(s.screenText().contains("Rematch"));
    }

    @Test
    public void backOnTheMatchingScreenGoesHome() {
        GameDriver game = new GameDriver();
        game.home();
        game.signIn();
        game.tap(240, 370);
        game.frame(400);
        assertEquals(5, game.screen().g_iGameMode);
        game.activity.onBackPressed();
        game.frame(100);
        game.frame(400);
        assertEquals(6, game.screen().g_iGameMode);
        // A second search reaching mode 5 again shows that the back press left nothing behind that
        // blocks a new search.
        game.tap(240, 370);
        game.frame(400);
        assertEquals(5, game.screen().g_iGameMode);
    }

    @Test
    public void aComputerGameAfterAChannelSearchIsRated() {
        GameDriver game = new GameDriver();
        game.home();
        game.signIn();
        channel(game, "123");
        game.tap(240, 560);
        game.frame(400);
        // Waits until the screen is back at mode 6 before starting the quick match.
        assertTrue(game.until(6, 100, 20));
        game.tap(240, 370);
        GameScreen s = game.screen();
        for (int i = 0; i < 40 && s.g_iGameMode != 2; i++) game.frame(1000);
        assertTrue(s.g_bAIOnlineMode);
        // The channel search used a friendly flag, but the fallback computer game must be rated,
        // with the loss charged while it runs.
        assertFalse(s.board.bFriendlyMatch);
        assertTrue(GameActivity.mSaveGame.iMinusRating > 0);
    }

    /** Enters a channel number in the channel dialog from the home tab. */
    private static void channel(GameDriver game, String entry) {
        game.tap(240, 460);
        game.frame(400);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(entry);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        game.frame(100);
    }

    @Test
    public void channelDialogTakesAGoodNumberAndToastsAWrongOne() {
        GameDriver game = new GameDriver();
        game.home();
        game.signIn();
        for (String entry : new String[]{"12", "123"}) channel(game, entry);
        // "12" is refused with a toast, and "123" is accepted and starts a friendly search.
        assertEquals(game.activity.getString(R.string.PleaseInputNumberBetween), ShadowToast.getTextOfLatestToast());
        assertEquals(5, game.screen().g_iGameMode);
        assertTrue(game.screen().board.bFriendlyMatch);
        DataSnapshot waiting = FirebaseDatabase.getInstance().getReference("Waiting").get().getResult();
        // The database hands the number back as a Long, which is why it is compared with 123L.
        assertEquals(123L, (long) waiting.getChildren().iterator().next().child("channel").getValue(Long.class));
    }

    @Test
    public void movesAreEncodedAndDecodedIntoTheSameBoard() {
        GameDriver game = new GameDriver();
        game.home();
        GameScreen s = game.screen();
        GameScreen mirror = new GameScreen(game.activity);
        // Both screens share the static seed 99, so the creator (true) and the joiner (false) deal
        // the same tiles.
        DominoBoard.iGameSeed = 99;
        game.activity.startOnlineGame(true);
        mirror.startOnlineGame(false);
        for (int i = 0; i < 40; i++) {
            if (s.board.iHand.iTun) {
                // -1 is the marker for no move, so only a real move is forwarded to the mirror.
                s.g_iInfoToSend2 = -1;
                game.myMove();
                if (s.g_iInfoToSend2 != -1) mirror.onOpponentPutStone(s.g_iInfoToSend2);
            } else {
                mirror.act(mirror.board.iHand, mirror.computerChoice(mirror.board.iHand));
                s.onOpponentPutStone(mirror.g_iInfoToSend2);
                game.frame(50);
            }
            mirror.update(0.05f);
            // Stops at the first round end, before a new deal could make the boards differ.
            if (s.fRoundEnd > 0) break;
        }
        assertEquals(s.board.iHand.iBlockCount, mirror.board.oppHand.iBlockCount);
        assertEquals(s.board.oppHand.iBlockCount, mirror.board.iHand.iBlockCount);
        assertEquals(s.board.bBlockCount, mirror.board.bBlockCount);
        assertEquals(s.board.iScore, mirror.board.oppScore);
        assertEquals(s.board.rightB.prevBlock.iAddNum, mirror.board.rightB.prevBlock.iAddNum);
        assertEquals(s.board.leftB.prevBlock.iAddNum, mirror.board.leftB.prevBlock.iAddNum);
    }

    @Test
    public void ratedResultsPendingLossTimeOutLeavingAndFriendlyMatches() {
        GameDriver game = new GameDriver();
        game.home();
        GameScreen s = game.screen();
        SaveData save = GameActivity.mSaveGame;
        s.board.opp.iRating = 8000;
        game.activity.startOnlineGame(true);
        // equal ratings: half of K either way, and the loss is pending until the end
        assertEquals(160, save.iMinusRating);
        assertEquals(7840, new SaveData(save.toString()).iGetRating());
        s.onMultiFinished(3);
        // A win turns the charge around to give 8000 + 160 = 8160. The text shows points in
        // tenths, so 160 reads "+16".
        assertEquals(8160, save.iGetRating());
        assertEquals("Rating +16", s.board.me.strRatingAcquired);
        assertEquals(1, save.iStreak);
        assertTrue(s.g_bGoToRate);

        // my clock runs out on my turn: I lose and tell the other side it won
        game.activity.startOnlineGame(true);
        s.board.iHand.myTun(s.board.oppHand);
        s.board.fTimeLeft = 0.1f;
        game.frame(300);
        assertEquals(4, s.g_iGameMode);
        assertEquals(-1, save.iStreak);
        assertTrue(save.iGetRating() < 8160);

        // GameActivity's timeOver on the opponent's turn wins; leaving from the menu loses
        game.activity.startOnlineGame(false);
        s.board.oppHand.myTun(s.board.iHand);
        // timeOver on the opponent's turn gives me the win, so the streak goes back to 1.
        s.timeOver = true;
        game.frame(50);
        assertEquals(1, save.iStreak);
        game.activity.startOnlineGame(true);
        s.toggleMenu();
        // Leaving from the menu in the middle of a game counts as a loss.
        game.tap(240, 450);
        assertEquals(4, s.g_iGameMode);
        assertEquals(-1, save.iStreak);
        // The four rated games above are all counted.
        assertEquals(4, save.getGameCount());

        s.board.bFriendlyMatch = true;
        game.activity.startOnlineGame(true);
        // A friendly match adds no game, charges no pending loss and is not a computer game.
        s.onMultiFinished(2);
        assertEquals(4, save.getGameCount());
        assertEquals(0, save.iMinusRating);
        assertFalse(s.g_bAIOnlineMode);
    }
}
