/*
 * Shows a game's countdown clock and up to four players' scores as digit images. The hosting
 * activity must implement ScoreboardCallbacks and is told when the countdown ends; a
 * ClockCountDownTimer created by startCountdown calls back into updateClock once per second.
 * Player names given to setPlayerNames before the view is built label the score slots, and
 * updatePlayerScore later writes a name and a one- or two-digit score into a slot. The instance is
 * retained across configuration changes, so the names, timer and callbacks outlive a rebuilt view.
 */
package com.pelrarel.kangaroo.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardFragment extends Fragment {

	/**
	 * Starts as the shared no-op so the timer can call it safely before attach; replaced in
	 * onAttach and restored in onDetach.
	 */
	ScoreboardCallbacks callbacks = noOpCallbacks;
	private RelativeLayout root; 
	private LinearLayout clockLayout;
	private ImageView minutesImage;
	private ImageView tensSecondsImage;
	/**
	 * Package-visible so ClockCountDownTimer can set it to the zero image when the countdown ends.
	 */
	ImageView secondsImage;
	private CountDownTimer timer;
	/**
	 * Names for score slots 0 to 3 in order; read only when the view is created.
	 */
	private List<String> playerNames = new ArrayList<String>();

	public interface ScoreboardCallbacks {
		public void onCountdownFinished();
	}

	private static final ScoreboardCallbacks noOpCallbacks = new NoOpScoreboardCallbacks();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throwing here makes a host without the interface fail at attach instead of at the first
		// callback.
		if (activity instanceof ScoreboardCallbacks) {
			callbacks = (ScoreboardCallbacks) activity;
		} else {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps the timer, names and callbacks across an activity rebuild; onAttach then
		// rebinds callbacks to the new activity.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (RelativeLayout)inflater.inflate(R.layout.game_scoreboard_layout, container, false);
		clockLayout = (LinearLayout)root.findViewById(R.id.game_clock);
		minutesImage = (ImageView)clockLayout.findViewById(R.id.game_clock_minutes);
		tensSecondsImage = (ImageView)clockLayout.findViewById(R.id.game_clock_tens_seconds);
		secondsImage = (ImageView)clockLayout.findViewById(R.id.game_clock_seconds);

		LinearLayout player = null;
		TextView playerName = null;
		// Index i selects slot i; with more than four names no case matches, player keeps the
		// fourth slot, and later names overwrite its label.
		for (int i = 0; i < playerNames.size(); i++) {
			switch (i) {
			case 0: 
				player =  (LinearLayout)root.findViewById(R.id.player_one_score);
				break;
			case 1:
				player =  (LinearLayout)root.findViewById(R.id.player_two_score);
				break;
			case 2: 
				player =  (LinearLayout)root.findViewById(R.id.player_three_score);
				break;
			case 3: 
				player =  (LinearLayout)root.findViewById(R.id.player_four_score);
				break;
			}

			playerName = (TextView)player.findViewById(R.id.score_name);

			if (playerName != null) {
				playerName.setText(playerNames.get(i));
			}
		}

		return root;
	}

	/**
	 * Ticks every 1000 ms, so the digits change once per second; hideClock depends on this having
	 * run, since timer is only set here.
	 */
	public void startCountdown(int durationMillis) {
		timer = new ClockCountDownTimer(this, durationMillis, 1000);
		timer.start();
	}

	public void updatePlayerScore(int playerNumber, PlayerProgress progress) {
		LinearLayout scoreboard = null;
		// A null progress or a null or empty score skips the slot update, but the redraw below
		// still runs.
		if (progress != null && progress.getScore() != null && !progress.getScore().isEmpty()) {
			// Integer.parseInt throws NumberFormatException on text that is not a whole number.
			int intScore = Integer.parseInt(progress.getScore());
			// playerNumber is zero-based; values outside 0 to 3 leave scoreboard null, so only the
			// redraw runs.
			switch (playerNumber) {
			case 0: 
				scoreboard =  (LinearLayout)root.findViewById(R.id.player_one_score);
				break;	
			case 1: 
				scoreboard =  (LinearLayout)root.findViewById(R.id.player_two_score);
				break;
			case 2: 
				scoreboard =  (LinearLayout)root.findViewById(R.id.player_three_score);
				break;	
			case 3: 
				scoreboard =  (LinearLayout)root.findViewById(R.id.player_four_score);
				break;
			}


			if (scoreboard != null) {
				TextView playerName = (TextView)scoreboard.findViewById(R.id.score_name);
				if (playerName != null) {
					playerName.setText(progress.getPlayerName());
				}
				// Two-digit scores split into tens by integer division and ones by remainder: 47
				// gives tens 4 and ones 7. Scores below 10 leave the tens image as it was.
				if (intScore >= 10) {
					((ImageView)scoreboard.findViewById(R.id.score_tens_value)).setImageResource(digitDrawable(intScore / 10));
					intScore = (int) (intScore % 10.0);
				}
				((ImageView)scoreboard.findViewById(R.id.score_ones_value)).setImageResource(digitDrawable(intScore));
			}
		}

		// postInvalidate may be called from any thread and asks for a redraw of the whole
		// scoreboard.
		root.postInvalidate();
	}

	/**
	 * Takes effect only for views created afterwards, since names are applied in onCreateView.
	 */
	public void setPlayerNames(List<String> playerNames) {
		this.playerNames = playerNames;
	}

	/**
	 * Worked example: 125000 ms gives seconds 125.0 and minutes 2; seconds becomes 125 % 60 = 5,
	 * so the digits show 2, 0, 5. Below a minute, 59500 ms gives tens 5 and ones 9.
	 */
	void updateClock(long millisUntilFinished) {
		double seconds = millisUntilFinished / 1000.0;
		double minutes = Math.floor(seconds / 60.0);
		if (seconds > 60.0) {
			seconds = (int) (seconds % 60.0);
		}

		// Skips ticks that arrive before onCreateView has bound the digit images.
		if (secondsImage != null && minutesImage != null && tensSecondsImage != null) {
			minutesImage.setImageResource(digitDrawable((int)minutes));
			tensSecondsImage.setImageResource(digitDrawable((int)(seconds / 10.0)));
			secondsImage.setImageResource(digitDrawable((int)(seconds % 10.0)));
		}
	}

	/**
	 * Maps 0 to 9 to their digit images; any other value, such as a negative or a two-digit number
	 * like 12 from a score of 123, falls through to the zero image.
	 */
	private int digitDrawable(int digit) {
		int drawable = R.drawable.zero;
		switch(digit) {
		case 0:
			break;
		case 1:
			drawable = R.drawable.one;
			break;
		case 2:
			drawable = R.drawable.two;
			break;
		case 3:
			drawable = R.drawable.three;
			break;
		case 4:
			drawable = R.drawable.four;
			break;
		case 5:
			drawable = R.drawable.five;
			break;
		case 6:
			drawable = R.drawable.six;
			break;
		case 7:
			drawable = R.drawable.seven;
			break;
		case 8:
			drawable = R.drawable.eight;
			break;
		case 9:
			drawable = R.drawable.nine;
			break;
		}
		return drawable;
	}

	public void hideClock() {
		// timer is null until startCountdown runs. INVISIBLE hides the clock but keeps its layout
		// space.
		timer.cancel();
		clockLayout.setVisibility(View.INVISIBLE);
	}

	@Override 
	public void onDetach() {
		super.onDetach();
		// Back to the no-op so a still-running timer's onFinish does not reach the detached
		// activity.
		callbacks = noOpCallbacks;
	}

}
