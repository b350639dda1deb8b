package gov.pelraro.healthiq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.google.gson.Gson;

import gov.pelraro.healthiq.dto.GameData;
import gov.pelraro.healthiq.util.GeneralUtil;
import gov.pelraro.healthiq.util.SoundPlayerUtil1;
import gov.pelraro.healthiq.util.StaticContentUtil;
import gov.pelraro.healthiq.util.UserGameStatisticsPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SoloPlayResultsActivity extends BaseActivity {

    /**
     * Request code for the sign-in intent started by the save button; onActivityResult acts only
     * on results that carry this code.
     */
    private static int RC_SIGN_IN = 9001;
    /**
     * Name of the Play Games saved game; readSnapShot and writeSnapshot both open it by this name,
     * so the stats written after one game are the ones read after the next.
     */
    private String snapshotFilename = "snapshotFilename";
    ImageView emptyBeakerImg;
    ImageView beakerLines;
    TextView healthIQLabel;
    TextView sessionPointsTxt;
    AsyncTask<Void, Void, Boolean> readDataTask;
    Button playNewGameBtn;
    Button saveScoresBtn;
    ImageButton homeBtn;
    ImageView resultsTrophy;
    ImageView resultsRibbon;
    TextView resultsTrophyText;
    TextView resultsTrophyText2;
    TextView resultsRibbonText;
    /**
     * Points of the finished quiz, taken from the intent. Each bonus step adds its bonus points
     * here, so the trophy check, the highest-score update and the achievement thresholds all see
     * the score with bonuses included.
     */
    int totalScoreThisSession;
    /**
     * The most points the quiz could give; showImageAndScore divides by it for the accessibility
     * percentage and for the number of beaker frames.
     */
    private int maxPoints;
    /**
     * Cumulative score after this game, the previous total plus totalScoreThisSession. It is set
     * only in handleTrophies and only when previous stats exist, then read by
     * buildGameDataForCloud and handleAchievements.
     */
    long totalScore;
    /**
     * Cumulative score before this game, from the GDATA_TOTAL_SCORE cache in onCreate or from the
     * saved game in readSnapShot; it decides which trophy band is checked and which trophy is
     * shown as already held.
     */
    private long totalScoreFromCloud;
    /**
     * Games played including this one; handleRibbons sets it to the previous count plus one before
     * the save and the achievements read it.
     */
    long totalNumberOfGames;
    /**
     * Games played before this game, filled together with totalScoreFromCloud; it picks the ribbon
     * band.
     */
    private long totalNumberOfGamesFromCloud;
    /**
     * Stats to save, built at the end of the reward chain; null when no previous stats are known,
     * and then writeSnapshot only logs and handleLeaderBoards sends nothing.
     */
    GameData gDataForCloud;
    SoundPlayerUtil1 soundPlayerUtil;
    /**
     * Holds the pending next BubbleAnimationTask; each task run replaces it with a new Timer, and
     * onStop cancels the current one to end the bubble loop.
     */
    Timer timer;
    /**
     * Ten-second limit on the load spinner shown when the beaker finishes before the saved game is
     * read; readSnapShot's completion cancels it.
     */
    Timer timerSpinner;
    /**
     * Ten-second limit on the save spinner; when it fires before the write completes,
     * stopProgressDialogWriteData tells the player the write is slow.
     */
    Timer timerSpinnerWriteData;
    /**
     * Limit for the connecting spinner; onConnected cancels it and stopConnectingDialog clears it.
     */
    Timer connectingTimer;
    ImageView beakerFillImage;
    ImageView bubblesBottom;
    ImageView bubblesTop;
    ImageView highlight;
    ImageView bubbleForAnim;
    RelativeLayout resultsButtonsContainer;
    RelativeLayout resultsRewardContainer;
    RelativeLayout animBubbleContainer;
    private RelativeLayout healthIQLogoContainer;
    ImageView bonusImage;
    TextView bonusTitleTextView;
    TextView bonusDescTextView;
    TextView pointsTextView;
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInAccount account;
    DialogFragment rewardFragment;
    HealthIQApplication application;
    ProgressDialog loadingSpinner;
    ProgressDialog connectingSpinner;
    ProgressDialog loadingSpinnerWriteData;
    private static final String TAG = "SoloPlayResultsActivity";
    /**
     * Sign-in bookkeeping: onConnectionFailed returns early while this is true, and
     * onActivityResult clears it together with mSignInClicked.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Cleared by onConnectionFailed and set again when sign-in is cancelled or fails.
     */
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInClicked = false;
    /**
     * Preferences holding the GDATA_* copy of the cloud stats, which onCreate reads and
     * writeSnapshot rewrites, plus the FROM_RESULTS_TO_DIFFICULTY flag set by the play button.
     */
    SharedPreferences userStatistics;
    /**
     * Read here only for CLEAN_NOT_USED_IMAGES_DIR, which makes animateInButtons start the image
     * cleanup service.
     */
    SharedPreferences databasePrefs;
    /**
     * Longest run of correct answers, from the intent; the STREAK bonus needs 3 or more.
     */
    int correctAnswersStreak=0;
    /**
     * One time per correct answer, so its size is the number of correct answers: FIVE_STARS needs
     * at least 5, PERFECT_SCORE exactly 10, and buildGameDataForCloud adds the size to the stored
     * correct-answer count.
     */
    ArrayList<Integer> correctAnswersTimesInSeconds;
    /**
     * One time per question, correct or not; onCreate sums them into totalTime.
     */
    ArrayList<Integer> timeTakenForEachQuestion;
    /**
     * Counts of correct answers under 5 and under 10 seconds, filled by handleBonuses and read by
     * shouldHandle for HOTROD (3 or more under 5) and SPEED_DEMON (5 or more under 10). Nothing in
     * this class resets them.
     */
    int fiveSecsOrLess=0;
    int tenSecsOrLess=0;
    /**
     * Set when the player taps the save button. It makes readSnapShot show its spinner, makes
     * onConnected read the saved game even when a cache exists, and makes the read's completion
     * run the bonus chain, where it is cleared.
     */
    boolean saveScoresUsed=false;
    /**
     * Set by the open failure listener in readSnapShot; the completion listener then shows the
     * error and the buttons instead of the rewards.
     */
    boolean snapshotReadFailure=false;
    /**
     * Four scale-up animations; the random index that picks one also picks the fixed scale applied
     * when it ends in startBubbleAnimationOnMain.
     */
    int[] bubbleAnimation = {R.anim.results_bubble_scale1,R.anim.results_bubble_scale2,R.anim.results_bubble_scale3,R.anim.results_bubble_scale4};
    /**
     * 45 fill frames at indexes 0 to 44; the beaker animator counts from 0 up to showPercent, at
     * most 45, and draws a frame only for steps below 45.
     */
    int[] beakerLiquidFillAnimationImages = {R.drawable.fill0000,R.drawable.fill0001,R.drawable.fill0002,R.drawable.fill0003,R.drawable.fill0004,R.drawable.fill0005,R.drawable.fill0006,R.drawable.fill0007,R.drawable.fill0008,R.drawable.fill0009,R.drawable.fill0010,R.drawable.fill0011,R.drawable.fill0012,R.drawable.fill0013,R.drawable.fill0014,R.drawable.fill0015,R.drawable.fill0016,R.drawable.fill0017,R.drawable.fill0018,R.drawable.fill0019,R.drawable.fill0020,R.drawable.fill0021,R.drawable.fill0022,R.drawable.fill0023,R.drawable.fill0024,R.drawable.fill0025,R.drawable.fill0026,R.drawable.fill0027,R.drawable.fill0028,R.drawable.fill0029,R.drawable.fill0030,R.drawable.fill0031,R.drawable.fill0032,R.drawable.fill0033,R.drawable.fill0034,R.drawable.fill0035,R.drawable.fill0036,R.drawable.fill0037,R.drawable.fill0038,R.drawable.fill0039,R.drawable.fill0040,R.drawable.fill0041,R.drawable.fill0042,R.drawable.fill0043,R.drawable.fill0044};
    /**
     * Stream of the looping fill sound; -1 means none was started, which happens for a score of 0,
     * and then stopBeakerSound does nothing.
     */
    private int streamId=-1;
    int leaderBoardTopScore=-1;
    ArrayList<Integer> sounds=new ArrayList<>();
    ValueAnimator pointsAnimator;
    ValueAnimator bonusPointsAnimator;
    ValueAnimator beakerLiquidAnimator;
    Animation slideDown;
    int topScore;
    /**
     * Lifecycle state of the fill animator: NOTSTARTED, STARTED, CANCELLED or END. onPause cancels
     * only a STARTED animator and onResume restarts only a CANCELLED one; the two status fields
     * below follow the same rule.
     */
    String beakerLiquidAnimatorStatus="NOTSTARTED";
    String pointsAnimatorStatus="NOTSTARTED";
    String bonusPointsAnimatorStatus="NOTSTARTED";
    /**
     * handleBonuses does nothing while this is true.
     */
    boolean animatorCancel=false;
    /**
     * Last beaker frame bitmap decoded; the next frame recycles it through the ImageView's
     * drawable, and the home and play buttons recycle it after clearing the ImageView.
     */
    Bitmap bm;
    BubbleAnimationTask bubbleAnimationTask;
    ArrayList<GameData> gameData;
    GameData existingGameDataFromCloud;
    /**
     * True once the previous stats are known, from the cache in onCreate or from a successful
     * read. When the beaker ends, true starts the reward chain at once; false shows the load
     * spinner and leaves the start to the read's completion.
     */
    private boolean cloudDataLoaded=false;
    /**
     * Set when the beaker ended while the stats were still loading; readSnapShot's completion then
     * shows the existing ribbon and trophy, runs the chain and clears it.
     */
    private boolean beakerAnimationEnded=false;
    /**
     * Sum of timeTakenForEachQuestion; it picks the time bucket for tracking and becomes the
     * fastest time in buildGameDataForCloud when it beats the stored one.
     */
    int totalTime=0;
    /**
     * When true, onConnected closes the connecting spinner and starts the chain, and readSnapShot
     * shows its spinner and runs the chain on completion.
     */
    private boolean beakerAnimationEndedStillConnecting=false;
    String accessibilityBonusString;
    /**
     * Cached copy of the cloud stats from USER_PLAYER_STATS_FILE, where -1 means the key was never
     * written. With games played and total score both present, onCreate builds the previous stats
     * without reading the saved game.
     */
    long gDataTotalGamesPlayed;
    long gDataNoOfQuestionsCorrect;
    long gDataHighestScore;
    int gDataFastestTime;
    long gDataTotalScore;
    /**
     * Keeps the previous game's difficulty and score; handleAchievements reads them before
     * incrementUserStatistics replaces them with this game's values.
     */
    UserGameStatisticsPreferences userStatsUtil;

    /**
     * Bonus id to image. showRewardDialog unboxes the value for setImageResource, so an id missing
     * here throws NullPointerException.
     */
    public static Map<String, Integer> bonusImageMap = new HashMap<String, Integer>(){{
        put("FIVE_STARS", R.drawable.bonus_stars);
        put("PERFECT_SCORE", R.drawable.bonus_perfectscore);
        put("STREAK", R.drawable.bonus_streak);
        put("HOTROD",  R.drawable.bonus_hotrod);
        put("SPEED_DEMON", R.drawable.bonus_speeddemon);
        put("GOOD_EFFORT",  R.drawable.bonus_goodeffort);
    }};




    /**
     * Keys are the cumulative-score thresholds as strings, matching the trophyid values set in
     * handleTrophies; every key uses the same gold image, and the text drawn over it tells them
     * apart.
     */
    public static Map<String, Integer> trophyImageMap = new HashMap<String, Integer>() {{

        put("1000", R.drawable.trophy_gold);
        put("5000", R.drawable.trophy_gold);
        put("10000", R.drawable.trophy_gold);
        put("15000", R.drawable.trophy_gold);
        put("20000", R.drawable.trophy_gold);
        put("25000", R.drawable.trophy_gold);
        put("50000", R.drawable.trophy_gold);
        put("75000", R.drawable.trophy_gold);
        put("100000", R.drawable.trophy_gold);
        put("150000", R.drawable.trophy_gold);
        put("200000", R.drawable.trophy_gold);
        put("250000", R.drawable.trophy_gold);
        put("300000", R.drawable.trophy_gold);
        put("350000", R.drawable.trophy_gold);
        put("400000", R.drawable.trophy_gold);
        put("450000", R.drawable.trophy_gold);
        put("500000", R.drawable.trophy_gold);

    }};


    /**
     * Keys are the ribbonid colour names set in handleRibbons, one for each games-played threshold
     * from 1 to 700.
     */
    public static Map<String, Integer> ribbonImageMap = new HashMap<String, Integer>() {{

        put("RED", R.drawable.ribbon_red);
        put("ORANGE", R.drawable.ribbon_orange);
        put("YELLOW", R.drawable.ribbon_yellow);
        put("GREEN", R.drawable.ribbon_green);
        put("BLUE", R.drawable.ribbon_blue);
        put("PURPLE", R.drawable.ribbon_purple);
        put("PINK", R.drawable.ribbon_pink);
        put("LIME", R.drawable.ribbon_lime);
        put("DARK_ORANGE", R.drawable.ribbon_dkorange);
        put("LIGHT_YELLOW", R.drawable.ribbon_ltyellow);
        put("MINT", R.drawable.ribbon_mint);
        put("TEAL", R.drawable.ribbon_teal);
        put("DARK_PINK", R.drawable.ribbon_dkpink);
        put("DARK_GREEN", R.drawable.ribbon_dkgreen);
        put("MAROON", R.drawable.ribbon_maroon);
        put("DARK_BLUE", R.drawable.ribbon_drblue);
        put("DARK_PURPLE", R.drawable.ribbon_dkpurple);
        put("BRONZE", R.drawable.ribbon_bronze);
        put("SILVER", R.drawable.ribbon_silver);
        put("GOLD", R.drawable.ribbon_gold);

    }};

    /**
     * Reads the quiz results and cached stats, finds the views, prepares sign-in and starts the
     * logo animation; every later step, from beaker to save, runs in animation or task callbacks
     * after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solo_play_results);
        // The four sounds handed to soundPlayerUtil.initialize in onStart; every later playSound
        // call uses one of these ids.
        sounds.add(R.raw.bonus);
        sounds.add(R.raw.trophy_sound);
        sounds.add(R.raw.beaker_filling_up);
        sounds.add(R.raw.bubblepop);

        userStatistics=getSharedPreferences("USER_PLAYER_STATS_FILE",MODE_PRIVATE);
        databasePrefs=getSharedPreferences("DATABASE_PREFERENCES", MODE_PRIVATE);

        userStatsUtil = new UserGameStatisticsPreferences(this);

        gameData=getIntent().getParcelableArrayListExtra("GAME_DATA_FROM_CLOUD");


        // A missing key yields -1, which the check below and onConnected read as not cached.
        gDataTotalGamesPlayed=userStatistics.getLong("GDATA_TOTAL_GAMES_PLAYED",-1);
        gDataNoOfQuestionsCorrect=userStatistics.getLong("GDATA_NO_OF_QUESTIONS_CORRECT",-1);
        gDataHighestScore=userStatistics.getLong("GDATA_HIGHEST_SCORE",-1);
        gDataFastestTime=userStatistics.getInt("GDATA_FASTEST_TIME",-1);
        gDataTotalScore=userStatistics.getLong("GDATA_TOTAL_SCORE", -1);

        // Without extras the two answer-time lists stay null, and the loop over
        // timeTakenForEachQuestion below then throws NullPointerException.
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            totalScoreThisSession=bundle.getInt("TOTAL_SCORE_SESSION");
            maxPoints=bundle.getInt("MAX_POINTS");
            correctAnswersStreak=bundle.getInt("CORRECT_ANSWERS_STREAK");
            correctAnswersTimesInSeconds=bundle.getIntegerArrayList("CORRECT_ANSWERS_TIMINGS");
            timeTakenForEachQuestion=bundle.getIntegerArrayList("ALL_ANSWERS_TIMINGS");
        }

        // Marks the quiz as finished in userPreferences as soon as the results open.
        userPreferences.edit().putBoolean("PLAY_IN_PROGRESS", false).commit();

        healthIQLabel =(TextView) findViewById(R.id.healthIQLabel);
        healthIQLogoContainer=(RelativeLayout) findViewById(R.id.healthIQLogoContainer);
        beakerFillImage=(ImageView) findViewById(R.id.beakerFill);
        emptyBeakerImg=(ImageView) findViewById(R.id.emptyBeakerImg);
        beakerLines=(ImageView) findViewById(R.id.beakerLines);
        bubblesBottom=(ImageView) findViewById(R.id.bubblesBottom);
        bubblesTop=(ImageView) findViewById(R.id.bubblesTop);
        highlight=(ImageView) findViewById(R.id.highlight);
        animBubbleContainer=(RelativeLayout) findViewById(R.id.animBubbleContainer);
        bubbleForAnim=(ImageView) findViewById(R.id.bubblesBottom);
        sessionPointsTxt =(TextView) findViewById(R.id.sessionPointsTxt);

        playNewGameBtn=(Button) findViewById(R.id.playNewGameBtn);
        // All three buttons get the same listener type, which dispatches on the view id.
        playNewGameBtn.setOnClickListener(new ResultsButtonClickListener());
        homeBtn=(ImageButton) findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(new ResultsButtonClickListener());
        saveScoresBtn=(Button) findViewById(R.id.saveScoresBtn);
        saveScoresBtn.setOnClickListener(new ResultsButtonClickListener());
        resultsTrophy=(ImageView) findViewById(R.id.resultsTrophy);
        resultsRibbon=(ImageView) findViewById(R.id.resultsRibbon);
        resultsTrophyText=(TextView) findViewById(R.id.resultsTrophyText);
        resultsTrophyText2=(TextView) findViewById(R.id.resultsTrophyText2);
        resultsRibbonText=(TextView) findViewById(R.id.resultsRibbonText);
        resultsButtonsContainer=(RelativeLayout) findViewById(R.id.resultsButtonsContainer);
        resultsRewardContainer=(RelativeLayout) findViewById(R.id.resultsRewardContainer);
        bonusImage=(ImageView) findViewById(R.id.bonusImage);
        bonusTitleTextView=(TextView) findViewById(R.id.bonusTitle);
        bonusDescTextView=(TextView) findViewById(R.id.bonusDesc);
        pointsTextView=(TextView) findViewById(R.id.points);

        // The client is used only for the sign-in intent of the save button; it asks for the games
        // sign-in, the email and the app-folder Drive scope that saved games need.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestEmail()
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());

        // Both key stats must be cached. Then the reward chain can start as soon as the beaker
        // finishes, and onConnected skips the saved-game read unless the save button was used.
        if(gDataTotalGamesPlayed!=-1 && gDataTotalScore!=-1){
            existingGameDataFromCloud = new GameData(gDataTotalGamesPlayed, gDataTotalScore, gDataNoOfQuestionsCorrect, gDataHighestScore,gDataFastestTime);
            totalScoreFromCloud = gDataTotalScore;
            totalNumberOfGamesFromCloud = gDataTotalGamesPlayed;
            cloudDataLoaded = true;
        }

        // Starts the visual sequence; the end of the slide runs showImageAndScore.
        slideDownLogoContainer();

        application=(HealthIQApplication)getApplicationContext();
        soundPlayerUtil=new SoundPlayerUtil1();

        // Example: times [12, 30, 8] give totalTime 50.
        for(int j=0;j<timeTakenForEachQuestion.size();j++) {
            totalTime=totalTime+timeTakenForEachQuestion.get(j);
        }

        String times;

        // Buckets for tracking: 50 falls in "41 - 80" and 95 in "81 - 120"; anything over 160,
        // including over 200, is reported as "161 - 200".
        if(totalTime<=40){
            times = "1 - 40";
        }
        else if(totalTime <=80){
            times = "41 - 80";
        }
        else if(totalTime <=120){
            times = "81 - 120";
        }
        else if(totalTime <=160){
            times = "121 - 160";
        }else{
            times = "161 - 200";
        }

        // Tracked with the score before bonuses, since the bonus chain adds to
        // totalScoreThisSession later.
        trackAction("Quiz Completed | Points: " + String.valueOf(totalScoreThisSession) + " | Time: " + times, "Results View");
        BaseGameUtils.incrementQuizzesPlayed();

        // Moves to the next host for the next quiz.
        incrementHost();
    }



    /**
     * Makes the logo container visible and slides it down; when the slide ends the empty beaker
     * appears and showImageAndScore starts the fill.
     */
    private void slideDownLogoContainer(){
        healthIQLogoContainer.setVisibility(View.VISIBLE);
        slideDown = AnimationUtils.loadAnimation(this,R.anim.slide_down_logo_results);
        healthIQLogoContainer.startAnimation(slideDown);

        // The listener is attached after startAnimation but still gets the end, because the
        // animation only advances on later frames.
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                emptyBeakerImg.setVisibility(View.VISIBLE);
                beakerLines.setVisibility(View.VISIBLE);
                showImageAndScore();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Entry point of the reward chain. A zero score starts with the GOOD_EFFORT bonus, which then
     * continues to handleFiveStars; any other score first counts fast correct answers and goes
     * straight to handleFiveStars.
     */
    private void handleBonuses(){

        if(!animatorCancel) {
            if (totalScoreThisSession == 0){
                handleZeroScoreBonus();
            }else {
                // The limits are strict: times [3, 7, 12, 4] give tenSecsOrLess 3 and
                // fiveSecsOrLess 2, and an answer of exactly 10 seconds counts in neither.
                for (int i: correctAnswersTimesInSeconds) {
                    if (i < 10) {
                        tenSecsOrLess++;
                        if (i < 5) {
                            fiveSecsOrLess++;
                        }
                    }
                }
                handleFiveStars();
            }
        }
    }

    /**
     * Fills the shared reward container for one BONUS, TROPHY or RIBBON id, plays its sound,
     * announces it through talkBack and starts a fade-in. Every caller then replaces that fade-in
     * with a fade-out, whose end moves the chain on.
     */
    private void showRewardDialog(String rewardType, String id){
        // Clearing first keeps no text from the previous reward when the new type leaves a view
        // unset.
        bonusTitleTextView.setText("");
        bonusDescTextView.setText("");
        pointsTextView.setText("");
        accessibilityBonusString = "";
        // Points come from StaticContentUtil as a number and show as "+ points pts", with title
        // and description from string resources.
        if("BONUS".equals(rewardType)){
            int titleId = StaticContentUtil.getBonusTitle(id);
            String points = Integer.toString(StaticContentUtil.getBonusPoints(id));
            int descid = StaticContentUtil.getBonusDescription(id);
            bonusImage.setImageResource(bonusImageMap.get(id));
            bonusTitleTextView.setText(getString(titleId));
            bonusDescTextView.setText(getString(descid));
            pointsTextView.setText("+ " + points + " " + getString(R.string.pts));
            soundPlayerUtil.playSound(this, R.raw.bonus);
            HomeActivity.talkBack(healthIQLabel, getString(R.string.you_earned) + " " + getString(titleId) + " " + getString(R.string.bonus) + " " + points + getString(R.string.points_for) + " " + getString(descid));
        }

        // Trophy and ribbon dialogs put the earned text in the points view at 18sp normal weight
        // and the title in bold. These text settings are not reset later; every bonus dialog comes
        // before the trophy in the chain.
        if("TROPHY".equals(rewardType)){
            bonusImage.setImageResource(trophyImageMap.get(id));
            pointsTextView.setText(getString(R.string.you_earned));
            pointsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            pointsTextView.setTypeface(bonusTitleTextView.getTypeface(), Typeface.NORMAL);
            bonusTitleTextView.setText(getString(StaticContentUtil.getTrophyTitle(id)));
            bonusTitleTextView.setTypeface(bonusTitleTextView.getTypeface(), Typeface.BOLD);
            soundPlayerUtil.playSound(this, R.raw.trophy_sound);
            HomeActivity.talkBack(healthIQLabel, getString(R.string.you_earned) + " " + getString(StaticContentUtil.getTrophyTitle(id)));
        }

        if("RIBBON".equals(rewardType)){
            bonusImage.setImageResource(ribbonImageMap.get(id));
            pointsTextView.setText(getString(R.string.you_earned));
            pointsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            pointsTextView.setTypeface(bonusTitleTextView.getTypeface(), Typeface.NORMAL);
            bonusTitleTextView.setText(getString(StaticContentUtil.getRibbonTitle(id)));
            bonusTitleTextView.setTypeface(bonusTitleTextView.getTypeface(), Typeface.BOLD);
            soundPlayerUtil.playSound(this, R.raw.trophy_sound);
            HomeActivity.talkBack(healthIQLabel, getString(R.string.you_earned) + " " + getString(StaticContentUtil.getRibbonTitle(id)));
        }
        // Made visible here and hidden by the caller right after, with the fade-out attached; a
        // parent still draws a hidden child while it has an animation, so the reward shows for the
        // length of the fade-out and stays hidden once it ends.
        resultsRewardContainer.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein_reward_dialog);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        // A view holds one animation at a time, so the caller's startAnimation replaces this
        // fade-in.
        resultsRewardContainer.startAnimation(animation);

    }

    /**
     * Awards GOOD_EFFORT: with a score of 0 and a bonus worth b points, the score text counts from
     * 0 to b over one second and totalScoreThisSession becomes b.
     */
    private void handleZeroScoreBonus(){
        trackAchievement("Good Effort", true);
        String bonusKey = "GOOD_EFFORT";
        showRewardDialog("BONUS", bonusKey);
        int bonusPoints = StaticContentUtil.getBonusPoints(bonusKey);
        int previousScore = totalScoreThisSession;
        totalScoreThisSession += bonusPoints;
        startCountAnimation(previousScore, totalScoreThisSession, 1000);

        // Hidden before the fade-out so the container stays hidden when it ends; the accessibility
        // version of the fade-out is used while a screen reader is active.
        resultsRewardContainer.setVisibility(View.INVISIBLE);
        Animation animation;
        if(BaseGameUtils.isScreenReaderActive(this)) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog_accessibility);
        }else{
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Going on only from the fade-out's end keeps one reward on screen at a time.
                handleFiveStars();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        resultsRewardContainer.startAnimation(animation);
    }

    /**
     * First of the checked bonuses. Each checked step either skips straight to the next or shows
     * its reward, adds its points and moves on when the fade-out ends; the order is FIVE_STARS,
     * PERFECT_SCORE, STREAK, HOTROD, SPEED_DEMON, then trophies.
     */
    private void handleFiveStars(){
        if(!shouldHandle("FIVE_STARS")){
            handlePerfectScore();
            return;
        }
        trackAchievement("Five Stars", true);
        String bonusKey = "FIVE_STARS";
        showRewardDialog("BONUS", bonusKey);
        int bonusPoints = StaticContentUtil.getBonusPoints(bonusKey);
        // Example: 1200 points and a bonus worth b make the text count from 1200 to 1200 + b, and
        // the new total is what the next step adds to.
        int previousScore = totalScoreThisSession;
        totalScoreThisSession += bonusPoints;
        startCountAnimation(previousScore, totalScoreThisSession, 1000);
        resultsRewardContainer.setVisibility(View.INVISIBLE);
        Animation animation;
        if(BaseGameUtils.isScreenReaderActive(this)) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog_accessibility);
        }else{
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handlePerfectScore();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        resultsRewardContainer.startAnimation(animation);
    }

    /**
     * Adds PERFECT_SCORE points when exactly ten correct times were recorded; otherwise goes
     * straight to handleStreak.
     */
    private void handlePerfectScore(){
        if(!shouldHandle("PERFECT_SCORE")){
            handleStreak();
            return;
        }
        trackAchievement("Perfect Score", true);
        String bonusKey = "PERFECT_SCORE";
        showRewardDialog("BONUS", bonusKey);
        int bonusPoints = StaticContentUtil.getBonusPoints(bonusKey);
        int previousScore = totalScoreThisSession;
        totalScoreThisSession +=bonusPoints;
        // Each call makes a new bonusPointsAnimator, so onPause and onResume only act on the most
        // recent count.
        startCountAnimation(previousScore, totalScoreThisSession, 1000);
        resultsRewardContainer.setVisibility(View.INVISIBLE);
        Animation animation;
        if(BaseGameUtils.isScreenReaderActive(this)) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog_accessibility);
        }else{
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handleStreak();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        resultsRewardContainer.startAnimation(animation);
    }

    /**
     * Adds STREAK points for a run of three or more correct answers; otherwise goes straight to
     * handleHotRod.
     */
    private void handleStreak(){
        if(!shouldHandle("STREAK")){
            handleHotRod();
            return;
        }
        trackAchievement("Streak", true);
        String bonusKey = "STREAK";
        showRewardDialog("BONUS", bonusKey);
        int bonusPoints = StaticContentUtil.getBonusPoints(bonusKey);
        int previousScore = totalScoreThisSession;
        totalScoreThisSession += bonusPoints;
        startCountAnimation(previousScore, totalScoreThisSession, 1000);
        resultsRewardContainer.setVisibility(View.INVISIBLE);
        Animation animation;
        if(BaseGameUtils.isScreenReaderActive(this)) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog_accessibility);
        }else{
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handleHotRod();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        resultsRewardContainer.startAnimation(animation);
    }

    /**
     * Adds HOTROD points for three or more correct answers under five seconds, as counted by
     * handleBonuses; otherwise goes straight to handleSpeedDemon.
     */
    private void handleHotRod(){
        if(!shouldHandle("HOTROD")){
            handleSpeedDemon();
            return;
        }
        trackAchievement("Hot Rod", true);
        String bonusKey = "HOTROD";
        showRewardDialog("BONUS", bonusKey);
        int bonusPoints = StaticContentUtil.getBonusPoints(bonusKey);
        int previousScore = totalScoreThisSession;
        totalScoreThisSession += bonusPoints;
        startCountAnimation(previousScore, totalScoreThisSession, 1000);
        resultsRewardContainer.setVisibility(View.INVISIBLE);
        Animation animation;
        if(BaseGameUtils.isScreenReaderActive(this)) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog_accessibility);
        }else{
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handleSpeedDemon();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        resultsRewardContainer.startAnimation(animation);
    }

    /**
     * Last bonus, for five or more correct answers under ten seconds; both outcomes lead to
     * handleTrophies.
     */
    private void handleSpeedDemon(){
        if(!(shouldHandle("SPEED_DEMON"))){
            handleTrophies();
            return;
        }
        trackAchievement("Speed Demon", true);
        String bonusKey = "SPEED_DEMON";
        showRewardDialog("BONUS", bonusKey);
        int bonusPoints = StaticContentUtil.getBonusPoints(bonusKey);
        int previousScore = totalScoreThisSession;
        totalScoreThisSession += bonusPoints;
        startCountAnimation(previousScore, totalScoreThisSession, 1000);
        resultsRewardContainer.setVisibility(View.INVISIBLE);
        Animation animation;
        if(BaseGameUtils.isScreenReaderActive(this)) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog_accessibility);
        }else{
            animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handleTrophies();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        resultsRewardContainer.startAnimation(animation);
    }


    /**
     * Awards a trophy when this game's points, bonuses included, carry the cumulative score over
     * the next threshold. Without previous stats there is no total to compare, so it goes straight
     * to handleRibbons and totalScore stays 0.
     */
    private void handleTrophies(){
        String trophyid="";
        int trophy=0;
        boolean trophyWon;
        if (existingGameDataFromCloud!=null) {
            // Example: a previous 4200 and 1100 this game give 5300; 4200 lies in the 1000 to 5000
            // band and 5300 in 5000 to 10000, so the "5000" trophy is won.
            totalScore = totalScoreThisSession + totalScoreFromCloud;

            // Only the band right above the previous total is checked, so a game that crosses two
            // thresholds at once, such as 900 to 5200, matches no inner range and wins nothing.
            if (totalScoreFromCloud < 1000) {
                if (totalScore >= 1000 && totalScore < 5000) {
                    resultsTrophyText.setText(getString(R.string._1K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "1000";
                    trophy = 1;
                }
            }else if (totalScoreFromCloud >= 1000 && totalScoreFromCloud < 5000) {
                if (totalScore >= 5000 && totalScore < 10000) {
                    resultsTrophyText.setText(getString(R.string._5K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "5000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 5000 && totalScoreFromCloud < 10000) {
                if (totalScore >= 10000 && totalScore < 15000) {
                    resultsTrophyText.setText(getString(R.string._10K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "10000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 10000 && totalScoreFromCloud < 15000) {
                if (totalScore >= 15000 && totalScore < 20000) {
                    resultsTrophyText.setText(getString(R.string._15K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "15000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 15000 && totalScoreFromCloud < 20000) {
                if (totalScore >= 20000 && totalScore < 25000) {
                    resultsTrophyText.setText(getString(R.string._20K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "20000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 20000 && totalScoreFromCloud < 25000) {
                if (totalScore >= 25000 && totalScore < 50000) {
                    resultsTrophyText.setText(getString(R.string._25K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "25000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 25000 && totalScoreFromCloud < 50000) {
                if (totalScore >= 50000 && totalScore < 75000) {
                    resultsTrophyText.setText(getString(R.string._50K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "50000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 50000 && totalScoreFromCloud < 75000) {
                if (totalScore >= 75000 && totalScore < 100000) {
                    resultsTrophyText.setText(getString(R.string._75K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "75000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 75000 && totalScoreFromCloud < 100000) {
                if (totalScore >= 100000 && totalScore < 150000) {
                    resultsTrophyText.setText(getString(R.string._100K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "100000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 100000 && totalScoreFromCloud < 150000) {
                if (totalScore >= 150000 && totalScore < 200000) {
                    resultsTrophyText.setText(getString(R.string._150K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "150000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 150000 && totalScoreFromCloud < 200000) {
                if (totalScore >= 200000 && totalScore < 250000) {
                    resultsTrophyText.setText(getString(R.string._200K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "200000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 200000 && totalScoreFromCloud < 250000) {
                if (totalScore >= 250000 && totalScore < 300000) {
                    resultsTrophyText.setText(getString(R.string._250K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "250000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 250000 && totalScoreFromCloud < 300000) {
                if (totalScore >= 300000 && totalScore < 350000) {
                    resultsTrophyText.setText(getString(R.string._300K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "300000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 300000 && totalScoreFromCloud < 350000) {
                if (totalScore >= 350000 && totalScore < 400000) {
                    resultsTrophyText.setText(getString(R.string._350K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "350000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 350000 && totalScoreFromCloud < 400000) {
                if (totalScore >= 400000 && totalScore < 450000) {
                    resultsTrophyText.setText(getString(R.string._400K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "400000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 400000 && totalScoreFromCloud < 450000) {
                if (totalScore >= 450000 && totalScore < 500000) {
                    resultsTrophyText.setText(getString(R.string._450K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "450000";
                    trophy = 1;
                }
            }
            else if (totalScoreFromCloud >= 450000 && totalScoreFromCloud < 500000) {
                // The top band has no upper limit; previous totals of 500000 or more match no
                // branch and win nothing further.
                if (totalScore >= 500000) {
                    resultsTrophyText.setText(getString(R.string._500K));
                    resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                    trophyid = "500000";
                    trophy = 1;
                }
            }

            // trophy is only ever 0 or 1 here, and trophyWon just mirrors it.
            if (trophy == 1) {
                // It's a trophy

                trophyWon = true;
                trackAction("Trophy: " + trophyid, "Results View");
                showRewardDialog("TROPHY", trophyid);
            } else {
                trophyWon = false;
            }

            // Trophy and text start transparent and fade in over 300 ms; the Spanish layout adds a
            // second text line.
            if (trophyWon) {
                resultsTrophy.setImageResource(trophyImageMap.get(trophyid));
                resultsTrophy.setVisibility(View.VISIBLE);
                resultsTrophy.setAlpha(0);
                resultsTrophyText.setVisibility(View.VISIBLE);
                resultsTrophyText.setAlpha(0);
                if(StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(currentLang)){
                    resultsTrophyText2.setVisibility(View.VISIBLE);
                    resultsTrophyText2.setAlpha(0);
                }
                resultsTrophy.animate().alpha(1).setDuration(300);
                resultsTrophyText.animate().alpha(1).setDuration(300);
                if(StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(currentLang)){
                    resultsTrophyText2.animate().alpha(1).setDuration(300);
                }

                resultsRewardContainer.setVisibility(View.INVISIBLE);
                Animation animation;
                if(BaseGameUtils.isScreenReaderActive(this)) {
                    animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog_accessibility);
                }else{
                    animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog);
                }
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Ribbons follow only after the trophy's fade-out ends.
                        handleRibbons();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                resultsRewardContainer.startAnimation(animation);
            } else {
                handleRibbons();
            }
        }else{
            handleRibbons();
        }
    }

    /**
     * Awards a ribbon when this game brings the games-played count to a threshold: 1, 5, 10, 20,
     * 35, 50, 75, 100, then every 50 up to 700. Without previous stats it goes straight to the
     * save step.
     */
    private void handleRibbons(){

        String ribbonid="";
        int ribbon=0;
        boolean ribbonWon;
        // Computed before the null check, so without previous stats it is 0 + 1 = 1, and
        // handleAchievements then treats the game as a first game.
        totalNumberOfGames=totalNumberOfGamesFromCloud+1;
        if (existingGameDataFromCloud!=null) {

            // The count rises by exactly one per game, so the next band is entered only by landing
            // on its lower threshold: 9 previous games give 10 and the YELLOW ribbon, while 10
            // previous games give 11 and none.
            if (totalNumberOfGamesFromCloud >= 0 && totalNumberOfGamesFromCloud < 1) {
                if (totalNumberOfGames >= 1 && totalNumberOfGames < 5) {
                    resultsRibbonText.setText(getString(R.string.one));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                    ribbonid = "RED";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 1 && totalNumberOfGamesFromCloud < 5) {
                if (totalNumberOfGames >= 5 && totalNumberOfGames < 10) {
                    resultsRibbonText.setText(getString(R.string.five));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                    ribbonid = "ORANGE";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 5 && totalNumberOfGamesFromCloud < 10) {
                if (totalNumberOfGames >= 10 && totalNumberOfGames < 20) {
                    resultsRibbonText.setText(getString(R.string.ten));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                    ribbonid = "YELLOW";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 10 && totalNumberOfGamesFromCloud < 20) {
                if (totalNumberOfGames >= 20 && totalNumberOfGames < 35) {
                    resultsRibbonText.setText(getString(R.string.twenty));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                    ribbonid = "GREEN";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 20 && totalNumberOfGamesFromCloud < 35) {
                if (totalNumberOfGames >= 35 && totalNumberOfGames < 50) {
                    resultsRibbonText.setText(getString(R.string.thirtyfive));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                    ribbonid = "BLUE";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 35 && totalNumberOfGamesFromCloud < 50) {
                if (totalNumberOfGames >= 50 && totalNumberOfGames < 75) {
                    resultsRibbonText.setText(getString(R.string.fifty));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                    ribbonid = "PURPLE";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 50 && totalNumberOfGamesFromCloud < 75) {
                if (totalNumberOfGames >= 75 && totalNumberOfGames < 100) {
                    resultsRibbonText.setText(getString(R.string.seventyfive));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                    ribbonid = "PINK";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 75 && totalNumberOfGamesFromCloud < 100) {
                if (totalNumberOfGames >= 100 && totalNumberOfGames < 150) {
                    resultsRibbonText.setText(getString(R.string.onehundred));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                    ribbonid = "LIME";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 100 && totalNumberOfGamesFromCloud < 150) {
                if (totalNumberOfGames >= 150 && totalNumberOfGames < 200) {
                    resultsRibbonText.setText("150");
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                    ribbonid = "DARK_ORANGE";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 150 && totalNumberOfGamesFromCloud < 200) {
                if (totalNumberOfGames >= 200 && totalNumberOfGames < 250) {
                    resultsRibbonText.setText(getString(R.string.twohundered));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                    ribbonid = "LIGHT_YELLOW";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 200 && totalNumberOfGamesFromCloud < 250) {
                if (totalNumberOfGames >= 250 && totalNumberOfGames < 300) {
                    resultsRibbonText.setText(getString(R.string.twofifty));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                    ribbonid = "MINT";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 250 && totalNumberOfGamesFromCloud < 300) {
                if (totalNumberOfGames >= 300 && totalNumberOfGames < 350) {
                    resultsRibbonText.setText(getString(R.string.threehundred));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                    ribbonid = "TEAL";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 300 && totalNumberOfGamesFromCloud < 350) {
                if (totalNumberOfGames >= 350 && totalNumberOfGames < 400) {
                    resultsRibbonText.setText(getString(R.string.threefifty));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                    ribbonid = "DARK_PINK";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 350 && totalNumberOfGamesFromCloud < 400) {
                if (totalNumberOfGames >= 400 && totalNumberOfGames < 450) {
                    resultsRibbonText.setText(getString(R.string.fourhundred));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                    ribbonid = "DARK_GREEN";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 400 && totalNumberOfGamesFromCloud < 450) {
                if (totalNumberOfGames >= 450 && totalNumberOfGames < 500) {
                    resultsRibbonText.setText(getString(R.string.fourfifty));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                    ribbonid = "MAROON";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 450 && totalNumberOfGamesFromCloud < 500) {
                if (totalNumberOfGames >= 500 && totalNumberOfGames < 550) {
                    resultsRibbonText.setText(getString(R.string.fivehundred));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                    ribbonid = "DARK_BLUE";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 500 && totalNumberOfGamesFromCloud < 550) {
                if (totalNumberOfGames >= 550 && totalNumberOfGames < 600) {
                    resultsRibbonText.setText(getString(R.string.fivefifty));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                    ribbonid = "DARK_PURPLE";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 550 && totalNumberOfGamesFromCloud < 600) {
                if (totalNumberOfGames >= 600 && totalNumberOfGames < 650) {
                    resultsRibbonText.setText(getString(R.string.sixhundred));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                    ribbonid = "BRONZE";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 600 && totalNumberOfGamesFromCloud < 650) {
                if (totalNumberOfGames >= 650 && totalNumberOfGames < 700) {
                    resultsRibbonText.setText(getString(R.string.sixfifty));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                    ribbonid = "SILVER";
                    ribbon = 1;
                }
            } else if (totalNumberOfGamesFromCloud >= 650 && totalNumberOfGamesFromCloud < 700) {
                // Previous counts of 700 or more match no branch, so GOLD is won once, at game
                // 700.
                if (totalNumberOfGames >= 700) {
                    resultsRibbonText.setText(getString(R.string.sevenhundred));
                    resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                    ribbonid = "GOLD";
                    ribbon = 1;
                }
            }

            if (ribbon == 1) {
                ribbonWon = true;
                trackAction("Ribbon: " + ribbonid, "Results View");
                showRewardDialog("RIBBON", ribbonid);
            } else {
                ribbonWon = false;
            }

            // Same reveal as the trophy: fade in over 300 ms, then the reward fade-out, then the
            // save step.
            if (ribbonWon) {

                resultsRibbon.setImageResource(ribbonImageMap.get(ribbonid));
                resultsRibbon.setVisibility(View.VISIBLE);
                resultsRibbon.setAlpha(0);
                resultsRibbonText.setVisibility(View.VISIBLE);
                resultsRibbonText.setAlpha(0);
                resultsRibbon.animate().alpha(1).setDuration(300);
                resultsRibbonText.animate().alpha(1).setDuration(300);

                resultsRewardContainer.setVisibility(View.INVISIBLE);
                Animation animation;
                if(BaseGameUtils.isScreenReaderActive(this)) {
                    animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog_accessibility);
                }else{
                    animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_reward_dialog);
                }
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handleAchievementsAndSaveScoresToCloud();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                resultsRewardContainer.startAnimation(animation);
            }else{
                handleAchievementsAndSaveScoresToCloud();
            }
        }else{
            handleAchievementsAndSaveScoresToCloud();
        }
    }

    /**
     * Order matters here. gDataForCloud is built first because writeSnapshot and
     * handleLeaderBoards read it. handleAchievements reads the previous game's stats before
     * incrementUserStatistics overwrites them.
     */
    private void handleAchievementsAndSaveScoresToCloud(){
        gDataForCloud=buildGameDataForCloud();
        writeSnapshot();
        handleAchievements();
        handleLeaderBoards();
        // The buttons fade in right after the save and submissions are started, not after they
        // finish.
        animateInButtons();
    }

    /**
     * Last visible step of every path: after the reward chain, without sign-in, after a load
     * timeout and after a failed read. A second call replays the 300 ms fade.
     */
    private void animateInButtons() {
        resultsButtonsContainer.setVisibility(View.VISIBLE);
        resultsButtonsContainer.setAlpha(0);
        resultsButtonsContainer.animate().alpha(1).setDuration(300);
        // The cleanup service is started only when CLEAN_NOT_USED_IMAGES_DIR is set; the flag is
        // not cleared here, so every call starts it again.
        if(databasePrefs.getBoolean("CLEAN_NOT_USED_IMAGES_DIR", false)) {
            CleanDataIntentService.startActionCleanData(this, null, null);
        }
    }

    /**
     * Decides each checked bonus from this game's counts; an id with no case, such as GOOD_EFFORT,
     * returns false. Example: 6 correct answers, a streak of 2 and 4 answers under ten seconds
     * pass FIVE_STARS only.
     */
    private boolean shouldHandle(String rewardId){

        if ("FIVE_STARS".equals(rewardId)){
            if (correctAnswersTimesInSeconds.size()>=5){
                return true;
            }
        }else if("PERFECT_SCORE".equals(rewardId)){
            if (correctAnswersTimesInSeconds.size()==10){
                return true;
            }
        }
        else if("STREAK".equals(rewardId)){
            if (correctAnswersStreak>=3){
                return true;
            }
        }else if("HOTROD".equals(rewardId)){
            if(fiveSecsOrLess>=3){
                return true;
            }
        }
        else if("SPEED_DEMON".equals(rewardId)){
            if (tenSecsOrLess>=5){
                return true;
            }
        }
        return false;
    }



    /**
     * Saves gDataForCloud to the cloud and locally. It needs a signed-in account and non-null
     * data; otherwise it only logs.
     */
    private void writeSnapshot() {

        if (GoogleSignIn.getLastSignedInAccount(this) != null) {

            if (gDataForCloud != null) {
                // The spinner cannot be cancelled by the player; it closes in the completion
                // listener or when the ten-second timer fires.
                loadingSpinnerWriteData = new ProgressDialog(this);
                loadingSpinnerWriteData.setTitle(getString(R.string.saving));
                loadingSpinnerWriteData.setCancelable(false);
                loadingSpinnerWriteData.setMessage(getString(R.string.saving_game_data));
                loadingSpinnerWriteData.show();

                timerSpinnerWriteData = new Timer();
                TimerTask timerTask = new stopProgressDialogWriteData_Task();
                // If the write is still running after 10 seconds, the timer task shows the
                // slow-connection message; otherwise the completion listener cancels the timer.
                timerSpinnerWriteData.schedule(timerTask, 10000L);

                // Opening with create set to true makes the saved game on first use, and conflicts
                // are resolved during the open by keeping the most recently modified version.
                Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .open(snapshotFilename, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e(TAG, "Error while opening Snapshot.", e);
                            }
                        }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        // Runs on the main thread when the open finishes. If the open failed,
                        // getResult throws, the returned task fails, and the completion listener
                        // still closes the spinner.
                        Snapshot snapshot = task.getResult().getData();
                        try {
                            // The stats are stored as Gson JSON of GameData, the form readSnapShot
                            // parses back.
                            String gsonData = new Gson().toJson(gDataForCloud);
                            snapshot.getSnapshotContents().writeBytes(gsonData.getBytes());
                            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                    .setDescription("User Game Data")
                                    .build();
                            // commitAndClose writes the new contents and description and closes
                            // the saved game; its task is not awaited, so the completion listener
                            // reflects only the open and this block.
                            Games.getSnapshotsClient(SoloPlayResultsActivity.this, GoogleSignIn.getLastSignedInAccount(SoloPlayResultsActivity.this))
                                    .commitAndClose(snapshot, metadataChange);
                        } catch (Exception io) {
                            Log.e(TAG, "Error while reading Snapshot.", io);
                        }
                        // The byte[] result carries nothing; the listener below only waits for
                        // completion.
                        return null;
                    }
                }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    @Override
                    public void onComplete(Task<byte[]> task) {
                        // Runs on success and on failure, so the spinner and its timeout are
                        // always cleared here.
                        if (loadingSpinnerWriteData != null && loadingSpinnerWriteData.isShowing()) {
                            loadingSpinnerWriteData.dismiss();
                        }
                        if (timerSpinnerWriteData != null) {
                            timerSpinnerWriteData.cancel();
                            timerSpinnerWriteData = null;
                        }
                    }
                });
                //Updating local stats
                userStatistics.edit().putLong("GDATA_TOTAL_GAMES_PLAYED", gDataForCloud.getTotalGamesPlayed()).commit();
                // The local cache is written right away, whatever the cloud result, so the next
                // results screen can start its rewards from these values without a read.
                userStatistics.edit().putLong("GDATA_NO_OF_QUESTIONS_CORRECT", gDataForCloud.getNoOfQuestionsCorrect()).commit();
                userStatistics.edit().putLong("GDATA_HIGHEST_SCORE",gDataForCloud.getHighestScore()).commit();
                userStatistics.edit().putInt("GDATA_FASTEST_TIME", gDataForCloud.getFastestTime()).commit();
                userStatistics.edit().putLong("GDATA_TOTAL_SCORE",gDataForCloud.getTotalScore()).commit();

            } else {
                Log.e(TAG, "Cannot save snapshot, gData is null");
            }
        } else {
            Log.e(TAG, "Cannot save snapshot, user not logged in");
        }
    }

    /**
     * Builds the updated stats only when previous stats exist and returns null otherwise. Games
     * and total come from handleRibbons and handleTrophies, so it must run after them; the
     * correct-answer count grows by this game's correct answers, and the highest score is the
     * larger of the stored one and this game's score with bonuses.
     */
    private GameData buildGameDataForCloud() {
        long totalGamesPlayed;
        long totalScore;
        long noOfQuestionsCorrect;
        long highestScore;
        int fastestTime;
        GameData gDataToSave = null;

        if (existingGameDataFromCloud != null){
            totalGamesPlayed = totalNumberOfGames;
            totalScore = this.totalScore;
            noOfQuestionsCorrect = existingGameDataFromCloud.getNoOfQuestionsCorrect();
            highestScore = existingGameDataFromCloud.getHighestScore();
            fastestTime = existingGameDataFromCloud.getFastestTime();

            // Example: 40 stored correct answers and 7 this game give 47.
            noOfQuestionsCorrect = noOfQuestionsCorrect + correctAnswersTimesInSeconds.size();
            if (totalScoreThisSession > highestScore) {
                highestScore = totalScoreThisSession;
            }

            boolean fix = userPreferences.getBoolean("FIX_FASTEST_SCORE", false);

            // FIX_FASTEST_SCORE makes this game's time the fastest time whatever the stored value,
            // once; the flag is then cleared and later games use the minimum rule. Without the
            // flag, a stored 0 and 120 this game give 120, and a stored 95 and 120 keep 95.
            if (fix){
                fastestTime = totalTime ;
                userPreferences.edit().putBoolean("FIX_FASTEST_SCORE", false).commit();
            }else {
                // A zero time never replaces the stored fastest time
                if (totalTime != 0 && (fastestTime == 0 || totalTime < fastestTime)) {
                    fastestTime = totalTime;
                }
            }

            gDataToSave = new GameData(totalGamesPlayed, totalScore, noOfQuestionsCorrect, highestScore, fastestTime);
        }
        return gDataToSave;
    }

    /**
     * Runs on the Timer's thread after the ten-second delay.
     */
    private class stopProgressDialogWriteData_Task extends TimerTask {
        public void run() {
            stopProgressDialogWriteData();
        }
    }

    /**
     * Stores this game's difficulty and score as the last values and counts low and high scores
     * with the same limits handleAchievements uses, below 300 and above 2700. It runs for every
     * game, signed in or not.
     */
    private void incrementUserStatistics() {
        userStatsUtil.setLastDifficulty(maxPoints);
        userStatsUtil.setLastScore(totalScoreThisSession);
        if(totalScoreThisSession < 300) {
            userStatsUtil.incrementNumberOfScoresLessThan300();
        }
        if(totalScoreThisSession > 2700) {
            userStatsUtil.incrementNumberOfScoresGreaterThan2700();
        }
    }

    /**
     * Unlocks or increments Play Games achievements for the signed-in player, then records this
     * game in the local statistics.
     */
    private void handleAchievements(){
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            // Incremented by one for every game played while signed in.
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).increment(getResources().getString(R.string.achievement_public_health_nerd),1);
            // Achievements
            if (totalScore>=80000) {
                // Tiers are checked from the top and only the first match unlocks: a cumulative
                // 60000 unlocks Exceptionally Gifted but not Genius. totalScore is 0 when no
                // previous stats were loaded, so no tier unlocks then.
                trackAchievement("Einstein", false);
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getResources().getString(R.string.achievement_einstein));
            }else if (totalScore>=50000) {
                trackAchievement("Exceptionally Gifted", false);
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getResources().getString(R.string.achievement_exceptionally_gifted));
            }else if (totalScore>=30000){
                trackAchievement("Genius", false);
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getResources().getString(R.string.achievement_genius));
            }
            // Compared with the session score after bonuses.
            if (totalScoreThisSession<300) {
                trackAchievement("Hot Mess", false);
                trackAchievement("Epic Fail", false);
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getResources().getString(R.string.achievement_hot_mess));
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).increment(getResources().getString(R.string.achievement_epic_fail), 1);
            }
            if (totalScoreThisSession>2700) {
                trackAchievement("A Plus Student", false);
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).increment(getResources().getString(R.string.achievement_a_plus_student),1);
            }
            // totalNumberOfGames is 1 both for a true first game and whenever no previous stats
            // were loaded, since handleRibbons adds one to 0.
            if (totalNumberOfGames==1){
                trackAchievement("Newbie", false);
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getResources().getString(R.string.achievement_newbie));
            }
            if(totalNumberOfGames==10){
                trackAchievement("Loyalty", false);
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getResources().getString(R.string.achievement_loyalty));
            }
            // -1 means no earlier game was recorded; incrementUserStatistics has not yet replaced
            // it with this game's difficulty.
            int lastDifficulty = userStatsUtil.getLastDifficulty();
            if(lastDifficulty != -1 && maxPoints > lastDifficulty){
                trackAchievement("Moving Up The Ladder", false);
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getResources().getString(R.string.achievement_moving_up_the_ladder));
            }
            int lastGameScore = userStatsUtil.getLastGameScore();
            if(lastGameScore != -1){
                // Example: a last score of 1000 gives limits 1250 and 1500, so 1300 unlocks Fast
                // Learner only; a last score of 0 makes both limits 0, so any score unlocks both.
                double points25Percent = lastGameScore + lastGameScore * 0.25;
                double points50Percent = lastGameScore + lastGameScore * 0.50;

                if(totalScoreThisSession >= points25Percent){
                    trackAchievement("Fast Learner", false);
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getResources().getString(R.string.achievement_fast_learner));
                }
                if(totalScoreThisSession >= points50Percent){
                    trackAchievement("Most Improved", false);
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getResources().getString(R.string.achievement_most_improved));
                }
            }
        }
        incrementUserStatistics();
    }

    /**
     * Submits the new cumulative score and the highest single-game score from gDataForCloud;
     * nothing is sent without sign-in or without previous stats.
     */
    private void handleLeaderBoards(){
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            if(gDataForCloud !=null){
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_all_quizzes), gDataForCloud.getTotalScore());
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_top_quiz), gDataForCloud.getHighestScore());
            }
        }
    }

    /**
     * Prefixes the name with "Bonus: " or "Achievement: " and reports it for the results view.
     */
    private void trackAchievement(String name, boolean isBonus) {

        if (isBonus) {
            trackAction("Bonus: " + name, "Results View");
        } else {
            trackAction("Achievement: " + name, "Results View");
        }

    }

    /**
     * Restarts animators that onPause or onStop cancelled. start() replays from the first value,
     * so the count restarts at 0 and the beaker refills from the first frame; the beaker's end
     * listener then runs the post-fill step its cancellation skipped.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (pointsAnimator != null){
            if("CANCELLED".equals(pointsAnimatorStatus)){
                pointsAnimator.start();
            }
        }
        if (beakerLiquidAnimator != null){
            if("CANCELLED".equals(beakerLiquidAnimatorStatus)){
                beakerLiquidAnimator.start();
            }
        }
        if (bonusPointsAnimator != null){
            if("CANCELLED".equals(bonusPointsAnimatorStatus)){
                bonusPointsAnimator.start();
            }
        }

        // Paired with lifecyclePause in onPause.
        MobileCore.setApplication(this.getApplication());
        MobileCore.lifecycleStart(null);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStop releases the sounds, so they are loaded again on every start.
        if (soundPlayerUtil != null) {
            soundPlayerUtil.initialize(this,sounds);
        }

        // After a declined or failed sign-in the save button is offered instead of connecting;
        // otherwise a last signed-in account goes straight to onConnected, which may read the
        // saved game.
        if(!userPreferences.getBoolean("USER_CANCELED_SIGNIN", false)) {
            account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null) {
                onConnected();
            }
        }else{
            saveScoresBtn.setVisibility(View.VISIBLE);
        }

        if (rewardFragment != null){
            if (rewardFragment.isVisible()){
                rewardFragment.dismiss();
            }
        }
    }

    /**
     * Frees the bubble images and sounds and stops the bubble loop. Cancelling pointsAnimator
     * marks it CANCELLED, so onResume starts the count again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (bubblesBottom!=null) {
            bubblesBottom.setImageDrawable(null);
        }
        if (bubbleForAnim!=null) {
            bubbleForAnim.setImageDrawable(null);
        }
        if (bubblesTop!=null) {
            bubblesTop.setImageDrawable(null);
        }
        if (soundPlayerUtil != null) {
            soundPlayerUtil.release();
        }

        if (timer !=null){
            timer.cancel();
        }
        if (readDataTask != null) {
            if (readDataTask.getStatus() == AsyncTask.Status.RUNNING) {
                readDataTask.cancel(true);
            }
        }

        if (pointsAnimator != null) {
            pointsAnimator.cancel();
        }

    }

    /**
     * Cancels only running animators; their cancel listeners set CANCELLED, which onResume checks,
     * and their end listeners then skip their work.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobileCore.lifecyclePause();

        if (pointsAnimator != null){
            if("STARTED".equals(pointsAnimatorStatus)){
                pointsAnimator.cancel();
            }
        }
        if (bonusPointsAnimator != null){
            if("STARTED".equals(bonusPointsAnimatorStatus)){
                bonusPointsAnimator.cancel();
            }
        }
        if (beakerLiquidAnimator != null){
            if("STARTED".equals(beakerLiquidAnimatorStatus)){
                beakerLiquidAnimator.cancel();
            }
        }
    }



    /**
     * Visible buttons mean the sequence is over, so back goes home at once; before that, a dialog
     * asks first. The "no" text is on the positive button, which only closes the dialog, and "yes"
     * is on the negative button, which goes home.
     */
    @Override
    public void onBackPressed() {

        if (resultsButtonsContainer.getVisibility()==View.VISIBLE){
            beakerFillImage.setImageDrawable(null);
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.putExtra("FROM_RESULTS_PAGE","TO_HOME");
            // CLEAR_TOP returns to an existing HomeActivity and drops the activities above it,
            // this one included.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }else{
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.exit_results_message))
                    .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            beakerFillImage.setImageDrawable(null);
                            Intent homeIntent = new Intent(SoloPlayResultsActivity.this, HomeActivity.class);
                            homeIntent.putExtra("FROM_RESULTS_PAGE","TO_HOME");
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(homeIntent);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (bubbleAnimationTask!=null){
            bubbleAnimationTask.cancel();
        }
    }

    private void releaseImage(ImageView imageView) {
    }

    /**
     * Starts the score count and the beaker fill together and, when the fill ends, decides how the
     * rest of the screen proceeds. It runs before any bonus, so both animations show the plain
     * quiz score.
     */
    private void showImageAndScore() {

            // Example: 1500 of 3000 points gives 50 for the beaker's content description.
            double percentage = (((double) totalScoreThisSession) / (double) maxPoints) * 100;
            int percentageInt = (int) percentage;

        HomeActivity.talkBack(sessionPointsTxt, getString(R.string.you_scored) + " " + totalScoreThisSession + " " + getString(R.string.points));
        emptyBeakerImg.setContentDescription(getString(R.string.beaker_filled) + " " + percentageInt + " " + getString(R.string.percent_with_volume_liquid_showing_at) + " " +  totalScoreThisSession + " " + getString(R.string.points_out_of_possible) + " " + maxPoints);
        emptyBeakerImg.setContentDescription(getString(R.string.beaker_filled) + " " + percentageInt + " " + getString(R.string.percent_with_volume_liquid_showing_at) + " " +  totalScoreThisSession + " " + getString(R.string.points_out_of_possible) + " " + maxPoints);

        // No fill sound for a score of 0, so streamId stays -1.
        if (totalScoreThisSession>0) {
            streamId=soundPlayerUtil.playRepeatingSound1(this,R.raw.beaker_filling_up, 3);
        }

        // Integer division picks the number of frames: 1500 * 45 / 3000 = 22, and a full score
        // gives 45. maxPoints must not be 0, or this division throws ArithmeticException.
        final int showPercent = Math.round(totalScoreThisSession *45/ maxPoints);

        pointsAnimator = new ValueAnimator();
        pointsAnimator.setObjectValues(0, totalScoreThisSession);
        pointsAnimator.setStartDelay(50);
        // 40 ms per frame for the count and 70 ms for the fill, so with 22 frames the count takes
        // 880 ms and the fill 1540 ms; a score of 0 gives zero-length animations that end at once.
        pointsAnimator.setDuration(showPercent * 40);
        pointsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Groups of three with a comma, or a space for Spanish: 12345 shows as "12,345" or "12
            // 345".
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
            otherSymbols.setGroupingSeparator(',');
            if(StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(currentLang)){
                otherSymbols.setGroupingSeparator(' ');
            }
            DecimalFormat myFormatter = new DecimalFormat("#,###,###", otherSymbols);
            String formatted = myFormatter.format(((Integer) animation.getAnimatedValue()));
            sessionPointsTxt.setText(formatted + " " + getString(R.string.points));
        }
    });
        pointsAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    pointsAnimatorStatus = "STARTED";
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    pointsAnimatorStatus = "CANCELLED";
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A cancel is followed by onAnimationEnd; keeping CANCELLED lets onResume know
                    // to restart.
                    if(!"CANCELLED".equals(pointsAnimatorStatus)){
                        pointsAnimatorStatus = "END";
                    }
                }
            });

        beakerLiquidAnimator = new ValueAnimator();
        beakerLiquidAnimator.setInterpolator(new LinearInterpolator());
        beakerLiquidAnimator.setObjectValues(0, showPercent);
        beakerLiquidAnimator.setStartDelay(50);
        beakerLiquidAnimator.setDuration(showPercent * 70);
        beakerLiquidAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer percentageStep = (Integer) animation.getAnimatedValue();
                    // Steps stop at 44 because the frame array has 45 entries; for a full score
                    // the last step, 45, leaves frame 44 on screen.
                    if (percentageStep<45){
                        Drawable drawable = beakerFillImage.getDrawable();

                        if (drawable != null) {
                            if (drawable instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                // The previous frame is recycled before the next is decoded, so
                                // only one frame bitmap is held at a time; the new bitmap is set
                                // right after, so the recycled one is not drawn again.
                                bitmapDrawable.getBitmap().recycle();
                            }
                        }

                        bm = BitmapFactory.decodeResource(getResources(), beakerLiquidFillAnimationImages[percentageStep]);

                        beakerFillImage.setImageBitmap(bm);
                    }
                }
            });


        beakerLiquidAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    beakerLiquidAnimatorStatus = "STARTED";
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    beakerLiquidAnimatorStatus = "CANCELLED";
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Skipped after a cancel, so the sound stop and the reward flow wait for the
                    // restarted fill to finish.
                    if(!"CANCELLED".equals(beakerLiquidAnimatorStatus)){
                        beakerLiquidAnimatorStatus = "END";
                        stopBeakerSound();

                        // The dummy animation on healthIQLabel serves as a short pause whose end
                        // runs the next step.
                        Animation anim = AnimationUtils.loadAnimation(SoloPlayResultsActivity.this, R.anim.dummy_animation);

                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Bubbles rise only for a positive score.
                                if (totalScoreThisSession >0) {
                                    bubbleAnimationTask=new BubbleAnimationTask();
                                    bubbleAnimationTask.run();
                                }

                                if (GoogleSignIn.getLastSignedInAccount(SoloPlayResultsActivity.this) != null) {
                                    // Signed in with known stats: show the ribbon and trophy
                                    // already held and start the chain. Signed in but still
                                    // loading: wait behind a spinner with a ten-second limit and
                                    // let readSnapShot's completion start the chain. Not signed
                                    // in: only the buttons.
                                    if (cloudDataLoaded){
                                        showExistingRibbonAndTrophy();
                                        handleBonuses();
                                    }else {
                                        beakerAnimationEnded = true;
                                        loadingSpinner = new ProgressDialog(SoloPlayResultsActivity.this);
                                        loadingSpinner.setTitle(getString(R.string.loading));
                                        loadingSpinner.setCancelable(false);
                                        loadingSpinner.setMessage(getString(R.string.retrieving_game_data));
                                        loadingSpinner.show();

                                        timerSpinner = new Timer();
                                        TimerTask timerTask = new stopProgressDialog_Task();
                                        timerSpinner.schedule(timerTask, 10000L);
                                    }
                                }else{
                                    animateInButtons();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        healthIQLabel.startAnimation(anim);
                    }

                }
        });


        // Both start from the same call with the same 50 ms delay.
        beakerLiquidAnimator.start();
        pointsAnimator.start();
    }

    /**
     * The first run is called directly on the main thread; every run schedules the next on a new
     * Timer 500 to 1999 ms later, nextInt(1500) + 500, so bubbles keep spawning until onStop
     * cancels the pending timer.
     */
    class BubbleAnimationTask extends TimerTask {
        @Override
        public void run() {
            Random random=new Random();
            int delay = random.nextInt(1500) + 500;

            timer = new Timer();
            timer.schedule(new BubbleAnimationTask(), delay);

            // Later runs happen on Timer threads, so startBubbleAnimation posts the work to the
            // main thread.
            startBubbleAnimation();
        }
    }

    /**
     * Fires after ten seconds unless readSnapShot's completion cancelled timerSpinner first.
     */
    private class stopProgressDialog_Task extends TimerTask {
        public void run() {
            stopProgressDialog(R.string.slow_connection_loading_Data);
        }
    }

    /**
     * Stops waiting for the saved game: closes the spinner, shows the buttons and the message.
     * beakerAnimationEnded stays true, so a read that completes later still runs the reward chain.
     */
    private void stopProgressDialog(final int errorMsg){
        if (loadingSpinner != null && loadingSpinner.isShowing()) {
            loadingSpinner.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               animateInButtons();
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder=new AlertDialog.Builder(SoloPlayResultsActivity.this);
                builder.setMessage(getString(errorMsg))
                        .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
                timerSpinner = null;
            }
        });
    }

    /**
     * Same pattern for the connecting spinner, with a message string instead of a resource id; it
     * also clears connectingTimer.
     */
    private void stopConnectingDialog(final String message){
        if (connectingSpinner != null && connectingSpinner.isShowing()) {
            connectingSpinner.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animateInButtons();
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder=new AlertDialog.Builder(SoloPlayResultsActivity.this);
                builder.setMessage(message)
                        .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
                connectingTimer = null;
            }
        });
    }


    /**
     * Called from the Timer thread after ten seconds of saving; closes the save spinner and says
     * the write is slow. The write itself continues, and clearing timerSpinnerWriteData leaves the
     * later completion listener nothing to cancel.
     */
    private void stopProgressDialogWriteData(){
        if (loadingSpinnerWriteData != null && loadingSpinnerWriteData.isShowing()) {
            loadingSpinnerWriteData.dismiss();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder=new AlertDialog.Builder(SoloPlayResultsActivity.this);
                builder.setMessage(getString(R.string.slow_connection_writing_Data))
                        .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
                timerSpinnerWriteData = null;
            }
        });
    }


    /**
     * Shows the ribbon and trophy already held before this game, using the same bands as
     * handleRibbons and handleTrophies, so a new reward later replaces the matching image and
     * text. Example: 37 previous games show BLUE with its thirty-five text; 0 games or a total
     * below 1000 show nothing.
     */
    private void showExistingRibbonAndTrophy(){

        if (totalNumberOfGamesFromCloud!=0) {
            if (totalNumberOfGamesFromCloud>=1 && totalNumberOfGamesFromCloud<=4) {
                resultsRibbon.setImageResource(R.drawable.ribbon_red);
                resultsRibbonText.setText(getString(R.string.one));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                resultsRibbon.setContentDescription(getString(R.string.red_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=5 && totalNumberOfGamesFromCloud<=9) {
                resultsRibbon.setImageResource(R.drawable.ribbon_orange);
                resultsRibbonText.setText(getString(R.string.five));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                resultsRibbon.setContentDescription(getString(R.string.orange_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=10 && totalNumberOfGamesFromCloud<=19) {
                resultsRibbon.setImageResource(R.drawable.ribbon_yellow);
                resultsRibbonText.setText(getString(R.string.ten));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                resultsRibbon.setContentDescription(getString(R.string.yellow_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=20 && totalNumberOfGamesFromCloud<=34) {
                resultsRibbon.setImageResource(R.drawable.ribbon_green);
                resultsRibbonText.setText(getString(R.string.twenty));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                resultsRibbon.setContentDescription(getString(R.string.green_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=35 && totalNumberOfGamesFromCloud<=49) {
                resultsRibbon.setImageResource(R.drawable.ribbon_blue);
                resultsRibbonText.setText(getString(R.string.thirtyfive));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                resultsRibbon.setContentDescription(getString(R.string.blue_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=50 && totalNumberOfGamesFromCloud<=74) {
                resultsRibbon.setImageResource(R.drawable.ribbon_purple);
                resultsRibbonText.setText(getString(R.string.fifty));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                resultsRibbon.setContentDescription(getString(R.string.purple_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=75 && totalNumberOfGamesFromCloud<=99) {
                resultsRibbon.setImageResource(R.drawable.ribbon_pink);
                resultsRibbonText.setText(getString(R.string.seventyfive));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                resultsRibbon.setContentDescription(getString(R.string.pink_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=100 && totalNumberOfGamesFromCloud<=149) {
                resultsRibbon.setImageResource(R.drawable.ribbon_lime);
                resultsRibbonText.setText(getString(R.string.onehundred));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                resultsRibbon.setContentDescription(getString(R.string.lime_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=150 && totalNumberOfGamesFromCloud<=199) {
                resultsRibbon.setImageResource(R.drawable.ribbon_dkorange);
                resultsRibbonText.setText(getString(R.string.onefifty));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                resultsRibbon.setContentDescription(getString(R.string.dark_orange_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=200 && totalNumberOfGamesFromCloud<=249) {
                resultsRibbon.setImageResource(R.drawable.ribbon_ltyellow);
                resultsRibbonText.setText(getString(R.string.twohundered));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                resultsRibbon.setContentDescription(getString(R.string.light_yellow_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=250 && totalNumberOfGamesFromCloud<=299) {
                resultsRibbon.setImageResource(R.drawable.ribbon_mint);
                resultsRibbonText.setText(getString(R.string.twofifty));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                resultsRibbon.setContentDescription(getString(R.string.mint_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=300 && totalNumberOfGamesFromCloud<=349) {
                resultsRibbon.setImageResource(R.drawable.ribbon_teal);
                resultsRibbonText.setText(getString(R.string.threehundred));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                resultsRibbon.setContentDescription(getString(R.string.teal_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=350 && totalNumberOfGamesFromCloud<=399) {
                resultsRibbon.setImageResource(R.drawable.ribbon_dkpink);
                resultsRibbonText.setText(getString(R.string.threefifty));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                resultsRibbon.setContentDescription(getString(R.string.dark_pink_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=400 && totalNumberOfGamesFromCloud<=449) {
                resultsRibbon.setImageResource(R.drawable.ribbon_dkgreen);
                resultsRibbonText.setText(getString(R.string.fourhundred));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                resultsRibbon.setContentDescription(getString(R.string.dark_green_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=450 && totalNumberOfGamesFromCloud<=499) {
                resultsRibbon.setImageResource(R.drawable.ribbon_maroon);
                resultsRibbonText.setText(getString(R.string.fourfifty));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                resultsRibbon.setContentDescription(getString(R.string.maroon_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=500 && totalNumberOfGamesFromCloud<=549) {
                resultsRibbon.setImageResource(R.drawable.ribbon_drblue);
                resultsRibbonText.setText(getString(R.string.fivehundred));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                resultsRibbon.setContentDescription(getString(R.string.dark_blue_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=550 && totalNumberOfGamesFromCloud<=599) {
                resultsRibbon.setImageResource(R.drawable.ribbon_dkpurple);
                resultsRibbonText.setText(getString(R.string.fivefifty));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.white));
                resultsRibbon.setContentDescription(getString(R.string.dark_purple_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=600 && totalNumberOfGamesFromCloud<=649) {
                resultsRibbon.setImageResource(R.drawable.ribbon_bronze);
                resultsRibbonText.setText(getString(R.string.sixhundred));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                resultsRibbon.setContentDescription(getString(R.string.bronze_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=650 && totalNumberOfGamesFromCloud<=699) {
                resultsRibbon.setImageResource(R.drawable.ribbon_silver);
                resultsRibbonText.setText(getString(R.string.sixfifty));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                resultsRibbon.setContentDescription(getString(R.string.silver_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
            else if (totalNumberOfGamesFromCloud>=700) {
                resultsRibbon.setImageResource(R.drawable.ribbon_gold);
                resultsRibbonText.setText(getString(R.string.sevenhundred));
                resultsRibbonText.setTextColor(getResources().getColor(R.color.black));
                resultsRibbon.setContentDescription(getString(R.string.gold_ribbon));
                resultsRibbon.setVisibility(View.VISIBLE);
            }
        }

        if (totalScoreFromCloud!=0) {
            if (totalScoreFromCloud>=1000 && totalScoreFromCloud<5000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._1K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=5000 && totalScoreFromCloud<10000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._5K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=10000 && totalScoreFromCloud<15000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._10K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=15000 && totalScoreFromCloud<20000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._15K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=20000 && totalScoreFromCloud<25000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._20K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=25000 && totalScoreFromCloud<50000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._25K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=50000 && totalScoreFromCloud<75000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._50K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=75000 && totalScoreFromCloud<100000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._75K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=100000 && totalScoreFromCloud<150000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._100K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=150000 && totalScoreFromCloud<200000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._150K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=200000 && totalScoreFromCloud<250000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._200K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=250000 && totalScoreFromCloud<300000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._250K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=300000 && totalScoreFromCloud<350000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._300K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=350000 && totalScoreFromCloud<400000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._350K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=400000 && totalScoreFromCloud<450000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._400K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=450000 && totalScoreFromCloud<500000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._450K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
            else if (totalScoreFromCloud>=500000) {
                resultsTrophy.setImageResource(R.drawable.trophy_gold);
                resultsTrophyText.setText(getString(R.string._500K));
                resultsTrophyText.setTextColor(getResources().getColor(R.color.black));
                resultsTrophy.setVisibility(View.VISIBLE);
            }
        }

        // The Spanish layout shows the second trophy text line whenever there is a previous score.
        if(totalScoreFromCloud>0 && StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(currentLang)){
            resultsTrophyText2.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Called when the fill ends; -1 means no fill sound was started.
     */
    private void stopBeakerSound() {
        if (streamId!=-1) {
            soundPlayerUtil.stopSound(streamId);
        }
    }

    /**
     * Posts to the main thread because BubbleAnimationTask calls it from a Timer thread after its
     * first run.
     */
    private void startBubbleAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startBubbleAnimationOnMain();

            }
        });
    }

    /**
     * Adds a new bubble view to the container, plays one of four scale-ups chosen at random, then
     * sends the bubble up with moveBubbleAnimation.
     */
    private void startBubbleAnimationOnMain() {
        final ImageView iv=new ImageView(this);
        iv.setImageResource(R.drawable.beakerbubble);

        animBubbleContainer.addView(iv);

        final int r=GeneralUtil.randInt(0, 3);

        iv.setVisibility(View.VISIBLE);
        final Animation bubbleAnim = AnimationUtils.loadAnimation(this, bubbleAnimation[r]);

        bubbleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not keep its end transform, so the matching scale, 0.25 to
                // 1.0 by index, is set on the view to keep its size during the rise.
                if (r==0){
                    iv.setScaleX(0.25f);
                    iv.setScaleY(0.25f);
                }else if(r==1){
                    iv.setScaleX(0.5f);
                    iv.setScaleY(0.5f);
                }else if (r==2) {
                    iv.setScaleX(0.75f);
                    iv.setScaleY(0.75f);

                }else if (r==3){
                    iv.setScaleX(1.0f);
                    iv.setScaleY(1.0f);
                }
                moveBubbleAnimation(iv, bubblesBottom, bubblesTop, r);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iv.startAnimation(bubbleAnim);

    }


    /**
     * Moves the bubble by the on-screen distance from view1 to view2, lifted a further 25 to 100
     * pixels at random, over two seconds, then pops it with a sound and hides it.
     */
    private void moveBubbleAnimation(final ImageView iv, ImageView view1, ImageView view2, int r) {

        int[] posFirst=new int[]{0,0};
        int[] posSecond=new int[]{0,0};
        view1.getLocationOnScreen(posFirst);
        view2.getLocationOnScreen(posSecond);



        int rr=GeneralUtil.randInt(0, 5);

        int y;

        if ((rr%2)==0){
            y= GeneralUtil.randInt(25,100);
        }else{
            y= GeneralUtil.randInt(25, 100);
        }

        int x= (posSecond[0])-(posFirst[0]);
        // Example: bottom at (100, 800), top at (120, 300) and a lift of 60 give x = 20 and y1 =
        // -560, so the bubble ends 60 pixels above the top marker.
        int y1=( (posSecond[1])-(posFirst[1]) )-y;

        Animation moveAnim = new TranslateAnimation(0,x,0,y1);
        moveAnim.setDuration(2000);

        moveAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                soundPlayerUtil.playSound(SoloPlayResultsActivity.this, R.raw.bubblepop);
                // Hidden and emptied at the end so a finished bubble no longer draws; its view
                // stays in the container.
                iv.setVisibility(View.INVISIBLE);
                iv.setImageDrawable(null);
                releaseImage(iv);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iv.startAnimation(moveAnim);

    }


    /**
     * Counts the score text from currentCount to targetCount in duration milliseconds, grouped
     * like the main count. Each call replaces bonusPointsAnimator, so only the newest count
     * follows the pause and resume rules.
     */
    private void startCountAnimation(int currentCount, int targetCount, int duration){
        bonusPointsAnimator = new ValueAnimator();
        bonusPointsAnimator.setObjectValues(currentCount, targetCount);
        bonusPointsAnimator.setDuration(duration);
        bonusPointsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
                otherSymbols.setGroupingSeparator(',');
                if(StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(currentLang)){
                    otherSymbols.setGroupingSeparator(' ');
                }
                DecimalFormat myFormatter = new DecimalFormat("#,###,###", otherSymbols);
                String formatted = myFormatter.format(((Integer) animation.getAnimatedValue()));
                sessionPointsTxt.setText(formatted + " " + getString(R.string.POINTS));
            }
        });
        bonusPointsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bonusPointsAnimatorStatus = "STARTED";
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                bonusPointsAnimatorStatus = "CANCELLED";
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!"CANCELLED".equals(bonusPointsAnimatorStatus)){
                    bonusPointsAnimatorStatus = "END";
                }
            }
        });
        bonusPointsAnimator.start();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.solo_play_results, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on sign-in, from onStart or handleSignInResult, and hides the save button. Normally it
     * reads the saved game only when the save button was used or no stats are cached; with a cache
     * it does nothing and the end of the beaker uses the cache. When
     * beakerAnimationEndedStillConnecting is set, it closes the connecting spinner and starts the
     * chain, reading first if there is no cache.
     */
    public void onConnected() {
        saveScoresBtn.setVisibility(View.GONE);
        if (beakerAnimationEndedStillConnecting){
            if (connectingSpinner != null && connectingSpinner.isShowing()) {
                connectingSpinner.dismiss();
                if(connectingTimer!=null){
                    connectingTimer.cancel();
                    connectingTimer=null;
                }
            }
            // The -1 pair means no cache, so the stats must be read before the chain can run.
            if (gDataTotalGamesPlayed==-1 && gDataTotalScore==-1){
                readSnapShot();
            }else{
                showExistingRibbonAndTrophy();
                handleBonuses();
            }
        }else{
            if (saveScoresUsed){
                readSnapShot();
            }else if (gDataTotalGamesPlayed==-1 && gDataTotalScore==-1) {
                readSnapShot();
            }
        }
    }




    /**
     * Reads the previous stats from the saved game into existingGameDataFromCloud,
     * totalScoreFromCloud and totalNumberOfGamesFromCloud, then lets the completion listener
     * decide whether to start the reward chain.
     */
    public void readSnapShot() {
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            if (saveScoresUsed || beakerAnimationEndedStillConnecting){
                loadingSpinner = new ProgressDialog(this);
                loadingSpinner.setTitle(getString(R.string.loading));
                // This spinner can be cancelled, and it is shown only when the player is waiting
                // on the read.
                loadingSpinner.setCancelable(true);
                loadingSpinner.setMessage(getString(R.string.retrieving_game_data));
                loadingSpinner.show();
            }
            final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this));
            // Reset so a failure from an earlier read does not carry over to this one.
            snapshotReadFailure=false;
            snapshotsClient.open(snapshotFilename, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "Error while opening Snapshot.", e);
                            snapshotReadFailure = true;
                        }
                    }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                @Override
                public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                    // Runs on the main thread once the open finishes; a failed open makes
                    // getResult throw, the continuation task fails, and the completion listener
                    // runs with snapshotReadFailure set.
                    Snapshot snapshot = task.getResult().getData();
                    try {
                        byte[] data = snapshot.getSnapshotContents().readFully();
                        String mygsonString = new String(data);
                        Gson gson = new Gson();
                        // Unreadable JSON throws and is caught below, leaving
                        // existingGameDataFromCloud as it was before.
                        existingGameDataFromCloud = gson.fromJson(mygsonString, GameData.class);
                        // A save just created by open(..., true, ...) is empty and parses to
                        // null. It counts as all-zero stats, as in HomeActivity.
                        if (existingGameDataFromCloud == null) {
                            existingGameDataFromCloud = new GameData(0,0,0,0,0);
                        }
                        if (existingGameDataFromCloud != null) {
                            totalScoreFromCloud = existingGameDataFromCloud.getTotalScore();
                            totalNumberOfGamesFromCloud = existingGameDataFromCloud.getTotalGamesPlayed();

                        }
                    } catch (Exception ioe) {
                        Log.e(TAG, "Error while reading Snapshot.", ioe);
                    }
                    // Only read here, so the save is closed for writeSnapshot's open.
                    snapshotsClient.discardAndClose(snapshot);
                    return null;
                }
            }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                @Override
                public void onComplete(Task<byte[]> task) {
                    if (loadingSpinner != null && loadingSpinner.isShowing()) {
                        loadingSpinner.dismiss();
                    }
                    if (timerSpinner != null) {
                        timerSpinner.cancel();
                        timerSpinner = null;
                    }
                    // cloudDataLoaded also lets a beaker that ends after this point start the
                    // chain itself.
                    if (existingGameDataFromCloud != null && !snapshotReadFailure){
                        cloudDataLoaded=true;

                        // After the save button only the new rewards run; the previously held
                        // ribbon and trophy are not shown first.
                        if (saveScoresUsed){
                            handleBonuses();
                            saveScoresUsed=false;
                        } else if (beakerAnimationEnded || beakerAnimationEndedStillConnecting){
                            showExistingRibbonAndTrophy();
                            handleBonuses();
                            // Cleared too, so the read of a later onStart does not run the chain
                            // again.
                            beakerAnimationEnded=false;
                        }

                    }else{
                        // A failed open ends the sequence with the buttons and an error. No
                        // rewards are shown.
                        animateInButtons();
                        AlertDialog.Builder builder=new AlertDialog.Builder(SoloPlayResultsActivity.this);
                        builder.setMessage(getString(R.string.error_loading))
                                .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                }
            });
        } else {
            Log.e(TAG, "Unable to read snapshot, user not logged in");
        }
    }



    /**
     * Cycles HOST_INDEX through the hosts of the app language: with three hosts it goes 0, 1, 2,
     * 0.
     */
    private void incrementHost(){
        if(userPreferences != null){
            int hostIndex = userPreferences.getInt("HOST_INDEX", 0);
            String appLanguage = getAppLanguage();
            if(hostIndex == StaticContentUtil.getNumberOfHosts(appLanguage) - 1){
                userPreferences.edit().putInt("HOST_INDEX", 0).commit();
            }else {
                userPreferences.edit().putInt("HOST_INDEX", ++hostIndex).commit();
            }
        }
    }





    /**
     * Only updates the sign-in flags; no resolution is started here, and a repeat call is ignored
     * while mResolvingConnectionFailure is set.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            return;
        }

        if (connectionResult.getErrorCode() == ConnectionResult.CANCELED){
            System.out.println("user cancelled..");
        }

        if (mSignInClicked || mAutoStartSignInflow) {
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
        }

    }



    /**
     * Handles the result of the save button's sign-in; other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (responseCode == RESULT_OK) {
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(intent);

                handleSignInResult(task);

            } else if (responseCode == RESULT_CANCELED) {
                // The cancel is remembered in USER_CANCELED_SIGNIN, so onStart offers the save
                // button instead of connecting.
                System.out.println("RESULT_CANCELED");
                saveScoresBtn.setVisibility(View.VISIBLE);
                userPreferences.edit().putBoolean("USER_CANCELED_SIGNIN", true).commit();
                mAutoStartSignInflow = true;
            } else {
                BaseGameUtils.showActivityResultError(this, requestCode, responseCode,R.string.signin_other_error);
            }
        }
    }





    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails. Either outcome updates
            // USER_CANCELED_SIGNIN. A successful sign-in connects, which reads the saved game.
            account = completedTask.getResult(ApiException.class);
            userPreferences.edit().putBoolean("USER_CANCELED_SIGNIN",false).commit();
            saveScoresBtn.setVisibility(View.GONE);
            onConnected();
        } catch (ApiException e) {
            saveScoresBtn.setVisibility(View.VISIBLE);
            userPreferences.edit().putBoolean("USER_CANCELED_SIGNIN",true).commit();
            mAutoStartSignInflow = true;
        }
    }

    /**
     * Dispatches the three results buttons by view id.
     */
    private class ResultsButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.homeBtn:
                    // The ImageView is cleared before bm is recycled, so the recycled bitmap is
                    // not drawn.
                    beakerFillImage.setImageDrawable(null);
                    Intent homeIntent = new Intent(SoloPlayResultsActivity.this, HomeActivity.class);
                    homeIntent.putExtra("FROM_RESULTS_PAGE","TO_HOME");
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    trackAction("Home Button", "Quiz View");
                    if(bm != null && (!bm.isRecycled())){
                        bm.recycle();
                    }
                    break;
                case R.id.playNewGameBtn:
                    beakerFillImage.setImageDrawable(null);
                    Intent diffIntent = new Intent(SoloPlayResultsActivity.this, DifficultySelectionActivity.class);
                    diffIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FROM_RESULTS_TO_DIFFICULTY is set before leaving for the difficulty screen;
                    // nothing in this class reads it.
                    userStatistics.edit().putBoolean("FROM_RESULTS_TO_DIFFICULTY", true).commit();
                    startActivity(diffIntent);
                    trackAction("Play New Game Button", "Results View");
                    if(bm != null && (!bm.isRecycled())){
                        bm.recycle();
                    }
                    break;

                case R.id.saveScoresBtn:
                    // Sign-in continues in onActivityResult, then handleSignInResult and
                    // onConnected, whose read runs the bonus chain because this flag is set.
                    saveScoresUsed = true;
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                    break;
            }
        }
    }



}
