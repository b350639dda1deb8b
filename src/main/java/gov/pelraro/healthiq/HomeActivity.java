/*
 * Runs the home screen: it plays the intro animations and music, wires the menu buttons, prepares
 * local quiz content and shows the player's cloud-saved progress. On first runs it loads the
 * question database and unpacks the bundled image zip on background tasks, each gated by a
 * preference flag. Each start signs the player in to Play Games unless they declined, then reads a
 * saved-game snapshot holding JSON game data. That data is cached in the stats preferences and the
 * application object, and drives the total-points text, trophy, ribbon and rate-app prompt. A
 * 10-second timer stands guard over the snapshot read and shows a slow-connection alert if it
 * fires first.
 */
package gov.pelraro.healthiq;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.google.gson.Gson;

import gov.pelraro.healthiq.database.DBHelper;
import gov.pelraro.healthiq.dto.GameData;
import gov.pelraro.healthiq.util.DBUtil;
import gov.pelraro.healthiq.util.FileUtil;
import gov.pelraro.healthiq.util.SoundPlayerUtil1;
import gov.pelraro.healthiq.util.StaticContentUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Relies on state inherited from BaseActivity: userPreferences, currentLang, the
 * handleLanguageChangeData and handleLanguageChangeImages flags, getAppLanguage and trackAction
 * are used throughout without being declared here.
 */
public class HomeActivity extends BaseActivity {
    public static final boolean SHOULD_LOG=false;//Log flag

    /**
     * Name of the private SharedPreferences file behind userStatistics; it holds LAST_GAME_SCORE,
     * the one-shot HIDE_SPINNER flag and the GDATA_* values copied from the snapshot, where -1
     * marks stats that are not loaded.
     */
    public static final String USER_PLAYER_STATS_FILE = "USER_PLAYER_STATS_FILE";
    /**
     * Name of the preferences file behind databasePreferences, keeping content dates, the image
     * directory in use and the question table name.
     */
    public static final String DATABASE_PREFS_FILE = "DATABASE_PREFERENCES";
    public static final String USER_PREFERENCES_FILE = "USER_PREFERENCES_FILE";
    /**
     * When this user-preferences key is true, onStart skips the automatic sign-in prompt and shows
     * the sign-in button instead; cancelling or failing sign-in sets it, and the sign-in button or
     * a successful sign-in clears it.
     */
    public static final String USER_CANCELED_SIGNIN = "USER_CANCELED_SIGNIN";
    /**
     * Both last-modified keys are seeded from string resources in onCreate when absent and are set
     * back to null by the language-change branches of the background tasks below.
     */
    public static final String DATA_LAST_MODFIED_KEY = "DATA_LAST_MODIFIED";
    public static final String IMAGES_LAST_MODFIED_KEY = "IMAGES_LAST_MODIFIED";
    /**
     * Index stored in userPreferences that, together with the app language, picks the host image
     * through StaticContentUtil; it defaults to 0.
     */
    public static final String HOST_INDEX_KEY = "HOST_INDEX";
    /**
     * Set to true in onCreate only on the first run of version "1.1" for a player who has already
     * finished a game.
     */
    public static final String CLEAN_NOT_USED_IMAGES_DIR = "CLEAN_NOT_USED_IMAGES_DIR";
    /**
     * Reset to "images" when images are wiped after a language change, naming which of the two
     * private image directories is current.
     */
    public static final String IMAGE_DIR_IN_USE_KEY = "IMAGE_DIR_IN_USE";
    public static final String DATA_LAST_UPDATED_DATE_KEY = "DATA_LAST_UPDATED_DATE";
    /**
     * While this userPreferences flag is true, showRateItDialog never shows the rating prompt.
     */
    public static final String RATING_ALREADY_RATED_DONT_ASK = "ALREADY_RATED_DONT_ASK";
    public static final String RATING_REMIND_ME_LATER = "RATING_REMIND_ME_LATER";
    /**
     * Non-cancelable progress dialog built in onCreate and shown by readSnapshot; it is dismissed
     * by the open failure listener, the completion listener or the 10-second timer.
     */
    ProgressDialog loadingSpinner;
    /**
     * Game data parsed from the snapshot. onStart sets it to null, and it stays null until a read
     * completes, which showMyStats takes to mean the stats are not loaded yet.
     */
    GameData gData;

    private static final String TAG = "HomeActivity";
    /**
     * Request codes for the achievements and leaderboard screens; onActivityResult acts only on
     * RC_SIGN_IN, so the results of these screens are not inspected.
     */
    private static final int RC_LEADERBOARD_UI = 9004;
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult to route the result
     * to handleSignInResult.
     */
    private static int RC_SIGN_IN = 9001;
    boolean mShowSignIn = true;
    private static final int REQUEST_ACHIEVEMENTS = 7001;
    private static final int REQUEST_LEADERBOARD = 7002;

    private GoogleSignInClient mGoogleSignInClient;
    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInClicked = false;
    /**
     * Raw all-time score from the last successful leaderboard load; it is also written to
     * GDATA_TOTAL_SCORE.
     */
    private long scoreFromLeaderBoard;
    private ImageView topScoresImageViewBtn;
    private ImageView achievementsImageViewBtn;
    private TextView signInImgBtn;
    private ImageView myStatsImageViewBtn;
    private ImageView homeShareBtn;
    private ImageView settingsBtn;
    private RelativeLayout healthIQLogoContainer;
    private RelativeLayout scoreTrophyRibbonContainer;
    private ImageView letsPlayBtn;
    private ImageView hostImage;
    private LinearLayout homePageBody;
    private ImageView cdcLogo;
    private LinearLayout buttonsContainer;
    private ImageView homeTrophy;
    private ImageView homeRibbon;
    TextView totalIQPointsTxt;
    TextView homeTrophyText;
    TextView homeTrophyText2;
    TextView homeRibbonText;

    /**
     * Name of the saved-game snapshot opened, and created if absent, by readSnapshot.
     */
    private String snapshotFilename = "snapshotFilename";
    /**
     * Account from the last sign-in lookup in onStart or from a completed sign-in task; the
     * game-service calls fetch the last signed-in account again rather than reading this field.
     */
    private GoogleSignInAccount account;

    SharedPreferences userStatistics;
    SharedPreferences databasePreferences;
    HealthIQApplication application;

    boolean mediaPlayerState;
    MediaPlayer mediaPlayer;
    SoundPlayerUtil1 soundPlayerUtil;
    ArrayList<Integer> sounds = new ArrayList<>();
    /**
     * Watchdog started for each snapshot read; it is cancelled and nulled on read completion and
     * in onStop, and nulled by stopProgressDialog after it fires.
     */
    Timer timerSpinner;
    String caller;
    String fromActivity;
    /**
     * Whether readSnapshot shows the spinner; onStart and the sign-in button set it true, and a
     * pending HIDE_SPINNER flag turns it off for one start.
     */
    boolean showSpinner;
    int[] hostImagesArray = null;
    boolean writeSnapshotError = false;

    /**
     * Builds the screen once per instance: it loads preferences, seeds defaults, wires every
     * clickable view, starts background content setup and the animation chain, creates the music
     * player and checks for data updates. Sign-in and the snapshot read are not started here but
     * in onStart, which runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        sounds.add(R.raw.buttontap);

        // Both preference files are opened before any other step because the seeding, version
        // check and background tasks below read them.
        this.userStatistics = getSharedPreferences(USER_PLAYER_STATS_FILE, Context.MODE_PRIVATE);
        this.databasePreferences = getSharedPreferences(DATABASE_PREFS_FILE, Context.MODE_PRIVATE);

        // Dates are seeded from resources only when no value is stored, so a date written later,
        // for example after a content update, is kept on later launches.
        String dataLastModifiedDate = this.databasePreferences.getString(DATA_LAST_MODFIED_KEY,null);
        String imagesLastModifiedDate = this.databasePreferences.getString(IMAGES_LAST_MODFIED_KEY, null);

        if (dataLastModifiedDate == null) {
            this.databasePreferences.edit().putString(DATA_LAST_MODFIED_KEY, this.getString(R.string.data_last_modified)).commit();
        }
        if (imagesLastModifiedDate == null) {
            this.databasePreferences.edit().putString(IMAGES_LAST_MODFIED_KEY, this.getString(R.string.images_last_modified)).commit();
        }

        this.achievementsImageViewBtn = findViewById(R.id.achievementsBtn);
        this.topScoresImageViewBtn = findViewById(R.id.topScoresBtn);
        this.myStatsImageViewBtn = findViewById(R.id.myStatsBtn);

        this.hostImage = findViewById(R.id.hostImage);
        this.letsPlayBtn = findViewById(R.id.lestPlayBtn);
        this.healthIQLogoContainer = findViewById(R.id.healthIQLogoContainer);
        this.homePageBody = findViewById(R.id.homePageBody);
        this.buttonsContainer = findViewById(R.id.buttonsContainer);
        this.scoreTrophyRibbonContainer = findViewById(R.id.scoreTrophyRibbonContainer);

        this.letsPlayBtn.setOnClickListener(new StartPLayButtonClickListener());
        this.achievementsImageViewBtn.setOnClickListener(new GameServicesButtonClickListener());
        this.topScoresImageViewBtn.setOnClickListener(new GameServicesButtonClickListener());
        this.myStatsImageViewBtn.setOnClickListener(new GameServicesButtonClickListener());

        this.homeShareBtn = findViewById(R.id.homeShareBtn);
        this.homeShareBtn.setOnClickListener(new ShareButtonClickListener());

        this.settingsBtn = findViewById(R.id.settings_btn);
        this.settingsBtn.setOnClickListener(new SettingsButtonClickListener());

        this.signInImgBtn = findViewById(R.id.signInImgBtn);
        this.signInImgBtn.setOnClickListener(new SignInButtonClickListener());

        this.totalIQPointsTxt = findViewById(R.id.totalIQPoints);
        this.homeTrophy = findViewById(R.id.homeTrophy);
        this.homeTrophy.setOnClickListener(new HomePageClickListener());
        this.homeRibbon = findViewById(R.id.homeRibbon);
        this.homeRibbon.setOnClickListener(new HomePageClickListener());
        this.cdcLogo = findViewById(R.id.cdcLogo);
        this.cdcLogo.setOnClickListener(new HomePageClickListener());
        this.homeTrophyText = findViewById(R.id.homeTrophyText);
        this.homeTrophyText2 = findViewById(R.id.homeTrophyText2);
        this.homeRibbonText = findViewById(R.id.homeRibbonText);

        // Host image resource IDs are read from an integer array resource; the host actually shown
        // is chosen by StaticContentUtil below.
        this.hostImagesArray = getResources().getIntArray(R.array.home_page_host_array);

        // Each task runs only while its completion flag is false, so a launch after a successful
        // setup skips it. execute() queues both on AsyncTask's shared serial executor, so image
        // copying starts after database population finishes.
        if (!userPreferences.getBoolean("DATABASE_POPULATED", false)) {
            new PopulateDatabase().execute();
        }
        if (!userPreferences.getBoolean("IMAGES_EXTRACTED",false)) {
            new CopyImages().execute();
        }

        // The stored version is compared with the versionName string resource to detect the first
        // run of a newly installed version.
        String currentVersion = userPreferences.getString("CURRENT_VERSION",null);
        String packageManagerVersion = this.getString(R.string.versionName);
        // LAST_GAME_SCORE defaults to -1, so any stored value, including 0, counts as having
        // played a game.
        int userStatsLastScore = this.userStatistics.getInt("LAST_GAME_SCORE",-1);
        boolean userPlayedGame = (userStatsLastScore != -1);

        //Store the current version on first run of this version
        //When version 1.1 runs for the first time for a user who already played, flag the fastest score fix and the cleanup of unused image folders
        if (currentVersion == null) {
            if (packageManagerVersion.equals("1.1") && userPlayedGame) {
                userPreferences.edit().putBoolean("FIX_FASTEST_SCORE", true).commit();
                this.databasePreferences.edit().putBoolean(CLEAN_NOT_USED_IMAGES_DIR,true).commit();
            }
            userPreferences.edit().putString("CURRENT_VERSION",packageManagerVersion).commit();
        }
        else if (!packageManagerVersion.equals(currentVersion)) {
            userPreferences.edit().putString("CURRENT_VERSION", packageManagerVersion).commit();
        }

        // The spinner is configured once here but shown only from readSnapshot, and
        // setCancelable(false) keeps the back button from closing it.
        this.loadingSpinner = new ProgressDialog(this);
        this.loadingSpinner.setTitle(getString(R.string.loading));
        this.loadingSpinner.setCancelable(false);
        this.loadingSpinner.setMessage(getString(R.string.retrieving_game_data));

        // The client combines the games sign-in defaults with the e-mail and Drive app-folder
        // scopes; the same client supplies the sign-in intent in onStart and from the sign-in
        // button.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestEmail()
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());

        // The host image is set here and set again in onStart, so a changed HOST_INDEX or language
        // shows up when the screen returns.
        int hostIndex = userPreferences.getInt(this.HOST_INDEX_KEY, 0);
        int hostImageDrawableResource = StaticContentUtil.getHomePageHostResource(this.getAppLanguage(), hostIndex);
        this.hostImage.setImageResource(hostImageDrawableResource);

        // Starts the chained entrance animation: logo slides down, lower body slides up, menu
        // buttons expand, score area fades in, then the play button expands.
        this.slideDownLogoContainer();

        // MediaPlayer.create returns null if the music cannot be prepared, which is why every
        // later use of mediaPlayer checks for null.
        mediaPlayer = MediaPlayer.create(this, R.raw.home_main_music);
        application = (HealthIQApplication) getApplicationContext();
        // The application object receives the parsed game data in readSnapshot, which is how other
        // screens can reach it.
        showSpinner = true;
        soundPlayerUtil = new SoundPlayerUtil1();

        // Data update checks are handed to the intent service on every creation, independent of
        // sign-in.
        this.updateData();

        // One-time promotional alert: the negative button cancels it and the positive button opens
        // a web page in a viewer activity.
        if (!userPreferences.getBoolean("SHOWN_ALEXA_ALERT",false)) {
            new AlertDialog.Builder(this)
                    .setTitle("“Alexa, launch CDC Health IQ!”")
                    .setMessage("Did you know you can play CDC's Health IQ game on your Amazon Alexa device? Enable the skill today and see how your health skills stack up!")
                    .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).setPositiveButton("Enable Skill", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://www.amazon.com/dp/B07S6SP2LJ"));
                            startActivity(i);
                        }
                    }).show();
            // The shown flag is committed right after show(), so the alert counts as seen however
            // it is closed and never appears again.
            userPreferences.edit().putBoolean("SHOWN_ALEXA_ALERT", true).commit();
        }
    }

    /**
     * Asks DownloadDataIntentService to check for and download content updates, passing null for
     * both of its extra arguments.
     */
    private void updateData() {
        DownloadDataIntentService.startActionCheckForUpdatesAndDownload(this, null, null);
    }
    /**
     * Second step of the entrance chain: it reveals and slides up the lower body, and when that
     * animation ends it starts the button expansion.
     */
    void slideUpHomePageLowerBody() {
        this.homePageBody.clearAnimation();
        this.homePageBody.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.slide_up);
        this.homePageBody.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateInButtonImages();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * Third step: the achievements and top-scores buttons share one expand animation while the
     * stats button gets its own, and only that own instance carries the listener, so the next step
     * is triggered once.
     */
    private void animateInButtonImages() {
        achievementsImageViewBtn.setVisibility(View.VISIBLE);
        topScoresImageViewBtn.setVisibility(View.VISIBLE);
        myStatsImageViewBtn.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.expand);
        Animation animMyStats = AnimationUtils.loadAnimation(this,R.anim.expand);
        achievementsImageViewBtn.startAnimation(anim);
        topScoresImageViewBtn.startAnimation(anim);
        myStatsImageViewBtn.startAnimation(animMyStats);
        animMyStats.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showScoreTrophyRibbonContainer();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * Fourth step: it fades in the points, trophy and ribbon area and, when the fade ends,
     * animates the play button.
     */
    private void showScoreTrophyRibbonContainer() {
        this.scoreTrophyRibbonContainer.clearAnimation();
        this.scoreTrophyRibbonContainer.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein_home_page);
        this.scoreTrophyRibbonContainer.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateLetsPlayBtn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * Last step of the chain; nothing listens for its end.
     */
    private void animateLetsPlayBtn() {
        this.letsPlayBtn.clearAnimation();
        this.letsPlayBtn.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.expand);
        this.letsPlayBtn.startAnimation(anim);
    }
    /**
     * First step of the entrance chain, called from onCreate; clearAnimation drops any animation
     * still attached before this one starts.
     */
    private void slideDownLogoContainer() {
        this.healthIQLogoContainer.clearAnimation();
        this.healthIQLogoContainer.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        this.healthIQLogoContainer.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideUpHomePageLowerBody();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Music starts only when the PLAY_MUSIC preference is true (its default), a player exists and
     * no screen reader is active; start() resumes from the position where onStop or the play
     * button paused it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userPreferences.getBoolean("PLAY_MUSIC", true) && this.mediaPlayer != null && !BaseGameUtils.isScreenReaderActive(this)) {
            this.mediaPlayer.start();
        }
        // MobileCore lifecycle tracking is started on every resume and paused in onPause, so each
        // visible period is reported as a session.
        MobileCore.setApplication(getApplication());
        MobileCore.lifecycleStart(null);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobileCore.lifecyclePause();
    }
    @Override
    public void onRestart() {
        super.onRestart();
    }
    /**
     * Runs on every start, including returns from other screens: it clears the previous game data,
     * restores spinner and sound state, and either reads the snapshot for a signed-in player or
     * shows the not-connected state.
     */
    @Override
    protected void onStart() {
        // gData is cleared before the new read so the stats button reports "not loaded" until this
        // start's read completes.
        gData = null;
        showSpinner = true;
        super.onStart();
        int hostIndex = userPreferences.getInt(this.HOST_INDEX_KEY, 0);
        int hostImageDrawableResource = StaticContentUtil.getHomePageHostResource(this.getAppLanguage(), hostIndex);
        this.hostImage.setImageResource(hostImageDrawableResource);
        // HIDE_SPINNER is a one-shot flag: when it is set, this start reads without the spinner
        // and the flag is cleared so the next start shows it again.
        boolean isSpinnerHidden = userStatistics.getBoolean("HIDE_SPINNER", false);
        if (isSpinnerHidden) {
            showSpinner = false;
            userStatistics.edit().putBoolean("HIDE_SPINNER", false).commit();
        }
        // Sound effects are re-initialized on each start because onStop releases them.
        if (null != this.soundPlayerUtil) {
            this.soundPlayerUtil.initialize(this, this.sounds);
        }

        // With no stored cancel, a missing account launches the sign-in intent, whose result
        // arrives in onActivityResult; an existing account hides the sign-in button and reads the
        // snapshot at once.
        if (!userPreferences.getBoolean(this.USER_CANCELED_SIGNIN,false)) {
            account = GoogleSignIn.getLastSignedInAccount(HomeActivity.this);
            if (account == null) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            } else {
                signInImgBtn.setVisibility(View.INVISIBLE);
                this.readSnapshot();
            }
        }
        else {
            signInImgBtn.setVisibility(View.VISIBLE);
            this.setPointsTrophiesToNotConnected();
        }
    }
    /**
     * Pauses the music rather than stopping it, so onResume can continue it, and releases the tap
     * sounds that onStart loads again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (null != this.soundPlayerUtil) {
            this.soundPlayerUtil.release();
        }
        // The slow-read alert is for this screen only; onStart's read starts a new timer.
        if (this.timerSpinner != null) {
            this.timerSpinner.cancel();
            this.timerSpinner = null;
        }
    }
    /**
     * Reports quiz play, then hides every animated view so the entrance chain starts from an
     * invisible state.
     */
    @Override
    protected void onDestroy() {
        HomeActivity.trackQuizzesPlayed(this.getAppLanguage());
        super.onDestroy();
        this.homePageBody.setVisibility(View.INVISIBLE);
        this.healthIQLogoContainer.setVisibility(View.INVISIBLE);
        this.achievementsImageViewBtn.setVisibility(View.INVISIBLE);
        this.topScoresImageViewBtn.setVisibility(View.INVISIBLE);
        this.myStatsImageViewBtn.setVisibility(View.INVISIBLE);
        this.scoreTrophyRibbonContainer.setVisibility(View.INVISIBLE);
        this.letsPlayBtn.setVisibility(View.INVISIBLE);
        // The player is released and nulled after stop(), which the null checks in onResume and the
        // play button rely on.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }
    /**
     * Replaces the stored intent, so a later getIntent() returns the intent that brought this
     * existing instance forward.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Copies assets/quiz_images/<zipFile> into the private "images" directory, which getDir
     * creates if missing, and returns true only if the whole copy succeeded; any exception is
     * logged and gives false, so the caller skips unzipping.
     */
    private boolean copyAssets(String zipFile) {
        AssetManager assetManager = getAssets();
        File f = getDir("images", Context.MODE_PRIVATE);
        File outFile = new File(f,zipFile);
        //Open your local zip asset as a stream, and your local zip file as output stream; both
        //are closed on success and on failure
        try (InputStream in = assetManager.open("quiz_images/"+zipFile);
             OutputStream out = new FileOutputStream(outFile)) {
            copyFile(in,out);
            out.flush();
            return true;
        } catch(Exception e) {
            Log.e(TAG, "Exception while copying assets->" + e.getMessage());
        }
        return false;
    }

    /**
     * Extracts every entry of the copied zip into the same private "images" directory, marks
     * IMAGES_EXTRACTED and deletes the zip; on any exception the flag stays false, so the next
     * onCreate copies and extracts again.
     */
    private void unzipImageZip(String zipFile) {
        File parentDirectory = this.getDir("images",Context.MODE_PRIVATE);
        File file = new File(parentDirectory,zipFile);
        // The zip stream, and the current entry's file below, are closed on failure too.
        try (FileInputStream inputStream = new FileInputStream(file);
             ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            // ZipInputStream reports end of stream at the end of each entry, so the buffered
            // wrapper's read loop below stops at the entry boundary instead of running into the
            // next entry.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(zipInputStream);

            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Entry names are resolved against the images directory, so an entry "a/b.png"
                // would land at images/a/b.png and its parent directory must already exist.
                File destFile = new File(parentDirectory,zipEntry.getName());
                String canonicalPath = destFile.getCanonicalPath();
                String destDirectory = parentDirectory.getCanonicalPath() + File.separator;
                // Each entry's canonical path must start with the canonical images directory and a
                // separator, so a name such as "../x" or "../app_images1/x" that resolves outside it
                // is rejected. The SecurityException is caught below, which stops extraction and
                // leaves IMAGES_EXTRACTED false.
                if (!canonicalPath.startsWith(destDirectory)) {
                    throw new SecurityException("Entry is outside of the target dir: " + zipEntry.getName());
                }
                //Every entry is written out as a file
                try (FileOutputStream out = new FileOutputStream(destFile);
                     BufferedOutputStream bufferedOut = new BufferedOutputStream(out)) {
                    byte[] buffer = new byte[1024];
                    int read;

                    while ((read = bufferedInputStream.read(buffer)) > 0) {
                        bufferedOut.write(buffer, 0, read);
                    }
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();

            // The flag is set only after all entries were written; the zip file is deleted
            // afterwards, so a failed extraction leaves the zip to be overwritten by the next
            // copy.
            userPreferences.edit().putBoolean("IMAGES_EXTRACTED", true).commit();
            file.delete();
        }
        catch(Exception e) {
            Log.e("unzipImageZip...",e.getMessage());
        }
    }
    /**
     * Copies the input to the output in 1024-byte chunks until read() returns -1; it neither
     * flushes nor closes either stream, which the caller does.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Loads the bundled question JSON into the database off the main thread. Any exception is only
     * logged, and no result is returned.
     */
    class PopulateDatabase extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // After a language change the old questions are cleared, the data date is nulled
                // so the next update check treats the data as unknown, and the table name key is
                // set to "QUESTIONS" before the insert below.
                if (handleLanguageChangeData) {
                    handleLanguageChangeData = false;
                    DBHelper.getInstance(HomeActivity.this).clearQuestionsTableData();//clear existing question data
                    databasePreferences.edit().putString(DATA_LAST_MODFIED_KEY, null).commit();
                    databasePreferences.edit().putString(DBHelper.QUESTION_TABLE_NAME_KEY,"QUESTIONS").commit();
                }
                // The asset file name comes from a string resource, so each language build can
                // point at its own questions file.
                DBUtil.insertQuestionDataFromAssetsJSON(HomeActivity.this, userPreferences, HomeActivity.this.getString(R.string.questions_data_file));
            } catch (Exception e) {
                Log.e(TAG, "Exception when populating database->" + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Copies and unpacks the bundled image zip off the main thread, first wiping both image
     * directories when the language changed.
     */
    class CopyImages extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            //Handle language change
            if (handleLanguageChangeImages) {
                // Nulling the images date makes the stored images count as undated, matching the
                // wipe below.
                databasePreferences.edit().putString(IMAGES_LAST_MODFIED_KEY, null).commit();//reset last modified date
                try {
                    FileUtil.deleteFileFromDir("images", HomeActivity.this);
                    FileUtil.deleteFileFromDir("images1", HomeActivity.this);
                    databasePreferences.edit().putString(IMAGE_DIR_IN_USE_KEY,"images").commit();
                }
                catch (Exception e) {}

                // The flag is cleared even when deleting failed, because the delete exceptions are
                // swallowed, so the wipe is tried once per change.
                handleLanguageChangeImages = false;
            }

            // Unzipping runs only if the asset copy returned true, so a failed copy leaves
            // IMAGES_EXTRACTED false.
            if (HomeActivity.this.copyAssets(HomeActivity.this.getString(R.string.images_zip_file))) {
                HomeActivity.this.unzipImageZip(HomeActivity.this.getString(R.string.images_zip_file));
            }
            return null;
        }
    }

    /**
     * Run by the 10-second timer on the timer's thread: it dismisses the spinner if showing and
     * posts a slow-connection alert to the UI thread. The alert is posted whether or not the
     * spinner had been shown, and the snapshot read itself keeps running.
     */
    private void stopProgressDialog() {
        if (null != this.loadingSpinner && this.loadingSpinner.isShowing()) {
            this.loadingSpinner.dismiss();
        }
        this.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(HomeActivity.this)
                        .setMessage(HomeActivity.this.getString(R.string.slow_connection_loading_Data))
                        .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).show();
                // Clearing the reference inside the posted runnable leaves nothing for the
                // completion listener or onStop to cancel.
                HomeActivity.this.timerSpinner = null;
            }
        });
    }

    public void setShowSignInButton(boolean showSignIn) {
        this.mShowSignIn = showSignIn;
    }

    /**
     * Loads the signed-in player's all-time public score from the all-quizzes leaderboard and
     * shows it as points and trophy; null data, a missing score or a failure all show zero.
     */
    private void loadScoreFromLeaderBoard() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_all_quizzes), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData == null) {
                            displayTotalScore(0);
                            displayTrophy(0);
                            return;
                        }
                        else  {
                            if (leaderboardScoreAnnotatedData.get() != null) {
                                scoreFromLeaderBoard = leaderboardScoreAnnotatedData.get().getRawScore();
                                displayTotalScore(scoreFromLeaderBoard);
                                displayTrophy(scoreFromLeaderBoard);
                                // Only a real leaderboard score is cached in GDATA_TOTAL_SCORE;
                                // the zero fallbacks leave the stored value unchanged.
                                userStatistics.edit().putLong("GDATA_TOTAL_SCORE",scoreFromLeaderBoard).commit();
                            }
                            else {
                                displayTotalScore(0);
                                displayTrophy(0);
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                                          @Override
                                          public void onFailure(Exception e) {

                                              displayTotalScore(0);
                                              displayTrophy(0);
                                          }});
    }

    /**
     * Opens the snapshot for the last signed-in account, creating it when absent and resolving
     * conflicts in favour of the most recently modified version. The continuation parses and
     * caches the data; the completion listener, which Tasks runs on the main thread, updates the
     * score views and the rating prompt.
     */
    private void readSnapshot() {
        // The spinner is not cancelable. It is dismissed on open failure, on completion, or by the
        // timer. It is skipped for a start that HIDE_SPINNER marked (see onStart).
        if (showSpinner) {
            this.loadingSpinner.show();
        }

        // A new Timer is created per read; onStop and the completion listener cancel it, so the
        // alert appears only when the read takes longer than 10000 ms while this screen is
        // started.
        this.timerSpinner = new Timer();
        TimerTask checkTimer = new TimerTask() {
            @Override
            public void run() {
                stopProgressDialog();
            }
        };
        this.timerSpinner.schedule(checkTimer, 10000);

        // The failure listener only dismisses the spinner and logs; continueWith is chained on the
        // same open task, so its continuation also runs after a failed open.
        Games.getSnapshotsClient(HomeActivity.this, GoogleSignIn.getLastSignedInAccount(HomeActivity.this))
                .open(snapshotFilename, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (HomeActivity.this.loadingSpinner != null && HomeActivity.this.loadingSpinner.isShowing()) {
                            HomeActivity.this.loadingSpinner.dismiss();
                        }
                        Log.e(TAG, "Error while opening Snapshot.", e);
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {
                        // getResult() rethrows a failed open's exception, which fails the
                        // continuation task; the completion listener still runs and, with gData
                        // null, leaves the views unchanged.
                        Snapshot snapshot = task.getResult().getData();
                        // Opening the snapshot was a success and any conflicts have been resolved.
                        try {
                            // Extract the raw data from the snapshot.
                            byte[] gameDataSerializedForm = snapshot.getSnapshotContents()
                                    .readFully();
                            String gDataRetrieved = new String(gameDataSerializedForm);
                            Gson gson = new Gson();

                            // Gson returns null for empty input, which the next check replaces
                            // with all-zero data, so later code can rely on gData being set after
                            // a successful read.
                            gData = gson.fromJson(gDataRetrieved,GameData.class);
                            if (gData == null) {
                                gData = new GameData(0,0,0,0,0);
                            }
                            // Each field is cached under a GDATA_ key; FASTEST_TIME is an int
                            // while the others are longs, and each value replaces the -1
                            // not-loaded marker.
                            HomeActivity.this.userStatistics.edit().putLong("GDATA_TOTAL_GAMES_PLAYED",gData.getTotalGamesPlayed()).commit();
                            HomeActivity.this.userStatistics.edit().putLong("GDATA_NO_OF_QUESTIONS_CORRECT",gData.getNoOfQuestionsCorrect()).commit();
                            HomeActivity.this.userStatistics.edit().putLong("GDATA_HIGHEST_SCORE",gData.getHighestScore()).commit();
                            HomeActivity.this.userStatistics.edit().putInt("GDATA_FASTEST_TIME",gData.getFastestTime()).commit();
                            HomeActivity.this.userStatistics.edit().putLong("GDATA_TOTAL_SCORE",gData.getTotalScore()).commit();
                            // Sharing the data with the application object lets other screens read
                            // it without opening the snapshot again.
                            HomeActivity.this.application.setGameData(gData);

                        } catch (IOException e) {
                            Log.e(TAG, "Error while reading Snapshot.", e);
                        }
                        // The save is only read, so it is closed unchanged.
                        Games.getSnapshotsClient(HomeActivity.this, GoogleSignIn.getLastSignedInAccount(HomeActivity.this))
                                .discardAndClose(snapshot);
                        return null;
                    }
                }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
            // Always dismisses the spinner and cancels the watchdog first, so a finished read
            // never shows the slow-connection alert later.
            @Override
            public void onComplete(Task<byte[]> task) {
                if (HomeActivity.this.loadingSpinner != null && HomeActivity.this.loadingSpinner.isShowing()) {
                    HomeActivity.this.loadingSpinner.dismiss();
                }
                if (HomeActivity.this.timerSpinner != null) {
                    HomeActivity.this.timerSpinner.cancel();
                    HomeActivity.this.timerSpinner = null;
                }
                try {
                    // totalGamesPlayed stays 0 when gData is null, so showRateItDialog returns
                    // without showing anything in that case.
                    long totalGamesPlayed = 0;
                    if (gData != null) {
                        long totalScore = gData.getTotalScore();
                        totalGamesPlayed = gData.getTotalGamesPlayed();

                        HomeActivity.this.displayTotalScore(totalScore);
                        // Ribbon tiers run on games played, each inclusive at both ends: for
                        // example 37 games fails every test up to 34 and matches 35–49, giving the
                        // blue ribbon with the thirty-five label in white. Each tier sets the
                        // image, label, label colour and spoken description together.
                        if (totalGamesPlayed == 0) {
                            homeRibbon.setImageResource(R.drawable.ribbon_gray);
                            homeRibbonText.setText("");
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.gray_ribbon));
                        }
                        else if (totalGamesPlayed >= 1 && totalGamesPlayed <= 4) {
                            homeRibbon.setImageResource(R.drawable.ribbon_red);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.one));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.red_ribbon));
                        }
                        else if (totalGamesPlayed >= 5 && totalGamesPlayed <= 9) {
                            homeRibbon.setImageResource(R.drawable.ribbon_orange);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.five));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.orange_ribbon));
                        }
                        else if (totalGamesPlayed >= 10 && totalGamesPlayed <= 19) {
                            homeRibbon.setImageResource(R.drawable.ribbon_yellow);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.ten));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.yellow_ribbon));
                        }
                        else if (totalGamesPlayed >= 20 && totalGamesPlayed <= 34) {
                            homeRibbon.setImageResource(R.drawable.ribbon_green);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.twenty));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.green_ribbon));
                        }
                        else if (totalGamesPlayed >= 35 && totalGamesPlayed <= 49) {
                            homeRibbon.setImageResource(R.drawable.ribbon_blue);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.thirtyfive));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.blue_ribbon));
                        }
                        else if (totalGamesPlayed >= 50 && totalGamesPlayed <= 74) {
                            homeRibbon.setImageResource(R.drawable.ribbon_purple);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.fifty));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.purple_ribbon));
                        }
                        else if (totalGamesPlayed >= 75 && totalGamesPlayed <= 99) {
                            homeRibbon.setImageResource(R.drawable.ribbon_pink);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.seventyfive));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.pink_ribbon));
                        }
                        else if (totalGamesPlayed >= 100 && totalGamesPlayed <= 149) {
                            homeRibbon.setImageResource(R.drawable.ribbon_lime);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.onehundred));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.lime_ribbon));
                        }
                        else if (totalGamesPlayed >= 150 && totalGamesPlayed <= 199) {
                            homeRibbon.setImageResource(R.drawable.ribbon_dkorange);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.onefifty));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.dark_orange_ribbon));
                        }
                        else if (totalGamesPlayed >= 200 && totalGamesPlayed <= 249) {
                            homeRibbon.setImageResource(R.drawable.ribbon_ltyellow);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.twohundered));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.light_yellow_ribbon));
                        }
                        else if (totalGamesPlayed >= 250 && totalGamesPlayed <= 299) {
                            homeRibbon.setImageResource(R.drawable.ribbon_mint);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.twofifty));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.mint_ribbon));
                        }
                        else if (totalGamesPlayed >= 300 && totalGamesPlayed <= 349) {
                            homeRibbon.setImageResource(R.drawable.ribbon_teal);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.threehundred));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.teal_ribbon));
                        }
                        else if (totalGamesPlayed >= 350 && totalGamesPlayed <= 399) {
                            homeRibbon.setImageResource(R.drawable.ribbon_dkpink);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.threefifty));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.dark_pink_ribbon));
                        }
                        else if (totalGamesPlayed >= 400 && totalGamesPlayed <= 449) {
                            homeRibbon.setImageResource(R.drawable.ribbon_dkgreen);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.fourhundred));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.dark_green_ribbon));
                        }
                        else if (totalGamesPlayed >= 450 && totalGamesPlayed <= 499) {
                            homeRibbon.setImageResource(R.drawable.ribbon_maroon);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.fourfifty));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.maroon_ribbon));
                        }
                        else if (totalGamesPlayed >= 500 && totalGamesPlayed <= 549) {
                            homeRibbon.setImageResource(R.drawable.ribbon_drblue);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.fivehundred));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.dark_blue_ribbon));
                        }
                        else if (totalGamesPlayed >= 550 && totalGamesPlayed <= 599) {
                            homeRibbon.setImageResource(R.drawable.ribbon_dkpurple);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.fivefifty));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.dark_purple_ribbon));
                        }
                        else if (totalGamesPlayed >= 600 && totalGamesPlayed <= 649) {
                            homeRibbon.setImageResource(R.drawable.ribbon_bronze);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.sixhundred));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.bronze_ribbon));
                        }
                        else if (totalGamesPlayed >= 650 && totalGamesPlayed <= 699) {
                            homeRibbon.setImageResource(R.drawable.ribbon_silver);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.sixfifty));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.silver_ribbon));
                        }
                        else if (totalGamesPlayed >= 700) {
                            homeRibbon.setImageResource(R.drawable.ribbon_gold);
                            homeRibbonText.setText(HomeActivity.this.getString(R.string.sevenhundred));
                            homeRibbonText.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                            homeRibbon.setContentDescription(HomeActivity.this.getString(R.string.gold_ribbon));
                        }
                        // The trophy is derived from the same total score that was just shown as
                        // points.
                        HomeActivity.this.displayTrophy(totalScore);
                        // Restores full opacity after setPointsTrophiesToNotConnected dimmed the
                        // area to 0.3.
                        HomeActivity.this.scoreTrophyRibbonContainer.setAlpha(1f);
                    }
                    HomeActivity.this.showRateItDialog(totalGamesPlayed);
                }
                catch (Exception e) {
                    Log.e(TAG,"Exception while populating game data->"+e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the total points: 0 uses the zero-points string, and other values are grouped in
     * threes, with the raw number followed by the total-points string used as the spoken
     * description.
     */
    private void displayTotalScore(long score) {

        if (score == 0) {
            this.totalIQPointsTxt.setText(getString(R.string.zero_points));
        }
        else {
            // The grouping separator is forced to a comma, or a space for Spanish, whatever the
            // default locale would use.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
            symbols.setGroupingSeparator(',');
            if (StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(this.currentLang)) {
                symbols.setGroupingSeparator(' ');
            }
            // For example 1234567 formats as "1,234,567", or "1 234 567" in Spanish; the pattern
            // has no decimals, so only whole numbers appear.
            DecimalFormat formatter = new DecimalFormat("#,###,###", symbols);
            String formattedScore = formatter.format(score);
            this.totalIQPointsTxt.setText(formattedScore);

            this.totalIQPointsTxt.setContentDescription(score + " "+getString(R.string.total_points));
        }

    }
    /**
     * Chooses the trophy image and label by score band with lower bounds inclusive and upper
     * bounds exclusive: for example 27500 lies in 25000–49999 and gets the gold trophy with the
     * 25K label. Scores from 1 to 999 and negative scores match no band, so the trophy keeps its
     * current image and text.
     */
    private void displayTrophy(long score){
        if (score == 0) {
            homeTrophy.setImageResource(R.drawable.trophy_gray);
            homeTrophyText.setText("");
        }
        else if (score >= 1000 && score < 5000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._1K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 5000 && score < 10000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._5K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 10000 && score < 15000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._10K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 15000 && score < 20000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._15K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 20000 && score < 25000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._20K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 25000 && score < 50000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._25K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 50000 && score < 75000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._50K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 75000 && score < 100000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._75K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 100000 && score < 150000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._100K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 150000 && score < 200000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._150K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 200000 && score < 250000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._200K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 250000 && score < 300000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._250K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 300000 && score < 350000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._300K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 350000 && score < 400000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._350K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 400000 && score < 450000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._400K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 450000 && score < 500000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._450K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }
        else if (score >= 500000) {
            homeTrophy.setImageResource(R.drawable.trophy_gold);
            this.homeTrophyText.setText(HomeActivity.this.getString(R.string._500K));
            homeTrophyText.setTextColor(getResources().getColor(R.color.black));
        }

        // A second trophy text line is shown only for Spanish with a positive score; this method
        // never hides it, which setPointsTrophiesToNotConnected does.
        if (score > 0) {
            if (StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(this.currentLang)) {
                homeTrophyText2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the rating prompt each time the games-played count reaches a new multiple of five,
     * unless the player chose not to be asked again.
     */
    private void showRateItDialog(long totalGamesPlayed) {
        if (totalGamesPlayed == 0) {
            return;
        }
        boolean alreadyRated = userPreferences.getBoolean(this.RATING_ALREADY_RATED_DONT_ASK, false);
        long rateDialogShownForMultiple = userPreferences.getLong("RATE_DIALOG_SHOWN_FOR_MULTIPLE", 0);

        if (alreadyRated == false) {
            // Example: with 10 games and a stored multiple of 1, the quotient 2 is greater than 1,
            // so the dialog shows and 2 is stored; 10 games again gives quotient 2, equal to the
            // stored value, so nothing shows, and 12 games fails the remainder test.
            long modResult = totalGamesPlayed % 5;//Show rate dialog at each 5 games played
            long quotient = totalGamesPlayed / 5;
            if (modResult == 0 && (rateDialogShownForMultiple == 0 || (rateDialogShownForMultiple != quotient && quotient > rateDialogShownForMultiple))) {
                // Any rating dialog already present under the same tag is removed in the same
                // transaction, so only one copy is on screen; show() commits the transaction.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("rateitdialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                DialogFragment dialog = RateItDialogFragment.newInstance(this.getAppLanguage(), null);
                dialog.show(ft, "rateitdialog");

                userPreferences.edit().putLong("RATE_DIALOG_SHOWN_FOR_MULTIPLE", quotient).commit();
            }
        }
    }

    /**
     * Shows the signed-out state: gray trophy and ribbon, zero points, the score area dimmed to
     * 0.3 opacity, and -1 written to every cached GDATA_ stat so other readers see the stats as
     * not loaded.
     */
    private void setPointsTrophiesToNotConnected() {
        this.homeTrophy.setImageResource(R.drawable.trophy_gray);
        this.homeTrophyText.setText("");
        this.homeTrophyText2.setVisibility(View.GONE);
        homeRibbon.setImageResource(R.drawable.ribbon_gray);
        homeRibbonText.setText("");

        this.totalIQPointsTxt.setText(this.getString(R.string.zero_points));
        this.scoreTrophyRibbonContainer.setAlpha(0.3f);

        this.userStatistics.edit().putLong("GDATA_TOTAL_GAMES_PLAYED",-1).commit();
        this.userStatistics.edit().putLong("GDATA_NO_OF_QUESTIONS_CORRECT",-1).commit();
        this.userStatistics.edit().putLong("GDATA_HIGHEST_SCORE",-1).commit();
        this.userStatistics.edit().putInt("GDATA_FASTEST_TIME",-1).commit();
        this.userStatistics.edit().putLong("GDATA_TOTAL_SCORE",-1).commit();
    }
    /**
     * Handles only the sign-in request code. The two flags are reset for every result, before the
     * request code is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        mSignInClicked = false;
        mResolvingConnectionFailure = false;
        if (requestCode == RC_SIGN_IN) {
            // A successful result goes to handleSignInResult, which either reads the snapshot or
            // falls back to the signed-out state.
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(intent);
                handleSignInResult(signInTask);
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling stores USER_CANCELED_SIGNIN, so later starts do not launch the
                // sign-in intent by themselves until the sign-in button clears the flag.
                signInImgBtn.setVisibility(View.VISIBLE);
                this.setPointsTrophiesToNotConnected();
                userPreferences.edit().putBoolean(this.USER_CANCELED_SIGNIN, true).commit();
                mAutoStartSignInflow = true;
            } else {
                // Other result codes show an error dialog but do not set USER_CANCELED_SIGNIN, so
                // the next start with no account launches sign-in again.
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
                mAutoStartSignInflow = true;
            }
        }
    }

    /**
     * Turns a finished sign-in task into an account and reads the snapshot; an ApiException gives
     * the same signed-out state and stored cancel as a cancelled sign-in.
     */
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult with ApiException.class rethrows a failed sign-in as that ApiException,
            // which is what the catch below handles.
            account = completedTask.getResult(ApiException.class);
            userPreferences.edit().putBoolean(this.USER_CANCELED_SIGNIN, false).commit();
            // Unless caller is PLAY_SCREEN or DIFFICULTY_SCREEN, the cached stats are set to -1
            // first, so figures cached for another account are not shown before this account's
            // snapshot arrives.
            if (!"PLAY_SCREEN".equals(this.caller) && !"DIFFICULTY_SCREEN".equals(this.caller)) {
                //Reset stats from previous user
                this.userStatistics.edit().putLong("GDATA_TOTAL_GAMES_PLAYED",-1).commit();
                this.userStatistics.edit().putLong("GDATA_NO_OF_QUESTIONS_CORRECT",-1).commit();
                this.userStatistics.edit().putLong("GDATA_HIGHEST_SCORE",-1).commit();
                this.userStatistics.edit().putInt("GDATA_FASTEST_TIME",-1).commit();
                this.userStatistics.edit().putLong("GDATA_TOTAL_SCORE",-1).commit();
            }
            readSnapshot();
        } catch (ApiException e) {
            // The status code is logged before the signed-out state is shown.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            signInImgBtn.setVisibility(View.VISIBLE);
            this.setPointsTrophiesToNotConnected();
            userPreferences.edit().putBoolean(this.USER_CANCELED_SIGNIN, true).commit();
            mAutoStartSignInflow = true;
        }
    }

    /**
     * Opens the Play Games achievements screen for the signed-in player; without an account a
     * simple not-available dialog is shown instead.
     */
    public void onShowAchievementsRequested() {
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                        }
                    });
        } else {
            BaseGameUtils.makeSimpleDialog(this, getString(R.string.achievements_not_available)).show();
        }
    }
    /**
     * Opens the screen listing all leaderboards, with the same signed-in check and fallback dialog
     * as the achievements screen.
     */
    public void onShowLeaderboardsRequested() {
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        } else {
            BaseGameUtils.makeSimpleDialog(this, getString(R.string.leaderboards_not_available)).show();
        }
    }

    /**
     * Shows the stats dialog from gData: a signed-in player whose snapshot has not been read yet
     * gets a not-loaded alert, and a signed-out player gets a not-logged-in alert.
     */
    private void showMyStats() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("myStatsDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment dialog = null;

        Map<String,String> myStatsMap = new HashMap<>();
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            if (this.gData == null) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.my_stats_not_loaded))
                        .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).show();
            }
            else {
                // Every stat is passed as a string in the map, along with the current language,
                // which MyStatsFragment.newInstance receives.
                myStatsMap.put("TOTAL_SCORE", "" + this.gData.getTotalScore());
                myStatsMap.put("HIGHEST_SCORE", "" + this.gData.getHighestScore());
                myStatsMap.put("TOTAL_GAMES_PLAYED", "" + this.gData.getTotalGamesPlayed());
                myStatsMap.put("QUESTIONS_CORRECTLY_ANSWERED", "" + this.gData.getNoOfQuestionsCorrect());
                myStatsMap.put("FASTEST_TIME", "" + this.gData.getFastestTime());
                myStatsMap.put("CURRENT_LANG",this.getAppLanguage());

                dialog = MyStatsFragment.newInstance(myStatsMap);
                dialog.show(ft, "myStatsDialog");
            }
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.my_stats_not_logged_in))
                    .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }
    /**
     * Shared by the logo, trophy and ribbon: each tap plays the tap sound, and the view ID chooses
     * the action.
     */
    private class HomePageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            soundPlayerUtil.playButtonTapSound(HomeActivity.this);
            switch (v.getId()) {
                case R.id.cdcLogo:
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    // The logo opens the URL from a string resource in a browsable viewer.
                    i.setData(Uri.parse(getString(R.string.cdc_logo_home_page_url)));
                    startActivity(i);
                    break;
                case R.id.homeTrophy:
                // Trophy and ribbon fall through to the same stats dialog that the stats button
                // opens.
                case R.id.homeRibbon:
                    showMyStats();
            }

        }
    }

    /**
     * Starts sign-in by hand: it clears the stored cancel so later starts may prompt again, and
     * the result comes back through onActivityResult.
     */
    private class SignInButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // showSpinner is set so the snapshot read that follows a successful sign-in shows the
            // loading dialog.
            showSpinner = true;
            soundPlayerUtil.playButtonTapSound(HomeActivity.this);
            mAutoStartSignInflow = true;
            userPreferences.edit().putBoolean(USER_CANCELED_SIGNIN, false).commit();

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }
    /**
     * Opens a share chooser with a fixed subject and body text plus a content URI stream extra,
     * and records the share action.
     */
    private class ShareButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            soundPlayerUtil.playButtonTapSound(HomeActivity.this);
            Uri imageUri = Uri.parse("content://gov.pelraro.healthiq/twitter-posts-trivia.png");
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("text/plain");
            StringBuffer shareBody = new StringBuffer(getString(R.string.share_body)).append(" ").append(getString(R.string.healthiq_cdc_link));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.cdc_health_iq));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody.toString());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));

            trackAction("Share Button", "Home View");
            // A signed-in player also gets the social-butterfly achievement unlocked, along with a
            // matching tracked action.
            if (GoogleSignIn.getLastSignedInAccount(HomeActivity.this) != null) {
                trackAction("Achievement: Social Butterfly", "Home View");
                Games.getAchievementsClient(HomeActivity.this, GoogleSignIn.getLastSignedInAccount(HomeActivity.this))
                        .unlock(getResources().getString(R.string.achievement_social_butterfly));
            }
        }
    }
    /**
     * Records the tap and opens the settings screen.
     */
    private class SettingsButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            trackAction("Settings Button", "Home View");
            soundPlayerUtil.playButtonTapSound(HomeActivity.this);
            Intent i = new Intent(HomeActivity.this,SettingsMainActivity.class);
            startActivity(i);
        }
    }
    /**
     * Shared by the three game-service buttons: after the tap sound, the view ID picks the tracked
     * action and which screen or dialog opens.
     */
    class GameServicesButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            soundPlayerUtil.playButtonTapSound(HomeActivity.this);
            switch (v.getId()) {
                case R.id.achievementsBtn:
                    trackAction("Achievements Button", "Home View");
                    onShowAchievementsRequested();
                    break;

                case R.id.topScoresBtn:
                    trackAction("Top Scores Button","Home View");
                    onShowLeaderboardsRequested();
                    break;

                case R.id.myStatsBtn:
                    trackAction("My Stats Button","Home View");
                    showMyStats();
                    break;
            }

        }
    }
    /**
     * Pauses the menu music before leaving, so onResume can continue it on return, then opens the
     * difficulty selection screen.
     */
    class StartPLayButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            soundPlayerUtil.playButtonTapSound(HomeActivity.this);
            // The tracked label includes whether an account was signed in at the time of the tap,
            // as "true" or "false".
            trackAction("Let's Play Button | Signed In: " + String.valueOf(GoogleSignIn.getLastSignedInAccount(HomeActivity.this) != null), "Home View");
            Intent i = new Intent(HomeActivity.this, DifficultySelectionActivity.class);
            startActivity(i);
        }
    }
    /**
     * Speaks the description through the accessibility service; null for either argument does
     * nothing.
     */
    public static void talkBack(View v, String elementDescription) {
        if (v == null || elementDescription == null) { return; }

        // announceForAccessibility exists only from API 16, so older devices skip the
        // announcement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.announceForAccessibility(elementDescription);
        }
    }
    /**
     * Sets the quizzes-reported flag in BaseGameUtils the first time; once set, later calls change
     * nothing, and the language argument is not used.
     */
    public static void trackQuizzesPlayed(String appLanguage) {
        if (!BaseGameUtils.areQuizzesReported()) {
            BaseGameUtils.setQuizzesReported(true);
        }
    }
}
