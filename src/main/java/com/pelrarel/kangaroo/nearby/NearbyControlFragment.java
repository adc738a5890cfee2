/*
 * Runs the Nearby side of a shared flashcard quiz. A host reads cards through FlashcardDao,
 * publishes each term or score as a small JSON message and keeps the score, while a guest
 * subscribes and shows whatever terms arrive. The instance is retained, so the GoogleApiClient,
 * cursor and score outlive activity recreation, and onAttach points it at each new
 * StudyNearbyActivity. setHosting picks the role after onCreate. Publish, subscribe, unpublish and
 * unsubscribe act only on a connected client; otherwise they start a connection, after which
 * onConnected calls publishOrSubscribe, and failed results come back through the callback classes
 * to handleError.
 */
package com.pelrarel.kangaroo.nearby;

import android.app.Activity;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.pelrarel.colorpicker.BitmapUtils;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.Strategy;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyControlFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Passed to both publish and subscribe, so each published message and subscription lasts 180
     * seconds; the host publishes again for every card and score.
     */
    private static final Strategy STRATEGY = new Strategy.Builder()
            .setTtlSeconds(180)
            .build();

    // Keep reference to activity so fragment can access host/guest fragments
    private StudyNearbyActivity activity;

    // True if fragment is ready for use. False if this is a new fragment instance
    private boolean ready = false;

    // True while a resolution for a Nearby error is in progress
    private boolean resolvingError;

    // True if the app is hosting a study false otherwise. Defaults to hosting
    private boolean hosting = true;

    // Values to keep track of score during quiz
    private int answeredCount = 0;
    private int correctCount = 0;
    /**
     * Cursor positions waiting to be replayed, taken front first; both lists stay null until
     * setHosting(true) or resetQuiz creates them.
     */
    private ArrayList<Integer> incorrectPositions;
    private ArrayList<Integer> skippedPositions;
    // Set once the last card is answered, so each replayed card is followed by the next replay
    private boolean replaying = false;

    /**
     * For the host, this is the term column of the current row, which may be a content: or file:
     * URI for an image; for a guest, it is the received text or Base64 JPEG.
     */
    private String currentTerm;
    private String currentDefinition;
    /**
     * Only handleMessage sets this, so it tracks guest terms; on the host side, image terms are
     * recognised by isLocalUri instead.
     */
    private boolean isImageTerm = false;

    // the study id passed in the fragment arguments
    private TypedId study;

    // data fetched from database to display
    private Cursor cursor;

    // Client used to interact with Google APIs.
    private GoogleApiClient apiClient;

    // publish and subscribe messages
    private Message publishedMessage;
    /**
     * Created once in onCreate and given to both subscribe and unsubscribe, so the listener
     * removed is the same object that was added.
     */
    private MessageListener messageListener;

    /**
     * Opened by setHosting(true), closed by resetQuiz(true) and onDestroy, and queried again by
     * reloadCards.
     */
    private FlashcardDao dataSource;

    /**
     * With a null study the key is left out, so Bundle.getString returns null in onCreate and that
     * null goes to IdGenerator.parse.
     */
    public static NearbyControlFragment newInstance(TypedId study) {
        NearbyControlFragment fragment = new NearbyControlFragment();
        Bundle args = new Bundle();
        if(study != null) {
            args.putString("arg_studyId", study.toString());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by the four result callbacks with a failed status, and it branches on the status
     * code.
     */
    void handleError(Status status) {
        Log.i(getString(R.string.log_tag), "processing error, status = " + status);
        if (status.getStatusCode() == 2802) {
            // app not authorized to use this API.
            if(!resolvingError) {
                try {
                    // Set before the resolution starts so later failures skip a second resolution
                    // until StudyNearbyActivity.onActivityResult calls clearResolving.
                    resolvingError = true;
                    // Request code 1001 is the one StudyNearbyActivity.onActivityResult checks to
                    // retry or to reset.
                    status.startResolutionForResult(getActivity(), 1001);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } else if(status.getStatusCode() == ConnectionResult.NETWORK_ERROR) {
            Toast.makeText(getActivity().getApplicationContext(),
                    "No connectivity, cannot proceed. Fix in 'Settings' and try again.",
                    Toast.LENGTH_LONG).show();
            // reset the whole flashcard quiz and close the database
            resetQuiz(true);
        } else {
            // Any other failure only shows the status message, and nothing is retried.
            Toast.makeText(getActivity().getApplicationContext(),
                    "Unsuccessful: " + status.getStatusMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the UI thread via MessageDeliveryTask. buildMessage puts one key in each message,
     * and the keys are checked in the order score, term, termImage. Text that is not JSON, or an
     * object with none of these keys, such as the empty object buildMessage returns on failure,
     * changes nothing.
     */
    void handleMessage(String contents) {
        try {
            JSONObject jsonMessage = new JSONObject(contents);
            if (jsonMessage.has("score")) {
                activity.setTitle(jsonMessage.getString("score"));
            } else if(jsonMessage.has("term")) {
                currentTerm = jsonMessage.getString("term");
                isImageTerm = false;
                activity.showGuestFragment(currentTerm, false);
            } else if (jsonMessage.has("termImage")) {
                currentTerm = jsonMessage.getString("termImage");
                isImageTerm = true;
                activity.showGuestFragment(currentTerm, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * publishedMessage is replaced even while disconnected, so unpublish targets the latest built
     * message. Without a connection only connect is started; onConnected then runs
     * publishOrSubscribe, which publishes currentTerm rather than this payload.
     */
    private void publishMessage(String payload) {
        JSONObject jsonMessage = buildMessage(payload);
        publishedMessage = new Message(jsonMessage.toString().getBytes(Charset.forName("UTF-8")));
        if(!apiClient.isConnected()) {
            if(!apiClient.isConnecting()) {
                apiClient.connect();
            }
        } else {
            Nearby.Messages.publish(apiClient, publishedMessage, STRATEGY)
                    .setResultCallback(new PublishCallback(this));
        }
    }

    private JSONObject buildMessage(String messageContent) {
        JSONObject message = new JSONObject();
        try {
            if(messageContent.startsWith("#score")) {
                // substring(7) drops the seven characters of "#score:", so the payload
                // "#score:2/3" becomes {"score": "2/3"}.
                message.put("score", messageContent.substring(7));
            } else if(isLocalUri(messageContent)) {
                // The image is loaded through decodeSampledBitmap with 300 by 300 requested,
                // compressed as JPEG at quality 30 and Base64 encoded to keep the message small;
                // GuestFragment decodes it with BitmapUtils.decodeBase64Bitmap.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(Uri.parse(messageContent), 300, 300,
                        getActivity());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                String encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                message.put("termImage", encoded);
            } else {
                message.put("term", messageContent);
            }
        } catch (JSONException | FileNotFoundException e) {
            // After a failure the partly filled object is still returned and published.
            Log.e(getString(R.string.log_tag), "Error creating message for flashcard: "
                    + e.getMessage());
        }
        return message;
    }

    /**
     * Only these two scheme prefixes count as image terms; any other text, including an http URL,
     * is sent as a plain term.
     */
    private boolean isLocalUri(String message) {
        return message.startsWith("content:") || message.startsWith("file:");
    }

    /**
     * Like subscribe and unpublish, it sends its request only on a connected client; otherwise it
     * starts connect, and this request is not repeated once connected.
     */
    private void unsubscribe() {
        Log.i(getString(R.string.log_tag), "trying to unsubscribe");
        if(!apiClient.isConnected()) {
            if(!apiClient.isConnecting()) {
                apiClient.connect();
            }
        } else {
            Nearby.Messages.unsubscribe(apiClient, messageListener)
                    .setResultCallback(new UnsubscribeCallback(this));
        }
    }

    private void unpublish() {
        Log.i(getString(R.string.log_tag), "trying to unpublish");
        if(!apiClient.isConnected()) {
            if(!apiClient.isConnecting()) {
                apiClient.connect();
            }
        } else if(publishedMessage != null) {
            Nearby.Messages.unpublish(apiClient, publishedMessage)
                    .setResultCallback(new UnpublishCallback(this));
        }
    }

    private void subscribe() {
        Log.i(getString(R.string.log_tag), "trying to subscribe");
        if(!apiClient.isConnected()) {
            if(!apiClient.isConnecting()) {
                apiClient.connect();
            }
        } else {
            Nearby.Messages.subscribe(apiClient, messageListener, STRATEGY)
                    .setResultCallback(new SubscribeCallback(this));
        }
    }


    /**
     * Skips are queued and do not raise answeredCount, which is capped at the card count. From the
     * last row on, queued skipped positions are revisited before incorrect ones, one per call.
     * Example with 3 cards: right, skip, right gives answeredCount 2, and the cursor returns to
     * position 1. Answering that card gives 3/3, and the final score is shown.
     */
    protected String recordAnswer(boolean correct, boolean skipped) {
        if(!skipped) {
            if(answeredCount < cursor.getCount()) {
                answeredCount++;
            }
            if(correct) {
                correctCount++;
            } else {
                // The card still counts as answered, and its position is queued for one replay.
                incorrectPositions.add(cursor.getPosition());
            }
        } else {
            // A skip leaves both counts unchanged, so the card keeps the quiz open until it is
            // answered.
            skippedPositions.add(cursor.getPosition());
        }

        String scoreText = String.format(getString(R.string.quiz_score),
                correctCount, answeredCount);
        // The score is published before the next term, so guests update their title first; the
        // term publish that follows replaces publishedMessage again.
        publishMessage("#score:" + scoreText);

        // Update text and/or fetch next flashcard appropriately
        if(answeredCount < cursor.getCount()) {
            // replaying stays true until resetQuiz, so after the last row each call takes the next
            // queued position instead of moving on.
            if(cursor.isLast() || replaying) {
                replaying = true;
                // start going through the list again...
                // first the skipped cards below
                if(!skippedPositions.isEmpty()) {
                    cursor.moveToPosition(skippedPositions.get(0));
                    currentTerm=cursor.getString(cursor.getColumnIndex("term"));
                    currentDefinition=cursor.getString(cursor.getColumnIndex("definition"));
                    activity.restoreHostFragment();
                    // The entry is removed only after its row is read, so the queue is consumed
                    // front first.
                    skippedPositions.remove(0);
                    publishMessage(currentTerm);
                // then the incorrect cards
                } else if(!incorrectPositions.isEmpty()) {
                    cursor.moveToPosition(incorrectPositions.get(0));
                    currentTerm=cursor.getString(cursor.getColumnIndex("term"));
                    currentDefinition=cursor.getString(cursor.getColumnIndex("definition"));
                    activity.restoreHostFragment();
                    incorrectPositions.remove(0);
                    publishMessage(currentTerm);
                }
            } else {
                // This branch is not on the last row, so moveToNext lands on a valid row.
                cursor.moveToNext();
                currentTerm=cursor.getString(cursor.getColumnIndex("term"));
                currentDefinition=cursor.getString(cursor.getColumnIndex("definition"));
                publishMessage(currentTerm);
                activity.restoreHostFragment();

            }
        } else {
            // all cards answered: show the final score with the restart prompt
            String text = getString(R.string.restart_flashcards) + scoreText;
            // This relies on hostFragment having been set by an earlier restoreHostFragment in the
            // activity.
            activity.showFinalScore(text);
        }
        // StudyNearbyActivity.onAnswered shows this text as the title.
        return scoreText;
    }

    /**
     * StudyNearbyActivity.onActivityResult calls this for every result, so handleError can start a
     * new resolution later.
     */
    protected void clearResolving() {
        resolvingError = false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(getString(R.string.log_tag), "GoogleApiClient connected");
        // Retries the role's main action after every connection, including connections started by
        // the publish, subscribe, unpublish and unsubscribe methods.
        publishOrSubscribe();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Marks the fragment ready for either role. A host opens a new FlashcardDao and starts on the
     * first card. Without a study id, or without cards in it, only a message is shown.
     */
    public void setHosting(boolean hosting) {
        this.hosting = hosting;
        ready = true;
        if(hosting) {
            // Fresh queues must exist before the first recordAnswer call, which adds to them.
            incorrectPositions = new ArrayList<>();
            skippedPositions = new ArrayList<>();
            // Each call with true opens a new FlashcardDao and overwrites the field.
            dataSource = new FlashcardDao();
            dataSource.open();
            if(study != null) {
                cursor = dataSource.query(study, true);
            }
            // moveToFirst returns false for an empty result, so both a study without cards and a
            // missing study end in the snackbar.
            if(cursor != null && cursor.moveToFirst()) {
                currentTerm = cursor.getString(cursor.getColumnIndex("term"));
                currentDefinition = cursor.getString(cursor.getColumnIndex("definition"));

                publishMessage(currentTerm);

                activity.restoreHostFragment();
            } else {
                Snackbar.make(activity.getDrawerLayout(), R.string.nearby_no_subjects,
                        Snackbar.LENGTH_LONG).show();
            }
        } else {
            // A guest shows the awaiting_host text first, then subscribes, and received terms
            // replace it through handleMessage.
            activity.showGuestFragment(getString(R.string.awaiting_host), false);
            subscribe();
        }
    }

    /**
     * Passing true also closes dataSource, as on network errors or denied access. reloadCards
     * passes false because the new cursor still reads from the database.
     */
    protected void resetQuiz(boolean closeDatabase) {
        incorrectPositions = new ArrayList<>();
        skippedPositions = new ArrayList<>();
        answeredCount = 0;
        correctCount = 0;
        // Cleared so the next round walks the cursor forward again before replaying.
        replaying = false;
        if(closeDatabase && dataSource != null) {
            dataSource.close();
        }
    }

    public boolean isReady() {
        return ready;
    }

    protected void publishOrSubscribe() {
        if(hosting) {
            publishMessage(currentTerm);
        } else {
            subscribe();
        }
    }

    public boolean isHosting() {
        return hosting;
    }

    /**
     * Runs on every attach, including after rotation because the instance is retained, so activity
     * always points at the current StudyNearbyActivity; the client is built only once and kept.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (StudyNearbyActivity) activity;
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Nearby.MESSAGES_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate runs once per instance and showRoleSelect
        // below appears only at first creation; after that, the activity restores screens through
        // isReady.
        setRetainInstance(true);
        if(getArguments() != null) {
            study = IdGenerator.parse(getArguments().getString("arg_studyId"));
        }
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Nearby.MESSAGES_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        messageListener = new NearbyMessageListener(this);
        // activity was set in onAttach, which runs before onCreate.
        activity.showRoleSelect();
    }

    /**
     * During a configuration change the connection stays open for the retained instance. Otherwise
     * unsubscribe and unpublish run before disconnect, because they need a connected client.
     */
    @Override
    public void onStop() {
        if(apiClient.isConnected() && !getActivity().isChangingConfigurations()) {
            unsubscribe();
            unpublish();
            apiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * The retained cursor and reloadCards need the database until the screen is done for good.
     */
    @Override
    public void onDestroy() {
        // dataSource is null for a guest, which never opens it.
        if(dataSource != null) {
            dataSource.close();
        }
        super.onDestroy();
    }

    public String getCurrentTerm() {
        return currentTerm;
    }

    public String getCurrentDefinition() {
        return currentDefinition;
    }

    public boolean isImageTerm() {
        return isImageTerm;
    }

    /**
     * Called by StudyNearbyActivity.onQuizRestart before that method reads getCurrentTerm. It
     * needs the dataSource opened by setHosting(true). With no study, the old cursor and term
     * stay, and only the score resets.
     */
    protected void reloadCards() {

        if(study != null) {
            cursor = dataSource.query(study, true);
            cursor.moveToFirst();

            currentTerm = cursor.getString(cursor.getColumnIndex("term"));
            currentDefinition = cursor.getString(cursor.getColumnIndex("definition"));

            publishMessage(cursor.getString(cursor.getColumnIndex("term")));
        }

        // The reset runs after the first term is published, so the new round starts with zero
        // counts and empty queues.
        resetQuiz(false);
    }
}
