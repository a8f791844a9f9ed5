package com.obvora.drdominoes;

/**
 * One tile or one slot of an arm. A slot holds a tile once addBlock accepts it; iAddNum is the
 * number it leaves open for the next tile, and -1 everywhere means empty.
 */
public class DominoBlock {
    public int upNum = -1;
    public int downNum = -1;
    public int iAddNum = -1;
    public boolean iDouble = false;
    /** Index of the tile's picture in GameAssets.sprBlock, in iShuffleDomino's order. */
    public int iSpr = -1;

    public int iIdx = 0;
    public int iDir = -1;
    public float x, y;
    public float iAngle, nextAngle;

    public DominoBlock prevBlock;
    public DominoBlock nextBlock;

    public void init() {
        upNum = downNum = iAddNum = iSpr = -1;
        iDouble = false;
        iDir = -1;
        x = y = 0;
        iAngle = nextAngle = 0;
    }

    public void setBlock(int iUp, int iDown) {
        upNum = iUp;
        downNum = iDown;
        iDouble = (iUp == iDown);
        // iShuffleDomino lays tiles out with the high number from 6 down to 0 and the low one
        // from 0 up to it, so high number h starts at (6-h)(h+9)/2.
        int hi = Math.max(iUp, iDown);
        iSpr = (6 - hi) * (hi + 9) / 2 + Math.min(iUp, iDown);
    }

    public void setBlock(DominoBlock aB) {
        setBlock(aB.upNum, aB.downNum);
        iAddNum = aB.iAddNum;
    }

    /**
     * Takes aB into this slot when one of its numbers matches the open number of the tile
     * before, and opens its other number.
     */
    public boolean addBlock(DominoBlock aB) {
        if (prevBlock == null || prevBlock.upNum == -1) return false;
        int open = prevBlock.iAddNum;
        if (aB.upNum == open) {
            setBlock(aB.upNum, aB.downNum);
            iAddNum = aB.downNum;
        } else if (aB.downNum == open) {
            setBlock(aB.upNum, aB.downNum);
            iAddNum = aB.upNum;
        } else return false;
        return true;
    }

    public int pips() {
        return upNum + downNum;
    }
}
