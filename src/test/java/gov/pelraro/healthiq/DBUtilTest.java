/*
 * Checks that the populated flag in user preferences is set only after a full insert. A missing
 * asset and an asset that is not question JSON both leave the flag unset and the table empty;
 * questions.json then sets the flag and inserts 30 rows.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import gov.pelraro.healthiq.database.DBHelper;
import gov.pelraro.healthiq.util.DBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
    }

    @Test
    public void databasePopulatedOnlyAfterAFullInsert() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(HomeActivity.USER_PREFERENCES_FILE, Context.MODE_PRIVATE);

        // Neither failed load may leave partial rows behind, which the zero count below checks.
        DBUtil.insertQuestionDataFromAssetsJSON(app, prefs, "no_such_file.json");
        DBUtil.insertQuestionDataFromAssetsJSON(app, prefs, "about_this_app.html");
        assertFalse(prefs.contains("DATABASE_POPULATED"));
        assertEquals(0, questionRows(app));

        DBUtil.insertQuestionDataFromAssetsJSON(app, prefs, "questions.json");
        assertTrue(prefs.getBoolean("DATABASE_POPULATED", false));
        assertEquals(30, questionRows(app));
    }

    private static long questionRows(Context context) {
        // queryNumEntries counts the default questions table, not any table that a preference
        // might name.
        return DatabaseUtils.queryNumEntries(DBHelper.getInstance(context).getReadableDatabase(), DBHelper.TABLE_NAME_QUESTIONS);
    }
}
