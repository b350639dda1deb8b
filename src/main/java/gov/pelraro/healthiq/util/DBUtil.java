package gov.pelraro.healthiq.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gov.pelraro.healthiq.database.DBHelper;
import gov.pelraro.healthiq.dto.QuestionData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;

/**
 * Utility class to perform tasks related to the database.
 */
public class DBUtil {

    private static String TAG = "DBUtil";

    /**
     * Populates data into the Database. The data is read from the given JSON file placed in the
     * assets folder.
     *
     * @param context - An instance of the Activity requesting to populate data into the Database
     * @param userPreferences - An instance of the {@link android.content.SharedPreferences}
     * @param questionsFileName - Name (including path) of the file containing questions in JSON format.
     */
	public static void insertQuestionDataFromAssetsJSON(Context context, SharedPreferences userPreferences,
                                                         String questionsFileName){

        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            Log.d(TAG, "Time before inserting data to database->" + new Date());
            inputStream = am.open(questionsFileName);
            Gson gson = new Gson();
            // The JSON top level must be an array of QuestionData objects. An empty file makes
            // Gson return null, and the next line then throws into the catch below.
            List<QuestionData> questionDataList = gson.fromJson(new InputStreamReader(inputStream),
                    new TypeToken<List<QuestionData>>() {
                    }.getType());
            Log.d(TAG, questionDataList.toString());
            DBHelper dbHelper = DBHelper.getInstance(context);
            dbHelper.insertQuestionData(questionDataList);
            Log.d(TAG, "Time After inserting data to database->" + new Date());
            // Reached only after every insert returned normally, so any exception earlier leaves
            // DATABASE_POPULATED unset. commit() writes synchronously before returning.
            userPreferences.edit().putBoolean("DATABASE_POPULATED", true).commit();
        } catch (Exception e) {
            Log.e(TAG, "Exception while Inserting assets->" + e.getMessage());
        } finally {
            try {
                // Closing the asset stream also ends the reader wrapped around it; a close failure
                // is ignored.
                if(inputStream != null){
                    inputStream.close();
                }
            } catch (Exception stre) {
                //do nothing
            }
        }

	}


}
