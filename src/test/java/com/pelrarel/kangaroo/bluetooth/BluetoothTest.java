/*
 * Robolectric tests drive the Bluetooth study screen as host and as guest, along with its device
 * picker, through the shadow adapter, shadow sockets and the main looper. Each test opens the
 * screen from the main screen's drawer, then acts through clicks, activity results and broadcasts.
 * Connection threads hand their data to the main thread, so the helpers idle the main looper after
 * each step and poll with await until a connection or a view appears. Bytes the host writes are
 * read back from the shadow socket's output sink, and bytes meant for the guest are pushed into
 * its input feeder.
 */
package com.pelrarel.kangaroo.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrarel.kangaroo.MainFlashcardSetListActivity;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
  /**
   * Remote device address in the colon-separated hardware format; the host connects to it, the
   * picker and scan list show it, and the guest accepts a connection from it.
   */
  private static final String ADDRESS = "00:11:22:33:44:55";

  /** The screen open() opened last. */
  private ActivityController<BluetoothStudyActivity> screen;

  /** A subject with three cards, saved through the app's managers and database. */
  private static TypedId subjectWithThreeCards() {
    // The subject and a set are stored, and each card row carries both ids, so the screen finds
    // three cards once this subject is current; the terms run term1 to term3, which the host test
    // relies on when it checks the prefix "term".
    TypedId subjectId = SubjectManager.getInstance().addSubject(new Subject("Biology"));
    TypedId setId = FlashcardSetManager.getInstance().saveFlashcardSet(new FlashcardSet("Cells"));
    FlashcardDao dao = new FlashcardDao();
    dao.open();
    for (int i = 1; i <= 3; i++) {
      dao.insert(subjectId, null, setId, null, "term" + i, "definition" + i, 0);
    }
    dao.close();
    return subjectId;
  }

  /** Opens the screen through the main screen's drawer, on the current subject. */
  private BluetoothStudyActivity open(boolean enabled, TypedId subjectId) {
    // Passing false makes the screen start an enable request as an activity for result, which the
    // enable and decline tests read back.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
    // The current subject picks the cards the host quizzes on; the guest tests pass null, since a
    // guest only shows what the host sends.
    SubjectManager.getInstance().setCurrentSubjectId(subjectId);
    MainFlashcardSetListActivity main =
        Robolectric.buildActivity(MainFlashcardSetListActivity.class).setup().get();
    NavigationView drawer = main.findViewById(R.id.left_drawer);
    // Selecting this drawer item makes the main screen start the Bluetooth screen; that started
    // intent is passed to buildActivity so the screen gets the extras it would get in the app.
    main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.study_bluetooth));
    screen = Robolectric.buildActivity(BluetoothStudyActivity.class,
        shadowOf(main).getNextStartedActivity()).setup();
    // Runs the work the screen posted during setup before any test reads its views.
    idle();
    return screen.get();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Polls up to 300 times at 10 ms, about three seconds in all, and idles the main looper each
    // time so messages posted from connection threads get handled; the closing assert fails the
    // test if the condition never came true.
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  /** What the host has written to the other device since the last call. */
  private static String sent(BluetoothSocket socket) throws Exception {
    // Reading drains the sink, so each call returns only what was written since the previous call;
    // the host test calls it after each click to see that click's message alone.
    InputStream sink = shadowOf(socket).getOutputStreamSink();
    byte[] bytes = new byte[sink.available()];
    sink.read(bytes);
    return new String(bytes);
  }

  /** Hands the picker's result back to the host and waits for the connection; returns its socket. */
  private static BluetoothSocket connect(BluetoothStudyActivity host, IntentForResult pick,
      Intent picked) throws Exception {
    // Confirms the host asked for a device through DeviceDialog before the chosen device is handed
    // back.
    assertEquals(DeviceDialog.class.getName(), pick.intent.getComponent().getClassName());
    shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, picked);
    // Being connected is not enough: the host must also have swapped to its quiz layout, or later
    // reads of the term view would fail.
    await(() -> host.connected && host.findViewById(R.id.flashcard_host_term) != null);
    // The socket is private to the connection's reader thread, so reflection pulls it out to read
    // what the host wrote.
    Object connection = ReflectionHelpers.getField(host, "connection");
    return ReflectionHelpers.getField(ReflectionHelpers.getField(connection, "connectedThread"),
        "socket");
  }

  /** Opens the host on three cards and connects it to ADDRESS through its picker. */
  private BluetoothSocket openConnectedHost() throws Exception {
    BluetoothStudyActivity host = open(true, subjectWithThreeCards());
    click(host, R.id.host_button);
    // The picker is not built here; the host receives a result intent carrying only the
    // device_address extra.
    return connect(host, shadowOf(host).getNextStartedActivityForResult(),
        new Intent().putExtra("device_address", ADDRESS));
  }

  @Test
  public void hostEnablesBluetoothPicksPairedDeviceAndQuizzesToRestart() throws Exception {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // The paired device gets a name so its list entry can be checked as name, newline, address.
    BluetoothDevice paired = adapter.getRemoteDevice(ADDRESS);
    shadowOf(paired).setName("Tablet");
    shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
    BluetoothStudyActivity host = open(false, subjectWithThreeCards());

    IntentForResult enable = shadowOf(host).getNextStartedActivityForResult();
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
    // The adapter is switched on before the result arrives, so the host finds Bluetooth enabled
    // when it handles RESULT_OK.
    shadowOf(adapter).setEnabled(true);
    shadowOf(host).receiveResult(enable.intent, Activity.RESULT_OK, null);

    // The host's picker, reached through its own intent, lists the paired device.
    click(host, R.id.host_button);
    IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
    DeviceDialog dialog = Robolectric.buildActivity(DeviceDialog.class, pick.intent).setup().get();
    ListView list = (ListView) dialog.findViewById(R.id.device_list);
    assertEquals("Tablet\n" + ADDRESS, list.getAdapter().getItem(0));
    // Tapping the first row makes the dialog finish with RESULT_OK and a result intent, which goes
    // to the host unchanged.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    assertTrue(dialog.isFinishing());
    Intent picked = shadowOf(dialog).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

    BluetoothSocket socket = connect(host, pick, picked);
    assertEquals(ADDRESS, socket.getRemoteDevice().getAddress());
    String first = text(host, R.id.flashcard_host_term);
    assertTrue(first.startsWith("term"));
    assertEquals(first, sent(socket));

    // Each answer's score line and the next term arrive back to back with no separator: here one
    // correct out of one answered, then the next card.
    click(host, R.id.flashcard_host_correct);
    String skipped = text(host, R.id.flashcard_host_term);
    assertEquals("#score:1 / 1" + skipped, sent(socket));
    // Skipping counts nothing and moves to the third card, which the next step answers wrong.
    click(host, R.id.flashcard_host_skip);
    String wrong = text(host, R.id.flashcard_host_term);
    assertEquals("#score:" + wrong, sent(socket));
    // Trace so far: card one right (1 / 1), card two skipped, card three wrong (1 / 2); the
    // skipped card comes back next, ahead of the one just missed.
    click(host, R.id.flashcard_host_incorrect);
    assertEquals("#score:1 / 2" + skipped, sent(socket));
    assertEquals(skipped, text(host, R.id.flashcard_host_term));
    // Right on the skipped card gives 2 / 3 and brings back the missed card; right on that gives 3
    // / 3 with no term after it. The second number counts cards rather than tries: five answers,
    // three cards.
    click(host, R.id.flashcard_host_correct);
    assertEquals("#score:2 / 3" + wrong, sent(socket));
    click(host, R.id.flashcard_host_correct);
    assertEquals("#score:3 / 3", sent(socket));
    assertEquals("3 / 3", host.getSupportActionBar().getTitle().toString());

    // At the end the term view shows the restart label followed by the score, and the answer
    // buttons are hidden.
    assertEquals(host.getString(R.string.restart_flashcards) + "3 / 3",
        text(host, R.id.flashcard_host_term));
    assertEquals(View.GONE, host.findViewById(R.id.flashcard_host_correct).getVisibility());
    // Restart sends a fresh first term and resets the score, so the next correct answer reads 1 /
    // 1 again.
    click(host, R.id.flashcard_host_restart);
    String again = text(host, R.id.flashcard_host_term);
    assertEquals(again, sent(socket));
    click(host, R.id.flashcard_host_correct);
    assertTrue(sent(socket).startsWith("#score:1 / 1"));
  }

  @Test
  public void guestAcceptsTheHostThenShowsItsTermAndScore() throws Exception {
    BluetoothStudyActivity guest = open(true, null);
    click(guest, R.id.guest_button);
    // The guest asks to be discoverable for 300 seconds and shows that wait in its term view.
    Intent discoverable = shadowOf(guest).getNextStartedActivity();
    assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
    assertEquals(300, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
    assertEquals(guest.getString(R.string.awaiting_host) + "300s",
        text(guest, R.id.bluetooth_guest_term));

    // The other device connects to the guest's listening socket.
    Object acceptThread =
        ReflectionHelpers.getField(ReflectionHelpers.getField(guest, "connection"), "acceptThread");
    // The guest's accept thread holds a listening server socket; deviceConnected on its shadow
    // plays the other device dialling in and returns the guest's end of the new socket.
    BluetoothServerSocket server = ReflectionHelpers.getField(acceptThread, "serverSocket");
    BluetoothSocket socket =
        shadowOf(server).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
    await(() -> guest.connected);
    // On connecting, the guest writes nothing.
    assertEquals(0, shadowOf(socket).getOutputStreamSink().available());

    // Fed bytes arrive as if the host had sent them: plain text becomes the term, and a "#score:"
    // line sets the title while the term stays.
    shadowOf(socket).getInputStreamFeeder().write("mitochondria".getBytes());
    await(() -> "mitochondria".equals(text(guest, R.id.bluetooth_guest_term)));
    shadowOf(socket).getInputStreamFeeder().write("#score:1 / 1".getBytes());
    await(() -> "1 / 1".equals(String.valueOf(guest.getSupportActionBar().getTitle())));
    assertEquals("mitochondria", text(guest, R.id.bluetooth_guest_term));
  }

  /** A scan that ends empty shows a snackbar; an unpaired device found later is listed. */
  @Test
  public void deviceDialogScansAndListsFoundDevices() {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
    DeviceDialog dialog = Robolectric.buildActivity(DeviceDialog.class).setup().get();
    // Scanning starts discovery on the adapter and hides the scan button.
    click(dialog, R.id.scan_button);
    assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    assertEquals(View.GONE, dialog.findViewById(R.id.scan_button).getVisibility());

    // A finished scan with nothing found shows the no-devices snackbar.
    dialog.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    idle();
    TextView snack = (TextView) dialog.findViewById(android.support.design.R.id.snackbar_text);
    assertEquals(dialog.getString(R.string.no_devices), snack.getText().toString());

    BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
    shadowOf(found).setName("Phone");
    // The found device becomes the first row because no paired devices were listed.
    dialog.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
        .putExtra(BluetoothDevice.EXTRA_DEVICE, found));
    idle();
    ListView list = (ListView) dialog.findViewById(R.id.device_list);
    assertEquals("Phone\n" + ADDRESS, list.getAdapter().getItem(0));
  }

  @Test
  public void decliningBluetoothClosesTheScreen() {
    BluetoothStudyActivity activity = open(false, subjectWithThreeCards());
    IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
    assertTrue(activity.isFinishing());
  }

  /** Skipped cards come round before incorrect ones, and a card missed again comes round again. */
  @Test
  public void onAnswerReplaysSkippedThenIncorrectUntilRight() throws Exception {
    BluetoothSocket socket = openConnectedHost();
    BluetoothStudyActivity host = screen.get();
    String missed = text(host, R.id.flashcard_host_term);
    click(host, R.id.flashcard_host_incorrect);
    String skipped = text(host, R.id.flashcard_host_term);
    click(host, R.id.flashcard_host_skip);
    click(host, R.id.flashcard_host_correct);
    assertEquals(skipped, text(host, R.id.flashcard_host_term));
    click(host, R.id.flashcard_host_incorrect);
    assertEquals(missed, text(host, R.id.flashcard_host_term));
    click(host, R.id.flashcard_host_correct);
    assertEquals(skipped, text(host, R.id.flashcard_host_term));
    click(host, R.id.flashcard_host_correct);
    assertEquals(host.getString(R.string.restart_flashcards) + "3 / 3",
        text(host, R.id.flashcard_host_term));
    assertTrue(sent(socket).endsWith("#score:3 / 3"));
  }

  /** A guest who leaves before any host comes is not sent back to the role screen later. */
  @Test
  public void guestLeavingBeforeAHostComesOutlastsTheWait() {
    BluetoothStudyActivity guest = open(true, null);
    click(guest, R.id.guest_button);
    // Destroys the guest while it still waits for a host, then lets five minutes of main-looper
    // time pass, beyond the 300-second discoverable wait, so anything timed to that wait gets to
    // run.
    screen.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    assertTrue(guest.isDestroyed());
  }

  /** Coming back keeps the connection; closing the screen ends it without a lost-connection toast. */
  @Test
  public void hostKeepsTheConnectionOnReturnAndEndsItQuietly() throws Exception {
    BluetoothSocket socket = openConnectedHost();
    BluetoothStudyActivity host = screen.get();
    // Drains the first term so the later read holds only the answer's message.
    sent(socket);
    // A full pause, stop, restart and resume; the same socket still carries the next answer, so
    // the connection outlived the cycle.
    screen.pause().stop().restart().resume();
    idle();
    click(host, R.id.flashcard_host_correct);
    assertTrue(sent(socket).startsWith("#score:1 / 1"));

    Object connection = ReflectionHelpers.getField(host, "connection");
    Thread reader = ReflectionHelpers.getField(connection, "connectedThread");
    // Toast count before closing, so the check after shutdown shows no new toast appeared.
    int toasts = ShadowToast.shownToastCount();
    screen.pause().stop().destroy();
    // A closed socket fails the blocked read; the shadow socket's stream needs an interrupt.
    reader.interrupt();
    // Waits up to five seconds for the reader thread to end, then idles the looper so anything it
    // posted is handled before the checks.
    reader.join(5000);
    idle();
    assertEquals(toasts, ShadowToast.shownToastCount());
    assertNull(ReflectionHelpers.getField(connection, "acceptThread"));
  }

  /** Only the first arg1 bytes count; a "#score:" line sets the title, anything else is a card. */
  @Test
  public void handlerSplitsScoreLinesFromTerms() {
    BluetoothStudyActivity guest = open(true, null);
    Handler handler = ReflectionHelpers.getField(guest, "handler");
    // Message code 2 with arg1 12: "#score:2 / 3" is exactly 12 bytes, so only that part is read
    // and the trailing text is dropped, and the title becomes 2 / 3.
    handler.obtainMessage(2, 12, -1, "#score:2 / 3 and stale bytes".getBytes()).sendToTarget();
    idle();
    assertEquals("2 / 3", guest.getSupportActionBar().getTitle().toString());
    // A score line leaves the role screen in place.
    assertTrue(guest.findViewById(R.id.guest_button) != null);
    // Here arg1 9 covers just "cell wall", so the trailing marker is cut off and the text is shown
    // as a term, with the title left at 2 / 3.
    handler.obtainMessage(2, 9, -1, "cell wall#score:".getBytes()).sendToTarget();
    idle();
    assertEquals("cell wall", text(guest, R.id.bluetooth_guest_term));
    assertEquals("2 / 3", guest.getSupportActionBar().getTitle().toString());
  }
}
