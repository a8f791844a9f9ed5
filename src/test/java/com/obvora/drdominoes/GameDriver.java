package com.obvora.drdominoes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obvora.drdominoes.tool.Hand;
import com.obvora.framework.impl.NullGL;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/** Starts GameActivity as the launcher does and drives its frames with the GL10 stand-in. */
class GameDriver {
    final GL10 gl = NullGL.create();
    final ActivityController<GameActivity> controller;
    final GameActivity activity;

    GameDriver() {
        GameActivity.mSaveGame = new SaveData();
        GameActivity.bSignedIn = false;
        GameActivity.myName = "Player";
        GameActivity.myID = "id";
        GameAssets.gpMyRank = null;
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, 480, 800);
    }

    GameScreen screen() {
        return activity.mygame;
    }

    /** Lets ms pass on the main thread's clock, then draws one frame. */
    void frame(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        activity.onDrawFrame(gl);
    }

    /** Frames of ms each until the screen is in mode, at most max of them. */
    boolean until(int mode, long ms, int max) {
        for (int i = 0; i < max && screen().g_iGameMode != mode; i++) frame(ms);
        return screen().g_iGameMode == mode;
    }

    /** To the home tab, past the package-name check (it is not passed: it is not run). */
    void home() {
        until(6, 100, 50);
        screen().g_bNeedToSignInAfterInitApp = false;
    }

    void signIn() {
        screen().g_bWantToSignIn = true;
        frame(400);
        frame(100);
    }

    /** Plays my turn by touch as a person would: a playable tile and an end, else draw or pass. */
    boolean myMove() {
        GameScreen s = screen();
        DominoBoard b = s.board;
        Hand h = b.iHand;
        if (!h.iTun || s.fRoundEnd > 0 || h.iWin || b.oppHand.iWin) return false;
        for (int i = 0; i < h.iBlockCount; i++) {
            if (!h.iAddBlockIDX[i]) continue;
            tap(h.blocks[i].x, GameScreen.HAND_Y);
            if (s.iSelected == i) {
                int dir = s.fits(h, i).get(0);
                tapBoard(s.end(dir));
            }
            return true;
        }
        if (b.bBlockCount > 0) tap(50, 590);
        else tap(240, 600);
        return true;
    }

    /** From the home tab to a game against the computer, on one deal every run (some end by fives in round one). */
    static GameDriver offline() {
        GameDriver game = new GameDriver();
        game.home();
        game.screen().board.random.setSeed(2);
        game.tap(240, 280);
        return game;
    }

    /** Lays tile up-down at end dir as my move, from a hand that keeps one more tile. */
    void put(int up, int down, int dir) {
        DominoBoard b = screen().board;
        myHand(up, down, 0, 0);
        b.putBoard(0, dir);
    }

    /** Gives me these tiles, two numbers each, and the turn. */
    void myHand(int... pips) {
        DominoBoard b = screen().board;
        b.iHand.init();
        for (int i = 0; i < pips.length; i += 2) b.iHand.addBlock(pips[i], pips[i + 1]);
        b.iHand.myTun(b.oppHand);
        b.handCompare(b.iHand);
    }

    /** Taps a slot of the board where the scrolled board shows it. */
    void tapBoard(DominoBlock slot) {
        tap(GameScreen.BOARD_X + screen().viewX + slot.x, GameScreen.BOARD_Y + screen().viewY + slot.y);
    }

    void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        frame(50);
    }

    /** A finger drawn 500 units up the screen: a list scrolls down by that. */
    void drag() {
        long t = SystemClock.uptimeMillis();
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 600, 0));
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 240, 100, 0));
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 240, 100, 0));
        frame(400);
    }
}
