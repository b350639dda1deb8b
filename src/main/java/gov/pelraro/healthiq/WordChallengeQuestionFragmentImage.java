package gov.pelraro.healthiq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A word challenge that also shows the question's picture. The play is the one of
 * WordChallengeQuestionFragment; the parent's listener calls are passed on to this fragment's own
 * listener.
 */
public class WordChallengeQuestionFragmentImage extends WordChallengeQuestionFragment {

    ImageView questionImage;
    Bitmap questionBitmap;

    public WordChallengeQuestionFragmentImage() {
        // Required empty public constructor
    }

    /**
     * Takes the parent's arguments plus IMAGE_DIR, the name of the app folder the question
     * images were extracted to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        questionImage = (ImageView) rootView.findViewById(R.id.questionImage);
        questionBitmap = ImageQuestionFragment.showQuestionImage(this, questionImage);
        return rootView;
    }

    /**
     * Lets the picture go once the explanation covers the question, or when the game is left.
     */
    @Override
    public void cleanUpIfNeed() {
        ImageQuestionFragment.releaseQuestionImage(questionImage, questionBitmap);
        questionBitmap = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = new WordChallengeImageListener((WordChallengeQuestionFragmentImage.OnFragmentInteractionListener) activity);
        } catch (ClassCastException e) {
            // the listener is optional, as in the parent
        }
    }

    /**
     * Passes the parent fragment's listener calls on to the image word challenge ones.
     */
    private static class WordChallengeImageListener implements WordChallengeQuestionFragment.OnFragmentInteractionListener {
        private final WordChallengeQuestionFragmentImage.OnFragmentInteractionListener listener;

        WordChallengeImageListener(WordChallengeQuestionFragmentImage.OnFragmentInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFragmentInteraction(Uri uri) {
            listener.onFragmentInteraction(uri);
        }

        @Override
        public void startTimerWC() {
            listener.startTimerWCImage();
        }

        @Override
        public void stopQuestionTimerWCQuestion() {
            listener.stopQuestionTimerWCImageQuestion();
        }

        @Override
        public void playCorrectAnswerSoundWCQuestion() {
            listener.playCorrectAnswerSoundWCImageQuestion();
        }

        @Override
        public void showExplanationScreenWC(boolean answeredOnTime) {
            listener.showExplanationScreenWCImage(answeredOnTime);
        }

        @Override
        public void playSoundWC(int id) {
            listener.playSoundWCImage(id);
        }

        @Override
        public int updateScoreWCQuestion(boolean answeredOnTime) {
            return listener.updateScoreWCImageQuestion(answeredOnTime);
        }

        @Override
        public void showNextQuestionWCQuestion() {
            listener.showNextQuestionWCImageQuestion();
        }
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);

        void startTimerWCImage();
        void stopQuestionTimerWCImageQuestion();
        void playCorrectAnswerSoundWCImageQuestion();
        void showExplanationScreenWCImage(boolean answeredOnTime);
        void playSoundWCImage(int id);
        int updateScoreWCImageQuestion(boolean answeredOnTime);
        void showNextQuestionWCImageQuestion();
    }
}
