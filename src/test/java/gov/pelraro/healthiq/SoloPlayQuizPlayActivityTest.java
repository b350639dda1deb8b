/*
 * Robolectric tests of the solo quiz screen, using questions parsed from the bundled
 * questions.json. Each test builds the activity from an intent carrying the question list, max
 * points, difficulty and image directory. It waits until the hint button is enabled, then taps
 * options, letter tiles, hint or give up. Between steps it advances the main looper's clock so
 * animations and timers run. Finally it reads the explanation overlay and the results intent's
 * extras. Covered are multiple choice right, wrong and timed out, hints, word challenges, image
 * questions, the back dialog and scoring by quarter of time used.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gov.pelraro.healthiq.dto.QuestionData;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class SoloPlayQuizPlayActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp by parsing the asset with Gson; q(id) picks from it.
     */
    private List<QuestionData> bundled;
    private ActivityController<SoloPlayQuizPlayActivity> controller;
    private SoloPlayQuizPlayActivity quiz;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        try (InputStreamReader in = new InputStreamReader(app.getAssets().open("questions.json"))) {
            bundled = new Gson().fromJson(in, new TypeToken<List<QuestionData>>() { }.getType());
        }
    }

    /** The bundled question with the given id. */
    private QuestionData q(int id) {
        // get() throws NoSuchElementException if the bundled data has no question with that id.
        return bundled.stream().filter(q -> q.getId() == id).findFirst().get();
    }

    /** Opens a quiz of the given questions; its first question is still coming in. */
    private void open(QuestionData... questions) {
        Intent intent = new Intent(app, SoloPlayQuizPlayActivity.class)
                .putParcelableArrayListExtra("QUESTION_DATA", new ArrayList<>(List.of(questions)))
                .putExtra("MAX_POINTS", 1000).putExtra("DIFFICULTY_LEVEL_VALUE", "EASY").putExtra("IMAGE_DIR", "images");
        // setup() returns while the first question is still coming in. open() alone is used by
        // tests that must act before it can be answered.
        controller = Robolectric.buildActivity(SoloPlayQuizPlayActivity.class, intent).setup();
        quiz = controller.get();
    }

    /** Starts a quiz of the given questions and waits until the first one can be answered. */
    private void start(QuestionData... questions) {
        open(questions);
        awaitQuestion();
    }

    /** Idles until the question's timer runs (the hint button is enabled then). */
    private void awaitQuestion() {
        // Polls at most 100 times 50 ms, that is 5 simulated seconds; the assertion after the loop
        // fails if the hint button never gets enabled.
        for (int i = 0; i < 100 && !view(R.id.hintButtonTextView).isEnabled(); i++) {
            idle(50);
        }
        assertTrue(view(R.id.hintButtonTextView).isEnabled());
    }

    private static void idle(long millis) {
        // idleFor moves the simulated clock forward and runs every delayed task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return quiz.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The answer option showing the given text. */
    private TextView option(String answer) {
        // Searches the four option views; if none shows the text, an AssertionError is thrown.
        for (int id : new int[] {R.id.answerChoice1, R.id.answerChoice2, R.id.answerChoice3, R.id.answerChoice4}) {
            if (text(id).equals(answer)) {
                return (TextView) view(id);
            }
        }
        throw new AssertionError("no option " + answer);
    }

    private boolean highlighted(TextView option) {
        // An option counts as highlighted when its text is white. This covers both the chosen
        // option and the revealed right answer.
        return option.getCurrentTextColor() == quiz.getColor(R.color.white);
    }

    /** Checks the explanation overlay of the current question with the score. */
    private void assertExplanation(QuestionData question, String score) {
        assertEquals(View.VISIBLE, view(R.id.explanationDialog).getVisibility());
        // The overlay shows the explanation trimmed of surrounding whitespace.
        assertEquals(question.getAnswerExplanation().trim(), text(R.id.explanationText));
        // The score is the running total for the session, shown in both the points text and the
        // overlay's score text.
        assertEquals(score, text(R.id.pointsText));
        assertEquals(score, text(R.id.scoreTxtExplanation));
    }

    /** Goes on from the last question's explanation and returns the results screen's intent. */
    private Intent results() {
        // On the last question, going on must start the results screen; its intent is returned so
        // the tests can read the extras.
        view(R.id.nextQuestion).performClick();
        Intent results = shadowOf(quiz).getNextStartedActivity();
        assertEquals(SoloPlayResultsActivity.class.getName(), results.getComponent().getClassName());
        return results;
    }

    @Test
    public void multipleChoiceAnsweredRightScoresAndExplains() {
        QuestionData question = q(2);
        start(question);
        TextView right = option(question.getCorrectAnswer());
        right.performClick();
        // Three simulated seconds let the highlight and the explanation overlay appear after the
        // tap.
        idle(3000);
        assertTrue(highlighted(right));
        assertExplanation(question, "100");
        assertEquals(100, results().getIntExtra(SoloPlayQuizPlayActivity.TOTAL_SCORE_SESSION, -1));
    }

    @Test
    public void multipleChoiceAnsweredWrongShowsTheRightAnswerAndScoresNothing() {
        QuestionData question = q(2);
        start(question);
        // Relies on the second answer of question 2 not being the correct one.
        TextView wrong = option(question.getAnswers().get(1));
        wrong.performClick();
        idle(3000);
        assertTrue(highlighted(wrong));
        assertTrue(highlighted(option(question.getCorrectAnswer())));
        assertExplanation(question, "0");
        Intent results = results();
        assertEquals(0, results.getIntExtra(SoloPlayQuizPlayActivity.TOTAL_SCORE_SESSION, -1));
        // A wrong answer leaves the streak at 0 as well as the score.
        assertEquals(0, results.getIntExtra(SoloPlayQuizPlayActivity.CORRECT_ANSWERS_STREAK, -1));
    }

    @Test
    public void leavingWhileOptionsComeInOrAWrongAnswerShowsIsQuiet() {
        // Left before the options start to fade in.
        open(q(2));
        // The quiz is torn down before its options fade in. Idling afterwards runs any delayed
        // callbacks, and the test passes only if none of them throws.
        controller.pause().stop().destroy();
        idle(1000);
        // Left while the wrong answer shows, before the right one is marked.
        QuestionData question = q(2);
        start(question);
        option(question.getAnswers().get(1)).performClick();
        // Same as above, but torn down after the wrong tap and before the right answer is marked.
        controller.pause().stop().destroy();
        idle(1000);
    }

    @Test
    public void multipleChoiceFromItsFactoryShowsTheQuizQuestion() {
        QuestionData question = q(2);
        start(question);
        // A fragment made by the factory with arbitrary arguments still shows the quiz's own
        // question and enabled options.
        quiz.getFragmentManager().beginTransaction()
                .replace(R.id.questionFragmentContainer, MultipleChoiceQuestionFragment.newInstance("a", "b")).commit();
        idle(3000);
        assertEquals(question.getQuestion(), text(R.id.questionText));
        assertTrue(option(question.getCorrectAnswer()).isEnabled());
    }

    @Test
    public void aRecreatedQuizStillPlaysItsSounds() {
        start(q(2));
        // recreate() builds a new activity instance, so the sound pool is read again from that
        // instance's sound helper.
        quiz = controller.recreate().get();
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(quiz.soundPlayerUtil, "soundPool"));
        // Marking the option sound as loaded lets the shadow record its play while the options
        // show again.
        pool.notifyResourceLoaded(R.raw.mc_show_option, true);
        idle(3000);
        assertTrue(pool.wasResourcePlayed(R.raw.mc_show_option));
    }

    @Test
    public void hintRemovesTwoWrongAnswersOncePerQuestionTwicePerQuiz() {
        start(q(2), q(3), q(5));
        // The quiz starts with two hints.
        assertEquals("x2", text(R.id.hintsCountText));
        // For each of the three questions, this is the hint count expected after one hint tap. The
        // third stays at x0 because both hints are used up by then.
        for (String hintsLeft : new String[] {"x1", "x0", "x0"}) {
            QuestionData question = quiz.getQuestionData();
            // Read before the tap, to know whether this tap can still give a hint.
            boolean hintGiven = !text(R.id.hintsCountText).equals("x0");
            view(R.id.hintButtonTextView).performClick();
            int removed = 0;
            for (String answer : question.getAnswers()) {
                // A removed option is marked with the incorrect content description and made
                // unclickable, and it is never the right answer.
                if (quiz.getString(R.string.incorrectDesc).equals(option(answer).getContentDescription())) {
                    assertNotEquals(question.getCorrectAnswer(), answer);
                    assertFalse(option(answer).isClickable());
                    removed++;
                }
            }
            assertEquals(hintGiven ? 2 : 0, removed);
            assertEquals(hintsLeft, text(R.id.hintsCountText));
            if (hintsLeft.equals("x1")) {
                // A second hint tap on the same question only shows the one-hint toast and keeps
                // the count.
                view(R.id.hintButtonTextView).performClick();
                assertEquals(quiz.getString(R.string.only_one_hint_allowed), ShadowToast.getTextOfLatestToast());
                assertEquals("x1", text(R.id.hintsCountText));
            }
            option(question.getCorrectAnswer()).performClick();
            idle(3000);
            view(R.id.nextQuestion).performClick();
            // After going on, the next question is given three seconds to come in before its hint
            // is tapped.
            idle(3000);
        }
    }

    @Test
    public void multipleChoiceTimesOutAfterTwentySeconds() {
        QuestionData question = q(2);
        start(question);
        // At 19 seconds nothing is marked yet. Four more seconds pass the 20-second limit, so the
        // right answer is revealed and disabled, the score is 0 and the recorded timing is 20.
        idle(19000);
        TextView right = option(question.getCorrectAnswer());
        assertFalse(highlighted(right));
        assertEquals(View.INVISIBLE, view(R.id.explanationDialog).getVisibility());
        idle(4000);
        assertTrue(highlighted(right));
        assertFalse(right.isEnabled());
        assertExplanation(question, "0");
        assertEquals(List.of(20), results().getIntegerArrayListExtra(SoloPlayQuizPlayActivity.ALL_ANSWERS_TIMINGS));
    }

    /** The word's tiles as they read now: the drop row (placed letters) or the drag tiles still to tap. */
    private List<TextView> tiles(int containerId) {
        // Drop-row tiles count when visible. Drag tiles count only when visible and still
        // tappable, that is, when they still have a click listener.
        List<TextView> tiles = new ArrayList<>();
        ViewGroup rows = (ViewGroup) view(containerId);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View tile = row.getChildAt(i);
                if (tile.getVisibility() == View.VISIBLE && (containerId == R.id.dropContainers || tile.hasOnClickListeners())) {
                    tiles.add((TextView) tile);
                }
            }
        }
        return tiles;
    }

    private String placed() {
        StringBuilder word = new StringBuilder();
        // Concatenates the placed letters in row order, so nothing placed gives "".
        tiles(R.id.dropContainers).forEach(tile -> word.append(tile.getText()));
        return word.toString();
    }

    /** Taps a drag tile holding the letter, as the player does to place it. */
    private void tapLetter(char letter) {
        // Uses the first tappable tile with that letter; get() fails the test if none is left.
        tiles(R.id.dragContainers).stream().filter(t -> t.getText().toString().equals(String.valueOf(letter)))
                .findFirst().get().performClick();
        // Half a second lets the tile's move finish before the next tap.
        idle(500);
    }

    @Test
    public void wordChallengeSolvedLetterByLetterScores() {
        QuestionData question = q(10);
        start(question);
        assertEquals("", placed());
        // Question 10 starts with five tappable tiles, one for each letter of WATER.
        assertEquals(5, tiles(R.id.dragContainers).size());
        for (char letter : "WATER".toCharArray()) {
            tapLetter(letter);
        }
        idle(3000);
        assertEquals("WATER", placed());
        assertExplanation(question, "100");
    }

    @Test
    public void wordChallengeRefusesAWrongLetterAndGivingUpShowsTheWord() {
        QuestionData question = q(10);
        start(question);
        // T is not the next letter after W, so it is refused: only W is placed and four tiles
        // remain.
        tapLetter('W');
        tapLetter('T');
        assertEquals("W", placed());
        assertEquals(4, tiles(R.id.dragContainers).size());
        assertEquals(View.INVISIBLE, view(R.id.explanationDialog).getVisibility());
        // Giving up fills in the whole word, disables give up and scores 0.
        view(R.id.giveUpButton).performClick();
        idle(3000);
        assertEquals("WATER", placed());
        assertFalse(view(R.id.giveUpButton).isEnabled());
        assertExplanation(question, "0");
        assertEquals(0, results().getIntExtra(SoloPlayQuizPlayActivity.TOTAL_SCORE_SESSION, -1));
    }

    @Test
    public void wordChallengeHintFillsTheNextTwoLettersAndCanCompleteTheWord() {
        QuestionData question = q(19);
        start(question);
        tapLetter('S');
        tapLetter('K');
        view(R.id.hintButtonTextView).performClick();
        // The word is complete, so giving up is no longer offered while the letters move.
        assertFalse(view(R.id.giveUpButton).isEnabled());
        idle(3000);
        assertEquals("SKIN", placed());
        assertEquals("x1", text(R.id.hintsCountText));
        assertExplanation(question, "200");
        // The hint answered the question, so its time has stopped: no time-out comes later.
        idle(25000);
        assertExplanation(question, "200");
        Intent results = results();
        // The hint-completed answer counts toward the streak and records exactly one timing.
        assertEquals(1, results.getIntExtra(SoloPlayQuizPlayActivity.CORRECT_ANSWERS_STREAK, -1));
        assertEquals(1, results.getIntegerArrayListExtra(SoloPlayQuizPlayActivity.ALL_ANSWERS_TIMINGS).size());

        // With one letter left the hint places only that one, and the question ends the same way.
        start(question);
        tapLetter('S');
        tapLetter('K');
        tapLetter('I');
        view(R.id.hintButtonTextView).performClick();
        assertFalse(view(R.id.giveUpButton).isEnabled());
        idle(25000);
        assertEquals("SKIN", placed());
        assertExplanation(question, "200");
    }

    @Test
    public void wordChallengeOfOneRepeatedLetterCanBePlayed() {
        QuestionData word = q(10);
        // Built from question 10 with the single answer ZZ, to check that two tiles with the same
        // letter can both be placed.
        QuestionData question = new QuestionData(word.getId(), word.getQuestion(), word.getAnswerExplanation(), 3, word.getDifficulty(),
                word.getTopic(), new ArrayList<>(List.of("ZZ")), 0, word.getLearnMoreURL(), word.getSourceURL(), null, null, false);
        start(question);
        tapLetter('Z');
        tapLetter('Z');
        idle(3000);
        assertEquals("ZZ", placed());
        assertExplanation(question, "100");
    }

    @Test
    public void imageQuestionsOfBothKindsShowTheirPicture() throws Exception {
        // The zip is extracted into the private directory named by the IMAGE_DIR extra, so the
        // quiz can load its pictures from there.
        File dir = app.getDir("images", 0);
        try (ZipInputStream zip = new ZipInputStream(app.getAssets().open("quiz_images/images.zip"))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Files.copy(zip, new File(dir, entry.getName()).toPath());
            }
        }
        // Questions 1 and 8 are the two kinds of image question.
        for (QuestionData question : List.of(q(1), q(8))) {
            start(question);
            ImageView image = (ImageView) view(R.id.questionImage);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertEquals(question.getImageDescription(), image.getContentDescription());
            // 160 pixels wide as the file in the zip, so the picture was read from it.
            assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void backAsksBeforeLeavingTheQuiz() {
        start(q(2));
        // Back shows the exit dialog. Its positive button only closes the dialog and keeps the
        // quiz, so no activity is started.
        quiz.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(quiz.getString(R.string.exit_game_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(quiz).getNextStartedActivity());

        quiz.onBackPressed();
        // The negative button leaves for Home with CLEAR_TOP and stores PLAY_IN_PROGRESS as false.
        // The default of true makes a missing key fail the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        Intent home = shadowOf(quiz).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(app.getSharedPreferences(HomeActivity.USER_PREFERENCES_FILE, 0)
                .getBoolean(SoloPlayQuizPlayActivity.PLAY_IN_PROGRESS, true));
    }

    @Test
    public void pointsDependOnDifficultyAndTheQuarterOfTheTimeUsed() {
        // question id -> {milliseconds waited, points, seconds counted}: each wait is just past a
        // quarter of the 20 seconds, and the points fall with each quarter.
        Map<Integer, int[]> cases = Map.of(2, new int[] {0, 100, 1}, 12, new int[] {5250, 150, 5},
                21, new int[] {10250, 150, 10}, 26, new int[] {15250, 75, 15});
        start(q(2), q(12), q(21), q(26));
        int total = 0;
        List<Integer> seconds = new ArrayList<>();
        for (int i = 0; i < cases.size(); i++) {
            // The current question is read from the quiz, so the map lookup works in whatever
            // order the questions come.
            QuestionData question = quiz.getQuestionData();
            int[] c = cases.get(question.getId());
            idle(c[0]);
            option(question.getCorrectAnswer()).performClick();
            idle(3000);
            total += c[1];
            seconds.add(c[2]);
            assertExplanation(question, String.valueOf(total));
            // Waits for the next question except after the last, where results() goes on instead.
            if (i < cases.size() - 1) {
                view(R.id.nextQuestion).performClick();
                awaitQuestion();
            }
        }
        Intent results = results();
        assertEquals(total, results.getIntExtra(SoloPlayQuizPlayActivity.TOTAL_SCORE_SESSION, -1));
        // All four were right, so the streak is 4. The correct-answer timings must follow the
        // answered order.
        assertEquals(4, results.getIntExtra(SoloPlayQuizPlayActivity.CORRECT_ANSWERS_STREAK, -1));
        assertEquals(seconds, results.getIntegerArrayListExtra(SoloPlayQuizPlayActivity.CORRECT_ANSWERS_TIMINGS));
    }
}
