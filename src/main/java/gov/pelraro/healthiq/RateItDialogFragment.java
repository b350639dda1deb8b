/*
 * Shows a frameless rating prompt with three tappable text labels. One inner click listener class
 * tells the taps apart by view id. The rate label logs an analytics action and opens this app's
 * store page. The other two labels each write their own boolean flag into the
 * "USER_PREFERENCES_FILE" shared preferences. Every handled tap then dismisses the dialog.
 * newInstance stores two strings as arguments, onCreate reads them back, and the first one is sent
 * as the language value in analytics.
 */
package gov.pelraro.healthiq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;

import java.util.HashMap;
import java.util.Map;

public class RateItDialogFragment extends DialogFragment {

    /**
     * Keys shared by newInstance, which writes the two strings, and onCreate, which reads them;
     * both sides must use the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;
    SharedPreferences userPreferences;

    TextView rateItButtonTxt;
    TextView dontAskButtonTxt;
    TextView remindMeButtonTxt;

    /**
     * Values go into the arguments bundle rather than fields, because the framework keeps
     * arguments when it re-creates the fragment, so onCreate still finds them after a
     * configuration change.
     */
    public static RateItDialogFragment newInstance(String param1, String param2) {

        RateItDialogFragment fragment = new RateItDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this empty public constructor, so all setup must
     * come from the arguments.
     */
    public RateItDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built with the constructor directly; both
        // params then stay null, and null is what gets logged as the language.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_rate_it_dialog, container, false);

        // Each label gets its own listener instance, but the instances share no state, so only the
        // switch on view id separates the three actions.
        rateItButtonTxt = (TextView) rootView.findViewById(R.id.rateItButtonTxt);
        rateItButtonTxt.setOnClickListener(new RateItButtonsClickListener());

        dontAskButtonTxt = (TextView) rootView.findViewById(R.id.dontAskButtonTxt);
        dontAskButtonTxt.setOnClickListener(new RateItButtonsClickListener());

        remindMeButtonTxt = (TextView) rootView.findViewById(R.id.remindMeButtonTxt);
        remindMeButtonTxt.setOnClickListener(new RateItButtonsClickListener());

        // The click handlers write through this field, which is set here before any button can be
        // tapped.
        userPreferences = getActivity().getSharedPreferences("USER_PREFERENCES_FILE", Activity.MODE_PRIVATE);

        return rootView;
    }

    /**
     * Does nothing unless the attached activity implements the interface.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast leaves mListener null, which onButtonPressed treats as "no host
            // callback".
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // the host activity need not implement the listener
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        mListener = null;
    }

    private class RateItButtonsClickListener implements View.OnClickListener{

        @Override
        public void onClick (View v){

            // A view id that matches no case does nothing, and the dialog stays open.
            switch (v.getId()) {

                case R.id.rateItButtonTxt:

                    Map<String, String> analyticsParams = new HashMap<String, String>();
                    analyticsParams.put("gov.pelraro.healthiq.Language", mParam1);
                    MobileCore.trackAction("gov.pelraro.healthiq.RateThisAppButton", analyticsParams);

                    // The market scheme is resolved by an installed store app, and the package
                    // name points the link at this app's own listing.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY drops the store screen from the back stack once the user leaves
                    // it, and NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |  Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.unable_to_launch_app_in_google_play))
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }

                    // Reached after either a successful launch or the alert, so the prompt closes
                    // in both cases.
                    RateItDialogFragment.this.dismiss();

                    break;

                case R.id.dontAskButtonTxt:

                    // commit() writes to disk synchronously, so the flag is stored before the
                    // dialog goes away.
                    userPreferences.edit().putBoolean("ALREADY_RATED_DONT_ASK", true).commit();
                    RateItDialogFragment.this.dismiss();

                    break;

                case R.id.remindMeButtonTxt:

                    // Neither branch clears the other flag, so both can end up true.
                    userPreferences.edit().putBoolean("RATING_REMIND_ME_LATER", true).commit();
                    RateItDialogFragment.this.dismiss();

                    break;

            }

        }

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction (Uri uri);
    }

}
