package com.obvora.drdominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineGameTest {
    @Test
    public void wholeGameAgainstTheComputerByTouch() {
        GameDriver game = new GameDriver();
        game.home();
        game.tap(240, 280);
        GameScreen s = game.screen();
        assertEquals(1, s.g_iGameMode);
        assertEquals(GameActivity.mSaveGame.iWinScore, s.board.iWinScore);
        int rounds = 0;
        for (int i = 0; i < 3000 && s.g_iGameMode == 1; i++) {
            if (!game.myMove()) game.frame(300);
            if (s.board.iShowingDomino != 0 || s.fRoundEnd > 0) rounds++;
        }
        assertEquals(3, s.g_iGameMode);
        assertTrue(rounds > 0);
        assertTrue(s.board.iScore >= 100 || s.board.oppScore >= 100);
        assertTrue(game.screen().screenText().contains(s.board.iHand.iWin ? "You won!" : "You lost"));
        game.tap(240, 400);
        assertEquals(6, s.g_iGameMode);
    }
}
