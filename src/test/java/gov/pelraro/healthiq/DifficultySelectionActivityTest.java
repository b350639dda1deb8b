/*
 * Drives the difficulty screen. With questions loaded, tapping a level button shows a countdown
 * ending on the go text, then starts one SoloPlayQuizPlayActivity carrying the level, its maximum
 * points, the images folder and the questions as parcels. With no questions it shows the
 * not-loaded dialog instead, whose negative button returns home. The main looper is advanced by
 * hand, and the AsyncTask executor is replaced so the question load runs inline.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import gov.pelraro.healthiq.database.DBHelper;
import gov.pelraro.healthiq.dto.QuestionData;
import gov.pelraro.healthiq.util.DBUtil;
import gov.pelraro.healthiq.util.DifficultyLevel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DifficultySelectionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DifficultySelectionActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        // The questions load in an AsyncTask: run its background part at once, in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Kept out of setUp so the empty-database test can run without it.
     */
    private void populate() {
        DBUtil.insertQuestionDataFromAssetsJSON(app,
                app.getSharedPreferences(HomeActivity.USER_PREFERENCES_FILE, Context.MODE_PRIVATE), "questions.json");
    }

    /** Opens the screen, waits for the buttons, taps one and checks that the countdown shows. */
    private void tap(int buttonId) {
        activity = Robolectric.buildActivity(DifficultySelectionActivity.class).setup().get();
        // 3000 ms of main-looper time lets the buttons finish appearing before one is checked as
        // visible.
        idle(3000);
        View button = activity.findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle(100);
        // A second tap while the countdown circle comes in changes nothing.
        button.performClick();
        idle(400);
        TextView timer = activity.findViewById(R.id.quizIntroTimer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // A further 3000 ms lets the countdown reach its last text.
        idle(3000);
        assertEquals(activity.getString(R.string.go), timer.getText().toString());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The quiz started: checks its extras and returns how many questions of each difficulty it has. */
    private Map<Integer, Integer> startedQuiz(int maxPoints, DifficultyLevel level) {
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoloPlayQuizPlayActivity.class.getName(), quiz.getComponent().getClassName());
        // A null second intent shows that the double tap started just one quiz.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Maximum points depend on the level: 1000 for EASY and 2000 for RANDOM in these tests.
        assertEquals(maxPoints, quiz.getIntExtra("MAX_POINTS", 0));
        assertEquals(level.toString(), quiz.getStringExtra(DifficultySelectionActivity.DIFFICULTY_LEVEL_VALUE));
        // With no update applied, the quiz reads images from the default folder.
        assertEquals("images", quiz.getStringExtra("IMAGE_DIR"));
        ArrayList<QuestionData> questions = quiz.getParcelableArrayListExtra("QUESTION_DATA");
        // The parcel count is compared with a fresh query of the same level rather than a fixed
        // number.
        try (Cursor c = DBHelper.getInstance(app).getQuestions(10, level, app)) {
            assertEquals(c.getCount(), questions.size());
        }
        Map<Integer, QuestionData> bundled = new TreeMap<>();
        // The bundled JSON is parsed again with Gson as the reference copy, keyed by question id.
        try (InputStreamReader in = new InputStreamReader(app.getAssets().open("questions.json"))) {
            new Gson().<List<QuestionData>>fromJson(in, new TypeToken<List<QuestionData>>() { }.getType())
                    .forEach(q -> bundled.put(q.getId(), q));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Map<Integer, Integer> counts = new TreeMap<>();
        for (QuestionData q : questions) {
            counts.merge(q.getDifficulty(), 1, Integer::sum);
            // Each question arrives as it was loaded from the bundled data.
            QuestionData loaded = bundled.get(q.getId());
            // These fields cover strings, ints, the answers list through getCorrectAnswer and the
            // boolean written as a byte, so a parcel write and read that got out of step would
            // show up here.
            assertEquals(loaded.getQuestion(), q.getQuestion());
            assertEquals(loaded.getType(), q.getType());
            assertEquals(loaded.getCorrectAnswer(), q.getCorrectAnswer());
            assertEquals(loaded.getImageURL(), q.getImageURL());
            assertEquals(loaded.getIsOrdered(), q.getIsOrdered());
        }
        return counts;
    }

    @Test
    public void easyCountsDownThenStartsAQuizOfEasyQuestions() {
        populate();
        tap(R.id.easyBtn);
        assertEquals(Map.of(1, 10), startedQuiz(1000, DifficultyLevel.EASY));
    }

    @Test
    public void randomStartsAQuizOfThreeEasyFourMediumThreeHard() {
        populate();
        tap(R.id.randBtn);
        // 3 + 4 + 3 questions for the random level.
        assertEquals(Map.of(1, 3, 2, 4, 3, 3), startedQuiz(2000, DifficultyLevel.RANDOM));
    }

    @Test
    public void withNoQuestionsItSaysSoAndGoesBackHome() {
        // Without populate the table is empty, so the tap leads to the dialog instead of a quiz.
        tap(R.id.easyBtn);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.my_stats_not_loaded), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings back the existing home screen rather than stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
