/*
 * Runs the whole game on one screen: touches queue up on the UI thread, and update drains them on
 * the render thread, running the same layout code twice per tap, first to find the topmost control
 * under the finger and then to let only that control act. present runs that layout a third time
 * with drawing on, so sprites and text come from the code that hit-tests. During play, updatePlay
 * advances timers and lets the computer or the relayed opponent move; act applies every move, and
 * afterMove scores rounds. Online results reach onMultiFinished, which updates the saved rating,
 * streak and history and raises g_ flags.
 */
package com.obvora.drdominoes;

import android.view.MotionEvent;
import android.view.View;

import com.obvora.drdominoes.tool.Emoticon;
import com.obvora.drdominoes.tool.Hand;
import com.obvora.drdominoes.tool.LeaderboardTab;
import com.obvora.drdominoes.tool.Notation;
import com.obvora.drdominoes.tool.PlayerRank;
import com.obvora.drdominoes.tool.RankToast;
import com.obvora.framework.Screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import graphics.Font;
import graphics.SpriteBatcher;
import graphics.TextureRegion;

import javax.microedition.khronos.opengles.GL10;

/**
 * The whole game on one screen of 480 by 800 units, its modes being the tabs, the games and
 * their results. The g_ flags are requests that GameActivity reads and clears every 0.3 s.
 * Each mode's layout is written once: the same method hit-tests a tap in update and draws in
 * present.
 */
public class GameScreen extends Screen implements View.OnTouchListener {
    /**
     * World units. onTouch scales pixels into this space, and present's glOrthof puts y = 0 at the
     * top and y = 800 at the bottom.
     */
    static final float WORLD_W = 480, WORLD_H = 800;
    /**
     * BOARD_X and BOARD_Y are where board coordinate (0, 0) is drawn before the viewX/viewY scroll
     * is added; HAND_Y is the row of my hand.
     */
    static final float BOARD_X = 240, BOARD_Y = 380, HAND_Y = 690;
    /** Two-letter country codes in the order of the flags in world.png. */
    static final String COUNTRIES = "adaeafagaialamaoarasatauawaxazbabbbdbebfbgbhbibjblbmbnbobrbsbtbwbybzcacdcfcgchcickclcmcncocrcucvcwcyczdedjdkdmdodzeceeegeheresetfifjfkfmfofrgagbgdgegfggghgiglgmgngpgqgrgtgugwgyhkhnhrhthuidieiliminiqirisitjejmjojpkekgkhkikmknkpkrkwkykzlalblclilklrlsltlulvlymamcmdmemfmgmhmkmlmmmnmompmqmrmsmtmumvmwmxmymznancnenfngninlnonpnrnunzompapepfpgphpkplpmprpsptpwpyqarerorsrurwsasbscsdsesgshsiskslsmsnsosrssstsvsysztctdtgthtjtktltmtntotrtttvtwtzuaugusuyuzvavcvevgvivnvuwfwsxkyeytzazmzw";
    /**
     * FACES[i] is drawn over sprEmoticon[i] and is sent as emoticon number i + 1, so 1 to 9 are
     * faces and 0 is none.
     */
    static final String[] FACES = {":)", ":(", ":D", ";)", ":O", ":P", "<3", "GG", "?!"};
    /**
     * Move codes for act. Put codes are id*10+end, and they stay below DRAW while a hand holds
     * fewer than 100 tiles.
     */
    static final int DRAW = 1000, PASS = 2000;

    final GameActivity game;
    public final DominoBoard board = new DominoBoard();
    public final RankToast toast = new RankToast();
    public final Emoticon emoticonOpp = new Emoticon();
    final Emoticon emoticonMe = new Emoticon();
    public final LeaderboardTab tabinfoLeaderboard = new LeaderboardTab();

    /**
     * Modes set in this class: 0 loading, 1 against the computer, 2 online, 3 offline result, 4
     * online result, 5 matching, 6 home, 7 ranks, 9 records, 10 settings, 11 quit.
     */
    public int g_iGameMode = 0;
    /**
     * Goes 0, then 10, then 100, one step per frame in mode 0; layout reads it as the loading
     * percentage.
     */
    public int g_iLoadingState = 0;
    /**
     * onMultiFinished sets 6. resultLayout reads 7 as waiting, 8 as an asked rematch and 9 as
     * disconnected, and mode 5 goes home only while it is 0.
     */
    public int gameState = 0;
    public int g_iGameOverReason = 0;
    /**
     * act sets this to 1 when my own online move is to be relayed, with the move code in
     * g_iInfoToSend2.
     */
    public int g_iInfoToSend = 0;
    public int g_iInfoToSend2 = 0;
    /**
     * At most three emoticons go out per burst; the count restarts after 20 s without a send.
     */
    public int g_iEmoticonCount = 0;
    public byte g_iEmoticonToSend = 0;
    /**
     * g_fLastEmoticonTime starts at -100 so that the first emoticon always finds more than 20 s
     * gone and resets the count.
     */
    public float g_fAppTime = 0, g_fModeTime = 0, g_fSandWatchTime = 0, g_fLastEmoticonTime = -100;
    /**
     * onMultiFinished stores the rating in tenths here, and the country index as text in
     * g_strSubmitHighScore.
     */
    public long g_lSubmitHighScore = 0;
    public String g_strCountry = null;
    public String g_strSubmitHighScore = "";
    /**
     * Read and cleared by updatePlay in online play; when it is set, the side whose turn it is
     * loses.
     */
    public boolean timeOver = false;
    public boolean g_bAIOnlineMode, g_bAutoMatching, g_bCancelAutomatch, g_bGoToRate, g_bLoadMoreLeaderboard,
            g_bNeedBackUp, g_bNeedBackUpNow, g_bNeedToSignInAfterInitApp, g_bSendGameOver, g_bSendMyInfo,
            g_bShowAchievements, g_bShowMoreApps, g_bStartOnlineMatch, g_bUnlockAchievement, g_bWantToChannel,
            g_bWantToExit, g_bWantToFinish, g_bWantToRate, g_bWantToRefreshHighScore, g_bWantToRematch,
            g_bWantToReset, g_bWantToSignIn, g_bWantToSignOut;

    private SpriteBatcher batcher;
    private Font font;
    /** The words of the last frame drawn, for a reader of the screen without GL. */
    private final StringBuilder shown = new StringBuilder();
    /**
     * Copy of the finished frame's words, trimmed; screenText returns it.
     */
    private String lastShown = "";
    /**
     * Each entry is {action, x, y} in world units. onTouch adds entries on the UI thread and
     * update drains them, so both lock the list.
     */
    private final List<float[]> touches = new ArrayList<>();
    /**
     * Move codes from onOpponentPutStone, played one per frame by updatePlay in arrival order.
     */
    private final List<Integer> oppMoves = new ArrayList<>();
    /**
     * downX and downY are where the current touch began, for the tap test; lastY is the previous
     * point, for scroll deltas.
     */
    private float downX, downY, lastY;

    /**
     * True only inside present. sprite, text and drawTile do nothing while it is false, so the
     * hit-test passes in update draw nothing.
     */
    private boolean drawing = false;
    private float tapX, tapY;
    private boolean tapped = false;
    /** Controls are counted in drawing order; a tap presses only the top one under it. */
    private boolean probing = false;
    /**
     * control numbers each button in layout order. The probing pass leaves topControl at the last
     * one hit, which is drawn last and so lies on top.
     */
    private int control, topControl;

    boolean bMenu = false;
    boolean bEmoticonBar = false;
    /**
     * Hand index of a tile that fits several ends and waits for the player to pick one; -1 means
     * none. changeGameMode and act clear it.
     */
    int iSelected = -1;
    /**
     * Passes in a row. A put resets it, and two end the round as blocked.
     */
    int iPassCount = 0;
    /**
     * fAiTime counts down to the computer's move. While fRoundEnd is above zero, play is frozen
     * for the round-end pause. fNoticeTime times the +points and Pass notices, and fNotMatching
     * times how long mode 5 has seen neither matching nor a game.
     */
    float fAiTime = 0, fRoundEnd = 0, fNoticeTime = 0, fNotMatching = 0;
    /**
     * Set by afterMove and passed to board.resetGame for the next round.
     */
    boolean bNextRoundMine = false;
    /**
     * Last frame's g_bAutoMatching, so mode 5 is entered once, when matching turns on, not every
     * frame.
     */
    boolean bMatching = false;
    /** How far the board is scrolled from its center, see showPut. */
    float viewX = 0, viewY = 0;
    String strResult = "";
    /**
     * Also picks the seed and who starts when a game with the computer is replayed online.
     */
    final Random aiRandom = new Random();

    public GameScreen(GameActivity game) {
        this.game = game;
        g_bNeedToSignInAfterInitApp = true;
    }

    public void SetTouchListener(View view) {
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Prefers the activity's size and falls back to the view's; Math.max(1, …) avoids dividing
        // by zero when both are 0. On a 1080-pixel-wide screen, sx = 480/1080 ≈ 0.444, so a touch
        // at pixel 540 lands at x = 240.
        float sx = WORLD_W / Math.max(1, game.getWidth() > 0 ? game.getWidth() : v.getWidth());
        float sy = WORLD_H / Math.max(1, game.getHeight() > 0 ? game.getHeight() : v.getHeight());
        synchronized (touches) {
            touches.add(new float[]{event.getActionMasked(), event.getX() * sx, event.getY() * sy});
        }
        // Consuming the DOWN keeps MOVE and UP coming for the rest of the gesture.
        return true;
    }

    public String screenText() {
        return lastShown;
    }

    // ------------------------------------------------------------------ frame

    @Override
    public void update(float deltaTime) {
        // Made on the first update. present skips all drawing while batcher is still null.
        if (font == null) {
            font = new Font(game);
            batcher = new SpriteBatcher(game, 600);
        }
        g_fAppTime += deltaTime;
        g_fModeTime += deltaTime;
        toast.update(deltaTime);
        emoticonOpp.update(deltaTime);
        emoticonMe.update(deltaTime);

        if (g_bAutoMatching && !bMatching) changeGameMode(5);
        bMatching = g_bAutoMatching;

        List<float[]> events;
        synchronized (touches) {
            // Copying under the lock and handling the copy outside it keeps onTouch from waiting
            // on layout.
            events = new ArrayList<>(touches);
            touches.clear();
        }
        for (float[] e : events) {
            if (e[0] == MotionEvent.ACTION_DOWN) {
                downX = e[1];
                downY = lastY = e[2];
            } else if (e[0] == MotionEvent.ACTION_MOVE) {
                // Only the ranks tab scrolls. Moving the finger up gives a positive delta and
                // scrolls further down the list.
                if (g_iGameMode == 7) scrollLeaderboard(lastY - e[2]);
                lastY = e[2];
            } else if (e[0] == MotionEvent.ACTION_UP && Math.abs(e[1] - downX) < 20 && Math.abs(e[2] - downY) < 20) {
                int mode = g_iGameMode;
                tapX = e[1];
                tapY = e[2];
                // Pass one only counts controls and records the topmost hit. Pass two presses that
                // control alone, so overlapping controls never both fire.
                probing = true;
                control = topControl = 0;
                layout();
                probing = false;
                tapped = true;
                control = 0;
                layout();
                tapped = false;
                // Once a tap changes the mode, later queued events would be hit-tested against the
                // new screen, so they are dropped.
                if (mode != g_iGameMode) break;
            }
        }

        switch (g_iGameMode) {
            case 0:
                // Setting 10 first lets one frame draw the bar at 10% before GameAssets.load
                // blocks the next frame. Home follows 0.5 s after 100%.
                if (g_iLoadingState == 0) g_iLoadingState = 10;
                else if (g_iLoadingState < 100) {
                    GameAssets.load(game);
                    g_iLoadingState = 100;
                } else if (g_fModeTime > 0.5f) changeGameMode(6);
                break;
            case 1:
            case 2:
                updatePlay(deltaTime);
                // Runs after updatePlay, so a put made this frame is scrolled into view before
                // present.
                if (board.isOn_PutScroll) showPut();
                break;
            case 5:
                g_fSandWatchTime += deltaTime;
                // GameActivity clears g_bAutoMatching just before it starts a game with the computer
                if (g_bAutoMatching || gameState != 0) fNotMatching = 0;
                else if ((fNotMatching += deltaTime) > 0.5f) changeGameMode(6);
                break;
        }
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = game.getGL();
        gl.glViewport(0, 0, game.getWidth(), game.getHeight());
        gl.glClearColor(0.05f, 0.25f, 0.12f, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top 0 and bottom 800 give the y-down world that onTouch and every layout use.
        gl.glOrthof(0, WORLD_W, WORLD_H, 0, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Cleared each frame so lastShown holds this frame's words only.
        shown.setLength(0);
        drawing = true;
        if (batcher != null) {
            batcher.setColor(1, 1, 1, 1);
            layout();
            // Drawn after layout so the toast covers whatever is under it.
            if (toast.fTimeLeft > 0) {
                sprite(GameAssets.sprPopup, 240, 60, 400, 60);
                text(toast.text, 240, 60, 26, true);
            }
            batcher.flush();
        }
        drawing = false;
        lastShown = shown.toString().trim();
    }

    @Override
    public void pause() {
        if (GameAssets.music != null) GameAssets.music.pause();
    }

    @Override
    public void resume() {
        if (GameAssets.music != null && !GameActivity.mSaveGame.musicDisabled) GameAssets.music.play();
    }

    @Override
    public void dispose() {
    }

    public void onSurfaceChanged() {
        // the GL context may be new: the glyphs are uploaded again, as GameAssets.reload does the art
        if (font != null) font.texture.reload();
    }

    /**
     * Resets the per-mode UI state. Entering 7 asks for fresh scores, and entering 9 reloads my
     * stats from the save.
     */
    public void changeGameMode(int iMode) {
        g_iGameMode = iMode;
        g_fModeTime = 0;
        bMenu = false;
        bEmoticonBar = false;
        iSelected = -1;
        if (iMode == 7) {
            g_bWantToRefreshHighScore = true;
            tabinfoLeaderboard.refreshMaxIndex();
        }
        if (iMode == 9) convertFromSaveGameToMe();
    }

    public void toggleMenu() {
        // The menu exists only during play and on the online result screen.
        if (g_iGameMode == 1 || g_iGameMode == 2 || g_iGameMode == 4) bMenu = !bMenu;
    }

    // ------------------------------------------------------------------ layouts

    private void layout() {
        switch (g_iGameMode) {
            case 0:
                sprite(GameAssets.sprSUD, 240, 330, 286, 170);
                sprite(GameAssets.sprBlack, 240, 560, 304, 24);
                // The bar grows rightward from x = 90: its center is 90 + 150p and its width 300p.
                // At 50% that is center 165 and width 150, so it spans 90 to 240.
                sprite(GameAssets.sprLoadingWhite, 90 + 150 * g_iLoadingState / 100f, 560, 300 * g_iLoadingState / 100f, 20);
                text("Loading " + g_iLoadingState + "%", 240, 610, 28, true);
                break;
            case 1:
            case 2:
                playLayout();
                break;
            case 3:
                sprite(GameAssets.sprBoard[0], WORLD_W / 2, WORLD_H / 2, WORLD_W, WORLD_H);
                text(strResult, 240, 300, 48, true);
                text("You " + board.iScore + " : " + board.oppScore + " Computer", 240, 380, 30, true);
                text("Tap to go home", 240, 500, 26, true);
                if (tapped) changeGameMode(6);
                break;
            case 4:
                resultLayout();
                break;
            case 5:
                sprite(GameAssets.sprUI[12], 240, 300, 96, 98);
                text("Finding an opponent", 240, 400, 32, true);
                text((int) g_fSandWatchTime + " s", 240, 450, 30, true);
                if (button(240, 560, 260, 70, "Cancel")) g_bCancelAutomatch = true;
                break;
            case 6:
                homeLayout();
                tabBar();
                break;
            case 7:
                leaderboardLayout();
                tabBar();
                break;
            case 9:
                recordsLayout();
                tabBar();
                break;
            case 10:
                settingsLayout();
                tabBar();
                break;
            case 11:
                text("Quit the game?", 240, 200, 40, true);
                if (button(140, 320, 200, 70, "Quit")) g_bWantToFinish = true;
                if (button(340, 320, 200, 70, "Stay")) changeGameMode(6);
                text("More games", 240, 450, 28, true);
                for (int i = 1; i <= 5; i++)
                    if (button(i * 80, 540, 72, 72, GameAssets.sprAppIcons[i], "")) g_bShowMoreApps = true;
                break;
        }
    }

    private void tabBar() {
        String[] labels = {"Home", "Ranks", "Records", "Settings"};
        int[] modes = {6, 7, 9, 10};
        for (int i = 0; i < 4; i++) {
            // The highlight is drawn before the button so it shows around it. Tapping the current
            // tab does nothing.
            if (g_iGameMode == modes[i]) sprite(GameAssets.sprWhite, 60 + i * 120, 760, 116, 76);
            if (button(60 + i * 120, 760, 112, 70, labels[i]) && g_iGameMode != modes[i]) changeGameMode(modes[i]);
        }
    }

    private void homeLayout() {
        text("Dr. Dominoes", 240, 110, 52, true);
        text(GameActivity.bSignedIn ? GameActivity.myName : "Not signed in", 240, 180, 28, true);
        if (button(240, 280, 320, 70, "Play")) startOfflineGame();
        if (button(240, 370, 320, 70, "Online")) g_bStartOnlineMatch = true;
        if (button(240, 460, 320, 70, "Channel")) g_bWantToChannel = true;
        if (button(240, 550, 320, 70, "Achievements")) g_bShowAchievements = true;
        if (button(130, 650, 200, 64, "Rate")) g_bWantToRate = true;
        if (GameActivity.bSignedIn) {
            if (button(350, 650, 200, 64, "Sign out")) {
                // Cleared at once so this screen shows Sign in from the next frame on;
                // g_bWantToSignOut asks GameActivity for the rest.
                GameActivity.bSignedIn = false;
                g_bWantToSignOut = true;
            }
        } else if (button(350, 650, 200, 64, "Sign in")) g_bWantToSignIn = true;
    }

    private void leaderboardLayout() {
        text("Leaderboard", 240, 50, 40, true);
        if (!GameActivity.bSignedIn) {
            text("Sign in to see the ranks", 240, 300, 28, true);
            if (button(240, 400, 260, 70, "Sign in")) g_bWantToSignIn = true;
            return;
        }
        PlayerRank mine = GameAssets.gpMyRank;
        if (mine != null) text("My rank #" + mine.rank + "  " + points(mine.score), 240, 100, 28, true);
        // A zero delta re-clamps the scroll each frame against the current maxindex, which can
        // change as rows load, and never asks for more rows.
        scrollLeaderboard(0);
        for (int i = 0; i < tabinfoLeaderboard.maxindex; i++) {
            PlayerRank row = GameAssets.gpLeaderboards[i];
            // Rows are 50 apart from y = 170. Only those between 140 and 700 are drawn, clear of
            // the header and the tab bar.
            float y = 170 + i * 50 - tabinfoLeaderboard.scroll;
            if (row == null || y < 140 || y > 700) continue;
            text("#" + row.rank, 20, y, 26, false);
            sprite(GameAssets.g_sprWorld[row.iCountry], 110, y, 48, 36);
            text(row.name, 145, y, 26, false);
            text(points(row.score), 400, y, 26, false);
        }
    }

    private void scrollLeaderboard(float dy) {
        LeaderboardTab tab = tabinfoLeaderboard;
        // The scroll limit is the rows' height minus the 530 shown. With 20 rows it is 1000 - 530
        // = 470; with 10 rows or fewer it is 0.
        float max = Math.max(0, tab.maxindex * 50 - 530);
        tab.scroll = Math.max(0, Math.min(max, tab.scroll + dy));
        // Dragging on at the bottom asks for more rows while fewer than 100 are loaded.
        if (dy > 0 && tab.scroll >= max && tab.maxindex > 0 && tab.maxindex < 100) g_bLoadMoreLeaderboard = true;
    }

    private void recordsLayout() {
        SaveData save = GameActivity.mSaveGame;
        PlayerStats me = board.me;
        text("Records", 240, 50, 40, true);
        String rank = GameAssets.gpMyRank != null ? "  Rank #" + GameAssets.gpMyRank.rank : "";
        text("Rating " + points(save.iGetRating()) + rank, 20, 110, 28, false);
        text("All: " + me.strStatAll, 20, 150, 26, false);
        text("Last 10: " + me.strStatLast, 20, 190, 26, false);
        text("Streak: " + me.strStatStreak + "  best " + save.iBestStreak, 20, 230, 26, false);
        StringBuilder last = new StringBuilder();
        // Result codes are 1 win, 2 draw and 3 loss; any other value shows as '-'.
        for (int r : save.iLastStats) last.append(r == 1 ? 'W' : r == 2 ? 'D' : r == 3 ? 'L' : '-');
        text("Results: " + last, 20, 270, 26, false);
        // Up to eight games, stopping at the first empty slot.
        for (int i = 0; i < 8 && save.notations[i] != null; i++) {
            Notation n = save.notations[i];
            float y = 320 + i * 44;
            text(n.iWin == 1 ? "Won" : "Lost", 20, y, 24, false);
            sprite(GameAssets.g_sprWorld[n.oppCountry], 110, y, 40, 30);
            text(n.oppName + "  " + points(n.oppRating), 140, y, 24, false);
        }
        if (button(400, 50, 140, 56, "Reset")) g_bWantToReset = true;
    }

    private void settingsLayout() {
        SaveData save = GameActivity.mSaveGame;
        text("Settings", 240, 50, 40, true);
        text("Sound", 40, 160, 30, false);
        if (button(340, 160, 180, 64, save.soundDisabled ? "Off" : "On")) {
            save.soundDisabled = !save.soundDisabled;
            g_bNeedBackUp = true;
        }
        text("Music", 40, 260, 30, false);
        if (button(340, 260, 180, 64, save.musicDisabled ? "Off" : "On")) {
            save.musicDisabled = !save.musicDisabled;
            if (GameAssets.music != null) {
                if (save.musicDisabled) GameAssets.music.pause();
                else GameAssets.music.play();
            }
            g_bNeedBackUp = true;
        }
        text("Target score", 40, 360, 30, false);
        for (int i = 0; i < 4; i++) {
            // The targets offered are 100, 150, 200 and 250.
            int score = 100 + 50 * i;
            if (save.iWinScore == score) sprite(GameAssets.sprWhite, 75 + i * 110, 440, 104, 74);
            if (button(75 + i * 110, 440, 96, 64, Integer.toString(score))) {
                save.iWinScore = score;
                g_bNeedBackUp = true;
            }
        }
    }

    private void resultLayout() {
        sprite(GameAssets.sprBoard[0], WORLD_W / 2, WORLD_H / 2, WORLD_W, WORLD_H);
        text(strResult, 240, 180, 48, true);
        text(board.me.cName + " " + board.iScore + " : " + board.oppScore + " " + board.opp.cName, 240, 250, 26, true);
        if (board.me.strRatingAcquired != null) text(board.me.strRatingAcquired, 240, 300, 30, true);
        if (gameState == 7) text("Waiting for the opponent", 240, 350, 26, true);
        if (gameState == 8) text("The opponent wants a rematch", 240, 350, 26, true);
        if (gameState == 9) text("Disconnected", 240, 350, 26, true);
        if (bMenu) {
            menuLayout();
            return;
        }
        // a rematch needs the room (states 6 to 8) or the computer
        boolean rematch = g_bAIOnlineMode || (gameState >= 6 && gameState <= 8);
        if (rematch && button(240, 440, 300, 70, "Rematch")) {
            if (g_bAIOnlineMode) {
                // A fresh seed and a coin flip for who starts, then the game is started again as
                // an online game with the computer.
                DominoBoard.iGameSeed = aiRandom.nextInt();
                startOnlineGame(aiRandom.nextBoolean());
            } else g_bWantToRematch = true;
        }
        if (button(240, 530, 300, 70, "Exit")) g_bWantToExit = true;
        emoticonLayout();
    }

    private void menuLayout() {
        // while the menu is open only its controls answer
        if (probing) topControl = 0;
        sprite(GameAssets.sprBlack, 240, 400, 360, 300);
        if (button(240, 340, 280, 70, "Resume")) bMenu = false;
        if (button(240, 450, 280, 70, "Leave")) {
            bMenu = false;
            // Leaving a game with the computer goes home with nothing recorded. Leaving a real
            // online game tells the opponent (reason 3) and counts as my loss.
            if (g_iGameMode == 1) changeGameMode(6);
            else {
                if (g_iGameMode == 2) {
                    g_bSendGameOver = true;
                    g_iGameOverReason = 3;
                    onMultiFinished(2);
                }
                g_bWantToExit = true;
            }
        }
    }

    private void emoticonLayout() {
        // The opponent's face shows near the top, mine near my hand.
        if (emoticonOpp.fTimeLeft > 0) emoticon(emoticonOpp.iEmoticon, 400, 190);
        if (emoticonMe.fTimeLeft > 0) emoticon(emoticonMe.iEmoticon, 400, 600);
        if (button(440, 560, 64, 56, ":)")) bEmoticonBar = !bEmoticonBar;
        if (!bEmoticonBar) return;
        for (int i = 0; i < 9; i++) {
            if (button(30 + i * 52, 500, 48, 48, GameAssets.sprEmoticon[i], FACES[i])) {
                bEmoticonBar = false;
                // Sends at 0, 5 and 10 s go out; one at 15 s is dropped, since the count is 3; one
                // at 31 s goes out, because 31 - 10 > 20 resets the count. A dropped tap still
                // closes the bar.
                if (g_fAppTime - g_fLastEmoticonTime > 20) g_iEmoticonCount = 0;
                if (g_iEmoticonCount < 3) {
                    g_iEmoticonCount++;
                    g_fLastEmoticonTime = g_fAppTime;
                    // Sent as i + 1 so that 0 can mean no emoticon.
                    g_iEmoticonToSend = (byte) (i + 1);
                    emoticonMe.generate(i + 1);
                }
            }
        }
    }

    private void emoticon(int i, float x, float y) {
        // Only numbers 1 to 9 name a face.
        if (i < 1 || i > 9) return;
        sprite(GameAssets.sprEmoticon[i - 1], x, y, 66, 66);
        text(FACES[i - 1], x, y, 28, true);
    }

    // ------------------------------------------------------------------ the board

    private void playLayout() {
        Hand mine = board.iHand, opp = board.oppHand;
        sprite(GameAssets.sprBoard[0], WORLD_W / 2, WORLD_H / 2, WORLD_W, WORLD_H);
        // Ratings are kept in tenths; points writes them with one decimal.
        String oppName = g_iGameMode == 1 ? "Computer" : board.opp.cName + " (" + points(board.opp.iRating) + ")";
        if (g_iGameMode == 2) sprite(GameAssets.g_sprWorld[board.opp.iCountry], 30, 40, 40, 30);
        text(oppName + "  " + board.oppScore, 60, 40, 26, false);
        // Pads single-digit seconds: 7.9 s left shows as 0:07.
        text("0:" + (board.fTimeLeft < 10 ? "0" : "") + (int) board.fTimeLeft, 420, 40, 26, false);
        text("to " + board.iWinScore, 420, 75, 22, false);
        for (int i = 0; i < opp.iBlockCount; i++)
            sprite(GameAssets.sprBlock[39], opp.blocks[i].x, 110, 28, 56);
        if (opp.iTun) text("<", 15, 110, 30, false);

        // rBlock is drawn whole, including the first tile; the other arms are drawn from slot 1.
        // tile skips empty slots.
        for (DominoBlock b : board.rBlock) tile(b);
        for (int i = 1; i < 30; i++) {
            tile(board.lBlock[i]);
            tile(board.uBlock[i]);
            tile(board.dBlock[i]);
        }
        // A tile that fits several ends gets a + at each one. The layout returns after a put
        // because the board it was walking has changed.
        if (iSelected >= 0) {
            for (int dir : fits(mine, iSelected)) {
                DominoBlock end = end(dir);
                // end(dir) is the empty slot past an arm's last tile, and its x and y are where
                // the new tile will go.
                if (button(BOARD_X + viewX + end.x, BOARD_Y + viewY + end.y, 56, 56, GameAssets.sprUI[10], "+")) {
                    act(mine, iSelected * 10 + dir);
                    return;
                }
            }
        }

        sprite(GameAssets.sprBlock[39], 50, 590, 40, 80);
        text(Integer.toString(board.bBlockCount), 50, 590, 28, true);
        // Draw or Pass appears only on my turn, after the first tile, with nothing playable and
        // outside the round-end pause. Draw needs tiles in the boneyard; Pass needs it empty.
        boolean bStuck = mine.iTun && started() && !mine.iAddBlockOn && fRoundEnd <= 0;
        if (bStuck && board.bBlockCount > 0 && button(50, 590, 80, 100, "Draw")) act(mine, DRAW);
        if (bStuck && board.bBlockCount == 0 && button(240, 600, 160, 60, "Pass")) act(mine, PASS);

        text(board.me.cName + "  " + board.iScore, 100, 620, 26, false);
        if (mine.iTun) text(">", 15, HAND_Y, 30, false);
        for (int i = 0; i < mine.iBlockCount; i++) {
            DominoBlock b = mine.blocks[i];
            // Only tiles that fit can be chosen. The chosen one is raised 14 units, and the hit
            // passes test a 36 by 72 box at its center.
            boolean playable = mine.iTun && mine.iAddBlockIDX[i] && fRoundEnd <= 0;
            float y = HAND_Y - (i == iSelected ? 14 : 0);
            if (playable) sprite(GameAssets.sprUI[8], b.x, y, 40, 84);
            if (drawing) drawTile(b, b.x, y, 72, 90);
            else if (playable && button(b.x, y, 36, 72, "")) chooseTile(i);
        }

        // 1 puts a notice by my hand and 2 by the opponent's side.
        if (board.iShowing_PickPoint != 0) text("+" + board.iPickPoint, 240, board.iShowing_PickPoint == 1 ? 560 : 180, 44, true);
        if (board.iShowingPass != 0) text("Pass", 240, board.iShowingPass == 1 ? 560 : 180, 40, true);
        if (board.iShowingDomino != 0) text("Domino!", 240, board.iShowingDomino == 1 ? 520 : 220, 48, true);
        // A round that ends with no Domino! shown ended on two passes in a row.
        if (fRoundEnd > 0 && board.iShowingDomino == 0) text("Blocked", 240, 220, 48, true);

        if (g_iGameMode == 2) emoticonLayout();
        // The menu is laid out last so it is on top both when drawn and when counted.
        if (bMenu) menuLayout();
        else if (button(40, 760, 72, 56, "Menu")) toggleMenu();
    }

    private void tile(DominoBlock b) {
        if (b.upNum == -1) return;
        // The round's first tile, when it is a double, is drawn at 90 degrees.
        float angle = (b == board.rBlock[0] && b.iDouble) ? 90 : b.iAngle;
        drawTile(b, BOARD_X + viewX + b.x, BOARD_Y + viewY + b.y, board.blockSize * 200, angle);
    }

    /** A tile length long, turned by angle, with its numbers written on its halves. */
    private void drawTile(DominoBlock b, float x, float y, float length, float angle) {
        if (!drawing) return;
        sprite(GameAssets.sprBlock[b.iSpr], x, y, length, length / 2, angle);
        // Each number sits a quarter length from the middle along the tile. At angle 0, upNum is
        // on the right; at 90, with y pointing down, it is below.
        float dx = (float) Math.cos(Math.toRadians(angle)) * length / 4;
        float dy = (float) Math.sin(Math.toRadians(angle)) * length / 4;
        // Numbers are written in black, and the color goes back to white for the sprites that
        // follow.
        batcher.setColor(0, 0, 0, 1);
        text(Integer.toString(b.upNum), x + dx, y + dy, length / 3, true);
        text(Integer.toString(b.downNum), x - dx, y - dy, length / 3, true);
        batcher.setColor(1, 1, 1, 1);
    }

    DominoBlock end(int dir) {
        // 1 right, 2 left, 3 up; any other value gives the down end.
        return dir == 1 ? board.rightB : dir == 2 ? board.leftB : dir == 3 ? board.upB : board.downB;
    }

    /** Whether the round's first tile is down. */
    private boolean started() {
        return board.rBlock[0].upNum != -1;
    }

    /** The ends (1 right, 2 left, 3 up, 4 down) that the tile at id fits. */
    List<Integer> fits(Hand hand, int id) {
        List<Integer> dirs = new ArrayList<>();
        DominoBlock t = hand.blocks[id];
        // With verticalOff, only the right and left ends are tried.
        for (int dir = 1; dir <= (board.verticalOff ? 2 : 4); dir++) {
            DominoBlock prev = end(dir).prevBlock;
            // An end fits when the tile before it is down and leaves open a number this tile has;
            // an open 4 takes 4-1 or 2-4.
            if (prev.upNum != -1 && (prev.iAddNum == t.upNum || prev.iAddNum == t.downNum)) dirs.add(dir);
        }
        return dirs;
    }

    private void chooseTile(int id) {
        Hand mine = board.iHand;
        // Before the first tile, a tap puts it at once with end 5.
        if (!started()) {
            act(mine, id * 10 + 5);
            return;
        }
        List<Integer> dirs = fits(mine, id);
        // One fitting end plays at once, several wait for a choice, and none does nothing.
        if (dirs.size() == 1) act(mine, id * 10 + dirs.get(0));
        else if (dirs.size() > 1) iSelected = id;
    }

    // ------------------------------------------------------------------ playing

    private void startOfflineGame() {
        board.init(false);
        newGame();
        changeGameMode(1);
    }

    private void newGame() {
        iPassCount = 0;
        iSelected = -1;
        fRoundEnd = 0;
        fNoticeTime = 0;
        timeOver = false;
        fAiTime = aiDelay();
    }

    private float aiDelay() {
        // In online play, and against the computer online, the wait is a random 1 to 3 s; offline
        // it is 0.8 s.
        return g_iGameMode == 2 || g_bAIOnlineMode ? 1 + aiRandom.nextFloat() * 2 : 0.8f;
    }

    private void updatePlay(float deltaTime) {
        Hand mine = board.iHand, opp = board.oppHand;
        if (board.iShowing_PickPoint != 0 || board.iShowingPass != 0) {
            // The +points and Pass notices clear after 1.5 s.
            if ((fNoticeTime += deltaTime) > 1.5f) {
                board.iShowing_PickPoint = board.iShowingPass = 0;
                fNoticeTime = 0;
            }
        }
        for (DominoBlock[] arm : new DominoBlock[][]{board.rBlock, board.lBlock, board.uBlock, board.dBlock})
            for (DominoBlock b : arm) b.iAngle += (b.nextAngle - b.iAngle) * Math.min(1, deltaTime * 8);

        // The round-end pause freezes the clock and all moves; the next round starts when it runs
        // out.
        if (fRoundEnd > 0) {
            if ((fRoundEnd -= deltaTime) <= 0) nextRound();
            return;
        }
        board.consumeTime(deltaTime);
        if (g_iGameMode == 2) {
            if (timeOver) {
                timeOver = false;
                // The side whose turn it is loses: 2 is my loss, 3 my win.
                onMultiFinished(mine.iTun ? 2 : 3);
                return;
            }
            if (opp.iWin && mine.iTun && board.fTimeLeft <= 0) {
                g_bSendGameOver = true;
                g_iGameOverReason = 3;
                onMultiFinished(2);
                return;
            }
        }
        if (!opp.iTun) return;
        // The computer plays the opponent offline and in online games with the computer; otherwise
        // the relay queue supplies the moves.
        if (g_iGameMode == 1 || g_bAIOnlineMode) {
            if ((fAiTime -= deltaTime) <= 0) {
                fAiTime = aiDelay();
                act(opp, computerChoice(opp));
            }
        } else {
            Integer code = null;
            synchronized (oppMoves) {
                if (!oppMoves.isEmpty()) code = oppMoves.remove(0);
            }
            if (code != null) act(opp, code);
        }
    }

    /** Scrolls the board after a put just far enough that the tile put is on the screen. */
    private void showPut() {
        board.isOn_PutScroll = false;
        // End 5 is the first tile, so the view goes back to center.
        if (board.putDir == 5) {
            viewX = viewY = 0;
            return;
        }
        DominoBlock put = end(board.putDir).prevBlock;
        float x = BOARD_X + viewX + put.x, y = BOARD_Y + viewY + put.y;
        // Keeps the put tile within x 40 to 440 and y 170 to 580. A tile at x = 470 moves the view
        // 30 units left; one already inside leaves it alone.
        viewX += Math.max(0, 40 - x) - Math.max(0, x - 440);
        viewY += Math.max(0, 170 - y) - Math.max(0, y - 580);
    }

    /** The opponent's move from the relay; played in order on the GL thread. */
    public void onOpponentPutStone(int iInfo) {
        synchronized (oppMoves) {
            oppMoves.add(iInfo);
        }
    }

    /** Plays a move: tile*10+end to put (end 5 for the first tile), DRAW or PASS. */
    void act(Hand hand, int code) {
        Hand other = hand == board.iHand ? board.oppHand : board.iHand;
        if (code == DRAW) {
            // When iTakeDomino returns false, nothing else happens: no sound, no relay, no
            // scoring.
            if (!board.iTakeDomino(hand)) return;
            GameAssets.playSound(2);
        } else if (code == PASS) {
            if (!hand.iTun) return;
            board.iShowingPass = (byte) (hand == board.iHand ? 1 : 2);
            // other.myTun(hand) is called and the clock restarts at 30 s. The pass counts toward a
            // blocked round.
            other.myTun(hand);
            board.fTimeLeft = 30f;
            iPassCount++;
            GameAssets.playSound(13);
        } else {
            int id = code / 10, dir = code % 10;
            // A stale code, one that is out of turn or names a tile past the hand's end, is
            // ignored.
            if (!hand.iTun || id >= hand.iBlockCount) return;
            board.putBoard(id, dir);
            iPassCount = 0;
            GameAssets.playSound(10);
        }
        iSelected = -1;
        // Only my own moves in a real online game are relayed, carrying the same code that act was
        // given.
        if (hand == board.iHand && g_iGameMode == 2 && !g_bAIOnlineMode) {
            g_iInfoToSend2 = code;
            g_iInfoToSend = 1;
        }
        afterMove();
    }

    /** Ends the game or the round when a side won, a hand is empty or both sides passed. */
    private void afterMove() {
        Hand mine = board.iHand, opp = board.oppHand;
        if (mine.iWin || opp.iWin) {
            endGame();
            return;
        }
        // Play goes on unless a hand went out (iDomino) or two passes came in a row.
        if (!mine.iDomino && !opp.iDomino && iPassCount < 2) return;
        int myPips = mine.pips(), oppPips = opp.pips();
        boolean blocked = !mine.iDomino && !opp.iDomino;
        // A blocked round with equal pips scores nothing, and the host starts the next round.
        if (blocked && myPips == oppPips) {
            bNextRoundMine = board.bHost;
        } else {
            bNextRoundMine = mine.iDomino || (blocked && myPips < oppPips);
            int points = roundToFive(bNextRoundMine ? oppPips : myPips);
            if (bNextRoundMine) board.iScore += points;
            else board.oppScore += points;
            board.iPickPoint = points;
            board.iShowing_PickPoint = (byte) (bNextRoundMine ? 1 : 2);
        }
        if (board.iScore >= board.iWinScore) mine.iWin = true;
        if (board.oppScore >= board.iWinScore) opp.iWin = true;
        // The 2.5 s pause lets the result show before nextRound or endGame.
        fRoundEnd = 2.5f;
    }

    static int roundToFive(int pips) {
        // Rounds to the nearest five, halves upward: 12 → 10, 13 → 15, 2 → 0.
        return (pips + 2) / 5 * 5;
    }

    private void nextRound() {
        if (board.iHand.iWin || board.oppHand.iWin) {
            endGame();
            return;
        }
        board.resetGame(bNextRoundMine);
        newGame();
    }

    private void endGame() {
        boolean won = board.iHand.iWin;
        // Offline games show mode 3; online ones go through onMultiFinished for rating and stats.
        if (g_iGameMode == 1) {
            strResult = won ? "You won!" : "You lost";
            GameAssets.playSound(won ? 4 : 5);
            changeGameMode(3);
        } else onMultiFinished(won ? 3 : 2);
    }

    /**
     * The computer's move: the tile and end that score the most, else the playable tile with the
     * most pips; with nothing to play it draws, and with an empty boneyard it passes.
     */
    int computerChoice(Hand hand) {
        int best = -1, bestValue = -1;
        for (int id = 0; id < hand.iBlockCount; id++) {
            if (!hand.iAddBlockIDX[id]) continue;
            DominoBlock t = hand.blocks[id];
            // Before the first tile, each playable tile is tried as the opening, end 5.
            List<Integer> dirs = started() ? fits(hand, id) : java.util.Collections.singletonList(5);
            for (int dir : dirs) {
                int total = totalAfter(t, dir);
                // A move that makes the count a positive multiple of five weighs 100 times that
                // count, so it beats any pip total. A 6-4 making 15 is worth 1510; a 5-5 making 12
                // is worth 10. With equal values, the first one found stays.
                int value = (total > 0 && total % 5 == 0 ? total : 0) * 100 + t.pips();
                if (value > bestValue) {
                    bestValue = value;
                    best = id * 10 + dir;
                }
            }
        }
        if (best >= 0) return best;
        // Nothing playable means draw while the boneyard has tiles, and pass once it is empty.
        return board.bBlockCount > 0 ? DRAW : PASS;
    }

    /** The open ends' count after tile t is put at dir, as DominoBoard.boardScore counts it. */
    private int totalAfter(DominoBlock t, int dir) {
        // The opening tile's count is its own pips.
        if (dir == 5) return t.pips();
        // Indexed by end number; slot 0 is unused.
        int[] bs = {0, board.bsRIGHT, board.bsLEFT, board.bsUP, board.bsDOWN};
        DominoBlock prev = end(dir).prevBlock;
        // The new open number is the half that did not match; a double matches either way with the
        // same result.
        int open = prev.iAddNum == t.upNum ? t.downNum : t.upNum;
        // A double at an end counts both halves.
        bs[dir] = t.iDouble ? open * 2 : open;
        if (board.centerDouble) {
            // right and left are true when that arm already has a tile or is getting this one.
            boolean right = dir == 1 || board.rightB.prevBlock != board.rBlock[0];
            boolean left = dir == 2 || board.leftB.prevBlock != board.lBlock[0];
            // a spinner counts through up and down until both of its sides have a tile
            if (right && left && board.upB.prevBlock == board.uBlock[0] && dir != 3) bs[3] = 0;
            if (right && left && board.downB.prevBlock == board.dBlock[0] && dir != 4) bs[4] = 0;
        }
        return bs[1] + bs[2] + bs[3] + bs[4];
    }

    // ------------------------------------------------------------------ online

    public void startOnlineGame(boolean bLocalFirst) {
        // Turning matching off here lets mode 5 go home if the game fails to start.
        g_bAutoMatching = false;
        board.bHost = bLocalFirst;
        board.init(true);
        // The opponent's name, rating and country are kept for the records list.
        board.notation = new Notation();
        board.notation.oppName = board.opp.cName;
        board.notation.oppRating = board.opp.iRating;
        board.notation.oppCountry = board.opp.iCountry;
        board.me.setRatingAcquired(0);
        changeGameMode(2);
        newGame();
        synchronized (oppMoves) {
            oppMoves.clear();
        }
        GameAssets.playSound(1);
        if (!board.bFriendlyMatch) {
            // leaving before the end counts as this loss, see SaveData.loadFromJson
            GameActivity.mSaveGame.iMinusRating = -ratingChange(false);
            g_bNeedBackUpNow = true;
        }
    }

    /** Elo in tenths of a point: 400 points of difference make a win ten times likelier. */
    int ratingChange(boolean bWin) {
        // Ratings are in tenths, so 4000 is 400 points. With me at 14000 and the opponent at
        // 15000: 10^0.25 ≈ 1.778, so expected ≈ 0.36. A win gives round(320 × 0.64) = 205, that is
        // +20.5 points, out of a full swing of 32.
        double expected = 1 / (1 + Math.pow(10, (board.opp.iRating - GameActivity.mSaveGame.iGetRating()) / 4000.0));
        return (int) Math.round(320 * ((bWin ? 1 : 0) - expected));
    }

    /** The end of an online game: 3 when I won, 2 when I lost. */
    public void onMultiFinished(int iReason) {
        // Outside mode 2 a call does nothing, so a second report after the result screen shows
        // records nothing more.
        if (g_iGameMode != 2) return;
        boolean bWin = iReason == 3;
        board.iHand.iWin = bWin;
        board.oppHand.iWin = !bWin;
        strResult = bWin ? "You won!" : "You lost";
        GameAssets.playSound(bWin ? 4 : 5);
        changeGameMode(4);
        // State 6 is one of the room states that resultLayout takes as allowing a rematch.
        gameState = 6;
        // Friendly matches leave the rating, stats and history untouched.
        if (board.bFriendlyMatch) return;

        SaveData save = GameActivity.mSaveGame;
        int change = ratingChange(bWin);
        // The game is finished, so the pending leave penalty no longer applies.
        save.iMinusRating = 0;
        if (bWin) {
            save.iWin++;
            // A positive streak counts wins and a negative one losses; a switch restarts it at 1
            // or -1.
            save.iStreak = save.iStreak > 0 ? save.iStreak + 1 : 1;
            save.pushLastResult(1);
        } else {
            save.iLose++;
            save.iStreak = save.iStreak < 0 ? save.iStreak - 1 : -1;
            save.pushLastResult(3);
        }
        if (save.iStreak > save.iBestStreak) save.iBestStreak = save.iStreak;
        save.iRating += change;
        board.notation.iWin = bWin ? 1 : 0;
        save.pushNotation(board.notation);
        convertFromSaveGameToMe();
        board.me.setRatingAcquired(change);
        g_strSubmitHighScore = Integer.toString(board.me.iCountry);
        g_lSubmitHighScore = save.iGetRating();
        g_bUnlockAchievement = true;
        g_bSendMyInfo = true;
        g_bNeedBackUpNow = true;
        // Asks for a rating after the first online win ever.
        if (bWin && save.iWin == 1) g_bGoToRate = true;
    }

    public void convertFromSaveGameToMe() {
        SaveData save = GameActivity.mSaveGame;
        PlayerStats me = board.me;
        me.cName = GameActivity.myName;
        me.iRating = save.iGetRating();
        me.iWin = save.iWin;
        me.iLose = save.iLose;
        me.iDraw = save.iDraw;
        me.iStreak = save.iStreak;
        // The last-ten counts are rebuilt from iLastStats, using the result codes recordsLayout
        // uses.
        me.iLastWin = me.iLastLose = me.iLastDraw = 0;
        for (int r : save.iLastStats) {
            if (r == 1) me.iLastWin++;
            else if (r == 2) me.iLastDraw++;
            else if (r == 3) me.iLastLose++;
        }
        me.iCountry = countryIndex(g_strCountry);
        if (GameAssets.gpMyRank != null) me.iRank = GameAssets.gpMyRank.rank;
        me.setDisplayString(game.getResources());
    }

    static int countryIndex(String code) {
        // Unknown, missing or malformed codes all give index 0.
        if (code == null || code.length() != 2) return 0;
        for (int i = 0; i < COUNTRIES.length(); i += 2)
            if (COUNTRIES.regionMatches(true, i, code, 0, 2)) return i / 2;
        return 0;
    }

    // ------------------------------------------------------------------ drawing helpers

    private static String points(long tenths) {
        // Tenths as one decimal: 1234 gives "123.4".
        return (tenths / 10) + "." + Math.abs(tenths % 10);
    }

    private void sprite(TextureRegion region, float x, float y, float w, float h) {
        sprite(region, x, y, w, h, 0);
    }

    private void sprite(TextureRegion region, float x, float y, float w, float h, float angle) {
        // Regions whose texture has not loaded are skipped.
        if (drawing && region != null && region.texture != null) batcher.drawSprite(x, y, w, h, angle, region);
    }

    /** Writes text centered on x, or from x, with its middle at y. */
    private void text(String str, float x, float y, float size, boolean centered) {
        if (!drawing || str == null || str.isEmpty()) return;
        shown.append(str).append('\n');
        // A centered string starts half its width left of x.
        font.drawText(batcher, str, centered ? x - font.width(str, size) / 2 : x, y, size);
    }

    private boolean button(float x, float y, float w, float h, String label) {
        return button(x, y, w, h, GameAssets.sprUI[4], label);
    }

    /** Draws a control, or tells whether the tap being handled hit it. */
    private boolean button(float x, float y, float w, float h, TextureRegion region, String label) {
        // The drawing pass draws the control and never reports a press.
        if (drawing) {
            sprite(region, x, y, w, h);
            if (!label.isEmpty()) {
                batcher.setColor(0, 0, 0, 1);
                // Label size is half the height, capped at 32.
                text(label, x, y, Math.min(h * 0.5f, 32), true);
                batcher.setColor(1, 1, 1, 1);
            }
            return false;
        }
        // Both hit passes walk the same layout, so a control gets the same number in each, and
        // only the number probing recorded returns true.
        control++;
        if (probing && Math.abs(tapX - x) <= w / 2 && Math.abs(tapY - y) <= h / 2) topControl = control;
        return tapped && control == topControl;
    }
}
