package gov.pelraro.healthiq;

import android.app.DialogFragment;

/**
 * The time's-up dialog. SoloPlayQuizPlayActivity shows its out-of-time view in its own layout, so
 * this dialog is only a type there.
 */
public class QuestionTimeFragmentDialog extends DialogFragment {

    public QuestionTimeFragmentDialog() {
        // Required empty public constructor
    }
}
