/*
 * Runs one solo quiz session. Shuffled questions from the launching intent are popped one at a
 * time into a question fragment, chosen by question type and by whether the question has an image.
 * The fragments call back through the listener interfaces to start or stop the timer, play sounds,
 * use hints, score answers and open the explanation panel. A 20,250 ms CountDownTimer ticking
 * every 250 ms writes elapsed quarter-seconds into the static ticksTookForAnswering and steps
 * quadrantAnswered and the ring colour at 20, 40 and 60 ticks; scoring turns those ticks into
 * seconds and asks PointsCalculator for points from difficulty and quadrant. A correct answer
 * starts a one-second score count-up whose end opens the explanation panel, and Next pops the
 * following question or, once the stack is empty, hands the totals and timing lists to the results
 * screen.
 */
package gov.pelraro.healthiq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.adobe.marketing.mobile.MobileCore;
import com.google.android.gms.common.images.ImageManager.OnImageLoadedListener;
import com.google.example.games.basegameutils.BaseGameUtils;

import gov.pelraro.healthiq.dto.GameData;
import gov.pelraro.healthiq.dto.QuestionData;
import gov.pelraro.healthiq.util.GeneralUtil;
import gov.pelraro.healthiq.util.PointsCalculator;
import gov.pelraro.healthiq.util.SoundPlayerUtil1;
import gov.pelraro.healthiq.util.StaticContentUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class SoloPlayQuizPlayActivity extends BaseActivity implements MultipleChoiceQuestionFragment.OnFragmentInteractionListener, ImageQuestionFragment.OnFragmentInteractionListener, WordChallengeQuestionFragment.OnFragmentInteractionListener, AnswerExplanationFragment.OnFragmentInteractionListener,
ExplanationDialogFragment.OnFragmentInteractionListener, WordChallengeQuestionFragmentImage.OnFragmentInteractionListener {

	/**
	 * Rebuilt by showExplanationScreen on every answer with the question position and the current
	 * total score.
	 */
	StringBuffer accessibilityText;
	/**
	 * Intent extra keys for the results screen; PLAY_IN_PROGRESS is instead a userPreferences
	 * flag, set true in onCreate and false on exit through the back dialog or in onDestroy.
	 */
	public static final String ALL_ANSWERS_TIMINGS = "ALL_ANSWERS_TIMINGS"; 
	public static final String CORRECT_ANSWERS_TIMINGS = "CORRECT_ANSWERS_TIMINGS";
	public static final String PLAY_IN_PROGRESS = "PLAY_IN_PROGRESS";
	
	/**
	 * Headline phrase pools loaded from string arrays in onCreate; showExplanationScreen picks one
	 * at random per answer and colours it by correctness.
	 */
	String[] wrongAnswerOptions;
	String[] correctAnswerOptions;
	private static final String TAG = "SoloPlayQuiz";
	/**
	 * Hints are per session, not per question: noOfHintsLeft starts at this value in onCreate and
	 * showNextQuestion never refills it.
	 */
	private static final int TOTAL_HINTS = 2;
	private TextView noOfHintsTextView;
	private TextView hintButtonTextView ;
	LinearLayout quizPlayContainer;
	private ImageView difficultyIndicator;
	private TextView score;
	private ProgressBar barTimer;
	/**
	 * The GradientDrawable layers inside these layered backgrounds are recoloured in place, the
	 * hint badge by hints left and the timer ring by elapsed ticks.
	 */
	LayerDrawable circularTimerBG = null;
	private RelativeLayout outOfTimeContainer;
	LayerDrawable noOfHintsBackground = null;
	GradientDrawable noOfHintsBackGroundShape;
	int noOfHintsLeft;
	GradientDrawable timerBackGroundShape;
	/**
	 * Passed unchanged to every question fragment and to the results screen.
	 */
	private int maxPoints;
	/**
	 * Last millisUntilFinished seen in onTick; onResume builds a fresh timer from it because a
	 * cancelled CountDownTimer cannot be resumed.
	 */
	private long remainingTimeMillis;
	/**
	 * Current score count-up, kept in a field so onPause can cancel it and onResume can restart
	 * it.
	 */
	ValueAnimator pointsAnimator;
	/**
	 * Points earned by the most recent correct answer, as computed by PointsCalculator.
	 */
	private int pointsForQuestion;
	
	private ImageQuestionFragment imageQuestionFragment;

	private WordChallengeQuestionFragmentImage wordChallengeQuestionFragmentImage;

	private MultipleChoiceQuestionFragment multiChoiceQuesFragment;
	/**
	 * Used both as the preferences file name and as the key inside it.
	 */
	private static final String PREFS_NAME_QUESTION_INDEX = "QUESTION_INDEX";
	public static final String TOTAL_SCORE_SESSION = "TOTAL_SCORE_SESSION";
	public static final String CORRECT_ANSWERS_STREAK = "CORRECT_ANSWERS_STREAK";
	ImageView explanationHost;
	ProgressBar explanationProgressBar;
	TextView questionNumber;
	TextView scoreTxtExplanation;
	LinearLayout explanationDialog;
	ImageView bubbleImg;
	LinearLayout contentContainer;
	TextView attributeText;
	TextView explanationText;
	TextView learnMoreLinkText;
	Button nextQuestion;
	private WordChallengeQuestionFragment wordChallengeQuestionFragment;
	private QuestionTimeFragmentDialog timeUpDialog;
	/**
	 * Forwarded to the results screen unchanged, and only when non-empty.
	 */
	ArrayList<GameData> gameData;
	SharedPreferences userStatistics;
	private ArrayList<QuestionData> questionData;
	private int questionIndex;
	private AnswerExplanationFragment answerExplanationFragment;
	private QuestionData currentQuestion;
	String imageDir;
	String difficultyLevelStr;
	/**
	 * Questions not yet shown; pop takes from the head, so they come out in the shuffled list
	 * order, and whether it is empty decides between another question and the results screen.
	 */
	private ArrayDeque<QuestionData> questionStack;
	/**
	 * Fixed at the starting stack size; used for the progress bar, the "question N of M" text and
	 * the last-question check.
	 */
	int totalNumberOfQuestions;
	/**
	 * Host artwork ids picked by app language and the stored HOST_INDEX, one for the explanation
	 * panel and one passed to question fragments.
	 */
	int hostResource;
	int questionHostResource;
	SoundPlayerUtil1 soundPlayerUtil;
	/**
	 * Ids handed to soundPlayerUtil.initialize in each onStart; the clock and time-running-out
	 * sounds are not listed because they are played through mediaPlayer.
	 */
	ArrayList<Integer> sounds = new ArrayList<Integer>();
	MediaPlayer mediaPlayer;
	/**
	 * Cached copy of the PLAY_SOUNDS preference, refreshed in onResume; only playSound(boolean)
	 * consults it.
	 */
	boolean playSounds = true;
	/**
	 * One entry in whole seconds, minimum 1, for every scored answer, right or wrong.
	 */
	ArrayList<Integer> timeTakenForEachQuestion;
	int hostIndex;
	/**
	 * Time band the current question is in, advanced by onTick at 20, 40 and 60 ticks and reset to
	 * QUADRANT_ONE for each question; PointsCalculator uses it.
	 */
	int quadrantAnswered = PointsCalculator.QUADRANT_ONE;
	/**
	 * Running score, updated only by correct answers in updateScoreSoloPlay.
	 */
	int sessionTotalScore = 0;
	/**
	 * Length of the current run of correct answers; any wrong answer resets it to 0.
	 */
	int correctAnswersStreak = 0;
	/**
	 * Seconds taken, minimum 1, for correct answers only.
	 */
	ArrayList<Integer> correctAnswersTimesInSeonds;
	/**
	 * One-based count of questions popped so far; shown to fragments and on the explanation panel.
	 */
	int displayedQuestionOrderNum = 0;
	private boolean qTimerPaused = false;
	
	/**
	 * Static, so it is shared by every instance of this activity; the timer writes it and
	 * updateScoreSoloPlay reads it.
	 */
	static long ticksTookForAnswering;// elapsed quarter-second ticks of the current question
	Bitmap profileImage;
	/**
	 * Holds one of four string tags set in showNextQuestion and stays null until the first
	 * question; every dispatch method compares against it to choose which fragment field to call.
	 */
	String currentFragmentDisplayed;
	String pointsAnimatorStatus = "NOTSTARTED"; // STARTED, CANCELLED, END
	/**
	 * Created unstarted for each question in showNextQuestion; it starts only when a fragment
	 * calls one of the startTimer callbacks.
	 */
	QuizCountDownTimer qTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solo_play_quiz_play);
		
		// Ids registered with the sound pool in onStart; the order carries no meaning in this
		// class.
		sounds.add(R.raw.correct_answer);
		sounds.add(R.raw.incorrect_answer);
		sounds.add(R.raw.mc_show_option);
		sounds.add(R.raw.hint);
		sounds.add(R.raw.slide_in);
		sounds.add(R.raw.draw_card);
		sounds.add(R.raw.buttontap);
		
		
		correctAnswersTimesInSeonds = new ArrayList<Integer>();
		timeTakenForEachQuestion = new ArrayList<Integer>();
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Bundle extras = getIntent().getExtras();
		// Separate stats preferences file; this class writes only its HIDE_SPINNER flag, on exit
		// through the back dialog.
		userStatistics = getSharedPreferences("USER_PLAYER_STATS_FILE", MODE_PRIVATE);
		gameData = getIntent().getParcelableArrayListExtra("GAME_DATA_FROM_CLOUD");
		// Reset because the field is static and may still hold the previous session's count.
		ticksTookForAnswering = 0;
		String userAvatar = userPreferences.getString("USER_SELECTED_AVATAR", "");
		userPreferences.getString("USER_DISPLAY_NAME", "");
		
		if (userAvatar != null && !userAvatar.isEmpty()) {
			
		}
		
		outOfTimeContainer = (RelativeLayout) findViewById(R.id.outOfTimeContainer);
		explanationDialog = (LinearLayout) findViewById(R.id.explanationDialog);
		quizPlayContainer = (LinearLayout) findViewById(R.id.quizPlayContainer);
		noOfHintsTextView = (TextView) findViewById(R.id.hintsCountText);
		// Hint badge text and colour start in their full-hints state; HintsClicksListener changes
		// them as hints are spent.
		noOfHintsLeft = TOTAL_HINTS;
		hintButtonTextView = (TextView) findViewById(R.id.hintButtonTextView);
		hintButtonTextView.setOnClickListener(new HintsClicksListener());
		noOfHintsTextView.setOnClickListener(new HintsClicksListener());
		// The hint controls stay disabled until startTimer enables them for a question, and
		// stopTimer disables them again.
		hintButtonTextView.setEnabled(false);
		noOfHintsTextView.setEnabled(false);
		// Expects the badge background to be a LayerDrawable holding a GradientDrawable layer with
		// that id; the casts throw otherwise.
		noOfHintsBackground = (LayerDrawable) noOfHintsTextView.getBackground();
		noOfHintsBackGroundShape = (GradientDrawable) noOfHintsBackground.findDrawableByLayerId(R.id.hintTextBackgroundColor);
		noOfHintsBackGroundShape.setColor(getResources().getColor(R.color.question_header_green));
		difficultyIndicator = (ImageView) findViewById(R.id.difficultyIndicator);
		score = (TextView) findViewById(R.id.pointsText);
		score.setContentDescription(getString(R.string.total_score) + getString(R.string.zero_points));
		barTimer = (ProgressBar) findViewById(R.id.barTimer);
		barTimer.setRotation(-90);
		// With a screen reader on, the ring is hidden, and startTimer also leaves the countdown
		// unstarted, so questions are untimed.
		if(BaseGameUtils.isScreenReaderActive(SoloPlayQuizPlayActivity.this)) {
			barTimer.setVisibility(ProgressBar.INVISIBLE);
		}
		circularTimerBG = (LayerDrawable) barTimer.getProgressDrawable();
		timerBackGroundShape = (GradientDrawable) circularTimerBG.findDrawableByLayerId(R.id.background);
		// The extras bundle must be present: these three values are read from it without a null
		// check.
		maxPoints = extras.getInt("MAX_POINTS");
		difficultyLevelStr = extras.getString("DIFFICULTY_LEVEL_VALUE");
		imageDir = extras.getString("IMAGE_DIR");
		
		questionData = getIntent().getParcelableArrayListExtra("QUESTION_DATA");
		// Shuffles the intent's list in place before copying it into the stack, so each session
		// shows a new order; the QUESTION_DATA extra must be present.
		Collections.shuffle(questionData);
		questionStack = new ArrayDeque<QuestionData>();
		questionStack.addAll(questionData);
		questionIndex = 1;
		// Stores 1 under QUESTION_INDEX with a synchronous commit; nothing later in this class
		// changes the stored value.
		getSharedPreferences(PREFS_NAME_QUESTION_INDEX, MODE_PRIVATE).edit().putInt(PREFS_NAME_QUESTION_INDEX, questionIndex).commit();
		totalNumberOfQuestions = questionStack.size();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		explanationProgressBar = (ProgressBar) findViewById(R.id.explanationProgressBar);
		questionNumber = (TextView) findViewById(R.id.questionNumber);
		scoreTxtExplanation = (TextView) findViewById(R.id.scoreTxtExplanation);
		bubbleImg = (ImageView) findViewById(R.id.bubbleImg);
		attributeText = (TextView) findViewById(R.id.attributeText);
		explanationText = (TextView) findViewById(R.id.explanationText);
		learnMoreLinkText = (TextView) findViewById(R.id.learnMoreLinkText);
		learnMoreLinkText.setMovementMethod(LinkMovementMethod.getInstance());
		learnMoreLinkText.setOnClickListener(new LearnMoreClickListener());
		nextQuestion = (Button) findViewById(R.id.nextQuestion);
		nextQuestion.setOnClickListener(new NextQuestionClickListener());
		contentContainer = (LinearLayout) findViewById(R.id.contentContainer);
		explanationHost = (ImageView) findViewById(R.id.explanationHost);
		// Marks a game as running; cleared by the back-dialog exit and by onDestroy.
		userPreferences.edit().putBoolean(PLAY_IN_PROGRESS, true).commit();
		correctAnswerOptions = getResources().getStringArray(R.array.correct_answer_explanation_option);
		wrongAnswerOptions = getResources().getStringArray(R.array.wrong_answer_explanation_option);
		hostIndex = userPreferences.getInt("HOST_INDEX", 0);
		hostResource = StaticContentUtil.getExplanationHostResource(getAppLanguage(), hostIndex);
		questionHostResource = StaticContentUtil.getQuestionHostResource(getAppLanguage(), hostIndex);
		
		
		if (findViewById(R.id.questionFragmentContainer) != null) {
        	// On recreation the fragment manager restores the shown question fragment, so no new
        	// question is popped; the sound objects below are made either way.
        	if (savedInstanceState == null) {
				showNextQuestion();
			}
        }

		// Created after the first question is requested; onStart initializes it with the sound
		// list and onStop releases it, so the pool is built and freed with each visible period.
		soundPlayerUtil = new SoundPlayerUtil1();
		// Single player reused for the ticking clock and the time-running-out cue; startTimer and
		// onTick reset it and load new data into it.
		mediaPlayer = MediaPlayer.create(this, R.raw.clocktimer);
	}
	

	private void vibrate() {
		GeneralUtil.vibrate(this);
	}

	/**
	 * Turns a loaded image into a Bitmap. A BitmapDrawable's bitmap is taken directly; any other
	 * drawable is drawn at its intrinsic size onto a new ARGB bitmap. A rounded drawable is then
	 * built with a corner radius equal to the bitmap width.
	 */
	class ProfileImageLoaded implements OnImageLoadedListener {
		@Override
		public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
			if (drawable instanceof BitmapDrawable) {
				profileImage = ((BitmapDrawable) drawable).getBitmap();
	        } else {
	            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	            Canvas canvas = new Canvas(bitmap);
	            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	            drawable.draw(canvas);
	            profileImage = bitmap;
	        }
			RoundedBitmapDrawable profileImageDrawable = RoundedBitmapDrawableFactory.create(getResources(), profileImage);
			profileImageDrawable.setCornerRadius(profileImage.getWidth());
		}
	}

	/**
	 * Forwards the timeout to whichever fragment currentFragmentDisplayed names, and does nothing
	 * for null or any other tag; onFinish calls this before the out-of-time animation and calls
	 * handleOutOfTime after it ends.
	 */
	private void handleImmediate() {
		if ("IMAGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
			imageQuestionFragment.handleImmediate();
		} else if ("MULTI_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
			multiChoiceQuesFragment.handleImmediate();
		} else if ("WORD_CHALLENGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
			wordChallengeQuestionFragment.handleImmediate();
		} else if ("WORD_CHALLENGE_QUESTION_FRAGMENT_IMAGE".equals(currentFragmentDisplayed)) {
			wordChallengeQuestionFragmentImage.handleImmediate();
		}
	}
	
	/**
	 * Second timeout step, run when the out-of-time banner animation ends; it dispatches on the
	 * same tags as handleImmediate.
	 */
	private void handleOutOfTime() {
		if ("IMAGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
			imageQuestionFragment.handleOutOfTime();
		} else if ("MULTI_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
			multiChoiceQuesFragment.handleOutOfTime();
		} else if ("WORD_CHALLENGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
			wordChallengeQuestionFragment.handleOutOfTime();
		} else if ("WORD_CHALLENGE_QUESTION_FRAGMENT_IMAGE".equals(currentFragmentDisplayed)) {
			wordChallengeQuestionFragmentImage.handleOutOfTime();
		}
	}

	private void onlyOneHintAllowed() {
		Toast.makeText(this, getString(R.string.only_one_hint_allowed), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * One instance each is set on the hint button and on the counter. It calls executeHint on the
	 * current fragment only while hints remain. A true result spends one of the session's hints
	 * and recolours the badge; a false result shows the one-hint toast and spends nothing.
	 * Example: from 2 hints, the first used hint shows x1 on orange, and the second shows x0 on
	 * grey with the disabled description.
	 */
	class HintsClicksListener implements OnClickListener {		
		@Override
  	  	public void onClick(View button) {
			if ("IMAGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
				if (noOfHintsLeft > 0) {
					boolean hintUsed = imageQuestionFragment.executeHint();
					if (hintUsed) {
						noOfHintsLeft--;						
						// Only the two multiple-choice branches announce the hint through
						// TalkBack; the word-challenge branches update the counter without
						// speaking.
						HomeActivity.talkBack(hintButtonTextView, getString(R.string.hint_two_answers_removed));
						noOfHintsTextView.setText("x" + Integer.toString(noOfHintsLeft));
						
						if (noOfHintsLeft == 1) {
							noOfHintsBackGroundShape.setColor(getResources().getColor(R.color.question_header_orange));
						} else if (noOfHintsLeft == 2) {
							
						} else if (noOfHintsLeft == 0) {
							noOfHintsBackGroundShape.setColor(getResources().getColor(R.color.question_header_gray));
							noOfHintsTextView.setTextColor(getResources().getColor(R.color.question_header_text_color));
							
							hintButtonTextView.setContentDescription(getString(R.string.hint_disabled_no_more_hints_left));
						}						
						// Tracked only when the fragment accepted the hint, with the current
						// question's id.
						trackActionWithId("Hint Used", "Question View", String.valueOf(currentQuestion.getId()));
					} else {						
						onlyOneHintAllowed();
					}					
				}
			} else if ("MULTI_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
				if (noOfHintsLeft > 0) {
					boolean hintUsed = multiChoiceQuesFragment.executeHint();
					if (hintUsed) {
						noOfHintsLeft--;
						HomeActivity.talkBack(hintButtonTextView, getString(R.string.hint_two_answers_removed));
						noOfHintsTextView.setText("x" + Integer.toString(noOfHintsLeft));
						if (noOfHintsLeft == 1) {
							noOfHintsBackGroundShape.setColor(getResources().getColor(R.color.question_header_orange));
						} else if (noOfHintsLeft == 2) {

						} else if (noOfHintsLeft == 0) {
							noOfHintsBackGroundShape.setColor(getResources().getColor(R.color.question_header_gray));
							noOfHintsTextView.setTextColor(getResources().getColor(R.color.question_header_text_color));
							hintButtonTextView.setContentDescription(getString(R.string.hint_disabled_no_more_hints_left));
						}

						trackActionWithId("Hint Used", "Question View", String.valueOf(currentQuestion.getId()));
					} else {
						onlyOneHintAllowed();
					}
				}
			} else if ("WORD_CHALLENGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
				if (noOfHintsLeft > 0) {
					boolean hintUsed = wordChallengeQuestionFragment.executeHint();

					if (hintUsed) {
						noOfHintsLeft--;
						noOfHintsTextView.setText("x" + Integer.toString(noOfHintsLeft));
						if (noOfHintsLeft == 1) {
							noOfHintsBackGroundShape.setColor(getResources().getColor(R.color.question_header_orange));
						} else if (noOfHintsLeft == 2) {

						} else if (noOfHintsLeft == 0) {
							noOfHintsBackGroundShape.setColor(getResources().getColor(R.color.question_header_gray));
							noOfHintsTextView.setTextColor(getResources().getColor(R.color.question_header_text_color));
							hintButtonTextView.setContentDescription(getString(R.string.hint_disabled_no_more_hints_left));
						}
						trackActionWithId("Hint Used", "Question View", String.valueOf(currentQuestion.getId()));
					} else {
						onlyOneHintAllowed();
					}
				}
			} else if ("WORD_CHALLENGE_QUESTION_FRAGMENT_IMAGE".equals(currentFragmentDisplayed)) {
				if (noOfHintsLeft > 0) {
					boolean hintUsed = wordChallengeQuestionFragmentImage.executeHint();

					if (hintUsed) {
						noOfHintsLeft--;
						noOfHintsTextView.setText("x" + Integer.toString(noOfHintsLeft));
						if (noOfHintsLeft == 1) {
							noOfHintsBackGroundShape.setColor(getResources().getColor(R.color.question_header_orange));
						} else if (noOfHintsLeft == 2) {

						} else if (noOfHintsLeft == 0) {
							noOfHintsBackGroundShape.setColor(getResources().getColor(R.color.question_header_gray));
							noOfHintsTextView.setTextColor(getResources().getColor(R.color.question_header_text_color));
							hintButtonTextView.setContentDescription(getString(R.string.hint_disabled_no_more_hints_left));
						}
						
						trackActionWithId("Hint Used", "Question View", String.valueOf(currentQuestion.getId()));
					} else {
						onlyOneHintAllowed();
					}
				}
			}
  	  	}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only a timer that onPause marked as paused is rebuilt. Example: paused with 12,000 ms
		// left, the new timer's first tick gives 81 - 48 = 33 elapsed ticks, so the ring and
		// quadrant carry on from where they stopped. The new instance starts with its paused flag
		// false.
		if (qTimer != null && qTimer.isTimerPaused()) {
			qTimer = new QuizCountDownTimer(remainingTimeMillis, 250);
			qTimer.setTimerRunning(true);
			qTimer.start();
			
			// Resumes whatever sound the shared player was holding, clock or time-running-out, if
			// sounds are enabled.
			playSounds = userPreferences.getBoolean("PLAY_SOUNDS", true);
			if (playSounds) {
				if (mediaPlayer!= null) {
					mediaPlayer.start();
				}
			}
		}
		
		// Refreshed on every resume so a change made in settings takes effect for
		// playSound(boolean).
		playSounds = userPreferences.getBoolean("PLAY_SOUNDS", true);
		// Hides the ring again, because onPause always makes it visible.
		if(BaseGameUtils.isScreenReaderActive(SoloPlayQuizPlayActivity.this)) {
			barTimer.setVisibility(ProgressBar.INVISIBLE);
		}
		
		// A count-up cancelled by onPause restarts from its start values; its end then opens the
		// explanation screen that the cancel held back.
		if (pointsAnimator != null && "CANCELLED".equals(pointsAnimatorStatus)) {			
			pointsAnimator.start();
		}
		
		
		// Paired with lifecyclePause in onPause for the Adobe Mobile SDK's session tracking.
		MobileCore.setApplication(this.getApplication());
	    MobileCore.lifecycleStart(null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Marks the timer paused as well as stopped so that onResume knows to rebuild it; a timer
		// never started, stopped by stopTimer or already finished is left alone.
		if (qTimer != null && qTimer.isTimerRunning()) {
			qTimer.setTimerPaused(true);
			qTimer.setTimerRunning(false);
			qTimer.cancel();
		}
	
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		// Restores the ring unconditionally; onResume hides it again when a screen reader is
		// active.
		barTimer.setVisibility(ProgressBar.VISIBLE);
		
		MobileCore.lifecyclePause();
		
		// Cancelling sets the status to CANCELLED through onAnimationCancel, so the following
		// onAnimationEnd skips the explanation until onResume restarts the animator.
		if (pointsAnimator!= null && "STARTED".equals(pointsAnimatorStatus)) {
			pointsAnimator.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// The positive button carries R.string.no and just closes the dialog; the negative button
		// carries R.string.yes and abandons the session.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(getString(R.string.exit_game_message)).setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (qTimer != null) {
					qTimer.cancel();
				}
				
				// Identity comparison works here because currentFragmentDisplayed is only ever
				// assigned these same string literals, which Java interns; only the two
				// image-based fragments are cleaned up on exit.
				if (currentFragmentDisplayed == "IMAGE_QUESTION_FRAGMENT") {
					if (imageQuestionFragment != null) {
						imageQuestionFragment.cleanUpIfNeed();
					}
				} else {
					if (currentFragmentDisplayed == "WORD_CHALLENGE_QUESTION_FRAGMENT_IMAGE") {
						if (wordChallengeQuestionFragmentImage != null) {
							wordChallengeQuestionFragmentImage.cleanUpIfNeed();
						}
					} 
				}
				
				// Clears the in-progress flag and tells home to hide its spinner before
				// navigating; CLEAR_TOP finishes the activities above an existing HomeActivity in
				// the task.
				userPreferences.edit().putBoolean(PLAY_IN_PROGRESS, false).commit();
				Intent intent = new Intent(SoloPlayQuizPlayActivity.this, HomeActivity.class);
				userStatistics.edit().putBoolean("HIDE_SPINNER", true).commit();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Sets the host image and rebuilds the sound pool each time the activity becomes visible,
		// matching the release in onStop.
		explanationHost.setImageResource(hostResource);
		
		if (soundPlayerUtil != null) {
			soundPlayerUtil.initialize(this, sounds);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Pauses rather than stops the clock so onResume can continue it with start.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		
		if (soundPlayerUtil != null) {
			soundPlayerUtil.release();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops and releases the player, then nulls it so every later null check skips it.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Runs however the session ended, and counts one quiz played for the app language even
		// when the results were never reached.
		userPreferences.edit().putBoolean(PLAY_IN_PROGRESS, false).commit();
		
		HomeActivity.trackQuizzesPlayed(this.getAppLanguage());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.solo_play_quiz_play, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings menu item plays the correct-answer sound and consumes the event.
		if (id == R.id.action_settings) {
			playCorrectAnswerSound();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public QuestionData getQuestionData() {
		return currentQuestion;
	}


	@Override
	public void playWrongAnswerSound() {
		playSound(false);
	}

	@Override
	public void playCorrectAnswerSound() {
		playSound(true);
	}

	@Override
	public void showNextQuestion() {
		if (qTimer != null) {			
			if (qTimer.isTimerRunning()) {
				qTimer.cancel();
			}
			
			qTimer = null;			
		}
		
		// 20,250 ms is 81 quarter-second ticks, which onTick turns into elapsed counts; the timer
		// runs only after the fragment calls back into startTimer.
		qTimer = new QuizCountDownTimer(20250, 250);
		barTimer.setProgress(0);	
		quadrantAnswered = PointsCalculator.QUADRANT_ONE;
		timerBackGroundShape.setColor(getResources().getColor(R.color.question_header_green));
		ticksTookForAnswering = 0;
		
		if (!questionStack.isEmpty()) {
			currentQuestion = questionStack.pop();
			// Counts the question as displayed before its fragment exists, so the fragment
			// receives its own one-based number.
			displayedQuestionOrderNum = displayedQuestionOrderNum + 1;

			
			//Difficulty level:
			int difficulty = currentQuestion.getDifficulty();
			// Any other difficulty leaves the previous icon and description in place.
			if(difficulty == PointsCalculator.DIFFICULTY_EASY) {
				difficultyIndicator.setImageResource(R.drawable.btn_top_diff_low);
				difficultyIndicator.setContentDescription(getString(R.string.question_difficulty_low));
			} else if (difficulty == PointsCalculator.DIFFICULTY_MEDIUM) {
				difficultyIndicator.setImageResource(R.drawable.btn_top_diff_medium);
				difficultyIndicator.setContentDescription(getString(R.string.question_difficulty_medium));
			} else if (difficulty == PointsCalculator.DIFFICULTY_HARD) {
				difficultyIndicator.setImageResource(R.drawable.btn_top_diff_high);
				difficultyIndicator.setContentDescription(getString(R.string.question_difficulty_high));
			}
			
			// Type 1 is shown as a multiple-choice fragment and type 3 as a word challenge, each
			// in its image variant when the image URL is non-empty; any other type replaces no
			// fragment and leaves currentFragmentDisplayed as it was.
			int type = currentQuestion.getType();
			Bundle bundle = new Bundle();
			bundle.putParcelable("CURRENT_QUESTION", currentQuestion);
			// The question number goes in as a string, while the totals and resources go in as
			// ints.
			bundle.putString("QUESTION_ORDER_NUM", Integer.toString(displayedQuestionOrderNum));
			bundle.putInt("TOTAL_QUESTIONS_COUNT", totalNumberOfQuestions);
			bundle.putInt("MAX_POINTS", maxPoints);
			bundle.putString("IMAGE_DIR", imageDir);
			bundle.putInt("QUESTION_HOST", questionHostResource);
			
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			String imgInfo = currentQuestion.getImageURL();

			if (type == 1) {
				// Sets the hint button's spoken description for this question kind, or the
				// disabled text once the session's hints are used up.
				if (noOfHintsLeft > 0) {
					hintButtonTextView.setContentDescription(getString(R.string.hint_button_remove_two_answers));
				} else {
					hintButtonTextView.setContentDescription(getString(R.string.hint_disabled_no_more_hints_left));
				}

				if (imgInfo != null && imgInfo.length() > 0) {
					currentFragmentDisplayed = "IMAGE_QUESTION_FRAGMENT";
					imageQuestionFragment = new ImageQuestionFragment();
					imageQuestionFragment.setArguments(bundle);
					// commit is asynchronous, so the new fragment attaches later on the main
					// thread; currentFragmentDisplayed is already switched by then.
					transaction.replace(R.id.questionFragmentContainer, imageQuestionFragment).commit();
				} else {
					currentFragmentDisplayed = "MULTI_QUESTION_FRAGMENT";
					multiChoiceQuesFragment = new MultipleChoiceQuestionFragment();
					multiChoiceQuesFragment.setArguments(bundle);
					transaction.replace(R.id.questionFragmentContainer, multiChoiceQuesFragment).commit();
				}
			} else if (type == 3) {
				if (noOfHintsLeft > 0) {
					hintButtonTextView.setContentDescription(getString(R.string.hint_button_fills_next_two_letters_word_scramble));
				} else {
					hintButtonTextView.setContentDescription(getString(R.string.hint_disabled_no_more_hints_left));
				}
				
				if (imgInfo != null && imgInfo.length() > 0) {
					currentFragmentDisplayed = "WORD_CHALLENGE_QUESTION_FRAGMENT_IMAGE";
					wordChallengeQuestionFragmentImage = new WordChallengeQuestionFragmentImage();
					wordChallengeQuestionFragmentImage.setArguments(bundle);
					transaction.replace(R.id.questionFragmentContainer, wordChallengeQuestionFragmentImage).commit();
				} else {
					currentFragmentDisplayed = "WORD_CHALLENGE_QUESTION_FRAGMENT";
					wordChallengeQuestionFragment = new WordChallengeQuestionFragment();
					wordChallengeQuestionFragment.setArguments(bundle);
					transaction.replace(R.id.questionFragmentContainer, wordChallengeQuestionFragment).commit();
				}
			}
		} else {
			// Session over: stop the timer and clock, then pass the score, final streak, both
			// timing lists and the session settings to the results screen.
			if (qTimer != null) {
				qTimer.setTimerRunning(false);
				qTimer.cancel();
				
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
				}
			}	
			
			Intent intent = new Intent(SoloPlayQuizPlayActivity.this, SoloPlayResultsActivity.class);				
			intent.putExtra(TOTAL_SCORE_SESSION, sessionTotalScore);
			// The streak passed on is the run ending at the last question, because each wrong
			// answer resets it.
			intent.putExtra(CORRECT_ANSWERS_STREAK, correctAnswersStreak);
			
			if (gameData != null && gameData.size() > 0) {
				intent.putParcelableArrayListExtra("GAME_DATA_FROM_CLOUD", gameData);   
			}
			
			intent.putExtra(CORRECT_ANSWERS_TIMINGS, correctAnswersTimesInSeonds);
			intent.putExtra(ALL_ANSWERS_TIMINGS, timeTakenForEachQuestion);
			intent.putExtra("MAX_POINTS", maxPoints);
			intent.putExtra("DIFFICULTY_LEVEL_VALUE", difficultyLevelStr);
			
			startActivity(intent);
		}
	}

	/**
	 * Builds and reveals the explanation panel after an answer. It logs the answer and slides the
	 * panel in with an animation chosen by correctness, screen-reader state and question kind. It
	 * then fills in progress, the formatted total, a random headline and the explanation, and
	 * starts the bubble, text and button fade-in chain. For a correct answer this is reached from
	 * the end of the count-up, so sessionTotalScore already includes the new points.
	 */
	public void showExplanationScreen(boolean correctAnswer) {
		accessibilityText = new StringBuffer();
		
		if (correctAnswer) {
			trackAnswer(true,currentQuestion,getAppLanguage());
		} else {
			trackAnswer(false,currentQuestion,getAppLanguage());
		}

		explanationDialog.setVisibility(LinearLayout.VISIBLE);

		Animation animation = null;
		// Wrong answers on image-based questions use their own animation; with a screen reader on,
		// one accessibility animation replaces both.
		if (!correctAnswer) {
			if (BaseGameUtils.isScreenReaderActive(this)) {				
				animation = AnimationUtils.loadAnimation(this, R.anim.explanation_fade_in_wrong_answer_accessibility);
			} else {
				if ("IMAGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed) || "WORD_CHALLENGE_QUESTION_FRAGMENT_IMAGE".equals(currentFragmentDisplayed)) {
					animation = AnimationUtils.loadAnimation(this, R.anim.explanation_fade_in_wrong_answer_word);
				} else {
					animation = AnimationUtils.loadAnimation(this, R.anim.explanation_fade_in_wrong_answer);
				}	
			}

			// When the slide-in ends, the question fragment is cleaned up; under a screen reader
			// the quiz view is hidden so only the panel remains, and focus is sent to the score
			// text.
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					soundPlayerUtil.playSound(SoloPlayQuizPlayActivity.this, R.raw.slide_in);							
					if ("IMAGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
						imageQuestionFragment.cleanUpIfNeed();
					} else if ("MULTI_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
						multiChoiceQuesFragment.cleanUpIfNeed();
					} else if ("WORD_CHALLENGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
						wordChallengeQuestionFragment.cleanUpIfNeed();
					} else if ("WORD_CHALLENGE_QUESTION_FRAGMENT_IMAGE".equals(currentFragmentDisplayed)) {
						wordChallengeQuestionFragmentImage.cleanUpIfNeed();
					}
						
					if (BaseGameUtils.isScreenReaderActive(SoloPlayQuizPlayActivity.this)) {
						quizPlayContainer.setVisibility(View.INVISIBLE);
					}
					scoreTxtExplanation.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			explanationDialog.startAnimation(animation);
			

		} else {
			// A correct answer uses the same end handling as a wrong one; only the animation
			// resources differ.
			if (BaseGameUtils.isScreenReaderActive(this)) {
				animation = AnimationUtils.loadAnimation(this, R.anim.explanation_fade_in_correct_answer_accessibility);
			} else {
				animation = AnimationUtils.loadAnimation(this, R.anim.explanation_fade_in_correct_answer);
			}

			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					soundPlayerUtil.playSound(SoloPlayQuizPlayActivity.this, R.raw.slide_in);
						
					if ("IMAGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
						imageQuestionFragment.cleanUpIfNeed();
					} else if ("MULTI_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
						multiChoiceQuesFragment.cleanUpIfNeed();
					} else if ("WORD_CHALLENGE_QUESTION_FRAGMENT".equals(currentFragmentDisplayed)) {
						wordChallengeQuestionFragment.cleanUpIfNeed();
					} else if ("WORD_CHALLENGE_QUESTION_FRAGMENT_IMAGE".equals(currentFragmentDisplayed)) {
						wordChallengeQuestionFragmentImage.cleanUpIfNeed();
					}

					if (BaseGameUtils.isScreenReaderActive(SoloPlayQuizPlayActivity.this)) {
						quizPlayContainer.setVisibility(View.INVISIBLE);
					}
					scoreTxtExplanation.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			explanationDialog.startAnimation(animation);
		}

		learnMoreLinkText.setText(getString(R.string.learn_more_link_txt));

		// Example: on question 3 of 10 the bar's max is 10 and its progress 3.
		explanationProgressBar.setMax(totalNumberOfQuestions);
		explanationProgressBar.setProgress(displayedQuestionOrderNum);
		questionNumber.setText(getString(R.string.question) + " " + displayedQuestionOrderNum + " " + getString(R.string.of) + " " + totalNumberOfQuestions);
		questionNumber.setContentDescription(getString(R.string.question) + " " + displayedQuestionOrderNum + " " + getString(R.string.of) + " " + totalNumberOfQuestions);
		// Grouping uses a comma, or a space for Spanish; the pattern groups by threes, so 1234567
		// shows as 1,234,567 or 1 234 567.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
		otherSymbols.setGroupingSeparator(',');
		if (StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(currentLang)) {
			otherSymbols.setGroupingSeparator(' ');
		}
		
		String scoreTxt = new DecimalFormat("#,###,###", otherSymbols).format(sessionTotalScore);
		scoreTxtExplanation.setText(scoreTxt);
		
		// The spoken description uses the raw number without grouping separators.
		scoreTxtExplanation.setContentDescription(sessionTotalScore + " " + getString(R.string.total_points));
		
		accessibilityText.append(getString(R.string.question) + " " + displayedQuestionOrderNum + " " + getString(R.string.of) + " " + totalNumberOfQuestions);
		accessibilityText.append(getString(R.string.your_current_total_score_is) + " " + sessionTotalScore);

		String attribute = correctAnswer ? getRandomOptionCorrectAnswer() : getRandomOptionWrongAnswer();
		attributeText.setText(attribute);
		
		if (correctAnswer) {
			attributeText.setTextColor(getResources().getColor(R.color.explanation_correct_text));
		} else {
			attributeText.setTextColor(getResources().getColor(R.color.explanation_incorrect_text));
		}
		
		// A null explanation shows as an empty string; a non-null one is trimmed first.
		String explanation = currentQuestion.getAnswerExplanation() != null ? currentQuestion.getAnswerExplanation().trim() : "";
		
		explanationText.setText(explanation);
		
		// On the final question the button reads Results, and the next click reaches the
		// empty-stack branch of showNextQuestion.
		if (displayedQuestionOrderNum == totalNumberOfQuestions) {
			nextQuestion.setText(getString(R.string.results));
			nextQuestion.setContentDescription(getString(R.string.results));
		} else {
			nextQuestion.setContentDescription(getString(R.string.next));
		}
		
		setExaplanationScreenAnimations();
	}

	/**
	 * First of three chained fade-ins: bubble, then text container, then Next button, each started
	 * from the end of the previous one.
	 */
	private void setExaplanationScreenAnimations() {
		bubbleImg.setVisibility(ImageView.VISIBLE);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein_explanation_screen);
		bubbleImg.startAnimation(fadeInAnimation);
		fadeInAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				animateTextContainer();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {	
			}
		});
	}

	private void animateTextContainer() {
		contentContainer.setVisibility(LinearLayout.VISIBLE);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein_explanation_screen);
		contentContainer.startAnimation(fadeInAnimation);
		
		fadeInAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				animateNextButton();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
	}
	
	private void animateNextButton() {
		nextQuestion.setVisibility(Button.VISIBLE);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein_explanation_screen);
		nextQuestion.startAnimation(fadeInAnimation);
		
		fadeInAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
	}
	
	/**
	 * Returns a random entry, or an empty string when the array is null or empty; the first entry
	 * is assigned before the random pick, so any exception from the pick or the index leaves that
	 * entry as the result.
	 */
	private String getRandomOptionCorrectAnswer() {
		String temp = "";

		if (correctAnswerOptions != null && correctAnswerOptions.length > 0) {
			temp = correctAnswerOptions[0];
			try {
				int tempNum = StaticContentUtil.randInt(0, correctAnswerOptions.length);
				temp = correctAnswerOptions[tempNum];
			} catch (Exception exception) {
			}
		}
		return temp;
	}

	/**
	 * Same selection rule as getRandomOptionCorrectAnswer, applied to the wrong-answer pool.
	 */
	private String getRandomOptionWrongAnswer() {
		String temp = "";

		if (wrongAnswerOptions != null && wrongAnswerOptions.length > 0) {
			temp = wrongAnswerOptions[0];
			try {
				int tempNum = StaticContentUtil.randInt(0, wrongAnswerOptions.length);
				temp = wrongAnswerOptions[tempNum];
			} catch (Exception exception) {
			}
		}
		return temp;
	}
	
	/**
	 * Records the timing and scores one answer; every call, right or wrong, appends to
	 * timeTakenForEachQuestion, and the updated session total is returned.
	 */
	private int updateScoreSoloPlay(boolean correctAnswer) {
		//Quarter-second ticks to whole seconds, counting at least 1 second
		long countedSeconds = ticksTookForAnswering/4;
		// Example: 37 ticks give 9 seconds, and 0 to 3 ticks give 0, which is counted as 1.
		countedSeconds = countedSeconds == 0 ? 1 : countedSeconds;
		timeTakenForEachQuestion.add((int)countedSeconds);
		
		if (correctAnswer) {			
			correctAnswersTimesInSeonds.add((int)countedSeconds);
			correctAnswersStreak = correctAnswersStreak + 1;
			// Uses the band the timer was in when the answer came, so a faster answer in the same
			// difficulty can earn a different amount.
			pointsForQuestion = PointsCalculator.calculatePoints(currentQuestion.getDifficulty(), quadrantAnswered);			
			// Must run before the total is updated: it receives the old total so the count-up
			// starts just above it.
			tallyUpScore(sessionTotalScore, pointsForQuestion);
			sessionTotalScore = sessionTotalScore + pointsForQuestion;
		} else {
			correctAnswersStreak = 0;
		}

		return sessionTotalScore;
	}
    
    /**
     * Example: an old total of 1,200 and 300 points animate from 1,201 to 1,500; the awarded
     * points are announced through TalkBack on the hints counter view, and the score's description
     * jumps to the new total at once.
     */
    private void tallyUpScore(int existingPoints, int points) {   	
    	int newScore = existingPoints + points;
    	startCountAnimation(existingPoints + 1, newScore);    	
    	
    	HomeActivity.talkBack(noOfHintsTextView, getString(R.string.points_awarded) + " " + points);
    	score.setContentDescription(getString(R.string.total_score) + " " + newScore + " " + getString(R.string.points));
    }
    
    /**
     * Builds a one-second animator over Integer values whose updates format each value into the
     * score text with the same grouping rules as the explanation screen. Its status field lets the
     * lifecycle code tell a finished run from a cancelled one.
     */
    private void startCountAnimation(int existingPoints, int newScore) {
    	pointsAnimator = new ValueAnimator();
    	pointsAnimator.setObjectValues(existingPoints, newScore);
        pointsAnimator.setDuration(1000);
        pointsAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
                otherSymbols.setGroupingSeparator(',');
                if (StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(currentLang)) {
                	otherSymbols.setGroupingSeparator(' ');
                }
                
                String pointsScoreTxt = new DecimalFormat("#,###,###",otherSymbols).format((animation.getAnimatedValue()));
                score.setText(pointsScoreTxt);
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
		    	// ValueAnimator calls onAnimationEnd after onAnimationCancel as well, so this
		    	// check keeps a cancelled run from opening the explanation; only an uncancelled
		    	// end shows the correct-answer panel.
		    	if (!"CANCELLED".equals(pointsAnimatorStatus)) {
		    		pointsAnimatorStatus = "END";
		    		showExplanationScreen(true);
		    	}
		    }        
		});
        pointsAnimator.start();
    }

	/**
	 * With questions left, it fades the panel out and hides its parts so the next fade-in chain
	 * starts from invisible; with none left, the panel stays up. Either way showNextQuestion runs,
	 * and it launches the results screen when the stack is empty.
	 */
	private class NextQuestionClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {			
			// The tap sound plays before anything changes; it goes through soundPlayerUtil, not
			// playSounds.
			soundPlayerUtil.playSound(SoloPlayQuizPlayActivity.this, R.raw.buttontap);			
			 
			if (!questionStack.isEmpty()) {
				explanationDialog.setVisibility(LinearLayout.INVISIBLE);
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(SoloPlayQuizPlayActivity.this, R.anim.fade_out_explanation_dialog);
				explanationDialog.startAnimation(fadeOutAnimation);
				bubbleImg.setVisibility(ImageView.INVISIBLE);
				contentContainer.setVisibility(LinearLayout.INVISIBLE);
				nextQuestion.setVisibility(Button.INVISIBLE);
				
				// Brings the quiz view back for screen readers, because the explanation's
				// animation end hid it.
				if (BaseGameUtils.isScreenReaderActive(SoloPlayQuizPlayActivity.this)) {
					quizPlayContainer.setVisibility(View.VISIBLE);
				}
			}
			
			showNextQuestion();
		}
	}

	private class LearnMoreClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the question's learn-more URL with any app that can view it; tracking runs
			// afterwards inside a try, so an exception there does not propagate.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(currentQuestion.getLearnMoreURL()));
			startActivity(intent);
			try {
				trackActionWithId("Learn More Button","Question View", String.valueOf(currentQuestion.getId()));
			}catch (Exception e){

			}
		}
	}

	@Override
	public void showNextQuestionFragment() {
		showNextQuestion();
	}

	/**
	 * CountDownTimer with running and paused flags that the activity sets and reads around start,
	 * stop, pause and resume; pausing cancels the instance and resuming replaces it.
	 */
	class QuizCountDownTimer extends CountDownTimer {      
        boolean timerRunning = false;
        boolean timerPaused = false;
         
        public QuizCountDownTimer(long millisInFuture, long countDownInterval) {
        	super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {        	
        	// Set on every tick, so a running timer reports itself as running whichever path
        	// started it.
        	timerRunning = true;        	
            // Elapsed quarter-second ticks, 0 to 80.
            long elapsedTicks = 81 - millisUntilFinished / 250;
            ticksTookForAnswering = elapsedTicks;
            // Example: 15,250 ms left gives 81 - 61 = 20 ticks, about 5 s in, so the ring turns
            // yellow and scoring moves to quadrant two; 40 and 60 ticks are about 10 s and 15 s.
            // The checks match exact counts only.
            if (elapsedTicks == 20) {
            	timerBackGroundShape.setColor(getResources().getColor(R.color.question_header_yellow));
            	quadrantAnswered = PointsCalculator.QUADRANT_TWO;
            } else if (elapsedTicks == 40) {
            	timerBackGroundShape.setColor(getResources().getColor(R.color.question_header_orange));
            	quadrantAnswered = PointsCalculator.QUADRANT_THREE;
            } else if (elapsedTicks == 60) {
            	timerBackGroundShape.setColor(getResources().getColor(R.color.question_header_red));
            	quadrantAnswered = PointsCalculator.QUADRANT_FOUR;
            	// At 60 ticks the shared player is reset and reloaded with the time-running-out
            	// cue, replacing the clock sound; any exception skips the cue.
            	try {
    	    		if (userPreferences.getBoolean("PLAY_SOUNDS", true)) {
    	    			AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.time_running_out);
    	    			mediaPlayer.reset();
    	    			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    	    			mediaPlayer.prepare();
    	    			mediaPlayer.start();
    	    			afd.close();
    	    		}
    			} catch (Exception exception) {
    			}
            }
            // Progress is the elapsed count itself, from 0 up to 80.
            barTimer.setProgress((int)elapsedTicks);
            
            // Saved on each tick, so a pause loses at most about one 250 ms interval.
            remainingTimeMillis = millisUntilFinished;
        }

        @Override
        public void onFinish() {
        	// Timeout: records the full 80 ticks, which scoring turns into 20 seconds, and lets
        	// the fragment react at once. It then stops the clock, plays the wrong-answer sound,
        	// vibrates and greys the ring, and calls handleOutOfTime only when the out-of-time
        	// banner animation ends.
        	timerRunning = false;
        	ticksTookForAnswering = 20 * 4;
        	handleImmediate();
        	if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			}
        	soundPlayerUtil.playSound(SoloPlayQuizPlayActivity.this, R.raw.incorrect_answer);
        	vibrate();
        	timerBackGroundShape.setColor(getResources().getColor(R.color.question_header_gray));	        	
        	outOfTimeContainer.setVisibility(RelativeLayout.VISIBLE);
			Animation shakeAnimation = AnimationUtils.loadAnimation(SoloPlayQuizPlayActivity.this, R.anim.fadeout_out_of_time);
			shakeAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					outOfTimeContainer.setVisibility(RelativeLayout.INVISIBLE);
					handleOutOfTime();
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			outOfTimeContainer.startAnimation(shakeAnimation);
        }
        
        /**
         * Read by onPause, stopTimer and showNextQuestion to decide whether cancelling or pausing
         * applies.
         */
        public boolean isTimerRunning() {
    		return timerRunning;
    	}

    	public void setTimerRunning(boolean timerRunning) {
    		this.timerRunning = timerRunning;
    	}

		/**
		 * True only between onPause and the rebuild in onResume.
		 */
		public boolean isTimerPaused() {
			return timerPaused;
		}

		public void setTimerPaused(boolean timerPaused) {
			this.timerPaused = timerPaused;
		}
    }

	@Override
	public void startTimerMC() {
		startTimer();
	}
	
	@Override
	public void startTimerMCImage() {		
		startTimer();
	}
	
	/**
	 * Reached from the four stopQuestionTimer callbacks. It marks the timer not running, so a
	 * later onPause does not mark it paused; it also pauses the clock and locks the hint controls.
	 */
	private void stopTimer() {
		if (qTimer != null) {
            qTimer.setTimerRunning(false);
            qTimer.cancel();
		}
		
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		
		hintButtonTextView.setEnabled(false);
		noOfHintsTextView.setEnabled(false);
	}

	@Override
	public void startTimerWC() {
		startTimer();
	}
	
	/**
	 * Enables hints and, unless a screen reader is active, starts this question's timer and plays
	 * the clock sound from its beginning. Under a screen reader the timer never starts, so
	 * ticksTookForAnswering stays 0 and quadrantAnswered stays at one; such an answer scores as 1
	 * second in the first band.
	 */
	private void startTimer() {
	   hintButtonTextView.setEnabled(true);
	   noOfHintsTextView.setEnabled(true);
	   
	   if(qTimer != null) {
			
			if(!BaseGameUtils.isScreenReaderActive(SoloPlayQuizPlayActivity.this)) {
				qTimer.setTimerRunning(true);
				qTimer.start();
				hintButtonTextView.setEnabled(true);
				noOfHintsTextView.setEnabled(true);
				
				//Start the ticking clock sound
				try {
		    		if (userPreferences.getBoolean("PLAY_SOUNDS", true)) {
		    			AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.clocktimer);
		    			// reset must come before setDataSource on a player that has already
		    			// played; each call restarts the clock sound from the beginning.
		    			mediaPlayer.reset();
		    			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    			mediaPlayer.prepare();
		    			mediaPlayer.start();
		    			afd.close();
		    		}
				} catch (Exception exception) {
					
				}	
			}
		}	

		// Screen-reader sessions still get hints although the timer is skipped.
		if(BaseGameUtils.isScreenReaderActive(SoloPlayQuizPlayActivity.this)) {
			hintButtonTextView.setEnabled(true);
			noOfHintsTextView.setEnabled(true);
		}
  	}

	/**
	 * Gated by the cached playSounds flag; with sounds off, nothing plays.
	 */
	public void playSound(boolean correctAnswer) {
		if (!playSounds) {
			return;
		}
		
		if (correctAnswer) {
			playSound(R.raw.correct_answer);
		} else {
			playSound(R.raw.incorrect_answer);
		}
	}
	
	/**
	 * Logs an event named "Answer Correct" or "Answer Incorrect" with the question id under
	 * "Question View".
	 */
	public void trackAnswer(boolean correctAnswer, QuestionData currQuestion, String currentLang) {
		trackActionWithId("Answer " + (correctAnswer ? "Correct" : "Incorrect"), "Question View", String.valueOf(currQuestion.getId()));
	}
	
	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	@Override
	public void onFragmentInteractionImageQuestion(Uri uri) {

	}
	
	/**
	 * Every fragment kind's score callback funnels into updateScoreSoloPlay, so all question types
	 * share one total, one streak and one pair of timing lists.
	 */
	@Override
	public int updateScore(boolean correctAnswer) {
		return updateScoreSoloPlay(correctAnswer);
	}
	
	/**
	 * Unlike playSound(boolean), this does not check playSounds; it only requires soundPlayerUtil
	 * to exist.
	 */
	public void playSound(int soundName) {
		if (soundPlayerUtil != null) {
			soundPlayerUtil.playSound(this, soundName);
		}
	}

	@Override
	public void playSoundMCImage(int soundName) {
		playSound(soundName);
	}

	@Override
	public void playSoundMC(int soundName) {
		playSound(soundName);
	}

	@Override
	public void playSoundWC(int soundName) {
		playSound(soundName);
	}

	@Override
	public void playSoundWCImage(int soundName) {
		playSound(soundName);
	}

	@Override
	public QuestionData getQuestionDataImageQuestion() {
		return currentQuestion;
	}

	@Override
	public void playWrongAnswerSoundImageQuestion() {
		playSound(false);
	}

	@Override
	public void playCorrectAnswerSoundImageQuestion() {
		playSound(true);
	}

	@Override
	public void showNextQuestionImageQuestion() {
		showNextQuestion();
	}

	@Override
	public int updateScoreImageQuestion(boolean correctAnswer) {
		return updateScoreSoloPlay(correctAnswer);
	}
	
	@Override
	public void onFragmentInteractionExplanationDialog(Uri uri) {
		
	}
	
	@Override
	public void playSoundDialogFragment(int soundname) {
		playSound(soundname);
	}
	
	@Override
	public void playCorrectAnswerSoundWCQuestion() {
		playSound(true);
	}

	@Override
	public void showNextQuestionWCQuestion() {
		showNextQuestion();
	}

	@Override
	public int updateScoreWCQuestion(boolean correctAnswer) {
		return updateScoreSoloPlay(correctAnswer);
	}


	public void showNextQuestionAfterWordChallenge() {
		
	}


	@Override
	public void playCorrectAnswerSoundWCImageQuestion() {
		playSound(true);
	}


	@Override
	public void showNextQuestionWCImageQuestion() {
		showNextQuestion();
	}


	@Override
	public int updateScoreWCImageQuestion(boolean correctAnswer) {
		return updateScoreSoloPlay(correctAnswer);
	}


	@Override
	public void stopQuestionTimer() {
		stopTimer();
	}


	@Override
	public void stopQuestionTimerImageQuestion() {
		stopTimer();
	}


	@Override
	public void stopQuestionTimerWCQuestion() {
		stopTimer();
	}


	@Override
	public void stopQuestionTimerWCImageQuestion() {
		stopTimer();
	}


	@Override
	public void startTimerWCImage() {
		startTimer();
	}


	@Override
	public void showExplanationScreenMC(boolean correctAnswer) {
		showExplanationScreen(correctAnswer);
	}


	@Override
	public void showExplanationScreenMCImage(boolean correctAnswer) {
		showExplanationScreen(correctAnswer);
	}


	@Override
	public void showExplanationScreenWC(boolean correctAnswer) {
		showExplanationScreen(correctAnswer);
	}


	@Override
	public void showExplanationScreenWCImage(boolean correctAnswer) {
		showExplanationScreen(correctAnswer);
	}
}
