/*
 * Drives the game activity under Robolectric through GameDriver frames and checks start-up. The
 * first frame shows mode 0 with loading text, then the game reaches mode 6 with the sprite tables
 * filled. A recreated activity must not leave its checkAdTask posted on the old handler.
 */
package com.obvora.drdominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsToTheHomeTabAndThePackageCheckFinishesIt() {
        GameDriver game = new GameDriver();
        game.frame(16);
        assertEquals(0, game.screen().g_iGameMode);
        assertTrue(game.screen().screenText().contains("Loading"));
        assertTrue(game.until(6, 100, 30));
        assertNotNull(GameAssets.sprBlock[27]);
        assertNotNull(GameAssets.g_sprWorld[236]);
        assertTrue(game.screen().screenText().contains("Play"));
        assertFalse(game.activity.isFinishing());
        // Reaching mode 6 does not finish the activity on its own; isFinishing turns true only
        // after six more 100 ms frames, so timed work ends it.
        for (int i = 0; i < 6; i++) game.frame(100);
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void aRecreatedActivityLeavesNoPollingBehind() {
        GameDriver game = new GameDriver();
        game.frame(16);
        GameActivity old = game.activity;
        assertTrue(old.handle.hasCallbacks(old.checkAdTask));
        game.controller.recreate();
        assertFalse(old.handle.hasCallbacks(old.checkAdTask));
    }
}
