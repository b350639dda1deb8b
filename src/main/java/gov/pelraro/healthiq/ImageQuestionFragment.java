package gov.pelraro.healthiq;

import android.app.Activity;
import android.app.Fragment;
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
 * A multiple choice question that also shows the question's picture. The play is the one of
 * MultipleChoiceQuestionFragment; the parent's listener calls are passed on to this fragment's
 * own listener.
 */
public class ImageQuestionFragment extends MultipleChoiceQuestionFragment {

    ImageView questionImage;
    Bitmap questionBitmap;

    public ImageQuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Takes the parent's arguments plus IMAGE_DIR, the name of the app folder the question
     * images were extracted to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        questionImage = (ImageView) view.findViewById(R.id.questionImage);
        questionBitmap = showQuestionImage(this, questionImage);
        return view;
    }

    /**
     * Shows the picture of the fragment's CURRENT_QUESTION in questionImage and returns it: the
     * file imageURL in the app folder named by IMAGE_DIR, with imageDescription as its content
     * description. decodeFile gives null for a missing file, which leaves the picture empty.
     */
    static Bitmap showQuestionImage(Fragment fragment, ImageView questionImage) {
        Bundle bundle = fragment.getArguments();
        QuestionData currentQuestion = bundle.getParcelable("CURRENT_QUESTION");
        File imageDir = fragment.getActivity().getDir(bundle.getString("IMAGE_DIR"), Context.MODE_PRIVATE);
        Bitmap questionBitmap = BitmapFactory.decodeFile(new File(imageDir, currentQuestion.getImageURL()).getAbsolutePath());
        questionImage.setImageBitmap(questionBitmap);
        questionImage.setContentDescription(currentQuestion.getImageDescription());
        questionImage.setVisibility(View.VISIBLE);
        return questionBitmap;
    }

    /**
     * Lets the picture go once the explanation covers the question, or when the game is left.
     */
    @Override
    public void cleanUpIfNeed() {
        releaseQuestionImage(questionImage, questionBitmap);
        questionBitmap = null;
    }

    static void releaseQuestionImage(ImageView questionImage, Bitmap questionBitmap) {
        if (questionBitmap != null) {
            questionImage.setImageDrawable(null);
            questionBitmap.recycle();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = new ImageQuestionListener((ImageQuestionFragment.OnFragmentInteractionListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ImageQuestionFragment.OnFragmentInteractionListener");
        }
    }

    /**
     * Passes the parent fragment's listener calls on to the image question ones.
     */
    private static class ImageQuestionListener implements MultipleChoiceQuestionFragment.OnFragmentInteractionListener {
        private final ImageQuestionFragment.OnFragmentInteractionListener listener;

        ImageQuestionListener(ImageQuestionFragment.OnFragmentInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFragmentInteraction(Uri uri) {
            listener.onFragmentInteractionImageQuestion(uri);
        }

        @Override
        public void showNextQuestion() {
            listener.showNextQuestionImageQuestion();
        }

        @Override
        public void showExplanationScreenMC(boolean isCorrectAnswerSelected) {
            listener.showExplanationScreenMCImage(isCorrectAnswerSelected);
        }

        @Override
        public void playSoundMC(int soundId) {
            listener.playSoundMCImage(soundId);
        }

        @Override
        public void playCorrectAnswerSound() {
            listener.playCorrectAnswerSoundImageQuestion();
        }

        @Override
        public void playWrongAnswerSound() {
            listener.playWrongAnswerSoundImageQuestion();
        }

        @Override
        public void startTimerMC() {
            listener.startTimerMCImage();
        }

        @Override
        public void stopQuestionTimer() {
            listener.stopQuestionTimerImageQuestion();
        }

        @Override
        public QuestionData getQuestionData() {
            return listener.getQuestionDataImageQuestion();
        }

        @Override
        public int updateScore(boolean correctAnswer) {
            return listener.updateScoreImageQuestion(correctAnswer);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment, next to MultipleChoiceQuestionFragment.OnFragmentInteractionListener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteractionImageQuestion(Uri uri);
        void showNextQuestionImageQuestion();
        void showExplanationScreenMCImage(boolean isCorrectAnswerSelected);
        void playSoundMCImage(int soundId);
        void playCorrectAnswerSoundImageQuestion();
        void playWrongAnswerSoundImageQuestion();
        void startTimerMCImage();
        void stopQuestionTimerImageQuestion();
        QuestionData getQuestionDataImageQuestion();
        int updateScoreImageQuestion(boolean correctAnswer);
    }
}
