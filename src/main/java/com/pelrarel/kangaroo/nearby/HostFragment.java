/*
 * Shows one flashcard to the host of a nearby session and turns the host's grading taps into
 * callbacks on the attached activity. The activity is cast to AnswerListener in onAttach. The
 * correct, incorrect and skip click listeners send it an AnswerResult, and the restart listener
 * calls onQuizRestart; these listeners read the package-private button and listener fields
 * directly. The activity drives the screen through showCard, setButtonsEnabled and showFinished. A
 * term that starts with content: or file: is drawn as an image instead of text.
 */
package com.pelrarel.kangaroo.nearby;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrarel.colorpicker.BitmapUtils;
import com.pelrarel.kangaroo.R;

public class HostFragment extends Fragment {

	/**
	 * The values passed to AnswerListener.onAnswered, one for each answer button.
	 */
	public enum AnswerResult {SKIPPED, INCORRECT, CORRECT};

	Button correctButton;
	Button incorrectButton;
	Button skipButton;
	Button restartButton;
	
	private String term = "";
	private String definition = "";
	
	private TextView termView;
	private TextView definitionView;
	private ImageView termImage;
	
	/**
	 * Set in onAttach and cleared in onDetach, so the click listeners check it for null before
	 * calling it.
	 */
	AnswerListener listener;

	public static HostFragment newInstance(String term, String definition) {
		HostFragment fragment = new HostFragment();
		Bundle args = new Bundle();
		args.putString("arg_term", term);
		// onCreate reads the definition back under this same key spelling.
		args.putString("arg_defintion", definition);
		fragment.setArguments(args);
		return fragment;
	}

	public interface AnswerListener {
		public void onAnswered(AnswerResult result);
		public void onQuizRestart();
	}

	private boolean isLocalUri(String uri) {
		return uri.startsWith("content:") || uri.startsWith("file:");
	}
	
	/**
	 * Switches to the end screen: the three answer buttons are removed, restart appears, the score
	 * string takes the term's place and the definition is blanked.
	 */
	public void showFinished(String score) {
		correctButton.setVisibility(View.GONE);
		incorrectButton.setVisibility(View.GONE);
		skipButton.setVisibility(View.GONE);
		restartButton.setVisibility(View.VISIBLE);
		termView.setText(score);
		termImage.setVisibility(View.GONE);
		definitionView.setText("");
	}
	
	/**
	 * Each button is null-checked because the buttons are only assigned in onCreateView, so this
	 * can run before the view exists.
	 */
	public void setButtonsEnabled(boolean enabled) {
		if (correctButton != null) {
			correctButton.setEnabled(enabled);
		}

		if (incorrectButton != null) {
			incorrectButton.setEnabled(enabled);
		}

		if (skipButton != null) {
			skipButton.setEnabled(enabled);
		}
	}
	
	/**
	 * Stores the card so that a later onCreateView can redraw it, then shows the term as a 200 by
	 * 200 image if it is a local URI, and as text otherwise.
	 */
	public void showCard(String term, String definition) {
		this.term = term;
		this.definition = definition;
		if (isLocalUri(term)) {
			BitmapUtils.loadImageInto(Uri.parse(term), 200, 200, getActivity(), termImage);
			termView.setVisibility(View.GONE);
			termImage.setVisibility(View.VISIBLE);
		} else {
			termView.setVisibility(View.VISIBLE);
			termImage.setVisibility(View.GONE);
			termView.setText(term);
		}
		
		definitionView.setText(definition);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (AnswerListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey("arg_term")) {
				term = getArguments().getString("arg_term");
			}
			
			if (getArguments().containsKey("arg_defintion")) {
				definition = getArguments().getString("arg_defintion");
			}
		}
		
		// Keeps this instance across activity recreation, along with the term and definition set
		// by showCard, so onCreateView rebuilds the views from those fields.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView view = (ScrollView) inflater.inflate(R.layout.study_nearby_host_fragment, container, false);
		
		termView = (TextView) view.findViewById(R.id.flashcard_host_term);
		termImage = (ImageView) view.findViewById(R.id.flashcard_host_term_image);
		
		if (isLocalUri(term)) {
			BitmapUtils.loadImageInto(Uri.parse(term), 200, 200, getActivity(), termImage);
			termView.setVisibility(View.GONE);
			termImage.setVisibility(View.VISIBLE);
		} else {
			termView.setVisibility(View.VISIBLE);
			termImage.setVisibility(View.GONE);
			termView.setText(term);
		}
	
		definitionView = (TextView) view.findViewById(R.id.flashcard_host_defintion);
		definitionView.setText(definition);

		correctButton = (Button) view.findViewById(R.id.flashcard_host_correct);
		correctButton.setOnClickListener(new CorrectClickListener(this));

		incorrectButton = (Button) view.findViewById(R.id.flashcard_host_incorrect);
		incorrectButton.setOnClickListener(new IncorrectClickListener(this));

		skipButton = (Button) view.findViewById(R.id.flashcard_host_skip);
		skipButton.setOnClickListener(new SkipClickListener(this));
		
		restartButton = (Button) view.findViewById(R.id.flashcard_host_restart);
		restartButton.setOnClickListener(new RestartClickListener(this));
		
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
