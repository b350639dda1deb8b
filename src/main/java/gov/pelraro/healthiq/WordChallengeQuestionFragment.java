/*
 * Runs one word-spelling question: the answer is laid out as rows of blank drop tiles, its letters
 * as shuffled tiles below, and the player taps letters to fill the word from left to right.
 * onCreateView reads the question from the arguments and builds both tile sets through
 * setupDropContainers, setupDragContainers and setupCharsInContainers. It then chains view
 * animations that fade in the drop tiles, slide the letter tiles in from a bottom container and
 * fade in the give-up button, which starts the host's timer. Shared maps index drop tiles by
 * position and both tile kinds by letter, and tapping, the one-time hint, give-up and time-out all
 * read and prune them together. moveDragToDrop performs each letter's visual move, and the host
 * activity handles timing, sound, scoring and the explanation screen through
 * OnFragmentInteractionListener.
 */
package gov.pelraro.healthiq;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gov.pelraro.healthiq.dto.QuestionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * A {@link Fragment} subclass.
 * <p/>
 * Use the {@link WordChallengeQuestionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WordChallengeQuestionFragment extends Fragment {

    // the fragment initialization parameters, i.e. ARG_PARAM1
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled in onCreate from the keys written by newInstance; onCreateView reads the question
     * from other keys of the same argument bundle.
     */
    private String mParam1;
    private String mParam2;

    // FRAGMENT SPECIFIC CONTROLS
    private TextView question;
    /**
     * Holds the drop rows; setupDropContainers adds one horizontal LinearLayout here for each
     * wrapped line of the answer.
     */
    LinearLayout dropContainers;
    /**
     * Holds the hidden copies of the letter tiles that slide up into the drag rows during the
     * intro; each copy becomes visible only for its own slide and is hidden again when it lands.
     */
    RelativeLayout bottomAnimateContainer;

    LinearLayout firstRowDropContainers;
    LinearLayout secondRowDropContainers;
    /**
     * Holds the drag rows; setupDragContainers adds one horizontal LinearLayout here for each row
     * of shuffled letters.
     */
    LinearLayout dragContainers;
    LinearLayout firstRowDragContainers;
    LinearLayout secondRowDragContainers;

    /**
     * Starts disabled, is enabled only when its fade-in ends, and is disabled again by give-up,
     * time-out, handleImmediate and completion of the word.
     */
    Button giveUpButton;


    // Data Members---------------------------------------------------------------------------------
    // for tracking of which letters we need to complete the word challenge and drag/drop functionality

    // data that is passed in through the fragment---------------
    private QuestionData currentQuestion; // question

    String displayedQuestionOrderNum = "";
    private String challengeWord;
    /**
     * Uppercased answer with every space removed; currentFillPosition indexes into it, and the tap
     * handler compares the tapped letter with its character at that index.
     */
    String wordChallengeWIthNoSpaces;

    private int totalNumberOfQuestions;
    private int maxPoints;

    /**
     * Last value returned by the host's updateScoreWCQuestion, set with true when the word is
     * completed and with false on give-up or time-out.
     */
    int sessionTotalScore;

    // - host info -
    int questionHostResource;
    /**
     * Null when the host activity does not implement the interface and after onDetach; every call
     * made through it in this class sits behind a null check.
     */
    protected OnFragmentInteractionListener mListener;

    /**
     * Screen density scale factor; a value of 1.5 or lower selects the smaller tile, gap and text
     * sizes in setupCharsInContainers.
     */
    double density;

    // drop tiles by their index in the word (spaces not counted)
    private HashMap<Integer, TextView> correctDropTargetViews = new HashMap<>();

    // drop and drag tiles grouped by the letter they hold
    private HashMap<String, ArrayList<TextView>> characterDropTargetMap = new HashMap<>();
    /**
     * Both letter maps list their tiles in creation order and lose a tile each time that letter is
     * placed, so they hold only unplaced tiles; the hint takes the first drag tile of a letter,
     * and give-up pairs each leftover drag tile with the first free drop tile of its letter.
     */
    private HashMap<String, ArrayList<TextView>> characterDragTargetMap = new HashMap<>();

    /**
     * One list per drop row, never pruned, so that completing the word can recolour every drop
     * tile.
     */
    ArrayList<ArrayList<TextView>> dropTextViewsList = new ArrayList<>();
    /**
     * One list per drag row, pruned as tiles are placed, so it holds the tiles that give-up still
     * has to move and that handleImmediate has to disable.
     */
    ArrayList<ArrayList<TextView>> dragTextViewsList = new ArrayList<>();
    /**
     * Rows of bottom-container copies built alongside dragTextViewsList, in the same order; during
     * the intro the nth copy of row k slides onto the nth tile of row k.
     */
    ArrayList<ArrayList<TextView>> hiddenDragTextViewsList = new ArrayList<>();

    ArrayList<TextView> shuffledDragViewsList = new ArrayList<>();
    /**
     * Letters placed so far, in word order, read back to screen-reader users as progress.
     */
    ArrayList<String> finishedLetters = new ArrayList<>();
    /**
     * Index in the spaceless answer of the next letter to place; it starts at 0, tap and hint
     * advance it, and it is not advanced past the last letter.
     */
    int currentFillPosition = 0;
    /**
     * Set by animateEmptyTiles when some row still has tiles after the current round; once set it
     * stays set, so every later fade round is followed by another call until a round finds no tile
     * left.
     */
    boolean hasMoreChars = false;

    /**
     * Lets executeHint run at most once for this question.
     */
    private boolean hintExecuted;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WordChallengeQuestionFragment.
     */
    public static WordChallengeQuestionFragment newInstance(String param1, String param2) {
        WordChallengeQuestionFragment fragment = new WordChallengeQuestionFragment();
        Bundle args = new Bundle();
        // These two keys are the ones read back in onCreate; the question data itself is read
        // under other keys in onCreateView.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public WordChallengeQuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when setArguments was never called; both params then stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Cached here because setupCharsInContainers, called further down in this method, picks
        // tile sizes from it.
        density = getResources().getDisplayMetrics().density;
        // get data that activity passed in
        if (bundle != null) {
            // currentQuestion is used below without a null check, so the arguments must carry
            // CURRENT_QUESTION.
            currentQuestion = bundle.getParcelable("CURRENT_QUESTION");
            displayedQuestionOrderNum = bundle.getString("QUESTION_ORDER_NUM");
            // Bundle returns null for a missing string key and 0 for a missing int key, so absent
            // values stay empty instead of failing.
            totalNumberOfQuestions = bundle.getInt("TOTAL_QUESTIONS_COUNT");

            maxPoints = bundle.getInt("MAX_POINTS");
            // A drawable resource id, handed straight to setImageResource below.
            questionHostResource = bundle.getInt("QUESTION_HOST");
        }

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_word_challenge, container, false);

        //host ---
        hostImageQuestion = (ImageView) rootView.findViewById(R.id.hostImageQuestion);
        hostImageQuestion.setImageResource(questionHostResource);

        // question text and tile containers
        question = (TextView) rootView.findViewById(R.id.questionText);
        dropContainers = (LinearLayout) rootView.findViewById(R.id.dropContainers);
        bottomAnimateContainer = (RelativeLayout) rootView.findViewById(R.id.bottomAnimateContainer);
        dragContainers = (LinearLayout) rootView.findViewById(R.id.dragContainers);

        // grab the word challenge
        String wordChallenge = currentQuestion.getAnswers().get(0).trim().toUpperCase();
        // Example: an answer of " heart attack" becomes "HEART ATTACK" and then "HEARTATTACK";
        // trim drops only the outer spaces, and the inner ones become gaps in the drop rows but
        // are not counted as tile positions.
        wordChallengeWIthNoSpaces = wordChallenge.replace(" ", "");
        setupCharIndexMap(wordChallenge);

        question.setText(currentQuestion.getQuestion());

        // -- setup give up button
        giveUpButton = (Button) rootView.findViewById(R.id.giveUpButton);
        giveUpButton.setOnClickListener(new GiveUpButtonClickListener());
        // Stays disabled through the intro animation; animateGiveUpButton enables it once its
        // fade-in ends.
        giveUpButton.setEnabled(false);

        // --------------- WORD CHALLENGE SPECIFIC ---------------------
        setupDropContainers(wordChallenge);
        // Every tile built here starts invisible; the animation chain started below is what
        // reveals them.
        setupDragContainers(wordChallenge);

        // Starts the intro chain: drop tile fades, then drag tile slides, then the give-up fade,
        // which in turn starts the host's timer.
        animateDropContainers();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void animateDropContainers()
    {
        // One iterator per drop row, so each round of animateEmptyTiles reveals the next tile of
        // every row at once, column by column. Example: rows "HEART" and "ATTACK" show H and A
        // together first, and the sixth round shows only the final K.
        List<Iterator<TextView>> iteratorList = new ArrayList<>();
        for (ArrayList<TextView> textViewList  : dropTextViewsList  )
        {
            iteratorList.add(textViewList.iterator());
        }

        animateEmptyTiles(iteratorList);
    }

    private void animateEmptyTiles(final List<Iterator<TextView>> iteratorList)
    {
        // Collects at most one tile from each row for this round; rows that have run out add
        // nothing.
        ArrayList<TextView> argTextViews = new ArrayList<TextView>();
        for (int i = 0; i < iteratorList.size(); i++)
        {
            Iterator<TextView> iterator = iteratorList.get(i);
            if ( iterator.hasNext())
            {
                argTextViews.add(iterator.next());
                if ( iterator.hasNext() )
                {
                    // Checked after taking the tile, so the flag means this row still has a tile
                    // for a later round.
                    hasMoreChars = true;
                }
            }
        }

        // One Animation instance is started on every tile of the round, and the listener set on it
        // below drives the next round.
        final Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_word_challenge);
        // A round that finds no tile left ends the fade phase and hands over to the drag tile
        // slides.
        if ( argTextViews.size() > 0 )
        {
            for (TextView textView : argTextViews)
            {
                textView.setVisibility(View.VISIBLE);
                textView.startAnimation(fadeAnimation);
            }

            fadeAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if ( hasMoreChars )
                    {
                        // The next round is started from the animation callback, so the rows
                        // advance one fade at a time instead of all at once.
                        animateEmptyTiles(iteratorList);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
        }
        else // done
        {
            // Reached only after every drop row's iterator is exhausted.
            animateDragTiles();
        }
    }

    private void animateDragTiles()
    {
        // Iterators over the two parallel row lists; they advance together, one row per call to
        // animateDragList.
        Iterator<ArrayList<TextView>> hiddenTVListIter = hiddenDragTextViewsList.iterator();
        Iterator<ArrayList<TextView>> dragTVListIter = dragTextViewsList.iterator();

        animateDragList(hiddenTVListIter, dragTVListIter);
    }

    private void animateDragList(final Iterator<ArrayList<TextView>> hiddenDragTVListIter, final Iterator<ArrayList<TextView>> dragTVListIter)
    {
        // Calls next without checking hasNext; setupDragContainers adds at least one row, and
        // later calls come only after hasNext returned true on the hidden-copy iterator.
        ArrayList<TextView> hiddenArrayList = hiddenDragTVListIter.next();
        ArrayList<TextView> mainArrayList = dragTVListIter.next();

        Iterator<TextView> hiddenMainTextViewIter = hiddenArrayList.iterator();
        Iterator<TextView> mainContainerTextViewIter = mainArrayList.iterator();

        // The bottom-container iterator is passed as the first parameter and the drag-row iterator
        // as the second, so inside animateEachDragRow the first parameter yields the copies that
        // move and the second yields their destinations.
        animateEachDragRow(hiddenMainTextViewIter, mainContainerTextViewIter, hiddenDragTVListIter, dragTVListIter);
    }

    private void animateEachDragRow(final Iterator<TextView> bottomContaintersIter,
                                    final Iterator<TextView> hiddenMainContainersIter,
                                    final Iterator<ArrayList<TextView>> hiddenDragTVListIter,
                                    final Iterator<ArrayList<TextView>> dragTVListIter)
    {
        // start is the bottom-container copy that moves; end is the real drag tile it lands on.
        final TextView start = bottomContaintersIter.next();
        final TextView end = hiddenMainContainersIter.next();

        start.setVisibility(View.VISIBLE);

        // Screen coordinates are used because the two views sit in different parents; their
        // difference is the translation needed. Example: start at (100, 1500) and end at (40,
        // 1200) gives a move of (-60, -300).
        int startLocation[] = {0, 0};
        int endLocation[] = {0, 0};
        start.getLocationOnScreen(startLocation);
        end.getLocationOnScreen(endLocation);

        TranslateAnimation translateAnimation  = new TranslateAnimation(0, endLocation[0] - startLocation[0], 0, endLocation[1] - startLocation[1]);
        // 100 ms per tile, and the tiles slide one after another, so a 10-letter word takes about
        // a second.
        translateAnimation.setDuration(100);
        start.startAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // play the card sound
                if ( mListener != null )
                {
                    mListener.playSoundWC(R.raw.draw_card);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // A view animation only draws the copy displaced and never changes its layout
                // position, so at the end the copy is hidden and the real tile is shown in its
                // place.
                start.setVisibility(View.INVISIBLE);
                end.setVisibility(View.VISIBLE);

                // Order of the chain: the next tile of this row, then the first tile of the next
                // row, then the give-up button after the last row.
                if ( bottomContaintersIter.hasNext() )
                {
                    animateEachDragRow(bottomContaintersIter, hiddenMainContainersIter, hiddenDragTVListIter, dragTVListIter);
                }
                else if ( hiddenDragTVListIter.hasNext() )
                {
                    animateDragList(hiddenDragTVListIter, dragTVListIter);
                }
                else
                {
                    animateGiveUpButton();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    private void animateGiveUpButton()
    {
        // Made visible at zero alpha so the fade to 1.0 over 150 ms starts from fully transparent.
        giveUpButton.setVisibility(View.VISIBLE);
        giveUpButton.setAlpha(0.0f);
        giveUpButton.animate().alpha(1.0f).setDuration(150).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Enabled only after the fade, so give-up cannot be pressed before the question
                // timer has started.
                giveUpButton.setEnabled(true);
                // call parent method
                if ( mListener != null )
                {
                    // The host's question timer starts here, after the whole intro has played.
                    mListener.startTimerWC();
                }

                // Moves screen-reader focus to the question text once the tiles are ready.
                question.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
    }

    // removes the click handlers of the drag tiles and the give up button
    public void handleImmediate()
    {
        // remove drag tile click handlers
        Iterator<ArrayList<TextView>> iter = dragTextViewsList.iterator();
        // Reaches only tiles still listed in dragTextViewsList; tiles already placed lost their
        // listener when they were moved.
        while (iter.hasNext())
        {
            ArrayList<TextView> mainArrayList = iter.next();
            for (TextView textView : mainArrayList)
            {
                // no longer on tap for each
                textView.setOnClickListener(null);
            }
        }

        giveUpButton.setOnClickListener(null);
        giveUpButton.setEnabled(false);
    }

    // when the timer runs out, disable the give up button and move the remaining tiles to their places
    public void handleOutOfTime()
    {
        // Disables give-up before the reveal so the player cannot trigger a second, overlapping
        // reveal.
        giveUpButton.setOnClickListener(null);
        giveUpButton.setEnabled(false);

        // Besides moving the tiles, this stops the timer, records the question as missed and shows
        // the explanation screen.
        moveRemainingTargetsToCorrectPlaces();

    }

    private void setupDropContainers(String wordChallenge)
    {
        // Splits on single spaces; the words are then packed into display lines of at most 8
        // characters, counting the joining spaces.
        String[] challengeArray = wordChallenge.split(" ");
        ArrayList<String> displayCharacterList = new ArrayList<>();

        String currentWord = "";
        boolean showExtraRightMargin = false;
        for (int i = 0; i < challengeArray.length; i++)
        {
            // A word joins the current line only if the line, one space and the word fit in 8
            // characters. Example: "HEART ATTACK" gives "HEART", then 5 + 1 + 6 = 12 > 8, so
            // "ATTACK" starts a new line.
            if ( currentWord.length() + 1 + challengeArray[i].length() <= 8 )
            {
                if ( !currentWord.isEmpty() )
                {
                    currentWord += " " + challengeArray[i];
                }
                else
                {
                    currentWord = challengeArray[i];
                }
            }
            else
            {
                // The current line is empty only when the very first word already fails the check,
                // for example a word of 8 or more letters; no empty line is added then.
                if ( !currentWord.isEmpty() )
                {
                    displayCharacterList.add(currentWord);
                    // Lines joined from several words stay within 8 characters, so this can only
                    // be a single word of 10 or more letters; one such line switches every drop
                    // row to the smaller tile size.
                    if ( currentWord.length() > 9 )
                    {
                        showExtraRightMargin = true;
                    }
                }

                currentWord = challengeArray[i];
            }
        }

        // The last line is still pending when the loop ends, so it is checked and added here.
        if ( currentWord.length() > 9 )
        {
            showExtraRightMargin = true;
        }

        displayCharacterList.add(currentWord);

        // 3 dp top margin, applied only to rows after the first.
        int rowTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Running count of letters already laid out, so each drop tile gets its index in the
        // spaceless answer.
        int correctArrayIndex = 0;

        for (int i = 0; i < displayCharacterList.size(); i++)
        {
            LinearLayout dropCharLinearLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams dropLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if ( i != 0 )
            {
                dropLinearLayoutParams.setMargins(0, rowTopMargin, 0, 0);
            }

            dropCharLinearLayout.setLayoutParams(dropLinearLayoutParams);
            dropCharLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Lets tiles that animations draw outside the row's bounds show without being cut off
            // at the row's edges.
            dropCharLinearLayout.setClipChildren(false);

            String displayCharacters = displayCharacterList.get(i);
            char [] character = displayCharacters.toCharArray();

            // The row is added to the screen before it is filled; setupCharsInContainers adds the
            // tiles to it.
            dropContainers.addView(dropCharLinearLayout);
            // false makes these drop tiles, and the resizeable flag selects the 36 dp or 29 dp
            // sizes (32 dp or 21 dp at low density).
            setupCharsInContainers(character, dropCharLinearLayout, false, correctArrayIndex, true, true, showExtraRightMargin);

            // Advances by letters only. Example: "HEART" takes indexes 0 to 4, so the "ATTACK" row
            // starts at index 5 and ends at 10.
            correctArrayIndex += displayCharacters.replace(" ", "").length();
        }
    }

    private void setupDragContainers(String wordChallenge)
    {
        String noSpace = wordChallenge.replaceAll(" ", "");
        char [] answerWord = noSpace.toCharArray();
        char [] shuffledWord = noSpace.toCharArray();
        // Letter tiles never show spaces, so a multi-word answer is shuffled as one string of
        // letters.
        shuffleArray(shuffledWord);

        // Reshuffling until the order differs from the answer means the tiles never show the
        // solution already in order, unless every order is the answer, as for "A" or "OO".
        while (Arrays.equals(answerWord, shuffledWord) && !noSpace.matches("(.)\\1*") )
        {
            // Every shuffle is independent, so the loop ends as soon as one order differs from the
            // answer.
            shuffleArray(shuffledWord);
        }

        // single row render - words of up to 7 characters
        if ( shuffledWord.length <= 7 )
        {
            // Up to 7 letters fit on one row, built with the full-size 40 dp tiles (35 dp at low
            // density).
            LinearLayout dragCharLinearLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams singleDragLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dragCharLinearLayout.setLayoutParams(singleDragLayoutParams);
            dragCharLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            dragCharLinearLayout.setClipChildren(false);
            dragContainers.addView(dragCharLinearLayout);
            setupCharsInContainers(shuffledWord, dragCharLinearLayout, true, -1, true, false, false);
            // Returns so that the multi-row layout below is used only for 8 or more letters.
            return;
        }

        int rowTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        // Words longer than 16 letters switch every drag row to 32 dp tiles (25 dp at low
        // density).
        final boolean showExtraRightMargin = (shuffledWord.length > 16);

        int charactersPerRow = shuffledWord.length;
        // Up to 18 letters are split into two rows, with the extra letter on the first row when
        // the count is odd; longer words use 9 per row. Example: 11 letters give rows of 6 and 5,
        // and 20 letters give 9, 9 and 2.
        if ( charactersPerRow <= 18 )
        {
            if ( charactersPerRow % 2 == 0 )
            {
                charactersPerRow = charactersPerRow / 2;
            }
            else
            {
                charactersPerRow = charactersPerRow / 2 + 1;
            }
        }
        else
        {
            charactersPerRow = 9;
        }

        ArrayList<Character> shuffledRowCharacterArray = new ArrayList<>();
        for (int i = 0; i < shuffledWord.length; i++) {

            shuffledRowCharacterArray.add(shuffledWord[i]);
            // A row is flushed when it is full or the last letter is reached. Example: with 11
            // letters and 6 per row, i = 5 flushes six letters and i = 10 flushes the remaining
            // five.
            if ( (i+1) % charactersPerRow == 0 || i == shuffledWord.length - 1 ) // row is full or last character - render the row
            {
                LinearLayout dragCharLinearLayout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams dragLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                if ( i != 0 )
                {
                    dragLinearLayoutParams.setMargins(0, rowTopMargin, 0, 0);
                }

                dragCharLinearLayout.setLayoutParams(dragLinearLayoutParams);
                dragCharLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                dragCharLinearLayout.setClipChildren(false);

                // Copies the boxed row characters into the char array that setupCharsInContainers
                // expects.
                char [] charArray = new char[shuffledRowCharacterArray.size()];
                for (int j = 0; j < shuffledRowCharacterArray.size(); j++)
                {
                    charArray[j] = shuffledRowCharacterArray.get(j);
                }

                dragContainers.addView(dragCharLinearLayout);
                setupCharsInContainers(charArray, dragCharLinearLayout, true, -1, true, false, showExtraRightMargin);
                // A fresh list for the next row, since the one just flushed has been copied.
                shuffledRowCharacterArray = new ArrayList<>();
            }
        }
    }
    ImageView hostImageQuestion;

    private void shuffleArray(char wordChallengeArray[])
    {
        // Fisher-Yates shuffle in place: each position, from the end down, swaps with a random
        // index from 0 to itself, so every order of the letters can come out.
        Random rnd = new Random();
        for (int i = wordChallengeArray.length - 1; i > 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            char a = wordChallengeArray[index];
            wordChallengeArray[index] = wordChallengeArray[i];
            wordChallengeArray[i] = a;
        }
    }

    private void setupCharsInContainers(char [] characterArray,
                                        LinearLayout yLinearLayout,
                                        boolean isDrag,
                                        int correctArrayIndex,
                                        boolean isSmallTile,
                                        boolean isResizeableDimensions,
                                        boolean hasExtraRightMargin)
    {
        // tile width and tile height in pixels; a gap between words is one tile wide
        int tileWidth;
        int tileHeight;
        int spacing;

        // Tiles built in this call are gathered per kind and appended as one entry to the matching
        // list of rows at the end, so each call adds exactly one row.
        ArrayList<TextView> dragTextViewsInRow = new ArrayList<>();
        ArrayList<TextView> hiddenTextViewsInRow = new ArrayList<>();
        ArrayList<TextView> dropTextViewInRow = new ArrayList<>();
        // Counts letters only, so the first letter of the row gets no left margin, while a letter
        // just after a word gap still does.
        int currentTileCount = 0;

        // Drop rows use the resizeable sizes and drag rows the others; the extra-margin flag picks
        // the smaller tiles within either set.
        if ( isResizeableDimensions )
        {
            if ( hasExtraRightMargin )
            {
                tileWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
                tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
                spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                // Densities of 1.5 or lower get smaller tiles and gaps than the general case.
                if (density <= 1.5 )
                {
                    tileWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, getResources().getDisplayMetrics());
                    tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, getResources().getDisplayMetrics());
                    spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                }
            }
            else
            {
                tileWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
                tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
                spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                if (density <= 1.5 )
                {
                    tileWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                    tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                    spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                }
            }
        }
        else if ( hasExtraRightMargin )
        {
            // Drag rows of more than 16 letters.
            tileWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            if (density <= 1.5 )
            {
                tileWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics());
            }
        }
        else
        {
            // Drag rows of up to 16 letters.
            tileWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            if (density <= 1.5 )
            {
                tileWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
                tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getResources().getDisplayMetrics());
                spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3, getResources().getDisplayMetrics());
            }
        }

        for (int j = 0; j < characterArray.length; j++)
        {
            String letter = Character.toString(characterArray[j]);

            // A space becomes a blank, tile-sized gap that enters no map or row list and takes no
            // tile position.
            if ( letter.equals(" ") ) // space character
            {
                TextView wideGap = new TextView(getActivity());
                wideGap.setWidth(tileWidth);
                wideGap.setHeight(tileHeight);

                yLinearLayout.addView(wideGap);

            }
            else
            {
                TextView letterTextView = new TextView(getActivity());
                letterTextView.setWidth(tileWidth);
                letterTextView.setHeight(tileHeight);
                // Text size follows the same choice as the tile size: 20 sp on the smaller tiles
                // and 25 sp otherwise, reduced again below at low density.
                if ( hasExtraRightMargin )
                {
                    letterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
                else
                {
                    letterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                }

                if (density <= 1.5 )
                {
                    if ( hasExtraRightMargin )
                    {
                        letterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    }
                    else
                    {
                        letterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                    }
                }

                // Every tile starts hidden; the intro animations reveal them.
                letterTextView.setVisibility(View.INVISIBLE);

                // Only letter tiles show their letter; drop tiles keep it in a tag alone, so the
                // answer is not displayed.
                if (isDrag)
                {
                    letterTextView.setText(letter);
                    letterTextView.setContentDescription(letter.toLowerCase());
                }

                // The tap handler, the hint and the reveal all read the letter from this tag.
                letterTextView.setTag(R.id.WORD_CHAR, letter);
                letterTextView.setGravity(Gravity.CENTER);
                if ( isDrag )
                {
                    letterTextView.setBackgroundResource(R.drawable.rounded_corner_word_challenge_drag);
                }
                else
                {
                    letterTextView.setBackgroundResource(R.drawable.rounded_corner_word_challenge_drop);
                }

                // add a space between characters
                if (currentTileCount > 0)
                {
                    // The gap is set as a left margin, and the params are set before addView so
                    // the row uses them; the first letter keeps the default params.
                    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutparams.setMargins(spacing, 0, 0, 0);
                    letterTextView.setLayoutParams(layoutparams);
                }

                if (isDrag)
                {
                    letterTextView.setOnClickListener(new DragContainerOnClickListener());

                    shuffledDragViewsList.add(letterTextView);

                    // Groups this tile with the other tiles of the same letter, creating the list
                    // on the first occurrence.
                    ArrayList<TextView> characterTargetList = characterDragTargetMap.get(letter);
                    if ( characterTargetList != null )
                    {
                        characterTargetList.add(letterTextView);
                    }
                    else
                    {
                        characterTargetList = new ArrayList<>();
                        characterTargetList.add(letterTextView);
                        characterDragTargetMap.put(letter, characterTargetList);
                    }

                    // tile that slides in from the bottom container to this tile's place
                    TextView hiddenDragTile = new TextView(getActivity());
                    // The hidden copy always uses the full text size; only its width and height
                    // follow the row's tile size.
                    hiddenDragTile.setWidth(tileWidth);
                    hiddenDragTile.setHeight(tileHeight);
                    hiddenDragTile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);

                    if ( density <= 1.5 )
                    {
                        hiddenDragTile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                    }

                    // The copy carries only a plain tag, not the WORD_CHAR tag, so if this
                    // listener is reached the tap handler reads null and returns at its null
                    // check.
                    hiddenDragTile.setOnClickListener(new DragContainerOnClickListener());

                    hiddenDragTile.setVisibility(View.INVISIBLE);
                    hiddenDragTile.setText(letter);
                    hiddenDragTile.setTag(letter);
                    hiddenDragTile.setGravity(Gravity.CENTER);
                    hiddenDragTile.setBackgroundResource(R.drawable.rounded_corner_word_challenge_drag);
                    // With no layout rules set, RelativeLayout places every copy at its top-left
                    // corner, so each slide starts from the same spot.
                    bottomAnimateContainer.addView(hiddenDragTile);
                    hiddenTextViewsInRow.add(hiddenDragTile);
                }

                yLinearLayout.addView(letterTextView);

                if ( !isDrag )
                {
                    // Drop tiles are keyed by their index in the spaceless answer, and the same
                    // index is kept in a tag so a tile can be matched to a position later.
                    correctDropTargetViews.put(correctArrayIndex, letterTextView);
                    letterTextView.setTag(R.id.WORD_CHAR_INDEX, correctArrayIndex);
                    ArrayList<TextView> characterTargetList = characterDropTargetMap.get(letter);
                    if ( characterTargetList != null )
                    {
                        characterTargetList.add(letterTextView);
                    }
                    else
                    {
                        characterTargetList = new ArrayList<>();
                        characterTargetList.add(letterTextView);
                        characterDropTargetMap.put(letter, characterTargetList);
                    }

                    // Moves on only for letters, so the spaces of the row do not take an index.
                    correctArrayIndex = correctArrayIndex + 1;
                }

                if ( !isDrag )
                {
                    dropTextViewInRow.add(letterTextView);
                }
                else
                {
                    dragTextViewsInRow.add(letterTextView);
                }

                currentTileCount = currentTileCount + 1;
            }
        }

        // The row of bottom-container copies is appended together with its drag row, keeping the
        // two lists in step.
        if ( isDrag  )
        {
            dragTextViewsList.add(dragTextViewsInRow);
            hiddenDragTextViewsList.add(hiddenTextViewsInRow);
        }
        else
        {
            dropTextViewsList.add(dropTextViewInRow);
        }
    }

    private void handleCorrectAnswer(boolean answeredOnTime)
    {
        if ( mListener != null )
        {
            mListener.playCorrectAnswerSoundWCQuestion();
            // Records the question as answered correctly and keeps the host's returned score.
            sessionTotalScore = mListener.updateScoreWCQuestion(true);
        }
    }

    public void showExplanation(boolean answeredOnTime)
    {
        if ( mListener != null )
        {
            // Opens the host's explanation screen.
            mListener.showExplanationScreenWC(answeredOnTime);
        }
    }

    private boolean dropEventNotHandled(DragEvent dragEvent){
        // True when the drop was not accepted; DragEvent reports this result in its drag-ended
        // event.
        return !dragEvent.getResult();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            // Forwards the Uri to the host when it implements the interface.
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface is accepted; mListener then stays null
            // and the calls through it are skipped.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // the listener is optional
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so that no callback reaches an activity the fragment is no longer attached to.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release references

        correctDropTargetViews = null;
        // Drops the references to the tile maps and lists once the view is gone.
        characterDropTargetMap = null;
        characterDragTargetMap = null;
        shuffledDragViewsList = null;
        finishedLetters = null;

        dropContainers = null;
        firstRowDropContainers = null;
        secondRowDropContainers = null;
        dragContainers = null;
        firstRowDragContainers = null;
        secondRowDragContainers = null;
    }

    ////////////////////////////////////////////////
    // - CUSTOM LISTENERS

    private class GiveUpButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (mListener != null)
            {
                mListener.playSoundWC(R.raw.incorrect_answer);
            }

            // Disabled before the reveal so a second tap cannot start it again.
            giveUpButton.setClickable(false);
            giveUpButton.setEnabled(false);
            moveRemainingTargetsToCorrectPlaces();

            // Announces through the screen reader that the answer was wrong and what the correct
            // answer is.
            HomeActivity.talkBack(question, getString(R.string.wrong_answer_correct_answer_is) + currentQuestion.getCorrectAnswer());
        }
    }


    // executes when the drag tile is clicked on -
    private class DragContainerOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Bottom-container copies have no WORD_CHAR tag, so letter is null for them.
            String letter = (String)v.getTag(R.id.WORD_CHAR);
            final TextView dragTextView = (TextView)v;
            // The letter the next blank position needs; Character.toString never returns null, so
            // only the tag can fail the check below.
            String correctAnswer = Character.toString(wordChallengeWIthNoSpaces.charAt(currentFillPosition));

            if ( letter == null || correctAnswer == null )
            {
                return;
            }

            // Letters are compared, not tiles, so any tile carrying the needed letter is accepted.
            // Example: for "ATTACK" at index 1, either T tile is accepted.
            if ( letter.equals(correctAnswer) ) // correct answer
            {
                finishedLetters.add(letter);

                if (mListener != null)
                {
                    mListener.playSoundWC(R.raw.correctletter);
                }

                // Builds the spoken progress string, for example "H E A " after three correct
                // letters.
                String joinedchars = "";
                Iterator<String> iterator = finishedLetters.iterator();
                while (iterator.hasNext())
                {
                    joinedchars = joinedchars + iterator.next() + " ";
                }

                final TextView dropTextView = correctDropTargetViews.get(currentFillPosition);

                // Cleared at once so that a second tap during the 300 ms move does nothing.
                v.setOnClickListener(null); // remove on tap
                // The last letter completes the word: the timer stops, give-up is disabled, and
                // the move's end handles scoring and recolouring.
                if ( currentFillPosition == wordChallengeWIthNoSpaces.length() - 1 )
                {
                    if (mListener != null)
                    {
                        mListener.stopQuestionTimerWCQuestion();
                    }

                    giveUpButton.setClickable(false);
                    giveUpButton.setEnabled(false);
                    moveDragToDrop(dragTextView, dropTextView, true);

                    // The completing drop tile announces the full correct answer.
                    dropTextView.setContentDescription(getString(R.string.correct_answer) + currentQuestion.getCorrectAnswer());
                    dropTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
                else
                {
                    HomeActivity.talkBack(dropTextView, getString(R.string.correct_letter));
                    dropTextView.setContentDescription(getString(R.string.letters_completed) + joinedchars);
                    dropTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                    // Removes the drop tile at this position from its letter's list so the reveal
                    // can never send another tile there.
                    ArrayList<TextView> dropTileTviews = characterDropTargetMap.get(letter);
                    Iterator<TextView> dropTileTextViewIter = dropTileTviews.iterator();
                    while ( dropTileTextViewIter.hasNext() )
                    {
                        TextView textView = dropTileTextViewIter.next();
                        int pos = (int)textView.getTag(R.id.WORD_CHAR_INDEX);
                        if ( pos == currentFillPosition )
                        {
                            dropTileTextViewIter.remove();
                        }
                    }

                    // Removes the placed tile from its row so the reveal and handleImmediate skip
                    // it.
                    Iterator<ArrayList<TextView>> iter = dragTextViewsList.iterator();
                    while (iter.hasNext())
                    {
                        ArrayList<TextView> arrayList = iter.next();
                        if ( arrayList.contains(dragTextView))
                        {
                            arrayList.remove(dragTextView);
                        }
                    }

                    // Keeps the per-letter drag list in step with the rows, which the hint relies
                    // on when it takes the first tile of a letter.
                    ArrayList<TextView> characterArrayTextViews = characterDragTargetMap.get(letter);
                    characterArrayTextViews.remove(dragTextView);

                    moveDragToDrop(dragTextView, dropTextView, false);
                    // Advanced after the move has started; the move itself does not read the
                    // position.
                    currentFillPosition++; // success
                }
            }
            else
            {
                if ( mListener != null )
                {
                    mListener.playSoundWC(R.raw.incorrect_answer);
                }

                // A wrong letter shows the wrong background until the shake ends, and then the
                // normal background returns.
                dragTextView.setBackgroundResource(R.drawable.rounded_corner_word_challenge_wrong);

                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_wobble);

                HomeActivity.talkBack(dragTextView, getString(R.string.wrong_letter));

                shake.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        dragTextView.setBackgroundResource(R.drawable.rounded_corner_word_challenge_drag);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });

                dragTextView.startAnimation(shake);
            }
        }
    }

    // fills in the next two letters, once per question
    public boolean executeHint()
    {
        // A second call returns false and changes nothing.
        if ( hintExecuted )
        {
            return false;
        }

        if (mListener != null)
        {
            mListener.playSoundWC(R.raw.hint);
        }

        hintExecuted = true;

        ArrayList<String> completedWordList = new ArrayList<>();

        // The hint reads the needed letter from the drop tile's own tag, not from the answer
        // string.
        final TextView dropTextView = correctDropTargetViews.get(currentFillPosition);
        String firstHint = (String)dropTextView.getTag(R.id.WORD_CHAR);
        finishedLetters.add(firstHint);
        completedWordList.add(firstHint);

        // The letter lists lose one tile per placed letter on both sides, so the unplaced tiles of
        // a letter match the blank positions that still need it, and the first unplaced one is
        // used.
        ArrayList<TextView> firstDragTVList = characterDragTargetMap.get(firstHint);
        TextView firstDragTextView = firstDragTVList.get(0);
        firstDragTVList.remove(0);

        // If the first hinted letter is the last one, the word is complete and no second letter is
        // given.
        if ( currentFillPosition == wordChallengeWIthNoSpaces.length() - 1 )
        {
            moveDragToDrop(firstDragTextView, dropTextView, true);
            handleAccessibiltyHint(completedWordList);
            return true;
        }
        else
        {
            // Same pruning as the tap handler, so the reveal skips this position and this tile.
            ArrayList<TextView> dropTileTviews = characterDropTargetMap.get(firstHint);
            Iterator<TextView> dropTileTextViewIter = dropTileTviews.iterator();
            while ( dropTileTextViewIter.hasNext() )
            {
                TextView textView = dropTileTextViewIter.next();
                int pos = (int)textView.getTag(R.id.WORD_CHAR_INDEX);
                if ( pos == currentFillPosition )
                {
                    dropTileTextViewIter.remove();
                }
            }

            Iterator<ArrayList<TextView>> dragRowIter = dragTextViewsList.iterator();
            while (dragRowIter.hasNext())
            {
                ArrayList<TextView> arrayList = dragRowIter.next();
                if ( arrayList.contains(firstDragTextView))
                {
                    arrayList.remove(firstDragTextView);
                }
            }

            moveDragToDrop(firstDragTextView, dropTextView, false);
            currentFillPosition++;
        }

        // The second letter is taken at the advanced position. Example: "HEART" at index 3 places
        // R, moves to index 4, and then places T as the completing letter.
        final TextView dropTextView2 = correctDropTargetViews.get(currentFillPosition);
        String secondHint = (String)dropTextView2.getTag(R.id.WORD_CHAR);
        finishedLetters.add(secondHint);
        completedWordList.add(secondHint);

        ArrayList<TextView> secondDragTVList = characterDragTargetMap.get(secondHint);
        TextView secondDragTextView = secondDragTVList.get(0);
        secondDragTVList.remove(0);

        if ( currentFillPosition == wordChallengeWIthNoSpaces.length() - 1 )
        {
            moveDragToDrop(secondDragTextView, dropTextView2, true);
            handleAccessibiltyHint(completedWordList);
            return true;
        }
        else
        {
            ArrayList<TextView> dropTileTviews = characterDropTargetMap.get(secondHint);
            Iterator<TextView> dropTileTextViewIter = dropTileTviews.iterator();
            while ( dropTileTextViewIter.hasNext() )
            {
                TextView textView = dropTileTextViewIter.next();
                int pos = (int)textView.getTag(R.id.WORD_CHAR_INDEX);
                if ( pos == currentFillPosition )
                {
                    dropTileTextViewIter.remove();
                }
            }

            Iterator<ArrayList<TextView>> dragRowIter = dragTextViewsList.iterator();
            while (dragRowIter.hasNext())
            {
                ArrayList<TextView> arrayList = dragRowIter.next();
                if ( arrayList.contains(secondDragTextView))
                {
                    arrayList.remove(secondDragTextView);
                }
            }

            moveDragToDrop(secondDragTextView, dropTextView2, false);
            currentFillPosition++;
        }

        // Reached only when neither hinted letter completed the word.
        handleAccessibiltyHint(completedWordList);
        return true;
    }

    private void handleAccessibiltyHint(ArrayList<String> completedWordList)
    {
        // The spoken message is the hint text, the count of hinted letters and the progress text,
        // followed by each hinted letter.
        String message = getString(R.string.hint)+ completedWordList.size() + getString(R.string.letters_completed) + " . " + getString(R.string.letters_completed);
        Iterator<String> iter = completedWordList.iterator();
        while ( iter.hasNext() )
        {
            message = message + iter.next() + " ";
        }

        // Announced from the question view, the same view used for other whole-question messages.
        HomeActivity.talkBack(question, message);
    }

    class NextQuestionListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            if ( mListener != null )
            {
                // Asks the host to move on to the next question.
                mListener.showNextQuestionWCQuestion();
            }
        }
    }

    class TempDelete implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Callbacks the fragment makes to its host; the host owns the timer, sounds, scoring and the
     * screens around the question.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);

        /**
         * Called once the give-up button has faded in at the end of the intro.
         */
        void startTimerWC();
        /**
         * Called when the word is completed and when the remaining letters are revealed.
         */
        void stopQuestionTimerWCQuestion();
        void playCorrectAnswerSoundWCQuestion();
        void showExplanationScreenWC(boolean answeredOnTime);
        void playSoundWC(int id);
        /**
         * Called with true when the word is completed and with false on give-up or time-out; the
         * returned value is stored in sessionTotalScore.
         */
        int updateScoreWCQuestion(boolean answeredOnTime);
        void showNextQuestionWCQuestion();
    }

    /**
     * Ends the question as missed: records the miss, disables the remaining tiles, moves each one
     * onto a blank position of its letter, and opens the explanation.
     */
    public void moveRemainingTargetsToCorrectPlaces()
    {
        // stop the timer and record the missed answer
        if ( mListener != null )
        {
            mListener.stopQuestionTimerWCQuestion();
            // Records the question as missed and keeps the host's returned score.
            sessionTotalScore = mListener.updateScoreWCQuestion(false);
        }

        // disable the drag tiles
        Iterator<ArrayList<TextView>> iter = dragTextViewsList.iterator();
        // All listeners come off before the moves begin, so no tile can be tapped while the moves
        // play.
        while (iter.hasNext())
        {
            ArrayList<TextView> mainArrayList = iter.next();
            for (TextView textView : mainArrayList)
            {
                textView.setOnClickListener(null);
            }
        }

        // move each remaining drag tile to a free drop tile with the same letter
        Iterator<ArrayList<TextView>> iter2 = dragTextViewsList.iterator();
        while (iter2.hasNext())
        {
            ArrayList<TextView> mainArrayList = iter2.next();
            for (TextView textView : mainArrayList)
            {
                String letter = (String)textView.getTag(R.id.WORD_CHAR);
                ArrayList<TextView> characterDropTargetList = characterDropTargetMap.get(letter);
                // Guards a letter with no free drop tile left, so the reveal never takes an
                // element from an empty list.
                if ( characterDropTargetList.size() > 0 )
                {
                    // Drop tiles of one letter all show the same character, so which of them a
                    // tile fills does not change the word shown. Example: for "ATTACK" with the
                    // first T already placed, the leftover T takes the second T's place.
                    TextView dropTextView = characterDropTargetList.get(0);
                    moveDragToDrop(textView, dropTextView, false);
                    characterDropTargetList.remove(0);
                }
            }
        }

        // Opened at once, while the 300 ms moves are still playing.
        showExplanation(false);
    }

    public void moveDragToDrop(final TextView startView, final TextView endView, final boolean lastLetter)
    {
        // The move that completes the word answers the question, so its clock stops and give-up
        // is turned off here too when a hint, not a tap, placed the last letter.
        if ( lastLetter )
        {
            // Stops the clock as soon as the completing move begins, before its 300 ms animation
            // ends.
            if ( mListener != null )
            {
                mListener.stopQuestionTimerWCQuestion();
            }
            giveUpButton.setClickable(false);
            giveUpButton.setEnabled(false);
        }
        int startLocation[] = {0, 0};
        int endLocation[] = {0, 0};
        // Screen coordinates because the drag and drop tiles sit in different rows; the difference
        // is the distance to travel.
        startView.getLocationOnScreen(startLocation);
        endView.getLocationOnScreen(endLocation);

        float startTranslationX = startView.getTranslationX();
        float startTranslationY = startView.getTranslationY();
        float endLeft = endView.getLeft();
        float endMarginTop = endView.getTop();
        float endTranslationX = endView.getTranslationX();
        float endTranslationY = endView.getTranslationY();

        TranslateAnimation animation  = new TranslateAnimation(0, endLocation[0] - startLocation[0], 0, endLocation[1] - startLocation[1]);
        // Each letter move lasts 300 ms.
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The animation only draws the tile displaced, so at the end it is hidden and its
                // letter is copied to the drop tile instead.
                startView.setVisibility(View.INVISIBLE);

                endView.setText(startView.getText());
                endView.setBackgroundResource(R.drawable.rounded_corner_word_challenge_drag);
                // Cleared here too, because a hint moves tiles whose listener the tap handler
                // never cleared.
                startView.setOnClickListener(null);

                if ( lastLetter)
                {
                    // The give-up button fades out over 50 ms and loses its listener once the word
                    // is complete.
                    giveUpButton.animate().alpha(0f).setDuration(50).setListener(null);
                    giveUpButton.setOnClickListener(null);
                    giveUpButton.setEnabled(false);

                    // Plays the correct-answer sound and records the question as answered
                    // correctly.
                    handleCorrectAnswer(true);
                    // word completed - mark all drop tiles as correct
                    Iterator<ArrayList<TextView>> iter = dropTextViewsList.iterator();
                    // Uses the unpruned drop rows so every tile of the word turns to the correct
                    // style with white text.
                    while (iter.hasNext())
                    {
                        ArrayList<TextView> mainArrayList = iter.next();
                        for (TextView textView : mainArrayList)
                        {
                            textView.setBackgroundResource(R.drawable.rounded_corner_word_challenge_correct);
                            textView.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        // Starts the move; the listener above runs when the 300 ms animation ends.
        startView.startAnimation(animation);
    }

    private void setupCharIndexMap(String wordChallenge)
    {

    }

    public void cleanUpIfNeed()
    {

    }
}
