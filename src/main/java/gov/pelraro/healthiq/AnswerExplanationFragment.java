package gov.pelraro.healthiq;

import android.app.Fragment;

/**
 * The answer explanation as a fragment. SoloPlayQuizPlayActivity shows the explanation in its own
 * layout, so only the listener it implements is used.
 */
public class AnswerExplanationFragment extends Fragment {

    public AnswerExplanationFragment() {
        // Required empty public constructor
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void showNextQuestionFragment();
    }
}
