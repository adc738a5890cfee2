/*
 * Builds a matching quiz page: each cursor row's definition becomes a numbered question row, and
 * all the terms, shuffled, fill a grid answer bank in the header. Dragging a bank item onto a row
 * shows it in that row's answer card through the shared DragHandler, which hides the item in the
 * bank and returns any answer it displaced. placedPositions tracks hidden bank positions for
 * getView, and placedAnswers tracks each row's answer, so both are updated on every drop, rebuild
 * and refresh. grade compares each row's card text with the term at the same cursor row, colors
 * the card and sets answered, which stops new drags until refresh.
 */
package com.pelrarel.kangaroo.quiz;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarel.colorpicker.BitmapUtils;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MatchingQuizFragment extends QuizPageFragment {
    private FlashcardDao database;
    /**
     * Cards of the study, queried in onCreate; it stays null when there is no study id, and then
     * rows have no text and the bank is empty.
     */
    private Cursor cursor;
    private TypedId study;
    /**
     * Defaults to 20, may be set by the arguments, and is lowered in onCreate to the cursor's row
     * count.
     */
    private int questionCount = 20;

    /**
     * One DragHandler serves the bank and every row; it is created in onCreate, which runs before
     * buildLayout attaches it.
     */
    private View.OnDragListener dragListener;
    private LinearLayout form;
    private GridView answerBank;
    private AnswerAdapter adapter;
    private final ArrayList<Integer> placedPositions = new ArrayList<>();
    /**
     * The answer text placed in each row, by row index. It outlives the views of a retained
     * instance, so rebuilt rows show their answers again.
     */
    private final HashMap<Integer, String> placedAnswers = new HashMap<>();
    /**
     * The bank item view being dragged, set by ItemTouchListener; a drop on the bank shows it
     * again.
     */
    View draggedView;
    /**
     * Set by grade; while true ItemTouchListener starts no drags. Cleared by refresh and by every
     * view rebuild.
     */
    boolean answered;

    /**
     * Builds the answer bank inside the header and one row per question in the form. Row i pairs
     * with cursor row i, and grade relies on this when it scores by form child index.
     */
    private void buildLayout(LayoutInflater inflater, LinearLayout layout) {
        form = (LinearLayout) layout.findViewById(R.id.quiz_form);
        LinearLayout header = (LinearLayout) layout.findViewById(R.id.quiz_header);
        // The header holds the answer bank at a fixed height of 400 pixels; the form below it
        // holds the rows.
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        answerBank = new GridView(getActivity());
        answerBank.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        answerBank.setNumColumns(GridView.AUTO_FIT);
        answerBank.setColumnWidth(GridView.AUTO_FIT);
        answerBank.setVerticalSpacing(40);
        answerBank.setHorizontalSpacing(80);
        answerBank.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        answerBank.setGravity(Gravity.CENTER);
        answerBank.setOnDragListener(dragListener);
        // DragHandler tells the bank apart from question rows by this tag.
        answerBank.setTag("answerBank");
        header.addView(answerBank);

        List<String> choices = new ArrayList<>();

        for (int i = 0; i < questionCount; i++) {
            String question = "";
            if (cursor != null) {
                // Cursor row i supplies both this row's definition and one bank term, so the bank
                // holds one term per question row.
                cursor.moveToPosition(i);
                choices.add(cursor.getString(cursor.getColumnIndex("term")));
                question = (i + 1) + ") " + cursor.getString(cursor.getColumnIndex("definition"));
            }
            LinearLayout row =
                    (LinearLayout) inflater.inflate(R.layout.matching_question, null);
            row.setOnDragListener(dragListener);
            TextView body = (TextView) row.findViewById(R.id.matching_question);
            body.setText(question);
            CardView choice = (CardView) row.findViewById(R.id.matching_answer);
            // The answer card stays invisible until something is dropped on the row, or shows the
            // answer placed there before the views were rebuilt.
            choice.setVisibility(View.INVISIBLE);
            String placed = placedAnswers.get(i);
            if (placed != null) {
                showAnswer(choice, placed);
            }
            form.addView(row);
        }

        // Shuffled so that the bank order differs from the question order. placedPositions and the
        // clip label hold positions in this shuffled list, not cursor rows. When a retained
        // instance rebuilds its views, the placed answers are looked up again in the new order,
        // and the page is unscored, as the rebuilt menu offers grading again.
        answered = false;
        long seed = System.nanoTime();
        Collections.shuffle(choices, new Random(seed));
        adapter = new AnswerAdapter(getActivity(), choices);
        placedPositions.clear();
        // getPosition returns the first index whose item equals the text, so a term that occurs
        // twice in the bank maps to its first position.
        for (String placed : placedAnswers.values())
            placedPositions.add(adapter.getPosition(placed));
        answerBank.setAdapter(adapter);
    }

    /**
     * Adapter over the shuffled terms; fragment gives ItemTouchListener access to answered and
     * draggedView.
     */
    class AnswerAdapter extends ArrayAdapter<String> {
        final Context context;
        List<String> items = null;
        final MatchingQuizFragment fragment;

        public AnswerAdapter(Context context, List<String> items) {
            super(context, R.layout.matching_item, items);
            this.context = context;
            this.items = items;
            fragment = MatchingQuizFragment.this;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // With no recycled view a new item is inflated and its holder stored in the view's
            // tag; a recycled view reuses its holder and only its position tag is updated.
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.matching_item, parent, false);

                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(R.id.answer_text);
                holder.label.setTag(position);
                holder.image = (ImageView) view.findViewById(R.id.answer_image);
                holder.label.setTag(position);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.label.setTag(position);
            }

            String text = items.get(position);
            // Terms that are content: or file: URIs show as a 200x200 image in place of the text.
            if (isMediaUri(text)) {
                holder.label.setVisibility(View.GONE);
                holder.label.setText(text);
                holder.image.setVisibility(View.VISIBLE);
                BitmapUtils.loadImageInto(Uri.parse(text), 200, 200, getActivity(), holder.image);
            }
            else {
                holder.label.setText(text);
                holder.image.setVisibility(View.GONE);
                holder.label.setVisibility(View.VISIBLE);
            }

            // Answers already placed in a question stay hidden in the bank
            int itemIndex = (Integer) holder.label.getTag();
            // The label's tag was set to this position above, so this checks whether the position
            // itself is placed; visibility is set both ways because a recycled view carries the
            // previous item's state.
            if (placedPositions.contains(itemIndex))
                view.setVisibility(View.INVISIBLE);
            else
                view.setVisibility(View.VISIBLE);
            // A new listener on every bind ties a recycled view to the position it shows now.
            view.setOnTouchListener(new ItemTouchListener(this, position));

            return view;
        }

        private class ViewHolder {
            TextView label;
            ImageView image;
        }
    }

    /**
     * Shared drag listener: a drop on the bank puts the dragged item back, a drop on a row places
     * its text there. Returning true for every event, ACTION_DRAG_STARTED included, keeps the bank
     * and each row receiving the later events of the drag and marks any drop on them as accepted.
     */
    private class DragHandler implements View.OnDragListener {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            final int action = event.getAction();
            if (view.getTag() != null && view.getTag().equals("answerBank")) {
                switch (action) {
                    case DragEvent.ACTION_DROP:
                        // Dropping on the bank only makes the dragged item visible again; nothing
                        // is recorded in placedPositions or placedAnswers.
                        draggedView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } else {
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;

                    case DragEvent.ACTION_DRAG_ENTERED:
                        // Highlights the row under the drag; exit and drop clear it again.
                        view.setBackgroundColor(getResources().getColor(R.color.blue_highlight));
                        view.invalidate();
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        view.setBackgroundColor(getResources().getColor(R.color.transparent_color));
                        view.invalidate();
                        break;

                    case DragEvent.ACTION_DROP:
                        // The clip's text is the answer term; its label holds the bank position
                        // but is not read, and the position is looked up again from the text.
                        ClipData.Item item = event.getClipData().getItemAt(0);
                        CardView box = (CardView) view.findViewById(R.id.matching_answer);
                        TextView boxText = (TextView) box.findViewById(R.id.answer_text);
                        // Read before showAnswer overwrites the card. Example: dropping dog on a
                        // row showing cat records dog's position and dog as that row's answer,
                        // shows dog, then returnToBank removes cat's position and shows cat in the
                        // bank.
                        String replacedAnswer = boxText.getText().toString();
                        placedPositions.add(adapter.getPosition(item.getText().toString()));
                        // The key is the row's index in the form, which is the cursor row grade
                        // compares against.
                        placedAnswers.put(form.indexOfChild(view), item.getText().toString());
                        showAnswer(box, item.getText().toString());
                        view.setBackgroundColor(getResources().getColor(R.color.transparent_color));
                        view.invalidate();
                        if (!replacedAnswer.isEmpty())
                            returnToBank(replacedAnswer);
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        view.invalidate();
                        // getResult is false when no listener accepted the drop, for example when
                        // the item is released outside the bank and rows, so the hidden item is
                        // shown again. Every row gets this event, and showing the view again more
                        // than once changes nothing.
                        if (!event.getResult()) {
                            View answerView = (View) event.getLocalState();
                            answerView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        // Reached only for actions other than the six handled above.
                        Log.e(getString(R.string.log_tag), "Unknown action type received by OnDragListener.");
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Shows the answer in a row's answer card. A media answer shows as an image with its text
     * hidden. The text stays set because scoring reads it.
     */
    private void showAnswer(CardView box, String answer) {
        box.setVisibility(View.VISIBLE);
        TextView boxText = (TextView) box.findViewById(R.id.answer_text);
        boxText.setVisibility(View.VISIBLE);
        boxText.setText(answer);
        ImageView boxImage = (ImageView) box.findViewById(R.id.answer_image);
        boxImage.setVisibility(View.GONE);
        if (isMediaUri(answer)) {
            boxText.setVisibility(View.GONE);
            BitmapUtils.loadImageInto(Uri.parse(answer), 150, 150, getActivity(), boxImage);
            boxImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the answer's position from placedPositions and shows it in the bank. The grid's
     * child views start at its first visible position. When the position is off screen, getView
     * applies the visibility the next time it binds that position.
     */
    private void returnToBank(String item) {
        int position = adapter.getPosition(item);
        if (position != -1) {
            // Cast to Integer so that remove drops the first equal element rather than the element
            // at that index.
            placedPositions.remove((Integer) position);
            // Example: with first visible position 6, bank position 8 is child 2; a position
            // outside the visible range gives null.
            View toReturn = answerBank.getChildAt(position - answerBank.getFirstVisiblePosition());
            if (toReturn != null)
                toReturn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A string counts as media when it begins with content: or file:; any other string shows as
     * text.
     */
    private boolean isMediaUri(String uri) {
        return uri.startsWith("content:") || uri.startsWith("file:");
    }

    /**
     * Walks the rows in order, so form child i must still be question i, as buildLayout adds them.
     * Each card's text is compared, ignoring case, with cursor row i's term; a match turns green
     * and adds one to the returned score, and a wrong card turns red and shows the correct term in
     * place of the placed answer.
     */
    @Override
    public int grade() {
        int score = 0;
        for (int i = 0; i < questionCount; i++) {
            String term = "";
            if (cursor != null) {
                cursor.moveToPosition(i);
                term = cursor.getString(cursor.getColumnIndex("term"));
            }
            LinearLayout matchingLayout = (LinearLayout) form.getChildAt(i);
            CardView answerBox = (CardView) matchingLayout.findViewById(R.id.matching_answer);
            TextView boxText = (TextView) answerBox.findViewById(R.id.answer_text);
            ImageView boxImage = (ImageView) answerBox.findViewById(R.id.answer_image);
            String answer = "";
            if (boxText.getText() != null)
                answer = boxText.getText().toString();
            if (term.equalsIgnoreCase(answer)) {
                answerBox.setBackgroundColor(Color.GREEN);
                boxImage.setBackgroundColor(Color.GREEN);
                score++;
            }
            else if (isMediaUri(answer) && !isMediaUri(term)) {
                // Wrong row with an image answer but a text term: the image is hidden and the card
                // shows the term as text.
                answerBox.setBackgroundColor(Color.RED);
                boxImage.setVisibility(View.GONE);
                boxText.setText(term);
                boxText.setVisibility(View.VISIBLE);
            } else if ((!isMediaUri(answer) && isMediaUri(term)) || (isMediaUri(answer) && isMediaUri(term))) {
                // In this branch the term is a media URI, whatever the answer was; the term's
                // image is loaded into the card at 150x150 and the text hidden.
                answerBox.setBackgroundColor(Color.RED);
                boxText.setVisibility(View.GONE);
                BitmapUtils.loadImageInto(Uri.parse(term), 150, 150, getActivity(), boxImage);
                boxImage.setBackgroundColor(Color.RED);
                boxImage.setVisibility(View.VISIBLE);
            }
            else {
                // Both are text: the card shows the correct term in place of the placed one.
                answerBox.setBackgroundColor(Color.RED);
                boxImage.setVisibility(View.GONE);
                boxText.setText(term);
                boxText.setVisibility(View.VISIBLE);
            }
        }

        // From here ItemTouchListener starts no drags, so the marked rows stay as they are until
        // refresh.
        answered = true;
        return score;
    }

    @Override
    public int getQuestionCount() {
        return questionCount;
    }

    /**
     * Empties every row, then clears placedPositions and placedAnswers and shows all bank items,
     * and dragging works again. The bank keeps its current order.
     */
    @Override
    public void refresh() {
        answered = false;
        for(int i = 0; i < form.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout)form.getChildAt(i);
            if (layout != null) {
                CardView boxView = (CardView)layout.findViewById(R.id.matching_answer);
                boxView.setVisibility(View.INVISIBLE);
                boxView.setBackgroundColor(getResources().getColor(R.color.transparent_color));
                TextView boxText = (TextView)boxView.findViewById(R.id.answer_text);
                if (boxText != null) {
                    boxText.setText("");
                    boxText.setTextColor(Color.BLACK);
                    boxText.setVisibility(View.VISIBLE);
                }
                ImageView boxImage = (ImageView)boxView.findViewById(R.id.answer_image);
                boxImage.setImageDrawable(null);
                boxImage.setVisibility(View.GONE);
                boxImage.setBackgroundColor(getResources().getColor(R.color.transparent_color));
            }
        }

        placedPositions.clear();
        placedAnswers.clear();
        // Only the grid's current children are shown here; items off screen become visible when
        // getView binds them, since placedPositions is now empty.
        for (int i = 0; i < answerBank.getChildCount(); i++) {
            answerBank.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the cursor and placedAnswers when the views are rebuilt, and
        // onCreateView then runs again on the same fields.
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
            // Example: 20 requested with 12 cards gives 12 rows; with no cards no rows are built.
            if (cursor.getCount() < questionCount)
                questionCount = cursor.getCount();
            cursor.moveToFirst();
        }

        // Created before any view exists, since buildLayout attaches it to the bank and to every
        // row.
        dragListener = new DragHandler();
        answered = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; buildLayout fills the header and form before the layout is
        // returned.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.quiz_container_layout, container, false);
        buildLayout(inflater, layout);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor and the database that onCreate opened.
        if (cursor != null)
            cursor.close();
        database.close();
    }


}
