/*
 * Shows the signed-in player's total games played and correct-answer count, taken from a
 * saved-game snapshot. onCreate builds a games sign-in client that also requests email and the
 * Drive app-folder scope. onStart reads the save only if the stored preferences do not record a
 * cancelled sign-in and an account is already signed in. readSnapshot opens the named snapshot,
 * parses its bytes as JSON into GameData in a task continuation and stores the two counts as
 * strings in fields. A completion listener then copies those fields into the text views. onResume
 * and onPause report the activity lifecycle to MobileCore.
 */
package gov.pelraro.healthiq;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import gov.pelraro.healthiq.dto.GameData;

import java.io.IOException;

public class MyStatsActivity extends Activity {
    private static int RC_SIGN_IN = 9001;
    TextView noOfQuestionsTextVal;
    TextView totalGamesPlayedVal;
    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInClicked = false;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Name of the snapshot that is read; open is called with create set to true, so a missing
     * snapshot is created.
     */
    private String snapshotFilename = "snapshotFilename";
    private GoogleSignInAccount account;
    SharedPreferences userPreferences;
    /**
     * Carry values from the continuation to the completion listener; they stay unset if reading
     * fails.
     */
    String totalGamesPlayedStr;
    String noOfQuestionsStr;
    private String TAG = "MyStatsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_stats);
        userPreferences = getSharedPreferences("USER_PREFERENCES_FILE", MODE_PRIVATE);
        totalGamesPlayedVal = (TextView)findViewById(R.id.totalGamesPlayedVal);
        noOfQuestionsTextVal = (TextView)findViewById(R.id.noOfQuestionsTextVal);
        // The app-folder scope is requested on top of the games sign-in defaults.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_stats, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getLastSignedInAccount does not prompt the user. With no account, or with the cancel
        // flag set, nothing is read and the views keep their layout values.
        if (!userPreferences.getBoolean("USER_CANCELED_SIGNIN", false)) {
            account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null) {
                readSnapshot();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobileCore.setApplication(getApplication());
        MobileCore.lifecycleStart(null);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobileCore.lifecyclePause();
    }
    /**
     * Activity results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void readSnapshot() {
        // Most-recently-modified resolution makes the client settle snapshot conflicts by itself,
        // picking the newer version.
        Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .open(snapshotFilename, true,
                        SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // This listener only logs. The continuation still runs, its getResult call
                        // then throws, and the chain fails without touching the fields.
                        Log.e(TAG, "Error while opening Snapshot.", exception);
                    }
                }).continueWith(
                new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[] >() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {
                        Snapshot snapshot = task.getResult().getData();
                        try {
                            // Extract the raw data from the snapshot.
                            byte[] bArray = snapshot.getSnapshotContents().readFully();
                            // Decodes the bytes with the platform default charset, which is UTF-8
                            // on Android.
                            String saveGameStr = new String(bArray);
                            Gson gson = new Gson();
                            // Malformed JSON throws a Gson exception that is not an IOException,
                            // so the catch below does not handle it and the task fails.
                            GameData gameData = gson.fromJson(saveGameStr, GameData.class);
                            // An empty save, as a new player has, counts as all-zero stats.
                            if (gameData == null) {
                                gameData = new GameData(0,0,0,0,0);
                            }
                            totalGamesPlayedStr = Long.toString(gameData.getTotalGamesPlayed());
                            noOfQuestionsStr = Long.toString(gameData.getNoOfQuestionsCorrect());
                        } catch (IOException e) {
                            Log.e(TAG, "Error while reading Snapshot.", e);
                        }
                        // The save is only read, so it is closed unchanged.
                        Games.getSnapshotsClient(MyStatsActivity.this, GoogleSignIn.getLastSignedInAccount(MyStatsActivity.this))
                                .discardAndClose(snapshot);
                        // The result carries no data; the counts travel through the two string
                        // fields.
                        return null;
                    }
                }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                        @Override
                        public void onComplete(Task<byte[]> task) {
                            // onComplete runs whether the chain succeeded or failed; either way it
                            // only copies whatever the fields hold.
                            try {
                                totalGamesPlayedVal.setText(totalGamesPlayedStr);
                                noOfQuestionsTextVal.setText(noOfQuestionsStr);
                            } catch (Exception ex) {
                                Log.e(TAG, "Exception while populating game data->" + ex.getMessage());
                            }
                        }
                    }
            );
    }

}
