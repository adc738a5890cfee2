/*
 * Robolectric checks of the study screen, its card dialog, voice answers, pictures, and sharing
 * and importing a set. setUp clears the managers, grants storage and makes a current subject
 * Biology that holds one empty set, Cells. Tests insert cards straight through FlashcardDao and
 * read them back with rows, so each assertion can compare the screen with the stored data. study
 * opens FlashcardActivity with the intent extras the main screen uses. The pager helpers move the
 * ViewPager and fetch the current card fragment. menu, dialog, fill, save and popup drive the
 * toolbar, the add or edit dialog and each card's popup. The last two tests start
 * ImportFlashcardSetActivity on a shared file.
 */
package com.pelrarel.kangaroo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.pelrarel.kangaroo.views.NoteCardLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The study screen, the card dialog, and sharing and importing a set. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    /**
     * Supplies the strings for intent extras and the shadow that grants or denies permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are rebuilt in setUp before each test.
     */
    private Subject biology;
    private TypedId cells;

    @Before
    public void setUp() throws Exception {
        // Clearing the singletons comes first, so the subject and set below go into fresh managers
        // rather than ones left by an earlier test.
        MainScreenTest.restartProcess();
        MainScreenTest.grantStorage();
        biology = new Subject("Biology");
        // Adding the subject gives it an id, which the next line reads to make it current.
        SubjectManager.getInstance().addSubject(biology);
        SubjectManager.getInstance().setCurrentSubjectId(biology.getId());
        cells = newSet("Cells");
    }

    private TypedId newSet(String title) {
        // Saving the new set returns its id, and the set is then linked to Biology by that id.
        TypedId set = FlashcardSetManager.getInstance().saveFlashcardSet(new FlashcardSet(title));
        biology.addFlashcardSet(set);
        return set;
    }

    private void card(TypedId set, String term, String definition) {
        // Writes the card row straight into the database with the subject id, set id, term,
        // definition and 0. The returned id is then added to the set, so the set lists the card
        // before any study screen opens.
        FlashcardDao dao = new FlashcardDao();
        dao.open();
        FlashcardSetManager.getInstance().getFlashcardSet(set).addFlashcardId(
                dao.insert(biology.getId(), null, set, null, term, definition, 0));
        dao.close();
    }

    /** Each card's term with its stored mark, or with its definition. */
    private static Map<String, String> rows(TypedId unit, String column) {
        // The unit may be a set id or a subject id; the import test queries by subject. Rows are
        // keyed by term, so a repeated term would keep only the last row read. The "correct"
        // column reads back as "1", "0" or "-1" in these tests.
        FlashcardDao dao = new FlashcardDao();
        dao.open();
        Cursor cursor = dao.query(unit, false);
        Map<String, String> rows = new HashMap<>();
        while (cursor.moveToNext()) {
            rows.put(cursor.getString(cursor.getColumnIndex("term")), cursor.getString(cursor.getColumnIndex(column)));
        }
        dao.close();
        return rows;
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as fragment transactions and posted UI
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the study screen as a set's note on the main screen does. */
    private FlashcardActivity study(TypedId unit) {
        // The study_id extra carries the unit id as text, and the calling-activity extra is set to
        // "subject_list".
        Intent intent = new Intent(app, FlashcardActivity.class);
        intent.putExtra(app.getString(R.string.study_id), unit.toString());
        intent.putExtra(app.getString(R.string.flashcard_calling_activity), "subject_list");
        FlashcardActivity activity = Robolectric.buildActivity(FlashcardActivity.class, intent).setup().get();
        // Idles once more so the pager's fragments are in place before the test reads them.
        idle();
        return activity;
    }

    private static ViewPager pager(FlashcardActivity activity) {
        return activity.findViewById(R.id.flashcard_pager);
    }

    private static View page(FlashcardActivity activity, int position) {
        // Jumps without smooth scrolling, so the page is current at once, and idles before reading
        // its view.
        pager(activity).setCurrentItem(position, false);
        idle();
        return fragment(activity).getView();
    }

    private static FlashcardFragment fragment(FlashcardActivity activity) {
        ViewPager pager = pager(activity);
        // instantiateItem for the current position is expected to return the fragment already
        // shown there, whose view the helpers read.
        return (FlashcardFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int color(View page) {
        // The mark shows as the default color of the front card's background, as used in the
        // green, red and white checks.
        return ((NoteCardLayout) page.findViewById(R.id.flashcard_flip_front)).getCardBackgroundColor().getDefaultColor();
    }

    /** The study menu as the toolbar shows it. */
    private static Menu options(FlashcardActivity activity) {
        // Idles first so any menu update the last action posted is applied before items are read.
        idle();
        return ((Toolbar) activity.findViewById(R.id.flashcard_toolbar)).getMenu();
    }

    private static MenuItem menu(FlashcardActivity activity, int id) {
        MenuItem item = options(activity).findItem(id);
        // The item is handed straight to onOptionsItemSelected and returned, so the test can check
        // how its title changes.
        activity.onOptionsItemSelected(item);
        idle();
        return item;
    }

    private static DialogFragment dialog(Activity activity, int tag) {
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(tag));
    }

    private static void fill(DialogFragment dialog, int field, String text) {
        ((EditText) dialog.getDialog().findViewById(field)).setText(text);
    }

    /**
     * A save that fails validation leaves the dialog open, so callers check isShowing or isAdded
     * afterwards.
     */
    private static void save(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static DialogFragment addDialog(FlashcardActivity activity) {
        // The add button shows the card dialog under the add_flashcard_dialog_tag string.
        activity.findViewById(R.id.add_new_flashcard_button).performClick();
        return dialog(activity, R.string.add_flashcard_dialog_tag);
    }

    @Test
    public void addsTextCardsOnlyWithTermAndDefinition() {
        FlashcardActivity activity = study(cells);
        DialogFragment add = addDialog(activity);
        fill(add, R.id.flashcard_term, "cell");
        save(add);
        // A term without a definition is refused with a toast; the dialog stays open and no card
        // is added.
        assertEquals(activity.getString(R.string.term_and_definition_must_be_entered), ShadowToast.getTextOfLatestToast());
        assertTrue(add.getDialog().isShowing());
        assertEquals(0, pager(activity).getAdapter().getCount());

        fill(add, R.id.flashcard_definition, "unit of life");
        save(add);
        // Once both fields are filled, saving dismisses the dialog and removes its fragment.
        assertFalse(add.isAdded());
        DialogFragment second = addDialog(activity);
        fill(second, R.id.flashcard_term, "atom");
        fill(second, R.id.flashcard_definition, "unit of matter");
        save(second);

        assertEquals(2, pager(activity).getAdapter().getCount());
        // The count label reads as the number, a space and the flashcards text, here "2
        // flashcards" style.
        assertEquals("2 " + activity.getString(R.string.flashcards), count(activity));
        assertEquals("cell", text(page(activity, 0), R.id.flashcard_front_term));
        assertEquals("unit of matter", text(page(activity, 1), R.id.flashcard_back_defintion));
        // The new card reaches the database as well as the pager.
        assertEquals("unit of life", rows(cells, "definition").get("cell"));
    }

    @Test
    public void cardsFlipAndTheMarksToggle() {
        card(cells, "cell", "unit of life");
        FlashcardActivity activity = study(cells);
        View page = page(activity, 0);
        ViewFlipper flipper = page.findViewById(R.id.flashcard_flipper);
        // A click on the page flips its ViewFlipper to child 1, the back, and a second click flips
        // it to child 0.
        page.performClick();
        assertEquals(1, flipper.getDisplayedChild());
        page.performClick();
        assertEquals(0, flipper.getDisplayedChild());

        View correct = page.findViewById(R.id.flashcard_correct);
        View incorrect = page.findViewById(R.id.flashcard_incorrect);
        // Correct from an unmarked card stores 1 and turns the card green. Correct again clears it
        // to -1 and white. Incorrect stores 0 and red, and correct then switches straight to 1.
        correct.performClick();
        assertEquals("1", rows(cells, "correct").get("cell"));
        assertEquals(Color.GREEN, color(page));
        correct.performClick();
        assertEquals("-1", rows(cells, "correct").get("cell"));
        assertEquals(Color.WHITE, color(page));
        incorrect.performClick();
        assertEquals("0", rows(cells, "correct").get("cell"));
        assertEquals(Color.RED, color(page));
        correct.performClick();
        assertEquals("1", rows(cells, "correct").get("cell"));
    }

    @Test
    public void menuFiltersShufflesSwapsAndClears() {
        card(cells, "cell", "unit of life");
        card(cells, "atom", "unit of matter");
        card(cells, "gene", "unit of heredity");
        FlashcardActivity activity = study(cells);
        // Cell is marked correct, atom incorrect, and gene stays unmarked at -1.
        page(activity, 0).findViewById(R.id.flashcard_correct).performClick();
        page(activity, 1).findViewById(R.id.flashcard_incorrect).performClick();

        // The incorrect-only filter keeps just atom, the card stored as 0, and the item's title
        // switches to the show-all text.
        MenuItem incorrectOnly = menu(activity, R.id.show_incorrect_menu_item);
        assertEquals(activity.getString(R.string.show_all_flashcards), incorrectOnly.getTitle());
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals("atom", text(page(activity, 0), R.id.flashcard_front_term));
        // Shuffling changes the item's title but not the filtered count; a second selection
        // switches the title back.
        MenuItem shuffle = menu(activity, R.id.shuffle_flashcards_menu_item);
        assertEquals(activity.getString(R.string.show_in_order), shuffle.getTitle());
        assertEquals(1, pager(activity).getAdapter().getCount());
        menu(activity, R.id.shuffle_flashcards_menu_item);
        assertEquals(activity.getString(R.string.shuffle_flashcards), shuffle.getTitle());
        menu(activity, R.id.show_incorrect_menu_item);
        // Turning the filter off brings back all three cards.
        assertEquals(3, pager(activity).getAdapter().getCount());

        // Swapping puts the definition on the front, and a second swap restores the term.
        MenuItem swap = menu(activity, R.id.toggle_term_menu_item);
        assertEquals(activity.getString(R.string.show_term), swap.getTitle());
        assertEquals("unit of life", text(page(activity, 0), R.id.flashcard_front_term));
        menu(activity, R.id.toggle_term_menu_item);
        assertEquals("cell", text(page(activity, 0), R.id.flashcard_front_term));

        menu(activity, R.id.clear_all_incorrect_menu_item);
        // Clearing sets every row to -1. The values come from a HashMap, but all three are equal,
        // so their order does not matter.
        assertEquals(Arrays.asList("-1", "-1", "-1"), new ArrayList<>(rows(cells, "correct").values()));
        assertEquals(Color.WHITE, color(page(activity, 1)));
        menu(activity, R.id.show_incorrect_menu_item);
        // With every mark cleared, the incorrect-only filter leaves no cards.
        assertEquals(0, pager(activity).getAdapter().getCount());
    }

    @Test
    public void studiesTheCardsSubjectOrSet() {
        card(cells, "cell", "unit of life");
        // The second card goes into a new set of the same subject, so studying the subject shows
        // both cards.
        card(newSet("Atoms"), "atom", "unit of matter");
        FlashcardActivity activity = study(cells);
        Menu options = options(activity);
        // While a set is being studied, only the whole-subject option is visible.
        assertTrue(options.findItem(R.id.study_entire_subject_menu_item).isVisible());
        assertFalse(options.findItem(R.id.study_flashcard_set_menu_item).isVisible());
        // The subject has no exam.
        assertFalse(options.findItem(R.id.study_next_exam_menu_item).isVisible());

        menu(activity, R.id.study_entire_subject_menu_item);
        assertEquals(2, pager(activity).getAdapter().getCount());
        // The card from Atoms comes second in the subject's order.
        assertEquals("atom", text(page(activity, 1), R.id.flashcard_front_term));
        // The title follows the set of the card on screen.
        assertEquals("Atoms", text(activity.findViewById(android.R.id.content), R.id.flashcard_set_title));
        options = options(activity);
        assertFalse(options.findItem(R.id.study_entire_subject_menu_item).isVisible());
        assertTrue(options.findItem(R.id.study_flashcard_set_menu_item).isVisible());

        // Page 1, atom, is current, so going back to studying one set opens Atoms and its single
        // card.
        menu(activity, R.id.study_flashcard_set_menu_item);
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals("atom", text(page(activity, 0), R.id.flashcard_front_term));
    }

    @Test
    public void cardPopupEditsAndDeletes() {
        card(cells, "cell", "unit of life");
        card(cells, "atom", "unit of matter");
        FlashcardActivity activity = study(cells);

        // Edit reuses the add dialog under the same tag, filled with the card's current term.
        popup(page(activity, 0), R.id.edit_flashcard_menu_item);
        DialogFragment edit = dialog(activity, R.string.add_flashcard_dialog_tag);
        assertEquals("cell", ((EditText) edit.getDialog().findViewById(R.id.flashcard_term)).getText().toString());
        fill(edit, R.id.flashcard_definition, "smallest unit of life");
        save(edit);
        // The edit is written to the database and shown on the page.
        assertEquals("smallest unit of life", rows(cells, "definition").get("cell"));
        assertEquals("smallest unit of life", text(page(activity, 0), R.id.flashcard_back_defintion));

        // Deleting page 1, atom, removes it from the pager and its row from the database.
        popup(page(activity, 1), R.id.delete_flashcard_menu_item);
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals(1, rows(cells, "term").size());
        assertTrue(rows(cells, "term").containsKey("cell"));
    }

    /**
     * Inserts the three cards used by the tests below: cell, atom and gene, in that order.
     */
    private void threeCards() {
        card(cells, "cell", "unit of life");
        card(cells, "atom", "unit of matter");
        card(cells, "gene", "unit of heredity");
    }

    /** Picks an item of the card popup on a page. */
    private static void popup(View page, int item) {
        // The menu button shows a PopupMenu, and its item listener is called directly with the
        // chosen item.
        page.findViewById(R.id.flashcard_menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /**
     * Reads the count label from the activity's content view.
     */
    private static String count(FlashcardActivity activity) {
        return text(activity.findViewById(android.R.id.content), R.id.flashcard_count);
    }

    @Test
    public void backStepsToThePreviousCard() {
        threeCards();
        FlashcardActivity activity = study(cells);
        // Starting from page 2, back is expected to move to page 1, atom, without finishing the
        // activity.
        page(activity, 2);
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals("atom", text(fragment(activity).getView(), R.id.flashcard_front_term));
    }

    @Test
    public void deletingACardTakesItOutOfItsSetsCount() {
        threeCards();
        FlashcardActivity activity = study(cells);
        popup(page(activity, 1), R.id.delete_flashcard_menu_item);
        // After the delete, both the screen's label and the set's stored count read 2.
        assertEquals("2 " + activity.getString(R.string.flashcards), count(activity));
        // The main screen's note shows the set's count.
        assertEquals(2, FlashcardSetManager.getInstance().getFlashcardSet(cells).getFlashcardCount());
    }

    @Test
    public void editsACardWhileStudyingTheWholeSubject() {
        threeCards();
        // The study screen opens on the subject id, so cards from all of its sets are shown.
        FlashcardActivity activity = study(biology.getId());
        popup(page(activity, 0), R.id.edit_flashcard_menu_item);
        DialogFragment edit = dialog(activity, R.string.add_flashcard_dialog_tag);
        fill(edit, R.id.flashcard_definition, "smallest unit of life");
        save(edit);
        assertEquals("smallest unit of life", text(page(activity, 0), R.id.flashcard_back_defintion));
        // Editing a card while studying the subject leaves the count at 3.
        assertEquals("3 " + activity.getString(R.string.flashcards), count(activity));
    }

    private static void speak(String answer) {
        Bundle results = new Bundle();
        // The chosen answer goes first in the results list, followed by a second candidate,
        // "other". The results go to the listener of the last recognizer created.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(answer, "other")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
    }

    @Test
    public void voiceAnswersAreMarkedAndSpoken() {
        card(cells, "dozen", "twelve");
        card(cells, "page", "Page three hundred forty two");
        card(cells, "year", "1999");
        // US must be available before the activity creates its TextToSpeech, and onInit with
        // SUCCESS is then called by hand.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        FlashcardActivity activity = study(cells);
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        View page = page(activity, 0);
        // The first voice press only asks for RECORD_AUDIO. Granting it and replying to the
        // request starts the recognizer with an intent.
        page.findViewById(R.id.flashcard_voice_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());

        // A spoken "12" is rewritten in words before it is compared.
        speak("12");
        // A correct answer is spoken as the correct text, stored as 1, turns the card green and
        // flips it to its back.
        assertEquals(activity.getString(R.string.correct), shadowOf(voice).getLastSpokenText());
        assertEquals("1", rows(cells, "correct").get("dozen"));
        assertEquals(Color.GREEN, color(page));
        assertEquals(1, ((ViewFlipper) page.findViewById(R.id.flashcard_flipper)).getDisplayedChild());

        page(activity, 1).findViewById(R.id.flashcard_voice_button).performClick();
        // A spoken number inside a phrase is also matched against a definition written in words.
        speak("page 342");
        assertEquals("1", rows(cells, "correct").get("page"));

        // A definition with digits is compared with the digits as spoken.
        page(activity, 2).findViewById(R.id.flashcard_voice_button).performClick();
        speak("1999");
        assertEquals("1", rows(cells, "correct").get("year"));

        page = page(activity, 0);
        page.findViewById(R.id.flashcard_voice_button).performClick();
        // A wrong answer is spoken as the incorrect text followed by the definition, stored as 0
        // and shown red.
        speak("13");
        assertEquals(activity.getString(R.string.incorrect) + " twelve", shadowOf(voice).getLastSpokenText());
        assertEquals("0", rows(cells, "correct").get("dozen"));
        assertEquals(Color.RED, color(page));
        // Only dozen is now marked incorrect, so the filter shows one card.
        menu(activity, R.id.show_incorrect_menu_item);
        assertEquals(1, pager(activity).getAdapter().getCount());

        // With the definition on the front, the term is the answer.
        menu(activity, R.id.toggle_term_menu_item);
        page(activity, 0).findViewById(R.id.flashcard_voice_button).performClick();
        // After the swap, that single filtered card's answer is its term, dozen, which marks it
        // correct again.
        speak("dozen");
        assertEquals("1", rows(cells, "correct").get("dozen"));
    }

    @Test
    public void takesAPictureOnceStorageIsAllowed() {
        // Write storage starts denied, and a camera feature plus an activity that answers
        // ACTION_IMAGE_CAPTURE are registered, so a capture intent can resolve.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        FlashcardActivity activity = study(cells);
        addDialog(activity).getDialog().findViewById(R.id.take_picture_button).performClick();

        // The user allows storage in the system prompt, and the camera opens.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission prompt is answered as a result carrying the requested names and their
        // grant results, matching what the shadow application now holds.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
        // After the grant, the next activity started for a result is the camera capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void addsAPictureCardFromAPickedImage() {
        FlashcardActivity activity = study(cells);
        DialogFragment add = addDialog(activity);
        fill(add, R.id.flashcard_term, "organelle");
        // Choosing a picture hides the typed-term field, shows the image view and starts an
        // ACTION_OPEN_DOCUMENT pick.
        add.getDialog().findViewById(R.id.select_picture_button).performClick();
        assertEquals(View.GONE, add.getDialog().findViewById(R.id.flashcard_term).getVisibility());
        assertEquals(View.VISIBLE, add.getDialog().findViewById(R.id.flashcard_term_image).getVisibility());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // No picture picked: the hidden typed term does not count.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        fill(add, R.id.flashcard_definition, "mitochondrion");
        save(add);
        // Without a picked picture the save is refused with the same toast as a missing term.
        assertEquals(activity.getString(R.string.term_and_definition_must_be_entered), ShadowToast.getTextOfLatestToast());
        add.getDialog().findViewById(R.id.select_picture_button).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult();

        Uri image = Uri.parse("content://media/external/images/media/7");
        // A picked image arrives as the result intent's data URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();
        fill(add, R.id.flashcard_definition, "mitochondrion");
        save(add);

        // The image URI is stored as the card's term with is_picture set to 1.
        assertEquals("1", rows(cells, "is_picture").get(image.toString()));
        View page = page(activity, 0);
        // A picture card shows the image view on its front in place of the term text.
        assertEquals(View.GONE, page.findViewById(R.id.flashcard_front_term).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.flashcard_front_term_image).getVisibility());
        assertEquals("mitochondrion", text(page, R.id.flashcard_back_defintion));
    }

    @Test
    public void aSharedSetIsImportedIntoAnotherSubject() {
        card(cells, "cell", "unit of life");
        card(cells, "atom", "unit of matter");
        FlashcardActivity activity = study(cells);
        // Sharing sends the set as an application/json stream, whose URI is reused below to open
        // the importer.
        activity.findViewById(R.id.share_flashcards_button).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/json", send.getType());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);

        // The importer is opened with ACTION_VIEW on that URI, as another app would open the file.
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/json")
                .setClass(app, ImportFlashcardSetActivity.class);
        ImportFlashcardSetActivity importer = Robolectric.buildActivity(ImportFlashcardSetActivity.class, open).setup().get();
        // A subject made in the importer's own dialog becomes the selected target.
        importer.findViewById(R.id.add_new_subject_button).performClick();
        DialogFragment name = dialog(importer, R.string.add_subject_dialog_tag);
        fill(name, R.id.add_subject_name, "Chemistry");
        save(name);
        Subject chemistry = (Subject) ((Spinner) importer.findViewById(R.id.subject_selection)).getSelectedItem();
        assertEquals("Chemistry", chemistry.getName());
        // Then it goes up to the set list, the parent the manifest names.
        importer.findViewById(R.id.import_set).performClick();

        // The imported set gets a new id, not the one of Cells.
        TypedId imported = chemistry.getFlashcardSets().get(0);
        assertNotEquals(cells, imported);
        // Both cards are copied under Chemistry's id, while Cells keeps its own two rows.
        assertEquals(2, rows(chemistry.getId(), "term").size());
        FlashcardActivity studied = study(imported);
        assertEquals(2, pager(studied).getAdapter().getCount());
        // The imported set keeps the title Cells and the cards' definitions.
        assertEquals("Cells", text(studied.findViewById(android.R.id.content), R.id.flashcard_set_title));
        assertEquals("unit of life", text(page(studied, 0), R.id.flashcard_back_defintion));
        assertEquals(2, rows(cells, "term").size());
    }

    @Test
    public void aFileThatIsNoSetIsNotImported() throws Exception {
        File file = new File(app.getCacheDir(), "notes.json");
        // The file holds plain text, not a set, so the import must fail.
        Files.write(file.toPath(), "shopping list".getBytes());
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/json")
                .setClass(app, ImportFlashcardSetActivity.class);
        ImportFlashcardSetActivity importer = Robolectric.buildActivity(ImportFlashcardSetActivity.class, open).setup().get();
        importer.findViewById(R.id.import_set).performClick();
        // The failure shows a toast, and Biology keeps only its own set.
        assertEquals(importer.getString(R.string.study_import_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(cells), biology.getFlashcardSets());
    }
}
