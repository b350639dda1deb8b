/*
 * Shows a full-screen dialog of the player's game statistics, with ribbon and trophy badges, that
 * the user cannot cancel. The caller passes string statistics through newInstance, which copies
 * them into the fragment's arguments. onCreate reads them into fields, and onCreateView inflates
 * the layout and fills the four stat texts. It then calls displayRibbons and displayTrophies,
 * which parse the games count and total score and draw a badge under each milestone TextView
 * already reached. The back button and the back key both dismiss the dialog, and onDetach reports
 * a home-screen state, tagged with the current language, to Adobe analytics.
 */
package gov.pelraro.healthiq;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;

import java.util.HashMap;
import java.util.Map;

/**
 * Full screen dialog showing the player's statistics, ribbons and trophies.
 * Use the {@link MyStatsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyStatsFragment extends DialogFragment {
    /**
     * Log tag used when the fastest time cannot be parsed.
     */
    String TAG = "MyStatsFragment";
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Raw statistic strings copied from the arguments in onCreate; each stays null if its key was
     * not passed. totalGames and totalScore must hold decimal integers, because the badge methods
     * parse them without catching errors.
     */
    String totalScore;
    String highestScore;
    String totalGames;
    String noOfQuestionsCorrect;
    String fastestTime;
    String currentLang;

    private String mParam1;
    private String mParam2;

    /**
     * One TextView per games-played ribbon. displayRibbons gives each one a drawable below its
     * text once its threshold is reached; the rest keep their look from the layout.
     */
    TextView redRibbon;
    TextView orangeRibbon;
    TextView yellowRibbon;
    TextView greenRibbon;
    TextView blueRibbon;
    TextView purpleRibbon;
    TextView pinkRibbon;
    TextView limeRibbon;
    TextView darkOrangeRibbon;
    TextView lightYellowRibbon;
    TextView mintRibbon;
    TextView tealRibbon;
    TextView darkPinkRibbon;
    TextView darkGreenRibbon;
    TextView maroonRibbon;
    TextView darkBlueRibbon;
    TextView darkPurpleRibbon;
    TextView silverRibbon;
    TextView goldRibbon;
    TextView bronzeRibbon;

    /**
     * One TextView per total-score milestone, named by the score in thousands that earns it;
     * displayTrophies sets a gold trophy below each one reached.
     */
    TextView trophy1K;
    TextView trophy5K;
    TextView trophy10K;
    TextView trophy15K;
    TextView trophy20K;
    TextView trophy25K;
    TextView trophy50K;
    TextView trophy75K;
    TextView trophy100K;
    TextView trophy150K;
    TextView trophy200K;
    TextView trophy250K;
    TextView trophy300K;
    TextView trophy350K;
    TextView trophy400K;
    TextView trophy450K;
    TextView trophy500K;

    TextView gamesPlayedText;
    TextView topScoreText;
    TextView questionsAnsweredText;
    TextView fastestTimeText;

    private ImageButton backButton;
    private RelativeLayout statsContainer;

    private OnFragmentInteractionListener mListener;

    public MyStatsFragment() {
        // Required empty public constructor
    }

    /**
     * Each map entry becomes a string argument under the same key, so keys such as TOTAL_SCORE and
     * TOTAL_GAMES_PLAYED must match the ones onCreate reads. A null map throws here.
     * setCancelable(false) stops the back key and outside touches from cancelling the dialog,
     * which is why onCreateDialog handles back itself. The style set here is replaced by the
     * setStyle call in onCreate, which runs later.
     */
    public static MyStatsFragment newInstance(Map<String, String> data) {
        MyStatsFragment fragment = new MyStatsFragment();
        fragment.setCancelable(false);
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        Bundle args = new Bundle();
        for(String key:data.keySet()){
            args.putString(key, data.get(key));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the STYLE_NO_FRAME set in newInstance because onCreate runs afterwards,
        // and its theme is what getTheme hands to the Dialog built in onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Panel);
        // With no arguments every statistic stays null. The fastest-time parse then logs and is
        // skipped, but the parse in displayRibbons throws.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

            totalScore = getArguments().getString("TOTAL_SCORE");
            highestScore = getArguments().getString("HIGHEST_SCORE");
            totalGames = getArguments().getString("TOTAL_GAMES_PLAYED");
            noOfQuestionsCorrect = getArguments().getString("QUESTIONS_CORRECTLY_ANSWERED");
            fastestTime = getArguments().getString("FASTEST_TIME");
            currentLang = getArguments().getString("CURRENT_LANG");

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_stats_dialog, container, false);
        // The back button is the only view given a click listener.
        backButton = (ImageButton) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new MyStatsClickListener());

        gamesPlayedText = (TextView)view.findViewById(R.id.gamesPlayedText);
        topScoreText = (TextView)view.findViewById(R.id.topScoreText);
        questionsAnsweredText = (TextView)view.findViewById(R.id.questionsAnsweredText);
        fastestTimeText = (TextView)view.findViewById(R.id.fastestTimeText);

        redRibbon = (TextView)view.findViewById(R.id.redRibbon);
        orangeRibbon = (TextView)view.findViewById(R.id.orangeRibbon);
        yellowRibbon = (TextView)view.findViewById(R.id.yellowRibbon);
        greenRibbon = (TextView)view.findViewById(R.id.greenRibbon);
		blueRibbon = (TextView)view.findViewById(R.id.blueRibbon);
		purpleRibbon = (TextView)view.findViewById(R.id.purpleRibbon);
		pinkRibbon = (TextView)view.findViewById(R.id.pinkRibbon);
		limeRibbon = (TextView)view.findViewById(R.id.limeRibbon);
		darkOrangeRibbon = (TextView)view.findViewById(R.id.darkOrangeRibbon);
		lightYellowRibbon = (TextView)view.findViewById(R.id.lightYellowRibbon);
		mintRibbon = (TextView)view.findViewById(R.id.mintRibbon);
		tealRibbon = (TextView)view.findViewById(R.id.tealRibbon);
		darkPinkRibbon = (TextView)view.findViewById(R.id.darkPinkRibbon);
		darkGreenRibbon = (TextView)view.findViewById(R.id.darkGreenRibbon);
		maroonRibbon = (TextView)view.findViewById(R.id.maroonRibbon);
		darkBlueRibbon = (TextView)view.findViewById(R.id.darkBlueRibbon);
		darkPurpleRibbon = (TextView)view.findViewById(R.id.darkPurpleRibbon);
		silverRibbon = (TextView)view.findViewById(R.id.silverRibbon);
		goldRibbon = (TextView)view.findViewById(R.id.goldRibbon);
		bronzeRibbon = (TextView)view.findViewById(R.id.bronzeRibbon);

        trophy1K = (TextView)view.findViewById(R.id.trophy1K);
		trophy5K = (TextView)view.findViewById(R.id.trophy5K);
		trophy10K = (TextView)view.findViewById(R.id.trophy10K);
		trophy15K = (TextView)view.findViewById(R.id.trophy15K);
		trophy20K = (TextView)view.findViewById(R.id.trophy20K);
		trophy25K = (TextView)view.findViewById(R.id.trophy25K);
		trophy50K = (TextView)view.findViewById(R.id.trophy50K);
		trophy75K = (TextView)view.findViewById(R.id.trophy75K);
		trophy100K = (TextView)view.findViewById(R.id.trophy100K);
		trophy150K = (TextView)view.findViewById(R.id.trophy150K);
		trophy200K = (TextView)view.findViewById(R.id.trophy200K);
		trophy250K = (TextView)view.findViewById(R.id.trophy250K);
		trophy300K = (TextView)view.findViewById(R.id.trophy300K);
		trophy350K = (TextView)view.findViewById(R.id.trophy350K);
		trophy400K = (TextView)view.findViewById(R.id.trophy400K);
		trophy450K = (TextView)view.findViewById(R.id.trophy450K);
		trophy500K = (TextView)view.findViewById(R.id.trophy500K);

        //setting text
        gamesPlayedText.setText(totalGames);
        topScoreText.setText(highestScore);
        questionsAnsweredText.setText(noOfQuestionsCorrect);

        // The seconds suffix is added only when the value parses as a nonzero integer. For
        // example, "42" shows as "42" plus a space and the localized sec string, and "0" leaves
        // the layout's own text. A null or non-integer value such as "4.5" throws
        // NumberFormatException, which is logged and also leaves the text unchanged.
        try{
            if(Integer.parseInt(fastestTime)!= 0)
                fastestTimeText.setText(fastestTime+" "+getString(R.string.sec));
        }catch (Exception e){
            Log.e(TAG,"Exception while parsing fastest time"+e.getMessage());
        }

        // These run after every view field is bound because they write to those fields. A total
        // games or total score that is not an integer makes parseInt throw out of onCreateView.
        displayRibbons();
        displayTrophies();

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with the fragment's theme. Because the fragment is not cancelable, the default
        // back handling would leave the dialog open, so this override dismisses through the
        // fragment, which also removes the fragment and leads on to onDetach.
        Dialog dialog = new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                MyStatsFragment.this.dismiss();
            }
        };
        return dialog;
    }

    /**
     * Each check is a separate if rather than an else-if, so every milestone at or below the score
     * is marked. A total score of 27000 passes 1K through 25K and shows six gold trophies, 999
     * shows none, and 500000 or more shows all 17.
     */
    private void displayTrophies() {

        int totalScoreTrophy = Integer.parseInt(totalScore);

        if(totalScoreTrophy >= 1000) {
            // The arguments are the left, top, right and bottom drawable resource IDs; zero means
            // no drawable on that side, so only a bottom image is set.
            trophy1K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 5000) {
            trophy5K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 10000) {
            trophy10K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 15000) {
            trophy15K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 20000) {
            trophy20K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 25000) {
            trophy25K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 50000) {
            trophy50K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 75000) {
            trophy75K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 100000) {
            trophy100K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 150000) {
            trophy150K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 200000) {
            trophy200K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 250000) {
            trophy250K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 300000) {
            trophy300K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 350000) {
            trophy350K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 400000) {
            trophy400K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 450000) {
            trophy450K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }if(totalScoreTrophy >= 500000) {
            trophy500K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trophy_gold);
        }
    }

    /**
     * Uses the same cumulative pattern on the games count: 12 games passes 1, 5 and 10, so the
     * red, orange and yellow ribbons appear. The 20 thresholds rise from 1 to 700, and the last
     * three unlock bronze at 600, silver at 650 and gold at 700, in a different order from the
     * field declarations.
     */
    private void displayRibbons() {

//        number of games played
        int gamesPlayed = Integer.parseInt(totalGames);

        if(gamesPlayed >= 1) {
            redRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_red);
        }if(gamesPlayed >= 5) {
            orangeRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_orange);
        }if(gamesPlayed >= 10) {
            yellowRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_yellow);
        }if(gamesPlayed >= 20) {
            greenRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_green);
        }if(gamesPlayed >= 35) {
            blueRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_blue);
        }if(gamesPlayed >= 50) {
            purpleRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_purple);
        }if(gamesPlayed >= 75) {
            pinkRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_pink);
        }if(gamesPlayed >= 100) {
            limeRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_lime);
        }if(gamesPlayed >= 150) {
            darkOrangeRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_dkorange);
        }if(gamesPlayed >= 200) {
            lightYellowRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_ltyellow);
        }if(gamesPlayed >= 250) {
            mintRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_mint);
        }if(gamesPlayed >= 300) {
            tealRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_teal);
        }if(gamesPlayed >= 350) {
            darkPinkRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_dkpink);
        }if(gamesPlayed >= 400) {
            darkGreenRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_dkgreen);
        }if(gamesPlayed >= 450) {
            maroonRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_maroon);
        }if(gamesPlayed >= 500) {
            darkBlueRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_drblue);
        }if(gamesPlayed >= 550) {
            darkPurpleRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_dkpurple);
        }if(gamesPlayed >= 600) {
            bronzeRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_bronze);
        }if(gamesPlayed >= 650) {
            silverRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_silver);
        }if(gamesPlayed >= 700) {
            goldRibbon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ribbon_gold);
        }
    }

    /**
     * Forwards the URI to the host activity only when it implements the listener; otherwise it
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface makes this cast fail. The exception is
        // swallowed and mListener stays null, which onButtonPressed checks before calling.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // the listener is optional
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
        // tracking state in Adobe analytics
        Map<String, String> eventData = new HashMap<String, String>();
        // Records the home screen state when the fragment detaches, tagged with the language from
        // the arguments; the value is null when CURRENT_LANG was not passed.
        eventData.put("gov.pelraro.healthiq.Language",currentLang);
        MobileCore.trackState("gov.pelraro.healthiq.HomeScreen",eventData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getDialog() here returns the dialog made in onCreateDialog, so its window can be styled.
        super.onActivityCreated(savedInstanceState);

        //configure dialog window
        Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        // A transparent window background leaves the inflated layout as the only visible surface,
        // and MATCH_PARENT on both axes makes the dialog fill the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Let the dialog fill the whole screen
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    private class MyStatsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the back button uses this listener; any other id falls through without action.
            switch (v.getId())
            {
                case R.id.backButton:
                    dismiss();
                    break;
            }

        }
    }

    /**
     * Optional interface for activities that contain this fragment, allowing
     * an interaction in this fragment to be communicated to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the URI it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
