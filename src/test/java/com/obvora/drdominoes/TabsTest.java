/*
 * Works the home screen's tabs through GameDriver taps at screen coordinates. It covers the
 * records tab after one online win and its reset dialog, settings that must outlive a destroyed
 * activity, and how the back and menu keys act in each mode.
 */
package com.obvora.drdominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Leaves a signed-in player with exactly one finished online game against Ann; the 400 ms
     * frames let the screen advance around the tap at (240, 530).
     */
    private static GameDriver afterARatedWin() {
        GameDriver game = new GameDriver();
        game.home();
        game.signIn();
        game.screen().board.opp.cName = "Ann";
        game.activity.startOnlineGame(true);
        game.screen().onMultiFinished(3);
        game.frame(400);
        game.tap(240, 530);
        game.frame(400);
        return game;
    }

    @Test
    public void recordsTabShowsTheRecordAndResetClearsIt() {
        GameDriver game = afterARatedWin();
        game.tap(300, 760);
        game.frame(16);
        String shown = game.screen().screenText();
        // One game played and one won give the 100% figure; the results strip has ten places with
        // only the last one filled.
        assertTrue(shown, shown.contains("All: 1G 1W 0L 0D (100%)"));
        assertTrue(shown.contains("Results: ---------W"));
        assertTrue(shown.contains("Won\nAnn"));
        game.tap(400, 50);
        game.frame(400);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        game.frame(16);
        // Only the dialog's positive button performs the reset: iReset counts it, and the record
        // line falls back to all zeros.
        assertEquals(1, GameActivity.mSaveGame.iReset);
        assertTrue(game.screen().screenText().contains("All: 0G 0W 0L 0D (0%)"));
    }

    @Test
    public void settingsAreSavedAndSurviveARestart() {
        GameDriver game = new GameDriver();
        game.home();
        game.tap(420, 760);
        game.tap(340, 160);
        game.tap(340, 260);
        game.tap(295, 440);
        game.frame(400);
        // Pause, stop and destroy end the first activity before a second driver starts, so the
        // flags and the win score checked below outlived it.
        game.controller.pause().stop().destroy();
        game = new GameDriver();
        assertTrue(GameActivity.mSaveGame.soundDisabled);
        assertTrue(GameActivity.mSaveGame.musicDisabled);
        game.home();
        game.tap(240, 280);
        assertEquals(200, game.screen().board.iWinScore);
    }

    @Test
    public void backAndMenuKeysExitScreenAndBanner() {
        GameDriver game = new GameDriver();
        game.home();
        game.frame(400);
        View banner = game.activity.frameLayout.getChildAt(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        game.tap(180, 760);
        game.activity.onBackPressed();
        assertEquals(11, game.screen().g_iGameMode);
        game.tap(340, 320);
        assertEquals(6, game.screen().g_iGameMode);

        game.tap(240, 280);
        game.frame(400);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        game.activity.onBackPressed();
        assertTrue(game.screen().bMenu);
        game.tap(240, 340);
        assertFalse(game.screen().bMenu);
        // In this game the menu key leaves the menu closed, while after startOnlineGame the same
        // key opens it.
        game.activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertFalse(game.screen().bMenu);
        game.activity.onBackPressed();
        game.tap(240, 450);
        assertEquals(6, game.screen().g_iGameMode);

        game.activity.startOnlineGame(true);
        game.activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(game.screen().bMenu);

        game.screen().changeGameMode(6);
        game.activity.onBackPressed();
        game.tap(140, 320);
        game.frame(400);
        assertTrue(game.activity.isFinishing());
    }
}
