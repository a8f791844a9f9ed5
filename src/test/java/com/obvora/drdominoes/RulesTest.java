/*
 * Checks the domino rules directly on DominoBlock, Hand, DominoBoard and GameScreen's computer
 * player, along with the string forms of SaveData and PlayerStats. The board helper links the
 * board, deals chosen tiles to both hands and gives me the turn, so putBoard and act play exact
 * tiles against known open ends. The scoring cases work from the open-end totals (bsTOTAL), the
 * points credited to each side and the pips left in the hands. Two tests replace
 * GameActivity.mSaveGame before calling init, which needs one.
 */
package com.obvora.drdominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvora.drdominoes.tool.Hand;
import com.obvora.drdominoes.tool.Notation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /** An empty board; tiles[0] goes to me, tiles[1] to the opponent, each as {up, down} pairs. */
    private static DominoBoard board(int[][] mine, int[][] opp) {
        DominoBoard b = new DominoBoard();
        // Every board built here has lineConnection called on it before tiles are dealt or played.
        b.lineConnection();
        for (int[] t : mine) b.iHand.addBlock(t[0], t[1]);
        for (int[] t : opp) b.oppHand.addBlock(t[0], t[1]);
        // Gives me the first turn, so the first putBoard plays from my hand.
        b.iHand.myTun(b.oppHand);
        return b;
    }

    private static int[][] tiles(int... n) {
        // Integer division drops an odd last number. For example, tiles(1, 2, 6, 0) gives {{1, 2},
        // {6, 0}}.
        int[][] t = new int[n.length / 2][];
        for (int i = 0; i < t.length; i++) t[i] = new int[]{n[2 * i], n[2 * i + 1]};
        return t;
    }

    @Test
    public void addBlockMatchesTheOpenNumberOfAnExistingTile() {
        DominoBlock prev = new DominoBlock(), slot = new DominoBlock(), tile = new DominoBlock();
        slot.prevBlock = prev;
        tile.setBlock(3, 6);
        // A slot whose previous block holds no tile refuses the tile.
        assertFalse(slot.addBlock(tile));
        prev.setBlock(2, 6);
        prev.iAddNum = 6;
        // Against an open 6, the 3-6 fits and leaves 3 open.
        assertTrue(slot.addBlock(tile));
        assertEquals(3, slot.iAddNum);
        tile.setBlock(1, 5);
        // 1-5 matches neither number of the open 3, so the slot that follows refuses it.
        assertFalse(new DominoBlock() {{ prevBlock = slot; }}.addBlock(tile));
        assertEquals(6, new DominoBlock() {{ setBlock(6, 6); }}.iSpr);
        assertEquals(27, new DominoBlock() {{ setBlock(0, 0); }}.iSpr);
    }

    @Test
    public void handRemovesInOrderAndFindsItsBiggestTile() {
        Hand h = new Hand();
        for (int[] t : tiles(1, 2, 6, 0, 3, 3, 4, 1)) h.addBlock(t[0], t[1]);
        // 6-0 and 3-3 both total 6, and index 2, the 3-3, is the one reported.
        assertEquals(6, h.maxBlock());
        assertEquals(2, h.iBigNumIdx);
        h.removeBlock(1);
        assertEquals(3, h.iBlockCount);
        assertEquals(3, h.blocks[1].upNum);
        assertEquals(4, h.blocks[2].upNum);
        // Removal shifts the later tiles down one place and marks the freed last slot with -1.
        assertEquals(-1, h.blocks[3].upNum);
        assertEquals(6, h.maxBlock());
        assertEquals(1, h.iBigNumIdx);
    }

    @Test
    public void fivesOnAPlainLineAndDoubledEnds() {
        DominoBoard b = board(tiles(5, 0, 1, 1, 6, 2), tiles(5, 5, 3, 3, 6, 6));
        // My 5-0 opens with ends 5 + 0 = 5, worth 5.
        b.putBoard(0, 5);
        assertEquals(5, b.iScore);
        assertEquals(1, b.iShowing_PickPoint);
        // The opponent's 5-5 on the 5 end counts twice, giving 0 + 5 + 5 = 10.
        b.putBoard(0, 1);
        assertEquals(10, b.oppScore);
        assertEquals(2, b.iShowing_PickPoint);
        // the 5-5 on the right end becomes the spinner, the first tile its left arm
        assertTrue(b.centerDouble);
        assertTrue(b.rBlock[0].iDouble);
        assertEquals(0, b.lBlock[1].iAddNum);
        assertSame(b.rBlock[1], b.rightB);
        // a tile that fits no end is refused and the turn stays
        b.putBoard(0, 1);
        assertEquals(2, b.iHand.iBlockCount);
        assertTrue(b.iHand.iTun);
    }

    @Test
    public void fivesAroundASpinner() {
        DominoBoard b = board(tiles(5, 5, 5, 0, 0, 0, 6, 6), tiles(5, 3, 5, 2, 1, 1));
        b.putBoard(0, 5);
        assertEquals(10, b.iScore);
        b.putBoard(0, 1);
        // After my 5-5, the 5-3 gives 5 + 5 + 3 = 13, which is not a multiple of five and scores
        // nothing.
        assertEquals(13, b.bsTOTAL);
        assertEquals(0, b.oppScore);
        assertTrue(b.verticalOff);
        b.putBoard(0, 2);
        // My 5-0 on the spinner's other side takes the spinner out of the total, which becomes 3 +
        // 0 = 3.
        assertEquals(3, b.bsTOTAL);
        assertFalse(b.verticalOff);
        b.putBoard(0, 3);
        assertEquals(5, b.oppScore);
        b.putBoard(0, 2);
        assertEquals(5, b.bsTOTAL);
        // My 0-0 adds nothing to the total of 5, so my score goes from 10 to 15.
        assertEquals(15, b.iScore);
    }

    @Test
    public void drawingIsRefusedOutOfTurnAfterDominoAndFromAnEmptyBoneyard() {
        DominoBoard b = new DominoBoard();
        GameActivity.mSaveGame = new SaveData();
        b.init(false);
        Hand turn = b.iHand.iTun ? b.iHand : b.oppHand, other = turn == b.iHand ? b.oppHand : b.iHand;
        // Only the hand whose turn it is may draw. One draw moves a tile from 14 to 13 in the
        // boneyard and from 7 to 8 in the hand.
        assertFalse(b.iTakeDomino(other));
        assertTrue(b.iTakeDomino(turn));
        assertEquals(8, turn.iBlockCount);
        assertEquals(13, b.bBlockCount);
        turn.iDomino = true;
        assertFalse(b.iTakeDomino(turn));
        turn.iDomino = false;
        b.bBlockCount = 0;
        assertFalse(b.iTakeDomino(turn));
    }

    @Test
    public void whoStarts() {
        int[][][] cases = {
                tiles(6, 5, 1, 0), tiles(6, 4, 1, 2),   // my tile is bigger
                tiles(6, 3, 1, 0), tiles(6, 4, 1, 2),   // the opponent's is bigger
                tiles(3, 3, 1, 0), tiles(6, 0, 1, 2),   // a tie: my double
                tiles(3, 3, 1, 0), tiles(6, 0, 1, 2),   // the same with the opponent's double
                tiles(4, 2, 1, 0), tiles(6, 0, 1, 2),   // a tie without doubles: the host
        };
        boolean[] iStart = {true, false, true, false, true};
        for (int i = 0; i < 5; i++) {
            // Case 3 swaps the hands of case 2, so the opponent holds the 3-3.
            DominoBoard b = i == 3 ? board(cases[7], cases[6]) : board(cases[2 * i], cases[2 * i + 1]);
            b.bHost = true;
            b.setStartTun();
            assertEquals("case " + i, iStart[i], b.iHand.iTun);
            Hand starter = iStart[i] ? b.iHand : b.oppHand;
            // The starter may play only its biggest tile.
            assertTrue(starter.iAddBlockIDX[starter.iBigNumIdx]);
            assertFalse(starter.iAddBlockIDX[1 - starter.iBigNumIdx]);
        }
        DominoBoard b = board(tiles(4, 2), tiles(6, 0));
        b.bHost = false;
        b.setStartTun();
        // On a tie without doubles, a board that is not the host lets the opponent start.
        assertTrue(b.oppHand.iTun);
    }

    @Test
    public void resetGameKeepsTheScores() {
        DominoBoard b = new DominoBoard();
        GameActivity.mSaveGame = new SaveData();
        b.init(false);
        b.iScore = 40;
        b.oppScore = 100;
        // The deal is fresh, 7 in my hand and 14 in the boneyard, while the scores are kept, and
        // the turn and win flags come out as asserted.
        b.resetGame(true);
        assertEquals(40, b.iScore);
        assertEquals(7, b.iHand.iBlockCount);
        assertEquals(14, b.bBlockCount);
        assertTrue(b.iHand.iTun);
        assertTrue(b.oppHand.iWin);
        assertFalse(b.iHand.iWin);
    }

    @Test
    public void theComputerPrefersFivesThenPips() {
        GameScreen s = new GameScreen(null);
        DominoBoard b = s.board;
        b.lineConnection();
        b.iHand.addBlock(1, 4);
        b.iHand.addBlock(0, 0);
        for (int[] t : tiles(4, 6, 1, 6, 0, 2)) b.oppHand.addBlock(t[0], t[1]);
        b.iHand.myTun(b.oppHand);
        s.act(b.iHand, 5);
        assertEquals(11, s.computerChoice(b.oppHand));
        b.oppHand.removeBlock(1);
        assertEquals(2, s.computerChoice(b.oppHand));
        b.oppHand.removeBlock(0);
        b.handCompare(b.oppHand);
        b.bBlockCount = 5;
        // With no tile that fits, the computer draws while the boneyard has tiles and passes once
        // it is empty.
        assertEquals(GameScreen.DRAW, s.computerChoice(b.oppHand));
        b.bBlockCount = 0;
        assertEquals(GameScreen.PASS, s.computerChoice(b.oppHand));
    }

    @Test
    public void roundEndsScoreTheOtherHandRoundedToFive() {
        GameScreen s = new GameScreen(null);
        DominoBoard b = s.board;
        b.lineConnection();
        b.iHand.addBlock(4, 2);
        for (int[] t : tiles(6, 6, 5, 3, 1, 0)) b.oppHand.addBlock(t[0], t[1]);
        b.iHand.myTun(b.oppHand);
        s.act(b.iHand, 5);
        assertTrue(b.iHand.iDomino);
        // Going out leaves the opponent with 12 + 8 + 1 = 21 pips, and 21 rounded to the nearest
        // five gives 20.
        assertEquals(20, b.iScore);
        assertTrue(s.bNextRoundMine);

        // blocked: the lower count wins the other's pips
        s = new GameScreen(null);
        b = s.board;
        b.lineConnection();
        for (int[] t : tiles(1, 4, 6, 6, 6, 5)) b.iHand.addBlock(t[0], t[1]);
        b.oppHand.addBlock(5, 3);
        b.iHand.myTun(b.oppHand);
        s.act(b.iHand, 5);
        b.bBlockCount = 0;
        s.act(b.oppHand, GameScreen.PASS);
        // The first pass of a blocked board scores nothing. The second pass ends the round and
        // gives the opponent, who holds fewer pips, my remaining pips rounded the same way.
        assertEquals(0, b.oppScore);
        s.act(b.iHand, GameScreen.PASS);
        assertEquals(25, b.oppScore);
        assertFalse(s.bNextRoundMine);
        assertTrue(s.fRoundEnd > 0);
    }

    @Test
    public void saveDataRoundTrip() {
        SaveData save = new SaveData();
        save.zero();
        save.iWin = 3;
        save.iStreak = 2;
        save.pushLastResult(1);
        save.pushLastResult(3);
        Notation n = new Notation();
        n.iWin = 1;
        n.oppName = "Ann";
        n.oppRating = 8123;
        n.oppCountry = 7;
        save.pushNotation(n);
        save.iMinusRating = 150;
        // Reloading turns the pending 150 into a recorded loss: the rating becomes 7850, iLose 1
        // and the streak -1, and a 3 is pushed after the 1 and 3, so iLastStats reads 1, 3, 3 from
        // index 7 to 9.
        SaveData back = new SaveData(save.toString());
        assertEquals(3, back.iWin);
        assertEquals(1, back.iLose);
        assertEquals(8000 - 150, back.iGetRating());
        assertEquals(-1, back.iStreak);
        assertEquals(0, back.iMinusRating);
        assertEquals(1, back.iLastStats[7]);
        assertEquals(3, back.iLastStats[8]);
        assertEquals(3, back.iLastStats[9]);
        assertEquals("Ann", back.notations[0].oppName);
        assertEquals(8123, back.notations[0].oppRating);
        assertEquals(7, back.notations[0].oppCountry);
        // Only one notation was pushed, so the second slot comes back null.
        assertEquals(null, back.notations[1]);
    }

    @Test
    public void playerStatsStrings() {
        PlayerStats p = new PlayerStats();
        p.iWin = 2;
        p.iLose = 1;
        p.iStreak = -3;
        p.iLastWin = 1;
        p.iLastLose = 2;
        p.setDisplayString(RuntimeEnvironment.getApplication().getResources());
        // 2 wins of 3 games gives 67%, and 1 win of 3 gives 33%.
        assertEquals("3G 2W 1L 0D (67%)", p.strStatAll);
        assertEquals("3G 1W 2L 0D (33%)", p.strStatLast);
        assertEquals("3 losing streak", p.strStatStreak);
        int[] points = {7, 45, 123, -45, -7, 0};
        // Points are tenths: 7 shows as 0.7 and 45 as 4.5, 123 shows whole as 12, and 0 gives an
        // empty string.
        String[] text = {"Rating +0.7", "Rating +4.5", "Rating +12", "Rating -4.5", "Rating -0.7", ""};
        for (int i = 0; i < points.length; i++) {
            p.setRatingAcquired(points[i]);
            assertEquals(text[i], p.strRatingAcquired);
        }
    }
}
