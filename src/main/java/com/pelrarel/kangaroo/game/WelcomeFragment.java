/*
 * Shows the game's welcome screen: a subject spinner, an all-flashcards checkbox, sign-in and
 * sign-out controls, and buttons for play, invites, leaderboard, achievements and accepting an
 * invitation. Each button gets a small listener that reads the spinner and checkbox at click time
 * and calls the WelcomeCallbacks the hosting activity must implement. Sign-in state comes first
 * from the fragment arguments in onCreate and later from updateSignInState; that method and
 * onCreateView apply the same enabled and visible settings, so their branches must be kept in
 * step. The instance is retained, so this state survives a rebuilt view.
 */
package com.pelrarel.kangaroo.game;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.SubjectAdapter;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.google.android.gms.common.SignInButton;

import java.util.List;

public class WelcomeFragment extends Fragment {
	
	/**
	 * Starts as the no-op and is set in onAttach; every click listener reads it at click time.
	 */
	WelcomeCallbacks callbacks = noOpCallbacks;
	/**
	 * Package-visible, like the other buttons and explanationText, so SignOutClickListener can
	 * switch them to the signed-out layout.
	 */
	SignInButton signInButton;
	Button signOutButton;
	Button inviteButton;
	Button viewInvitesButton;
	Button leaderboardButton;
	Button achievementsButton;
	TextView explanationText;
	private TextView errorMessage;
	/**
	 * Kept so a recreated view shows the last known state; set from the arguments or by
	 * updateSignInState.
	 */
	private boolean loggedIn = false;
	private String playerName;
	
	public interface WelcomeCallbacks {
		public void onPlayNow(boolean allFlashcards, TypedId subjectId);
		public void onInvitePlayers(boolean allFlashcards, TypedId subjectId);
		public void onViewInvites(boolean allFlashcards, TypedId subjectId);
		public void onSignIn();
		public void onSignOut();
		public void onShowLeaderboard();
		public void onShowAchievements();
		public void onAcceptInvitation(boolean allFlashcards, TypedId subjectId);
	}
	
	private static final WelcomeCallbacks noOpCallbacks = new NoOpWelcomeCallbacks();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root the inflater returns the layout's own top view, cast here to
		// FrameLayout.
		FrameLayout fragmentView = (FrameLayout) inflater.inflate(
				R.layout.game_welcome_layout, null);
		signInButton = (SignInButton) fragmentView.findViewById(R.id.sign_in_button);
		signOutButton = (Button) fragmentView.findViewById(R.id.sign_out_button);
		signInButton.setOnClickListener(new SignInClickListener(this));
		signOutButton.setOnClickListener(new SignOutClickListener(this));
		explanationText = (TextView) fragmentView.findViewById(R.id.sign_in_explanation);
		errorMessage = (TextView) fragmentView.findViewById(R.id.game_error_message);
		
		// One spinner and one checkbox are shared by the four subject-aware listeners, so all
		// report the same choice at click time.
		final Spinner spinner = (Spinner) fragmentView.findViewById(R.id.game_subject_spinner);
		List<Subject> subjects = SubjectManager.getInstance().getAllSubjects();
		SubjectAdapter adapter = new SubjectAdapter(getActivity(), subjects); 
		spinner.setAdapter(adapter);
		// indexOf uses equals, so the current subject is preselected only if it equals a list
		// entry; otherwise the index is -1.
		spinner.setSelection(subjects.indexOf(SubjectManager.getInstance().getCurrentSubject()));

		final CheckBox allFlashcards = (CheckBox) fragmentView.findViewById(R.id.game_all_flashcards);
		
		Button playNow = (Button) fragmentView.findViewById(R.id.play_now);
		playNow.setOnClickListener(new PlayNowClickListener(this, allFlashcards, spinner));
		
		inviteButton = (Button) fragmentView.findViewById(R.id.invite_players_button);
		inviteButton.setOnClickListener(new InvitePlayersClickListener(this, allFlashcards, spinner));
		
		viewInvitesButton = (Button) fragmentView.findViewById(R.id.view_invites);
		viewInvitesButton.setOnClickListener(new ViewInvitesClickListener(this, allFlashcards, spinner));
		
		leaderboardButton = (Button) fragmentView.findViewById(R.id.show_leaderboard);
		leaderboardButton.setOnClickListener(new ShowLeaderboardClickListener(this));
		
		achievementsButton = (Button) fragmentView.findViewById(R.id.show_achievements);
		achievementsButton.setOnClickListener(new ShowAchievementsClickListener(this));
		
		Button acceptInvitationButton = (Button) fragmentView.findViewById(R.id.button_accept_popup_invitation);
		acceptInvitationButton.setOnClickListener(new AcceptInvitationClickListener(this, allFlashcards, spinner));
		
		// Same settings as updateSignInState; the sign-in button is enabled in both branches, and
		// only disableSignIn turns it off.
		if (loggedIn) {
			explanationText.setText(getString(R.string.welcome) + " " + playerName);
			signInButton.setVisibility(View.GONE);
			signInButton.setEnabled(true);
			signOutButton.setVisibility(View.VISIBLE);
			inviteButton.setEnabled(true);
			viewInvitesButton.setEnabled(true);
			leaderboardButton.setEnabled(true);
			achievementsButton.setEnabled(true);
		} else {
			explanationText.setText(getString(R.string.sign_in_explanation));
			signInButton.setVisibility(View.VISIBLE);
			signInButton.setEnabled(true);
			signOutButton.setVisibility(View.GONE);
			inviteButton.setEnabled(false);
			viewInvitesButton.setEnabled(false);
			leaderboardButton.setEnabled(false);
			achievementsButton.setEnabled(false);
		}
		
		return fragmentView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws at attach when the activity lacks WelcomeCallbacks, instead of failing on the
		// first click.
		if (activity instanceof WelcomeCallbacks) {
			callbacks = (WelcomeCallbacks) activity;
		} else {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is dereferenced, so the fragment must be created with an arguments bundle;
		// each key is optional and leaves its default when absent.
		if (getArguments().containsKey(getString(R.string.logged_in_argument))) {
			loggedIn = getArguments().getBoolean(getString(R.string.logged_in_argument)); 
		}
		if (getArguments().containsKey(getString(R.string.player_name_argument))) {
			playerName = getArguments().getString(getString(R.string.player_name_argument)); 
		}
		
		// Retained, so loggedIn and playerName survive a configuration change and the rebuilt view
		// is set up from them.
		setRetainInstance(true);
	}
	
	/**
	 * Stores the state for later views and updates the current one, so onCreateView must have run
	 * because the widgets are used without null checks. For example, true with a name shows the
	 * welcome text and name, hides sign-in, shows sign-out and enables the four signed-in buttons.
	 */
	public void updateSignInState(boolean loggedIn, final String playerName) {
		this.loggedIn = loggedIn;
		this.playerName = playerName;
		if (loggedIn) {
			explanationText.setText(getString(R.string.welcome) + " " + playerName);
			signInButton.setVisibility(View.GONE);
			signInButton.setEnabled(true);
			signOutButton.setVisibility(View.VISIBLE);
			inviteButton.setEnabled(true);
			viewInvitesButton.setEnabled(true);
			leaderboardButton.setEnabled(true);
			achievementsButton.setEnabled(true);
		} else {
			explanationText.setText(getString(R.string.sign_in_explanation));
			signInButton.setVisibility(View.VISIBLE);
			signInButton.setEnabled(true);
			signOutButton.setVisibility(View.GONE);
			inviteButton.setEnabled(false);
			viewInvitesButton.setEnabled(false);
			leaderboardButton.setEnabled(false);
			achievementsButton.setEnabled(false);
		}
	}
	
	/**
	 * Only disables the button; the next updateSignInState call or sign-out click enables it
	 * again.
	 */
	public void disableSignIn() {
		signInButton.setEnabled(false);
	}

	/**
	 * The null check lets an error be reported before the view exists; the message is then
	 * dropped.
	 */
	public void showError(int resId) {
		if (errorMessage != null) {
			errorMessage.setText(getString(resId));
			errorMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike showError, this needs the view to exist, since errorMessage is used without a check.
	 */
	public void hideError() {
		errorMessage.setVisibility(View.GONE);
	}

}
