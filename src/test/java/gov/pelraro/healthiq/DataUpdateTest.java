/*
 * Drives the data update path end to end against a local HTTP server that serves the files in
 * stubs/data-server. A first start loads the bundled data. A download while the server is silent
 * changes nothing, while one with the server answering fills the second questions table and
 * images1 and points the database preferences at them. The clean-up service then empties the old
 * copy. The tests also check that both zip extractions refuse entries that climb out of their
 * folder, and that the HTTP client returns null for a 404 or a stopped server. Each test takes
 * started services from the shadow application and calls onHandleIntent itself.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import gov.pelraro.healthiq.database.DBHelper;
import gov.pelraro.healthiq.dto.QuestionData;
import gov.pelraro.healthiq.net.HealthIQHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    /**
     * The path is relative to the working directory of the test run.
     */
    private static final File DATA_SERVER = new File("stubs/data-server");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the table name, the image folder in use and the clean-up flag, which the download and
     * clean-up services switch.
     */
    private final SharedPreferences dbPrefs = app.getSharedPreferences(HomeActivity.DATABASE_PREFS_FILE, Context.MODE_PRIVATE);
    private HttpServer server;
    /** When false the server drops every request unanswered, like a server out of reach. */
    private volatile boolean answering = true;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        // HomeActivity's first-start AsyncTasks (bundled questions and images) run to the end at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // The server stays null in the zip test, which never serves.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves stubs/data-server with a Last-Modified header newer than the bundled data's. */
    private void serve(int port) throws Exception {
        // Binds only the loopback address; port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under stubs/data-server, so /questions.json maps to
            // stubs/data-server/questions.json.
            File file = new File(DATA_SERVER, exchange.getRequestURI().getPath());
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // Closing without sending any headers makes the client see a failed request rather
            // than an HTTP status.
            if (!answering) {
                exchange.close();
                return;
            } else if (!file.isFile()) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Last-Modified", "Tue, 01 Sep 2026 00:00:00 GMT");
                // A HEAD request gets the same headers, and -1 as its length so that no body
                // follows.
                exchange.sendResponseHeaders(200, head ? -1 : file.length());
                if (!head) {
                    Files.copy(file.toPath(), exchange.getResponseBody());
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The app's data URLs name a fixed loopback port; waits while another test run holds it. */
    private void serveOnTheAppsPort() throws Exception {
        // The port is taken from the app's own questions data URL, because the app's requests only
        // reach a server on exactly that port.
        int port = Uri.parse(app.getString(R.string.questions_data_url)).getPort();
        for (int attempt = 1; ; attempt++) {
            try {
                serve(port);
                return;
            } catch (BindException busy) {
                // With 300 attempts 200 ms apart the wait gives up after about a minute and
                // rethrows the last BindException.
                if (attempt == 300) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    private Intent nextService(Class<?> type) {
        // The component's class name shows which service the app asked to start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void runDownload() {
        Intent intent = nextService(DownloadDataIntentService.class);
        // create() runs the service's onCreate; onHandleIntent is then called directly on the test
        // thread, so the download has finished before the next assertion.
        Robolectric.buildService(DownloadDataIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private List<Long> questionIds(String table) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = DBHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT " + DBHelper.QUESTIONS_QUESTION_ID_COL_NAME + " FROM " + table, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        // Sorting lets the list be compared with the ids read from the JSON whatever the row
        // order.
        Collections.sort(ids);
        return ids;
    }

    private String[] files(String dir) {
        // getDir creates the folder when it is missing, so list() gives an array for it.
        String[] names = app.getDir(dir, Context.MODE_PRIVATE).list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void updateSwitchesToTheServersDataAndCleanUpEmptiesTheOldCopy() throws Exception {
        serveOnTheAppsPort();
        // The server is bound but silent, so the first start's update check and the first download
        // both fail without reaching any data.
        answering = false;
        // With the AsyncTask override, setup() returns only after the first start has loaded the
        // bundled 30 questions and images.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<Long> bundledIds = questionIds(DBHelper.TABLE_NAME_QUESTIONS);
        String[] bundledImages = files("images");
        assertEquals(30, bundledIds.size());
        assertTrue(Arrays.asList(bundledImages).contains("apple.png"));

        runDownload();
        // A failed download must leave no table switch, no image folder choice and no clean-up
        // request, and the second table must stay empty.
        assertFalse(dbPrefs.contains(DBHelper.QUESTION_TABLE_NAME_KEY));
        assertFalse(dbPrefs.contains(HomeActivity.IMAGE_DIR_IN_USE_KEY));
        assertFalse(dbPrefs.getBoolean(HomeActivity.CLEAN_NOT_USED_IMAGES_DIR, false));
        assertEquals(0, questionIds(DBHelper.TABLE_NAME_QUESTIONS_1).size());

        answering = true;
        // The earlier start request was already taken by runDownload, so a new one is queued now
        // that the server answers.
        DownloadDataIntentService.startActionCheckForUpdatesAndDownload(home, null, null);
        runDownload();
        List<Long> serverIds = new ArrayList<>();
        try (FileReader json = new FileReader(new File(DATA_SERVER, "questions.json"))) {
            // The expected ids come from the same JSON the server sends, read by Gson into
            // QuestionData by field name.
            for (QuestionData question : new Gson().<List<QuestionData>>fromJson(json, new TypeToken<List<QuestionData>>() { }.getType())) {
                serverIds.add((long) question.getId());
            }
        }
        Collections.sort(serverIds);
        List<String> serverImages = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(DATA_SERVER, "images.zip"))) {
            // The expected names are the zip's entry names, so images1 must hold exactly those
            // files.
            zip.stream().forEach(entry -> serverImages.add(entry.getName()));
        }
        Collections.sort(serverImages);
        // After a good download the preferences name the second table and images1, and they ask
        // for the unused copy to be cleaned.
        assertEquals(DBHelper.TABLE_NAME_QUESTIONS_1, dbPrefs.getString(DBHelper.QUESTION_TABLE_NAME_KEY, null));
        assertEquals(serverIds, questionIds(DBHelper.TABLE_NAME_QUESTIONS_1));
        assertEquals("images1", dbPrefs.getString(HomeActivity.IMAGE_DIR_IN_USE_KEY, null));
        assertArrayEquals(serverImages.toArray(), files("images1"));
        assertTrue(dbPrefs.getBoolean(HomeActivity.CLEAN_NOT_USED_IMAGES_DIR, false));

        // Clean-up empties the default table and images folder while the new data stays. The
        // default of true in the flag check means the key must be stored as false, not just
        // removed.
        CleanDataIntentService.startActionCleanData(home, null, null);
        Intent clean = nextService(CleanDataIntentService.class);
        Robolectric.buildService(CleanDataIntentService.class, clean).create().get().onHandleIntent(clean);
        assertEquals(0, questionIds(DBHelper.TABLE_NAME_QUESTIONS).size());
        assertEquals(0, files("images").length);
        assertFalse(dbPrefs.getBoolean(HomeActivity.CLEAN_NOT_USED_IMAGES_DIR, true));
        assertEquals(serverIds, questionIds(DBHelper.TABLE_NAME_QUESTIONS_1));
        assertArrayEquals(serverImages.toArray(), files("images1"));
    }

    @Test
    public void unzipRefusesEntriesOutsideItsFolder() throws Exception {
        // The activity is only the receiver for the private unzipImageZip call, so just create()
        // is run.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        // unzipImageZip is private and takes the name of a zip inside the images folder, hence
        // reflection.
        Method unzipImageZip = HomeActivity.class.getDeclaredMethod("unzipImageZip", String.class);
        unzipImageZip.setAccessible(true);
        File images = app.getDir("images", Context.MODE_PRIVATE);
        File sibling = app.getDir("images1", Context.MODE_PRIVATE);
        // The first name climbs out to the folder above images, and the second reaches into the
        // sibling images1; both must be refused.
        for (String entry : new String[] {"../evil.png", "../" + sibling.getName() + "/evil.png"}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(new byte[] {1, 2, 3});
            }
            try {
                // The download path must throw SecurityException; returning normally means the
                // entry was written, and the test fails.
                DownloadDataIntentService.unzip(new ByteArrayInputStream(bytes.toByteArray()), images);
                fail("extracted " + entry);
            } catch (SecurityException expected) {
                // refused
            }
            // The bundled images' own extraction, on a zip copied into the images folder.
            Files.write(new File(images, "crafted.zip").toPath(), bytes.toByteArray());
            // An exception here would surface as InvocationTargetException and fail the test, so
            // this path must refuse the entry without throwing; the file checks below show nothing
            // was written.
            unzipImageZip.invoke(home, "crafted.zip");
        }
        // The parent of the images folder is where the first entry name would land.
        assertFalse(new File(images.getParentFile(), "evil.png").exists());
        assertFalse(new File(sibling, "evil.png").exists());
    }

    @Test
    public void httpClientGivesNullForAMissingFileOrNoServer() throws Exception {
        // This test does not need the app's fixed port, so the system picks one.
        serve(0);
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
        HealthIQHttpClient client = new HealthIQHttpClient();
        // A 404 yields null rather than an empty stream or an exception.
        assertNull(client.retrieveStream(base + "missing.json"));
        // Once stopped, nothing listens on the port, so both the download and the last-modified
        // lookup must return null instead of throwing.
        server.stop(0);
        assertNull(client.retrieveStream(base + "questions.json"));
        assertNull(client.getLastModifedDateOfFileOnServer(base + "questions.json"));
    }
}
