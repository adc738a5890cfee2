/*
 * Drives the nearby study screen under Robolectric in host and guest roles, and checks that the
 * host's card flow (correct, incorrect, skip, restart) and its score show up on the guest's
 * screen. Each test seeds data through SubjectManager, FlashcardSetManager and FlashcardDao, then
 * builds activities through start. start records every controller in screens, so closeScreens can
 * tear them all down after the test. After each click the main looper is drained with idle, so
 * queued work has run before views and titles are read. One test can hold a host and a guest
 * screen at the same time.
 */
package com.pelrarel.kangaroo.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    /**
     * The terms the seeded cards carry; tests check membership because none of them relies on
     * which card is dealt first.
     */
    private static final List<String> TERMS = Arrays.asList("term1", "term2", "term3");

    /**
     * Every controller built by start, in creation order; hostReturnsThenFinishesAndRestarts takes
     * the last one to cycle the host screen.
     */
    private final List<ActivityController<StudyNearbyActivity>> screens = new ArrayList<>();

    /** Stops each screen, which leaves Nearby, so no message reaches the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<StudyNearbyActivity> screen : screens) {
            // Runs the lifecycle back down from the resumed state that setup left.
            screen.pause().stop().destroy();
        }
    }

    /** A current subject with three cards, as the main screen leaves it. */
    private static void addSubjectWithThreeCards() {
        TypedId subjectId = SubjectManager.getInstance().addSubject(new Subject("Biology"));
        // Without a current subject the host button only shows the no-subjects snackbar, as
        // hostWithoutSubjectGetsSnackbar checks.
        SubjectManager.getInstance().setCurrentSubjectId(subjectId);
        TypedId setId =
                FlashcardSetManager.getInstance().saveFlashcardSet(new FlashcardSet("Cells"));
        FlashcardDao dao = new FlashcardDao();
        dao.open();
        for (int i = 1; i <= 3; i++) {
            // Terms are numbered 1 to 3 so that they match TERMS.
            dao.insert(subjectId, null, setId, null, "term" + i, "definition" + i, 0);
        }
        dao.close();
    }

    /** Opens the screen through the drawer's nearby item and picks host or guest. */
    private StudyNearbyActivity open(int roleButton) {
        // This first screen, built with no intent, only fires the drawer item; the intent it
        // starts builds the screen the test uses, so the test follows the menu's path.
        StudyNearbyActivity from = start(null);
        assertTrue(from.onNavigationItemSelected(new RoboMenuItem(R.id.study_nearby)));
        StudyNearbyActivity activity = start(shadowOf(from).getNextStartedActivity());
        // roleButton is R.id.host_button or R.id.guest_button, and the screen is drained
        // afterwards so the chosen role's views exist.
        activity.findViewById(roleButton).performClick();
        idle();
        return activity;
    }

    private StudyNearbyActivity start(Intent intent) {
        ActivityController<StudyNearbyActivity> screen =
                Robolectric.buildActivity(StudyNearbyActivity.class, intent).setup();
        // The controller is recorded before any assertion can fail, so closeScreens still closes
        // it.
        screens.add(screen);
        idle();
        return screen.get();
    }

    private static void idle() {
        // Without draining the paused main looper, reads after a click would still see the state
        // from before it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(StudyNearbyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(StudyNearbyActivity host, int button) {
        host.findViewById(button).performClick();
        idle();
    }

    @Test
    public void hostAndGuestStudyThreeCardsThenRestart() {
        addSubjectWithThreeCards();
        // The host opens first, so the guest that opens after it shows the host's current card at
        // once.
        StudyNearbyActivity host = open(R.id.host_button);
        StudyNearbyActivity guest = open(R.id.guest_button);
        String first = text(host, R.id.flashcard_host_term);
        assertTrue(TERMS.contains(first));
        // The guest shows the same term as the host, so the host's card has reached the guest.
        assertEquals(first, text(guest, R.id.nearby_guest_term));
        assertTrue(guest.getSupportFragmentManager().findFragmentByTag(
                guest.getString(R.string.nearby_guest_tag)) instanceof GuestFragment);

        click(host, R.id.flashcard_host_correct);
        // The score reads correct over answered: one correct answer gives "1 / 1".
        assertEquals("1 / 1", guest.getTitle().toString());
        // This card is skipped next, so it is kept to check that it comes back after the other
        // two.
        String skipped = text(host, R.id.flashcard_host_term);
        assertEquals(skipped, text(guest, R.id.nearby_guest_term));
        click(host, R.id.flashcard_host_skip);
        String third = text(host, R.id.flashcard_host_term);
        assertEquals(third, text(guest, R.id.nearby_guest_term));
        click(host, R.id.flashcard_host_correct);
        // A skip counts as neither correct nor answered: two correct answers give "2 / 2".
        assertEquals("2 / 2", guest.getTitle().toString());
        // Once the other cards are answered, the skipped card is dealt again on both screens.
        assertEquals(skipped, text(host, R.id.flashcard_host_term));
        assertEquals(skipped, text(guest, R.id.nearby_guest_term));
        // Answering the replayed card wrong ends the round at 2 correct out of 3 answered.
        click(host, R.id.flashcard_host_incorrect);

        assertEquals("2 / 3", host.getTitle().toString());
        assertEquals("2 / 3", guest.getTitle().toString());
        // The finished round shows the restart text followed by the score in the term view, and
        // the restart button takes the place of the answer buttons.
        assertEquals(host.getString(R.string.restart_flashcards) + "2 / 3",
                text(host, R.id.flashcard_host_term));
        assertEquals(View.VISIBLE, host.findViewById(R.id.flashcard_host_restart).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.flashcard_host_correct).getVisibility());

        click(host, R.id.flashcard_host_restart);
        // Restart clears the score, so the next correct answer counts from zero and gives "1 / 1".
        assertEquals("", host.getTitle().toString());
        String again = text(host, R.id.flashcard_host_term);
        assertTrue(TERMS.contains(again));
        assertEquals(again, text(guest, R.id.nearby_guest_term));
        assertEquals(View.GONE, host.findViewById(R.id.flashcard_host_restart).getVisibility());
        click(host, R.id.flashcard_host_correct);
        assertEquals("1 / 1", host.getTitle().toString());
    }

    @Test
    public void hostWithoutSubjectGetsSnackbar() {
        StudyNearbyActivity host = start(null);
        click(host, R.id.host_button);
        // snackbar_text is the design support library's id for the message view of a Snackbar.
        TextView text = (TextView) host.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(text);
        assertEquals(host.getString(R.string.nearby_no_subjects), text.getText().toString());
        // The role picker stays on screen, since no host view replaced it.
        assertNotNull(host.findViewById(R.id.host_button));
    }

    /** A subject that has no cards yet gets the same note as no subject. */
    @Test
    public void hostWithEmptySubjectGetsSnackbar() {
        // The subject is made current, but no cards are inserted for it.
        SubjectManager.getInstance().setCurrentSubjectId(
                SubjectManager.getInstance().addSubject(new Subject("Biology")));
        StudyNearbyActivity host = open(R.id.host_button);
        TextView text = (TextView) host.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(host.getString(R.string.nearby_no_subjects), text.getText().toString());
    }

    /** Skipped cards come round before incorrect ones; the answered count stops at the cards'. */
    @Test
    public void recordAnswerReplaysSkippedBeforeIncorrectAndCapsTheCount() {
        addSubjectWithThreeCards();
        StudyNearbyActivity host = open(R.id.host_button);
        // Trace: card one wrong (0 correct, 1 answered), card two skipped, card three right gives
        // "1 / 2", and the skipped card is dealt again.
        click(host, R.id.flashcard_host_incorrect);
        String skipped = text(host, R.id.flashcard_host_term);
        click(host, R.id.flashcard_host_skip);
        click(host, R.id.flashcard_host_correct);
        assertEquals("1 / 2", host.getTitle().toString());
        assertEquals(skipped, text(host, R.id.flashcard_host_term));

        click(host, R.id.flashcard_host_correct);
        // The replayed card answered right gives "2 / 3"; the wrong card is still held back.
        assertEquals("2 / 3", host.getTitle().toString());
        NearbyControlFragment control = (NearbyControlFragment) host.getSupportFragmentManager()
                .findFragmentByTag(host.getString(R.string.nearby_conrol_tag));
        // Calling recordAnswer directly with a correct answer raises the correct count to 3, while
        // the answered count stays at the 3 cards and does not rise to 4.
        assertEquals("3 / 3", control.recordAnswer(true, false));
    }

    /** A replayed card is followed by the next card held back, not by the row after it. */
    @Test
    public void replayedCardLeadsToTheNextHeldBackCard() {
        addSubjectWithThreeCards();
        StudyNearbyActivity host = open(R.id.host_button);
        String first = text(host, R.id.flashcard_host_term);
        click(host, R.id.flashcard_host_skip);
        String second = text(host, R.id.flashcard_host_term);
        // Both the first and second cards are now held back, and the third is dealt.
        click(host, R.id.flashcard_host_skip);
        click(host, R.id.flashcard_host_correct);
        assertEquals(first, text(host, R.id.flashcard_host_term));
        // Skipping the replayed first card sends it behind the second, so the second card comes
        // next.
        click(host, R.id.flashcard_host_skip);
        assertEquals(second, text(host, R.id.flashcard_host_term));
        click(host, R.id.flashcard_host_correct);
        assertEquals(first, text(host, R.id.flashcard_host_term));
        click(host, R.id.flashcard_host_correct);
        // Every card ends up answered right, so the score is 3 out of 3.
        assertEquals("3 / 3", host.getTitle().toString());
    }

    /** The host leaves the screen and comes back, then finishes the round and restarts it. */
    @Test
    public void hostReturnsThenFinishesAndRestarts() {
        addSubjectWithThreeCards();
        StudyNearbyActivity host = open(R.id.host_button);
        // The last controller is the host screen that open started; it is paused, stopped and
        // brought back before any answer is given.
        screens.get(screens.size() - 1).pause().stop().restart().resume();
        idle();
        for (int i = 0; i < 3; i++) {
            click(host, R.id.flashcard_host_correct);
        }
        assertEquals("3 / 3", host.getTitle().toString());
        click(host, R.id.flashcard_host_restart);
        assertTrue(TERMS.contains(text(host, R.id.flashcard_host_term)));
    }

    @Test
    public void handleMessageShowsScoreTermAndImage() {
        // Only a guest is opened, so the messages below come from the test and not from a host.
        StudyNearbyActivity guest = open(R.id.guest_button);
        NearbyControlFragment control = (NearbyControlFragment) guest.getSupportFragmentManager()
                .findFragmentByTag(guest.getString(R.string.nearby_conrol_tag));
        // Before any message arrives, the guest shows the awaiting-host text.
        assertEquals(guest.getString(R.string.awaiting_host), text(guest, R.id.nearby_guest_term));

        control.handleMessage("{\"score\":\"1 / 2\"}");
        // The score is read before idle and is already the guest's title.
        assertEquals("1 / 2", guest.getTitle().toString());
        control.handleMessage("{\"term\":\"mitochondria\"}");
        control.handleMessage("{\"other\":\"x\"}");
        // An unknown key and text that is not JSON are both passed in; the assertions below show
        // that neither changes the term or the score.
        control.handleMessage("not json");
        idle();
        assertEquals("mitochondria", text(guest, R.id.nearby_guest_term));
        assertEquals("1 / 2", guest.getTitle().toString());

        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, jpeg);
        // An 8 by 8 bitmap, compressed to JPEG at quality 30 and Base64-encoded without line
        // breaks, is sent under termImage.
        control.handleMessage("{\"termImage\":\""
                + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "\"}");
        idle();
        ImageView image = (ImageView) guest.findViewById(R.id.nearby_guest_term_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // An image term shows the image view and hides the text term view.
        assertEquals(View.GONE, guest.findViewById(R.id.nearby_guest_term).getVisibility());
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertTrue(control.isImageTerm());
    }
}
