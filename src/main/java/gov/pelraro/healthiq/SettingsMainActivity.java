/*
 * Runs the app's settings screen. It restores the music, sound and vibration toggles and the
 * chosen avatar from a private preferences file, and writes each toggle change back to it. It also
 * manages Google sign-in for the games services: unless the user opted out earlier through the
 * stored USER_CANCELED_SIGNIN flag, onStart reuses the last signed-in account and onConnected
 * fills in the email and player name. Sign-in results return through onActivityResult to
 * handleSignInResult, and signing out resets five cached game statistics to -1. The info rows open
 * a viewer activity with an asset URL or an HTML string, send a feedback mail, or open the store
 * page, unlocking an achievement when someone is signed in.
 */
package gov.pelraro.healthiq;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.adobe.marketing.mobile.MobileCore;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.example.games.basegameutils.BaseGameUtils;

import gov.pelraro.healthiq.util.FileUtil;
import gov.pelraro.healthiq.util.SoundPlayerUtil1;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Holds views, two preference files and sign-in state that are shared by the lifecycle callbacks,
 * the inner click listeners and the sign-in result handlers, all of which run on the main thread.
 */
public class SettingsMainActivity extends BaseActivity {

    /**
     * Localized button labels. The login/logout listener compares the button's current text with
     * LOGIN_LABEL, so the button text must only ever be set to one of these two strings.
     */
    String LOGIN_LABEL, LOGOUT_LABEL;
    TextView title, aboutThisApp, aboutCDC, privacyPolicy, disclaimer, imageReuse, tellUs, rateThis;
    ToggleButton musicToggleBtn, soundToggleBtn, vibrationToggleBtn;
    SoundPlayerUtil1 soundPlayerUtil;
    /**
     * prefs holds the toggles, the sign-in opt-out flag, the avatar name and the cached player
     * name. userStatistics holds cached game statistics, which sign-out marks as -1.
     */
    SharedPreferences prefs, userStatistics;

    /**
     * Public static keys, so code outside this class can read the same settings from the
     * USER_PREFERENCES_FILE preferences.
     */
    public static final String PLAY_MUSIC_SETTING = "PLAY_MUSIC";
    public static final String PLAY_SOUNDS_SETTING = "PLAY_SOUNDS";
    public static final String PLAY_NOTIFICATIONS_SETTING = "PLAY_NOTIFICATIONS";
    public static final String PLAY_VIBRATION_SETTING = "PLAY_VIBRATION";
    /**
     * Stores a drawable resource name, not an id. onResume resolves it by name with getIdentifier,
     * falling back to the orange avatar.
     */
    public static final String USER_SELECTED_AVATAR = "USER_SELECTED_AVATAR";
    public static final String USER_DISPLAY_NAME = "USER_DISPLAY_NAME";
    /**
     * Cached games display name. It is rewritten on each successful player lookup and shown right
     * away on later connects, before the new lookup returns.
     */
    public static final String PLAYER_NAME = "PLAYER_NAME";

    String accountName = null;
    boolean isSingedIn = false;
    ImageView myProfilePicture;
    TextView emailText = null;
    TextView nameText = null;
    TextView notSignedIn = null;
    Button loginLogoutButton = null;

    private GoogleSignInAccount account;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Request code that ties the sign-in intent launched by the login listener to its branch in
     * onActivityResult.
     */
    private static int RC_SIGN_IN = 9001;
    private static final String TAG = "Saved Games..";
    /**
     * Sign-in flow flags. onConnectionFailed sets mResolvingConnectionFailure and clears the other
     * two; onActivityResult clears the first two, and every non-success outcome sets
     * mAutoStartSignInflow back to true.
     */
    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInClicked = false;

    private String snapshotFilename = "snapshotFilename";
    /**
     * Raw sound resource ids handed to the sound player on each onStart. Only the button-tap sound
     * is added.
     */
    ArrayList<Integer> sounds = new ArrayList<Integer>();

    ProgressDialog loadingSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOGIN_LABEL = getString(R.string.sign_in);
        LOGOUT_LABEL = getString(R.string.sign_out);

        // The custom title view is inflated and given its text before setContentView, then
        // installed in the action bar, centered, with the home-as-up arrow shown beside it.
        View v = getLayoutInflater().inflate(R.layout.action_bar_home, null);
        title = (TextView) v.findViewById(R.id.aboutTitle);
        title.setText(getString(R.string.title_activity_settings_main));
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(R.layout.activity_settings_main);

        // Two separate private files. Settings and sign-in state live in the first; game
        // statistics live in the second, and only sign-out touches them here.
        prefs = getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
        userStatistics = getSharedPreferences("USER_PLAYER_STATS_FILE", Context.MODE_PRIVATE);

        // Added once in onCreate. onStart reuses this same one-item list every time it
        // re-initializes the player.
        sounds.add(R.raw.buttontap);

        emailText = (TextView) findViewById(R.id.emailText);
        nameText = (TextView) findViewById(R.id.nameText);
        notSignedIn = (TextView) findViewById(R.id.notSignedIn);
        loginLogoutButton = (Button) findViewById(R.id.loginLogoutButton);
        // One listener handles both actions. It decides by reading the button's label at click
        // time, not by checking the account.
        loginLogoutButton.setOnClickListener(new LoginLogoutClickListener());

        aboutThisApp = (TextView) findViewById(R.id.aboutThisApp);
        aboutCDC = (TextView) findViewById(R.id.aboutCDC);
        privacyPolicy = (TextView) findViewById(R.id.privacyPolicy);
        disclaimer = (TextView) findViewById(R.id.disclaimer);
        imageReuse = (TextView) findViewById(R.id.imageReuse);
        tellUs = (TextView) findViewById(R.id.tellUs);
        rateThis = (TextView) findViewById(R.id.rateThis);

        // A fresh instance of the same listener class serves all seven rows; it branches on the
        // clicked view's id.
        aboutThisApp.setOnClickListener(new AboutClickListener());
        aboutCDC.setOnClickListener(new AboutClickListener());
        privacyPolicy.setOnClickListener(new AboutClickListener());
        disclaimer.setOnClickListener(new AboutClickListener());
        imageReuse.setOnClickListener(new AboutClickListener());
        tellUs.setOnClickListener(new AboutClickListener());
        rateThis.setOnClickListener(new AboutClickListener());

        myProfilePicture = (ImageView) findViewById(R.id.myProfilePicture);
        myProfilePicture.setOnClickListener(new EditProfilePictureListener());

        musicToggleBtn = (ToggleButton) findViewById(R.id.musicToggleBtn);
        soundToggleBtn = (ToggleButton) findViewById(R.id.soundToggleBtn);
        vibrationToggleBtn = (ToggleButton) findViewById(R.id.vibrationToggleBtn);
        soundPlayerUtil = new SoundPlayerUtil1();

        // Default games sign-in plus the email address and the app-folder Drive scope. The email
        // is what onConnected shows under the profile picture.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // The home/up icon's parent is looked up through the window's decor view to give the back
        // control an accessibility description. Any failure, such as no view with that id causing
        // a NullPointerException, is only logged, so the screen still opens.
        try {
            View backButton = (View) getWindow().getDecorView().findViewById(android.R.id.home).getParent();
            backButton.setContentDescription(getString(R.string.back_button));
        } catch (Exception e) {
            Log.e(TAG, "Exception while setting content description on back button");
        }

        // Non-cancelable progress dialog set up with a deletion message and a loading title.
        loadingSpinner = new ProgressDialog(this);
        loadingSpinner.setTitle(getString(R.string.loading));
        loadingSpinner.setCancelable(false);
        loadingSpinner.setMessage(getString(R.string.deleting_game_data));
    }

    @Override
    public void onResume() {

        super.onResume();
        // Starts Adobe lifecycle tracking on every resume. This is paired with lifecyclePause in
        // onPause.
        MobileCore.setApplication(getApplication());
        MobileCore.lifecycleStart(null);

        // check the stored preferences..
        musicToggleBtn.setChecked(prefs.getBoolean(PLAY_MUSIC_SETTING, true));
        // Each toggle defaults to on when no value is stored, so a fresh install shows all three
        // checked. Reading them again on each resume picks up changes made elsewhere while this
        // screen was hidden.
        soundToggleBtn.setChecked(prefs.getBoolean(PLAY_SOUNDS_SETTING, true));
        vibrationToggleBtn.setChecked(prefs.getBoolean(PLAY_VIBRATION_SETTING, true));
        // The avatar saved by ProfilePictureActivity, by its drawable name (orange by default).
        myProfilePicture.setImageResource(getResources().getIdentifier(
                prefs.getString(USER_SELECTED_AVATAR, "btn_profile_avatar_orange"), "drawable", getPackageName()));

    }

    @Override
    public void onPause() {
        super.onPause();
        MobileCore.lifecyclePause();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // The sound player is initialized on every start and released in onStop, so it only holds
        // its sounds while the screen is visible.
        if (soundPlayerUtil != null) {
            soundPlayerUtil.initialize(this, sounds);
        }

        // The opt-out flag defaults to false, so a first visit tries the cached account.
        // getLastSignedInAccount returns null when no one is signed in, and then the layout's own
        // initial state is left unchanged.
        if (!prefs.getBoolean("USER_CANCELED_SIGNIN", false)) {
            // user has not opted out of sign-in, reuse the last signed in account..
            account = GoogleSignIn.getLastSignedInAccount(this);
            
            if (account != null) {
                onConnected();
            }
        } else {
            // After an opt-out, the button shows the login label so the next click starts sign-in,
            // and only the "not signed in" text is shown.
            loginLogoutButton.setText(LOGIN_LABEL);
            nameText.setVisibility(View.GONE);
            emailText.setVisibility(View.GONE);
            notSignedIn.setVisibility(View.VISIBLE);
            notSignedIn.setText(getString(R.string.not_signed_in));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (soundPlayerUtil != null) {
            // Pairs with initialize in onStart. The null check matches the one there, although
            // onCreate always assigns the player.
            soundPlayerUtil.release();
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes to HomeActivity with CLEAR_TOP, which finishes activities above an existing
        // HomeActivity in the task. super.onBackPressed is not called.
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item is consumed without doing anything.
            return true;
        }

        switch (id) {
            // The action-bar up arrow behaves the same as the back button.
            case android.R.id.home:
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Public and takes a View, the signature Android uses for android:onClick handlers; no
     * listener is set on the toggles in this class. The toggle has already flipped when this runs,
     * so "on" is the new state. Each branch logs analytics, commits the value and announces the
     * change through HomeActivity.talkBack, anchored on the login button.
     */
    public void onToggleClicked(View view) {

        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();

        switch (view.getId()) {
            case R.id.musicToggleBtn:
                // Play Music toggle button pressed..
                if (on) {
                    // turn on music..
                    trackToggle(true, "Music Toggle");
                    // commit() writes synchronously, so the new value is on disk before the
                    // handler returns and before any next screen reads it.
                    prefs.edit().putBoolean(PLAY_MUSIC_SETTING, true).commit();
                    HomeActivity.talkBack(loginLogoutButton, getString(R.string.music_turned_on));
                } else {
                    // turn off music..
                    trackToggle(false, "Music Toggle");
                    prefs.edit().putBoolean(PLAY_MUSIC_SETTING, false).commit();
                    HomeActivity.talkBack(loginLogoutButton, getString(R.string.music_turned_off));
                }
                break;

            case R.id.soundToggleBtn:

                if (on) {
                    // turn on sound..
                    trackToggle(true, "Sound Toggle");
                    prefs.edit().putBoolean(PLAY_SOUNDS_SETTING, true).commit();
                    HomeActivity.talkBack(loginLogoutButton, getString(R.string.sound_turned_on));
                } else {
                    // turn off sound..
                    trackToggle(false, "Sound Toggle");
                    prefs.edit().putBoolean(PLAY_SOUNDS_SETTING, false).commit();
                    HomeActivity.talkBack(loginLogoutButton, getString(R.string.sound_turned_off));
                }
                break;
            case R.id.vibrationToggleBtn:

                if (on) {
                    // turn on vibration..
                    trackToggle(true, "Vibrate Toggle");
                    prefs.edit().putBoolean(PLAY_VIBRATION_SETTING, true).commit();
                    HomeActivity.talkBack(loginLogoutButton, getString(R.string.vibration_turned_on));
                } else {
                    // turn off vibration..
                    trackToggle(false, "Vibrate Toggle");
                    prefs.edit().putBoolean(PLAY_VIBRATION_SETTING, false).commit();
                    HomeActivity.talkBack(loginLogoutButton, getString(R.string.vibration_turned_off));
                }
                break;

        }

    }

    private class LoginLogoutClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The label decides the action: the login label starts sign-in, and any other text is
            // treated as logout.
            String currentLabel = (String) loginLogoutButton.getText();

            if (LOGIN_LABEL.equals(currentLabel)) {

                // Start the Google sign-in flow.

                mAutoStartSignInflow = true;
                // Clears the opt-out flag before launching the account picker. The outcome arrives
                // in onActivityResult under RC_SIGN_IN.
                prefs.edit().putBoolean("USER_CANCELED_SIGNIN", false).commit();

                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);

            } else {

                // Sign out and reset the cached game statistics.

                if (mGoogleSignInClient != null) {
                    // Sign-out and the statistics reset only happen when an account is cached. The
                    // completion listener is empty, so the UI below updates immediately without
                    // waiting for signOut to finish.
                    if (GoogleSignIn.getLastSignedInAccount(SettingsMainActivity.this) != null) {
                        mGoogleSignInClient.signOut().addOnCompleteListener(SettingsMainActivity.this,
                                new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {

                                    }
                                });
                        // Setting the opt-out flag stops onStart from reusing an account on later
                        // visits.
                        prefs.edit().putBoolean("USER_CANCELED_SIGNIN", true).commit();
                        // -1 marks each statistic as not loaded. Fastest time is stored as an int
                        // and the other four as longs, so readers must use the matching getter or
                        // getInt/getLong throws ClassCastException.
                        userStatistics.edit().putLong("GDATA_TOTAL_GAMES_PLAYED", -1).commit();
                        userStatistics.edit().putLong("GDATA_NO_OF_QUESTIONS_CORRECT", -1).commit();
                        userStatistics.edit().putLong("GDATA_HIGHEST_SCORE", -1).commit();
                        userStatistics.edit().putInt("GDATA_FASTEST_TIME", -1).commit();
                        userStatistics.edit().putLong("GDATA_TOTAL_SCORE", -1).commit();
                    }
                }
                // This UI reset runs even when no account was cached, so the screen always ends in
                // the signed-out state with the login label.
                emailText.setText("");
                emailText.setVisibility(View.GONE);
                nameText.setText("");
                nameText.setVisibility(View.GONE);
                loginLogoutButton.setText(LOGIN_LABEL);
                notSignedIn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses getLastSignedInAccount rather than the account field, so it reflects whatever Google
     * sign-in last recorded. The email and logout label are shown at once; the player name comes
     * first from the cache and then from an asynchronous getCurrentPlayer lookup. If that lookup
     * fails, the cached name stays.
     */
    public void onConnected() {

        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            emailText.setText(GoogleSignIn.getLastSignedInAccount(this).getEmail());
            emailText.setVisibility(View.VISIBLE);
            notSignedIn.setVisibility(View.GONE);
            loginLogoutButton.setText(LOGOUT_LABEL);

            Games.getPlayersClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .getCurrentPlayer()
                    .addOnSuccessListener(
                            new OnSuccessListener<Player>() {
                                @Override
                                public void onSuccess(Player player) {
                                    // Caches the name so the next connect can show it before the
                                    // lookup completes.
                                    prefs.edit().putString(PLAYER_NAME, player.getDisplayName()).commit();
                                    nameText.setText(player.getDisplayName());
                                    nameText.setVisibility(View.VISIBLE);
                                }
                            });

            // retrieve display name from shared preferences..
            String displayName = prefs.getString(PLAYER_NAME, null);
            // The cached name covers the time until the lookup succeeds. On a first sign-in it is
            // null, and nameText keeps its earlier visibility until then.
            if (displayName != null) {
                nameText.setText(displayName);
                nameText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes a connection result and updates the sign-in flags. While a resolution is in progress,
     * further failures return at once. A cancel is only printed. If sign-in was clicked or
     * auto-start is on, both are cleared and the resolving flag is set, which blocks repeats until
     * onActivityResult clears it.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Could not sign in.
        if (mResolvingConnectionFailure) {
            return;
        }

        if (connectionResult.getErrorCode() == ConnectionResult.CANCELED) {
            System.out.println("user cancelled..");
        }

        if (mSignInClicked || mAutoStartSignInflow) {
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {

        // Every RC_SIGN_IN outcome first clears the click and resolving flags. Other request codes
        // are ignored and super is not called.
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (responseCode == Activity.RESULT_OK) {
                // getSignedInAccountFromIntent returns a completed task. handleSignInResult reads
                // it synchronously through getResult.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                handleSignInResult(task);
            } else if (responseCode == Activity.RESULT_CANCELED) {
                System.out.println("RESULT_CANCELED");
                loginLogoutButton.setText(LOGIN_LABEL);
                nameText.setVisibility(View.GONE);
                emailText.setVisibility(View.GONE);
                notSignedIn.setVisibility(View.VISIBLE);
                prefs.edit().putBoolean("USER_CANCELED_SIGNIN", true).commit();
                mAutoStartSignInflow = true;
            } else {
                // Any other result code shows an error dialog through BaseGameUtils. Neither the
                // opt-out flag nor the labels are changed here.
                BaseGameUtils.showActivityResultError(this, requestCode, responseCode, R.string.signin_other_error);
                mAutoStartSignInflow = true;
            }
        }
    }

    /**
     * getResult(ApiException.class) throws the task's ApiException when sign-in failed. On success
     * the opt-out flag is cleared and onConnected refreshes the UI; on failure the code does what
     * a cancel does, including storing the opt-out flag.
     */
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        try {
            account = completedTask.getResult(ApiException.class);
            prefs.edit().putBoolean("USER_CANCELED_SIGNIN", false).commit();
            onConnected();

            // Signed in successfully, show authenticated UI.
        } catch (ApiException e) {
            // Signed out, hide authenticated UI.

            loginLogoutButton.setText(LOGIN_LABEL);
            nameText.setVisibility(View.GONE);
            emailText.setVisibility(View.GONE);
            notSignedIn.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("USER_CANCELED_SIGNIN", true).commit();
            mAutoStartSignInflow = true;
        }
    }

    private class AboutClickListener implements View.OnClickListener {

        AboutClickListener() {

        }

        @Override
        public void onClick(View v) {

            // Every row plays the tap sound first, which relies on the player having been
            // initialized in onStart.
            soundPlayerUtil.playButtonTapSound(SettingsMainActivity.this);

            switch (v.getId()) {
                case R.id.aboutCDC:
                    trackAction("About CDC Button", "Settings View");
                    String aboutCDCURL = "file:///android_asset/" + getString(R.string.aboutCDC_File);
                    openWebView(aboutCDCURL, getString(R.string.about_cdc_title));
                    break;
                case R.id.aboutThisApp:
                    trackAction("About This App Button", "Settings View");
                    // Starts empty, so if the asset cannot be opened or read, the viewer still
                    // opens with blank content.
                    String htmlContent = "";
                    // load the about this app html page from assets
                    try {
                        String fileToLoad = getString(R.string.aboutThisApp_File);
                        InputStream myInput = getAssets().open(fileToLoad);
                        // The asset is a format template: the first %s receives versionName and
                        // the second versionCode, so "Version %s (%s)" with "2.1" and "35" gives
                        // "Version 2.1 (35)". If format throws, htmlContent keeps the unformatted
                        // page, because the assignment never happens.
                        htmlContent = FileUtil.readFileAsString(myInput);
                        // insert the app version name and version code
                        htmlContent = String.format(htmlContent, getString(R.string.versionName), getString(R.string.versionCode));
                    } catch (Exception e) {
                        // DO NOTHING.. don't load file..
                    }
                    // HTML content goes through the three-argument form, which sends the text
                    // itself rather than a URL.
                    openWebView(htmlContent, getString(R.string.about_this_app_title), true);
                    break;
                case R.id.privacyPolicy:
                    trackAction("Privacy Policy Button", "Settings View");
                    String privacyPolicyURL = "file:///android_asset/" + getString(R.string.privacyPolicy_File);
                    openWebView(privacyPolicyURL, getString(R.string.privacy_policy_title));
                    break;
                case R.id.disclaimer:
                    trackAction("Disclaimer Button", "Settings View");
                    String disclaimerURL = "file:///android_asset/" + getString(R.string.disclaimer_File);
                    openWebView(disclaimerURL, getString(R.string.disclaimer_title));
                    break;
                case R.id.imageReuse:
                    trackAction("Image Reuse Button", "Settings View");
                    String imageReuseURL = "file:///android_asset/" + getString(R.string.image_reuse_File);
                    openWebView(imageReuseURL, getString(R.string.image_reuse_title));
                    break;

                case R.id.tellUs:
                    trackAction("Tell Us What You Think Button", "Settings View");
                    String sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
                    String osVersion = Build.VERSION.RELEASE;
                    String appVersion = getString(R.string.versionName);
                    String appBuild = getString(R.string.versionCode);
                    // The body starts with two blank lines for the user's message, followed by OS,
                    // API level, release, app version and build. Note that no space is added
                    // before the build number.
                    String body = "\n\n" + getString(R.string.OS) + " Android \n " + getString(R.string.OS_Version) + " " + sdkVersion +
                            " \n" + getString(R.string.OS_Release) + " " + osVersion + " \n" +
                            getString(R.string.App_Version) + " " + appVersion + " \n" +
                            getString(R.string.App_Build_Number) + appBuild;
                    String subject = getString(R.string.feedback_subject);
                    // The subject and body are percent-encoded with Uri.encode, so spaces,
                    // newlines and symbols survive inside the mailto query.
                    Uri uri = Uri.parse("mailto:" + getString(R.string.emailTo) +
                            "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body));
                    // ACTION_SENDTO with mailto data limits the handlers to apps that send mail.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(uri);
                    // Without a mail app nothing is sent, so the achievement stays locked too.
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "No app to send the feedback mail");
                        break;
                    }

                    /* unlock achievement if the user is signed in */
                    if (GoogleSignIn.getLastSignedInAccount(SettingsMainActivity.this) != null) {

                        // user is signed in, unlock achievement..
                        Games.getAchievementsClient(SettingsMainActivity.this,  GoogleSignIn.getLastSignedInAccount(SettingsMainActivity.this))
                                .unlock(getResources().getString(R.string.achievement_esteemed_critic));
                    }
                    break;
                case R.id.rateThis:
                    trackAction("Rate This App Button", "Settings View");
                    // Reuses the uri variable declared in the tellUs case, which is legal because
                    // the whole switch is one block. The market scheme needs an installed store
                    // app; without one, startActivity throws and the dialog below is shown.
                    uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        // The achievement is unlocked only after the store activity starts without
                        // throwing, and only when an account is cached.
                        startActivity(goToMarket);

                        /* unlock achievement if the user is signed in */
                        if (GoogleSignIn.getLastSignedInAccount(SettingsMainActivity.this) != null) {

                            // user is signed in, unlock achievement..
                            Games.getAchievementsClient(SettingsMainActivity.this,  GoogleSignIn.getLastSignedInAccount(SettingsMainActivity.this))
                                    .unlock(getResources().getString(R.string.achievement_critics_choice));
                        }

                    } catch (ActivityNotFoundException e) {
                        new AlertDialog.Builder(SettingsMainActivity.this).setMessage(getString(R.string.unable_to_launch_app_in_google_play)).
                                setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Close only dismisses the dialog; nothing else happens.
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                    break;
            }
        }
    }

    /**
     * The URL form sends the address under FILE_TO_OPEN, with the title under ABOUT_TITLE.
     */
    private void openWebView(String fileName, String aboutTitle) {
        Intent i = new Intent(this, AboutMainActivity.class);
        i.putExtra("FILE_TO_OPEN", fileName);
        i.putExtra("ABOUT_TITLE", aboutTitle);
        this.startActivity(i);
    }

    /**
     * The HTML form sends the text under HTML_STRING with IS_HTML set to true. The two forms are
     * told apart by which of these extras are present.
     */
    private void openWebView(String htmlString, String aboutTitle, boolean isHTML) {
        Intent i = new Intent(this, AboutMainActivity.class);
        i.putExtra("HTML_STRING", htmlString);
        i.putExtra("ABOUT_TITLE", aboutTitle);
        i.putExtra("IS_HTML", true);
        this.startActivity(i);
    }


    /**
     * Builds labels such as "Music Toggle: On" or "Vibrate Toggle: Off" and logs them under the
     * "Settings View" context.
     */
    private void trackToggle(boolean isOn, String name) {
        String what;
        if (isOn) {
            what = "On";
        } else {
            what = "Off";
        }
        trackAction(name + ": " + what, "Settings View");
    }

    /**
     * Opens the avatar picker. The choice it stores under USER_SELECTED_AVATAR is shown when
     * onResume runs on return.
     */
    class EditProfilePictureListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent i = new Intent(SettingsMainActivity.this, ProfilePictureActivity.class);
            SettingsMainActivity.this.startActivity(i);
        }
    }
}
