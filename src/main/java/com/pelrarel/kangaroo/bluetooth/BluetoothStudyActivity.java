/*
 * Runs a two-device flashcard quiz over Bluetooth. The user picks a role first. A host picks a
 * device and, once connected, marks each card correct, incorrect or skipped, and every shown term
 * and score is written to the peer. A guest listens, becomes discoverable and shows whatever
 * arrives. Connection events come back through ActivityHandler, which acts on the package-visible
 * fields here. The host walks the cursor in order, then replays skipped and then incorrect rows
 * until none are left, then shows a summary with a restart option.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelrarel.kangaroo.NavigationDrawerActivity;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.storage.SubjectManager;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class BluetoothStudyActivity extends NavigationDrawerActivity
    implements HostQuizFragment.QuizListener, StartFragment.RoleListener {

  private TypedId subject;
  DrawerLayout drawerLayout;

  private FlashcardDao database;
  /**
   * Rows of the chosen subject or its next exam, with term and definition columns; null when the
   * intent names no subject. The cursor's position marks the current card.
   */
  Cursor cursor;
  
  HostQuizFragment quizFragment;
  AwaitingHostFragment awaitingFragment;

  // Bluetooth communication related
  private BluetoothConnectionManager connection;
  /**
   * Set from the role choice; ActivityHandler reads it to decide whether the connected side sends
   * the first card.
   */
  boolean hostMode = true;
  /**
   * answeredCount never goes above the cursor's row count, so a replayed card does not add to the
   * total; correctCount has no such cap.
   */
  private int answeredCount = 0;
  private int correctCount = 0;
  boolean connected = false;
  private BluetoothAdapter bluetoothAdapter;
  /**
   * Cursor positions queued for replay, taken from the front and removed once shown; a card
   * answered wrongly again during replay is queued again.
   */
  private ArrayList<Integer> incorrectPositions;
  private ArrayList<Integer> skippedPositions;
  /**
   * Set once the last card is answered, so each replayed card is followed by the next replay.
   */
  private boolean replaying = false;
  /**
   * Created with the activity and passed to the connection manager, so connection events are
   * handled on the thread that built the activity.
   */
  private final Handler handler = new ActivityHandler(this);

  @Override
  public DrawerLayout getDrawerLayout() {
    return drawerLayout;
  }

  /**
   * Sets the action bar to the appropriate text.
   *
   * @param id ID of the string used as the title
   */
  void setActionBarTitle(int id) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(id);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Code 1 is the device picker opened by chooseDevice, whose result carries the address under
    // "device_address"; code 3 is the enable request sent by enableBluetooth.
    switch (requestCode) {
      case 1:
        if (resultCode == RESULT_OK) {
          connectToDevice(data);
        }
        break;
      case 3:
        if (resultCode == RESULT_OK) {
          startConnection();
        } else {
          // Bluetooth was not enabled, so leave.
          finish();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Needs connection to exist already, which holds once Bluetooth was on and startConnection ran.
   */
  private void connectToDevice(Intent data) {
    // Get the device MAC address
    String address = data.getExtras().getString("device_address");
    // Get the BluetoothDevice object
    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
    // Attempt to connect to the device
    connection.connect(device);
  }

  /**
   * Encodes with the default charset, matching the default-charset decoding in ActivityHandler;
   * connection must be non-null.
   */
  final void sendMessage(String message) {
    connection.write(message.getBytes());
  }

  /**
   * Sets the toolbar's title.
   *
   * @param text the score status text
   */
  final void showScore(String text) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(text);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.default_activity_layout);

    Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
    setSupportActionBar(toolbar);

    drawerLayout = (DrawerLayout) findViewById(R.id.default_layout);
    toolbar.setNavigationOnClickListener(new DrawerToggleListener(this));

    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    incorrectPositions = new ArrayList<>();
    skippedPositions = new ArrayList<>();

    // Either creates the connection manager now or sends the enable request, whose result with
    // code 3 creates it or ends the activity.
    enableBluetooth();

    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_content, new StartFragment())
        .commit();

    database = new FlashcardDao();
    database.open();

    // When the intent names a subject, the exam returned by getNextExam replaces it as the id to
    // query, if there is one.
    if (getIntent().hasExtra(getString(R.string.study_subject_id))) {
      subject = IdGenerator.parse(getIntent().getStringExtra(getString(R.string.study_subject_id)));
      Exam exam = SubjectManager.getInstance().getSubject(subject).getNextExam();
      if (exam != null) {
        subject = exam.getId();
      }
    }

    // Only query when a subject is known.
    if (subject != null) {
      cursor = database.query(subject, true);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (connection != null) {
      connection.stop();
    }

    if (cursor != null) {
      cursor.close();
    }
    // Closed after the cursor, which reads from it.
    database.close();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so if Bluetooth was turned off while the user was away, the enable
    // request is sent again on return.
    enableBluetooth();
  }

  /**
   * Checks if Bluetooth is enabled and requests enabling it if not.
   *
   * @return true if Bluetooth is enabled
   */
  private boolean enableBluetooth() {
    // Returns true only when Bluetooth is already on; on false, the outcome arrives later in
    // onActivityResult with code 3.
    if (!bluetoothAdapter.isEnabled()) {
      // Send an intent to enable Bluetooth.
      Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivityForResult(enableIntent, 3);
      return false;
    } else {
      startConnection();
    }

    return true;
  }

  /**
   * The host opens the picker and expects result code 1; the guest becomes discoverable instead.
   */
  private void chooseDevice() {
    // Show a list of devices or launch discoverable device activity.
    if (hostMode) {
      Intent deviceIntent = new Intent(this, DeviceDialog.class);
      startActivityForResult(deviceIntent, 1);
    } else {
      makeDiscoverable();
    }
  }

  /**
   * Makes the device discoverable for 5 minutes, if not discoverable already.
   */
  private void makeDiscoverable() {
    // 300 seconds matches the guest's 300-second countdown and the 300000 ms timeout set in
    // onRoleSelected. The countdown starts only when a request is sent, and awaitingFragment must
    // already exist, which onRoleSelected ensures.
    int duration = 300;
    if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
      Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
      discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
      startActivity(discoverableIntent);
      awaitingFragment.startCountdown();
    }
  }

  /**
   * Creates the connection manager once; later calls, as from each onStart, keep the one there is.
   */
  private void startConnection() {
    if (connection == null) {
      connection = new BluetoothConnectionManager(this, handler);
    }
  }

  /**
   * The cursor must be on a valid row; only the term is sent to the guest.
   */
  private void showNextCard() {
    Bundle arguments = new Bundle();
    arguments.putString(getString(R.string.flashcard_term_argument),
        cursor.getString(cursor.getColumnIndex("term")));
    arguments.putString(getString(R.string.flashcard_definition_argument),
        cursor.getString(cursor.getColumnIndex("definition")));
    quizFragment = new HostQuizFragment();
    quizFragment.setArguments(arguments);
    getSupportFragmentManager()
        .beginTransaction()
        .setCustomAnimations(R.anim.grow_from_middle, R.anim.card_flip_left_out)
        .replace(R.id.fragment_content, quizFragment)
        .commit();

    sendMessage(cursor.getString(cursor.getColumnIndex("term")));
  }

  /**
   * With three rows answered correct, skipped and incorrect, the third answer sets the score to 1
   * correct of 2 answered. Because the cursor is then on its last row, replay begins with row 1
   * and then row 2. A skip leaves text empty, so the title is cleared and "#score:" is sent with
   * nothing after it.
   */
  @Override
  public void onAnswer(HostQuizFragment.Answer answer) {
    String text = "";
    switch (answer) {
      case CORRECT:
        if (answeredCount < cursor.getCount()) {
          answeredCount++;
        }
        correctCount++;
        text = String.format(getString(R.string.quiz_score), correctCount, answeredCount);
        break;
      case INCORRECT:
        if (answeredCount < cursor.getCount()) {
          answeredCount++;
        }
        incorrectPositions.add(cursor.getPosition());
        text = String.format(getString(R.string.quiz_score), correctCount, answeredCount);
        break;
      case SKIPPED:
        skippedPositions.add(cursor.getPosition());
        break;
      default:
        break;
    }

    showScore(text);
    sendMessage("#score:" + text);

    // Once set, replaying stays true until onQuizRestart, so every later answer takes this branch
    // whatever the cursor's position.
    if (cursor.isLast() || replaying) {
      replaying = true;
      // Show skipped cards first, then incorrect ones.
      if (!skippedPositions.isEmpty()) {
        cursor.moveToPosition(skippedPositions.get(0));
        showNextCard();
        skippedPositions.remove(0);
      } else if (!incorrectPositions.isEmpty()) {
        cursor.moveToPosition(incorrectPositions.get(0));
        showNextCard();
        incorrectPositions.remove(0);
      } else {
        // The summary ends with the score from the last answer.
        String summary = getString(R.string.restart_flashcards) + text;
        quizFragment.showScoreSummary(summary);
      }
    } else {
      cursor.moveToNext();
      showNextCard();
    }
  }

  @Override
  public void onRoleSelected(String role) {
    // The comparison ignores case, and any role other than "HOST" is taken as guest. For a guest,
    // connection must already exist for listen.
    if (role.equalsIgnoreCase("HOST")) {
      hostMode = true;
    } else {
      hostMode = false;
      connection.listen();

      awaitingFragment = new AwaitingHostFragment();
      Bundle arguments = new Bundle();
      arguments.putString(getString(R.string.flashcard_term_argument),
          getString(R.string.awaiting_host));
      awaitingFragment.setArguments(arguments);

      // commitNow applies the change at once, so the fragment's view exists when makeDiscoverable
      // starts its countdown.
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.fragment_content, awaitingFragment)
          .commitNow();

      // If choose not to become the host and no host is initiated within 5 min, go back to start
      new Handler().postDelayed(
          new ConnectionTimeoutTask(this), 300000);
    }

    chooseDevice();
  }


  /**
   * Clears the counters and replay flag; the position lists are already empty, because the restart
   * button appears only after both are drained. The cursor must have rows.
   */
  @Override
  public void onQuizRestart() {
    replaying = false;
    answeredCount = 0;
    correctCount = 0;
    cursor.moveToFirst();

    Bundle arguments = new Bundle();
    arguments.putString(getString(R.string.flashcard_term_argument),
        cursor.getString(cursor.getColumnIndex("term")));
    arguments.putString(getString(R.string.flashcard_definition_argument),
        cursor.getString(cursor.getColumnIndex("definition")));
    quizFragment = new HostQuizFragment();
    quizFragment.setArguments(arguments);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_content, quizFragment)
        .commit();
    quizFragment.setButtonsEnabled(true);
    sendMessage(cursor.getString(cursor.getColumnIndex("term")));
  }
}
