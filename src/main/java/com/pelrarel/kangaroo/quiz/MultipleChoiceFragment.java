/*
 * Builds a multiple-choice quiz page with one row per cursor row: the row shows the card's
 * definition, or its image for a picture card, above four lettered slots. Each row's slot order is
 * shuffled once and kept in shuffledChoices, whose first entry is the slot of the correct answer
 * and whose later entries take terms from the cursor rows that follow. Slot clicks reach
 * selectChoice, which fills selectedAnswers; grade compares these with correctAnswers, colors each
 * row through markChoices and sets submitted, which stops further selection. refresh clears all
 * three arrays and rebuilds the rows with new slot orders.
 */
package com.pelrarel.kangaroo.quiz;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrarel.colorpicker.BitmapUtils;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;

import java.util.ArrayList;
import java.util.Collections;

public class MultipleChoiceFragment extends QuizPageFragment {
    private FlashcardDao database;
    private Cursor cursor;
    private TypedId study;
    /**
     * Defaults to 20, may come from the arguments, and is lowered in onCreate to the cursor's row
     * count.
     */
    private int questionCount = 20;

    private LinearLayout form;

    /**
     * Question index to the slot, 1 to 4, holding the correct answer; it equals element 0 of that
     * question's shuffledChoices list.
     */
    private SparseArray<Integer> correctAnswers;
    /**
     * Question index to its shuffled slot list: element 0 gets the correct answer, element j + 1
     * gets the j-th other card's term.
     */
    private SparseArray<ArrayList<Integer>> shuffledChoices;
    /**
     * Question index to the slot picked last; no entry means unanswered, which grade scores as
     * wrong.
     */
    private SparseArray<Integer> selectedAnswers;
    /**
     * Set by grade and cleared by refresh; while true selectChoice does nothing.
     */
    private boolean submitted;

    /**
     * Records the slot picked for a question and highlights it, resetting the other slots to
     * white. Ignored after submission. A slot outside 1–4 is recorded but highlights nothing.
     */
    void selectChoice(int slot, RelativeLayout question, int index) {
        if (!submitted) {
            CardView one = (CardView) question.findViewById(R.id.multiple_choice_answer_one);
            CardView two = (CardView) question.findViewById(R.id.multiple_choice_answer_two);
            CardView three = (CardView) question.findViewById(R.id.multiple_choice_answer_three);
            CardView four = (CardView) question.findViewById(R.id.multiple_choice_answer_four);
            // Stored before the highlight, so a later click on another slot replaces the answer.
            selectedAnswers.put(index, slot);
            switch (slot) {
                case 1:
                    one.setBackgroundResource(R.color.selected_answer);
                    two.setBackgroundColor(Color.WHITE);
                    three.setBackgroundColor(Color.WHITE);
                    four.setBackgroundColor(Color.WHITE);
                    break;
                case 2:
                    one.setBackgroundColor(Color.WHITE);
                    two.setBackgroundResource(R.color.selected_answer);
                    three.setBackgroundColor(Color.WHITE);
                    four.setBackgroundColor(Color.WHITE);
                    break;
                case 3:
                    one.setBackgroundColor(Color.WHITE);
                    two.setBackgroundColor(Color.WHITE);
                    three.setBackgroundResource(R.color.selected_answer);
                    four.setBackgroundColor(Color.WHITE);
                    break;
                case 4:
                    one.setBackgroundColor(Color.WHITE);
                    two.setBackgroundColor(Color.WHITE);
                    three.setBackgroundColor(Color.WHITE);
                    four.setBackgroundResource(R.color.selected_answer);
                    break;
            }
        }
    }

    /**
     * Adds questionCount rows to layout. Slot orders already in shuffledChoices are reused, so a
     * retained instance rebuilding its views keeps the same letters for the same answers; only
     * refresh, by clearing the arrays, gets new orders.
     */
    private void buildQuestions(LayoutInflater inflater, LinearLayout layout) {

        for (int i = 0; i < questionCount; i++) {
            // Positioned again for each question because the loop for the other slots leaves the
            // cursor on another row.
            if (cursor != null)
                cursor.moveToPosition(i);
            RelativeLayout row =
                    (RelativeLayout) inflater.inflate(R.layout.multiple_choice_question, null);
            ArrayList<Integer> choices = new ArrayList<>();
            int correctSlot;

            // The first shuffled slot holds the correct answer
            if (shuffledChoices.get(i) == null) {
                choices.add(1);
                choices.add(2);
                choices.add(3);
                choices.add(4);
                Collections.shuffle(choices);
                correctSlot = choices.get(0);
                correctAnswers.put(i, correctSlot);
                shuffledChoices.put(i, choices);
            } else {
                choices = shuffledChoices.get(i);
                correctSlot = choices.get(0);
            }

            String answer = "", definition = "";
            if (cursor != null) {
                answer = cursor.getString(cursor.getColumnIndex("term"));
                definition = cursor.getString(cursor.getColumnIndex("definition"));
            }

            ((TextView) row.findViewById(R.id.multiple_choice_question_number)).setText((i + 1) + ")");
            if (cursor != null) {
                // For a picture card the term is an image URI shown as the question at 250x250,
                // and the correct choice becomes the definition.
                if (cursor.getInt(cursor.getColumnIndex("is_picture")) == 1) {
                    ((TextView) row.findViewById(R.id.multiple_choice_question)).setVisibility(View.GONE);
                    ImageView pictureView = (ImageView) row.findViewById(R.id.multiple_choice_question_image);
                    BitmapUtils.loadImageInto(Uri.parse(answer), 250, 250, getActivity(), pictureView);
                    pictureView.setVisibility(View.VISIBLE);
                    answer = definition;
                } else {
                    TextView questionView = ((TextView) row.findViewById(R.id.multiple_choice_question));
                    questionView.setText(definition);
                    questionView.setVisibility(View.VISIBLE);
                    ((ImageView) row.findViewById(R.id.multiple_choice_question_image)).setVisibility(View.GONE);
                }
            }
            addChoice(row, correctSlot, answer, i);
            if (cursor != null) {
                // Up to three other cards fill the remaining slots: with 3 cards there are 2, and
                // the last slot of the list gets no text or listener; with 1 card there are none.
                int options = cursor.getCount() < 4 ? cursor.getCount() - 1 : 3;

                for (int j = 0; j < options; j++) {
                    // Walks forward from the question's row and wraps to the first. Example: with
                    // 5 cards, question 3 takes rows 4, 0 and 1.
                    if (cursor.isLast()) {
                        cursor.moveToFirst();
                    } else {
                        cursor.moveToNext();
                    }
                    String choice;
                    // A picture card contributes its definition, not its image URI, as the correct
                    // choice does for a picture question.
                    if (cursor.getInt(cursor.getColumnIndex("is_picture")) == 1) {
                        choice = cursor.getString(cursor.getColumnIndex("definition"));
                    } else {
                        choice = cursor.getString(cursor.getColumnIndex("term"));
                    }
                    addChoice(row, choices.get(j + 1), choice, i);
                }
            }
            layout.addView(row);
        }
    }

    /**
     * Colors the correct slot with the correct color and the other three white. For a wrong
     * question the picked slot then turns incorrect, or, if nothing was picked, the correct slot
     * itself does. Example: correct slot 2 and pick 4 give slot 2 correct and slot 4 incorrect.
     * correctAnswers must have an entry for index, which buildQuestions adds.
     */
    private void markChoices(RelativeLayout row, int index, boolean correct) {
        CardView one = (CardView) row.findViewById(R.id.multiple_choice_answer_one);
        CardView two = (CardView) row.findViewById(R.id.multiple_choice_answer_two);
        CardView three = (CardView) row.findViewById(R.id.multiple_choice_answer_three);
        CardView four = (CardView) row.findViewById(R.id.multiple_choice_answer_four);

        switch (correctAnswers.get(index)) {
            case 1:
                one.setBackgroundResource(R.color.correct);
                two.setBackgroundColor(Color.WHITE);
                three.setBackgroundColor(Color.WHITE);
                four.setBackgroundColor(Color.WHITE);
                break;
            case 2:
                one.setBackgroundColor(Color.WHITE);
                two.setBackgroundResource(R.color.correct);
                three.setBackgroundColor(Color.WHITE);
                four.setBackgroundColor(Color.WHITE);
                break;
            case 3:
                one.setBackgroundColor(Color.WHITE);
                two.setBackgroundColor(Color.WHITE);
                three.setBackgroundResource(R.color.correct);
                four.setBackgroundColor(Color.WHITE);
                break;
            case 4:
                one.setBackgroundColor(Color.WHITE);
                two.setBackgroundColor(Color.WHITE);
                three.setBackgroundColor(Color.WHITE);
                four.setBackgroundResource(R.color.correct);
                break;
        }

        if (!correct) {
            if (selectedAnswers.get(index) == null) {
                switch (correctAnswers.get(index)) {
                    case 1:
                        one.setBackgroundResource(R.color.incorrect);
                        break;
                    case 2:
                        two.setBackgroundResource(R.color.incorrect);
                        break;
                    case 3:
                        three.setBackgroundResource(R.color.incorrect);
                        break;
                    case 4:
                        four.setBackgroundResource(R.color.incorrect);
                        break;
                }
            } else {
                switch (selectedAnswers.get(index)) {
                    case 1:
                        one.setBackgroundResource(R.color.incorrect);
                        break;
                    case 2:
                        two.setBackgroundResource(R.color.incorrect);
                        break;
                    case 3:
                        three.setBackgroundResource(R.color.incorrect);
                        break;
                    case 4:
                        four.setBackgroundResource(R.color.incorrect);
                        break;
                }
            }
        }
    }

    /**
     * Writes the lettered text into slot (a–d) and attaches that slot's click listener for
     * question i.
     */
    private void addChoice(RelativeLayout row, Integer slot, String answer, int i) {
        CardView answerBox;
        switch (slot) {
            case 1:
                answerBox = (CardView) row.findViewById(R.id.multiple_choice_answer_one);
                answerBox.setOnClickListener(new ChoiceOneClickListener(this, row, i));
                answer = "a) " + answer;
                ((TextView) row.findViewById(R.id.multiple_choice_answer_one_text)).setText(answer);
                break;
            case 2:
                answerBox = (CardView) row.findViewById(R.id.multiple_choice_answer_two);
                answer = "b) " + answer;
                ((TextView) row.findViewById(R.id.multiple_choice_answer_two_text)).setText(answer);
                answerBox.setOnClickListener(new ChoiceTwoClickListener(this, row, i));
                break;
            case 3:
                answerBox = (CardView) row.findViewById(R.id.multiple_choice_answer_three);
                ((TextView) row.findViewById(R.id.multiple_choice_answer_three_text)).setText("c) " + answer);
                answerBox.setOnClickListener(new ChoiceThreeClickListener(this, row, i));
                break;
            case 4:
                answerBox = (CardView) row.findViewById(R.id.multiple_choice_answer_four);
                ((TextView) row.findViewById(R.id.multiple_choice_answer_four_text)).setText("d) " + answer);
                answerBox.setOnClickListener(new ChoiceFourClickListener(this, row, i));
                break;
        }
    }

    /**
     * Scores rows in order, so form child i must be question i, as buildQuestions adds them.
     */
    @Override
    public int grade() {
        int score = 0;
        for (int i = 0; i < questionCount; i++) {
            RelativeLayout row = (RelativeLayout) form.getChildAt(i);
            if (selectedAnswers.get(i) == null) {
                markChoices(row, i, false);
            } else if (!selectedAnswers.get(i).equals(correctAnswers.get(i))) {
                // equals compares the boxed slot values of the two arrays.
                markChoices(row, i, false);
            } else {
                markChoices(row, i, true);
                score++;
            }
        }
        // After this selectChoice ignores clicks, so the marked answers stay until refresh.
        submitted = true;
        return score;
    }

    @Override
    public int getQuestionCount() {
        return questionCount;
    }

    @Override
    public void refresh() {
        submitted = false;
        // With the arrays cleared buildQuestions shuffles new slot orders; each row's other slots
        // still come from the same cards, as the cursor walk does not change.
        form.removeAllViews();
        correctAnswers.clear();
        shuffledChoices.clear();
        selectedAnswers.clear();
        buildQuestions(getLayoutInflater(null), form);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the cursor and the three arrays when its views are rebuilt.
        setRetainInstance(true);
        if (getArguments() != null && getArguments().containsKey(getString(R.string.study_id)))
            study = IdGenerator.parse(getArguments().getString(getString(R.string.study_id)));
        if (getArguments() != null && getArguments().containsKey(getString(R.string.quiz_question_count_arg)))
            questionCount = getArguments().getInt(getString(R.string.quiz_question_count_arg));

        database = new FlashcardDao();
        database.open();

        if (study != null)
            cursor = database.query(study, true);

        if (cursor != null) {
            // Example: 20 requested with 12 cards gives 12 questions.
            if (cursor.getCount() < questionCount)
                questionCount = cursor.getCount();
            cursor.moveToFirst();
        }

        // Created here rather than with the views, so they outlive a view rebuild of the retained
        // instance.
        correctAnswers = new SparseArray<>();
        shuffledChoices = new SparseArray<>();
        selectedAnswers = new SparseArray<>();
        submitted = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.quiz_container_layout, container, false);
        // form is kept because grade and refresh work on its children.
        form = (LinearLayout) layout.findViewById(R.id.quiz_form);
        buildQuestions(inflater, form);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor and database opened in onCreate.
        if (cursor != null)
            cursor.close();
        database.close();
    }
}
