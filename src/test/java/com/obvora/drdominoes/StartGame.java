package com.obvora.drdominoes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's start in its host here: `mvn -q test -Dtest=StartGame` prints what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        GameDriver game = new GameDriver();
        int mode = -1;
        for (int i = 0; i < 40 && mode != 6; i++) {
            game.frame(100);
            if (game.screen().g_iGameMode != mode) {
                mode = game.screen().g_iGameMode;
                game.frame(16);
                System.out.println("== mode " + mode + " ==\n" + game.screen().screenText());
            }
        }
    }
}
