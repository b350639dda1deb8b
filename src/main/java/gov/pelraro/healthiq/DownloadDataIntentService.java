package gov.pelraro.healthiq;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gov.pelraro.healthiq.database.DBHelper;
import gov.pelraro.healthiq.dto.QuestionData;
import gov.pelraro.healthiq.net.HealthIQHttpClient;
import gov.pelraro.healthiq.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An {@link IntentService} subclass that checks the data server for newer questions and images
 * and downloads them on a worker thread.
 *
 * New data always goes into the table or image folder that is not in use (QUESTIONS/QUESTIONS1,
 * "images"/"images1"). The preference that selects it is switched only after the whole file was
 * read and stored, so a failed download leaves the game on the data it already has.
 */
public class DownloadDataIntentService extends IntentService {

    private static final String TAG = "DownloadDataIntentSrv";

    private static final String ACTION_CHECK_FOR_UPDATES_AND_DOWNLOAD = "gov.pelraro.healthiq.action.CHECK_FOR_UPDATES_AND_DOWNLOAD";

    private static final String EXTRA_PARAM1 = "gov.pelraro.healthiq.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "gov.pelraro.healthiq.extra.PARAM2";

    static final String IMAGES_DIR = "images";
    static final String IMAGES_DIR_1 = "images1";

    /**
     * Held while the not-in-use table or folder is written or emptied, so this service and
     * CleanDataIntentService never work on them at the same time.
     */
    static final Object DATA_LOCK = new Object();

    public DownloadDataIntentService() {
        super("DownloadDataIntentService");
    }

    /**
     * Starts this service to check for new questions and images. If the service is already
     * performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionCheckForUpdatesAndDownload(Context context, String param1, String param2) {
        Intent intent = new Intent(context, DownloadDataIntentService.class);
        intent.setAction(ACTION_CHECK_FOR_UPDATES_AND_DOWNLOAD);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CHECK_FOR_UPDATES_AND_DOWNLOAD.equals(action)) {
                synchronized (DATA_LOCK) {
                    handleActionCheckForUpdatesAndDownload();
                }
            }
        }
    }

    /**
     * Questions and images are checked independently; a failure of one doesn't stop the other.
     */
    private void handleActionCheckForUpdatesAndDownload() {
        SharedPreferences databasePreferences = getSharedPreferences(HomeActivity.DATABASE_PREFS_FILE, Context.MODE_PRIVATE);
        HealthIQHttpClient httpClient = new HealthIQHttpClient();

        try {
            updateQuestions(databasePreferences, httpClient);
        } catch (Exception e) {
            Log.e(TAG, "Exception while updating the questions data->" + e.getMessage());
        }
        try {
            updateImages(databasePreferences, httpClient);
        } catch (Exception e) {
            Log.e(TAG, "Exception while updating the images->" + e.getMessage());
        }
    }

    private void updateQuestions(SharedPreferences databasePreferences, HealthIQHttpClient httpClient) throws Exception {
        String dataUrl = getString(R.string.questions_data_url);
        String serverDate = httpClient.getLastModifedDateOfFileOnServer(dataUrl);
        if (serverDate == null || serverDate.equals(databasePreferences.getString(HomeActivity.DATA_LAST_MODFIED_KEY, null))) {
            return;
        }

        String tableInUse = databasePreferences.getString(DBHelper.QUESTION_TABLE_NAME_KEY, DBHelper.TABLE_NAME_QUESTIONS);
        String tableNotInUse = DBHelper.TABLE_NAME_QUESTIONS_1.equals(tableInUse) ? DBHelper.TABLE_NAME_QUESTIONS : DBHelper.TABLE_NAME_QUESTIONS_1;

        InputStream inputStream = httpClient.retrieveStream(dataUrl);
        if (inputStream == null) {
            return;
        }
        List<QuestionData> questionDataList;
        try {
            // Read the same way DBUtil reads the bundled JSON: a top-level array of QuestionData.
            questionDataList = new Gson().fromJson(new InputStreamReader(inputStream, "UTF-8"),
                    new TypeToken<List<QuestionData>>() {
                    }.getType());
        } finally {
            inputStream.close();
        }
        if (questionDataList == null || questionDataList.isEmpty()) {
            throw new IllegalStateException("No questions in " + dataUrl);
        }

        DBHelper dbHelper = DBHelper.getInstance(this);
        dbHelper.clearTableData(tableNotInUse);
        dbHelper.insertQuestionData(questionDataList, tableNotInUse);
        // insertQuestionData only logs its failures and rolls the batch back, so the row count
        // tells whether every question was stored.
        long rows = DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), tableNotInUse);
        if (rows != questionDataList.size()) {
            throw new IllegalStateException("Stored " + rows + " of " + questionDataList.size() + " questions");
        }

        databasePreferences.edit()
                .putString(DBHelper.QUESTION_TABLE_NAME_KEY, tableNotInUse)
                .putString(HomeActivity.DATA_LAST_MODFIED_KEY, serverDate)
                .putLong(HomeActivity.DATA_LAST_UPDATED_DATE_KEY, System.currentTimeMillis())
                .putBoolean(HomeActivity.CLEAN_NOT_USED_IMAGES_DIR, true)
                .commit();
    }

    private void updateImages(SharedPreferences databasePreferences, HealthIQHttpClient httpClient) throws Exception {
        String imagesUrl = getString(R.string.images_zip_url);
        String serverDate = httpClient.getLastModifedDateOfFileOnServer(imagesUrl);
        if (serverDate == null || serverDate.equals(databasePreferences.getString(HomeActivity.IMAGES_LAST_MODFIED_KEY, null))) {
            return;
        }

        String dirInUse = databasePreferences.getString(HomeActivity.IMAGE_DIR_IN_USE_KEY, IMAGES_DIR);
        String dirNotInUse = IMAGES_DIR_1.equals(dirInUse) ? IMAGES_DIR : IMAGES_DIR_1;

        InputStream inputStream = httpClient.retrieveStream(imagesUrl);
        if (inputStream == null) {
            return;
        }
        try {
            FileUtil.deleteFileFromDir(dirNotInUse, this);
            unzip(inputStream, getDir(dirNotInUse, Context.MODE_PRIVATE));
        } catch (Exception e) {
            // Leave no half-written folder behind.
            FileUtil.deleteFileFromDir(dirNotInUse, this);
            throw e;
        } finally {
            inputStream.close();
        }

        databasePreferences.edit()
                .putString(HomeActivity.IMAGE_DIR_IN_USE_KEY, dirNotInUse)
                .putString(HomeActivity.IMAGES_LAST_MODFIED_KEY, serverDate)
                .putLong(HomeActivity.DATA_LAST_UPDATED_DATE_KEY, System.currentTimeMillis())
                .putBoolean(HomeActivity.CLEAN_NOT_USED_IMAGES_DIR, true)
                .commit();
    }

    /**
     * Writes every file entry of the zip into parentDirectory, like HomeActivity.unzipImageZip.
     * An entry whose canonical path is not inside parentDirectory, or a stream holding no entry
     * at all, throws.
     */
    static void unzip(InputStream inputStream, File parentDirectory) throws Exception {
        String destDirectory = parentDirectory.getCanonicalPath() + File.separator;
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        int files = 0;
        ZipEntry zipEntry;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (zipEntry.isDirectory()) {
                continue;
            }
            File destFile = new File(parentDirectory, zipEntry.getName());
            // The separator matters: "images" is a prefix of the sibling folder "images1".
            if (!destFile.getCanonicalPath().startsWith(destDirectory)) {
                throw new SecurityException("Entry is outside of the target dir: " + zipEntry.getName());
            }
            BufferedOutputStream bufferedOut = new BufferedOutputStream(new FileOutputStream(destFile));
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = zipInputStream.read(buffer)) > 0) {
                    bufferedOut.write(buffer, 0, read);
                }
            } finally {
                bufferedOut.close();
            }
            zipInputStream.closeEntry();
            files++;
        }
        // ZipInputStream reads anything that isn't a zip as an empty one.
        if (files == 0) {
            throw new IllegalStateException("No files in the images zip");
        }
    }
}
