package gov.pelraro.healthiq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gov.pelraro.healthiq.dto.QuestionData;

import java.io.File;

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
        Bundle bundle = getArguments();
        QuestionData currentQuestion = bundle.getParcelable("CURRENT_QUESTION");
        File imageDir = getActivity().getDir(bundle.getString("IMAGE_DIR"), Context.MODE_PRIVATE);
        // decodeFile gives null for a missing file, which leaves the picture empty.
        questionBitmap = BitmapFactory.decodeFile(new File(imageDir, currentQuestion.getImageURL()).getAbsolutePath());
        questionImage = (ImageView) rootView.findViewById(R.id.questionImage);
        questionImage.setImageBitmap(questionBitmap);
        questionImage.setContentDescription(currentQuestion.getImageDescription());
        questionImage.setVisibility(View.VISIBLE);
        return rootView;
    }

    /**
     * Lets the picture go once the explanation covers the question, or when the game is left.
     */
    @Override
    public void cleanUpIfNeed() {
        if (questionBitmap != null) {
            questionImage.setImageDrawable(null);
            questionBitmap.recycle();
            questionBitmap = null;
        }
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
