package com.obvora.drdominoes.tool;

import com.obvora.drdominoes.DominoBlock;

/**
 * A player's tiles: at most 21 (7 dealt and all 14 of the boneyard), with a playable flag for
 * each and the turn and round flags DominoBoard keeps.
 */
public class Hand {
    public final DominoBlock[] blocks = new DominoBlock[21];
    public final boolean[] iAddBlockIDX = new boolean[21];
    public int iBlockCount = 0;
    public int iBigNumIdx = 0;
    public boolean iAddBlockOn = false;
    public boolean iTun = false;
    public boolean iWin = false;
    public boolean iDomino = false;

    public Hand() {
        for (int i = 0; i < blocks.length; i++) blocks[i] = new DominoBlock();
    }

    public void init() {
        for (int i = 0; i < blocks.length; i++) {
            blocks[i].init();
            iAddBlockIDX[i] = false;
        }
        iBlockCount = 0;
        iBigNumIdx = 0;
        iAddBlockOn = iTun = iWin = iDomino = false;
    }

    public void addBlock(DominoBlock aB) {
        addBlock(aB.upNum, aB.downNum);
    }

    public void addBlock(int iUp, int iDown) {
        blocks[iBlockCount].setBlock(iUp, iDown);
        iAddBlockIDX[iBlockCount] = false;
        iBlockCount++;
        setRender();
    }

    /** Removes the tile at id and closes the gap, keeping the others in order. */
    public void removeBlock(int id) {
        DominoBlock gone = blocks[id];
        for (int i = id; i < blocks.length - 1; i++) {
            blocks[i] = blocks[i + 1];
            iAddBlockIDX[i] = iAddBlockIDX[i + 1];
        }
        gone.init();
        blocks[blocks.length - 1] = gone;
        iAddBlockIDX[blocks.length - 1] = false;
        iBlockCount--;
        iAddBlockOn = false;
        for (int i = 0; i < iBlockCount; i++) iAddBlockOn |= iAddBlockIDX[i];
        setRender();
    }

    /**
     * The highest pip count in the hand; iBigNumIdx points at that tile, a double first among
     * tiles of the same count.
     */
    public int maxBlock() {
        int max = -1;
        for (int i = 0; i < iBlockCount; i++) {
            DominoBlock aB = blocks[i];
            if (aB.pips() > max || (aB.pips() == max && aB.iDouble)) {
                max = aB.pips();
                iBigNumIdx = i;
            }
        }
        return max;
    }

    public void myTun(Hand other) {
        iTun = true;
        other.iTun = false;
    }

    public void setAddBlockOn(boolean bOn) {
        for (int i = 0; i < iAddBlockIDX.length; i++) iAddBlockIDX[i] = bOn && i < iBlockCount;
        iAddBlockOn = bOn;
    }

    /** Lays the tiles out in a row across 480 units, x being each tile's center. */
    public void setRender() {
        float step = Math.min(60f, 460f / Math.max(1, iBlockCount));
        for (int i = 0; i < iBlockCount; i++) blocks[i].x = 240f + (i - (iBlockCount - 1) / 2f) * step;
    }

    public int pips() {
        int sum = 0;
        for (int i = 0; i < iBlockCount; i++) sum += blocks[i].pips();
        return sum;
    }
}
