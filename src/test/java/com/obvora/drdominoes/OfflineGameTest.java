/*
 * Plays offline games against the computer through GameDriver, which wraps a GameScreen and feeds
 * it taps and frames of time, then checks the screen's mode, the board's scores and hands, and the
 * rendered text. Each test builds a fresh offline driver and, where it needs a fixed position,
 * lays tiles with put and sets my hand with myHand. After that it acts only through tap, tapBoard,
 * myMove and frame, so the checks run along the same touch and timing paths a player uses.
 */
package com.obvora.drdominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineGameTest {
    @Test
    public void wholeGameAgainstTheComputerByTouch() {
        GameDriver game = GameDriver.offline();
        GameScreen s = game.screen();
        assertEquals(1, s.g_iGameMode);
        assertEquals(GameActivity.mSaveGame.iWinScore, s.board.iWinScore);
        int rounds = 0;
        // The 3000-pass bound makes a game that never leaves mode 1 fail the mode assertion below
        // instead of hanging the run.
        for (int i = 0; i < 3000 && s.g_iGameMode == 1; i++) {
            // When myMove reports that it made no move, 300 of frame time lets the computer's turn
            // and the round transitions run.
            if (!game.myMove()) game.frame(300);
            // This counts passes that land during a shown domino or a round-end pause, not rounds,
            // so only a positive count is checked.
            if (s.board.iShowingDomino != 0 || s.fRoundEnd > 0) rounds++;
        }
        assertEquals(3, s.g_iGameMode);
        assertTrue(rounds > 0);
        assertTrue(s.board.iScore >= 100 || s.board.oppScore >= 100);
        assertTrue(game.screen().screenText().contains(s.board.iHand.iWin ? "You won!" : "You lost"));
        // Leaving the result screen with this tap must move the screen to mode 6.
        game.tap(240, 400);
        assertEquals(6, s.g_iGameMode);
    }

    @Test
    public void aStuckPlayerGetsPassWhenTheBoneyardIsEmpty() {
        GameDriver game = GameDriver.offline();
        DominoBoard b = game.screen().board;
        game.put(1, 0, 5);
        // The opponent keeps only 3-3 and the boneyard is empty, so after my tile it can neither
        // play nor draw.
        b.oppHand.init();
        b.oppHand.addBlock(3, 3);
        b.bBlockCount = 0;
        game.myHand(6, 6, 1, 2);
        game.tap(b.iHand.blocks[1].x, GameScreen.HAND_Y);
        // A second of frames lets the opponent's blocked turn pass and hand the turn back to me.
        game.frame(1000);
        assertTrue(b.iHand.iTun);
        // With both hands stuck, pressing pass here must end the round rather than wait for a
        // draw.
        game.tap(240, 600);
        assertTrue(game.screen().fRoundEnd > 0);
    }

    @Test
    public void aTapPressesOnlyTheControlOnTop() {
        GameDriver game = GameDriver.offline();
        GameScreen s = game.screen();
        DominoBoard b = s.board;
        // a spinner whose left arm comes back under it: the left and down '+' marks overlap
        int[][] tiles = {{5, 5, 5}, {5, 0, 1}, {5, 6, 2}, {6, 0, 2}, {0, 1, 2}, {1, 2, 2}, {2, 3, 2}, {5, 3, 4}};
        for (int[] t : tiles) game.put(t[0], t[1], t[2]);
        game.myHand(3, 6);
        // While the menu is open a tap on a hand tile must not select it, so iSelected stays -1.
        s.toggleMenu();
        game.tap(b.iHand.blocks[0].x, GameScreen.HAND_Y);
        assertEquals(-1, s.iSelected);
        game.tap(240, 340);
        game.tap(b.iHand.blocks[0].x, GameScreen.HAND_Y);
        assertEquals(0, s.iSelected);
        // Only the down arm takes the tile, leaving its open number at 6 while the left arm keeps
        // 3.
        game.tapBoard(b.downB);
        assertEquals(6, b.downB.prevBlock.iAddNum);
        assertEquals(3, b.leftB.prevBlock.iAddNum);

        // the online result: the emoticon bar lies over Exit, and a face leaves the room alone
        game.activity.startOnlineGame(true);
        s.onMultiFinished(3);
        game.tap(440, 560);
        // Choosing a face must keep the screen in mode 4 and record emoticon 3 for me.
        game.tap(134, 500);
        game.frame(400);
        assertEquals(4, s.g_iGameMode);
        assertEquals(3, s.emoticonMe.iEmoticon);
    }

    @Test
    public void theBoardScrollsToTheTileJustPut() {
        GameDriver game = GameDriver.offline();
        GameScreen s = game.screen();
        DominoBoard b = s.board;
        game.put(5, 5, 5);
        game.put(5, 0, 1);
        // the left arm turns down, then right, past the right edge at its eleventh tile
        int[] left = {5, 6, 0, 1, 2, 3, 4, 6, 0, 1, 2, 3};
        for (int i = 0; i < 11; i++) game.put(left[i], left[i + 1], 2);
        game.myHand(3, 0);
        // One short frame gives the view time to scroll before the newest left tile's screen x is
        // measured.
        game.frame(16);
        float x = GameScreen.BOARD_X + s.viewX + b.leftB.prevBlock.x;
        assertTrue("x " + x, x > 0 && x < GameScreen.WORLD_W);
        game.tap(b.iHand.blocks[0].x, GameScreen.HAND_Y);
        // The 3-0 goes on the left arm, whose open 3 it matches, leaving 0 open there.
        game.tapBoard(b.leftB);
        assertEquals(0, b.leftB.prevBlock.iAddNum);
    }

    @Test
    public void theOfflineClockRunsAndNeverLosesTheGame() {
        GameDriver game = GameDriver.offline();
        GameScreen s = game.screen();
        // After a second of frames the turn has come to me, so my offline clock is the one
        // running.
        game.frame(1000);
        assertTrue(s.board.iHand.iTun);
        game.frame(5000);
        assertTrue(s.screenText(), s.screenText().contains("0:2"));
        // Thirty more seconds on the clock leave the game in mode 1 and the opponent without a
        // win, so running out of time never ends an offline game.
        game.frame(30000);
        assertEquals(1, s.g_iGameMode);
        assertFalse(s.board.oppHand.iWin);
    }
}
