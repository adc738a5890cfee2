package com.pelrarel.kangaroo.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.TypedId;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Retained game fragment that runs one flashcard game at a time, single player or in a real-time
 * room. It also keeps the career GameHistory and saves it to shared preferences and, when signed
 * in, to a cloud snapshot. Every callback reaches the screen through gameActivity, so it must be
 * attached first.
 */
public class FlashcardGameFragment
        extends Fragment
        implements RecognitionListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnInvitationReceivedListener,
        RealTimeMessageReceivedListener,
        RoomStatusUpdateListener,
        RoomUpdateListener {

    // Request codes for various Activity results.
    static final int RC_WAITING_ROOM = 10002;
    static final int RC_SIGN_IN = 9001;

    // Default and constant values.
    private static final int DEFAULT_ROUND_TIME_MILLIS = 90000;
    /**
     * Each message is two bytes: one of these type characters, then a value byte. They are plain
     * ASCII, so the byte cast keeps their value and the byte-to-char comparisons in
     * onRealTimeMessageReceived match.
     */
    private static final char MESSAGE_TYPE_FINAL_SCORE = 'F';
    private static final char MESSAGE_TYPE_PROGRESS = 'U';
    private static final char MESSAGE_TYPE_START = 'S';

    // Activity & Fragment
    FlashcardGameActivity gameActivity;

    // Database
    private FlashcardDao database;

    // Database Query
    private Cursor cursor;

    // Client used to interact with Google APIs.
    GoogleApiClient apiClient;

    // Save Game Data
    private GameHistory history;

    // Local voice recognizer for voice input.
    private SpeechRecognizer speechRecognizer;

    // Room ID where the currently active game is taking place; null if we're
    // not playing.
    private String roomId = null;

    // Are we playing in multiplayer mode?
    private boolean isMultiplayer = false;

    // Has the user requested sign in?
    private boolean signInRequested = false;

    // The participants in the currently active game.
    private ArrayList<Participant> participants = null;

    // Are we currently resolving a connection failure?
    private boolean resolvingConnection = false;

    // Should we sign in automatically?
    private boolean autoSignIn = true;

    // Time allowed for a round.
    private int roundTimeMillis = DEFAULT_ROUND_TIME_MILLIS;

    // My participant ID in the currently active game.
    private String myParticipantId = null;

    // Map participant IDs to scores.
    private final Map<String, Integer> scoreByParticipant = new HashMap<>();

    // Number of correctly answered questions.
    private int correctAnswers = 0;

    // Total number of questions answered this game.
    private int totalQuestions = 0;

    // Message buffer for sending messages
    private final byte[] messageBuffer = new byte[2];

    // Set when the waiting room was dismissed because the game started.
    private boolean waitingForRoom = false;

    // Game source.
    private boolean useAllFlashcards = false;

    // Subject whose cards are played unless all flashcards are.
    private TypedId subjectId;

    // Is the game in progress?
    private boolean gameInProgress = false;

    // Pending invitation.
    private String pendingInviteId = null;

    // Voice Input stuff.  Holds whether it's listening for voice input for the current question.
    private boolean listeningForSpeech = false;

    /**
     *  Displays a game problem message and switches to the main screen.
     */
    private void showGameError() {

        // getString and the screen switch need an attached fragment; room callbacks can still
        // arrive after detach, and then nothing is shown.
        if (isAdded()) {

            BaseGameUtils.showAlert(gameActivity, getString(R.string.game_problem));
            gameActivity.setScreen(FlashcardGameActivity.Screen.HOME_SCREEN);

        }// end of if()

    }// end of showGameError()

    /**
     * Creates a AsyncTask that pulls the save game data.
     */
    private void loadSnapshot() {

        // Change the progress message to inform the user saved data is being loaded.
        gameActivity.getProgressDialog().setMessage(getString(R.string.loading_save_game_data));
        // The dialog is shown before the task starts so loading is visible from the first frame.
        gameActivity.getProgressDialog().show();
        new SnapshotLoadTask(this).execute();

    }// end of loadSnapshot()

    /**
     * Saves game data on local device shared preferences.
     */
    private void saveLocalData() {

        // Uses the same preferences file and key as loadLocalSaveData, so the next onCreate reads
        // back what is written here.
        Activity activity = getActivity();
        SharedPreferences sharedPreferences =
                activity.getSharedPreferences(getString(R.string.preferences_key),
                Context.MODE_PRIVATE);
        history.save(sharedPreferences, getString(R.string.note_shared_prefs));

    }// end of saveLocalData()

    /**
     * Starts the task that saves the game data to the cloud snapshot.
     */
    private void saveSnapshot() {

        // The save happens inside SnapshotOpenTask; writeSnapshot is the step that puts the
        // history bytes into the snapshot.
        new SnapshotOpenTask(this).execute();
    }// end of saveSnapshot()

    /**
     * Returns a {@link Bitmap} of the current layout on the screen.
     *
     * @return {@link Bitmap}
     */
    private Bitmap takeScreenshot() {

        View currentView = gameActivity.getGameLayout();

        try {

            // The drawing cache must be on before getDrawingCache returns a bitmap. The finally
            // block turns it off again on every path.
            currentView.setDrawingCacheEnabled(true);

            Bitmap bitmap = currentView.getDrawingCache();
            // The cache bitmap belongs to the view and is thrown away when the cache is turned off
            // in the finally block. Only this copy outlives the method.
            return bitmap.copy(bitmap.getConfig(), false);


        } catch (Exception problem) {

            Log.i(getString(R.string.log_tag), "Failed to create screenshot", problem);
            // On any failure the screenshot is null, and writeSnapshot still goes on with it.
            return null;

        } finally {

            currentView.setDrawingCacheEnabled(false);

        }// end of try / catch / finally

    }// end of takeScreenshot()

    /**
     * Clears the previous game's totals and every participant score. It runs before a single-player
     * round starts and before a room is created or joined, so old scores never show on a new
     * scoreboard.
     */
    private void resetGameState() {

        roundTimeMillis = DEFAULT_ROUND_TIME_MILLIS;
        correctAnswers = 0;
        totalQuestions = 0;
        scoreByParticipant.clear();

    }// end of resetGameState()

    /**
     * Returns a new instance of the {@link FlashcardGameFragment} class.
     *
     * @return {@link FlashcardGameFragment}.
     */
    public static FlashcardGameFragment newInstance() {

        return new FlashcardGameFragment();

    }// end of newInstance()

    /**
     * Resolves the save game data by taking the loaded snapshot or, on a conflict, merging
     * both versions into the newer snapshot.
     *
     * @param result
     * @return
     */
    Snapshot resolveSaveResult(Snapshots.OpenSnapshotResult result) {

        // Any status other than 0, 4002 and 4004 falls through the switch and returns null.
        GameHistory mergedHistory = null;
        Snapshot toReturn = null;
        int lastStatus = result.getStatus().getStatusCode();
        Log.i(getString(R.string.log_tag), "Save Result status: " + lastStatus);

        switch (lastStatus) {

            case 0:
                toReturn = result.getSnapshot();
                break;
            case 4002:
                toReturn = result.getSnapshot();
                break;
            // On 4004 the result carries two snapshots. Both are read, their histories are merged,
            // and the merged bytes go into whichever one is kept.
            case 4004:

                Snapshot snapshot = result.getSnapshot();
                toReturn = result.getConflictingSnapshot();

                try {

                    mergedHistory = new GameHistory(snapshot.getSnapshotContents().readFully());
                    // If only this second read throws, mergedHistory still holds the first
                    // snapshot's history alone, and that is what gets written below.
                    mergedHistory = mergedHistory.merge(new GameHistory(toReturn.getSnapshotContents().readFully()));

                } catch (IOException ioe) {

                    Log.e(getString(R.string.log_tag), getString(R.string.load_game_error));

                }// end of try / catch

                // Keep the newer snapshot and write the merged data into it.
                if (snapshot.getMetadata().getLastModifiedTimestamp() >= toReturn.getMetadata().getLastModifiedTimestamp()) {

                    toReturn = snapshot;

                }// end of if()

                // Null only when the first read failed. The kept snapshot then keeps its own data
                // unchanged.
                if (mergedHistory != null) {

                    toReturn.getSnapshotContents().writeBytes(mergedHistory.toBytes());

                }// end of if()

                break;
        }// end of switch

        return toReturn;

    }// end of resolveSaveResult()

    /**
     * Loads the game history from the serialized snapshot data.
     * @param saveData
     * @throws IOException
     */
    void setSaveData(Snapshot saveData) throws IOException {

        // Replaces the whole in-memory history, including local progress not yet saved.
        history = new GameHistory(saveData.getSnapshotContents().readFully());

    }// end of setSaveData

    /**
     * Returns the score that is properly formatted.
     *
     * @param score
     * @return {@link String}.
     */
    private String formatScore(int score) {

        // Negative scores show as zero. Scores shorter than three digits are left-padded: 7
        // becomes "007" and 42 becomes "042". 1234 stays "1234", because nothing is trimmed.
        score = score < 0 ? 0 : score;
        String formatted = String.valueOf(score);

        if (formatted.length() == 1) {

            formatted = "00" + formatted;

        } else if (formatted.length() == 2) {

            formatted = "0" + formatted;

        }// end of if()

        return formatted;

    }// end of formatScore()

    /**
     * Writes the unique save data with the current Snapshot.
     *
     * @param snapshot
     */
    String writeSnapshot(Snapshot snapshot) {

        // Set the data payload for the snapshot.
        snapshot.getSnapshotContents().writeBytes(history.toBytes());

        // Create the change operation.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(takeScreenshot())
                .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                .build();

        // Commit the operation.
        Games.Snapshots.commitAndClose(apiClient, snapshot, metadataChange);

        // Everything the caller needs has already been committed. The string only identifies the
        // snapshot.
        return snapshot.toString();

    }// end of writeSnapshot()

    /**
     * Returns the text of the place the given score reached among the joined participants.
     *
     * @param score
     * @return
     */
    private String getPlaceText(int score) {

        // Stays empty when the score's index is 5 or more, so only the first five places have
        // text.
        String toReturn = "";
        Collection<Integer> scores = new ArrayList<>();
        // The player's own score goes in first. Others are added only if they pass the same filter
        // as the scoreboard, and a participant with no score yet counts as 0.
        scores.add(score);

        // Loop through all the participants in the game.
        for (Participant p : participants) {

            // Get the participant's id.
            String pid = p.getParticipantId();

            // If the participant is the user then do nothing, if the participant has not
            // accepted the invitation to play then do nothing.
            if (pid.equals(myParticipantId) || p.getStatus() != Participant.STATUS_JOINED) {

                continue;

            }// end of if()


            // If the participant has no scores yet add their initial score.
            scores.add(scoreByParticipant.containsKey(pid) ? scoreByParticipant.get(pid) : 0);

        }// end of for()

        List<Integer> list = new ArrayList<>(scores);
        Collections.sort(list, new ReverseIntegerComparator(this));
        // indexOf returns the first match, so tied players share the better place. With sorted
        // scores [7, 5, 5], a score of 5 lands on index 1 and reads as second place.
        int indexOfScore = list.indexOf(score);

        switch (indexOfScore) {

            case 0:
                toReturn = getString(R.string.first_place);
                break;
            case 1:
                toReturn = score == list.get(0) ? getString(R.string.first_place) :
                        getString(R.string.second_place);
                break;
            case 2:
                toReturn = score == list.get(0) ? getString(R.string.first_place) :
                        score == list.get(1) ? getString(R.string.second_place) :
                                getString(R.string.third_place);
                break;
            case 3:
                toReturn = score == list.get(0) ? getString(R.string.first_place) :
                        score == list.get(1) ? getString(R.string.second_place) :
                                score == list.get(2) ? getString(R.string.third_place) :
                                        getString(R.string.fourth_place);
                break;
            case 4:
                toReturn = score == list.get(0) ? getString(R.string.first_place) :
                        score == list.get(1) ? getString(R.string.second_place) :
                                score == list.get(2) ? getString(R.string.third_place) :
                                        score == list.get(3) ? getString(R.string.fourth_place) :
                                                getString(R.string.fifth_place);
                break;
        }// end of switch

        return toReturn;

    }// end of getPlaceText()

    /**
     * Sends progress messages to other participants within the active room.
     *
     * @param finalScore - Is this the final message, should you consider the game finished.
     */
    private void sendProgressMessages(boolean finalScore) {

        // Send messages to other participants.
        if (isMultiplayer) {

            // Create the intended payload.
            messageBuffer[0] = (byte) (finalScore ? MESSAGE_TYPE_FINAL_SCORE : MESSAGE_TYPE_PROGRESS);
            // Sends the running total, not a per-question increment. The receiver keeps only the
            // highest value per sender, so this is what makes out-of-order packets harmless.
            messageBuffer[1] = (byte) correctAnswers;

            // Loop through all the participants in the game.
            for (Participant p : participants) {

                // Get the participant's id.
                String pid = p.getParticipantId();

                // If the participant is the user then do nothing, if the participant has not
                // accepted the invitation to play then do nothing.
                if (pid.equals(myParticipantId) || p.getStatus() != Participant.STATUS_JOINED) {

                    continue;

                }// end of if()

                // Both branches send the same buffer. The final flag only changes the type byte
                // written above.
                if (finalScore) {

                    Games.RealTimeMultiplayer.sendReliableMessage(apiClient, null, messageBuffer, roomId, p.getParticipantId());

                } else {

                    Games.RealTimeMultiplayer.sendReliableMessage(apiClient, null, messageBuffer, roomId, p.getParticipantId());

                }// end of if / else

            }// end of for()

        }// end of if()

    }// end of sendProgressMessages()

    /**
     * Start the Activity for the waiting room.
     */
    private void startWaitingRoom(Room room) {

        // Cleared before the waiting room opens. dismissWaitingRoom sets it again only when a
        // start message ends the wait.
        waitingForRoom = false;

        // And start the activity
        Intent intent = Games.RealTimeMultiplayer
                .getWaitingRoomIntent(apiClient, room, 2);
        gameActivity.startActivityForResult(intent, RC_WAITING_ROOM);

    }// end of startWaitingRoom()

    /**
     * Updates the participants that match to the current room.
     *
     * @param room - Active room.
     */
    private void updateParticipants(Room room) {

        // The list is replaced on every room change, so scoreboard indexes always follow the
        // latest room order.
        participants = room.getParticipants();

        refreshScores();

    }// end of updateParticipants()


    /**
     * Dismisses the waiting room.
     */
    private void dismissWaitingRoom() {

        // Set before finishActivity, so the flag already reads true when the waiting room's result
        // comes back.
        waitingForRoom = true;
        gameActivity.finishActivity(RC_WAITING_ROOM);

    }// end of dismissWaitingRoom()

    /**
     * Assembles all the new scores and attempts to update the scoreboard layout.
     */
    private void refreshScores() {

        // With no room, participants may be stale or null, so the scoreboard is left alone.
        if (roomId != null) {

            // Loop through all the participants in the game.
            for (Participant p : participants) {

                // Get the participant's id.
                String pid = p.getParticipantId();

                // If the participant is the user then do nothing, if the participant has not
                // accepted the invitation to play then do nothing.
                if (pid.equals(myParticipantId) || p.getStatus() != Participant.STATUS_JOINED) {

                    continue;

                }// end of if()

                // Make PlayerProgress.
                int score = scoreByParticipant.containsKey(pid) ? scoreByParticipant.get(pid) : 0;
                PlayerProgress progress = new PlayerProgress(p.getDisplayName(), formatScore(score));
                // The slot is the participant's index in the full room list, which includes the
                // player and anyone skipped above, so filled slots can have gaps.
                gameActivity.updateScoreboard(participants.indexOf(p), progress);

            }// end of for()

        }// end of if()

    }// end of refreshScores()

    /**
     * Called when the client is temporarily disconnected. Shows the sign in prompt and
     * connects again.
     *
     * @param cause
     */
    @Override
    public void onConnectionSuspended(int cause) {

        gameActivity.showSignInPrompt();
        // The same client call that signIn and onStart use.
        apiClient.connect();

    }// end of onConnectionSuspended()

    /**
     * Called when the select players UI returns.
     *
     * @param response    - Result code.
     * @param intent - Data.
     */
    protected void onPlayersSelected(final int response, final Intent intent) {

        // Not a valid response by the user so we just return.
        if (response != Activity.RESULT_OK) {

            // user cancelled
            Log.w(getString(R.string.log_tag),
                    "*** select players UI cancelled, " + response);
            gameActivity.setScreen(FlashcardGameActivity.Screen.HOME_SCREEN);

        } else { // A Valid response by the user.

            Log.d(getString(R.string.log_tag), "Select players UI succeeded.");

            // get the invitee list
            final ArrayList<String> invitees =
                    intent.getStringArrayListExtra("players");
            // Invitees are added to the room even when automatch criteria are also set.
            Log.d(getString(R.string.log_tag), "Invitee count: " + invitees.size());

            // get the automatch criteria
            Bundle autoMatchCriteria = null;
            int minAutoMatchPlayers =
                    intent.getIntExtra("min_automatch_players", 0);
            int maxAutoMatchPlayers =
                    intent.getIntExtra("max_automatch_players", 0);

            // Only set automatch criteria when automatch players were requested.
            if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {

                // Criteria are built only when the picker asked for at least one automatch player.
                // Both extras default to 0 when absent.
                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0L);
                Log.d(getString(R.string.log_tag), "Automatch criteria: " + autoMatchCriteria);

            }// end of if()

            // create the room
            Log.d(getString(R.string.log_tag), "Creating room...");

            // This fragment is passed as the room update listener here, and below as the message
            // and room status listener as well.
            RoomConfig.Builder builder = RoomConfig.builder(this);

            builder.addPlayersToInvite(invitees);

            builder.setMessageReceivedListener(this);
            builder.setRoomStatusUpdateListener(this);

            if (autoMatchCriteria != null) {

                builder.setAutoMatchCriteria(autoMatchCriteria);

            }// end of if()

            gameActivity.setScreen(FlashcardGameActivity.Screen.WAITING_SCREEN);
            gameActivity.keepScreenOn();
            // Reset before the room request, so updates that arrive while the room forms fill a
            // clean score map.
            resetGameState();
            Games.RealTimeMultiplayer.create(apiClient, builder.build());
            Log.d(getString(R.string.log_tag), "Room created, waiting for it to be ready...");

        }// end of if / else

    }// end of onPlayersSelected()

    /**
     * Called when the Real Time Match has been created.
     *
     * @param statusCode     - Status Code.
     * @param room - Unique room number.
     */
    @Override
    public void onRoomCreated(int statusCode, Room room) {

        Log.d(getString(R.string.log_tag), "onRoomCreated(" + statusCode + ", " + room +
                ")");

        // If the status code is not successful than show an error.
        if (statusCode != 0) {

            Log.e(getString(R.string.log_tag), "*** Error: onRoomCreated, status " +
                    statusCode);
            showGameError();

        } else { // Successfully created the Real Time Match and can proceed.

            // Status 0 is the only value treated as success; any other code ends at the home
            // screen.
            startWaitingRoom(room);

        }// end of if / else

    }// end of onRoomCreated()

    /**
     * Called when the client leaves a room.
     *
     * @param statusCode - Status Code.
     * @param roomId  - Unique room number.
     */
    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        Log.d(getString(R.string.log_tag), "onLeftRoom, code " + statusCode);
        // leaveRoom shows the waiting screen, and this callback then switches to home once the
        // room is actually left.
        gameActivity.setScreen(FlashcardGameActivity.Screen.HOME_SCREEN);
    }

    /**
     * Called when the client has connected. Shows a welcome message, registers for invitations
     * and either accepts an invitation from the connection hint or loads the save data.
     *
     * @param bundle
     */
    @Override
    public void onConnected(Bundle bundle) {

        gameActivity.showWelcomeWithAccount(apiClient);
        // Remembered as true after any successful connect. onPause writes it, so the next launch
        // reconnects by itself.
        autoSignIn = true;
        Games.Invitations.registerInvitationListener(apiClient, this);

        // The connection hint may carry an invitation.
        if (bundle != null) {

            Log.d(getString(R.string.log_tag),
                    "onConnected: connection hint provided. Checking for invite.");
            // The hint bundle is only checked for an invitation. Any other contents are ignored.
            Invitation invitation = bundle.getParcelable("invitation");

            if (invitation != null && invitation.getInvitationId() != null) {

                // Accept the invitation.
                Log.d(getString(R.string.log_tag),
                        "onConnected: connection hint has a room invite!");
                acceptInvitation(invitation.getInvitationId());
                // Returning here skips loadSnapshot, so joining from an invitation does not load
                // cloud save data on this connect.
                return;

            }// end of if()

        }// end of if()

        loadSnapshot();

    }// end of onConnected()

    /**
     * Called when connecting failed. Shows the sign in prompt and tries to resolve the failure.
     *
     * @param connectionResult {@link ConnectionResult} - Instantiation of a connection.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        gameActivity.showSignInPrompt();

        Log.d(getString(R.string.log_tag), "onConnectionFailed() called, result: " + connectionResult);

        // Only one resolution runs at a time. The flag is cleared through setResolvingConnection.
        if (resolvingConnection) {

            // Already resolving.
            Log.d(getString(R.string.log_tag),
                    "onConnectionFailed() ignoring connection failure; already resolving.");

        } else if (signInRequested || autoSignIn) {  // Only resolve if sign in was requested or
            // automatic sign in is on.

            // Attempt to resolve the connection failure.
            autoSignIn = false;
            // Both flags are cleared before trying, so a later failure is resolved again only if
            // the user asks to sign in.
            signInRequested = false;
            // resolvingConnection takes the returned boolean. If false, the next failure may try
            // again once sign-in is requested.
            resolvingConnection = BaseGameUtils.resolveConnectionFailure(gameActivity,
                    apiClient, connectionResult, RC_SIGN_IN, getString(R.string.sign_in_error));

        }// end of if / else

    }// end of onConnectionFailed()

    /**
     * Called when we have been invited to a room. Remembers and shows the invitation.
     *
     * @param invitation {@link Invitation}.
     */
    @Override
    public void onInvitationReceived(Invitation invitation) {

        // Only the latest invitation is remembered. A newer one overwrites an unanswered older
        // one.
        pendingInviteId = invitation.getInvitationId();
        gameActivity.showIncomingInvitation(invitation);

    }// end of onInvitationReceived()

    /**
     * React to a message for the room that is now in play.  Updates score with new answer.
     *
     * @param message {@link RealTimeMessage} - Current unique message.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {

        byte[] buf = message.getMessageData();
        String sender = message.getSenderParticipantId();

        // Every message carries a type byte and a value byte.
        if (buf == null || buf.length < 2) {

            Log.w(getString(R.string.log_tag), "Ignoring message with unexpected length.");
            return;

        }// end of if()

        Log.d(getString(R.string.log_tag), "Message received: " + (char) buf[0] + "/" + buf[1]);

        // Final and progress messages are handled alike here. The final flag does not end anything
        // on the receiving side.
        if (buf[0] == MESSAGE_TYPE_FINAL_SCORE || buf[0] == MESSAGE_TYPE_PROGRESS) {
            // Score update.
            int existingScore = scoreByParticipant.containsKey(sender) ?
                    scoreByParticipant.get(sender) : 0;
            int thisScore = buf[1];

            if (thisScore > existingScore) {
                // This check is necessary because packets may arrive out of order, so we
                // should only ever consider the highest score we received, as we know in this
                // game score must always increase.
                scoreByParticipant.put(sender, thisScore);
            }

            // Update the UI.
            refreshScores();

        } else if (buf[0] == MESSAGE_TYPE_START) {
            Log.d(getString(R.string.log_tag), "Starting game because we got a start message.");
            // Dismissed before the game begins, so the flag is already set when the waiting room
            // returns.
            dismissWaitingRoom();
            // true switches this game to multiplayer and sets up a score entry for each
            // participant.
            beginGame(true);
        }// end of if / else if
    }//end of onRealTimeMessageReceived()

    /**
     * Updates the participants of the changed room.
     *
     * @param room - Current room playing.
     */
    @Override
    public void onRoomConnecting(Room room) {

        updateParticipants(room);
    }


    /**
     * Updates the participants of the changed room.
     *
     * @param room
     * @param participantIds
     */
    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {

        updateParticipants(room);

    }// end of onPeerInvitedToRoom()


    @Override
    public void onP2PConnected(String participantId) {
    }

    /**
     * Sets whether a connection failure is currently being resolved.
     * @param resolvingConnection
     */
    protected void setResolvingConnection(boolean resolvingConnection) {

        this.resolvingConnection = resolvingConnection;

    }// end of setResolvingConnection()

    public void startGame(boolean allFlashcards, TypedId subjectId) {

        // Set here and again in beginGame; single-player games start only through this path.
        gameInProgress = true;
        // Whether every flashcard is played.
        useAllFlashcards = allFlashcards;
        // The subject to play otherwise.
        this.subjectId = subjectId;
        // Each round starts from zero, as a room does.
        resetGameState();
        // false means single player, so no messages are sent and no participant list is used.
        beginGame(false);

    }// end of startGame()

    /**
     * Handled the same way as the creation of a room.
     * @param statusCode - Status Code.
     * @param room - Room.
     */

    @Override
    public void onJoinedRoom(int statusCode, Room room) {


        Log.d(getString(R.string.log_tag), "onRoomCreated(" + statusCode + ", " + room +
                ")");

        // If the status code is not successful than show an error.
        if (statusCode != 0) {

            Log.e(getString(R.string.log_tag), "*** Error: onRoomCreated, status " +
                    statusCode);
            showGameError();

        } else { // Successfully created the Real Time Match and can proceed.
            startWaitingRoom(room);
        }// end of if / else

    }//end of onJoinedRoom()

    /**
     * Updates the participants of the changed room.
     */
    @Override
    public void onRoomAutoMatching(Room room) {

        updateParticipants(room);
    }


    /**
     * Updates the participants of the changed room.
     *
     * @param room - Current room playing.
     * @param participantIds
     */
    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {

        updateParticipants(room);

    }// end of onPeerDeclined()

    @Override
    public void onP2PDisconnected(String participantId) {
    }

    /* Game Logic */

    /**
     * Start the gameplay phase of the game.
     */
    protected void beginGame(boolean multiplayer) {

        // The only place isMultiplayer is set. sendStartMessage and finishGame read the value from
        // the last game started.
        isMultiplayer = multiplayer;

        // Mark that the game has been started.
        gameInProgress = true;

        // The player names for displaying the scoreboard.
        List<String> playerNames = new ArrayList<>();

        // Check if it's a multiplayer game.
        if (multiplayer) { // Multiplayer game has started.

            // Run through the list of participants and build a scoreboard and player names.
            for (Participant p : participants) {

                // Checks to see if the user has a score yet or not and adds it if not,
                // but wont overwrite it if it does.
                if(scoreByParticipant.get(p.getParticipantId()) == null){
                    // Only missing entries get a 0. A progress message received before the start
                    // keeps its score.
                    scoreByParticipant.put(p.getParticipantId(), 0);
                }// end of if()

                // Names are added for every participant, including the player and anyone not yet
                // joined.
                playerNames.add(p.getDisplayName());

            }// end of for()

        } else { // Single player game.

            String defaultPlayerName = getString(R.string.player);
            // The signed-in player's name is used when the client reports connected, otherwise the
            // default string.
            playerNames.add(apiClient.isConnected() ?
                    Games.Players.getCurrentPlayer(apiClient).getDisplayName() : defaultPlayerName);


        }// end of if / else

        // Send messages.
        sendProgressMessages(false);

        // Update the basic setup.
        gameActivity.setScreen(FlashcardGameActivity.Screen.GAME_SCREEN);

        // Get the flashcard deck you're going to be using, closing the last game's deck.
        if (cursor != null) {
            cursor.close();
        }// end of if()
        if (useAllFlashcards) {

            cursor = database.queryAll();
        } else {
            cursor = database.query(subjectId, true);

        }// end of if / else

        // Move to the first card. A deck with no cards starts no game: the room is left and an
        // error shown.
        if (!cursor.moveToFirst()) {
            gameInProgress = false;
            leaveRoom();
            showGameError();
            return;
        }// end of if()
        String firstTerm = cursor.getString(cursor.getColumnIndex("term"));

        // Show that you're starting the game and the choices.
        gameActivity.startGame(firstTerm, playerNames, roundTimeMillis);


    }// end of beginGame()

    /**
     * Sets which deck to be using.
     *
     * @param allFlashcards
     * @param subjectId
     */
    public void setGameSource(boolean allFlashcards, TypedId subjectId) {

        // Whether all flashcards are used.
        useAllFlashcards = allFlashcards;

        // Which subject to use.
        this.subjectId = subjectId;

    }// end of setGameSource()

    /**
     * Called with the result of connecting to a room.
     *
     * @param statusCode - Status Code.
     * @param room - Room.
     */
    @Override
    public void onRoomConnected(int statusCode, Room room) {

        Log.d(getString(R.string.log_tag), "onRoomConnected(" + statusCode + ", " + room + ")");

        if (statusCode != 0) {

            Log.e(getString(R.string.log_tag), "*** Error: onRoomConnected, status " + statusCode);
            showGameError();

        } else {

            // On success only the participant list is refreshed. roomId and the player's own ID
            // are set in onConnectedToRoom.
            updateParticipants(room);

        }// end of if / else

    }// end of onRoomConnected()

    /**
     * Called when connected to a room. Remembers the room, participants and own participant ID.
     *
     * @param room - Active room.
     */
    @Override
    public void onConnectedToRoom(Room room) {

        Log.d(getString(R.string.log_tag), "onConnectedToRoom.");
        // From here on refreshScores updates the scoreboard, and leaveRoom leaves this room.
        roomId = room.getRoomId();
        participants = room.getParticipants();
        myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(apiClient));
        Log.d(getString(R.string.log_tag), "Room ID: " + roomId);
        Log.d(getString(R.string.log_tag), "My ID " + myParticipantId);
        Log.d(getString(R.string.log_tag), "<< CONNECTED TO ROOM>>");

    }// end of onConnectedToRoom()

    /**
     * Updates the participants of the changed room.
     *
     * @param room - Active room.
     * @param peers
     */
    @Override
    public void onPeerJoined(Room room, List<String> peers) {

        updateParticipants(room);

    }// end of onPeerJoined()

    @Override
    public void onInvitationRemoved(String invitationId) {
    }

    /**
     * Called when disconnected from a room. Forgets the room and shows an error.
     *
     * @param room - Room.
     */
    @Override
    public void onDisconnectedFromRoom(Room room) {

        // Clearing roomId stops scoreboard updates, and a later leaveRoom only switches screens.
        roomId = null;
        showGameError();

    }// end of onDisconnectedFromRoom()

    /**
     * Checks the given answer against the current card, updates the score and moves on to the
     * next card or ends the game.
     */
    public void submitAnswer(String answer) {

        // Correct answer raw text.
        String correctAnswer = cursor.getString(cursor.getColumnIndex("definition"));

        // Gets the total number of flashcards asked.
        totalQuestions++;

        // Tells if the right card was picked or not. Incorrect by default and switches to
        // true should the correct card be chosen.
        boolean chosenCorrectCard = false;

        // The match ignores case but not spacing or punctuation. Typed answers are compared as
        // given; spoken ones are trimmed in onResults.
        if (correctAnswer.equalsIgnoreCase(answer)) {

            // Correct answer, increment the score.
            chosenCorrectCard = true;
            correctAnswers++;

        }// end of if()

        // Read for every answer, so signing in or out during a game changes the name shown on the
        // next update.
        String defaultPlayerName = getString(R.string.player);
        String playerName = apiClient.isConnected() ?
                Games.Players.getCurrentPlayer(apiClient).getDisplayName() : defaultPlayerName;

        // Update the scoreboard.
        PlayerProgress progress = new PlayerProgress(playerName,
                formatScore(correctAnswers));
        gameActivity.showScoreEntry(progress);

        // Move to the next card or show the end of the game.
        if (cursor.moveToNext()) { // Your not at the end of the game.

            // The next card's term is read before showing, while the answered card's definition is
            // shown as the correct answer.
            String nextTerm = cursor.getString(cursor.getColumnIndex("term"));

            // Send messages.
            sendProgressMessages(false);

            // Show the user if they got it right or not and show the new term.
            gameActivity.showFlashcard(chosenCorrectCard, nextTerm, correctAnswer, false);

        } else if (!isMultiplayer) { // Single player mode.

            // Send messages.
            sendProgressMessages(true);

            // Show the game end message.
            finishGame();

        } else { // Multi player mode.

            // Send messages.
            sendProgressMessages(false);

            // Show the waiting message.
            gameActivity.showFlashcard(chosenCorrectCard,
                    getString(R.string.waiting_for_other_players_to_finish),
                    correctAnswer, true);

        }// end of if / else if / else
    }// end of submitAnswer()

    @Override
    public void onPeerLeft(Room room, List<String> peers) {

        updateParticipants(room);

    }// end of onPeerLeft()

    /**
     * Accepts the given invitation.
     */
    protected void acceptInvitation(String invitationId) {

        // Accept the invitation
        Log.d(getString(R.string.log_tag), "Accepting invitation: " + invitationId);
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
        roomConfigBuilder.setInvitationIdToAccept(invitationId)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
        gameActivity.setScreen(FlashcardGameActivity.Screen.WAITING_SCREEN);
        gameActivity.keepScreenOn();
        // Scores are reset before the join request for the same reason as in onPlayersSelected.
        resetGameState();
        Games.RealTimeMultiplayer.join(apiClient, roomConfigBuilder.build());

        // The pending ID is cleared only when this is the same invitation, compared ignoring case.
        // Accepting any other invitation leaves it set.
        if (invitationId.equalsIgnoreCase(pendingInviteId)) {

            pendingInviteId = null;

        }// end of if()

    }// end of acceptInvitation()

    /**
     * Updates the participants of the changed room.
     *
     * @param room - Active room.
     * @param peers
     */
    @Override
    public void onPeersConnected(Room room, List<String> peers) {

        updateParticipants(room);

    }//end of onPeersConnected()

    /**
     * Updates the participants of the changed room.
     *
     * @param room - Active room.
     * @param peers
     */
    @Override
    public void onPeersDisconnected(Room room, List<String> peers) {

        updateParticipants(room);

    }//end of onPeersDisconnected()

    /* Voice Input Methods */

    /**
     * Call to have the voice be recognized.  This is in fact registered to the mic button.
     */
    public void gameVoiceAnswer() {

        // The mic button toggles. The flag is also cleared in onEndOfSpeech, onError and
        // onResults, so the next tap always starts a new listen.
        if (!listeningForSpeech) {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.pelrarel.kangaroo");
            // Up to five candidates are requested, but onResults only uses the first.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            speechRecognizer.startListening(intent);

            listeningForSpeech = true;

        } else {

            speechRecognizer.stopListening();
            listeningForSpeech = false;
        }// end of if / else

    }// end of gameVoiceAnswer()

    /* END OF: Game Logic */

    /**
     * Returns whether the game is in progress or not.
     * @return <code>boolean</code>.
     */
    public boolean isGameInProgress() {

        return gameInProgress;

    }// end of isGameInProgress()

    /**
     * Called to start the processes of signIn so you can log in.
     */
    public void signIn() {

        signInRequested = true;
        apiClient.connect();

    }// end of signIn()

    /**
     * Called to sign out the current user.
     */
    public void signOut() {

        autoSignIn = false;
        apiClient.disconnect();

    }// end of signOut()

    /**
     * Main lifecycle method for the main Activity/Fragment.
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Reassigned on every attach. A retained fragment is re-attached to each new activity
        // after a configuration change.
        gameActivity = (FlashcardGameActivity) activity;

        // Create the Google API Client with access to the Play Games services
        if(apiClient == null) {

            // Built only once. Because the fragment is retained, the same client and its callbacks
            // survive activity re-creation.
            apiClient = new GoogleApiClient.Builder(getContext()).
                    addConnectionCallbacks(this).
                    addOnConnectionFailedListener(this).
                    addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).
                    addApi(Games.API).addScope(Games.SCOPE_GAMES).addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER).build();
        }// end of if()

    }// end of onAttach()

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    /**
     * Main lifecycle method for the main Activity/Fragment.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the fragment to retain the fragment during orientation change.
        setRetainInstance(true);

        // The database for flashcards.
        database = new FlashcardDao();
        // Opened here and closed in onDestroy. Every cursor query depends on this open connection.
        database.open();

        // Initialize the speech recognizer.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        speechRecognizer.setRecognitionListener(this);

        // Retrieve appropriate preferences.
        Context context = getActivity();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(getString(R.string.preferences_key), Context
                        .MODE_PRIVATE);
        // Defaults to false when never saved, so the first launch does not sign in automatically.
        autoSignIn = sharedPreferences.getBoolean(getString(R.string.auto_login_preference),
                false);

        // Shows the user that they are connected or not.
        gameActivity.showWelcome(apiClient.isConnected());

        // Pull the game data from disk.
        loadLocalSaveData();

    }// end of onCreate()

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The last game's cursor comes from this database, so it is closed first.
        if (cursor != null) {
            cursor.close();
        }// end of if()
        database.close();
        speechRecognizer.destroy();
        // Signs out with the screen, so the player it held is free for the next sign-in.
        apiClient.disconnect();

    }// end of onDestroy()


    @Override
    public void onEndOfSpeech() {

        listeningForSpeech = false;

    }

    @Override
    public void onError(int error) {

        listeningForSpeech = false;

    }// end of onError()

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    /**
     * Main lifecycle method for the main Activity/Fragment.
     */
    @Override
    public void onPause() {

        super.onPause();
        Activity activity = getActivity();
        SharedPreferences sharedPreferences =
                activity.getSharedPreferences(getString(R.string.preferences_key), Context
                        .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Persists the current auto sign-in choice on every pause, including a sign-out made in
        // this session.
        editor.putBoolean(getString(R.string.auto_login_preference), autoSignIn);
        editor.apply();

    }// end of onPause()

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    /**
     * Takes the first recognized result and trims the leading and trailing white space. If it
     * contains digits while the current term does not, the numbers are written out as words.
     * Finally it submits the answer.
     *
     * @param bundle - Recognition results.
     */
    @Override
    public void onResults(Bundle bundle) {

        listeningForSpeech = false;
        ArrayList<String> matches = bundle.getStringArrayList(
                SpeechRecognizer.RESULTS_RECOGNITION);
        // With no results an empty answer is still submitted and counts as an asked question.
        String userAnswerWord = "";

        if (matches != null && !matches.isEmpty()) {

            userAnswerWord = matches.get(0).trim();

        }// end of if()

        String term = cursor.getString(cursor.getColumnIndex("term"));
        boolean termIsNum = term.matches(".*\\d.*");
        boolean inputContainsDigits = userAnswerWord.matches(".*\\d.*");

        // Digits are turned into words only when the current term itself has no digit, so numeric
        // cards keep numeric answers. For "route 66", the 66 is replaced by
        // NumberWords.toWords(66).
        if(inputContainsDigits && !termIsNum){
            Pattern pattern;
            Matcher matcher;
            pattern = Pattern.compile("\\d+");
            matcher = pattern.matcher(userAnswerWord);
            StringBuffer converted = new StringBuffer();

            while (matcher.find()) {

                String numberAsWords = NumberWords.toWords(Long.parseLong(matcher.group()));
                // quoteReplacement stops any '$' or '\' in the words from being read as group
                // references.
                matcher.appendReplacement(converted, Matcher.quoteReplacement(numberAsWords));
            }
            // Copies the text after the last number, or the whole input if no number matched.
            matcher.appendTail(converted);
            userAnswerWord = converted.toString();
        }

        // Submit the answer to the main logic.
        submitAnswer(userAnswerWord);

    }// end of onResults()

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    /**
     * Main lifecycle method for the main Activity/Fragment. Connects the client when
     * automatic sign in is on and it is not connected yet.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (apiClient != null) {

            // This attempts to sign the current user in automatically
            if(!apiClient.isConnected() && autoSignIn){
                gameActivity.disableSignIn();

                // Marked as requested so that a connection failure from this attempt is resolved.
                signInRequested = true;
                apiClient.connect();
            }// end of if()

        }// end of if()

    }// end of onStart()

    /**
     * Returns the actual internal copy of the {@link GoogleApiClient} object.
     *
     * @return apiClient of {@link GoogleApiClient}.
     */
    public GoogleApiClient getApiClient() {

        return apiClient;
    }

    /* Helper Methods */

    /**
     * Returns whether the waiting room was dismissed because the game started.
     *
     * @return <code>true</code> if it was dismissed, <code>false</code> if not.
     */
    public boolean isWaitingForRoom() {

        return waitingForRoom;
    }

    /**
     * Returns the current term.
     *
     * @return {@link String}.
     */
    public String getCurrentTerm() {

        // Reads the row the cursor points at now, which is the card being asked.
        return cursor.getString(cursor.getColumnIndex("term"));

    }// end of getCurrentTerm()

    protected void sendStartMessage() {

        if (isMultiplayer) {

            // The value byte is unused for start messages and is always 0.
            messageBuffer[0] = MESSAGE_TYPE_START;
            messageBuffer[1] = 0;

            for (Participant p : participants) {

                if (p.getParticipantId().equals(myParticipantId)) {

                    continue;

                }// end of if()

                if (p.getStatus() != Participant.STATUS_JOINED) {

                    continue;

                }// end of if()

                // Sent to joined participants other than the player, the same filter the progress
                // messages use.
                Games.RealTimeMultiplayer
                        .sendReliableMessage(apiClient, null, messageBuffer, roomId, p.getParticipantId());

            }// end of for()

        }// end of if()

    }// end of sendStartMessage()

    /**
     * Leaves the current room if the current room ID is found.
     */
    protected void leaveRoom() {

        Log.d(getString(R.string.log_tag), "Leaving room.");
        // Only the round time is reset here. Scores stay until the next resetGameState.
        roundTimeMillis = DEFAULT_ROUND_TIME_MILLIS;
        gameActivity.allowScreenOff();

        if (roomId != null) {

            Games.RealTimeMultiplayer.leave(apiClient, this, roomId);
            roomId = null;
            // Shows the waiting screen until onLeftRoom switches to home.
            gameActivity.setScreen(FlashcardGameActivity.Screen.WAITING_SCREEN);

        } else {

            gameActivity.setScreen(FlashcardGameActivity.Screen.HOME_SCREEN);

        }// end of if / else

    }// end of leaveRoom()

    /**
     * Shows the end of the game, updates leaderboards, achievements and career stats and saves
     * the game history.
     */
    protected void finishGame() {

        gameInProgress = false;

        // Stays empty in single player, where no place is computed.
        String placeText = "";

        if(isMultiplayer) {// Multiplayer end game.

            placeText = getPlaceText(correctAnswers);

            // Unlock the achievement for first place if not unlocked yet.
            if(placeText.equalsIgnoreCase(getString(R.string.first_place)) &&
                    !history.isHeadOfTheClass()){

                // Unlocked and stored as unlocked even without checking that the client is
                // connected, unlike the other achievements.
                Games.Achievements
                        .unlock(apiClient, getString(R.string.achievement_head_of_the_class));
                history.setHeadOfTheClass(true);
            }// end of if()

        }// end of if()

        // Show game complete text.
        gameActivity.showGameEnd(isMultiplayer, String.valueOf(correctAnswers),
                placeText);

        // Update leaderboard.
        if(apiClient.isConnected()) {

            Games.Leaderboards.submitScore(apiClient,
                    getString(R.string.single_round_leaderboard_key), correctAnswers);

        }// end of if()

        // For achievement checking.
        int askedBefore = history.getAskedCount();

        // Update the career's stats.
        history.addAnswered(correctAnswers);
        // Career totals are updated before the leaderboards and saves, so both read the new
        // numbers.
        history.addAsked(totalQuestions);

        // Update leaderboard for highest total correct answers.
        if(apiClient.isConnected()) {

            Games.Leaderboards.submitScore(apiClient,
                    getString(R.string.total_correct_leaderboard_key), history.getAnsweredCount());
        }// end of if()


        // Update leaderboard for highest accuracy.
        int accuracy = (int)(((float)history.getAnsweredCount()/ (float)history.getAskedCount()) * 100.0f);
        if(apiClient.isConnected()) {

            Games.Leaderboards.submitScore(apiClient,
                    getString(R.string.career_accuracy_leaderboard_key), accuracy);
        }// end of if()


        if (askedBefore == 0 && !history.isGreenhorn()) {

            if (apiClient.isConnected()) {

                Games.Achievements.unlock(apiClient, getString(R.string.achievement_green_learner));

            }// end of if()

            // The local flag is set even when offline, so this achievement is never submitted
            // later.
            history.setGreenhorn(true);

        }// end of if()

        // Also true for a game with 0 questions, since 0 equals 0.
        if(correctAnswers == totalQuestions &&
                !history.isAcedTheTest()){

            if (apiClient.isConnected()) {

                Games.Achievements.unlock(apiClient, getString(R.string.achievement_ace_the_test));

            }// end of if()

            history.setAcedTheTest(true);

        }// end of if()

        if (!history.isTeachersPet()) {

            if (apiClient.isConnected()) {

                // The achievement is sent this game's correct count each time, while the local
                // flag waits for 100 career correct answers.
                if (correctAnswers > 0) {
                    Games.Achievements
                            .increment(apiClient,
                                    getString(R.string.achievement_teachers_pet),
                                    correctAnswers);
                }// end of if()
            }// end of if()

            // Once set, later games stop sending to this achievement.
            if (history.getAnsweredCount() >= 100) {

                history.setTeachersPet(true);

            }// end of if()

        }// end of if()

        if (!history.isValedictorian()) {

            if (apiClient.isConnected()) {

                if (correctAnswers > 0) {
                    Games.Achievements
                            .increment(apiClient,
                                    getString(R.string.achievement_valedictorian),
                                    correctAnswers);
                }// end of if()
            }// end of if()

            // Same pattern as teacher's pet, with a career threshold of 1000.
            if (history.getAnsweredCount() >= 1000) {

                history.setValedictorian(true);

            }// end of if()

        }// end of if()

        // Needs at least 20 correct in a single game. As with the others, the local flag is set
        // even when offline.
        if(correctAnswers >= 20 && !history.isToughTest()) {

            if(apiClient.isConnected()) {

                Games.Achievements.unlock(apiClient, getString(R.string.achievement_tough_test));

            }// end of if()

            history.setToughTest(true);

        }// end of if()


        // Save the game history to the cloud when signed in and always on the local device.
        if(apiClient.isConnected()) {

            // The cloud save runs only when connected. The local save below always runs and holds
            // the same updated history.
            saveSnapshot();
        }// end of if()

        saveLocalData();

    }// end of finishGame()

    /**
     * Returns the id of the pending invitation if there is one.
     *
     * @return {@link String}.
     */
    public String getPendingInviteId() {

        return pendingInviteId;

    }//end of getPendingInviteId()

    /**
     * Returns whether the game is considered a multiplayer game or not.
     *
     * @return <code>true</code> if multiplayer, <code>false</code> otherwise.
     */
    public boolean isMultiplayer() {

        return isMultiplayer;

    }// end of isMultiplayer()

    /* End Helper Methods */

    /* Save Game Methods */

    /**
     * Loads locally cached game data.
     */
    protected void loadLocalSaveData() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                getString(R.string.preferences_key), Context.MODE_PRIVATE);
        // Replaces any history loaded earlier; onCreate calls this before any snapshot load.
        history = new GameHistory(sharedPreferences, getString(R.string.note_shared_prefs));

    }// end of loadLocalSaveData()

}// end of FlashcardGameFragment
