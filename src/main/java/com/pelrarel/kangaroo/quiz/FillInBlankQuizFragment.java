package com.pelrarel.kangaroo.quiz;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;

import java.util.ArrayList;
import java.util.Random;

/**
 * Fill in the blank quiz. Each card's definition is shown with one word replaced by an entry
 * field, one row per card.
 */
public class FillInBlankQuizFragment extends QuizPageFragment {

	private boolean graded;

	private TypedId study;

	private FlashcardDao database;
	private LinearLayout formLayout;
	private Cursor cursor;

	/**
	 * Strings to be used as blanks in the fill in the definition exercise
	 */
	private ArrayList<String> hiddenWords;

	/**
	 * Picks the word of the definition to hide. Words of 5 or more letters are preferred, falling back to shorter
	 * ones, and stop words are skipped. The first candidate is always used. Adds the hidden word to
	 * hiddenWords, or an empty one if none was found, so every definition has its entry.
	 * 
	 * @return index of the hidden word in the definition, or 0 if none was found
	 */
	private int chooseBlankIndex(String str) {
		// Splits on single whitespace characters, so runs of spaces yield empty strings, which no
		// tier accepts.
		String[] strings = str.split("\\s");

		ArrayList<String> candidates = new ArrayList<String>();
		
		for (int i = 0; i < strings.length; i++) {
			if (strings[i].length() >= 5 && isNotStopWord(strings[i])) {
				candidates.add(strings[i]);
			}
		}
		
		// Each fallback tier lowers the minimum length by one, down to 1, and runs only if earlier
		// tiers found nothing. For "The cat sat", no word reaches 4 letters and "The" is a stop
		// word, so "cat" is hidden at index 4.
		if (candidates.isEmpty()) {
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].length() >= 4 && isNotStopWord(strings[i])) {
					candidates.add(strings[i]);
				}
			}

		}

		if (candidates.isEmpty()) {
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].length() >= 3 && isNotStopWord(strings[i])) {
					candidates.add(strings[i]);
				}
			}

		}

		if (candidates.isEmpty()) {
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].length() >= 2 && isNotStopWord(strings[i])) {
					candidates.add(strings[i]);
				}
			}

		}

		if (candidates.isEmpty()) {
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].length() >= 1 && isNotStopWord(strings[i])) {
					candidates.add(strings[i]);
				}
			}

		}
			
		Random r = new Random();
		int index = 0;
		// An empty definition, or one made only of stop words, hides an empty word at 0.
		if (candidates.size() > 0) {
			r.nextInt(candidates.size());
			hiddenWords.add(candidates.get(0));
			index = str.indexOf(candidates.get(0));
		} else {
			hiddenWords.add("");
		}
		
		return index;
	}

	/**
	 * list of words to avoid picking from
	 * 
	 * @param str subword to test if stop word
	 * @return returns true if it is not a stop word, false to say pick another word
	 */
	private boolean isNotStopWord(String str) {
		// The comparison ignores case, so "The" and "THE" both count as stop words.
		boolean isStopWord =  str.equalsIgnoreCase("WHERE") || str.equalsIgnoreCase("WHICH")
				|| str.equalsIgnoreCase("MISTER") || str.equalsIgnoreCase("MISSES")
				|| str.equalsIgnoreCase("WHEN") || str.equalsIgnoreCase("WHAT") || str.equalsIgnoreCase("THEN")
				|| str.equalsIgnoreCase("THAN") || str.equalsIgnoreCase("THAT") || str.equalsIgnoreCase("AND")
				|| str.equalsIgnoreCase("BUT") || str.equalsIgnoreCase("THE") 
				|| str.equalsIgnoreCase("HIS") || str.equalsIgnoreCase("HIM")
				|| str.equalsIgnoreCase("HER") || str.equalsIgnoreCase("HERS") || str.equalsIgnoreCase("SHE")
				|| str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("whether") || str.equalsIgnoreCase("however")
				|| str.equalsIgnoreCase("thus");
		
		return !isStopWord;
	}

	@Override
	public void refresh() {
		// Do Nothing
	}

	private void buildQuestions(LayoutInflater inflater, LinearLayout view) {
		formLayout = (LinearLayout) view.findViewById(R.id.quiz_form);
		
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);

			String definition = cursor.getString(cursor.getColumnIndex("definition"));

			// chooseBlankIndex appends this row's hidden word, so hiddenWords index i lines up
			// with cursor row i.
			int index = chooseBlankIndex(definition);
			String pre = definition.substring(0, index);

			String labelText = (i + 1) + ") " + cursor.getString(cursor.getColumnIndex("term")) + " - " + pre;
			int len = hiddenWords.get(i).length();
			// Text after the hidden word: "The cat sat" with "cat" at 4 leaves " sat".
			String postfix = definition.substring(index + len);

			LinearLayout line = new LinearLayout(getActivity());
			line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			line.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView label = new TextView(getActivity());
			label.setLayoutParams(params);
			label.setText(labelText);
			line.addView(label);
			
			EditText answer = new EditText(getActivity());
			answer.setId(R.id.matching_answer);
			// The field width follows the hidden word: a 3 letter word gets 8 ems.
			answer.setEms(len + 5);
			answer.setLayoutParams(params);
			line.addView(answer);
			
		    TextView postfixText = new TextView(getActivity());
		    postfixText.setLayoutParams(params);
		    postfixText.setText(postfix);
		    line.addView(postfixText);
		    
			formLayout.addView(line);
		}
	}

	@Override
	public int grade() {
		int score = 0;
		// Grades row i against the word hidden in row i. A wrong answer turns red and is replaced
		// with the hidden word. Returns the number of matches.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);

			String hiddenWord = hiddenWords.get(i);

			LinearLayout row = (LinearLayout) formLayout.getChildAt(i);	
			TextView textView = (TextView) row.findViewById(R.id.matching_answer);
	
			String answer = "";

			if (textView.getText() != null) {
				answer = textView.getText().toString();
			}			

			// Case is ignored, so "Cat" matches "cat".
			if (hiddenWord.equalsIgnoreCase(answer)) {
				textView.setTextColor(Color.GREEN);
				score++;
			} else {
				textView.setTextColor(Color.RED);
				textView.setText(hiddenWord);
			}
		}
		
		graded = true;

		return score;
	}

	@Override
	public int getQuestionCount() {
		// The grading total is the number of cards, one row each.
		return cursor.getCount();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null && getArguments().containsKey(getString(R.string.study_id))) {
			study = IdGenerator.parse(getArguments().getString(getString(R.string.study_id)));
		}

		// Opened here and closed in onDestroy, so the connection spans the fragment's life.
		database = new FlashcardDao();
		database.open();

		cursor = database.query(study, true);
		cursor.moveToFirst();
		
		// Created in onCreate, which runs before onCreateView fills it through buildQuestions.
		hiddenWords = new ArrayList<String>(); 
		
		graded = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cursor.close();
		database.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.quiz_container_layout, container, false);
		buildQuestions(inflater, view);

		return view;
	}

}
