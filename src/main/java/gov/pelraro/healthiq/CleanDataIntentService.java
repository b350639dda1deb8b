package gov.pelraro.healthiq;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import gov.pelraro.healthiq.database.DBHelper;
import gov.pelraro.healthiq.util.FileUtil;

/**
 * An {@link IntentService} subclass that empties the image folder and the question table that
 * are not in use, left behind after DownloadDataIntentService switched to new data.
 */
public class CleanDataIntentService extends IntentService {

    private static final String TAG = "CleanDataIntentService";

    private static final String ACTION_CLEAN_DATA = "gov.pelraro.healthiq.action.CLEAN_DATA";

    private static final String EXTRA_PARAM1 = "gov.pelraro.healthiq.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "gov.pelraro.healthiq.extra.PARAM2";

    public CleanDataIntentService() {
        super("CleanDataIntentService");
    }

    /**
     * Starts this service to clean the data not in use. If the service is already performing a
     * task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionCleanData(Context context, String param1, String param2) {
        Intent intent = new Intent(context, CleanDataIntentService.class);
        intent.setAction(ACTION_CLEAN_DATA);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CLEAN_DATA.equals(action)) {
                synchronized (DownloadDataIntentService.DATA_LOCK) {
                    handleActionCleanData();
                }
            }
        }
    }

    /**
     * The flag is cleared only when both the folder and the table were emptied, so a failure is
     * retried the next time the results screen shows.
     */
    private void handleActionCleanData() {
        SharedPreferences databasePreferences = getSharedPreferences(HomeActivity.DATABASE_PREFS_FILE, Context.MODE_PRIVATE);
        try {
            String dirInUse = databasePreferences.getString(HomeActivity.IMAGE_DIR_IN_USE_KEY, DownloadDataIntentService.IMAGES_DIR);
            String dirNotInUse = DownloadDataIntentService.IMAGES_DIR_1.equals(dirInUse) ? DownloadDataIntentService.IMAGES_DIR : DownloadDataIntentService.IMAGES_DIR_1;
            FileUtil.deleteFileFromDir(dirNotInUse, this);

            String tableInUse = databasePreferences.getString(DBHelper.QUESTION_TABLE_NAME_KEY, DBHelper.TABLE_NAME_QUESTIONS);
            String tableNotInUse = DBHelper.TABLE_NAME_QUESTIONS_1.equals(tableInUse) ? DBHelper.TABLE_NAME_QUESTIONS : DBHelper.TABLE_NAME_QUESTIONS_1;
            DBHelper.getInstance(this).clearTableData(tableNotInUse);

            databasePreferences.edit().putBoolean(HomeActivity.CLEAN_NOT_USED_IMAGES_DIR, false).commit();
        } catch (Exception e) {
            Log.e(TAG, "Exception while cleaning the data not in use->" + e.getMessage());
        }
    }
}
