/*
 * Models the board of a two-player domino game scored in multiples of five. It builds and shuffles
 * a 28-tile set, deals seven tiles to each hand, and lays placed tiles out on four arms of linked
 * slots that grow from a shared center slot at index 0. putBoard is the main entry: it appends a
 * tile to an arm, positions it through fixDirection and fixPositionBlock, awards points through
 * boardScore and fiveScore, refreshes each hand's playable flags with handCompare, and passes the
 * turn. The first double played on the left or right arm is made the center by
 * centerDoubleResetLine, which rebuilds all arms. init must run before any play, since it wires
 * the arms and picks the first player; resetGame starts a later round without clearing the scores.
 */
package com.obvora.drdominoes;

import com.obvora.drdominoes.tool.Hand;
import com.obvora.drdominoes.tool.Notation;

import java.util.Random;

public class DominoBoard {
    /**
     * Scale factor for every layout offset in fixPositionBlock. fixDirection steps it from 0.32 to
     * 0.25 to 0.20 as an arm grows. The exact float comparisons there work because only these
     * literals are ever assigned to it.
     */
    public float blockSize = 0.32f;
    /**
     * Seconds left in the current turn. It is reset to 30 on each successful placement and counted
     * down by consumeTime.
     */
    public float fTimeLeft;

    /**
     * When set, init reuses the shared seed and a fixed win score, and consumeTime makes a timeout
     * lose the game.
     */
    public boolean bOnlineMode = false;
    /**
     * On a full tie in setStartTun the host starts. In iDivisionDomino the host and the guest take
     * opposite halves of the deal, so the two devices hold mirrored hands.
     */
    public boolean bHost = false;
    public boolean bFriendlyMatch;
    public boolean startBlock = false;
    /**
     * Set once the center tile is a double, either because a double opened the game or because
     * centerDoubleResetLine made one the center. boardScore counts the up and down arms only while
     * it is set.
     */
    public boolean centerDouble = false;

    /**
     * While true, handCompare matches tiles only against the left and right ends. putBoard clears
     * it once a center double has tiles on both sides, which opens the up and down arms.
     */
    public boolean verticalOff = true;

    /**
     * Static seed for the shuffle. Online, both peers must hold the same value so that
     * Collections.shuffle gives each of them the same order.
     */
    public static int iGameSeed;

    /**
     * The full 28-tile set. After dealing, indices 0 to 13 hold the two hands' tiles and
     * iTakeDomino draws from the top end.
     */
    DominoBlock[] bBlock = new DominoBlock[28];

    /**
     * Four arms of 30 slots each, doubly linked by lineConnection; slot 0 of every arm holds the
     * center tile.
     */
    DominoBlock uBlock[] = new DominoBlock[30];
    DominoBlock dBlock[] = new DominoBlock[30];
    DominoBlock lBlock[] = new DominoBlock[30];
    DominoBlock rBlock[] = new DominoBlock[30];
    /**
     * The next empty slot on each arm. Its prevBlock is the tile currently at that open end.
     */
    DominoBlock upB;
    DominoBlock downB;
    DominoBlock leftB;
    DominoBlock rightB;
    Random random = new Random();

    /**
     * Display flags where 1 means this player and 2 means the opponent, as set by fiveScore and
     * putBoard.
     */
    public byte iShowing_PickPoint =0;
    public byte iShowingPass = 0;
    public byte iShowingDomino =0;

    public boolean is_PickPoint =false;
    /**
     * Tiles not yet dealt or drawn: 28 after iShuffleDomino, 14 after iDivisionDomino, then one
     * fewer per draw.
     */
    public int bBlockCount =0;
    /**
     * Render codes per open end. boardScore sets them to 32 plus the end pip for pips 1 to 6, and
     * to 32 otherwise.
     */
    public int scoreUpRender =32;
    public int scoreDownRender =32;
    public int scoreLeftRender =32;
    public int scoreRightRender =32;

    /**
     * Sum of the counted open-end pips from boardScore. fiveScore awards it when it is a positive
     * multiple of five.
     */
    public int bsTOTAL =0;
    /**
     * Points awarded by the last scoring placement.
     */
    public int iPickPoint =0;

    int putDir =0;
    public int iScore =0;
    public int oppScore =0;


    /**
     * Scratch buffer that centerDoubleResetLine fills with the tiles of the old layout before
     * replaying them onto the rebuilt arms; it is cleared after each use.
     */
    public DominoBlock[] iResetLine = new DominoBlock[30];
    /**
     * Number of slots per arm that fixDirection repositions when blockSize shrinks. Only the reset
     * code and the reflow in centerDoubleResetLine change these values.
     */
    int rLineCount =1;
    int lLineCount =1;
    int dLineCount =1;
    int uLineCount =1;

    /**
     * Per-end score contributions from boardScore, with doubles counted twice.
     */
    int bsUP =0;
    int bsDOWN =0;
    int bsLEFT =0;
    int bsRIGHT =0;

    /**
     * Arm lengths in half-tile units: a normal tile adds 2 and a double adds 1. fixDirection bends
     * an arm once its length passes 2, 9 and 23.
     */
    int rLen =0, lLen =0, dLen =0, uLen =0;

    boolean isOn_PutScroll =false;

    /**
     * Score at which a player wins. Online it is fixed at 100; offline it comes from the saved
     * settings.
     */
    public int iWinScore =100;
    public Notation notation = new Notation();

    public final PlayerStats me;
    public final PlayerStats opp;

    public Hand iHand;
    public Hand oppHand;

    /**
     * Builds every slot and tile object once. Later rounds reuse these objects through init and
     * setBlock instead of allocating new ones.
     */
    public DominoBoard()
    {
        me = new PlayerStats();
        opp = new PlayerStats();

        iHand = new Hand();
        oppHand = new Hand();

        for(int i=0;i<30;i++){
            uBlock[i] = new DominoBlock();
            dBlock[i] = new DominoBlock();
            lBlock[i] = new DominoBlock();
            rBlock[i] = new DominoBlock();
            iResetLine[i] = new DominoBlock();
        }

        for(int i=0;i<bBlock.length;i++){	bBlock[i] = new DominoBlock();}
    }

    //------------------------------------------------------------  Score

    void boardScore()
    {
        // Each prevBlock is the tile at an open end, and its iAddNum is the exposed pip. The four
        // if-chains map pips 1 to 6 to render codes 33 to 38, and any other value to 32.
        DominoBlock pRB = rightB.prevBlock;
        DominoBlock pLB = leftB.prevBlock;
        DominoBlock pUB = upB.prevBlock;
        DominoBlock pDB = downB.prevBlock;

        int addR = pRB.iAddNum;
        if(addR==1) scoreRightRender = 33;
        else if(addR==2) scoreRightRender = 34;
        else if(addR==3) scoreRightRender = 35;
        else if(addR==4) scoreRightRender = 36;
        else if(addR==5) scoreRightRender = 37;
        else if(addR==6) scoreRightRender = 38;
        else scoreRightRender = 32;

        int addL = pLB.iAddNum;
        if(addL==1) scoreLeftRender = 33;
        else if(addL==2) scoreLeftRender = 34;
        else if(addL==3) scoreLeftRender = 35;
        else if(addL==4) scoreLeftRender = 36;
        else if(addL==5) scoreLeftRender = 37;
        else if(addL==6) scoreLeftRender = 38;
        else scoreLeftRender = 32;

        int addU = pUB.iAddNum;
        if(addU==1) scoreUpRender = 33;
        else if(addU==2) scoreUpRender = 34;
        else if(addU==3) scoreUpRender = 35;
        else if(addU==4) scoreUpRender = 36;
        else if(addU==5) scoreUpRender = 37;
        else if(addU==6) scoreUpRender = 38;
        else scoreUpRender = 32;

        int addD = pDB.iAddNum;
        if(addD==1) scoreDownRender = 33;
        else if(addD==2) scoreDownRender = 34;
        else if(addD==3) scoreDownRender = 35;
        else if(addD==4) scoreDownRender = 36;
        else if(addD==5) scoreDownRender = 37;
        else if(addD==6) scoreDownRender = 38;
        else scoreDownRender = 32;

        // An end whose iAddNum is -1 keeps its previous bs value.
        if(addL!=-1) bsLEFT = addL;
        if(addR!=-1) bsRIGHT = addR;
        if(addU!=-1) bsUP = addU;
        if(addD!=-1) bsDOWN = addD;

        // Without a center double, the up and down arms never score.
        if(centerDouble){}
        else{
            bsDOWN =0;
            bsUP =0;
            scoreUpRender = 32;
            scoreDownRender = 32;
        }

        // With a center double, a side that has no tiles yet still ends at the center slot, so it
        // is zeroed and the center is not counted on it. When neither left nor right has tiles,
        // only the up and down entries count the center pip, so a lone double five scores 5 + 5 =
        // 10. Once both sides hold tiles, an empty up or down arm is zeroed in the same way.
        if(centerDouble)
        {
            if(lBlock[0]==pLB&&rBlock[0]==pRB){
                scoreUpRender=scoreDownRender= scoreRightRender;
                scoreLeftRender = scoreRightRender = 32;
                bsLEFT = bsRIGHT =0;}

            if(lBlock[0]==pLB&&rBlock[0]!=pRB){
                scoreLeftRender = 32;  bsLEFT=0;}
            if(lBlock[0]!=pLB&&rBlock[0]==pRB){
                scoreRightRender = 32; bsRIGHT=0;}

            if(lBlock[0]!=pLB&&rBlock[0]!=pRB
                    &&uBlock[0]==pUB&&dBlock[0]==pDB){
                scoreDownRender=scoreUpRender=32;bsDOWN=bsUP=0;}
            if(lBlock[0]!=pLB&&rBlock[0]!=pRB
                    &&uBlock[0]!=pUB&&dBlock[0]==pDB){ scoreDownRender  =32; bsDOWN=0;}

            if(lBlock[0]!=pLB&&rBlock[0]!=pRB
                    &&uBlock[0]==pUB&&dBlock[0]!=pDB){scoreUpRender  =32; bsUP=0;}
        }

        // A double at an open end counts both halves: a left end of 3 and a right end showing a
        // double 4 give 3 + 8 = 11. The center slots of the up and down arms are excluded so the
        // center is not doubled again.
        if(pLB .iDouble) bsLEFT     *=2;
        if(pRB .iDouble) bsRIGHT    *=2;
        if(pUB .iDouble&&pUB!=uBlock[0]) bsUP       *=2;
        if(pDB .iDouble&&pDB!=dBlock[0]) bsDOWN     *=2;

        bsTOTAL = bsDOWN+bsRIGHT+bsUP+bsLEFT;

    }

    /**
     * Makes the first double played on a side arm the center. It gathers the tiles starting at
     * that double, rebuilds the arms, places the double in every slot 0, and replays the rest of
     * the chain outward on the opposite arm. It does nothing once a center double exists. putBoard
     * calls it after every placement except the opening one.
     */
    void centerDoubleResetLine() {
        if(centerDouble)return;
        if(rightB.prevBlock.iDouble){

            rLineCount=0;lLineCount=1;dLineCount=1;uLineCount=1;
            rLen=0; lLen=0; dLen=0; uLen=0;

            java.util.ArrayList<DominoBlock> iArrayList = new java.util.ArrayList<>();
            // Walks the right arm backward from the empty end slot, so the double comes first,
            // followed by the tiles back toward the center. Empty slots, whose upNum is -1, are
            // skipped.
            for(int id=rightB.prevBlock.iIdx+1;id>=0;--id){
                DominoBlock aB =rBlock[id];
                if(aB.upNum!=-1){	iArrayList.add(aB);	}
            }
            // Then appends the left arm from slot 1 outward, so the list reads as one chain from
            // the double to the far left end.
            for(int id=1,idMax=leftB.prevBlock.iIdx+1;id<idMax;++id){
                DominoBlock aB =lBlock[id];
                if(aB.upNum!=-1)
                {	iArrayList.add(aB);	}
            }
            for(int id=0;id<iArrayList.size();id++) iResetLine[id].setBlock(iArrayList.get(id));

            int k=iArrayList.size();

            // lineConnection clears every slot and resets centerDouble, so the tiles must already
            // have been copied into iResetLine.
            lineConnection();


            // Only the left and right center slots keep the double flag, matching the center
            // layout that putBoard builds for an opening double.
            uBlock[0].setBlock(iResetLine[0]); uBlock[0].iAddNum=iResetLine[0].upNum;uBlock[0].iDouble=false;
            dBlock[0].setBlock(iResetLine[0]); dBlock[0].iAddNum=iResetLine[0].upNum;dBlock[0].iDouble=false;
            lBlock[0].setBlock(iResetLine[0]); lBlock[0].iAddNum=iResetLine[0].upNum;
            rBlock[0].setBlock(iResetLine[0]); rBlock[0].iAddNum=iResetLine[0].upNum;
            // Replays the chain onto the left arm. fixDirection and fixPositionBlock act on leftB,
            // which equals lBlock[num] only while every addBlock in this loop has succeeded so
            // far.
            for(int num=1;num<=k;++num) { if(lBlock[num].addBlock(iResetLine[num])) {

                lLen+=(leftB.iDouble)? 1: 2;
                fixDirection(2); fixPositionBlock(leftB); leftB=leftB.nextBlock; lLineCount=leftB.iIdx;}}


            // Clears the buffer so a later rebuild starts from empty slots.
            for(int i=0;i<iResetLine.length;i++) iResetLine[i].init(); startBlock =false;

            centerDouble=true;

        }
        else
        if(leftB.prevBlock.iDouble){

            // Mirrors the branch above for a double at the left end, replaying the chain onto the
            // right arm instead.
            rLineCount=1;lLineCount=0;dLineCount=1;uLineCount=1;
            rLen=0; lLen=0; dLen=0; uLen=0;

            java.util.ArrayList<DominoBlock> iArrayList = new java.util.ArrayList<>();

            for(int id=leftB.prevBlock.iIdx+1;id>=0;--id){
                DominoBlock aB =lBlock[id];
                if(aB.upNum!=-1){	iArrayList.add(aB);	}
            }
            for(int id=1,idMax=rightB.prevBlock.iIdx+1;id<idMax;++id){
                DominoBlock aB =rBlock[id];
                if(aB.upNum!=-1)
                {	iArrayList.add(aB);	}
            }
            for(int id=0;id<iArrayList.size();id++){iResetLine[id].setBlock(iArrayList.get(id));}

            int k=iArrayList.size();

            lineConnection();


            uBlock[0].setBlock(iResetLine[0]); uBlock[0].iAddNum=iResetLine[0].upNum;uBlock[0].iDouble=false;
            dBlock[0].setBlock(iResetLine[0]); dBlock[0].iAddNum=iResetLine[0].upNum;dBlock[0].iDouble=false;
            lBlock[0].setBlock(iResetLine[0]); lBlock[0].iAddNum=iResetLine[0].upNum;
            rBlock[0].setBlock(iResetLine[0]); rBlock[0].iAddNum=iResetLine[0].upNum;
            for(int num=1;num<=k;++num) { if(rBlock[num].addBlock(iResetLine[num])) {

                rLen+=(rightB.iDouble)? 1: 2;
                fixDirection(1); fixPositionBlock(rightB); rightB=rightB.nextBlock; rLineCount=rightB.iIdx;}}

            if(rightB.nextBlock.upNum!=-1) rightB=rightB.nextBlock;

            startBlock =false;

            centerDouble=true;

            for(int i=0;i<iResetLine.length;i++){iResetLine[i].init();}

        }
    }

    /**
     * Counts the turn timer down by deltaTime and clamps it at zero; nothing happens once either
     * hand has won. Online, running out of time on this player's turn makes the opponent win.
     */
    public void consumeTime(float deltaTime)
    {
        if(iHand.iWin) return;
        if(oppHand.iWin) return;

        float lastTimeLeft=fTimeLeft;
        fTimeLeft-=	deltaTime;
        if(fTimeLeft<0) fTimeLeft=0;
        if(bOnlineMode)
            if(iHand.iTun)
                if(fTimeLeft<=0)oppHand.iWin=true;

        // A tick plays each time the timer passes strictly across a whole second from 6 down to 1,
        // louder for the last three. A frame that jumps across several marks plays several ticks;
        // for example, going from 6.2 to 4.9 plays two.
        if(!GameActivity.mSaveGame.soundDisabled) {
            if(lastTimeLeft>6&&fTimeLeft<6) {	GameAssets.playSound(3, 0.5f); }
            if(lastTimeLeft>5&&fTimeLeft<5) { GameAssets.playSound(3, 0.5f); }
            if(lastTimeLeft>4&&fTimeLeft<4) { GameAssets.playSound(3, 0.5f); }
            if(lastTimeLeft>3&&fTimeLeft<3) { GameAssets.playSound(3, 1f); }
            if(lastTimeLeft>2&&fTimeLeft<2) { GameAssets.playSound(3, 1f); }
            if(lastTimeLeft>1&&fTimeLeft<1) { GameAssets.playSound(3, 1f); }
        }
    }

    /**
     * Awards bsTOTAL to the player whose turn it is when the total is a positive multiple of five.
     * putBoard calls it before passing the turn, so the points go to whoever just played.
     */
    void fiveScore(){

        int aScore=bsTOTAL;
        int bc=0;

        // Uses repeated subtraction. For 15 the loop goes 15, 10, 5, 0, giving bc 3 and aScore 0,
        // so 15 points. For 12 it ends at -3 with bc 3, then bc drops to 2, and no points are
        // given since aScore is not 0. A total of 0 leaves bc at 0 and scores nothing.
        while(aScore>0){
            aScore-=5; bc++;}
        if(aScore<0) bc--;

        if(iHand.iTun&&aScore==0&&bc>0)
        {

            iScore+=iPickPoint= bc*5;
            is_PickPoint=true;

            GameAssets.playSound(14);
            iShowing_PickPoint =1;
        }
        else if (oppHand.iTun&&aScore==0&&bc>0)
        {

            oppScore+=iPickPoint= bc*5;
            is_PickPoint=true;

            GameAssets.playSound(14);
            iShowing_PickPoint =2;
        }
    }
    /**
     * Bends the arm named by dir (1 rBlock, 2 lBlock, 3 uBlock, 4 dBlock) once its length passes
     * thresholds, by changing the direction of the tile just placed at that end. Past lengths 9
     * and 23 it also shrinks blockSize one step and repositions the counted slots on all four arms
     * so the layout stays joined. On the right arm, the second normal tile brings rLen to 4 and
     * turns to direction 3, the fifth reaches 10 and turns to 2, and the twelfth reaches 24 and
     * turns to 4.
     */
    public void fixDirection(int dir)
    {
        if(dir==1)
        {
            if(rLen>2&&rLen<10){rightB.iDir=3; }
            else if(rLen>9&&rLen<24)
            { rightB.iDir=2;

                // The size check makes each shrink happen only once, on whichever arm crosses the
                // threshold first.
                if(blockSize==0.32f){
                    blockSize=0.25f;
                    for(int i=0;i<lLineCount;i++) fixPositionBlock(lBlock[i]);
                    for(int i=0;i<rLineCount;i++) fixPositionBlock(rBlock[i]);
                    for(int i=0;i<dLineCount;i++) fixPositionBlock(dBlock[i]);
                    for(int i=0;i<uLineCount;i++) fixPositionBlock(uBlock[i]);
                }
            }
            else if(rLen>23)
            { rightB.iDir=4;
                if(blockSize==0.25f){
                    blockSize=0.20f;
                    for(int i=0;i<lLineCount;i++) fixPositionBlock(lBlock[i]);
                    for(int i=0;i<rLineCount;i++) fixPositionBlock(rBlock[i]);
                    for(int i=0;i<dLineCount;i++) fixPositionBlock(dBlock[i]);
                    for(int i=0;i<uLineCount;i++) fixPositionBlock(uBlock[i]);
                }
            }
        }
        else if(dir==2)
        {
            if(lLen>2&&lLen<10){leftB.iDir=4; }
            else if(lLen>9&&lLen<24)
            { leftB.iDir=1;
                if(blockSize==0.32f){
                    blockSize=0.25f;
                    for(int i=0;i<lLineCount;i++) fixPositionBlock(lBlock[i]);
                    for(int i=0;i<rLineCount;i++) fixPositionBlock(rBlock[i]);
                    for(int i=0;i<dLineCount;i++) fixPositionBlock(dBlock[i]);
                    for(int i=0;i<uLineCount;i++) fixPositionBlock(uBlock[i]);
                }
            }
            else if(lLen>23)
            { leftB.iDir=3;
                if(blockSize==0.25f){
                    blockSize=0.2f;
                    for(int i=0;i<lLineCount;i++) fixPositionBlock(lBlock[i]);
                    for(int i=0;i<rLineCount;i++) fixPositionBlock(rBlock[i]);
                    for(int i=0;i<dLineCount;i++) fixPositionBlock(dBlock[i]);
                    for(int i=0;i<uLineCount;i++) fixPositionBlock(uBlock[i]);
                }
            }
        }
        else if(dir==4)
        {
            if(dLen>2&&dLen<10){downB.iDir=1; }
            else if(dLen>9&&dLen<24)
            { downB.iDir=3;
                if(blockSize==0.32f){
                    blockSize=0.25f;
                    for(int i=0;i<lLineCount;i++) fixPositionBlock(lBlock[i]);
                    for(int i=0;i<rLineCount;i++) fixPositionBlock(rBlock[i]);
                    for(int i=0;i<dLineCount;i++) fixPositionBlock(dBlock[i]);
                    for(int i=0;i<uLineCount;i++) fixPositionBlock(uBlock[i]);
                }
            }
            else if(dLen>23)
            { downB.iDir=2;
                if(blockSize==0.25f){
                    blockSize=0.2f;
                    for(int i=0;i<lLineCount;i++) fixPositionBlock(lBlock[i]);
                    for(int i=0;i<rLineCount;i++) fixPositionBlock(rBlock[i]);
                    for(int i=0;i<dLineCount;i++) fixPositionBlock(dBlock[i]);
                    for(int i=0;i<uLineCount;i++) fixPositionBlock(uBlock[i]);
                }
            }
        }
        else if(dir==3)
        {
            if(uLen>2&&uLen<10){upB.iDir=2; }
            else if(uLen>9&&uLen<24)
            { upB.iDir=4;
                if(blockSize==0.32f){
                    blockSize=0.25f;
                    for(int i=0;i<lLineCount;i++) fixPositionBlock(lBlock[i]);
                    for(int i=0;i<rLineCount;i++) fixPositionBlock(rBlock[i]);
                    for(int i=0;i<dLineCount;i++) fixPositionBlock(dBlock[i]);
                    for(int i=0;i<uLineCount;i++) fixPositionBlock(uBlock[i]);
                }
            }
            else if(uLen>23)
            { upB.iDir=1;
                if(blockSize==0.25f){
                    blockSize=0.2f;
                    for(int i=0;i<lLineCount;i++) fixPositionBlock(lBlock[i]);
                    for(int i=0;i<rLineCount;i++) fixPositionBlock(rBlock[i]);
                    for(int i=0;i<dLineCount;i++) fixPositionBlock(dBlock[i]);
                    for(int i=0;i<uLineCount;i++) fixPositionBlock(uBlock[i]);
                }
            }
        }
    }

    /**
     * Places a tile relative to the previous tile on its arm, with offsets in units of blockSize *
     * 200. A straight run steps a full unit, or three quarters of a unit when either tile is a
     * double. A turn shifts both x and y by fractions so the corner meets. Direction 1 moves
     * toward larger x, 2 toward smaller x, 3 toward smaller y and 4 toward larger y. Slots with no
     * direction or no previous tile, such as slot 0, are left where they are.
     */
    void fixPositionBlock(DominoBlock aB)
    {
        if(aB.iDir==-1) return;
        if(aB.prevBlock==null) return;

        DominoBlock aPrevB=aB.prevBlock;

        // With blockSize 0.32 a unit is 64, so a normal tile after a normal tile sits 64 lower in
        // y, and a tile after a double sits 48 lower.
        if(aB.iDir==3) {
            if (aPrevB.iDir==3)
            { if (aPrevB.iDouble) {
                aB.y = aPrevB.y - blockSize * 200f / 4f * 3f;
                aB.x=aPrevB.x; }
                else{
                    if (aB.iDouble) {
                        aB.y = aPrevB.y - blockSize * 200f / 4f * 3f;
                        aB.x=aPrevB.x; }
                    else{aB.y = aPrevB.y - blockSize * 200f;
                        aB.x=aPrevB.x; }}
            }
            else if (aPrevB.iDir==2)
            { if (aPrevB.iDouble) {
                aB.y = aPrevB.y - blockSize * 200f / 2f;
                aB.x=aPrevB.x - blockSize * 200f / 2f; }
            else{
                if (aB.iDouble) {
                    aB.y = aPrevB.y - blockSize * 200f / 2f;
                    aB.x=aPrevB.x - blockSize * 200f / 4f; }
                else{
                    aB.y = aPrevB.y - blockSize * 200f / 4f;
                    aB.x=aPrevB.x - blockSize * 200f / 4f * 3f; }}
            }
            else if (aPrevB.iDir==1)
            { if (aPrevB.iDouble) {
                aB.y = aPrevB.y - blockSize * 200f / 2f;
                aB.x=aPrevB.x + blockSize * 200f / 2f; }
            else{
                if (aB.iDouble) {
                    aB.y = aPrevB.y - blockSize * 200f / 2f;
                    aB.x=aPrevB.x + blockSize * 200f / 4f; }
                else{
                    aB.y = aPrevB.y - blockSize * 200f / 4f;
                    aB.x=aPrevB.x + blockSize * 200f / 4f * 3f; }}
            }
        }
        else if(aB.iDir==4) {
            if (aPrevB.iDir==4)
            { if (aPrevB.iDouble) {
                aB.y = aPrevB.y + blockSize * 200f / 4f * 3f;
                aB.x=aPrevB.x; }
            else{
                if (aB.iDouble) {
                    aB.y = aPrevB.y + blockSize * 200f / 4f * 3f;
                    aB.x=aPrevB.x; }
                else{aB.y = aPrevB.y + blockSize * 200f;
                    aB.x=aPrevB.x; }}
            }
            else if (aPrevB.iDir==2)
            { if (aPrevB.iDouble) {
                aB.y = aPrevB.y + blockSize * 200f / 2f;
                aB.x=aPrevB.x - blockSize * 200f / 2f; }
            else{
                if (aB.iDouble) {
                    aB.y = aPrevB.y + blockSize * 200f / 2f;
                    aB.x=aPrevB.x - blockSize * 200f / 4f; }
                else{
                    aB.y = aPrevB.y + blockSize * 200f / 4f;
                    aB.x=aPrevB.x - blockSize * 200f / 4f * 3f; }}
            }
            else if (aPrevB.iDir==1)
            { if (aPrevB.iDouble) {
                aB.y = aPrevB.y + blockSize * 200f / 2f;
                aB.x=aPrevB.x + blockSize * 200f / 2f; }
            else{
                if (aB.iDouble) {
                    aB.y = aPrevB.y + blockSize * 200f / 2f;
                    aB.x=aPrevB.x + blockSize * 200f / 4f; }
                else{
                    aB.y = aPrevB.y + blockSize * 200f / 4f;
                    aB.x=aPrevB.x + blockSize * 200f / 4f * 3f; }}
            }
        }
        else if(aB.iDir==2) {
            if (aPrevB.iDir==2)
            { if (aPrevB.iDouble) {
                aB.y =  aPrevB.y;
                aB.x=aPrevB.x - blockSize * 200f / 4f * 3f; }
            else{
                if (aB.iDouble) {
                    aB.y =  aPrevB.y;
                    aB.x=aPrevB.x - blockSize * 200f / 4f * 3f; }
                else{aB.y =  aPrevB.y;
                    aB.x=aPrevB.x - blockSize * 200f; }}
            }
            else if (aPrevB.iDir==3)
            { if (aPrevB.iDouble) {
                aB.y = aPrevB.y - blockSize * 200f / 2f;
                aB.x=aPrevB.x - blockSize * 200f / 2f; }
            else{
                if (aB.iDouble) {
                    aB.y = aPrevB.y - blockSize * 200f / 2f;
                    aB.x=aPrevB.x - blockSize * 200f / 2f; }
                else{
                    aB.y = aPrevB.y - blockSize * 200f / 4f;
                    aB.x=aPrevB.x - blockSize * 200f / 4f * 3f; }}
            }
            else if (aPrevB.iDir==4)
            { if (aPrevB.iDouble) {
                aB.y = aPrevB.y + blockSize * 200f / 2f;
                aB.x=aPrevB.x - blockSize * 200f / 2f; }
            else{
                if (aB.iDouble) {
                    aB.y = aPrevB.y + blockSize * 200f / 2f;
                    aB.x=aPrevB.x - blockSize * 200f / 2f; }
                else{
                    aB.y = aPrevB.y + blockSize * 200f / 4f;
                    aB.x=aPrevB.x - blockSize * 200f / 4f * 3f; }}
            }
        }
        else if(aB.iDir==1) {
            if (aPrevB.iDir==1)
            { if (aPrevB.iDouble) {
                aB.y =  aPrevB.y;
                aB.x=aPrevB.x + blockSize * 200f / 4f * 3f; }
            else{
                if (aB.iDouble) {
                    aB.y =  aPrevB.y;
                    aB.x=aPrevB.x + blockSize * 200f / 4f * 3f; }
                else{aB.y =  aPrevB.y;
                    aB.x=aPrevB.x + blockSize * 200f; }}
            }
            else if (aPrevB.iDir==3)
            { if (aPrevB.iDouble) {
                aB.y = aPrevB.y - blockSize * 200f / 2f;
                aB.x=aPrevB.x + blockSize * 200f / 2f; }
            else{
                if (aB.iDouble) {
                    aB.y = aPrevB.y - blockSize * 200f / 2f;
                    aB.x=aPrevB.x + blockSize * 200f / 2f; }
                else{
                    aB.y = aPrevB.y - blockSize * 200f / 4f;
                    aB.x=aPrevB.x + blockSize * 200f / 4f * 3f; }}
            }
            else if (aPrevB.iDir==4)
            { if (aPrevB.iDouble) {
                aB.y = aPrevB.y + blockSize * 200f / 2f;
                aB.x=aPrevB.x + blockSize * 200f / 2f; }
            else{
                if (aB.iDouble) {
                    aB.y = aPrevB.y + blockSize * 200f / 2f;
                    aB.x=aPrevB.x + blockSize * 200f / 2f; }
                else{
                    aB.y = aPrevB.y + blockSize * 200f / 4f;
                    aB.x=aPrevB.x + blockSize * 200f / 4f * 3f; }}
            }
        }

        // Sets the target rotation so that the half matching the previous tile's exposed pip faces
        // it. The base angle depends on the direction and on which half matched, and doubles turn
        // a further -90.
        if(aB.iAddNum!=-1)
        {
            if(aB.upNum==aPrevB.iAddNum)
            {
                if(aB.iDir==1) aB.nextAngle=180;
                if(aB.iDir==3) aB.nextAngle=90;
                if(aB.iDir==4) aB.nextAngle=-90;
                if(aB.iDir==2) aB.nextAngle=0;
                if(aB.iDouble) aB.nextAngle-=90;
            }
            else if(aB.downNum==aPrevB.iAddNum)
            {
                if(aB.iDir==1) aB.nextAngle=0;
                if(aB.iDir==3) aB.nextAngle=-90;
                if(aB.iDir==4) aB.nextAngle=90;
                if(aB.iDir==2) aB.nextAngle=180;
                if(aB.iDouble) aB.nextAngle-=90;
            }
        }
    }
    /**
     * Recomputes which tiles in aHand can be played. A tile is flagged when either of its pips
     * equals the exposed pip of an open end whose last tile is filled (upNum not -1). While
     * verticalOff is set only the left and right ends are checked; otherwise the up and down ends
     * count too. iAddBlockOn records whether any tile matched, and setRender refreshes the hand's
     * display.
     */
    public void handCompare(Hand aHand)
    {
        // Clears all 21 flags, not only those of held tiles, so no stale marks remain from removed
        // tiles.
        for(int idx=0;idx<21;idx++)
            aHand.iAddBlockIDX[idx]=false;

        aHand.iAddBlockOn=false;

        if(verticalOff) {

            for (int id = 0; id < aHand.iBlockCount; id++) {
                DominoBlock aB = aHand.blocks[id];
                if ((rightB.prevBlock.iAddNum == aB.upNum && rightB.prevBlock.upNum != -1) || (rightB.prevBlock.iAddNum == aB.downNum && rightB.prevBlock.upNum != -1)) {
                    aHand.iAddBlockIDX[id] = true;
                    aHand.iAddBlockOn = true;
                }
                if ((leftB.prevBlock.iAddNum == aB.upNum && leftB.prevBlock.upNum != -1) || (leftB.prevBlock.iAddNum == aB.downNum && leftB.prevBlock.upNum != -1)) {
                    aHand.iAddBlockIDX[id] = true;
                    aHand.iAddBlockOn = true;
                }
            }
        }else{
            for(int id=0;id<aHand.iBlockCount;id++)
            {
                DominoBlock aB=aHand.blocks[id];
                if((rightB.prevBlock.iAddNum==aB.upNum&&rightB.prevBlock.upNum!=-1)||(rightB.prevBlock.iAddNum==aB.downNum&&rightB.prevBlock.upNum!=-1)){aHand.iAddBlockIDX[id]=true; aHand.iAddBlockOn=true;}
                if((leftB.prevBlock.iAddNum==aB.upNum&&leftB.prevBlock.upNum!=-1)||(leftB.prevBlock.iAddNum==aB.downNum&&leftB.prevBlock.upNum!=-1)){aHand.iAddBlockIDX[id]=true; aHand.iAddBlockOn=true;}
                if((downB.prevBlock.iAddNum==aB.upNum&&downB.prevBlock.upNum!=-1)||(downB.prevBlock.iAddNum==aB.downNum&&downB.prevBlock.upNum!=-1)){aHand.iAddBlockIDX[id]=true; aHand.iAddBlockOn=true;}
                if((upB.prevBlock.iAddNum==aB.upNum&&upB.prevBlock.upNum!=-1)||(upB.prevBlock.iAddNum==aB.downNum&&upB.prevBlock.upNum!=-1)){aHand.iAddBlockIDX[id]=true; aHand.iAddBlockOn=true;}
            }
        }
        aHand.setRender();

    }
    /**
     * Deals seven tiles each from bBlock 0 to 13, lowering bBlockCount from 28 to 14. Online, the
     * guest takes the halves opposite to the host, so with the same shuffle each device's own hand
     * is the other's opponent hand. Offline dealing works as it does for the host.
     */
    public void iDivisionDomino()
    {	int i=0;
        if (bOnlineMode)
        {
            if(bHost) {while(i<7)  {
                iHand.addBlock(bBlock[i]);
                oppHand.addBlock(bBlock[i+7]);
                bBlockCount-=2; i++; }}	else
            { while(i<7)    {
                iHand.addBlock(bBlock[i+7]);
                oppHand.addBlock(bBlock[i]);
                bBlockCount-=2; i++;  }}
        }
        else while(i<7) {
            iHand.addBlock(bBlock[i]);
            oppHand.addBlock(bBlock[i+7]);
            bBlockCount-=2; i++;
        }
    }
    /**
     * Fills bBlock with each pip pair once (dn never above up), 7+6+...+1 = 28 tiles, then
     * shuffles them with the board's Random, whose seed set in init decides the order.
     */
    public void iShuffleDomino()
    {	bBlockCount=0;
        int len=bBlock.length;
        for(int up=6;up>=0;--up)	{  for(int dn=0;dn<=up;++dn)	{
            bBlock[bBlockCount].setBlock(dn,up);	bBlockCount		++;	}}

        java.util.ArrayList<DominoBlock> arrayList1 = new java.util.ArrayList<>();

        for(int i=0;i<len;i++) arrayList1.add(bBlock[i]);

        java.util.Collections.shuffle(arrayList1, random);
        for(int i=0;i<len;i++) bBlock[i]=arrayList1.get(i);
    }
    /**
     * Draws one tile for aHand from the top of the remaining pile. With 14 tiles left it takes
     * bBlock[27], and with 1 left bBlock[14], so the dealt tiles at 0 to 13 are never drawn. It
     * returns false without drawing when it is not that hand's turn, the hand has already gone
     * out, or the pile is empty; otherwise it refreshes both hands' playable flags.
     */
    public boolean iTakeDomino(Hand aHand)
    {

        if(!aHand.iTun) return false;

        if(aHand.iDomino) return false;

        if(bBlockCount==0) return false;

        DominoBlock aB =bBlock[13+bBlockCount];
        aHand.addBlock(aB.upNum, aB.downNum);
        this.bBlockCount--;
        aHand.setRender();

        handCompare(oppHand);
        handCompare(iHand);
        GameAssets.playSound(11);

        return true;
    }
    /**
     * Starts a new game, and the order of steps matters: the hands must be cleared before dealing,
     * and lineConnection must wire the arms before setStartTun or any putBoard. Scores are zeroed
     * here but not in resetGame.
     */
    public void init(boolean bOnline)
    {
        bOnlineMode=bOnline;

        fTimeLeft=30f;
        // Online, the shared iGameSeed drives the shuffle so both peers deal the same tiles.
        // Offline, a fresh seed is drawn and stored.
        if(bOnline) {
            iWinScore=100;
            this.random.setSeed(iGameSeed); }
        else{
            loadMyWinPoint();
            iGameSeed =this.random.nextInt();}

        startBlock =false;

        verticalOff = true;
        centerDouble = false;

        iShuffleDomino();
        iHand.init();
        oppHand.init();

        iDivisionDomino();
        lineConnection();
        blockSize=0.32f;
        bsTOTAL =0;
        scoreUpRender=scoreDownRender=scoreLeftRender=scoreRightRender=32;
        iShowingPass=iShowingDomino=iShowing_PickPoint =0;
        rLineCount=lLineCount=dLineCount=uLineCount=1;
        rLen=lLen=dLen=uLen=0;
        iScore =oppScore =0;

        setStartTun();

    }
    /**
     * Resets all four arms to empty. Each slot is cleared, given its index, linked both ways to
     * its neighbours, given its arm's default direction, and positioned. The open ends start at
     * slot 1 so that slot 0 stays free for the center tile, and centerDouble and verticalOff
     * return to their starting values.
     */
    public void lineConnection(){
        for(int i=0;i<30;i++)
        {
            uBlock[i].init(); dBlock[i].init();
            rBlock[i].init(); lBlock[i].init();

            uBlock[i].iIdx=i; dBlock[i].iIdx=i;
            rBlock[i].iIdx=i; lBlock[i].iIdx=i;
        }for(int i=0;i<29;i++)
        {
            uBlock[i].nextBlock= uBlock[i+1];
            dBlock[i].nextBlock= dBlock[i+1];
            rBlock[i].nextBlock= rBlock[i+1];
            lBlock[i].nextBlock= lBlock[i+1];

            rBlock[i].iDir=1;
            dBlock[i].iDir=4;
            uBlock[i].iDir=3;
            lBlock[i].iDir=2;
        }for(int i=29;i>0;--i)
        {
            uBlock[i].prevBlock= uBlock[i-1];
            dBlock[i].prevBlock= dBlock[i-1];
            rBlock[i].prevBlock= rBlock[i-1];
            lBlock[i].prevBlock= lBlock[i-1];
        }
        for(int i=0;i<29;i++)
        {
            fixPositionBlock(rBlock[i]);
            fixPositionBlock(lBlock[i]);
            fixPositionBlock(uBlock[i]);
            fixPositionBlock(dBlock[i]);
        }
        upB	= uBlock[1];leftB = lBlock[1];	downB = dBlock[1];rightB= rBlock[1];

        centerDouble=false;
        verticalOff =true;
        uBlock[0].y=0;
        dBlock[0].y=0;

        uBlock[0].iDouble=false;
        dBlock[0].iDouble=false;
    }

    /**
     * Reads the target score from the saved settings, falling back to 100 when that value is zero
     * or negative.
     */
    public void loadMyWinPoint()  {

        iWinScore=GameActivity.mSaveGame.iWinScore;

        if(iWinScore<=0)    {	iWinScore=100; }
    }

    /**
     * Plays tile id from the hand whose turn it is. dir 1 to 4 appends the tile at the rBlock,
     * lBlock, uBlock or dBlock end, and dir 5 lays the opening tile in the center. addBlock
     * decides whether the tile fits; if it does not, apart from putDir only the playable flags are
     * refreshed.
     */
    public void putBoard(int id, int dir)
    {
        if(id==-1) return;
        DominoBlock aB =null;
        if(iHand.iTun)
        { aB=iHand.blocks[id];
        }else{
            aB=oppHand.blocks[id];}
        if(aB==null)return;

        putDir=dir;
        boolean isEnable=false;
        if(dir==1)
        {
            if(rightB.addBlock(aB))
            {
                // After placing the tile, the end moves to the next slot, which takes the tile's
                // direction and is positioned ready for the next tile. Earlier slots are
                // repositioned in case fixDirection changed blockSize.
                rLen+=(rightB.iDouble)? 1: 2;
                fixDirection(1); rightB=rightB.nextBlock;
                for(int i=0;i<rightB.iIdx;++i) fixPositionBlock(rBlock[i]);
                rightB.iDir=rightB.prevBlock.iDir;
                fixPositionBlock(rBlock[rightB.iIdx]);

                // Once a center double has a tile on each side, the up and down arms open for
                // play.
                if(rBlock[1].iAddNum!=-1&&lBlock[1].iAddNum!=-1&&rBlock[0].iDouble) verticalOff = false;

                isEnable=true;
            }
        }
        else if(dir==2)
        {
            if(leftB.addBlock(aB))
            {
                lLen+=(leftB.iDouble)? 1: 2;
                fixDirection(2); leftB=leftB.nextBlock;
                for(int i=0;i<leftB.iIdx;++i) fixPositionBlock(lBlock[i]);
                leftB.iDir=leftB.prevBlock.iDir;
                fixPositionBlock(lBlock[leftB.iIdx]);

                if(rBlock[1].iAddNum!=-1&&lBlock[1].iAddNum!=-1&&rBlock[0].iDouble) verticalOff = false;

                isEnable=true;
            }
        }
        else if(dir==3)
        {
            if(upB.addBlock(aB))
            {
                uLen+=(upB.iDouble)? 1: 2;
                fixDirection(3); upB=upB.nextBlock;
                for(int i=0;i<upB.iIdx;++i) fixPositionBlock(uBlock[i]);
                upB.iDir=upB.prevBlock.iDir;
                fixPositionBlock(uBlock[upB.iIdx]);

                isEnable=true;
            }
        }
        else if(dir==4)
        {
            if(downB.addBlock(aB))
            {
                dLen+=(downB.iDouble)? 1: 2;
                fixDirection(4); downB=downB.nextBlock;
                for(int i=0;i<downB.iIdx;++i) fixPositionBlock(dBlock[i]);
                downB.iDir=downB.prevBlock.iDir;
                fixPositionBlock(dBlock[downB.iIdx]);
                isEnable=true;
            }
        }
        else if(dir==5)
        {
            // An opening double fills slot 0 of all four arms, exposing the same pip on every end.
            // Only the left and right copies are flagged double, so boardScore does not double the
            // up and down ends. A non-double exposes downNum on the left and upNum on the right.
            if(aB.iDouble)
            {
                uBlock[0].setBlock(aB); uBlock[0].iAddNum=aB.upNum;uBlock[0].iDouble=false;
                dBlock[0].setBlock(aB); dBlock[0].iAddNum=aB.upNum;dBlock[0].iDouble=false;
                lBlock[0].setBlock(aB); lBlock[0].iAddNum=aB.upNum;lBlock[0].iDouble=true;
                rBlock[0].setBlock(aB); rBlock[0].iAddNum=aB.upNum;rBlock[0].iDouble=true;
                centerDouble=true;
            }else{
                lBlock[0].setBlock(aB);lBlock[0].iAngle=0;lBlock[0].iDouble=false; lBlock[0].iAddNum=aB.downNum;
                rBlock[0].setBlock(aB);rBlock[0].iAngle=0;rBlock[0].iDouble=false; rBlock[0].iAddNum=aB.upNum;
                centerDouble=false;
            }
            isEnable=true;
        }

        handCompare(oppHand);  handCompare(iHand);

        if(isEnable)
        {
            GameAssets.playSound(11);
            isOn_PutScroll=true;

            // Scoring runs before the turn passes, so fiveScore credits the player who just
            // played, and the timer restarts at 30 seconds.
            boardScore(); fiveScore(); fTimeLeft=30f;

            if(iHand.iTun)
            {	iHand.removeBlock(id);

                // Emptying the hand ends the round here, without passing the turn, rebuilding
                // around a double, or checking the win score.
                if(iHand.iBlockCount==0)
                {	iHand.iDomino=true;
                    iShowingDomino =1;
                    GameAssets.playSound(12);	return; }
                oppHand.myTun(iHand);
            }
            else{
                oppHand.removeBlock(id);

                if(oppHand.iBlockCount==0)
                {	oppHand.iDomino=true;
                    iShowingDomino =2;
                    GameAssets.playSound(12);	return; }
                iHand.myTun(oppHand);
            }
            // The reflow around a new center double runs only after the turn has passed.
            if(dir!=5) centerDoubleResetLine();
            if(iScore>=iWinScore) iHand.iWin=true;
            if(oppScore>=iWinScore) oppHand.iWin=true;
        }
    }

    /**
     * Starts a new round with the scores kept. The set is reshuffled and dealt again, the arms are
     * rebuilt, and the turn goes to this player when myTun is true. Both hands get
     * setAddBlockOn(true), unlike the single enabled tile chosen by setStartTun. The win check is
     * repeated because the scores carry over.
     */
    public void resetGame(boolean myTun)
    {
        blockSize=0.32f;
        fTimeLeft=30f;
        startBlock =false;
        verticalOff = true;
        centerDouble = false;

        iHand.init();
        oppHand.init();
        iShuffleDomino();
        iDivisionDomino();
        lineConnection();

        rLineCount=lLineCount=dLineCount=uLineCount=1;
        rLen=lLen=dLen=uLen=0;
        iShowingPass=iShowingDomino=0;
        scoreUpRender=scoreDownRender=scoreLeftRender=scoreRightRender=32;
        bsTOTAL =0;
        if(myTun) { iHand.myTun(oppHand); }
        else      {   oppHand.myTun(iHand); }
        iHand.setAddBlockOn(true);
        oppHand.setAddBlockOn(true);
        if(iScore>=iWinScore) iHand.iWin=true;
        if(oppScore>=iWinScore) oppHand.iWin=true;
    }
    /**
     * Picks who plays first by comparing each hand's maxBlock; the higher value starts, with only
     * its iBigNumIdx tile enabled. On a tie, this player starts if its biggest tile is a double.
     * If neither biggest tile is a double, the host starts, and when bHost is false the opponent
     * starts. The remaining tie case, where only the opponent's biggest tile is a double, goes to
     * the opponent.
     */
    public void setStartTun()
    {
        if(iHand.maxBlock()>oppHand.maxBlock())
        {	iHand.setAddBlockOn(false);
            iHand.iAddBlockOn=true; iHand.iAddBlockIDX[iHand.iBigNumIdx]=true;
            iHand.myTun(oppHand);}
        else if(iHand.maxBlock()<oppHand.maxBlock())
        {	oppHand.setAddBlockOn(false);
            oppHand.iAddBlockIDX[oppHand.iBigNumIdx]=true;
            oppHand.myTun(iHand); }
        else if(iHand.blocks[iHand.iBigNumIdx].iDouble)
        {	iHand.setAddBlockOn(false);
            iHand.iAddBlockOn=true; iHand.iAddBlockIDX[iHand.iBigNumIdx]=true;
            iHand.myTun(oppHand); }
        else if(!iHand.blocks[iHand.iBigNumIdx].iDouble &&!oppHand.blocks[oppHand.iBigNumIdx].iDouble &&
                iHand.maxBlock()==oppHand.maxBlock()){

            if(bHost)
            {	iHand.setAddBlockOn(false);
                iHand.iAddBlockOn=true; iHand.iAddBlockIDX[iHand.iBigNumIdx]=true;
                iHand.myTun(oppHand); }
            else { oppHand.setAddBlockOn(false);
                oppHand.iAddBlockIDX[oppHand.iBigNumIdx]=true;
                oppHand.myTun(iHand);}}
        else
        { oppHand.setAddBlockOn(false);
            oppHand.iAddBlockIDX[oppHand.iBigNumIdx]=true;
            oppHand.myTun(iHand);
        }
    }






}
