package gov.pelraro.healthiq;

import android.app.DialogFragment;
import android.net.Uri;

/**
 * The answer explanation as a dialog. SoloPlayQuizPlayActivity shows the explanation in its own
 * layout, so only the listener it implements is used.
 */
public class ExplanationDialogFragment extends DialogFragment {

    public ExplanationDialogFragment() {
        // Required empty public constructor
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteractionExplanationDialog(Uri uri);
        void playSoundDialogFragment(int soundId);
    }
}
