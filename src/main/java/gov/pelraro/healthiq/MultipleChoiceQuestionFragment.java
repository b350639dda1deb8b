/*
 * Shows one multiple-choice question with four answer views and runs its round from reveal to
 * scoring. The host activity, cast to OnFragmentInteractionListener in onAttach, supplies the
 * question, sounds, timer, scoring and the explanation screen. Arguments read in onCreateView can
 * replace that question and add the order number, totals and host image. setupAnswerOptions fills
 * the four views, records which one holds the correct text, and after 250 ms starts a chain of
 * fade-ins in which each animation's end starts the next. Only the fourth fade's end enables the
 * options and starts the timer. After that, a click, the hint, running out of time or
 * handleImmediate act on the shared view fields; a click and the reveal delay go through
 * mcHandler.
 */
package gov.pelraro.healthiq;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.pelraro.healthiq.dto.QuestionData;
import gov.pelraro.healthiq.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment that handles the Multiple Choice Question.
 */
public class MultipleChoiceQuestionFragment extends Fragment implements View.OnClickListener  {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int NO_OF_ANSWERS_MAX_VALUE = 4;
    private static String TAG = "MultiChoiceFragment";
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so every call through it outside onAttach first
     * checks for null.
     */
    protected OnFragmentInteractionListener mListener;
    private QuestionData currentQuestion;
    private TextView question;
    private TextView answer1;
    private TextView answer2;
    private TextView answer3;
    private TextView answer4;
    /**
     * Latched by the first click so that later clicks on any option are ignored.
     */
    private boolean currentAnswerSelected = false;
    private int totalNumberOfQuestions;
    private  int maxPoints;
    /**
     * Running session total as returned by the host's updateScore after a click.
     */
    int sessionTotalScore;
    /**
     * Becomes true on the first executeHint call; any later call returns false without greying
     * anything.
     */
    private boolean hintExecuted;
    String correctAnswer = null;
    String displayedQuestionOrderNum = "";
    int questionHostResource;
    ImageView hostImageQuestion;
    /**
     * Option views whose text differs from correctAnswer, filled by setupAnswerOptions;
     * executeHint greys two of them.
     */
    List<TextView> wrongAnswersList;
    Animation optionFadeInAnim;
    /**
     * Both stay null if no answer text equals correctAnswer, and handleAnswerOptionSelected then
     * skips validation entirely.
     */
    TextView correctAnswerTextView;
    Integer correctAnswerId;
    /**
     * Hold the most recently posted delayed task: first the fade-in start, later the wrong-answer
     * follow-up. onDestroyView cancels whichever was posted last.
     */
    Handler mcHandler;
    Runnable mcRunnable;
    private boolean correctAnswerSelected;
    private boolean handlerPaused = false;
    LinearLayout explanationView;

    public MultipleChoiceQuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MultiChoiceFragment.
     */
    public static MultipleChoiceQuestionFragment newInstance(String param1, String param2) {
        // The arguments carry no CURRENT_QUESTION key, so a fragment built here shows the question
        // that onAttach fetched from the host.
        MultipleChoiceQuestionFragment fragment = new MultipleChoiceQuestionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Missing int keys read as 0, and a missing order number reads as null.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments without a question, as newInstance gives, keep the host's from onAttach.
            if (bundle.containsKey("CURRENT_QUESTION")) {
                currentQuestion = bundle.getParcelable("CURRENT_QUESTION");
            }
            displayedQuestionOrderNum = bundle.getString("QUESTION_ORDER_NUM");
            totalNumberOfQuestions = bundle.getInt("TOTAL_QUESTIONS_COUNT");
            maxPoints = bundle.getInt("MAX_POINTS");
            questionHostResource = bundle.getInt("QUESTION_HOST");
        }
        // Must be read before setupAnswerOptions compares each answer text with it.
        // currentQuestion must be non-null here, coming either from the arguments or from
        // onAttach.
        correctAnswer = currentQuestion.getCorrectAnswer();
        wrongAnswersList = new ArrayList<TextView>();
        View view = inflater.inflate(R.layout.fragment_multiple_choice_question, container, false);
        hostImageQuestion = (ImageView)view.findViewById(R.id.hostImageQuestion);
        hostImageQuestion.setImageResource(questionHostResource);
        question = (TextView) view.findViewById(R.id.questionText);
        answer1 = (TextView) view.findViewById(R.id.answerChoice1);
        answer2 = (TextView) view.findViewById(R.id.answerChoice2);
        answer3 = (TextView) view.findViewById(R.id.answerChoice3);
        answer4 = (TextView) view.findViewById(R.id.answerChoice4);

        // All options start disabled so nothing can be picked during the fade-in chain; only
        // animateFourthAnswer enables them.
        answer1.setClickable(false);
        answer1.setEnabled(false);
        answer2.setClickable(false);
        answer2.setEnabled(false);
        answer3.setClickable(false);
        answer3.setEnabled(false);
        answer4.setClickable(false);
        answer4.setEnabled(false);

        // One listener serves all four views; onClick tells them apart by view id.
        answer1.setOnClickListener(this);
        answer2.setOnClickListener(this);
        answer3.setOnClickListener(this);
        answer4.setOnClickListener(this);
        question.setText(currentQuestion.getQuestion());
        // Hidden until animateAnswerOptions makes it visible for its fade-in.
        answer1.setVisibility(View.INVISIBLE);

        setupAnswerOptions();
        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The pending fade-in start or wrong-answer highlight would touch the released views.
        mcHandler.removeCallbacks(mcRunnable);
        question = null;
        answer1 = null;
        answer2 = null;
        answer3 = null;
        answer4 = null;
        correctAnswer = null;
        correctAnswerTextView = null;
        wrongAnswersList = null;
        hostImageQuestion = null;
    }

    /**
     * This method handles the logic for the randomly ordering of the 4 different
     * answer options, and denoting which one is the correct choice.
      */
    private void setupAnswerOptions() {
        // Copied so that shuffling does not reorder the question's own answer list.
        ArrayList<String> answers = new ArrayList<String>(currentQuestion.getAnswers());

        if(!(currentQuestion.getIsOrdered())) {
            //If this question is not marked for ordering, then randomize the answer options
            Collections.shuffle(answers);
        }
        // Indexes 0 to 3 are all read, so a non-empty list must hold at least four answers; an
        // empty list leaves the texts unset and wrongAnswersList empty. Example: [A,B,C,D]
        // shuffled to [C,A,D,B] with correct answer A makes answer2 the correct view and gives
        // wrongAnswersList = [answer1, answer3, answer4].
        if (answers.size() > 0) {
            //answer1
            answer1.setText(answers.get(0));
            // Exact text match; if more than one entry matched, the later view would end up as
            // correctAnswerTextView.
            if(answers.get(0).equals(correctAnswer)){
                correctAnswerId = answer1.getId();
                correctAnswerTextView = answer1;
            } else {
               wrongAnswersList.add(answer1);
            }
            answer2.setText(answers.get(1));
            if (answers.get(1).equals(correctAnswer)) {
                correctAnswerId = answer2.getId();
                correctAnswerTextView = answer2;
            } else {
                wrongAnswersList.add(answer2);
            }
            answer3.setText(answers.get(2));
            if (answers.get(2).equals(correctAnswer)) {
                correctAnswerId = answer3.getId();
                correctAnswerTextView = answer3;
            } else {
                wrongAnswersList.add(answer3);
            }
            answer4.setText(answers.get(3));
            if (answers.get(3).equals(correctAnswer)) {
                correctAnswerId = answer4.getId();
                correctAnswerTextView = answer4;
            } else {
                wrongAnswersList.add(answer4);
            }
        }
        // A Handler created here posts back to the UI thread this runs on. The 250 ms delay comes
        // before the first option fades in.
        mcHandler = new Handler();
        mcRunnable = new Runnable() {
            @Override
            public void run() {
               animateAnswerOptions();
            }

        };
        mcHandler.postDelayed(mcRunnable,250);
    }
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handle animating in the first answer option.
     */
    private void animateAnswerOptions() {
        answer1.setVisibility(View.VISIBLE);
        // Each step loads a fresh Animation from the resource, so every option gets its own
        // instance and its own listener; the field keeps only the latest one.
        optionFadeInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.fadein_answer_choice);
        answer1.startAnimation(optionFadeInAnim);
        optionFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            int streamId;
            @Override
            public void onAnimationStart(Animation animation) {
                if (mListener != null) {
                    // Plays the option-reveal sound each time an option starts fading in.
                    mListener.playSoundMC(R.raw.mc_show_option);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chaining through onAnimationEnd makes the options appear strictly one after
                // another.
                animateSecondAnswer();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Handle animating in the second answer option.
     */
    private void animateSecondAnswer() {
        // Same pattern as the first step: show, fade, play the sound, then hand off to the third
        // option.
        answer2.setVisibility(View.VISIBLE);
        optionFadeInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.fadein_answer_choice);
        answer2.startAnimation(optionFadeInAnim);
        optionFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            int streamId;
            @Override
            public void onAnimationStart(Animation animation) {
                if (mListener != null) {
                    mListener.playSoundMC(R.raw.mc_show_option);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateThirdAnswer();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Handle animating in the third answer option.
     */
    private void animateThirdAnswer() {
        // Same pattern again, handing off to the fourth option when the fade ends.
        answer3.setVisibility(View.VISIBLE);
        optionFadeInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.fadein_answer_choice);
        answer3.startAnimation(optionFadeInAnim);
        optionFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            int streamId;
            @Override
            public void onAnimationStart(Animation animation) {
                if (mListener != null) {
                    mListener.playSoundMC(R.raw.mc_show_option);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateFourthAnswer();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Handle animating in the fourth answer option.
     */
    private void animateFourthAnswer() {
        answer4.setVisibility(View.VISIBLE);
        optionFadeInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.fadein_answer_choice);
        answer4.startAnimation(optionFadeInAnim);
        optionFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            int streamId;
            @Override
            public void onAnimationStart(Animation animation) {
                if (mListener != null) {
                    mListener.playSoundMC(R.raw.mc_show_option);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Options are enabled and the timer started only while a host is attached; if the
                // fragment was detached mid-chain, the options stay disabled.
                if (mListener != null) {
                    answer1.setClickable(true);
                    answer1.setEnabled(true);
                    answer2.setClickable(true);
                    answer2.setEnabled(true);
                    answer3.setClickable(true);
                    answer3.setEnabled(true);
                    answer4.setClickable(true);
                    answer4.setEnabled(true);
                    mListener.startTimerMC();
                    // Sends a focus accessibility event from the question text once the options
                    // are ready to be chosen.
                    question.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * When an answer option is selected, hand it over for validation.
     * Only the first selection is handled.
     */
    @Override
    public void onClick(View v) {
        //Ensure that user can only choose one option
        if (!currentAnswerSelected) {
            // The flag is set before dispatching, so even fast repeated taps reach
            // handleAnswerOptionSelected once.
            currentAnswerSelected = true;
            switch (v.getId()) {
                case R.id.answerChoice1: {
                    handleAnswerOptionSelected(answer1);
                }
                break;
                case R.id.answerChoice2: {
                    handleAnswerOptionSelected(answer2);

                }
                break;
                case R.id.answerChoice3: {
                    handleAnswerOptionSelected(answer3);

                }
                break;
                case R.id.answerChoice4: {
                    handleAnswerOptionSelected(answer4);

                }
                break;
            }
        }
    }

    /**
     * Stops the host timer first, so time cannot run out while the result is being shown.
     */
    private  void handleAnswerOptionSelected(TextView answerSelected){
        if (mListener != null) {
            //Pause the timer
            mListener.stopQuestionTimer();
         }
        //Validate the selected answer option
        if (answerSelected != null
                && correctAnswerId != null) {
            // correctAnswerId is an Integer and is unboxed here for the comparison. A correct pick
            // only marks the view and scores; this method requests no explanation on that path.
            if (answerSelected.getId() == correctAnswerId) {
                //Change the background color of the correct answer
                HomeActivity.talkBack(question,
                getString(R.string.correct_answer));
                if (mListener != null) {
                    mListener.playCorrectAnswerSound();
                    // The host's updateScore returns the new session total, which is kept here.
                    sessionTotalScore = mListener.updateScore(true);
                }
                answerSelected.setBackgroundResource(R.drawable.rounded_corner_correct_answer);
                answerSelected.setTextColor(getResources().getColor(R.color.white));
            } else {
                HomeActivity.talkBack(question,
                getString(R.string.wrong_answer));
                if (mListener != null) {
                    mListener.playWrongAnswerSound();
                    sessionTotalScore = mListener.updateScore(false);
                }
                // Vibrates the device only on a wrong pick.
                GeneralUtil.vibrate(getActivity());
                answerSelected.setBackgroundResource(R.drawable.rounded_corner_wrong_answer);
                answerSelected.setTextColor(getResources().getColor(R.color.white));
                //Handle after highliting wrong answer
                mcHandler = new Handler();
                mcRunnable = new Runnable() {
                    @Override
                    public void run() {
                        handleAfterHightLight(false);
                    }

                };
                // The 500 ms delay lets the wrong highlight show alone before the correct answer
                // is marked. Replacing mcHandler and mcRunnable means onDestroyView cancels this
                // task if the view goes away first.
                mcHandler.postDelayed(mcRunnable, 500);
            }
        }
    }
    /**
     * The parameter shadows the field of the same name. Only the false case does anything: it
     * announces the correct text, highlights its view and asks for the explanation with false.
     */
    private void handleAfterHightLight(boolean correctAnswerSelected) {
        if (!correctAnswerSelected) {
            HomeActivity.talkBack(question,
            getString(R.string.correct_answer_is)
                            + currentQuestion.getCorrectAnswer());
            //If wrong answer selected, then highlight the correct answer
            correctAnswerTextView.setBackgroundResource(R.drawable.rounded_corner_correct_answer);
            correctAnswerTextView.setTextColor(getResources().getColor(R.color.white));
            showExplanation(correctAnswerSelected);
        }
    }
    /**
     * After the question is answered correctly or incorrectly, this function will get called to show
     * the question explanation.
     */
    public void showExplanation(boolean isCorrectAnswer) {
        // Delegates to the host, which decides how the explanation screen is shown.
        if (mListener != null) {
            mListener.showExplanationScreenMC(isCorrectAnswer);
        }
    }

    /**
     * Handle the Hint power up.
     */
    public boolean  executeHint() {
        // Returns true only on the first use, so the caller can tell whether a hint was consumed.
        if (!hintExecuted) {
            if (mListener != null) {
                mListener.playSoundMC(R.raw.hint);
            }
            // Set before greying, so a repeated call cannot grey further options.
            hintExecuted = true;
            //Randomize the wrong answer list, in order to determine where to first remove an option from
            Collections.shuffle(wrongAnswersList);
            //Only grey out 2 wrong answers
            for (int i=0; i < 2;i++) {
                // Needs at least two wrong views. With four answers and one correct there are
                // three, so the shuffle picks two of them at random; for example, [answer1,
                // answer3, answer4] shuffled to [answer4, answer1, answer3] greys answer4 and
                // answer1.
                TextView currAnswer = wrongAnswersList.get(i);
                currAnswer.setBackgroundResource(R.drawable.rounded_corner_not_answer);
                currAnswer.setTextColor(getResources().getColor(R.color.answer_choice_gray_text));
                // The greyed options can no longer be clicked or focused, and accessibility reads
                // them with the incorrect description.
                currAnswer.setClickable(false);
                currAnswer.setFocusable(false);
                currAnswer.setContentDescription(getString(R.string.incorrectDesc));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disables all four answer options.
     */
    public void handleImmediate() {
        //No longer allow the user to continue to choose options at this point.
        disableOptions();
    }

    /**
     * Disable the clickability for all 4 answer options.
     */
    public void disableOptions() {
        // Sets both clickable and enabled to false for all four views, matching the initial state
        // set in onCreateView.
        answer1.setClickable(false);
        answer1.setEnabled(false);
        answer2.setClickable(false);
        answer2.setEnabled(false);
        answer3.setClickable(false);
        answer3.setEnabled(false);
        answer4.setClickable(false);
        answer4.setEnabled(false);
    }

    /**
     * The question has expired, so do not allow the user to choose any of the answer options,
     * and show the explanation for the question.
     */
    public void handleOutOfTime() {
        //No longer allow the user to continue to choose options at this point.
        if (mListener != null) {
            //Update the score for an incorrect answer if the user did not answer question in time
            mListener.updateScore(false);
        }
        // The host is charged a wrong answer first; the returned total is not stored in
        // sessionTotalScore on this path.
        answer1.setClickable(false);
        answer1.setEnabled(false);
        answer2.setClickable(false);
        answer2.setEnabled(false);
        answer3.setClickable(false);
        answer3.setEnabled(false);
        answer4.setClickable(false);
        answer4.setEnabled(false);
        //Highlight the correct answer
        correctAnswerTextView.setBackgroundResource(R.drawable.rounded_corner_correct_answer);
        correctAnswerTextView.setTextColor(getResources().getColor(R.color.white));
        // Unlike a wrong click, there is no delay here: the correct answer is highlighted and the
        // explanation is requested at once with false.
        showExplanation(false);
    }
    /**
     * Forwards the uri to the host if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    /**
     * A click listener that asks the host for the next question whenever it is set on a view.
     */
    class NextQuestionListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.showNextQuestion();
            }
        }
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(hasMenu);
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so the host's question fetched here can still be
        // replaced by a CURRENT_QUESTION argument.
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            currentQuestion = mListener.getQuestionData();
        } catch (ClassCastException e) {
            // Rethrows the failed cast with a message naming the activity that does not implement
            // the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later callbacks, such as a pending animation end, then find no host and skip their host
        // calls.
        mListener = null;
    }
    public void cleanUpIfNeed() {

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void showNextQuestion();
        void showExplanationScreenMC(boolean isCorrectAnswerSelected);
        void playSoundMC(int soundId);
        void playCorrectAnswerSound();
        void playWrongAnswerSound();
        void startTimerMC();
        void stopQuestionTimer();
        QuestionData getQuestionData();
        /**
         * Returns the updated session total, which handleAnswerOptionSelected keeps.
         */
        int updateScore(boolean correctAnswer);

    }
    /**
     * Makes the given view INVISIBLE when the animation ends, so the layout keeps the view's
     * space.
     */
    public class HideAnswerOptionAnimationListener implements Animation.AnimationListener {

        TextView view;

        @Override
        public void onAnimationStart(Animation animation) {

        }

        public HideAnswerOptionAnimationListener(TextView view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //no-op
        }
    }
}
