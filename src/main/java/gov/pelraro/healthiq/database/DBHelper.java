/*
 * Stores quiz questions in a local SQLite file and hands them back as randomized cursors filtered
 * by difficulty. One process-wide helper, obtained through getInstance, owns two tables with
 * identical columns, QUESTIONS and QUESTIONS1. The insert methods serialize each question into one
 * row, storing its answer list as a JSON string. getQuestions reads which of the two tables to
 * query from a private preferences file, so whatever writes that preference decides which stored
 * question set the quiz draws from. The clear methods empty the tables without dropping them.
 */
package gov.pelraro.healthiq.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import gov.pelraro.healthiq.dto.QuestionData;
import gov.pelraro.healthiq.util.DifficultyLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helper class that provides interface to interact with the app's SQLite database.
 */

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Shared instance created lazily by getInstance; every caller in the process works through
     * this one helper and its single underlying connection pool.
     */
    private static DBHelper dbHelper;
    /**
     * Log tag for the error messages written when a batch insert fails.
     */
    private static String TAG = DBHelper.class.getSimpleName();
    /**
     * Preferences key that getQuestions looks up in "DATABASE_PREFERENCES" to choose the table to
     * read; when the key is absent, QUESTIONS is used.
     */
    public static String QUESTION_TABLE_NAME_KEY = "QUESTION_TABLE_NAME";

    /**
     * File name of the database inside the app's private database directory; onCreate runs only
     * when this file does not exist yet.
     */
    private static final String DATABASE_NAME = "health_iq.db";
    private static final int DATABASE_VERSION = 1;


    /**
     * QUESTIONS table definitions
     */
    public static final String QUESTIONS_ID_COL_NAME = "_ID";
    public static final String QUESTIONS_QUESTION_ID_COL_NAME = "QUESTION_ID";
    public static final String QUESTIONS_QUESTION_TEXT_COL_NAME = "QUESTION_TEXT";
    public static final String QUESTIONS_TYPE_COL_NAME = "TYPE";
    public static final String QUESTIONS_ANSWER_EXPLANATION_COL_NAME = "ANSWER_EXPLANATION";
    public static final String QUESTIONS_ANSWERS_LIST_COL_NAME = "ANSWERS_LIST";
    /**
     * Position of the right answer within the JSON array stored in ANSWERS_LIST, so both columns
     * must come from the same question object.
     */
    public static final String QUESTIONS_CORRECT_ANSWER_INDEX_COL_NAME = "CORRECT_ANSWER_INDEX";
    /**
     * Compared with exact text equality against DifficultyLevel.getDifficulty() in getQuestions,
     * so stored values must match those strings character for character, including case.
     */
    public static final String QUESTIONS_DIFFICULTY_COL_NAME = "DIFFICULTY";
    public static final String QUESTIONS_TOPIC_COL_NAME = "TOPIC";
    public static final String QUESTIONS_LEARN_MORE_URL_COL_NAME = "LEARN_MORE_URL";
    public static final String QUESTIONS_SOURCE_URL_COL_NAME = "SOURCE_URL";
    public static final String QUESTIONS_IMAGE_URL_COL_NAME = "IMAGE_URL";
    public static final String QUESTIONS_IMAGE_DESCRIPTION_COL_NAME = "IMAGE_DESCRIPTION";
    public static final String QUESTIONS_IS_ORDERED_COL_NAME = "IS_ORDERED";

    /**
     * QUESTIONS table create and index SQL statements
     */
    public static final String TABLE_NAME_QUESTIONS = "QUESTIONS";
    /**
     * Schema for the first question table; DB_QUESTIONS_CREATE_1 repeats it column for column, and
     * both must stay identical because getQuestions runs the same column list against either
     * table.
     */
    private static final String DB_QUESTIONS_CREATE = "CREATE TABLE " +
            TABLE_NAME_QUESTIONS + " ( " +
            QUESTIONS_ID_COL_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            QUESTIONS_QUESTION_ID_COL_NAME + " INTEGER, " +
            QUESTIONS_QUESTION_TEXT_COL_NAME + " TEXT, " +
            QUESTIONS_TYPE_COL_NAME + " INTEGER, " +
            QUESTIONS_ANSWER_EXPLANATION_COL_NAME + " TEXT, " +
            QUESTIONS_ANSWERS_LIST_COL_NAME + " TEXT, " +
            QUESTIONS_CORRECT_ANSWER_INDEX_COL_NAME + " INTEGER, " +
            QUESTIONS_DIFFICULTY_COL_NAME + " TEXT, " +
            QUESTIONS_TOPIC_COL_NAME + " TEXT, " +
            QUESTIONS_LEARN_MORE_URL_COL_NAME + " TEXT, " +
            QUESTIONS_SOURCE_URL_COL_NAME + " TEXT, " +
            QUESTIONS_IMAGE_URL_COL_NAME + " TEXT, " +
            QUESTIONS_IMAGE_DESCRIPTION_COL_NAME + " TEXT, " +
            QUESTIONS_IS_ORDERED_COL_NAME + " TEXT" +
            ")";
    /**
     * Index on DIFFICULTY that supports the WHERE DIFFICULTY = ? filter used by every getQuestions
     * query.
     */
    private static final String DB_QUESTIONS_DIFFICULTY_INDEX =
            "CREATE INDEX " +TABLE_NAME_QUESTIONS+ "_DIFFICULTY_IDX ON " +TABLE_NAME_QUESTIONS+ "(" +QUESTIONS_DIFFICULTY_COL_NAME+ ")";


    /**
     * QUESTIONS1 table create and index statements
     */
    public static final String TABLE_NAME_QUESTIONS_1 = "QUESTIONS1";
    /**
     * Second table with the same schema as QUESTIONS; it is filled through the overload of
     * insertQuestionData that takes a table name.
     */
    private static final String DB_QUESTIONS_CREATE_1 = "CREATE TABLE " +
            TABLE_NAME_QUESTIONS_1 + " ( " +
            QUESTIONS_ID_COL_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            QUESTIONS_QUESTION_ID_COL_NAME + " INTEGER, " +
            QUESTIONS_QUESTION_TEXT_COL_NAME + " TEXT, " +
            QUESTIONS_TYPE_COL_NAME + " INTEGER, " +
            QUESTIONS_ANSWER_EXPLANATION_COL_NAME + " TEXT, " +
            QUESTIONS_ANSWERS_LIST_COL_NAME + " TEXT, " +
            QUESTIONS_CORRECT_ANSWER_INDEX_COL_NAME + " INTEGER, " +
            QUESTIONS_DIFFICULTY_COL_NAME + " TEXT, " +
            QUESTIONS_TOPIC_COL_NAME + " TEXT, " +
            QUESTIONS_LEARN_MORE_URL_COL_NAME + " TEXT, " +
            QUESTIONS_SOURCE_URL_COL_NAME + " TEXT, " +
            QUESTIONS_IMAGE_URL_COL_NAME + " TEXT, " +
            QUESTIONS_IMAGE_DESCRIPTION_COL_NAME + " TEXT, " +
            QUESTIONS_IS_ORDERED_COL_NAME + " TEXT" +
            ")";
    /**
     * Index names share one namespace across the whole database, so the _1 suffix keeps this name
     * distinct from the QUESTIONS index even though both names start with the same prefix.
     */
    private static final String DB_QUESTIONS_DIFFICULTY_INDEX_1 =
            "CREATE INDEX " + TABLE_NAME_QUESTIONS + "_DIFFICULTY_IDX_1 ON " +TABLE_NAME_QUESTIONS_1+ "(" +QUESTIONS_DIFFICULTY_COL_NAME+ ")";


    /**
     * Parameterized construcotr
     * @param context
     */
    private DBHelper(Context context) {
        // Opening is deferred: the file is created and onCreate runs on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Singleton method that helps hold only one instance of this object
     * @param context
     * @return
     */
    public static synchronized DBHelper getInstance(Context context) {
        // The method is synchronized, so concurrent first calls cannot create two helpers.
        if (dbHelper == null) {
            // The application context is kept rather than the caller's context, so a short-lived
            // Activity passed in is not held alive by this static field.
            dbHelper = new DBHelper(context.getApplicationContext());
        }
        return dbHelper;
    }

    /**
    * Creates all the required tables in use by the app
    * @param db
    */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each table is created before its index, because CREATE INDEX fails on a table that does
        // not exist yet.
        db.execSQL(DB_QUESTIONS_CREATE);
        db.execSQL(DB_QUESTIONS_DIFFICULTY_INDEX);

        // Both tables are created at install time, so inserts and queries can target either one
        // without any existence check.
        db.execSQL(DB_QUESTIONS_CREATE_1);
        db.execSQL(DB_QUESTIONS_DIFFICULTY_INDEX_1);

    }

    /**
     * Runs only when DATABASE_VERSION is raised above the stored version; as written it leaves the
     * existing tables unchanged, so any schema change must be applied here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Insert the question data into the questions table
     * @param questionsDataList
     */
    public void insertQuestionData(List<QuestionData> questionsDataList) {

        // Inserts only into QUESTIONS; use the overload with a table name to fill QUESTIONS1.
        SQLiteDatabase db = this.getWritableDatabase();
        // Sets the locale the connection uses for LOCALIZED collation; it has no effect on the
        // plain equality matches in getQuestions.
        db.setLocale(Locale.getDefault());

        try {
            // A null or empty list does nothing and starts no transaction, which the finally block
            // depends on.
            if(questionsDataList != null && questionsDataList.size() > 0) {
                // All rows of the list go into one transaction, so they are committed together
                // instead of one disk sync per row.
                db.beginTransactionNonExclusive();
                for (QuestionData question : questionsDataList) {
                    ContentValues values = new ContentValues();
                    values.put(QUESTIONS_QUESTION_ID_COL_NAME, question.getId());
                    values.put(QUESTIONS_QUESTION_TEXT_COL_NAME, question.getQuestion());
                    values.put(QUESTIONS_TYPE_COL_NAME, question.getType());
                    values.put(QUESTIONS_ANSWER_EXPLANATION_COL_NAME, question.getAnswerExplanation());
                    ArrayList<String> answersList = question.getAnswers();
                    // The answers become a JSON array string, for example ["Yes","No"]; readers
                    // must parse it back with Gson before indexing it with CORRECT_ANSWER_INDEX. A
                    // null list is stored as the text null.
                    String answerListStr = new Gson().toJson(answersList);
                    values.put(QUESTIONS_ANSWERS_LIST_COL_NAME, answerListStr);
                    values.put(QUESTIONS_CORRECT_ANSWER_INDEX_COL_NAME, question.getCorrectAnswerIndex());
                    values.put(QUESTIONS_DIFFICULTY_COL_NAME, question.getDifficulty());
                    values.put(QUESTIONS_TOPIC_COL_NAME, question.getTopic());
                    values.put(QUESTIONS_LEARN_MORE_URL_COL_NAME, question.getLearnMoreURL());
                    values.put(QUESTIONS_SOURCE_URL_COL_NAME, question.getSourceURL());
                    values.put(QUESTIONS_IMAGE_URL_COL_NAME, question.getImageURL());
                    values.put(QUESTIONS_IMAGE_DESCRIPTION_COL_NAME, question.getImageDescription());
                    values.put(QUESTIONS_IS_ORDERED_COL_NAME, question.getIsOrdered());
                    // insert reports a failed row by returning -1 rather than throwing, so such a
                    // row is skipped while the remaining rows are still written.
                    db.insert(TABLE_NAME_QUESTIONS, null, values);
                }
                // Only reached when the loop finishes; if an exception is thrown part way, for
                // example by a null element in the list, this is skipped and endTransaction rolls
                // back every row of the batch.
                db.setTransactionSuccessful();
            }
        } catch(Exception ex) {
            // The failure is only logged, so callers cannot tell that nothing was written.
            Log.e(TAG, "Exception while inserting the questions data->" + ex.getMessage());
        } finally {
            // A transaction is only started for a non-empty list
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Same steps as the single-argument version, but rows go to the named table. Table names
     * cannot be bound as ? arguments, so tableName is used as given and must name an existing
     * table with this schema.
     */
    public void insertQuestionData(List<QuestionData> questionsDataList, String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.setLocale(Locale.getDefault());

        try {
            if(questionsDataList != null && questionsDataList.size() > 0) {
                db.beginTransactionNonExclusive();
                for (QuestionData question : questionsDataList) {
                    ContentValues values = new ContentValues();
                    values.put(QUESTIONS_QUESTION_ID_COL_NAME, question.getId());
                    values.put(QUESTIONS_QUESTION_TEXT_COL_NAME, question.getQuestion());
                    values.put(QUESTIONS_TYPE_COL_NAME, question.getType());
                    values.put(QUESTIONS_ANSWER_EXPLANATION_COL_NAME, question.getAnswerExplanation());
                    ArrayList<String> answersList = question.getAnswers();
                    String answerListStr = new Gson().toJson(answersList);
                    values.put(QUESTIONS_ANSWERS_LIST_COL_NAME, answerListStr);
                    values.put(QUESTIONS_CORRECT_ANSWER_INDEX_COL_NAME, question.getCorrectAnswerIndex());
                    values.put(QUESTIONS_DIFFICULTY_COL_NAME, question.getDifficulty());
                    values.put(QUESTIONS_TOPIC_COL_NAME, question.getTopic());
                    values.put(QUESTIONS_LEARN_MORE_URL_COL_NAME, question.getLearnMoreURL());
                    values.put(QUESTIONS_SOURCE_URL_COL_NAME, question.getSourceURL());
                    values.put(QUESTIONS_IMAGE_URL_COL_NAME, question.getImageURL());
                    values.put(QUESTIONS_IMAGE_DESCRIPTION_COL_NAME, question.getImageDescription());
                    values.put(QUESTIONS_IS_ORDERED_COL_NAME, question.getIsOrdered());
                    db.insert(tableName, null, values);
                }
                db.setTransactionSuccessful();
            }
        } catch(Exception ex) {
            Log.e(TAG, "Exception while inserting the questions data->" + ex.getMessage());
        } finally {
            // A transaction is only started for a non-empty list
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Get the questions based on difficulty level. If random, pull 3 for easy, 4 for medium and 3 for hard.
     * @param numberOfQuestions
     * @param difficultyLevel
     * @return
     */
    public Cursor getQuestions(int numberOfQuestions, DifficultyLevel difficultyLevel, Context context) {

        Cursor cur = null;
        try {
            // Opening happens inside the try, so a failure to open the database reaches the caller
            // through the rethrow below.
            SQLiteDatabase db = this.getReadableDatabase();
            db.setLocale(Locale.getDefault());

            // Column list for the single-difficulty branch; the RANDOM branch spells out the same
            // columns in the same order, so the caller sees one cursor layout from either branch.
            String[] queryColumns = {
                    QUESTIONS_QUESTION_ID_COL_NAME,
                    QUESTIONS_QUESTION_TEXT_COL_NAME,
                    QUESTIONS_ANSWER_EXPLANATION_COL_NAME,
                    QUESTIONS_TYPE_COL_NAME,
                    QUESTIONS_DIFFICULTY_COL_NAME,
                    QUESTIONS_TOPIC_COL_NAME,
                    QUESTIONS_ANSWERS_LIST_COL_NAME,
                    QUESTIONS_CORRECT_ANSWER_INDEX_COL_NAME,
                    QUESTIONS_LEARN_MORE_URL_COL_NAME,
                    QUESTIONS_SOURCE_URL_COL_NAME,
                    QUESTIONS_IMAGE_URL_COL_NAME,
                    QUESTIONS_IMAGE_DESCRIPTION_COL_NAME,
                    QUESTIONS_IS_ORDERED_COL_NAME
            };

            // The table is picked on every call, so a change to the stored preference takes effect
            // on the next query without restarting.
            SharedPreferences sharedPreferences = context.getSharedPreferences("DATABASE_PREFERENCES", Context.MODE_PRIVATE);
            String tableName = sharedPreferences.getString(QUESTION_TABLE_NAME_KEY, TABLE_NAME_QUESTIONS);

            // RANDOM mixes levels, 3 easy plus 4 medium plus 3 hard, for up to 10 rows; any other
            // level returns up to 10 rows of that level only.
            if(difficultyLevel == DifficultyLevel.RANDOM) {

                //NOTE: Adding SELECT * in from clause and nesting three level SELECT query with RANDOM() order by clause so that UNION ALL can be used. Otherwise, with order by, we would end up with UNION which can break random ordering. RANDMON() inside the SELECT query doesn't work.

                String rawSelectQuery = "SELECT * FROM (" +
                        "SELECT " +
                            QUESTIONS_QUESTION_ID_COL_NAME+ ", " +
                            QUESTIONS_QUESTION_TEXT_COL_NAME+ ", " +
                            QUESTIONS_ANSWER_EXPLANATION_COL_NAME+ ", " +
                            QUESTIONS_TYPE_COL_NAME+ ", " +
                            QUESTIONS_DIFFICULTY_COL_NAME+ ", " +
                            QUESTIONS_TOPIC_COL_NAME+ ", " +
                            QUESTIONS_ANSWERS_LIST_COL_NAME+ ", " +
                            QUESTIONS_CORRECT_ANSWER_INDEX_COL_NAME+ ", " +
                            QUESTIONS_LEARN_MORE_URL_COL_NAME+ ", " +
                            QUESTIONS_SOURCE_URL_COL_NAME+ ", " +
                            QUESTIONS_IMAGE_URL_COL_NAME+ ", " +
                            QUESTIONS_IMAGE_DESCRIPTION_COL_NAME+ ", " +
                            QUESTIONS_IS_ORDERED_COL_NAME +
                        " FROM " +
                            tableName +
                        " WHERE " +
                            QUESTIONS_DIFFICULTY_COL_NAME + " = ?" +
                        " ORDER BY RANDOM() LIMIT 3 ) " +
                    "UNION ALL" +
                        " SELECT * FROM (" +
                        "SELECT " +
                            QUESTIONS_QUESTION_ID_COL_NAME+ ", " +
                            QUESTIONS_QUESTION_TEXT_COL_NAME+ ", " +
                            QUESTIONS_ANSWER_EXPLANATION_COL_NAME+ ", " +
                            QUESTIONS_TYPE_COL_NAME+ ", " +
                            QUESTIONS_DIFFICULTY_COL_NAME+ ", " +
                            QUESTIONS_TOPIC_COL_NAME+ ", " +
                            QUESTIONS_ANSWERS_LIST_COL_NAME+ ", " +
                            QUESTIONS_CORRECT_ANSWER_INDEX_COL_NAME+ ", " +
                            QUESTIONS_LEARN_MORE_URL_COL_NAME+ ", " +
                            QUESTIONS_SOURCE_URL_COL_NAME+ ", " +
                            QUESTIONS_IMAGE_URL_COL_NAME+ ", " +
                            QUESTIONS_IMAGE_DESCRIPTION_COL_NAME+ ", " +
                            QUESTIONS_IS_ORDERED_COL_NAME +
                            " FROM " +
                            tableName +
                            " WHERE " +
                            QUESTIONS_DIFFICULTY_COL_NAME + " = ?" +
                            " ORDER BY RANDOM() LIMIT 4 ) " +
                        "UNION ALL" +
                        " SELECT * FROM (" +
                        "SELECT " +
                            QUESTIONS_QUESTION_ID_COL_NAME+ ", " +
                            QUESTIONS_QUESTION_TEXT_COL_NAME+ ", " +
                            QUESTIONS_ANSWER_EXPLANATION_COL_NAME+ ", " +
                            QUESTIONS_TYPE_COL_NAME+ ", " +
                            QUESTIONS_DIFFICULTY_COL_NAME+ ", " +
                            QUESTIONS_TOPIC_COL_NAME+ ", " +
                            QUESTIONS_ANSWERS_LIST_COL_NAME+ ", " +
                            QUESTIONS_CORRECT_ANSWER_INDEX_COL_NAME+ ", " +
                            QUESTIONS_LEARN_MORE_URL_COL_NAME+ ", " +
                            QUESTIONS_SOURCE_URL_COL_NAME+ ", " +
                            QUESTIONS_IMAGE_URL_COL_NAME+ ", " +
                            QUESTIONS_IMAGE_DESCRIPTION_COL_NAME+ ", " +
                            QUESTIONS_IS_ORDERED_COL_NAME +
                            " FROM " +
                            tableName +
                            " WHERE " +
                            QUESTIONS_DIFFICULTY_COL_NAME + " = ?" +
                            " ORDER BY RANDOM() LIMIT 3 ) ";

                // The three ? placeholders are bound in order, so EASY fills the LIMIT 3 block,
                // MEDIUM the LIMIT 4 block and HARD the last block. With only 2 easy questions
                // stored, the cursor holds 9 rows instead of 10.
                cur = db.rawQuery(rawSelectQuery, new String[]{DifficultyLevel.EASY.getDifficulty(), DifficultyLevel.MEDIUM.getDifficulty(), DifficultyLevel.HARD.getDifficulty()});
                // Leaves the cursor on its first row, or returns false when no rows matched;
                // callers should read the current row first, because a loop that begins with
                // moveToNext would skip one question.
                cur.moveToFirst();

            } else {

                // Matches one difficulty string exactly, using the DIFFICULTY index.
                String selection = QUESTIONS_DIFFICULTY_COL_NAME + " = ? ";
                String[] selectionArgs = {difficultyLevel.getDifficulty()};
                String groupBy = null;
                String having = null;
                // RANDOM() sorts all rows of that level, so LIMIT keeps a different random set of
                // up to 10 on each call.
                String orderBy = "RANDOM()";
                // Ten rows, the same total as the 3 + 4 + 3 split in the RANDOM branch.
                String limit = "10";

                // The column list leaves out _ID, so the returned cursor has no _ID column.
                cur = db.query(
                        tableName,      /* The table to query */
                        queryColumns,   /* The columns to return */
                        selection,      /* The columns for the WHERE clause */
                        selectionArgs,  /* The values for the WHERE clause */
                        groupBy,        /* don't group the rows */
                        having,         /* don't filter by row groups */
                        orderBy,        /* The sort order */
                        limit           /* The limit to the rows */
                );

                // As in the other branch, the cursor is handed back already positioned on its
                // first row.
                cur.moveToFirst();
            }

        } catch(Throwable th) {
            // Errors are not handled here; a missing table or a bad table name from preferences
            // surfaces to the caller as the original exception.
            throw th;
        }

        // The caller owns the returned cursor and must close it; the database itself stays open
        // for the shared helper.
        return cur;
    }

    /**
     * Clear the table data
     */

    public void clearTableData(String tableName) {
        // Removes all rows but keeps the table and its index, so new inserts can follow at once;
        // AUTOINCREMENT does not reuse old _ID values after the delete.
        SQLiteDatabase db = this.getWritableDatabase();
        db.setLocale(Locale.getDefault());
        // The name is concatenated into the statement, so it must be an existing table, or execSQL
        // throws.
        db.execSQL("delete from " + tableName);
    }

    /**
     * Empties both question tables one after the other, so whichever table the stored preference
     * points to is left empty.
     */
    public void clearQuestionsTableData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.setLocale(Locale.getDefault());
        db.execSQL("delete from " + TABLE_NAME_QUESTIONS);
        db.execSQL("delete from " + TABLE_NAME_QUESTIONS_1);
    }
}
