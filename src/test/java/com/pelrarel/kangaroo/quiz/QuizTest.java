/*
 * Exercises QuizActivity under Robolectric: opening it through the drawer, picking a
 * multiple-choice, matching or fill-in-the-blank quiz, answering, grading from the toolbar menu,
 * resetting, and recreating the screen. Before each test five cards, term1 to term5 with
 * definition1 to definition5, are stored in one set under a current subject, and addCard adds more
 * cards to the same set. answer and termOf rely on that naming to turn a shown definition back
 * into its term through the shared number. Grades are read from the action bar subtitle in the
 * form right over total. openQuiz and rotate replace activity, so helpers that read it see the
 * screen most recently built.
 */
package com.pelrarel.kangaroo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * CARDS and TEXTS follow the same order, so TEXTS[i] holds the label of choice CARDS[i].
     */
    private static final int[] CARDS = {R.id.multiple_choice_answer_one, R.id.multiple_choice_answer_two,
            R.id.multiple_choice_answer_three, R.id.multiple_choice_answer_four};
    private static final int[] TEXTS = {R.id.multiple_choice_answer_one_text, R.id.multiple_choice_answer_two_text,
            R.id.multiple_choice_answer_three_text, R.id.multiple_choice_answer_four_text};

    /**
     * Kept so that rotate can recreate the quiz screen that openQuiz built.
     */
    private ActivityController<QuizActivity> controller;
    private QuizActivity activity;
    /**
     * Kept so that addCard puts extra cards in the same set as the seeded ones.
     */
    private TypedId setId;

    /** A subject with five cards (termN / definitionN), made current, as the main screen leaves it. */
    @Before
    public void addSubjectWithFiveCards() {
        TypedId subjectId = SubjectManager.getInstance().addSubject(new Subject("Biology"));
        SubjectManager.getInstance().setCurrentSubjectId(subjectId);
        setId = FlashcardSetManager.getInstance().saveFlashcardSet(new FlashcardSet("Cells"));
        FlashcardDao dao = new FlashcardDao();
        dao.open();
        for (int i = 1; i <= 5; i++) {
            // The shared number N pairs definitionN with termN in answer and termOf.
            dao.insert(subjectId, null, setId, null, "term" + i, "definition" + i, 0);
        }
        dao.close();
    }

    /** Opens the quiz through the drawer's take_quiz item and starts a quiz from the type picker. */
    private LinearLayout startQuiz(int typeButton, String count) {
        openQuiz();
        return choose(typeButton, count);
    }

    private void openQuiz() {
        // This first screen only fires the drawer item, and performIdentifierAction must report
        // that the item was handled.
        QuizActivity from = Robolectric.buildActivity(QuizActivity.class).setup().get();
        NavigationView drawer = (NavigationView) from.findViewById(R.id.left_drawer);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.take_quiz, 0));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The quiz under test is built from the intent that the drawer started.
        controller = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** Recreates the quiz screen, as a rotation does. */
    private void rotate() {
        // recreate returns a new activity, so the field must be reassigned; views of the old one
        // are no longer shown.
        activity = controller.recreate().get();
        idle();
    }

    /** Adds a card to the subject's set, as the study screen's add does. */
    private void addCard(String term, String definition) {
        FlashcardDao dao = new FlashcardDao();
        dao.open();
        // The current subject is the one that @Before set.
        dao.insert(SubjectManager.getInstance().getCurrentSubjectId(), null, setId, null, term, definition, 0);
        dao.close();
    }

    private GridView bank() {
        // The bank is the first child of quiz_header; tests call this only once a matching quiz is
        // on screen.
        return (GridView) ((ViewGroup) activity.findViewById(R.id.quiz_header)).getChildAt(0);
    }

    private static int shownInBank(GridView bank) {
        int shown = 0;
        for (int i = 0; i < bank.getChildCount(); i++) {
            // A GridView has children only for the items laid out on screen, and a placed answer
            // stays in place as a hidden child, so this counts the bank items still visible.
            shown += bank.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /** Starts a quiz from the type picker on screen. */
    private LinearLayout choose(int typeButton, String count) {
        ((TextView) activity.findViewById(R.id.question_count_entry)).setText(count);
        // The count goes in as text: "" gives a quiz of all five cards and "0" gives an empty one,
        // as the tests below show.
        activity.findViewById(typeButton).performClick();
        idle();
        return (LinearLayout) activity.findViewById(R.id.quiz_form);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.quiz_toolbar)).getMenu().findItem(id);
    }

    private String grade() {
        MenuItem grade = menuItem(R.id.grade_quiz);
        // The grade item must be visible before it is chosen; the subtitle is then read at once,
        // with no idle.
        assertTrue(grade.isVisible());
        activity.onOptionsItemSelected(grade);
        return subtitle();
    }

    private String subtitle() {
        // A null subtitle would read as "null" here, so checks for "" mean the subtitle was set to
        // empty text.
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    private static int boxColor(View matchingRow) {
        // Grading colours the background of the matching_answer box, for example Color.RED for a
        // wrong row, and a reset sets it back to transparent_color.
        return ((ColorDrawable) matchingRow.findViewById(R.id.matching_answer).getBackground()).getColor();
    }

    /** Clicks the right (or a wrong) choice of a multiple-choice row. */
    private static void answer(View row, boolean right) {
        String definition = ((TextView) row.findViewById(R.id.multiple_choice_question)).getText().toString();
        // For example, the question "definition3" yields "term3".
        String term = "term" + definition.substring("definition".length());
        for (int i = 0; i < 4; i++) {
            String text = ((TextView) row.findViewById(TEXTS[i])).getText().toString();
            // Choices end in ") " followed by a term, and empty texts are skipped; right picks the
            // choice with the row's term, wrong picks the first non-empty choice without it.
            if (!text.isEmpty() && text.endsWith(") " + term) == right) {
                row.findViewById(CARDS[i]).performClick();
                return;
            }
        }
        // Fails the test when no choice fits the request.
        throw new AssertionError("no choice for " + term);
    }

    /** Drags a term onto a matching row: the row's drag listener gets the drag's start and the drop. */
    private static void drop(View row, String term) {
        ClipData clip = ClipData.newPlainText("0", term);
        // Only the start and the drop of a drag are dispatched, and both carry the same clip with
        // the term as its text.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            row.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setClipDescription(clip.getDescription()).setClipData(clip).build());
        }
    }

    private static String termOf(View matchingRow) {
        String question = ((TextView) matchingRow.findViewById(R.id.matching_question)).getText().toString();
        // The matching question may have text before "definition", so the number is taken from
        // just after that word: "... definition4" gives "term4".
        return "term" + question.substring(question.indexOf("definition") + "definition".length());
    }

    @Test
    public void multipleChoiceOfThreeAnsweredTwoRightGradesTwoOfThreeThenResetsThenMatchingResetsPlain() {
        // The first and third rows are answered right and the second wrong, so grading gives "2 /
        // 3".
        LinearLayout form = startQuiz(R.id.choose_multiple_choice_quiz, "3");
        assertEquals(3, form.getChildCount());
        answer(form.getChildAt(0), true);
        answer(form.getChildAt(1), false);
        answer(form.getChildAt(2), true);

        assertEquals("2 / 3", grade());
        assertTrue(menuItem(R.id.reset_quiz).isVisible());

        activity.onOptionsItemSelected(menuItem(R.id.reset_quiz));
        assertEquals("", subtitle());
        assertTrue(menuItem(R.id.grade_quiz).isVisible());
        assertEquals(3, form.getChildCount());
        // A reset keeps the three rows but drops their answers, so grading again gives "0 / 3".
        assertEquals("0 / 3", grade());

        // A new type starts without the old grade; its reset takes the grading colours away.
        activity.onOptionsItemSelected(menuItem(R.id.change_quiz_type));
        idle();
        // A matching quiz of two rows in which only the first row gets its own term, so the second
        // row grades wrong and its box turns red.
        LinearLayout matching = choose(R.id.choose_matching_quiz, "2");
        assertEquals("", subtitle());
        drop(matching.getChildAt(0), termOf(matching.getChildAt(0)));
        assertEquals("1 / 2", grade());
        assertEquals(Color.RED, boxColor(matching.getChildAt(1)));
        activity.onOptionsItemSelected(menuItem(R.id.reset_quiz));
        for (int i = 0; i < 2; i++) {
            assertEquals(activity.getResources().getColor(R.color.transparent_color), boxColor(matching.getChildAt(i)));
        }
    }

    @Test
    public void multipleChoiceUnansweredQuestionCountsWrong() {
        LinearLayout form = startQuiz(R.id.choose_multiple_choice_quiz, "2");
        answer(form.getChildAt(0), true);
        // Only the first row is answered, and the unanswered second counts wrong.
        assertEquals("1 / 2", grade());
    }

    @Test
    public void matchingWithBlankCountAndEveryTermDroppedRightGradesAllRight() {
        // A blank count gives one row for each of the five cards.
        LinearLayout form = startQuiz(R.id.choose_matching_quiz, "");
        assertEquals(5, form.getChildCount());
        for (int i = 0; i < 5; i++) {
            drop(form.getChildAt(i), termOf(form.getChildAt(i)));
        }
        assertEquals("5 / 5", grade());
    }

    @Test
    public void matchingWrongDropCountsWrongAndShowsTheRightTerm() {
        LinearLayout form = startQuiz(R.id.choose_matching_quiz, "2");
        View first = form.getChildAt(0);
        // The first row gets the second row's term, and the second row then gets its own term as
        // well.
        drop(first, termOf(form.getChildAt(1)));
        drop(form.getChildAt(1), termOf(form.getChildAt(1)));
        assertEquals("1 / 2", grade());
        // After grading, the wrong row's answer text shows its own term.
        assertEquals(termOf(first), ((TextView) first.findViewById(R.id.answer_text)).getText().toString());
    }

    @Test
    public void matchingAnswerReplacedInAScrolledBankShowsAgainThere() {
        // Fifteen more cards make twenty, enough for the bank to scroll; setSelection(19) scrolls
        // to the last item, so the first visible position is past 0.
        for (int i = 6; i <= 20; i++) {
            addCard("term" + i, "definition" + i);
        }
        LinearLayout form = startQuiz(R.id.choose_matching_quiz, "");
        GridView bank = bank();
        bank.setSelection(19);
        idle();
        assertTrue(bank.getFirstVisiblePosition() > 0);
        View dragged = bank.getChildAt(0);
        String term = ((TextView) dragged.findViewById(R.id.answer_text)).getText().toString();
        // A touch down on the first visible bank item starts its drag and hides it.
        dragged.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.INVISIBLE, dragged.getVisibility());
        drop(form.getChildAt(0), term);
        // A second, different term dropped on the same row replaces the first; term2 is used when
        // the dragged term is term1.
        drop(form.getChildAt(0), term.equals("term1") ? "term2" : "term1");
        // The replaced term shows again at its place in the scrolled bank.
        assertEquals(View.VISIBLE, dragged.getVisibility());
    }

    @Test
    public void rotatedQuizScreenKeepsThePickerThenAMatchingQuizWithItsPlacedAnswersAndGrade() {
        openQuiz();
        // Recreated while the type picker is up, the screen still offers the picker for choose.
        rotate();
        LinearLayout form = choose(R.id.choose_matching_quiz, "2");
        drop(form.getChildAt(0), termOf(form.getChildAt(0)));
        rotate();
        // The rows are looked up again, because the recreated activity has new views.
        form = (LinearLayout) activity.findViewById(R.id.quiz_form);
        // The placed answer stays in its row and out of the bank; the other answer is still there.
        assertEquals(termOf(form.getChildAt(0)), ((TextView) form.getChildAt(0).findViewById(R.id.answer_text)).getText().toString());
        // Of the two answers, only the one not yet placed is still visible in the bank.
        assertEquals(1, shownInBank(bank()));
        drop(form.getChildAt(1), termOf(form.getChildAt(1)));
        assertEquals("2 / 2", grade());
    }

    /**
     * The picker keeps its fill-in-the-blank button hidden, so no user reaches this quiz; the
     * activity is handed the choice that button's listener would make.
     */
    @Test
    public void fillInTheBlankGradesTheHiddenWordsAlsoOfACardWithOnlyStopWords() {
        // A sixth card whose definition has only the words "the" and "and".
        addCard("term6", "the and");
        openQuiz();
        // Asks for six questions, one for each card.
        activity.onQuizStarted(QuizTypeFragment.QuizType.FILL_IN_THE_BLANK, 6);
        idle();
        LinearLayout form = (LinearLayout) activity.findViewById(R.id.quiz_form);
        assertEquals(6, form.getChildCount());
        EditText wrong = null;
        for (int i = 0; i < 6; i++) {
            LinearLayout row = (LinearLayout) form.getChildAt(i);
            String label = ((TextView) row.getChildAt(0)).getText().toString();
            // The card number sits between "term" and " - " in the row's label, for example "3"
            // from "term3 - ...".
            String n = label.substring(label.indexOf("term") + 4, label.indexOf(" - "));
            EditText field = (EditText) row.getChildAt(1);
            // The row of card 6 is left blank, the row of card 1 gets a wrong word, and every
            // other row gets its own definition; grading still gives 5 of 6, so the blank
            // stop-word card counts right.
            field.setText(n.equals("6") ? "" : n.equals("1") ? "wrong" : "definition" + n);
            wrong = n.equals("1") ? field : wrong;
        }
        assertEquals("5 / 6", grade());
        // Grading puts the right definition into the field that was answered wrong.
        assertEquals("definition1", wrong.getText().toString());
    }

    @Test
    public void countOfZeroStartsAnEmptyQuiz() {
        LinearLayout form = startQuiz(R.id.choose_multiple_choice_quiz, "0");
        assertEquals(0, form.getChildCount());
        // With no rows, grading gives "0 / 0".
        assertEquals("0 / 0", grade());
    }

    @Test
    public void noSubjectShowsSnackbar() {
        // Built without the drawer's intent; even with the subject from @Before made current, this
        // screen shows the quiz_no_subjects snackbar once the looper is drained.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        idle();
        TextView text = (TextView) quiz.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(text);
        assertEquals(quiz.getString(R.string.quiz_no_subjects), text.getText().toString());
    }
}
