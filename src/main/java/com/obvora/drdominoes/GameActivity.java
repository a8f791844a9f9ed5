/*
 * Hosts the game screen and does the platform work around it. A main-thread poll, CheckAd, runs
 * every 300 ms. It clears one-shot request flags on the game screen and turns them into sign-in,
 * leaderboard, save, ad, dialog and matchmaking calls. It alone refreshes curTime, the clock that
 * every throttle here uses. Online matches use Firebase Realtime Database: a creator advertises a
 * room under Waiting, a joiner claims it by transaction, and both exchange space-separated text
 * messages through the room's ToCreator and ToJoiner nodes. Saves are kept in preferences and in
 * Firestore, and the two copies are merged after Play Games sign-in.
 */
package com.obvora.drdominoes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obvora.drdominoes.tool.AdListener;
import com.obvora.drdominoes.tool.LeaderboardTab;
import com.obvora.drdominoes.tool.PlayerRank;
import com.obvora.drdominoes.tool.PublicLeaderboardCallbacks;
import com.obvora.framework.Screen;
import com.obvora.framework.impl.FrameworkActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends FrameworkActivity {

    final static String TAG = "GameActivity";

    /**
     * Build number sent to the peer in R messages and compared with the iAppVersion remote-config
     * value; a lower local value blocks matchmaking and opens the store instead.
     */
    public static int verCode = 25;

    /**
     * Shared by every random choice in this class: fake AI opponents, game seeds and the delay
     * before the AI fallback.
     */
    public static final Random rand = new Random();
    /**
     * Drawn once per process, so it lies in 1..9999 and keeps that value until the process ends.
     */
    public static final int ratingOffset = (rand.nextInt(9999) + 1);

    /**
     * Single save slot read across the app; loadLocal and processStateLoaded replace the object
     * rather than edit it, so code should read this field afresh instead of holding on to an old
     * reference.
     */
    public static SaveData mSaveGame = new SaveData();
    /**
     * Set once the cloud copy has been read, found absent or found unparsable; saveToCloud refuses
     * to write before then, so a device does not overwrite a cloud save it has not merged yet.
     */
    public static boolean mAlreadyLoadedState = false;

    public static boolean bDebug = false;
    /**
     * True from onPause or onStop until onStart or onResume; CheckAd uses it to keep running the
     * match clock down while the app is in the background.
     */
    public static boolean bPauseOrStop = false;

    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set only inside onConnected after the current player loads, and never cleared in this class;
     * isSignedIn just returns it.
     */
    public static boolean bSignedIn = false;

    /**
     * Both defaults are replaced by the Play Games display name and player ID on sign-in; the
     * default id has fewer than five characters, so the cloud, leaderboard and matchmaking methods
     * that check the ID length skip until then.
     */
    public static String myName = "Player";
    public static String myID = "id";

    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * Minimum build allowed online; starts at verCode and is raised to the iAppVersion
     * remote-config value once the fetch succeeds.
     */
    private int iFBAppVersion;
    /**
     * These timestamps are in ms taken from curTime; each one is compared with curTime by the
     * method whose request it throttles.
     */
    private long lastLoadMoreHighScoreTime;
    long lastCloudSaveTime;
    private long lastAutoMatchCreateTime;
    private long lastPingSentTime;
    private long lastPingReceivedTime;
    private long lastshowInterstitialTime;
    private long lastRefreshHighScoreTime;
    private long lastInterRequestTime;

    /**
     * True once the banner view has been added to the layout; after that CheckAd only toggles its
     * visibility.
     */
    boolean bAdmobAttached = false;
    /**
     * True while a peer is known to be connected. The joiner sets it on winning a room and the
     * creator sets it on receiving S. sendMessage drops messages while it is false, and CheckAd
     * only pings and watches for timeouts while it is true.
     */
    boolean mMultiPlayer = false;

    /**
     * Clock for every throttle in the class, refreshed only at the start of CheckAd, so elapsed
     * times measured elsewhere can lag real time by up to one poll.
     */
    private long curTime = System.currentTimeMillis();

    /**
     * Server clock offset in ms from .info/serverTimeOffset, added to local time when stamping a
     * new room.
     */
    private int iBiasedTime = 0;
    /**
     * Counts interstitial reloads made during multiplayer; it resets to 0 when an ad loads, and
     * CheckAd stops retrying at 10.
     */
    private int iInterRetry = 0;

    /**
     * Side of the room this client is on: the creator reads ToCreator and writes ToJoiner, the
     * joiner does the reverse, and only the creator may start a game.
     */
    boolean bCreator = false;
    /**
     * Set for private channel games (100..999); such games skip the disconnect rule in
     * onDisconnected and are cancelled, not left waiting, on a build mismatch.
     */
    boolean bFriendlyMatch = false;

    /**
     * Set when .info/connected reports false and cleared by startOnlineGame; onDisconnected reads
     * it to tell whether this device lost its own connection.
     */
    boolean bDisconnectedOnGame = false;
    private FirebaseFirestore db;

    FirebaseDatabase database;

    FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Writes the score to two places. The Firestore part merges name, record, country, rating, a
     * server timestamp and an incremented count into Leaderboards/<myID>; it needs a myID longer
     * than five characters and a board. The Play Games part uses g_strSubmitHighScore as the score
     * tag and clears it after either kind of submit.
     */
    public void SubmitHighScore(long lNewScore) {
        if (myID != null) {
            if (db != null) {
                if ((mygame != null) && (myID.length() > 5)) {
                    if(mygame.board != null)
                    {
                        //Add user
                        Map<String, Object> user = new HashMap<>();
                        user.put("name", myName);
                        user.put("win", mSaveGame.iWin);
                        user.put("lose", mSaveGame.iLose);
                        user.put("country",mygame.board.me.iCountry);
                        user.put("score", mSaveGame.iGetRating());
                        user.put("timestamp", FieldValue.serverTimestamp());
                        // The increment is applied on the server to whatever count the document
                        // already holds, and the merge keeps fields not listed here.
                        user.put("count", FieldValue.increment(1L));

                        db.collection("Leaderboards")
                                .document(myID)
                                .set(user, SetOptions.merge());
                    }

                }
            }
        }
        // The Play Games part runs even when the Firestore part was skipped.
        if (mygame == null) return;
        if (isSignedIn()) {
            if (GameAssets.gpMyRank != null) {
                // if rank decreases
                if (GameAssets.gpMyRank.score > lNewScore) {
                    // When the new score is below the cached best, it is submitted without a
                    // callback and the cached rank is left as it is.
                    mLeaderboardsClient.submitScore(
                            getString(R.string.leaderboard), lNewScore,
                            mygame.g_strSubmitHighScore);
                    mygame.g_strSubmitHighScore = "";
                    return;
                }
            }
            // if not have record or rank increases
            mLeaderboardsClient.submitScoreImmediate(
                    getString(R.string.leaderboard), lNewScore,
                    mygame.g_strSubmitHighScore)
                    .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                        @Override
                        public void onSuccess(ScoreSubmissionData result) {
                            // After the immediate submit succeeds, this reloads the player's
                            // all-time public entry so mPlayerScoreResultCallback can refresh the
                            // cached rank and show the rank-change toast.
                            mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(
                                            getString(R.string.leaderboard),
                                            LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                            LeaderboardVariant.COLLECTION_PUBLIC)
                                    .addOnSuccessListener(mPlayerScoreResultCallback);
                        }
                    });
            mygame.g_strSubmitHighScore = "";
        }
    }

    /**
     * Copies a loaded leaderboard entry into GameAssets.gpMyRank and the board's rank, but only
     * when the holder's ID equals myID ignoring case. When the new rank is positive and a smaller
     * number than the old one, for example 120 to 95, the toast is given both numbers.
     */
    private OnSuccessListener<AnnotatedData<LeaderboardScore>> mPlayerScoreResultCallback = new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
        @Override
        public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScore) {
            LeaderboardScore score = leaderboardScore.get();
            if (score == null) {
                return;
            }
            // if it's current player
            if(score.getScoreHolder().getPlayerId().equalsIgnoreCase(myID))
            {
                int newRank = (int)score.getRank();
                if (GameAssets.gpMyRank == null) GameAssets.gpMyRank = new PlayerRank();

                PlayerRank player = GameAssets.gpMyRank;
                // Read before setData overwrites it, so the old rank is still available for the
                // comparison below.
                int oldRank = player.rank;
                player.setData(score.getScoreHolderDisplayName(),
                        score.getScoreTag(), score.getRawScore(),newRank);

                if(mygame != null)if(mygame.board != null)mygame.board.me.iRank = newRank;

                // if the rank number got smaller
                if(newRank > 0) if(oldRank > newRank)
                {
                    if(mygame != null)if(mygame.toast != null)
                        mygame.toast.generate(oldRank,newRank);
                }
            }
        }
    };

    /**
     * Lets the leaderboard tab recompute its row limit; does nothing before the game screen or its
     * tab exists.
     */
    public void onLeaderboardLoaded() {
        if (mygame != null) {
            LeaderboardTab tab = mygame.tabinfoLeaderboard;
            if(tab != null) tab.refreshMaxIndex();
        }
    }

    /**
     * Receives the results of loadTopScores and loadMoreScores. Its bConnecting flag is set before
     * each load here and checked first, so no new load starts while it stays set.
     */
    PublicLeaderboardCallbacks mPublic = null;

    /**
     * Returns true on a mismatch: when the package name is null, is not 23 characters long, lacks
     * the expected letter at any of the six checked positions, or reading it throws. CheckAd
     * closes the activity when this returns true.
     */
    boolean verifyPackageName(){
        try{
            String strName = getPackageName();
            if(strName == null) return true;
            if(strName.length() != 23) return true;
            if(strName.charAt(6) != 's') return true;
            if(strName.charAt(8) != 'n') return true;
            if(strName.charAt(10) != 'h') return true;
            if(strName.charAt(13) != 'd') return true;
            if(strName.charAt(15) != 'd') return true;
            if(strName.charAt(18) != 'i') return true;
        }catch(Exception e){
            return true;
        }
        return false;
    }

    /**
     * Request code for the achievements screen; no result for it is handled in this class.
     */
    static final int RC_UNUSED = 5001;

    /**
     * Opens the Play Games achievements screen, or starts sign-in instead when not signed in;
     * after signing in the user must ask again.
     */
    public void ShowAchievements()
    {
        if (!isSignedIn()) {
            startUserInitiatedSignIn();
            return;
        }
        mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // Launch failures are swallowed so a missing handler cannot break the poll that
                // called this.
                try {
                    startActivityForResult(intent, RC_UNUSED);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Both clients are created in onConnected just before bSignedIn can become true, so callers
     * that check isSignedIn first never see them null.
     */
    private AchievementsClient mAchievementsClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;

    private boolean isSignedIn(){
        return bSignedIn;
    }

    /**
     * Fetches the next 25 entries after the buffer that an earlier top-scores load left in
     * mPublic. It needs a buffer, a client, no load in progress and more than 3 s since the last
     * such request.
     */
    private void loadMoreLeaderboard()
    {
        if(!isSignedIn())return;
        if(mPublic.scorebuffer != null)
        if(mLeaderboardsClient != null)if(!mPublic.bConnecting)if(curTime - lastLoadMoreHighScoreTime > 3000l)
        {
            lastLoadMoreHighScoreTime = curTime;
            mPublic.bConnecting = true;
            mLeaderboardsClient
                    .loadMoreScores(
                            mPublic.scorebuffer,
                            25,
                            LeaderboardVariant.PAGE_DIRECTION_NEXT)
                    .addOnSuccessListener(mPublic);
        }
    }

    /**
     * CheckAd reads its bHasAd to decide when the banner can be attached.
     */
    public static AdListener adlistener;

    /**
     * Runs after Play Games reports the user authenticated, at startup or after
     * startUserInitiatedSignIn. Only when the current player loads does it mark the user signed
     * in, adopt the player's name and ID, pull the cloud save, fetch the player's rank if none is
     * cached, and load the top 10 scores.
     */
    private void onConnected() {
        mAchievementsClient = PlayGames.getAchievementsClient(this);
        mLeaderboardsClient = PlayGames.getLeaderboardsClient(this);

        PlayGames.getPlayersClient(this).getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if(task.isSuccessful())
                        {
                            Player player = task.getResult();
                            if(player != null)
                            {
                                bSignedIn = true;

                                myName = player.getDisplayName();
                                myID = player.getPlayerId();

                                // Must follow the myID assignment, because loadFromCloud reads
                                // Users/<myID>.
                                loadFromCloud();

                                if(mygame != null)if(mygame.board != null) mygame.board.me.cName = myName;

                                if (GameAssets.gpMyRank == null) {
                                    if (mLeaderboardsClient != null) {
                                        mLeaderboardsClient
                                                .loadCurrentPlayerLeaderboardScore(
                                                        getString(R.string.leaderboard),
                                                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                                        LeaderboardVariant.COLLECTION_PUBLIC)
                                                .addOnSuccessListener(mPlayerScoreResultCallback);

                                    }
                                }

                                if(mPublic != null)
                                {
                                    if(mLeaderboardsClient != null)
                                    {
                                        mPublic.bConnecting = true;
                                        mLeaderboardsClient
                                                .loadTopScores(getString(R.string.leaderboard),
                                                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                                        LeaderboardVariant.COLLECTION_PUBLIC, 10)
                                                .addOnSuccessListener(mPublic);
                                    }
                                }
                            }

                        }
                    }
                });
    }

    /**
     * Initialises Firebase and builds the listeners used later. The message and room listeners are
     * attached only when a room is created or joined. The connection and time-offset listeners are
     * attached here and removed in onDestroy. Remote config is fetched once to learn the minimum
     * build.
     */
    private void createFireBase(){

        FirebaseApp.initializeApp(this);

        db = FirebaseFirestore.getInstance();
        database = FirebaseDatabase.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Called once for each message child in this side's inbox, including children already
        // present when the listener attaches. Each message is handled and then deleted. If
        // handling throws, the catch skips the deletion.
        mListenerMessage = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // Events arriving after leaveRoom cleared room are ignored.
                if(room == null)return;
                try{
                    String str = snapshot.getValue(String.class);
                    onRealTimeMessageReceived(str);
                    // remove the handled message
                    String strName = snapshot.getKey();
                    if(strName != null)
                    {
                        // The node is ToCreator for the creator and ToJoiner for the joiner, the
                        // same one the listener was attached to.
                        if(room != null)
                            room.child(bCreator ? "ToCreator" : "ToJoiner")
                            .child(strName).removeValue();
                    }
                }catch(Exception e){
                    if (bDebug) Log.e(TAG, "Exception onChildAdded.");
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        // Watches the room's Live field. A null value means the whole room node was deleted, which
        // the other side does in leaveRoom, so it is treated as the opponent leaving.
        mListenerRoom = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() == null) {
                    onOpponentLeft();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        // A false value marks that this device lost its connection; a missing value throws on
        // unboxing and is ignored.
        mListenerConnected = FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try{
                    boolean bConnected = snapshot.getValue(Boolean.class);
                    if(!bConnected)
                    {
                        bDisconnectedOnGame = true;
                    }
                }
                catch (Exception e){}
            }
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        // Keeps the estimated server clock offset so that room timestamps follow server time
        // rather than the device clock.
        mListenerTimeOffset = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    double offset = snapshot.getValue(Double.class);
                    iBiasedTime = (int)offset;
                    if (bDebug) Log.e(TAG, "iBiasedTime : " + iBiasedTime);
                }catch (Exception e){}
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        // If the fetch fails, iFBAppVersion stays at verCode and no version gate applies.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            iFBAppVersion = (int) mFirebaseRemoteConfig.getLong("iAppVersion");
                        }
                    }
                });
    }

    /**
     * Replaces mSaveGame with the copy stored under the key game in this activity's preferences.
     */
    public void loadLocal() {
        SharedPreferences pref = getPreferences(0);
        mSaveGame = new SaveData(pref, "game");
    }

    /**
     * Merges a save read from the cloud with the local one. The cloud copy wins when the local
     * save belongs to another player ID, when the cloud has more resets, or, with equal resets,
     * when it has more games. For example, local 1 reset and 50 games against cloud 1 reset and 60
     * games takes the cloud copy. Local sound settings are kept, myID is stamped on the result,
     * and mAlreadyLoadedState is set even for null or unparsable data.
     */
    private void processStateLoaded(String strData) {

        // if newly saved game is found
        if (strData == null) {
            mAlreadyLoadedState = true;
            return;
        }
        if (bDebug) Log.e(TAG, "OnStateLoaded OK");
        SaveData other = null;
        try {
            other = new SaveData(strData);
        } catch (Exception ex) {
            if (bDebug) Log.e(TAG, "OnStateLoaded Error");
            mAlreadyLoadedState = true;
            return;
        }
        int serverGameCount = other.getGameCount();
        int myGameCount = mSaveGame.getGameCount();

        // sound settings stay local
        other.musicDisabled = mSaveGame.musicDisabled;
        other.soundDisabled = mSaveGame.soundDisabled;

        boolean bOtherWin = false;
        boolean bIDMatched = false;
        // A null local ID counts as a mismatch, so a save with no ID yet takes the cloud copy.
        if (mSaveGame.myID != null) if (mSaveGame.myID.equals(myID)) {
            bIDMatched = true;
        }
        if (!bIDMatched) {
            bOtherWin = true;
        } else if (other.iReset > mSaveGame.iReset) {
            bOtherWin = true;
        } else if (other.iReset == mSaveGame.iReset) {
            if (serverGameCount > myGameCount) {
                bOtherWin = true;
            }
        }

        if (bDebug) Log.e(TAG, "Server win : " + bOtherWin);

        if (bOtherWin) {
            mSaveGame = other;
            mSaveGame.myID = myID;
            if (mygame != null) mygame.convertFromSaveGameToMe();
            // The adopted copy is written to preferences at once, so a restart does not bring back
            // the older local save.
            saveLocal();
        } else {
            mSaveGame.myID = myID;
        }

        mAlreadyLoadedState = true;
    }

    private void saveLocal() {
        SharedPreferences pref = getPreferences(0);
        mSaveGame.save(pref, "game");
    }

    public void saveSetting() {
        saveSetting(false);
    }

    /**
     * Always saves locally. It also saves to Firestore when signed in and either forced or more
     * than 40 s after the last cloud save; for example, a save 25 s after the previous cloud save
     * stays local only.
     */
    public void saveSetting(boolean bForeSave) {
        saveLocal();
        if (!isSignedIn()) return;
        if (bForeSave || ((curTime - 40000l) > lastCloudSaveTime)) {
            lastCloudSaveTime = curTime;
            saveToCloud();
        }
    }

    /**
     * Tells the first GL surface, which preloads assets, apart from later ones, which reload them.
     */
    boolean firstTimeCreate = true;
    GameScreen mygame = null;
    private AdView gadView = null;
    private InterstitialAd interstitial = null;

    /**
     * The order matters here. The local save is loaded before any sign-in can start a cloud merge.
     * mPublic exists before onConnected may load top scores. Both runnables are built before the
     * first poll runs one second later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until remote config answers, the required build equals this build, so matchmaking is
        // allowed.
        iFBAppVersion = verCode;

        mAlreadyLoadedState = false;
        createFireBase();
        GameAssets.init();
        // 초기화
        initAds();
        loadLocal();
        mPublic = new PublicLeaderboardCallbacks(this);
        PlayGamesSdk.initialize(this);
        // This is only a silent check; the interactive sign-in prompt is left to CheckAd once the
        // main menu has been shown.
        PlayGames.getGamesSignInClient(this).isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() &&
                            isAuthenticatedTask.getResult().isAuthenticated());
            if (isAuthenticated) {
                onConnected();
            }
        });

        checkAdTask = new Runnable() {
            @Override
            public void run() {
                GameActivity.this.CheckAd();
            }
        };

        // Posted to the UI thread by onDrawFrame; it reads g_iInfoToSend2 when it runs, not when
        // it is posted.
        rSender = new Runnable() {
            @Override
            public void run() {
                if(mygame != null)sendMove(mygame.g_iInfoToSend2);
            }
        };

        // onCreate runs on the main thread, so this handler and every CheckAd run use the main
        // looper.
        handle = new Handler(Looper.myLooper());
        handle.postDelayed(checkAdTask, 1000);
    }

    /**
     * Moves the last interstitial time back by 120 s, so 120 s of the 150 s gap in
     * showInterstitial have already passed and the first interstitial can show 30 s after start.
     */
    private void initAds() {
        iInterRetry = 0;
        bAdmobAttached = false;
        lastshowInterstitialTime = curTime;
        lastshowInterstitialTime -= 4*30000l;
        new Thread(
                () ->
                        // Initialize the Google Mobile Ads SDK on a background thread.
                        MobileAds.initialize(this, initializationStatus -> {
                        }))
                .start();

        createAdmobView();
    }

    Handler handle;
    Runnable checkAdTask;
    Runnable rSender;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 2.625 gives 411.4, which the cast truncates to 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth =  (int)(widthPixels / density);

        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    // Returns true when no interstitial was shown.
    private boolean showInterstitial() {
        // With no ad loaded, this requests one at most every 30 s and reports that nothing was
        // shown, so the caller moves on at once.
        if (interstitial == null) {
            if ((curTime - lastInterRequestTime) > 30000) {
                requestNewInterstitial();
            }
            return true;
        }
        // No interstitial is shown while auto-matching or within 150 s of the last one shown; in
        // those cases the caller changes mode itself.
        if ((mygame != null) && mygame.g_bAutoMatching) return true;
        if ((curTime - lastshowInterstitialTime) < 150000) return true;
        // The mode change then comes from fullScreenContentCallback, when the ad shows or fails to
        // show.
        interstitial.show(this);
        return false;
    }

    /**
     * Main-thread poll: the first run is 1 s after onCreate, then every 300 ms until the activity
     * finishes. It refreshes curTime and clears each one-shot flag on mygame before acting on it,
     * so a flag set again during the action is handled on a later poll. It also drives pings,
     * timeouts, the AI fallback, auto-match expiry and the banner.
     */
    public void CheckAd() {
        curTime = System.currentTimeMillis();
        if (mygame != null) {
            if (mygame.g_bShowMoreApps) {
                mygame.g_bShowMoreApps = false;
                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                } catch (Exception e) {
                    if(bDebug) Log.e("GameActivity","Exception on more apps dialog.");
                }
            }

            if (mygame.g_bShowAchievements) {
                mygame.g_bShowAchievements = false;
                ShowAchievements();
            }

            if (mygame.g_bLoadMoreLeaderboard) {
                mygame.g_bLoadMoreLeaderboard = false;
                loadMoreLeaderboard();
            }

            if (mygame.g_bStartOnlineMatch) {
                mygame.g_bStartOnlineMatch = false;

                // When not signed in, the request becomes a sign-in prompt and is not retried
                // afterwards.
                if (!bSignedIn) {
                    startUserInitiatedSignIn();
                } else if ((mAlreadyLoadedState || mSaveGame.getGameCount() > 0 || mSaveGame.iReset > 0) && !myName.equalsIgnoreCase("Player")) {
                    mygame.convertFromSaveGameToMe();
                    mygame.g_fSandWatchTime = 0;
                    startQuickOnlineGame(0);
                }
            }

            if (mygame.g_bSendGameOver) {
                byte reason = (byte)mygame.g_iGameOverReason;
                mygame.g_iGameOverReason = 0;
                mygame.g_bSendGameOver = false;
                sendGameOver(reason);
            }

            if (mygame.g_bWantToRematch) {
                mygame.g_bWantToRematch = false;
                sendRequestRematch();
            }

            if (mygame.g_bSendMyInfo) {
                mygame.g_bSendMyInfo = false;
                sendMyInfo();
            }

            // A value of 0 or less means there is nothing to submit.
            if (mygame.g_lSubmitHighScore > 0) {
                long score = mygame.g_lSubmitHighScore;
                mygame.g_lSubmitHighScore = 0;
                SubmitHighScore(score);
            }

            if (mygame.g_bCancelAutomatch) {
                mygame.g_bCancelAutomatch = false;
                leaveRoom();
            }

            if (mygame.g_bWantToSignOut) {
                mygame.g_bWantToSignOut = false;
                leaveRoom();
            }

            if (mygame.g_bWantToSignIn) {
                mygame.g_bWantToSignIn = false;
                startUserInitiatedSignIn();
            }

            if (mygame.g_iEmoticonToSend > 0) {
                byte i = mygame.g_iEmoticonToSend;
                mygame.g_iEmoticonToSend = 0;
                sendEmoticon(i);
            }

            if (mygame.g_bWantToExit) {
                mygame.g_bWantToExit = false;
                // Mode 4 leaves the room before exiting. Mode 6 is then entered directly unless an
                // interstitial was shown, in which case the ad callbacks switch to mode 6.
                if (mygame.g_iGameMode == 4)
                    leaveRoom();
                if (showInterstitial()) mygame.changeGameMode(6); // if no inter ad
            }

            if (mygame.g_bNeedToSignInAfterInitApp) {
                // wait 0.3 seconds after entering main menu
                if (mygame.g_iGameMode == 6 && (mygame.g_fModeTime > 0.3f)) {
                    mygame.g_bNeedToSignInAfterInitApp = false;
                    // A package-name mismatch closes the app instead of prompting sign-in.
                    if (verifyPackageName()) {
                        finish();
                    } else if (!bSignedIn) {
                        startUserInitiatedSignIn();
                    }
                }
            }

            if (mygame.g_bWantToRefreshHighScore) {
                mygame.g_bWantToRefreshHighScore = false;
                refreshHighScore();
            }

            if (mygame.g_bWantToRate) {
                mygame.g_bWantToRate = false;
                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id="
                                    + getPackageName()));
                    startActivity(intent); // Start the Activity
                } catch (Exception e) {
                    if(bDebug) Log.e("GameActivity","Exception on rate Dialog.");
                }
            }

            if (mygame.g_bWantToChannel) {
                mygame.g_bWantToChannel = false;
                if (bSignedIn)
                    dialogChannel();
                else
                    startUserInitiatedSignIn();
            }

            // A forced backup skips the 40 s cloud throttle; the plain backup below keeps it.
            if (mygame.g_bNeedBackUpNow) {
                mygame.g_bNeedBackUpNow = false;
                saveSetting(true);
            }

            if (mygame.g_bUnlockAchievement) {
                mygame.g_bUnlockAchievement = false;
                unlockAchievements();
            }

            if (mygame.g_bNeedBackUp) {
                mygame.g_bNeedBackUp = false;
                saveSetting();
            }

            if (mygame.g_bWantToFinish) {
                mygame.g_bWantToFinish = false;
                finish();
            }

            if (mygame.g_bWantToReset) {
                mygame.g_bWantToReset = false;

                // Reset is offered only while signed in, after the cloud save has been merged,
                // with a rating under 10000 and fewer than three resets used.
                if (bSignedIn && mSaveGame.iGetRating() < 10000 && mSaveGame.iReset < 3 && mAlreadyLoadedState) {
                    dialogReset();
                }
            }

            if (mygame.g_bGoToRate) {
                mygame.g_bGoToRate = false;
                dialogRate();
            }

            // While in the background in mode 2, the match clock keeps running. Each 300 ms poll
            // takes 0.3 from fTimeLeft, and once it drops below zero this side sends game over
            // with reason 3 and finishes with 2.
            if (GameActivity.bPauseOrStop) {
                if (mygame.g_iGameMode == 2) {
                    if (mygame.board != null) {
                        mygame.board.fTimeLeft -= 0.3f;
                        if (mygame.board.fTimeLeft < 0) {
                            sendGameOver((byte) 3);
                            mygame.onMultiFinished(2);
                        }
                    }
                }
            }

            // Any outgoing message resets lastPingSentTime, so a ping goes out only after 3 s with
            // nothing sent; 20 s with nothing received counts as a disconnect.
            if (mMultiPlayer) {
                if ((curTime - lastPingSentTime) > 3000) {
                    sendPing();
                }
                if ((curTime - lastPingReceivedTime) > 20000) {
                    onDisconnected();
                }

                // During multiplayer an interstitial is preloaded at most once a minute, and no
                // more than ten times before one loads.
                if ((curTime - lastInterRequestTime) > 60000) {
                    if ((iInterRetry < 10)
                            && (interstitial == null)) {
                        iInterRetry++;
                        requestNewInterstitial();
                    }
                }
            }

            // When no human opponent turns up, a public channel 0 search with a rating below 12000
            // switches to an AI match once the wait timer passes iNextMatchTimeAI, which is drawn
            // from 9 to 28 for each search.
            if ((mygame.g_bAutoMatching) &&
                    (mygame.g_fSandWatchTime > iNextMatchTimeAI)
                    && (iChannel == 0)
                    && (mSaveGame.iGetRating() < 12000)) {
                startOnlineGameAI();
            }

            // A search still open 40 s after it was created is abandoned through onOpponentLeft,
            // which starts a fresh search on channels below 100.
            if ((mygame.g_bAutoMatching) &&
                    ((curTime - lastAutoMatchCreateTime) > 40000)) {
                onOpponentLeft();
            }

            // The banner is added once: when an ad has loaded, loading state has reached 100, and
            // the mode is none of 1 to 4.
            if (!bAdmobAttached && (gadView != null) && (adlistener != null) && (mygame.g_iLoadingState >= 100)) {
                // if admob is ready
                if (adlistener.bHasAd) {
                    int iMode = mygame.g_iGameMode;
                    // if not playing
                    if ((iMode != 1) && (iMode != 2) && (iMode != 3) && (iMode != 4)) {
                        bAdmobAttached = true;

                        FrameLayout.LayoutParams adParams =
                                new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);

                        frameLayout.addView(gadView, adParams);

                        gadView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (bAdmobAttached) {
                // After attaching, the banner is hidden in modes 1 to 5 and shown in all others.
                int iMode = mygame.g_iGameMode;
                if ((iMode != 1) && (iMode != 2) && (iMode != 3) && (iMode != 4) && (iMode != 5)) {
                    ShowAd();
                } else {
                    HideAd();
                }
            }
        }

        // Rescheduling stops once the activity is finishing; onDestroy also removes any pending
        // run.
        if (!isFinishing()) handle.postDelayed(checkAdTask, 300);
    }

    /**
     * Resumes the banner only when it changes to visible, so repeated calls from the poll do
     * nothing.
     */
    public void ShowAd() {
        if (gadView != null) {
            if (gadView.getVisibility() != View.VISIBLE) {
                gadView.setVisibility(View.VISIBLE);
                gadView.resume();
            }
        }
    }

    /**
     * Back handling by mode: modes 6, 7, 9 and 10 leave any room and go to mode 11; modes 1, 2 and
     * 4 toggle the in-game menu; modes 0 and 11 close the activity. Any other mode returns to mode
     * 6, and leaving mode 5 first flags a search cancel.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) return;
        if (mygame == null) return;
        int iMode = mygame.g_iGameMode;
        if ((iMode == 6) ||
                (iMode == 7) ||
                (iMode == 9) ||
                (iMode == 10)) {
            leaveRoom();
            mygame.changeGameMode(11);
        } else if ((iMode == 2) ||
                (iMode == 4) ||
                (iMode == 1)) {
            mygame.toggleMenu();
        } else if ((iMode == 0) ||
                (iMode == 11)) {
            finish();
        } else {
            // The cancel flag copies g_bAutoMatching, so CheckAd leaves the room only when a
            // search is actually running.
            if (iMode == 5) mygame.g_bCancelAutomatch = mygame.g_bAutoMatching;
            mygame.changeGameMode(6);
        }
    }

    /**
     * Pauses the banner only when it changes to invisible, the counterpart of ShowAd.
     */
    public void HideAd() {
        if (gadView != null) {
            if (gadView.getVisibility() != View.INVISIBLE) {
                gadView.pause();
                gadView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the banner and starts loading it, creates the shared AdListener, and prepares the
     * full-screen callback given to every interstitial. Each interstitial is used once: on
     * dismissal or failure to show, it is dropped and a new one is requested.
     */
    public void createAdmobView() {
        gadView = new AdView(this);
        gadView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        gadView.setAdSize(getAdSize());

        adlistener = new AdListener();

        gadView.setAdListener(adlistener);

        gadView.setVisibility(View.VISIBLE);
        gadView.loadAd(new AdRequest.Builder().build());

        fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitial = null;
                        requestNewInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        if (mygame != null) mygame.changeGameMode(6);
                        interstitial = null;
                        requestNewInterstitial();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // Showing an ad also pauses music, moves to mode 6, and starts the 150 s
                        // gap before the next interstitial.
                        if (GameAssets.music != null) GameAssets.music.pause();
                        if (mygame != null) mygame.changeGameMode(6);

                        lastshowInterstitialTime = curTime;

                    }
                };
        // requestNewInterstitial does nothing while an ad is held, so the field is cleared first.
        interstitial = null;
        requestNewInterstitial();
    }


    /**
     * Dialogs are built on a ContextThemeWrapper with the platform dialog theme.
     */
    public AlertDialog.Builder makeDialog()
    {
        ContextThemeWrapper context = new ContextThemeWrapper(this,android.R.style.Theme_Dialog);
        return new AlertDialog.Builder(context);
    }

    /**
     * Only one interstitial is held at a time, so a request while one is loaded is skipped.
     * lastInterRequestTime is set before loading, so the 30 s and 60 s retry gaps count from the
     * request, not the result. Load failures get no callback here; the retry paths in
     * showInterstitial and CheckAd cover them.
     */
    public void requestNewInterstitial() {
        if (interstitial != null) return;

        lastInterRequestTime = curTime;

        InterstitialAd.load(
                this,
                getResources().getString(R.string.ad_inte_id),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitial = ad;
                        iInterRetry = 0;
                        interstitial.setImmersiveMode(true);
                        interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    }
                });
    }


    /**
     * Asks before resetting stats and shows the remaining resets as 3 minus iReset; for example, 2
     * after one reset.
     */
    private void dialogReset() {
        AlertDialog.Builder alertDialogBuilder = makeDialog();

        alertDialogBuilder
                .setMessage(
                        getString(R.string.AreYouSureToReset)
                                +"\n"+
                                (3-mSaveGame.iReset)
                                +
                                getString(R.string.TimesLeft))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();

                                // The conditions are checked again when OK is pressed, with a
                                // rating limit of 18000. A reset that goes through is pushed to
                                // the cloud at once.
                                if ((bSignedIn) &&
                                        (mSaveGame.iGetRating() < 18000) && (mSaveGame.iReset < 3) && (mAlreadyLoadedState)) {
                                    mSaveGame.reset();
                                    saveSetting(true);
                                    if (mygame != null) mygame.convertFromSaveGameToMe();
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(getString(R.string.ResetStats));
        alertDialog.show();
    }

    /**
     * Leaves any room first, then asks for a private channel number. Only exactly three digits
     * from 100 to 999 start a friendly search. For example, 099 has three characters but parses to
     * 99 and is rejected. Any rejected input shows the hint as a toast.
     */
    private void dialogChannel() {

        leaveRoom();

        final EditText textEdit = new EditText(this);
        AlertDialog.Builder alertDialogBuilder = makeDialog();
        alertDialogBuilder.setTitle(getString(R.string.PleaseInputTheChannelNumber));
        alertDialogBuilder.setMessage(getString(R.string.PleaseInputNumberBetween));
        textEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        alertDialogBuilder.setView(textEdit);
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int sumthin) {
                                String str = textEdit.getText().toString();
                                if ((str.length() == 3)) {
                                    int i = Integer.parseInt(str);
                                    if ((i > 99) && (i < 1000)) {
                                        mygame.convertFromSaveGameToMe();
                                        mygame.g_fSandWatchTime = 0;
                                        startQuickOnlineGame(i);
                                        return;
                                    }
                                }
                                try {
                                    Toast.makeText(getApplicationContext(), getString(R.string.PleaseInputNumberBetween), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {}
                            }
                        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        //create alert dialog
        Dialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Requests the soft keyboard for the number field once the dialog is shown.
                InputMethodManager mImm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if(mImm != null)mImm.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        alertDialog.show();

    }

    /**
     * Yes opens this package's store page through the market scheme; failures are logged only when
     * bDebug is set.
     */
    void dialogRate() {
        AlertDialog.Builder alertDialogBuilder = makeDialog();

        alertDialogBuilder
                .setTitle(
                        getString(R.string.RateUs))
                .setMessage(
                        getString(R.string.PleaseHelpUsToImprove))
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                try {
                                    Intent intent = new Intent("android.intent.action.VIEW",
                                            Uri.parse("market://details?id="
                                                    + getPackageName()));
                                    startActivity(intent); // Start the Activity
                                } catch (Exception e) {
                                    if(bDebug) Log.e("GameActivity","Exception on dialogRate.");
                                }
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Creates the game screen once and sets its country code: the SIM or network country first,
     * then the locale region. A region of kr, jp, tw or hk always wins. cn wins unless the
     * detected code is my; for example, SIM us with region CN gives cn, while SIM my with region
     * CN stays my.
     */
    @Override
    public Screen getStartScreen() {
        if (mygame == null) {
            mygame = new GameScreen(this);
            mygame.g_strCountry = getUserCountry();
            String region = Locale.getDefault().getCountry();
            if (mygame.g_strCountry == null) mygame.g_strCountry = region;
            if (region != null) {
                if (region.equalsIgnoreCase("kr")) mygame.g_strCountry = "kr";
                if (region.equalsIgnoreCase("jp")) mygame.g_strCountry = "jp";
                if (region.equalsIgnoreCase("tw")) mygame.g_strCountry = "tw";
                if (region.equalsIgnoreCase("hk")) mygame.g_strCountry = "hk";
                if (region.equalsIgnoreCase("cn")) {
                    if (mygame.g_strCountry == null) mygame.g_strCountry = "cn";
                    else if (!mygame.g_strCountry.equalsIgnoreCase("my")) mygame.g_strCountry = "cn";
                }
            }
            mygame.SetTouchListener(glView);
        }
        return mygame;
    }

    /**
     * Returns the lowercased two-letter country from the SIM, or from the network when the phone
     * is not CDMA. Returns null when neither gives two letters or the lookup throws.
     */
    public String getUserCountry() {
        try {
            final TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            if(tm==null) return null;

            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code
                return simCountry.toLowerCase(Locale.US);
            }
            else if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is unreliable on CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch(Exception e) {
            if(bDebug) Log.e("GameActivity","Exception on getUserCountry");
        }
        return null;
    }

    @Override
    public void onStart() {
        if(bDebug) Log.e(TAG, "onStart");
        super.onStart();
        bPauseOrStop = false;
    }

    /**
     * Reads Users/<myID> from Firestore and hands its game string to processStateLoaded. A
     * successful read marks the state loaded even when the document does not exist. A failed read
     * leaves mAlreadyLoadedState unchanged, which keeps saveToCloud blocked.
     */
    void loadFromCloud() {
        if (myID == null) return;
        if (myID.length() < 5) return;
        if (db == null) return;
        db.collection("Users")
                .document(myID)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document != null) {
                                if (document.exists()) {
                                    processStateLoaded(document.getString("game"));
                                }
                            } else {
                                if (bDebug) Log.e(TAG, "No such document");
                            }
                            mAlreadyLoadedState = true;
                        } else {
                            if (bDebug) Log.e(TAG, "get failed with ", task.getException());
                        }
                    }
                });
    }

    /**
     * Writes the serialized save to Users/<myID> without merge, so the document ends up holding
     * only this field. Skips when the save has no serialized string, before the cloud copy has
     * been merged, or when myID has fewer than five characters.
     */
    void saveToCloud() {
        if (mSaveGame == null) return;
        if (mSaveGame.strToString == null) return;
        if (!mAlreadyLoadedState) return;
        if (bDebug) Log.e(TAG, "saveToCloud");
        if (myID == null) return;
        if (myID.length() < 5) return;
        try {
            Map<String, Object> note = new HashMap<>();
            note.put("game", mSaveGame.strToString);
            db.collection("Users").
                    document(myID).set(note);
        }catch (Exception e){}
    }

    /**
     * Pauses music and leaves the room unless a mode-2 match is running; that match stays open
     * while CheckAd runs its clock down.
     */
    @Override
    public void onStop() {
        bPauseOrStop = true;
        if (bDebug) Log.e(TAG, "onStop");
        if (GameAssets.music != null) {
            GameAssets.music.pause();
        }
        boolean bInOnlineGame = false;
        if (mygame != null) if (mygame.g_iGameMode == 2) bInOnlineGame = true;
        if (!bInOnlineGame) leaveRoom();

        super.onStop();
    }

    /**
     * Resumes the banner that onPause paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        bPauseOrStop = false;

        if (bDebug) Log.e(TAG, "onResume");

        if (gadView != null) gadView.resume();
    }

    /**
     * On pause only a running search is abandoned; rooms in other states are left for onStop to
     * handle.
     */
    @Override
    public void onPause() {
        bPauseOrStop = true;
        if (GameAssets.music != null) {
            GameAssets.music.pause();
        }

        if (gadView != null) gadView.pause();

        if (bDebug) Log.e(TAG, "onPause");

        if (mygame != null) if (mygame.g_bAutoMatching)
            leaveRoom();

        super.onPause();
    }

    /**
     * Stops the poll before leaving the room and saving, then detaches the two .info listeners
     * attached in createFireBase and frees the music and the banner.
     */
    @Override
    public void onDestroy() {
        if (bDebug) Log.e(TAG, "onDestroy");

        handle.removeCallbacks(checkAdTask);
        leaveRoom();
        saveLocal();
        FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(mListenerConnected);
        FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset").removeEventListener(mListenerTimeOffset);

        if (GameAssets.music != null) {
            GameAssets.music.dispose();
        }

        if (gadView != null) {
            gadView.destroy();
            gadView = null;
        }

        super.onDestroy();
    }

    /**
     * Per-instance flags, so each unlock call is sent at most once while this activity instance
     * lives; a new instance starts them at false again.
     */
    boolean bUnlock1 = false;
    boolean bUnlock2 = false;
    boolean bUnlock3 = false;
    boolean bUnlock4 = false;
    boolean bUnlock5 = false;
    boolean bUnlock6 = false;
    boolean bUnlock7 = false;
    boolean bUnlock8 = false;
    boolean bUnlock9 = false;
    boolean bUnlock10 = false;
    boolean bUnlock11 = false;
    boolean bUnlock12 = false;
    boolean bUnlock13 = false;
    boolean bUnlock14 = false;
    boolean bUnlock15 = false;
    boolean bUnlock16 = false;

    /**
     * Unlocks every achievement whose threshold the save has passed. Thresholds are strict: wins >
     * 9 means ten wins, streak > 2 means three in a row, and rating > 9999 means at least 10000,
     * rising by 2000 per class up to > 23999.
     */
    private void unlockAchievements(){
        if (!isSignedIn()) {
            return;
        }

        int iWin = mSaveGame.iWin;
        int iStreak = mSaveGame.iStreak;
        int iRating = mSaveGame.iGetRating();

        if((!bUnlock1) && (mSaveGame.getGameCount() > 0)){
            bUnlock1 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_first_online_match));
        }
        if((!bUnlock2) && (iWin > 0)){
            bUnlock2 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_first_win));
        }
        if((!bUnlock3) && (iWin > 9)){
            bUnlock3 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_10_win));
        }
        if((!bUnlock4) && (iWin > 99)){
            bUnlock4 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_100_win));
        }
        if((!bUnlock5) && (iWin > 999)){
            bUnlock5 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_1000_win));
        }
        if((!bUnlock6) && (iStreak > 2)){
            bUnlock6 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_3_winning_streak));
        }
        if((!bUnlock7) && (iStreak > 4)){
            bUnlock7 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_5_winning_streak));
        }
        if((!bUnlock8) && (iStreak > 9)){
            bUnlock8 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_10_winning_streak));
        }
        if((!bUnlock9) && (iRating > 9999)){
            bUnlock9 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_class_e));
        }
        if((!bUnlock10) && (iRating > 11999)){
            bUnlock10 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_class_d));
        }
        if((!bUnlock11) && (iRating > 13999)){
            bUnlock11 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_class_c));
        }
        if((!bUnlock12) && (iRating > 15999)){
            bUnlock12 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_class_b));
        }
        if((!bUnlock13) && (iRating > 17999)){
            bUnlock13 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_class_a));
        }
        if((!bUnlock14) && (iRating > 19999)){
            bUnlock14 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_expert));
        }
        if((!bUnlock15) && (iRating > 21999)){
            bUnlock15 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_national_master));
        }
        if((!bUnlock16) && (iRating > 23999)){
            bUnlock16 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_senior_master));
        }
    }

    /**
     * Runs on the GL thread. A pending move is handed to the UI thread through rSender, so the
     * Firebase write happens there.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        if (mygame != null) {

            if (mygame.g_iInfoToSend > 0)
            {
                mygame.g_iInfoToSend = 0;
                runOnUiThread(rSender);
            }
        }
    }

    /**
     * The menu key toggles the in-game menu only in modes 2 and 4; the event is never reported as
     * handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);

        if (mygame == null) return false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_MENU: {
                int mode = mygame.g_iGameMode;
                if ((mode == 2) ||
                        (mode == 4)) {
                    mygame.toggleMenu();
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        if (mygame != null) {
            mygame.onSurfaceChanged();
        }
    }

    /**
     * Preloads assets on the first surface and reloads them on later ones, because GL resources
     * can be lost when the surface is recreated.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if (firstTimeCreate) {
            GameAssets.preload(this);
            firstTimeCreate = false;
        } else {
            if(bDebug) Log.e(TAG, "Assets reload");
            GameAssets.reload();
        }
    }

    /**
     * Reloads the top scores with forceReload, at most every 5 s and only when no load is in
     * progress. The count is the tab's maxindex clamped to 10..25; for example, 40 becomes 25 and
     * 3 becomes 10.
     */
    void refreshHighScore() {
        if (mygame == null) return;
        if (mygame.tabinfoLeaderboard == null) return;
        if (mPublic == null) return;
        if (mPublic.bConnecting) return;
        if (!isSignedIn()) return;
        if ((curTime - lastRefreshHighScoreTime) < 5000) return;

        // load between 10 and 25 entries
        int iCount = mygame.tabinfoLeaderboard.maxindex;
        if (iCount > 25) iCount = 25;
        if (iCount < 10) iCount = 10;

        lastRefreshHighScoreTime = curTime;
        mPublic.bConnecting = true;
        mLeaderboardsClient
                .loadTopScores(getString(R.string.leaderboard),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC, iCount, true)
                .addOnSuccessListener(mPublic);
    }

    void setGameState(int i){
        if(mygame != null) mygame.gameState = i;
    }
    /**
     * Sends verCode, so each side can compare builds before the handshake continues.
     */
    void sendRandomNumber(){
        sendMessage("R " + verCode);
    }

    /**
     * Fakes an online match against the built-in AI when no human opponent turned up. It leaves
     * any room, sets state 5, and fills opp with random stats and a made-up name. It then picks a
     * random seed and a random first mover and starts the game. g_bAIOnlineMode is set after
     * startOnlineGame because that method clears it.
     */
    void startOnlineGameAI(){
        leaveRoom();

        setGameState(5);

        String[] cName = {
                "Aspect",
                "Kraken",
                "Bender",
                "Lynch",
                "BigPapa",
                "MadDog",
                "Browser",
                "ODoyle",
                "Bruise",
                "Psycho",
                "Cannon",
                "Ranger",
                "Clink",
                "Ratchet",
                "Cobra",
                "Reaper",
                "Colt",
                "Rigs",
                "Crank",
                "Ripley",
                "Creep",
                "Hannibal",
                "Daemon",
                "Falcon",
                "Decay",
                "Rubble",
                "Diablo",
                "Sasquatch",
                "Doom",
                "Scar",
                "Dracula",
                "Shiver",
                "Dragon",
                "Skinner",
                "Fender",
                "Coffee",
                "Fester",
                "Slasher",
                "Fisheye",
                "Prometheus",
                "Flack",
                "Surge",
                "Gargoyle",
                "Sting",
                "Grave",
                "Trip",
                "Gunner",
                "Trooper",
                "Hash",
                "Fang",
                "Hashtag",
                "Vein",
                "Rocky",
                "Void",
                "Ironclad",
                "Combat",
                "Blonde",
                "Wraith",
                "Knuckles",
                "Zero",
                "Steel",
                "Kevlar",
                "Lightning",
                "Tito",
                "BulletProof",
                "FireBred",
                "Titanium",
                "Hurricane",
                "Hornet",
                "IronCut",
                "Tempest",
                "IronHeart",
                "SteelForge",
                "Pursuit",
                "SteelFoil",
                "Rebellious",
                "Upsurge",
                "Uprising",
                "Overthrow",
                "Breaker",
                "Sabotage",
                "Dissent",
                "Subversion",
                "Rebellion",
                "Insurgent",
                "Genius",
                "AcidGosling",
                "AdmiralTot",
                "Hercules",
                "AirportHobo",
                "AlleyFrog",
                "Alpha",
                "AlphaReturns",
                "Angel",
                "AngelsCreed",
                "ArsenicCoo",
                "Atomic",
                "Automatic",
                "BabyBrown",
                "Viper",
                "BadBunny",
                "Bazooka",
                "Bearded",
                "BeetleKing",
                "BettyCricket",
                "BitSentinel",
                "Bitmap",
                "Lion",
                "Blister",
                "Outlaw",
                "Blitz",
                "Blood",
                "Wolf",
                "BoomBeach",
                "BoomBlaster",
                "Bootleg",
                "Bowie",
                "Bowler",
                "Screw",
                "Ranger",
                "Buckshot",
                "BugBlitz",
                "BugFire",
                "Bugger",
                "Scrapper",
                "Javelin",
                "Capital",
                "Captain",
                "Celtic",
                "Centurion",
                "Cereal",
                "Chasm",
                "ChewChew",
                "Blackout",
                "Ballistic",
                "Furore",
                "Uproar",
                "Fury",
                "Ire",
                "Demented",
                "Wrath",
                "Madness",
                "Schizo",
                "Rage",
                "Savage",
                "Manic",
                "Frenzy",
                "Mania",
                "Derange",
                "CobraBite",
                "Cocktail",
                "Sandbox",
                "CommandX",
                "Commando",
                "CongoWire",
                "CoolIris",
                "CoolWhip",
                "Cosmo",
                "Scorpion",
                "CrashTest",
                "CrazyEights",
                "Returns",
                "CrossThread",
                "Snake",
                "CupidDust",
                "DaffyGirl",
                "DahliaBumble",
                "DaisyCraft",
                "Dancing",
                "Dangle",
                "Madman",
                "DarkHorse",
                "DarkSide",
                "Combat",
                "DayHawk",
                "DesertHaze",
                "Desperado",
                "DevilBlade",
                "DevilChick",
                "Dexter",
                "Diamond",
                "Digger",
                "DiscoPotato",
                "DiscoThunder",
                "DiscoMate",
                "DonStab",
                "Socket",
                "Dredd",
                "Drift",
                "Maniac",
                "DropStone",
                "Dropkick",
                "Sweep",
                "Napoleon",
                "Maximus",
                "Khan",
                "Leon",
                "Leonidas",
                "Dutch",
                "Cyrus"};

        PlayerStats opp = mygame.board.opp;

        // Rating falls in 7000..10999.
        opp.iRating = rand.nextInt(4000)+7000;
        // Country index 0..236, the same range accepted from real opponents in P messages.
        opp.iCountry = rand.nextInt(237);
        switch(opp.iCountry)
        {
            case 8:
            case 10:
            case 46:
            case 48:
            case 72:
            case 100:
            case 143:
            case 146:
            case 152:
            case 153:
            case 154:
            case 156:
            case 158:
            case 171:
            case 180:
            case 221:
                // remap these country indices to 95
                opp.iCountry = 95;break;
            default:break;
        }
        // Two names drawn from indices 0..199 plus a number below 100000; for example, indices 5
        // and 14 with 4821 give MadDogCobra4821.
        opp.cName = cName[rand.nextInt(200)]
                +cName[rand.nextInt(200)]
                +rand.nextInt(100000);
        // The last-ten record has 1..9 wins and enough losses to make ten, for example 4 and 6;
        // each total exceeds its last-ten figure by 1..20.
        opp.iLastWin = 1+rand.nextInt(9);
        opp.iLastLose = 10-opp.iLastWin;
        opp.iLastDraw = 0;
        opp.iWin = opp.iLastWin+rand.nextInt(20)+1;
        opp.iLose = opp.iLastLose+rand.nextInt(20)+1;
        opp.iDraw = 0;
        // Streak is either -1 or 1.
        opp.iStreak = 2*rand.nextInt(2)-1;
        opp.iRank = 0;

        opp.setDisplayString(getResources());

        DominoBoard.iGameSeed = rand.nextInt();
        startOnlineGame(rand.nextBoolean());
        mygame.g_bAIOnlineMode = true;

        // Logs how long the search took, but only when it lasted between 2 and 89 whole seconds
        // and bDebug is off.
        long longTime = (curTime - lastAutoMatchCreateTime)/1000l;
        if((longTime > 1) && (longTime < 90) && (!bDebug))
        {
            Bundle bundle = new Bundle();
            bundle.putString("content_type","aichannel");
            bundle.putLong("value",longTime);
            mFirebaseAnalytics.logEvent("select_content", bundle);
        }
    }
    /**
     * Clears the self-disconnect flag and g_bAIOnlineMode, then lets the game screen start the
     * match with bLocalFirst passed through.
     */
    void startOnlineGame(boolean bLocalFirst){
        bDisconnectedOnGame = false;

        if(mygame != null)
        {
            mygame.g_bAIOnlineMode = false;
            mygame.startOnlineGame(bLocalFirst);
        }
    }

    /**
     * Starts a search on channel 0, or on a friendly channel 100..999 when iCh is in that range.
     * It refuses when not signed in, when a room or search is already active, or when myID is too
     * short. A build below the remote minimum opens the store instead. The room from the previous
     * match is deleted first, and the AI fallback delay is drawn fresh.
     */
    void startQuickOnlineGame(int iCh){
        if(database == null) return;
        if(myID == null) return;
        if(myID.length() < 5) return;
        if (!isSignedIn()) {
            return;
        }
        if(mygame == null)return;
        if(room != null)return;
        if(mygame.g_bAutoMatching)return;

        if(iFBAppVersion > verCode)
        {
            try {
                Toast.makeText(this, R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion, Toast.LENGTH_LONG).show();

                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id="
                                + getPackageName()));
                startActivity(intent); // Start the Activity
            } catch (Exception e) {}
            return;
        }

        try{
            if(strLastGamingRoom != null)
            {
                database.getReference("Gaming/"+strLastGamingRoom).removeValue();
            }
        }catch (Exception e){
        }

        iNextMatchTimeAI = 9+rand.nextInt(20);

        mygame.g_bAutoMatching = true;
        bFriendlyMatch = false;
        mygame.board.bFriendlyMatch = false;
        iChannel = 0;
        // With bDebug set, searches use channel 99, apart from channel 0 players; the AI fallback,
        // which needs channel 0, stays off.
        if(bDebug)iChannel = 99;

        setGameState(1);
        lastAutoMatchCreateTime = curTime;
        keepScreenOn();

        if((iCh > 99)&&(iCh < 1000))
        {
            bFriendlyMatch = true;
            mygame.board.bFriendlyMatch = true;
            iChannel = iCh;
        }

        searchRoom();
    }

    /**
     * Shows the Play Games sign-in flow and runs onConnected when it succeeds.
     */
    void startUserInitiatedSignIn() {
        PlayGames.getGamesSignInClient(this).signIn().addOnCompleteListener(signInTask -> {
            boolean isAuthenticated =
                    (signInTask.isSuccessful() &&
                            signInTask.getResult().isAuthenticated());
            if (isAuthenticated) {
                onConnected();
            }
        });
    }

    /**
     * Ends a running mode-2 match with result 3 and leaves the room. It restarts the search only
     * if a search on a channel below 100 was running; friendly channels stop instead.
     */
    void onOpponentLeft(){
        if (mygame != null) {
            if(mygame.g_iGameMode == 2)
            {
                mygame.onMultiFinished(3);
            }
        }
        // Captured before leaveRoom clears g_bAutoMatching.
        boolean bAutoMatching =
                (mygame != null) && mygame.g_bAutoMatching;
        leaveRoom();
        if(bAutoMatching && (iChannel < 100))
        {
            startQuickOnlineGame(0);
        }
    }
    /**
     * Handles 20 s with no incoming messages. In a non-friendly mode-2 match where this device
     * kept its own connection, the match finishes with result 3 and iDissWin rises while iDissWin
     * is below 5 or five times it is below the win total: iDissWin 7 with 40 wins gives 35 < 40
     * and qualifies, but with 30 wins it does not. Otherwise the room is left and state 9 set;
     * outside such a match the state returns to 0.
     */
    void onDisconnected(){
        boolean bInOnlineGame = false;
        if (mygame != null) if (mygame.g_iGameMode == 2) bInOnlineGame = true;

        if ((!bFriendlyMatch) && (bInOnlineGame)) {
            if(!bDisconnectedOnGame)
            {
                if ((mSaveGame.iDissWin < 5) || ((mSaveGame.iDissWin * 5) < mSaveGame.iWin)) {
                    ++mSaveGame.iDissWin;
                    mygame.onMultiFinished(3);
                    leaveRoom();
                    return;
                }
            }
            leaveRoom();
            setGameState(9);
        } else {
            leaveRoom();
            setGameState(0);
        }
    }

    /**
     * Gaming/<key> node of the current match, set on create or join; while it is non-null,
     * startQuickOnlineGame refuses a second search.
     */
    private DatabaseReference room = null;
    /**
     * Waiting/<key> entry this client published as creator; leaveRoom removes it so nobody can
     * claim a room that is gone.
     */
    private DatabaseReference roomWait = null;

    /**
     * Tears down all online state and can be called repeatedly. Game over is sent first, while
     * room and mMultiPlayer still allow sending. Listeners are detached before the room is
     * deleted, so this client's own deletion never reaches mListenerRoom as an opponent leaving.
     * The state ends at 0 unless it is 9.
     */
    void leaveRoom(){

        if(bDebug) Log.e(TAG,"leaveRoom");

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if((mygame != null) && (mygame.g_iGameMode == 2)){
            sendGameOver((byte)3);
            mygame.onMultiFinished(2);
        }

        mMultiPlayer = false;
        if(roomWait != null){
            roomWait.removeValue();
            roomWait = null;
        }
        if(room != null){
            room.child("Live").removeEventListener(mListenerRoom);
            if(bCreator)
                room.child("ToCreator").removeEventListener(mListenerMessage);
            else
                room.child("ToJoiner").removeEventListener(mListenerMessage);

            if(bDebug)Log.e(TAG,"leavingRoom");
            room.removeValue();
            room = null;
        }
        try{
            // strLastGamingRoom stays set after room is cleared, so the last match room is deleted
            // again here by its key.
            if(strLastGamingRoom != null)
            {
                database.getReference("Gaming/"+strLastGamingRoom).removeValue();
            }
        }catch (Exception e){
            if (bDebug) Log.e(TAG, "Exception on delete LastPlayRoom.");
        }
        if (mygame != null) {
            mygame.g_bAutoMatching = false;
            if(mygame.gameState != 9) setGameState(0);
        }
    }

    void sendStart(){
        sendMessage("S");
    }

    /**
     * Key of the next outgoing message; it resets to 0 on create or join, so each side numbers its
     * messages 0, 1, 2 and so on within a room.
     */
    private int iSendCount = 0;

    /**
     * Writes one message as child <iSendCount> of the other side's inbox. Nothing is sent without
     * a room or before mMultiPlayer is set, so the creator stays silent until the joiner's S
     * arrives. Every message also counts as a ping for the 3 s timer.
     */
    void sendMessage(String str){
        if(room == null)return;
        if(!mMultiPlayer)return;

        lastPingSentTime = curTime;

        post.clear();
        post.put(Integer.toString(iSendCount), str);
        room.child(bCreator ? "ToJoiner" : "ToCreator").updateChildren(post);
        ++iSendCount;
    }

    void sendMove(int iInfoToSend)
    {
        sendMessage("U "+ iInfoToSend);
    }

    /**
     * Reused for every send and cleared first, so it holds only the current message.
     */
    Map<String, Object> post = new HashMap<>();

    /**
     * Picks the shared seed; the peer stores the same value in DominoBoard.iGameSeed when it
     * receives B.
     */
    void sendGameBegin(){
        DominoBoard.iGameSeed = rand.nextInt();

        sendMessage("B "+DominoBoard.iGameSeed);
    }

    /**
     * Emoticons outside 1..9 are dropped; the receiver checks the same range.
     */
    void sendEmoticon(byte iEmoticon){
        if(iEmoticon < 1) return;
        if(iEmoticon > 9) return;
        sendMessage("E "+iEmoticon);
    }

    /**
     * Also sets local state 6, even when sendMessage had nothing to send through.
     */
    void sendGameOver(byte iReason){
        sendMessage("O "+iReason);
        setGameState(6);
    }

    void sendPing(){
        if (mygame == null)
            return;
        if(mygame.board == null)
            return;

        sendMessage("T " + mygame.board.fTimeLeft);
    }

    void sendMyInfo(){
        if (mygame == null)
            return;

        int iRank = 0;
        if(GameAssets.gpMyRank != null)
            iRank = GameAssets.gpMyRank.rank;

        sendMessage("I " + mSaveGame.iGetRating() + " "
                + mSaveGame.iWin + " " + mSaveGame.iLose + " "
                + mSaveGame.iDraw + " " + mygame.board.me.iLastWin
                + " " + mygame.board.me.iLastLose + " "
                + mygame.board.me.iLastDraw + " " + mSaveGame.iStreak
                + " " + iRank
        );
    }

    /**
     * The name goes last because it can contain spaces; the receiver joins every token from the
     * fourth onwards.
     */
    void sendMyProfile(){
        if (mygame == null)
            return;
        if(mygame.board == null)
            return;

        sendMessage("P " + mygame.board.me.iCountry + " "
                + mSaveGame.iGetRating()+" "+myName);
    }

    /**
     * Rematch handshake: if the opponent already asked (state 8), both sides want a rematch, so
     * the state becomes 4 and the creator starts; otherwise state 7 waits for the opponent's A.
     */
    void sendRequestRematch(){
        if (mygame == null)
            return;

        sendMessage("A");

        if(mygame.gameState == 8)
        {
            setGameState(4);
            tryStartGame();
        }
        else
        {
            setGameState(7);
        }
    }

    void keepScreenOn()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Wait before the AI fallback, compared with g_fSandWatchTime and redrawn as 9..28 for each
     * search.
     */
    private int iNextMatchTimeAI = 10;
    /**
     * Only the creator starts a game, and only in state 4: it sends the seed, sets state 5, sends
     * its stats and starts with bLocalFirst true. The joiner starts when B arrives.
     */
    void tryStartGame()
    {
        if(mygame == null) return;
        if(mygame.board == null) return;
        if(!bCreator) return;

        if(mygame.gameState == 4)
        {
            sendGameBegin();

            setGameState(5);

            sendMyInfo();
            startOnlineGame(true);
        }
    }
    /**
     * Largest rating difference allowed when joining a public waiting room; friendly channels
     * ignore it.
     */
    final private int iRatingMaxGap = 30000;

    /**
     * Key of the last Gaming room created or joined; it is kept after room is cleared so the next
     * search or leaveRoom can delete it.
     */
    private String strLastGamingRoom = null;
    ChildEventListener mListenerMessage;
    ValueEventListener mListenerRoom;
    ValueEventListener mListenerConnected;
    ValueEventListener mListenerTimeOffset;

    /**
     * Parses one message whose type is its first space-separated token, resetting the receive
     * timer first. Handshake: the joiner sends S and R, and the creator answers S with R. A
     * matching R is answered with P. P stores the opponent, sets state 4 and lets the creator send
     * B and I. B starts the joiner's game and sends its I. Parse errors propagate to
     * mListenerMessage.
     */
    void onRealTimeMessageReceived(String strMessage) {

        lastPingReceivedTime = curTime;

        if (mygame == null) return;

        String[] str = strMessage.split(" ");

        if (str[0].equals("U")) {
            mygame.onOpponentPutStone(Integer.parseInt(str[1]));
        } else if (str[0].equals("T")) {
            float fOppTimeLeft = Float.parseFloat(str[1]);
            if((mygame != null)&&(mygame.board != null)&&(mygame.g_iGameMode == 2)) {
                // Pulls the local clock 10% toward the opponent's value; for example, local 20 and
                // opponent 10 give 19.
                mygame.board.fTimeLeft -= (mygame.board.fTimeLeft - fOppTimeLeft) * 0.1f;

                // Time runs out only when both clocks are at or below zero.
                if((!mygame.timeOver) && (mygame.board.fTimeLeft <= 0) &&
                        (fOppTimeLeft <= 0)) {
                    mygame.timeOver = true;
                }
            }
        } else if (str[0].equals("E")) {
            if ((mygame.g_iGameMode == 2) || (mygame.g_iGameMode == 4)) {
                if (mygame.emoticonOpp == null) return;
                int iEmoticon = Integer.parseInt(str[1]);
                if ((iEmoticon < 1) || (iEmoticon > 9)) return;
                mygame.g_fLastEmoticonTime = mygame.g_fAppTime - 17;
                mygame.g_iEmoticonCount = 0;
                mygame.emoticonOpp.generate(iEmoticon);
                GameAssets.playSound(6);
            }
        } else if (str[0].equals("S")) {
            if (bDebug) Log.e(TAG, "Received Start");

            // Only the creator receives S, which lets it send; it replies with its build.
            mMultiPlayer = true;
            sendRandomNumber();
        } else if (str[0].equals("B")) {
            // The joiner takes the creator's seed and starts with bLocalFirst false.
            DominoBoard.iGameSeed = Integer.parseInt(str[1]);

            setGameState(5);
            startOnlineGame(false);
            sendMyInfo();
        } else if (str[0].equals("O")) {
            if (mygame.g_iGameMode == 2){
                setGameState(6);
                mygame.onMultiFinished(Integer.parseInt(str[1]));
            }
        }else if (str[0].equals("A")) {
            // Mirror of sendRequestRematch: state 7 means this side has already asked.
            if(mygame.gameState == 7)
            {
                setGameState(4);
                tryStartGame();
            }
            else{
                setGameState(8);
            }
        }
        else if (str[0].equals("P")) {
            int iOppCountry = Integer.parseInt(str[1]);
            // A country outside 0..236 leaves the previous value in place.
            if ((iOppCountry >= 0) && (iOppCountry < 237))
                mygame.board.opp.iCountry = iOppCountry;
            mygame.board.opp.iRating = Integer.parseInt(str[2]);
            mygame.board.opp.cName = str[3];
            // Rebuilds names split on spaces; for example, P 95 12000 Big Papa gives the name Big
            // Papa.
            for(int i = 4 ; i < str.length ; ++i)
            {
                mygame.board.opp.cName = mygame.board.opp.cName+" "+str[i];
            }
            setGameState(4);
            if(mygame.board != null)mygame.board.me.iResult = -1;
            tryStartGame();
        } else if (str[0].equals("I")) {

            // Rating, Win, Lose, Draw, Last Win, Last Lose, Last Draw,
            // Streak, Rank
            mygame.board.opp.iRating = Integer.parseInt(str[1]);
            mygame.board.opp.iWin = Integer.parseInt(str[2]);
            mygame.board.opp.iLose = Integer.parseInt(str[3]);
            mygame.board.opp.iDraw = Integer.parseInt(str[4]);
            mygame.board.opp.iLastWin = Integer.parseInt(str[5]);
            mygame.board.opp.iLastLose = Integer.parseInt(str[6]);
            mygame.board.opp.iLastDraw = Integer.parseInt(str[7]);
            mygame.board.opp.iStreak = Integer.parseInt(str[8]);
            mygame.board.opp.iRank = Integer.parseInt(str[9]);
            mygame.board.opp.setDisplayString(getResources());

        } else if (str[0].equals("R")) {
            int iReceivedVersion = Integer.parseInt(str[1]);
            // The builds differ. If this build is newer, a public match ignores the R and sends no
            // profile, so the handshake goes no further from this side, while a friendly match is
            // cancelled. If this build is older, the match is cancelled and the store opens.
            if(verCode != iReceivedVersion)
            {
                if(verCode > iReceivedVersion)
                {
                    if(!bFriendlyMatch)
                    {
                        return;
                    }
                    leaveRoom();
                    mygame.g_bAutoMatching = false;
                    try {
                        Toast.makeText(getApplicationContext(), R.string.MatchHasBeenCanceledBecauseOpponentHasOldVersion, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {}
                }else{
                    leaveRoom();
                    mygame.g_bAutoMatching = false;
                    try {
                        Toast.makeText(getApplicationContext(), R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion, Toast.LENGTH_LONG).show();

                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id="
                                        + getPackageName()));
                        startActivity(intent); // Start the Activity
                    } catch (Exception e) {
                        if(bDebug) Log.e("GameActivity","Exception on activity.");
                    }
                }
                return;
            }

            if (mygame.board != null) {
                mygame.board.bFriendlyMatch = bFriendlyMatch;
                mygame.board.me.iResult = -1;
            }

            sendMyProfile();

            setGameState(3);
            long longTime = (curTime - lastAutoMatchCreateTime)/1000l;
            // Analytics channel name from the rating divided by 1000, padded to two digits: 5300
            // gives channel05 and 12500 gives channel12. Ratings of 40000 or more and waits
            // outside 2..89 s are not logged.
            int iRatingIndex = mSaveGame.iGetRating() / 1000;

            if(bDebug)Log.e(TAG,"Elapsed Time : "+longTime);
            if((iRatingIndex < 40) && (longTime > 1) && (longTime < 90) && (!bDebug))
            {
                String strChannelName = (iRatingIndex < 10) ? ("channel0"+iRatingIndex) :
                        ("channel"+iRatingIndex);
                Bundle bundle = new Bundle();
                bundle.putString("content_type",strChannelName);
                bundle.putLong("value",longTime);
                mFirebaseAnalytics.logEvent("select_content", bundle);
            }
        }
    }

    /**
     * Reads all of Waiting once and joins the first entry with status 0 on the same channel whose
     * rating is within iRatingMaxGap; for example, 12000 against 9000 is 3000 apart and qualifies.
     * Friendly channels join regardless of rating. Entries missing a field throw on unboxing and
     * are skipped. With no match it creates a room; a failed read leaves.
     */
    void searchRoom(){
        if(database == null) return;

    DatabaseReference path = database.getReference("Waiting");
    path.get()
            .addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                @Override
                public void onComplete(Task<DataSnapshot> task) {
                    if (task.isSuccessful()) {
                        DataSnapshot data = task.getResult();
                        if(bDebug)Log.e(TAG,"data : "+data);

                        for (DataSnapshot doc : data.getChildren()) {
                            if(doc == null) continue;
                            try {
                                long iStatus = doc.child("status").getValue(Long.class);
                                long iChTemp = doc.child("channel").getValue(Long.class);
                                if((iStatus == 0)&&(iChTemp == iChannel)){
                                    int iRate = (int) (long) doc.child("rating").getValue(Long.class);
                                    iRate = iRate - mSaveGame.iGetRating();
                                    if(iRate < 0){
                                        iRate = -iRate;
                                    }
                                    if((iRate < iRatingMaxGap)||((iChannel > 99)&&(iChannel < 1000))) {
                                        FirebaseJoinRoom(doc.getKey(), doc.child("room").getValue(String.class));
                                        return;
                                    }
                                }
                            }catch (Exception e){}
                        }
                        FirebaseCreateRoom();
                    } else {
                        leaveRoom();
                        if (bDebug) Log.e(TAG, "Error getting documents.");
                    }
                }
            });
}

    private int iChannel = 0;

    /**
     * Creates the Gaming room first, then advertises it in Waiting with status 0. The Live stamp
     * is server-adjusted time in GMT+9 as yyyyMMddHHmmss, or fourteen zeros if formatting fails.
     * If the search was cancelled while the write was pending, the room is deleted and nothing is
     * advertised. Listeners attach before the Waiting entry exists, so no joiner message can
     * arrive unheard.
     */
    void FirebaseCreateRoom(){
        if(bDebug)Log.e(TAG,"Create Room");

        Map<String, Object> gameDoc = new HashMap<>();

        String strDate = "00000000000000";

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
            Date currentTime = new Date(System.currentTimeMillis() + iBiasedTime);

            format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
            strDate = format.format(currentTime);
        }
        catch (Exception e){}
        gameDoc.put("Live", strDate);

        // push() generates the new unique key locally, without a server round trip.
        String newkeyGaming = database.getReference("Gaming").push().getKey();
        if (newkeyGaming == null) {
            leaveRoom();
            return;
        }

        database.getReference("Gaming").child(newkeyGaming).setValue(gameDoc).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    if (!mygame.g_bAutoMatching) {
                        database.getReference("Gaming").child(newkeyGaming).removeValue();
                        return;
                    }

                    {
                        Map<String, Object> waitingDoc = new HashMap<>();
                        // Joiners match the channel exactly, so channel 0, channel 99 and each
                        // friendly channel form separate pools.
                        waitingDoc.put("channel", iChannel);
                        waitingDoc.put("status", 0);
                        waitingDoc.put("rating", mSaveGame.iGetRating());
                        waitingDoc.put("room", newkeyGaming);

                        // The role and message counter are set only now, after the room write has
                        // succeeded.
                        bCreator = true;
                        iSendCount = 0;

                        strLastGamingRoom = newkeyGaming;
                        room = database.getReference("Gaming").child(newkeyGaming);

                        room.child("Live").addValueEventListener(mListenerRoom);
                        room.child("ToCreator").addChildEventListener(mListenerMessage);


                        String keyWait = database.getReference("Waiting").push().getKey();
                        if (keyWait == null) {
                            leaveRoom();
                            return;
                        }
                        // Stored before the write, so leaveRoom can delete the entry even while
                        // the write is still pending.
                        roomWait = database.getReference("Waiting").child(keyWait);

                        database.getReference("Waiting").child(keyWait).setValue(waitingDoc).
                                addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            if (bDebug) Log.e(TAG, "Room Created");
                                        } else {
                                            if (bDebug) Log.e(TAG, "Room Creation failed.");
                                            leaveRoom();
                                        }
                                    }
                                });
                    }
                }
                else{
                    leaveRoom();
                }
            }
        });
}
    /**
     * Claims a waiting room by switching its status from 0 to 1 in a transaction, so only one
     * joiner can win it. Firebase may first run the handler with no cached value; returning
     * success unchanged lets it retry with the server value. A status of 1 or any other value
     * aborts.
     */
    void FirebaseJoinRoom(String tempWaitingRoomName, String tempGamingRoomName){
        database.getReference("Waiting").child(tempWaitingRoomName).child("status").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                if(mutableData.getValue() == null)
                {
                    return Transaction.success(mutableData);
                }

                Long iStatus = (Long)mutableData.getValue();
                if(iStatus == null) {
                    return Transaction.success(mutableData);
                }
                if(iStatus == 1){
                    return Transaction.abort();
                }
                if(iStatus == 0){
                    mutableData.setValue(1);
                    return Transaction.success(mutableData);
                }
                return Transaction.abort();
            }
            @Override
            public void onComplete(DatabaseError databaseError, boolean bCommitted, DataSnapshot dataSnapshot) {
                // Joins only when the commit left status 1. It removes the Waiting entry, takes
                // the joiner role, starts the ping clocks, subscribes to Live and ToJoiner, and
                // sends S and R. Any other outcome leaves.
                if(bCommitted && (dataSnapshot != null))
                {
                    if(dataSnapshot.getValue() == null)
                    {
                        if (bDebug) Log.e(TAG, "snapshot getValue null");
                        leaveRoom();
                        return;
                    }
                    Long iStatus = (Long)dataSnapshot.getValue();
                    if(iStatus == 1){
                        //join
                        database.getReference("Waiting").child(tempWaitingRoomName).removeValue();

                        bCreator = false;
                        iSendCount = 0;
                        // Both timers start now, so the 20 s receive timeout counts from the
                        // moment of joining.
                        lastPingReceivedTime = lastPingSentTime = curTime;

                        mMultiPlayer = true;
                        strLastGamingRoom = tempGamingRoomName;
                        room = database.getReference("Gaming").child(tempGamingRoomName);
                        room.child("Live").addValueEventListener(mListenerRoom);
                        room.child("ToJoiner").addChildEventListener(mListenerMessage);

                        sendStart();
                        sendRandomNumber();
                    }
                    else
                    {
                        leaveRoom();
                    }
                }
                else
                {
                    if(bDebug) Log.e(TAG, "committed : " + bCommitted + ", snapshot : " + dataSnapshot);
                    leaveRoom();
                }
            }
        });
    }
}
