/*
 * Shows a frameless dialog announcing an earned bonus, trophy or ribbon. newInstance copies every
 * entry of the given map into the arguments, and onCreate reads only BONUS_TYPE and BONUS_CATEGORY
 * from them. onCreateView uses the category to pick one of three static maps, looking up the image
 * by type, and fills the texts from StaticContentUtil. A category matching none of the three
 * leaves the layout's own content unchanged.
 */
package gov.pelraro.healthiq;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gov.pelraro.healthiq.util.StaticContentUtil;

import java.util.HashMap;
import java.util.Map;

public class ResultsBonusDialogFragment extends DialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    String bonusType;
    String bonusCategory;

    ImageView bonusImage;
    TextView bonusTitleTextView;
    TextView bonusDescTextView;
    TextView pointsTextView;

    /**
     * Maps each bonus type to its drawable; it is looked up only when the category is "BONUS".
     */
    public static Map<String, Integer> bonusImageMap = new HashMap<String, Integer>(){{
        put ("FIVE_STARS", R.drawable.bonus_stars);
        put ("PERFECT_SCORE", R.drawable.bonus_perfectscore);
        put ("STREAK", R.drawable.bonus_streak);
        put ("HOTROD", R.drawable.bonus_hotrod);
        put ("SPEED_DEMON", R.drawable.bonus_speeddemon);
    }};

    /**
     * Keys are numeric strings, and every one maps to the same gold drawable, so trophies differ
     * only by the title text StaticContentUtil returns.
     */
    public static Map<String, Integer> trophyImageMap = new HashMap<String, Integer>(){{
        put ("1000", R.drawable.trophy_gold);
        put ("5000", R.drawable.trophy_gold);
        put ("10000", R.drawable.trophy_gold);
        put ("15000", R.drawable.trophy_gold);
        put ("20000", R.drawable.trophy_gold);
        put ("25000", R.drawable.trophy_gold);
        put ("50000", R.drawable.trophy_gold);
        put ("75000", R.drawable.trophy_gold);
        put ("100000", R.drawable.trophy_gold);
        put ("150000", R.drawable.trophy_gold);
    }};

    /**
     * Ribbon types keyed by colour name; "MULTICOLOR" is shown with the gray ribbon drawable.
     */
    public static Map<String, Integer> ribbonImageMap = new HashMap<String, Integer>(){{
        put ("RED", R.drawable.ribbon_red);
        put ("ORANGE", R.drawable.ribbon_orange);
        put ("YELLOW", R.drawable.ribbon_yellow);
        put ("GREEN", R.drawable.ribbon_green);
        put ("BLUE", R.drawable.ribbon_blue);
        put ("PURPLE", R.drawable.ribbon_purple);
        put ("PINK", R.drawable.ribbon_pink);
        put ("SILVER", R.drawable.ribbon_silver);
        put ("GOLD", R.drawable.ribbon_gold);
        put ("MULTICOLOR", R.drawable.ribbon_gray);
    }};

    /**
     * For example, {"BONUS_CATEGORY": "RIBBON", "BONUS_TYPE": "GOLD"} leads onCreateView to show
     * ribbon_gold with getRibbonTitle("GOLD"). Any other keys are stored as well but never read.
     */
    public static ResultsBonusDialogFragment newInstance(Map<String, String> bonusParams) {

        ResultsBonusDialogFragment fragment = new ResultsBonusDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        Bundle args = new Bundle();

        for (String paramName : bonusParams.keySet()) {

            String paramValue = bonusParams.get(paramName);
            args.putString(paramName, paramValue);

        }

        fragment.setArguments(args);
        return fragment;

    }

    public ResultsBonusDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both values stay null; every category check puts the literal first, so
        // a null category matches no branch.
        if (getArguments() != null) {

            bonusType = getArguments().getString("BONUS_TYPE");
            bonusCategory = getArguments().getString("BONUS_CATEGORY");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_results_bonus_dialog, container, false);

        bonusImage = (ImageView) rootView.findViewById(R.id.bonusImage);
        bonusTitleTextView = (TextView) rootView.findViewById(R.id.bonusTitle);
        bonusDescTextView = (TextView) rootView.findViewById(R.id.bonusDesc);
        pointsTextView = (TextView) rootView.findViewById(R.id.points);

        // show bonus
        if ("BONUS".equals(bonusCategory)) {

            // Only the bonus branch fills the description and shows points as "+ N pts", with N
            // taken from StaticContentUtil.getBonusPoints.
            bonusImage.setImageResource(bonusImageMap.get(bonusType));
            bonusTitleTextView.setText(StaticContentUtil.getBonusTitle(bonusType));
            bonusDescTextView.setText(StaticContentUtil.getBonusDescription(bonusType));
            pointsTextView.setText("+ " + StaticContentUtil.getBonusPoints(bonusType) + " pts");

        }

        // show trophy
        if ("TROPHY".equals(bonusCategory)) {

            bonusImage.setImageResource(trophyImageMap.get(bonusType));

            // Trophies reuse the points view as an 18sp "you earned" label and leave the
            // description view untouched.
            pointsTextView.setText(getString(R.string.you_earned));
            pointsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Takes the title's current typeface family but sets the normal style.
            pointsTextView.setTypeface(bonusTitleTextView.getTypeface(), Typeface.NORMAL);

            bonusTitleTextView.setText(StaticContentUtil.getTrophyTitle(bonusType));
            // Bolds the title after its text is set; the style comes from the title's own current
            // typeface.
            bonusTitleTextView.setTypeface(bonusTitleTextView.getTypeface(), Typeface.BOLD);

        }

        // show ribbons
        if ("RIBBON".equals(bonusCategory)) {

            bonusImage.setImageResource(ribbonImageMap.get(bonusType));

            // Same relabelling of the points view as in the trophy branch, with the title text
            // coming from the ribbon lookup instead.
            pointsTextView.setText(getString(R.string.you_earned));
            pointsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            pointsTextView.setTypeface(bonusTitleTextView.getTypeface(), Typeface.NORMAL);

            bonusTitleTextView.setText(StaticContentUtil.getRibbonTitle(bonusType));
            bonusTitleTextView.setTypeface(bonusTitleTextView.getTypeface(), Typeface.BOLD);

        }

        return rootView;
    }

    /**
     * Forwards to the host only while an activity implementing the interface is attached.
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
            // A failed cast leaves mListener null, so onButtonPressed does nothing.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // the host activity need not implement the listener
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached activity is kept.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction (Uri uri);
    }

    /**
     * Declared last but still an instance field; Java field order does not change when it is set,
     * which happens in onAttach.
     */
    private OnFragmentInteractionListener mListener;
}
