/*
 * Hosts the flashcard game's screens and links them to a session fragment that holds the game
 * state. gameSession is looked up by tag and is added only when it is absent. The welcome,
 * flashcard, scoreboard and game-end callbacks mostly just forward to that session. The protected
 * show and start methods swap fragments into the game_content and scoreboard containers. Results
 * from the play-services screens return through onActivityResult, sorted by request code, and the
 * screen field records the current view for the back key and the invitation popup.
 */
package com.pelrarel.kangaroo.game;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarel.kangaroo.NavigationDrawerActivity;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.TypedId;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.List;

public class FlashcardGameActivity extends NavigationDrawerActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        FlashcardFragment.Callbacks, GameEndFragment.Callbacks,
        WelcomeFragment.WelcomeCallbacks, ScoreboardFragment.ScoreboardCallbacks {

    // Fragments
    private FlashcardGameFragment gameSession;
    /**
     * Set in onCreate, either to the tagged instance or to a new one that is not yet added.
     * showWelcome replaces it with whatever instance the manager holds under the tag.
     */
    private WelcomeFragment welcomeFragment;
    /**
     * Null until startGame, or onCreate with a game in progress, sets it. showScoreEntry,
     * showGameEnd and onExitRequested use it without a null check; updateScoreboard skips when it
     * is null.
     */
    private ScoreboardFragment scoreboardFragment;

    /**
     * Created in onCreate and dismissed and nulled in onStop, so getProgressDialog may have to
     * rebuild it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Which part of the game is showing; it drives back-key handling and the visibility of the
     * invitation popup.
     */
    protected enum Screen {
        HOME_SCREEN,
        WAITING_SCREEN,
        GAME_SCREEN
    }
    private Screen screen = Screen.HOME_SCREEN;

    /**
     * Package-visible so that DrawerOpenListener can open it; null until onCreate assigns it.
     */
    DrawerLayout drawerLayout;

    @Override
    public void onAnswerSubmitted(String answer) {
        // Hands the text typed on the current card straight to the session.
        gameSession.submitAnswer(answer);
    }

    @Override
    public void onCountdownFinished() {
        // Ends the game through the session once the scoreboard countdown reports that it has
        // finished.
        gameSession.finishGame();
    }

    @Override
    public void onExitRequested() {
        // welcomeFragment was set by showWelcome or by onCreate, and is reused here without a
        // lookup.
        Bundle args = new Bundle();
        // The welcome screen is told whether the session's API client is connected at this moment.
        args.putBoolean(getString(R.string.logged_in_argument), gameSession.getApiClient().isConnected());
        welcomeFragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.game_content, welcomeFragment, getString(R.string.game_welcome_tag));
        ft.commit();

        // The scoreboard is removed in a second transaction, so scoreboardFragment must still be
        // non-null here.
        getSupportFragmentManager().beginTransaction().remove(this.scoreboardFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super runs first so that fragments which started an activity for a result still receive
        // it.
        super.onActivityResult(requestCode, resultCode, intent);

        // 10000 and 10001 are the codes that onInvitePlayers and onViewInvites launch with. 10003,
        // used by the leaderboard and achievements screens, has no case here, so those returns are
        // ignored.
        switch (requestCode) {
            case 10000:
                // we got the result from the "select players" UI -- ready to create the room
                gameSession.onPlayersSelected(resultCode, intent);
                break;
            case 10001:
                // we got the result from the "select invitation" UI (invitation inbox). We're
                // ready to accept the selected invitation:
                onInvitationInboxResult(resultCode, intent);
                break;
            case FlashcardGameFragment.RC_WAITING_ROOM:
                // we got the result from the "waiting room" UI.
                if (!gameSession.isWaitingForRoom()) {
                    if (resultCode == Activity.RESULT_OK) {
                        // ready to start playing
                        Log.d(getString(R.string.log_tag), "Starting game because user requested via waiting room UI.");
                        gameSession.sendStartMessage();
                        gameSession.beginGame(true);
                    }
                    else if (resultCode == 10005) {
                        // player indicated that they want to leave the room
                        gameSession.leaveRoom();
                    }
                    else if (resultCode == Activity.RESULT_CANCELED) {
                        // Dialog was cancelled (user pressed back key, for instance).
                        // In our game, this means leaving the room too.
                        gameSession.leaveRoom();
                    }
                }
                break;
            case FlashcardGameFragment.RC_SIGN_IN:

                Log.d(getString(R.string.log_tag), "onActivityResult with requestCode == RC_SIGN_IN, responseCode="
                        + resultCode + ", intent=" + intent);
                // The resolving flag is cleared whatever the result. Only RESULT_OK reconnects the
                // client; anything else shows the sign-in error dialog.
                gameSession.setResolvingConnection(false);

                if (resultCode == RESULT_OK) {
                    gameSession.getApiClient().connect();
                } else {
                    // Bring up an error dialog to alert the user that sign-in
                    // failed.
                    BaseGameUtils.showActivityResultError(this, requestCode, resultCode,
                            R.string.sign_in_error);
                }
                break;
        }
    }

    private void onInvitationInboxResult(int response, Intent data) {
        // Any response other than RESULT_OK only moves the screen state back to HOME_SCREEN.
        if (response != Activity.RESULT_OK) {
            // canceled
            Log.w(getString(R.string.log_tag), "*** invitation inbox UI cancelled, " + response);
            setScreen(Screen.HOME_SCREEN);
            return;
        }

        Log.d(getString(R.string.log_tag), "Invitation inbox UI succeeded.");
        // On RESULT_OK, data and its extras must be non-null. A missing invitation is ignored, and
        // the screen stays at the WAITING_SCREEN that onViewInvites set.
        Invitation invitation = data.getExtras().getParcelable("invitation");

        // accept invitation
        if (invitation != null)
            gameSession.acceptInvitation(invitation.getInvitationId());
    }

    /**
     * Asks only on API 17 and above; below that nothing is requested, so voiceAnswer without the
     * permission has no effect. Request code 1 is the one onRequestPermissionsResult checks for.
     */
    private void requestAudioPermission() {
        Log.i(getString(R.string.log_tag), "Requesting storage permission");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // See which theme to use
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_key), MODE_PRIVATE);
        // The theme has to be set before setContentView so the inflated views use it. The light
        // theme applies only when the stored flag is true.
        boolean lightTheme = prefs.getBoolean(getString(R.string.light_theme_key), false);
        if(lightTheme) {
            setTheme(R.style.GameTheme_Light);
        }
        else
            setTheme(R.style.GameTheme);

        setContentView(R.layout.game_layout);
        progressDialog = new ProgressDialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.game_toolbar);

        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.game_layout);
        // The toolbar's navigation button opens the drawer found just above.
        toolbar.setNavigationOnClickListener(new DrawerOpenListener(this));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Finding the session by tag lets a recreated activity reuse the registered one. A new one
        // is added without a container, so it has no view, and only when none exists.
        this.gameSession = (FlashcardGameFragment) fragmentManager.findFragmentByTag(
                getString(R.string.game_status_tag)
        );

        if (this.gameSession == null) {
            // Create a new session object
            this.gameSession = FlashcardGameFragment.newInstance();
            fragmentManager.beginTransaction().add(this.gameSession, getString(R.string.game_status_tag)).commit();
        }
        // A retained session does not call showWelcome again, so a recreated activity takes the
        // welcome fragment it still has, or a new one when a game had replaced it.
        this.welcomeFragment = (WelcomeFragment) fragmentManager.findFragmentByTag(getString(R.string.game_welcome_tag));
        if (this.welcomeFragment == null) {
            this.welcomeFragment = new WelcomeFragment();
        }

        // If there is already a game in progress, reload the scoreboard and flashcard fragments.
        if (gameSession.isGameInProgress()) {
            // With a game running, the scoreboard and the current card are put back. Tagged
            // fragments are reused when present; otherwise new ones are built.
            this.scoreboardFragment = (ScoreboardFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.game_scoreboard_tag));
            if (scoreboardFragment == null) {
                scoreboardFragment = new ScoreboardFragment();
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.scoreboard, scoreboardFragment, getString(R.string.game_scoreboard_tag));
            ft.commit();

            FlashcardFragment flashcardFragment = (FlashcardFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.game_play_tag));
            // A rebuilt card shows the session's current term with game_start set to true, so
            // FlashcardFragment hides its last-result line.
            if (flashcardFragment == null) {
                flashcardFragment = new FlashcardFragment();
                Bundle args = new Bundle();
                args.putString(getString(R.string.flashcard_term_argument), gameSession.getCurrentTerm());
                args.putBoolean("game_start", true);
                flashcardFragment.setArguments(args);
            }
            FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
            ft2.replace(R.id.game_content, flashcardFragment, getString(R.string.game_play_tag));
            ft2.commit();
        }
    }

    protected void showWelcomeMessage(int messageId) {
        this.welcomeFragment.showError(messageId);
    }

    protected void updateScoreboard(int playerNumber, PlayerProgress progress) {
        // Score updates that arrive before any scoreboard exists are dropped.
        if (scoreboardFragment != null)
            this.scoreboardFragment.updatePlayerScore(playerNumber, progress);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean handled = false;
        // Back during a game leaves the room and consumes the key. Every other key, and back on
        // the other screens, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && screen == Screen.GAME_SCREEN) {
            gameSession.leaveRoom();
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, e);
        }

        return handled;
    }

    protected void setScreen(Screen screen) {
        // Stores the screen, then recomputes the popup. With a pending invite in a multiplayer
        // game, GAME_SCREEN hides it. In single-player the popup shows on GAME_SCREEN and
        // HOME_SCREEN and hides on WAITING_SCREEN.
        this.screen = screen;

        // Should we show an invite?
        boolean showInviteMsg;
        if (gameSession.getPendingInviteId() == null)
            showInviteMsg = false; // no pending invitation!
        else if (gameSession.isMultiplayer()) // multiplayer: only show if at home screen
            showInviteMsg = screen == Screen.HOME_SCREEN;
        else // single-player: show if on main screen and gameplay screen
            showInviteMsg = screen == Screen.GAME_SCREEN || screen == Screen.HOME_SCREEN;

        // Invitation popup
        LinearLayout invPopup = (LinearLayout) findViewById(R.id.invitation_popup);
        // The inflated layout may not contain the popup, so a missing view is skipped.
        if (invPopup != null) {
            invPopup.setVisibility(showInviteMsg ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Voice answering starts only when exactly one result came back and it is granted. A
        // denial does nothing.
        if (requestCode == 1) {
            // Received permission result for audio permission.
            // Check if the only required permission has been granted

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gameSession.gameVoiceAnswer();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void showScoreEntry(PlayerProgress userProgress) {
        // The player's own progress always goes in the first slot.
        scoreboardFragment.updatePlayerScore(0, userProgress);
    }

    /**
     * Rebuilt on demand because onStop discards the dialog.
     */
    protected ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        return progressDialog;
    }

    protected void showWelcomeWithAccount(GoogleApiClient client) {
        // Shows the signed-in state with the current player's display name, read through the given
        // client.
        welcomeFragment.updateSignInState(true, Games.Players.getCurrentPlayer(client).getDisplayName());
    }

    @Override
    protected void onStop() {

        super.onStop();
        // The dialog is dismissed and dropped when the activity stops.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    protected void showWelcome(boolean signedIn) {
        // Re-reads the tagged fragment so the field points at the instance the manager holds, then
        // passes the signed-in flag as its only argument.
        this.welcomeFragment = (WelcomeFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.game_welcome_tag));

        if (this.welcomeFragment == null) {
            this.welcomeFragment = new WelcomeFragment();
        }

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBoolean(getString(R.string.logged_in_argument), signedIn);
        this.welcomeFragment.setArguments(fragmentArgs);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.game_content, welcomeFragment, getString(R.string.game_welcome_tag));
        ft.commit();

    }

    protected void startGame(String firstFlashcard, List<String> opponents, int timeLimit) {
        // The scoreboard goes in first, then the card with game_start set to true, so the first
        // card has no result line. Names and the countdown are set on the scoreboard after both
        // commits are queued.
        this.scoreboardFragment = (ScoreboardFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.game_scoreboard_tag));

        if (this.scoreboardFragment == null) {
            this.scoreboardFragment = new ScoreboardFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.scoreboard, scoreboardFragment, getString(R.string.game_scoreboard_tag)).commit();

        FlashcardFragment flashcardFragment = (FlashcardFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.game_play_tag));
        // An existing card fragment is reused, but its arguments are replaced so that it shows the
        // first term.
        if (flashcardFragment == null)
            flashcardFragment = new FlashcardFragment();

        Bundle args = new Bundle();
        args.putString(getString(R.string.flashcard_term_argument), firstFlashcard);
        args.putBoolean("game_start", true);
        flashcardFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.game_content, flashcardFragment, getString(R.string.game_play_tag)).commit();

        scoreboardFragment.setPlayerNames(opponents);
        scoreboardFragment.startCountdown(timeLimit);
    }

    @Override
    public void onSignIn() {
        gameSession.signIn();
    }

    @Override
    public void onSignOut() {
        gameSession.signOut();
    }

    @Override
    public void onPlayNow(boolean allFlashcards, TypedId subjectId) {
        gameSession.startGame(allFlashcards, subjectId);
    }

    @Override
    public void onInvitePlayers(boolean allFlashcards, TypedId subjectId) {
        gameSession.setGameSource(allFlashcards, subjectId);
        // The game source is stored on the session before the opponent picker opens. The picker
        // allows between 1 and 3 opponents, and its result returns as request 10000.
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(gameSession.getApiClient(), 1, 3);
        setScreen(Screen.WAITING_SCREEN);
        startActivityForResult(intent, 10000);
    }

    @Override
    public void onViewInvites(boolean allFlashcards, TypedId subjectId) {
        gameSession.setGameSource(allFlashcards, subjectId);
        // Same pattern for the invitation inbox, whose result returns as request 10001.
        Intent intent = Games.Invitations.getInvitationInboxIntent(gameSession.getApiClient());
        setScreen(Screen.WAITING_SCREEN);
        startActivityForResult(intent, 10001);
    }

    protected void showIncomingInvitation(Invitation invitation) {
        // show in-game popup to let user know of pending invitation
        TextView tv = (TextView) findViewById(R.id.incoming_invitation_text);
        if (tv != null) {
            tv.setText(invitation.getInviter().getDisplayName() + " " +
                    getString(R.string.is_inviting_you));
            // Passing the current screen leaves it unchanged but re-evaluates whether the
            // invitation popup should show.
            setScreen(screen);
        }
    }

    @Override
    public void onShowLeaderboard() {
        // The leaderboards open only when the client exists and is connected; otherwise an alert
        // is shown.
        if (gameSession.getApiClient() != null && gameSession.getApiClient().isConnected()) {
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameSession.getApiClient()), 10003);
        }
        else {

            BaseGameUtils.showAlert(this, getString(R.string.leaderboard_not_available));
        }
    }

    @Override
    public void onAcceptInvitation(boolean allFlashcards, TypedId subjectId) {
        // Records the game source, then accepts the invitation id the session is holding.
        gameSession.setGameSource(allFlashcards, subjectId);
        // accept the invitation
        gameSession.acceptInvitation(gameSession.getPendingInviteId());
    }

    @Override
    public void onShowAchievements() {
        // Uses the same request code and the same fallback alert as onShowLeaderboard.
        if (gameSession.getApiClient() != null && gameSession.getApiClient().isConnected()) {
            startActivityForResult(Games.Achievements.getAchievementsIntent(gameSession.getApiClient()), 10003);
        }
        else {
            BaseGameUtils.showAlert(this, getString(R.string.leaderboard_not_available));
        }
    }

    protected void showGameEnd(boolean winner, String finalScore, String place) {
        // The clock is hidden first. The place is passed only for a winner; otherwise
        // GameEndFragment keeps its empty default and leaves the place text as laid out.
        scoreboardFragment.hideClock();
        GameEndFragment gameEnd = (GameEndFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.game_end_tag));
        if (gameEnd == null)
            gameEnd = new GameEndFragment();
        Bundle args = new Bundle();
        if (winner)
            args.putString("place_argument", place);
        args.putString("final_score", finalScore);
        gameEnd.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.game_content, gameEnd, getString(R.string.game_end_tag)).commit();
    }

    protected void showFlashcard(boolean gameStart, String term, String previousAnswer, boolean gameWait) {

        // Always builds a new card with game_start set to false, so the result line is shown. When
        // gameStart is false, previousAnswer is added as correct_arg, which FlashcardFragment
        // reads as a wrong answer: it shows the incorrect text plus that answer in red. When
        // gameStart is true that argument is left out, and the card shows the correct text in
        // green. gameWait hides the answer controls.
        FlashcardFragment flashcardFragment = new FlashcardFragment();
        Bundle args = new Bundle();
        args.putString(getString(R.string.flashcard_term_argument), term);
        args.putBoolean("game_start", false);
        args.putBoolean("game_wait", gameWait);
        if (!gameStart) {
            args.putString("correct_arg", previousAnswer);
        }
        flashcardFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.game_content, flashcardFragment, getString(R.string.game_play_tag)).commit();
    }

    protected void disableSignIn() {
        welcomeFragment.disableSignIn();
    }

    protected void showSignInPrompt() {
        this.welcomeFragment.updateSignInState(false, "");
    }

    protected void clearWelcomeMessage() {
        this.welcomeFragment.hideError();
    }

    protected void allowScreenOff() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The display stays on while this flag is set; allowScreenOff clears the same flag.
     */
    protected void keepScreenOn() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void voiceAnswer(View view)
    {
        // Check for audio permission
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        // Without RECORD_AUDIO, the permission is requested and voice answering waits for
        // onRequestPermissionsResult. With it, the session starts voice answering at once.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestAudioPermission();
        }
        else
            gameSession.gameVoiceAnswer();
    }

    public void gameVoiceAnswer(View view) {
        // Calls the session directly, without the permission check that voiceAnswer makes.
        gameSession.gameVoiceAnswer();
    }

    public View getGameLayout() {
        // Looks up the same view that onCreate stored as drawerLayout.
        return findViewById(R.id.game_layout);
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        // Null until onCreate has run.
        return drawerLayout;
    }
}
