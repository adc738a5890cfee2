/*
 * Robolectric tests drive FlashcardGameActivity through single-player rounds, sign-in with
 * saved-game snapshots, the leaderboard and achievement screens, the round clock, screen rotation,
 * an empty subject and a two-player invitation, and check GameHistory's merging and parsing
 * directly. setUp stores four cards under a fresh current subject and records each definition, so
 * helpers can type the right answer for whichever term is on screen. AsyncTasks run inline and the
 * main looper is idled after every click, so views can be read right after an action; idleFor
 * moves the round clock forward. Results are read back from shared preferences for local play and
 * from the saved-game snapshot for signed-in play.
 */
package com.pelrarel.kangaroo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.FlashcardSetType;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.SubjectManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Maps each added term to its definition; rounds show cards in an order the tests do not fix,
     * so answers are looked up by the term currently shown.
     */
    private final Map<String, String> definitions = new HashMap<>();
    private TypedId subjectId;
    private TypedId setId;

    @Before
    public void setUp() {
        // AsyncTask work runs at once on the calling thread, so card loads and saves finish before
        // the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        subjectId = SubjectManager.getInstance().addSubject(new Subject("Game subject"));
        SubjectManager.getInstance().setCurrentSubjectId(subjectId);
        // The card rows are written with this set id; no set record is saved for it.
        setId = IdGenerator.newTypedId(new FlashcardSetType());
        // Four cards make a full round four answers; the tests treat "Largest planet" as the card
        // to miss.
        addCards("Capital of France", "Paris", "Dozen", "twelve", "Largest planet", "Jupiter",
                "H2O", "water");
    }

    @Test
    public void playNowWithoutSigningIn() {
        FlashcardGameActivity a = start();
        // Leaderboards stay disabled until the player signs in.
        assertFalse(a.findViewById(R.id.show_leaderboard).isEnabled());
        click(a, R.id.play_now);
        // Each card is handled by its term: Dozen by speech, Largest planet left blank, and the
        // rest typed correctly.
        for (int i = 0; i < 4; i++) {
            String term = term(a);
            if (term.equals("Dozen")) {
                click(a, R.id.game_speak_answer);
                // Speaking first asks for RECORD_AUDIO; the test grants it and delivers the
                // permission result with request code 1 itself.
                assertEquals(Manifest.permission.RECORD_AUDIO,
                        shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
                shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
                a.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                        new int[]{PackageManager.PERMISSION_GRANTED});
                // The recognizer returns " 12 ", with spaces, for "twelve"; the final score of 3
                // shows it was taken as right, with only the blank answer wrong.
                Bundle results = new Bundle();
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                        new ArrayList<>(Arrays.asList(" 12 ")));
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
                idle();
            } else if (term.equals("Largest planet")) {
                // A blank answer is marked wrong and the feedback names the right definition; the
                // check is skipped when this is the fourth card, because the round then ends on
                // the results screen.
                answer(a, "");
                if (i < 3) {
                    assertEquals(a.getString(R.string.incorrect) + " Jupiter",
                            text(a, R.id.game_last_result));
                }
            } else {
                answer(a, definitions.get(term));
            }
        }
        assertEquals("3", text(a, R.id.game_final_score));
        assertEquals(a.getString(R.string.player), text(a, R.id.score_name));
        // The score is drawn as digit images, so the ones place is checked against the three
        // drawable.
        assertDigit(a.findViewById(R.id.player_one_score), R.id.score_ones_value, R.drawable.three);

        // Exiting returns to the start menu with no clock, and the round is saved locally: 3 right
        // of 4 asked, greenhorn set, aced not set.
        click(a, R.id.exit_game);
        assertNotNull(a.findViewById(R.id.play_now));
        assertNull(a.findViewById(R.id.game_clock));
        GameHistory history = localHistory(a);
        assertEquals(3, history.getAnsweredCount());
        assertEquals(4, history.getAskedCount());
        assertTrue(history.isGreenhorn());
        assertFalse(history.isAcedTheTest());
    }

    @Test
    public void signInLoadsMergesAndSavesTheSavedGame() {
        FlashcardGameActivity a = start();
        GoogleApiClient client = session(a).getApiClient();
        String name = a.getString(R.string.saved_game_name);
        Snapshot first = Games.Snapshots.open(client, name, true).await().getSnapshot();
        Snapshot second = Games.Snapshots.open(client, name, true).await().getSnapshot();
        // Two snapshots under the same name are committed with different histories, so sign-in
        // meets conflicting saves.
        commit(client, first, history(5, 8, true));
        commit(client, second, history(7, 6, false));

        // Signing in greets the player by display name and enables the leaderboard button.
        click(a, R.id.sign_in_button);
        assertEquals(a.getString(R.string.welcome) + " "
                        + Games.Players.getCurrentPlayer(client).getDisplayName(),
                text(a, R.id.sign_in_explanation));
        assertTrue(a.findViewById(R.id.show_leaderboard).isEnabled());
        click(a, R.id.play_now);
        answerAll(a, 4);

        // The saves combine by the larger of each count and the OR of each flag (7 answered, 8
        // asked, greenhorn set), then this round's 4 of 4 is added: 11 of 12.
        GameHistory saved = savedHistory(client, name);
        assertEquals(11, saved.getAnsweredCount());
        assertEquals(12, saved.getAskedCount());
        assertTrue(saved.isGreenhorn());
        // The round's four points are also posted under the single-round leaderboard key, read
        // back from the scores bundle of the leaderboards intent.
        assertEquals(4, Games.Leaderboards.getAllLeaderboardsIntent(client).getBundleExtra("scores")
                .getLong(a.getString(R.string.single_round_leaderboard_key)));
    }

    @Test
    public void aSavedGameThatCannotBeOpenedShowsAnError() {
        FlashcardGameActivity a = start();
        Games.Snapshots.failNextOpen(4); // network error, no data
        click(a, R.id.sign_in_button);
        // When the saved game cannot be opened at sign-in, the error view is shown with the
        // unavailable message.
        View error = a.findViewById(R.id.game_error_message);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(a.getString(R.string.snapshot_unavailable), text(a, R.id.game_error_message));
    }

    @Test
    public void leaderboardsAndAchievementsOpen() {
        FlashcardGameActivity a = start();
        click(a, R.id.sign_in_button);
        click(a, R.id.show_leaderboard);
        ShadowActivity.IntentForResult shown = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shown.intent.getAction());
        // Both screens are opened with request code 10003.
        assertEquals(10003, shown.requestCode);
        click(a, R.id.show_achievements);
        shown = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
        assertEquals(10003, shown.requestCode);
    }

    @Test
    public void theClockEndsTheRound() {
        FlashcardGameActivity a = start();
        click(a, R.id.play_now);
        answer(a, definitions.get(term(a)));
        // After 31 seconds the clock reads zero minutes and five tens of seconds, and a card is
        // still shown, so the round is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        View clock = a.findViewById(R.id.game_clock);
        assertDigit(clock, R.id.game_clock_minutes, R.drawable.zero);
        assertDigit(clock, R.id.game_clock_tens_seconds, R.drawable.five);
        assertNotNull(a.findViewById(R.id.game_flashcard_term));

        // Sixty more seconds end the round: one answer gives a score of 1, and only that answered
        // card counts as asked, not the one left on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("1", text(a, R.id.game_final_score));
        assertEquals(1, localHistory(a).getAskedCount());
    }

    @Test
    public void aRoundThatRunsOutOfCardsStopsItsClock() {
        FlashcardGameActivity a = start();
        click(a, R.id.play_now);
        answerAll(a, 4);
        // Answering every card ends the round early; the asked count still reads 4 after the
        // clock's time has passed, so nothing more was recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals(4, localHistory(a).getAskedCount());
    }

    @Test
    public void aGameGoesOnWhenTheScreenTurns() {
        ActivityController<FlashcardGameActivity> controller =
                Robolectric.buildActivity(FlashcardGameActivity.class).setup();
        idle();
        click(controller.get(), R.id.play_now);
        // Recreating mid-round, as on rotation, gives a new activity instance that carries on with
        // the same round and scores all four cards.
        controller.recreate();
        idle();
        FlashcardGameActivity a = controller.get();
        answerAll(a, 4);
        assertEquals("4", text(a, R.id.game_final_score));
        click(a, R.id.exit_game);
        assertNotNull(a.findViewById(R.id.play_now));
    }

    @Test
    public void aSubjectWithNoCardsStartsNoGame() {
        // Makes a subject with no cards current, so the game has nothing to load.
        SubjectManager.getInstance().setCurrentSubjectId(
                SubjectManager.getInstance().addSubject(new Subject("No cards")));
        FlashcardGameActivity a = start();
        click(a, R.id.play_now);
        // Play leaves the menu in place, starts no clock and raises an alert with the problem
        // message.
        assertNotNull(a.findViewById(R.id.play_now));
        assertNull(a.findViewById(R.id.game_clock));
        assertEquals(a.getString(R.string.game_problem),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aScreenOpenedAgainIsTheSamePlayer() {
        ActivityController<FlashcardGameActivity> first =
                Robolectric.buildActivity(FlashcardGameActivity.class).setup();
        idle();
        click(first.get(), R.id.sign_in_button);
        String welcome = text(first.get(), R.id.sign_in_explanation);
        click(first.get(), R.id.play_now);
        answerAll(first.get(), 4);
        // After one signed-in round the screen is destroyed; the new screen shows the same welcome
        // without signing in again, and the save holds that round's 4 asked.
        first.pause().stop().destroy();

        FlashcardGameActivity a = start();
        assertEquals(welcome, text(a, R.id.sign_in_explanation));
        assertEquals(4, savedHistory(session(a).getApiClient(), a.getString(R.string.saved_game_name))
                .getAskedCount());
    }

    @Test
    public void inviteOnePlayerAndStart() {
        FlashcardGameActivity[] game = startTwoPlayerGame();
        for (FlashcardGameActivity a : game) {
            assertNotNull(a.findViewById(R.id.game_flashcard_term));
            // On both screens player one is the host and player two the guest.
            assertEquals(playerName(game[0]), text(a.findViewById(R.id.player_one_score), R.id.score_name));
            assertEquals(playerName(game[1]), text(a.findViewById(R.id.player_two_score), R.id.score_name));
        }
    }

    @Test
    public void tiedScoresShareFirstPlace() {
        FlashcardGameActivity[] game = startTwoPlayerGame();
        for (FlashcardGameActivity a : game) {
            for (int i = 0; i < 4; i++) {
                String term = term(a);
                // Each player misses only Largest planet and scores 3; a player who finishes sees
                // the waiting message in the term view.
                answer(a, term.equals("Largest planet") ? "" : definitions.get(term));
            }
            assertEquals(a.getString(R.string.waiting_for_other_players_to_finish), term(a));
        }
        // The host's screen shows the guest's score too, as a three in player two's ones digit.
        assertDigit(game[0].findViewById(R.id.player_two_score), R.id.score_ones_value, R.drawable.three);

        // Once the clock runs out, both players have 3, both are placed first, and both unlock
        // head_of_the_class.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        for (FlashcardGameActivity a : game) {
            assertEquals("3", text(a, R.id.game_final_score));
            assertEquals(a.getString(R.string.first_place), text(a, R.id.game_place));
            assertTrue(Games.Achievements.getAchievementsIntent(session(a).getApiClient())
                    .getStringArrayListExtra("unlocked")
                    .contains(a.getString(R.string.achievement_head_of_the_class)));
        }
    }

    @Test
    public void finishGameAchievementRules() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Seeds local history with 97 right of 100 asked and greenhorn off, stored as GameHistory
        // text under the note key.
        context.getSharedPreferences(context.getString(R.string.preferences_key), Context.MODE_PRIVATE)
                .edit().putString(context.getString(R.string.note_shared_prefs),
                        new GameHistory(history(97, 100, false)).toString()).commit();
        FlashcardGameActivity a = start();
        click(a, R.id.play_now);
        // A perfect four-card round brings the totals to 101 of 104; aced and teacher's pet are
        // then set, while valedictorian and tough test are not.
        answerAll(a, 4);
        GameHistory history = localHistory(a);
        assertFalse(history.isGreenhorn());
        assertTrue(history.isAcedTheTest());
        assertTrue(history.isTeachersPet());
        assertFalse(history.isValedictorian());
        assertFalse(history.isToughTest());

        click(a, R.id.exit_game);
        // Sixteen more cards make twenty; a perfect twenty-card round sets tough test and brings
        // the answered total to 121.
        for (int i = 0; i < 16; i++) {
            addCards("term " + i, "definition " + i);
        }
        click(a, R.id.play_now);
        answerAll(a, 20);
        history = localHistory(a);
        assertTrue(history.isToughTest());
        assertFalse(history.isValedictorian());
        assertEquals(121, history.getAnsweredCount());
    }

    @Test
    public void gameHistoryMergeAndBadVersion() {
        GameHistory mine = new GameHistory(history(5, 8, true));
        GameHistory theirs = new GameHistory(history(7, 6, false));
        theirs.setToughTest(true);
        // merge takes the larger of each count (7 answered, 8 asked), ORs each flag and returns a
        // new history; mine keeps 5 answered and tough test off.
        GameHistory merged = mine.merge(theirs);
        assertEquals(7, merged.getAnsweredCount());
        assertEquals(8, merged.getAskedCount());
        assertTrue(merged.isGreenhorn() && merged.isToughTest() && !merged.isAcedTheTest());
        assertEquals(5, mine.getAnsweredCount());
        assertFalse(mine.isToughTest());
        try {
            // Data that names version 2.0 fails to load with a RuntimeException whose message
            // includes that version.
            new GameHistory("{\"version\":\"2.0\",\"answered\":3}".getBytes());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("2.0"));
        }
    }

    /** Host invites guest, the guest accepts from the popup, both start from the waiting room. */
    private FlashcardGameActivity[] startTwoPlayerGame() {
        // Two separate activities play the two players, and both sign in first.
        FlashcardGameActivity host = start();
        FlashcardGameActivity guest = start();
        click(host, R.id.sign_in_button);
        click(guest, R.id.sign_in_button);
        click(host, R.id.invite_players_button);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // Inviting opens the player picker with request code 10000; its result lists the guest's
        // player id under "players".
        assertEquals(10000, pick.requestCode);
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "players", new ArrayList<>(Arrays.asList(
                        Games.Players.getCurrentPlayerId(session(guest).getApiClient())))));
        idle();
        // After the pick, the host opens its waiting room with request code 10002.
        ShadowActivity.IntentForResult waiting = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10002, waiting.requestCode);

        // The guest gets a popup whose text begins with the host's name, and accepting opens its
        // own waiting room.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.invitation_popup).getVisibility());
        assertTrue(text(guest, R.id.incoming_invitation_text).startsWith(playerName(host)));
        click(guest, R.id.button_accept_popup_invitation);
        ShadowActivity.IntentForResult guestWaiting = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(10002, guestWaiting.requestCode);

        // Both waiting rooms return RESULT_OK, host first, and the game starts on each screen.
        shadowOf(host).receiveResult(waiting.intent, Activity.RESULT_OK, null);
        idle();
        shadowOf(guest).receiveResult(guestWaiting.intent, Activity.RESULT_OK, null);
        idle();
        return new FlashcardGameActivity[]{host, guest};
    }

    private void addCards(String... termsAndDefinitions) {
        FlashcardDao dao = new FlashcardDao();
        dao.open();
        // Arguments come as term, definition pairs; an odd count makes i + 1 run past the end of
        // the array and throw.
        for (int i = 0; i < termsAndDefinitions.length; i += 2) {
            dao.insert(subjectId, null, setId, null, termsAndDefinitions[i], termsAndDefinitions[i + 1], 0);
            definitions.put(termsAndDefinitions[i], termsAndDefinitions[i + 1]);
        }
        dao.close();
    }

    /**
     * Builds serialized GameHistory bytes with the given counts and greenhorn flag, for seeding
     * snapshots or local storage.
     */
    private static byte[] history(int answered, int asked, boolean greenhorn) {
        GameHistory history = new GameHistory();
        history.addAnswered(answered);
        history.addAsked(asked);
        history.setGreenhorn(greenhorn);
        return history.toBytes();
    }

    private static void commit(GoogleApiClient client, Snapshot snapshot, byte[] data) {
        // Writes the bytes into the snapshot and commits it with an empty metadata change.
        snapshot.getSnapshotContents().writeBytes(data);
        Games.Snapshots.commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build());
    }

    private static GameHistory savedHistory(GoogleApiClient client, String name) {
        // Opens without creating; a read failure becomes an AssertionError so the test fails.
        try {
            return new GameHistory(Games.Snapshots.open(client, name, false).await().getSnapshot()
                    .getSnapshotContents().readFully());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static GameHistory localHistory(Activity a) {
        // Local history is kept in the preferences file named by preferences_key, under the
        // note_shared_prefs key.
        return new GameHistory(a.getSharedPreferences(a.getString(R.string.preferences_key),
                Context.MODE_PRIVATE), a.getString(R.string.note_shared_prefs));
    }

    private static FlashcardGameActivity start() {
        FlashcardGameActivity a = Robolectric.buildActivity(FlashcardGameActivity.class).setup().get();
        // Runs the work posted during setup before the caller reads any view.
        idle();
        return a;
    }

    private static FlashcardGameFragment session(FlashcardGameActivity a) {
        // The fragment tagged game_status_tag holds the Games API client used to read saves,
        // players, leaderboards and achievements.
        return (FlashcardGameFragment) a.getSupportFragmentManager()
                .findFragmentByTag(a.getString(R.string.game_status_tag));
    }

    private static String playerName(FlashcardGameActivity a) {
        return Games.Players.getCurrentPlayer(session(a).getApiClient()).getDisplayName();
    }

    private void answerAll(Activity a, int count) {
        for (int i = 0; i < count; i++) {
            answer(a, definitions.get(term(a)));
        }
    }

    private static void answer(Activity a, String answer) {
        ((EditText) a.findViewById(R.id.game_flashcard_answer)).setText(answer);
        click(a, R.id.game_submit_answer);
    }

    private static String term(Activity a) {
        return text(a, R.id.game_flashcard_term);
    }

    private static void assertDigit(View parent, int id, int drawable) {
        // Digits are images, so the check compares the resource id the drawable was created from.
        assertEquals(drawable, shadowOf(((ImageView) parent.findViewById(id)).getDrawable())
                .getCreatedFromResId());
    }

    private static String text(Activity a, int id) {
        // Looks the view up through the window's decor view, then reads it with the View overload.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
