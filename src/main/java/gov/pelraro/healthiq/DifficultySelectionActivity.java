/*
 * Runs the difficulty-choice screen. The four level buttons fade in one after another, each with a
 * beep. A tap picks a level, hides the other buttons, starts loading questions on a background
 * task and plays a short countdown. The quiz screen opens only once both the countdown has ended
 * and the questions have arrived: the questionsLoaded and startQuizAnimationEnded flags let
 * whichever finishes second start it, and a loading dialog covers the wait if the countdown wins.
 * The Back key, the Up button and the no-questions dialog all return to the home screen with the
 * same extra and clear-top flag.
 */
package gov.pelraro.healthiq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gov.pelraro.healthiq.database.DBHelper;
import gov.pelraro.healthiq.dto.GameData;
import gov.pelraro.healthiq.dto.QuestionData;
import gov.pelraro.healthiq.util.DifficultyLevel;
import gov.pelraro.healthiq.util.SoundPlayerUtil1;
import gov.pelraro.healthiq.util.StaticContentUtil;

import java.util.ArrayList;

public class DifficultySelectionActivity extends BaseActivity {
    private static final String TAG = "DificultySelAtvty";
    TextView title;
    /**
     * Holds "NOTSTARTED", "STARTED", "CANCELLED" or "END". Only the countdown's listener changes
     * it; onPause, onResume and the back handlers read it to cancel or restart the countdown.
     */
    String countDownAnimatorStatus = "NOTSTARTED";
    boolean animationCanceled = false;
    /**
     * Set with the level on each tap: 1000 for easy, 2000 for medium and random, 3000 for hard. It
     * is passed to the quiz as MAX_POINTS.
     */
    int maxPoints;
    /**
     * Filled by RetrieveQuestions.onPostExecute. It may be empty, which startQuizActivity answers
     * with a dialog instead of a quiz.
     */
    private ArrayList<QuestionData> questionsList;
    /**
     * These two flags form a handshake between the background load and the countdown. Each side
     * sets its own flag and checks the other's, so the quiz starts exactly when the later of the
     * two finishes.
     */
    private boolean questionsLoaded = false;
    private boolean startQuizAnimationEnded = false;
    SharedPreferences userStatistics;
    SharedPreferences databasePrefs;
    TextView selectDifficultyHelpText;
    String imageDirInUse;
    ProgressDialog loadingSpinner;
    TextView quizIntroTimer;
    /**
     * Number of question rows requested from the database for one quiz.
     */
    public static final int NO_OF_QUESTIONS = 10;
    ImageView easyBtn;
    ImageView medBtn;
    ImageView hardBtn;
    ImageView randBtn;
    ImageView hostImage;
    ImageView logo;
    public static final String DIFFICULTY_LEVEL_VALUE = "DIFFICULTY_LEVEL_VALUE";
    ArrayList<GameData> gameData;
    /**
     * Static, so other classes can read the chosen level without an instance. It is copied from
     * difficultyLevel only when the countdown ends.
     */
    public static DifficultyLevel currentDifficultyLevel;
    DifficultyLevel difficultyLevel;
    ValueAnimator countDownAnimator;
    /**
     * The last countdown number that already played its sound and announcement. Update frames
     * repeat a number many times, and this stops the repeats.
     */
    int previousVal;
    SoundPlayerUtil1 soundPlayerUtil;
    ArrayList<Integer> sounds = new ArrayList<Integer>();
    boolean fromResultsToDifficulty = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of this list matters: it is handed to soundPlayerUtil.initialize in onStart
        // and onResume, and the index comments give each entry's position.
        sounds.add(R.raw.countdown_running); //0
        sounds.add(R.raw.countdown_end);    //1
        sounds.add(R.raw.difficultybeep1);  //2
        sounds.add(R.raw.difficultybeep2);  //3
        sounds.add(R.raw.difficultybeep3);  //4
        sounds.add(R.raw.difficultybeep4);  //5
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title comes from a custom action-bar view, shown centred, with the home-as-up arrow
        // also enabled.
        View customActionBarView = getLayoutInflater().inflate(R.layout.action_bar_about_pages, null);
        title = (TextView) customActionBarView.findViewById(R.id.aboutTitle);
        title.setText(getString(R.string.choose_difficulty));
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(customActionBarView, layoutParams);
        setContentView(R.layout.activity_difficulty_selection);
        userStatistics = getSharedPreferences("USER_PLAYER_STATS_FILE", MODE_PRIVATE);
        databasePrefs = getSharedPreferences("DATABASE_PREFERENCES", MODE_PRIVATE);
        // Falls back to "images" when no directory was stored. The value is passed unchanged to
        // the quiz as IMAGE_DIR.
        imageDirInUse = databasePrefs.getString("IMAGE_DIR_IN_USE", "images");
        easyBtn = (ImageView) findViewById(R.id.easyBtn);
        easyBtn.setOnClickListener(new DifficultyBtnClickListener());

        medBtn = (ImageView) findViewById(R.id.medBtn);
        medBtn.setOnClickListener(new DifficultyBtnClickListener());

        hardBtn = (ImageView) findViewById(R.id.hardBtn);
        hardBtn.setOnClickListener(new DifficultyBtnClickListener());

        randBtn = (ImageView) findViewById(R.id.randBtn);
        randBtn.setOnClickListener(new DifficultyBtnClickListener());

        hostImage = (ImageView) findViewById(R.id.hostImage);

        logo = (ImageView) findViewById(R.id.healthIQLogo);

        Intent intent = getIntent();

        // May be null when the launching intent carried no such extra. startQuizActivity forwards
        // it only when it is non-null and non-empty.
        gameData = intent.getParcelableArrayListExtra("GAME_DATA_FROM_CLOUD");

        quizIntroTimer = (TextView) findViewById(R.id.quizIntroTimer);
        quizIntroTimer.addTextChangedListener(new CountDownTextChangeListener());

        selectDifficultyHelpText = (TextView) findViewById(R.id.select_difficulty_help_text);

        soundPlayerUtil = new SoundPlayerUtil1();
        // Looking up the home view's parent can throw, for example when no such view exists. A
        // failure here only logs and leaves the back button without a spoken description.
        try {
            View v = (View) getWindow().getDecorView().findViewById(android.R.id.home).getParent();
            v.setContentDescription("Back Button");
        } catch(Exception ex) {
            Log.e(TAG, "Exception while setting content description on back button");
        }

        final Handler handler = new Handler();
        // Starts the button fade-in chain 550 ms after creation. Each fade's end then triggers the
        // next one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateEasyBtn();
            }
        }, 550);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a countdown cancelled by onPause is restarted. Calling start again runs it from 4,
        // not from where it stopped.
        if(countDownAnimator != null && "CANCELLED".equals(countDownAnimatorStatus)) {
            countDownAnimator.start();
        }
        MobileCore.setApplication(getApplication());
        // Paired with lifecyclePause in onPause, so the analytics session follows the screen's
        // visibility.
        MobileCore.lifecycleStart(null);
        // The player is set up again here as well as in onStart, since onStop releases it.
        if(soundPlayerUtil != null) {
            soundPlayerUtil.initialize(DifficultySelectionActivity.this, sounds);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(countDownAnimator != null && "STARTED".equals(countDownAnimatorStatus)) {
            countDownAnimator.cancel();
        }
        MobileCore.lifecyclePause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host picture depends on both the app language and the host index saved in
        // preferences, with 0 as the default index.
        int hostIndex = userPreferences.getInt("HOST_INDEX", 0);
        int hostResource = StaticContentUtil.getDifficultyPageHostResource(getAppLanguage(), hostIndex);
        hostImage.setImageResource(hostResource);
        fromResultsToDifficulty = false;

        // The flag is cleared as soon as it is read, so it affects only this one visit. The back
        // paths check it to decide whether to set HIDE_SPINNER.
        if(userStatistics.getBoolean("FROM_RESULTS_TO_DIFFICULTY", false)) {
            fromResultsToDifficulty = true;
            userStatistics.edit().putBoolean("FROM_RESULTS_TO_DIFFICULTY", false).commit();
        }
        if(soundPlayerUtil != null) {
            soundPlayerUtil.initialize(DifficultySelectionActivity.this, sounds);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(soundPlayerUtil != null) {
            soundPlayerUtil.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling first sets the status to "CANCELLED". The end listener then skips
        // onCountDownEnd, so leaving the screen cannot start a quiz afterwards.
        if(countDownAnimator != null && "STARTED".equals(countDownAnimatorStatus)) {
            countDownAnimator.cancel();
        }
        Intent intent = new Intent(DifficultySelectionActivity.this, HomeActivity.class);
        intent.putExtra("FROM_ACTIVITY", "DIFFICULTY_SCREEN");
        // HIDE_SPINNER is written only when the screen was not reached from results. commit writes
        // it at once, before the home screen starts.
        if(!fromResultsToDifficulty) {
            userStatistics.edit().putBoolean("HIDE_SPINNER", true).commit();
        }
        fromResultsToDifficulty = false;
        // super.onBackPressed is not called. The home screen is brought forward with clear-top
        // instead, which removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * First link in the fade chain: easy, medium, hard, random, then the help text. Each button
     * plays its own beep when its fade starts.
     */
    private void animateEasyBtn() {
        Animation animFadein = AnimationUtils.loadAnimation(DifficultySelectionActivity.this, R.anim.fadein_difficulty_screen);
        easyBtn.startAnimation(animFadein);

        animFadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                soundPlayerUtil.playDifficultyBeep1(DifficultySelectionActivity.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting the button visible at the end keeps it shown once the fade animation is
                // over.
                easyBtn.setVisibility(View.VISIBLE);
                animateMediumBtn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void animateMediumBtn() {
        Animation animFadein = AnimationUtils.loadAnimation(DifficultySelectionActivity.this, R.anim.fadein_difficulty_screen);
        medBtn.startAnimation(animFadein);

        animFadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                soundPlayerUtil.playDifficultyBeep2(DifficultySelectionActivity.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                medBtn.setVisibility(View.VISIBLE);
                animateHardBtn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void animateHardBtn() {
        Animation animFadein = AnimationUtils.loadAnimation(DifficultySelectionActivity.this, R.anim.fadein_difficulty_screen);
        hardBtn.startAnimation(animFadein);
        animFadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                soundPlayerUtil.playDifficultyBeep3(DifficultySelectionActivity.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hardBtn.setVisibility(View.VISIBLE);
                animateRandomBtn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void animateRandomBtn() {
        Animation animFadein = AnimationUtils.loadAnimation(DifficultySelectionActivity.this, R.anim.fadein_difficulty_screen);
        randBtn.startAnimation(animFadein);
        animFadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                soundPlayerUtil.playDifficultyBeep4(DifficultySelectionActivity.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                randBtn.setVisibility(View.VISIBLE);
                animateHelpText();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Called twice: once after the random button's fade, and again after a level is chosen, when
     * the text has been changed to the quiz intro text.
     */
    private void animateHelpText() {
        selectDifficultyHelpText.setVisibility(View.VISIBLE);
        Animation animFadein = AnimationUtils.loadAnimation(DifficultySelectionActivity.this, R.anim.fadein_difficulty_screen);
        selectDifficultyHelpText.startAnimation(animFadein);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_difficulty_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed but does nothing.
        if (id == R.id.action_settings) {
            return true;
        }   else if(id == android.R.id.home) {
            if(countDownAnimator != null && "STARTED".equals(countDownAnimatorStatus)) {
                countDownAnimator.cancel();
            }
            Intent intent = new Intent(DifficultySelectionActivity.this, HomeActivity.class);
            if(!fromResultsToDifficulty) {
                userStatistics.edit().putBoolean("HIDE_SPINNER", true).commit();
            }
            fromResultsToDifficulty = false;
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FROM_ACTIVITY", "DIFFICULTY_SCREEN");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the countdown circle in the colour of the chosen level. The countdown begins only when
     * this fade ends, so the numbers never appear while the circle is still fading in.
     */
    private void animateQuizIntroTimer(final ImageView hideBtn, int difficultyCircleId) {
        quizIntroTimer.setBackgroundResource(difficultyCircleId);
        quizIntroTimer.setVisibility(View.VISIBLE);

        Animation animFadein = AnimationUtils.loadAnimation(DifficultySelectionActivity.this, R.anim.fadein_difficulty_screen);
        quizIntroTimer.startAnimation(animFadein);
        // Capture animation end callback
        animFadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The chosen button stays on screen during the fade and is hidden only here.
                hideBtn.setVisibility(View.INVISIBLE);
                selectDifficultyHelpText.setText(getString(R.string.quiz_intro_help_text));
                animateHelpText();
                startCountAnimation();
            }
        });
    }

    private void startCountAnimation() {
        countDownAnimator = new ValueAnimator();
        countDownAnimator.setInterpolator(new LinearInterpolator());
        // Counts down from 4 to 0 with a linear interpolator. With the normal 2250 ms each of the
        // four steps lasts about 562 ms; with a screen reader on, 4000 ms gives each step 1000 ms
        // so the spoken numbers can keep up.
        countDownAnimator.setObjectValues(4, 0);
        if(BaseGameUtils.isScreenReaderActive(this)) {
            countDownAnimator.setDuration(4000);
        } else {
            countDownAnimator.setDuration(2250);
        }

        HomeActivity.talkBack(quizIntroTimer, getString(R.string.quiz_starting));

        countDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // 0 is the last value. Because previousVal is compared first, the end sound, the
                // spoken "go" and the text change happen only on its first frame.
                if(value == 0) {
                    if(previousVal == value.intValue()) {
                        return;
                    }
                    previousVal = value;
                    soundPlayerUtil.playCountDownEnd(DifficultySelectionActivity.this);
                    HomeActivity.talkBack(quizIntroTimer, getString(R.string.go));
                    // Only for Spanish is the text size set to 50sp before the "go" string is
                    // shown.
                    if(StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(currentLang)) {
                        quizIntroTimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                    }
                    quizIntroTimer.setText(getString(R.string.go));
                } else if(value != 4) {
                    // Sound and announcement only once per number
                    if(previousVal != value.intValue()) {
                        soundPlayerUtil.playCountDownRunning(DifficultySelectionActivity.this);
                        HomeActivity.talkBack(quizIntroTimer, Long.toString(value));
                        previousVal = value;
                    }
                    quizIntroTimer.setText(Long.toString(value));
                }
            }
        });

        countDownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                countDownAnimatorStatus = "STARTED";
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                countDownAnimatorStatus = "CANCELLED";
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!"CANCELLED".equals(countDownAnimatorStatus)) {
                    countDownAnimatorStatus = "END";
                    onCountDownEnd();
                }
            }
        });
        countDownAnimator.start();
    }

    /**
     * Runs once the countdown completes without being cancelled. If the questions are already
     * loaded the quiz opens at once; otherwise the flag is set and onPostExecute opens it later.
     */
    private void onCountDownEnd() {
        currentDifficultyLevel = difficultyLevel;
        trackAction("Quiz Started", "Question View");
        // This callback and onPostExecute both run on the main thread, so the two flags are never
        // read and written at the same time.
        if(questionsLoaded) {
            startQuizActivity();
        } else {
            startQuizAnimationEnded = true;
            loadingSpinner = new ProgressDialog(DifficultySelectionActivity.this);
            loadingSpinner.setTitle(getString(R.string.loading));
            // Not cancelable, so the user cannot dismiss the wait. onPostExecute dismisses it
            // after starting the quiz.
            loadingSpinner.setCancelable(false);
            loadingSpinner.setMessage(getString(R.string.retriveing_quiz_data));
            loadingSpinner.show();
        }
    }

    private void startQuizActivity() {
        // A null or empty list means no questions were found. The dialog's OK button leaves for
        // the home screen by the same steps as the back handlers.
        if(questionsList == null || questionsList.size() < 1) {
            new AlertDialog.Builder(DifficultySelectionActivity.this)
                    .setMessage(getString(R.string.my_stats_not_loaded))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent(DifficultySelectionActivity.this, HomeActivity.class);
                            intent.putExtra("FROM_ACTIVITY", "DIFFICULTY_SCREEN");
                            if(!fromResultsToDifficulty) {
                                userStatistics.edit().putBoolean("HIDE_SPINNER", true).commit();
                            }
                            fromResultsToDifficulty = false;
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }).show();
        } else {
            Intent intent = new Intent(DifficultySelectionActivity.this, SoloPlayQuizPlayActivity.class);
            // The level is passed as its string form under DIFFICULTY_LEVEL_VALUE, together with
            // the question list, the point maximum and the image directory.
            intent.putExtra(DIFFICULTY_LEVEL_VALUE, difficultyLevel.toString());
            intent.putParcelableArrayListExtra("QUESTION_DATA", questionsList);
            if(gameData != null && gameData.size() > 0) {
                intent.putParcelableArrayListExtra("GAME_DATA_FROM_CLOUD", gameData);
            }
            intent.putExtra("MAX_POINTS", maxPoints);
            intent.putExtra("IMAGE_DIR", imageDirInUse);
            startActivity(intent);
        }
    }

    /**
     * Shared by all four buttons and dispatched by view id. Each case sets the level and point
     * maximum, hides the other three buttons, starts the intro circle and starts the background
     * load. The load therefore runs at the same time as the intro fade and the countdown.
     */
    private class DifficultyBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The chosen button stays on screen until its intro animation ends, so its listener is
            // dropped at once: a second tap would start a second countdown, load and quiz.
            v.setOnClickListener(null);
            switch (v.getId()) {
                case R.id.easyBtn:
                    trackAction("Easy Button", "Difficulty View");
                    difficultyLevel = DifficultyLevel.EASY;
                    // The other buttons are made invisible, and invisible views receive no taps,
                    // so they need no listener removal.
                    medBtn.setVisibility(View.INVISIBLE);
                    hardBtn.setVisibility(View.INVISIBLE);
                    randBtn.setVisibility(View.INVISIBLE);
                    animateQuizIntroTimer(easyBtn, R.drawable.quiz_intro_layout_circle_shape_green);
                    // maxPoints is set after the animation starts. This is still in time, because
                    // it is read only in startQuizActivity.
                    maxPoints = 1000;
                    new RetrieveQuestions().execute();
                    break;

                case R.id.medBtn:
                    trackAction("Medium Button", "Difficulty View");
                    difficultyLevel = DifficultyLevel.MEDIUM;
                    easyBtn.setVisibility(View.INVISIBLE);
                    hardBtn.setVisibility(View.INVISIBLE);
                    randBtn.setVisibility(View.INVISIBLE);
                    animateQuizIntroTimer(medBtn,R.drawable.quiz_intro_layout_circle_shape_orange);
                    maxPoints = 2000;
                    new RetrieveQuestions().execute();
                    break;

                case R.id.hardBtn:
                    trackAction("Hard Button", "Difficulty View");
                    difficultyLevel = DifficultyLevel.HARD;
                    easyBtn.setVisibility(View.INVISIBLE);
                    medBtn.setVisibility(View.INVISIBLE);
                    randBtn.setVisibility(View.INVISIBLE);
                    animateQuizIntroTimer(hardBtn, R.drawable.quiz_intro_layout_circle_shape_red);
                    maxPoints = 3000;
                    new RetrieveQuestions().execute();
                    break;

                case R.id.randBtn:
                    trackAction("Random Button", "Difficulty View");
                    difficultyLevel = DifficultyLevel.RANDOM;
                    easyBtn.setVisibility(View.INVISIBLE);
                    medBtn.setVisibility(View.INVISIBLE);
                    hardBtn.setVisibility(View.INVISIBLE);
                    animateQuizIntroTimer(randBtn, R.drawable.quiz_intro_layout_circle_shape_blue);
                    maxPoints = 2000;
                    new RetrieveQuestions().execute();
                    break;
            }
        }
    }

    /**
     * Loads up to NO_OF_QUESTIONS rows for the current difficultyLevel off the main thread. The
     * level is read from the field, which each tap sets before calling execute.
     */
    class RetrieveQuestions extends AsyncTask<String, Integer, ArrayList<QuestionData>> {

        @Override
        protected ArrayList<QuestionData> doInBackground(String... params) {
            DBHelper dbHelper = DBHelper.getInstance(DifficultySelectionActivity.this);
            Cursor c = dbHelper.getQuestions(NO_OF_QUESTIONS, difficultyLevel, getApplicationContext());
            ArrayList<QuestionData> questionsList = new ArrayList<QuestionData>();

            // Reads rows from the cursor's current position until it is past the last row,
            // converting each row into a QuestionData.
            while (c.isAfterLast() == false) {
                // Column 6 holds the answer options as a JSON array of strings, which Gson turns
                // into a list.
                String answerTextOptionsJsonArray = c.getString(6);
                Gson gson = new Gson();
                ArrayList<String> answersArrayList = gson.fromJson(answerTextOptionsJsonArray, new TypeToken<ArrayList<String>>() {
                }.getType());
                // Column 12 (IS_ORDERED) is "1" when the answer options keep their given order.
                // Any other value, including null, leaves the flag false.
                String isOrderedValue = c.getString(12);
                boolean isOrdered = false;
                if("1".equals(isOrderedValue)) {
                    isOrdered = true;
                } else if("0".equals(isOrderedValue)) {
                    isOrdered = false;
                }
                // Columns 0 to 11 are passed to the constructor by position, apart from column 6,
                // which goes in as the parsed list. Changing the query's column order would break
                // this mapping.
                QuestionData questionData = new QuestionData(c.getInt(0), c.getString(1),
                        c.getString(2), c.getInt(3), c.getInt(4), c.getString(5), answersArrayList,
                        c.getInt(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11), isOrdered);
                questionsList.add(questionData);
                c.moveToNext();
            }

            // The cursor is closed here, after the loop, and before the list is returned to
            // onPostExecute.
            if (c != null && !c.isClosed()) {
                c.close();
            }

            return questionsList;
        }

        @Override
        protected void onPostExecute(ArrayList<QuestionData> questionsData) {
            // Runs on the main thread. If the countdown has not ended yet, only the list and the
            // flag are stored, and onCountDownEnd starts the quiz later.
            DifficultySelectionActivity.this.questionsList = questionsData;
            questionsLoaded = true;
            if(startQuizAnimationEnded) {
                startQuizActivity();
                // The spinner exists only if onCountDownEnd ran first. It is dismissed after the
                // quiz activity has been started.
                if(loadingSpinner != null && loadingSpinner.isShowing()) {
                    loadingSpinner.dismiss();
                }
            }
        }
    }

    /**
     * Attached to the countdown text in onCreate. All three callbacks are empty, so each change of
     * countdown text triggers no further work.
     */
    private class CountDownTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
