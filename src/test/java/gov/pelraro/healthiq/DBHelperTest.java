/*
 * Checks DBHelper's quiz query against the bundled questions: each level returns ten questions of
 * only its own difficulty, RANDOM mixes three easy, four medium and three hard, and the query
 * reads whichever table the database preference names. Each test starts from reset app state with
 * questions.json loaded into the default table.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gov.pelraro.healthiq.database.DBHelper;
import gov.pelraro.healthiq.dto.QuestionData;
import gov.pelraro.healthiq.util.DBUtil;
import gov.pelraro.healthiq.util.DifficultyLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resetting before the load keeps an earlier test's rows or table preference out of the
        // counts.
        TestSupport.resetAppState();
        DBUtil.insertQuestionDataFromAssetsJSON(app,
                app.getSharedPreferences(HomeActivity.USER_PREFERENCES_FILE, Context.MODE_PRIVATE), "questions.json");
    }

    /** Number of rows per DIFFICULTY value (column 4) in the quiz query for the level. */
    private Map<Integer, Integer> difficulties(DifficultyLevel level) {
        Map<Integer, Integer> counts = new TreeMap<>();
        try (Cursor c = DBHelper.getInstance(app).getQuestions(DifficultySelectionActivity.NO_OF_QUESTIONS, level, app)) {
            // There is no moveToFirst, so this relies on getQuestions returning a cursor already
            // on its first row; on an empty cursor isAfterLast is true at once and the map stays
            // empty.
            for (; !c.isAfterLast(); c.moveToNext()) {
                // merge adds one per row, so difficulties 1, 1, 2 give {1=2, 2=1}; the TreeMap's
                // order does not affect Map equality.
                counts.merge(c.getInt(4), 1, Integer::sum);
            }
        }
        return counts;
    }

    @Test
    public void eachLevelGivesOnlyItsQuestionsAndRandomMixesThreeFourThree() {
        assertEquals(Map.of(1, 10), difficulties(DifficultyLevel.EASY));
        assertEquals(Map.of(2, 10), difficulties(DifficultyLevel.MEDIUM));
        assertEquals(Map.of(3, 10), difficulties(DifficultyLevel.HARD));
        // 3 + 4 + 3 = 10 questions.
        assertEquals(Map.of(1, 3, 2, 4, 3, 3), difficulties(DifficultyLevel.RANDOM));
    }

    @Test
    public void questionsAreReadFromTheTableTheDatabasePreferenceNames() {
        QuestionData other = new QuestionData(99, "Other table?", "Because.", 1, 1, "topic",
                new ArrayList<>(Arrays.asList("a", "b", "c", "d")), 0, null, null, "", "", false);
        // Only this one row goes into the second table, so once the preference names it, even
        // RANDOM, which asks for several difficulties, can return just that single easy row.
        DBHelper.getInstance(app).insertQuestionData(Arrays.asList(other), DBHelper.TABLE_NAME_QUESTIONS_1);
        app.getSharedPreferences(HomeActivity.DATABASE_PREFS_FILE, Context.MODE_PRIVATE).edit()
                .putString(DBHelper.QUESTION_TABLE_NAME_KEY, DBHelper.TABLE_NAME_QUESTIONS_1).commit();

        try (Cursor c = DBHelper.getInstance(app).getQuestions(10, DifficultyLevel.EASY, app)) {
            assertEquals(1, c.getCount());
            assertEquals(99, c.getInt(0));
            assertEquals("Other table?", c.getString(1));
        }
        assertEquals(Map.of(1, 1), difficulties(DifficultyLevel.RANDOM));
    }
}
