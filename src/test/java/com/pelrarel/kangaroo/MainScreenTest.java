/*
 * Robolectric checks of the main flashcard-set list screen, from the storage prompt through
 * subjects, sets, the drawer and what survives a restart. setUp clears the three managers'
 * singletons, so every test starts from whatever the managers load anew. The helpers open the add
 * dialogs by menu item or button, find each dialog fragment by its tag string, fill its field and
 * press save. screen lays out the list and collects the shown texts, which most assertions read.
 * The last two tests call the JSON and id classes directly and use the activity only to bring the
 * app up.
 */
package com.pelrarel.kangaroo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.SubjectType;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.json.ExamJson;
import com.pelrarel.kangaroo.json.FlashcardSetJson;
import com.pelrarel.kangaroo.json.SubjectJson;
import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.ExamManager;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The main screen: subjects, flashcard sets, the drawer, and data that lasts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Drops the managers' in-memory state, as a new process would; the files stay. */
    public static void restartProcess() throws Exception {
        // Sets the static field "instance" of each manager to null through reflection.
        // getDeclaredField throws NoSuchFieldException if a class lacks that field, and the test
        // then fails in setUp.
        for (Class<?> manager : Arrays.asList(SubjectManager.class, ExamManager.class, FlashcardSetManager.class)) {
            java.lang.reflect.Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * The grant goes to the shadow application, so the activity's permission checks already see
     * both permissions as held when it starts.
     */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs before every test, so singletons filled by an earlier test in the same JVM do not leak
     * into the next one.
     */
    @Before
    public void setUp() throws Exception {
        restartProcess();
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so the returned
     * controller holds an activity that is already on screen.
     */
    private static ActivityController<MainFlashcardSetListActivity> start() {
        return Robolectric.buildActivity(MainFlashcardSetListActivity.class).setup();
    }

    /** Fills the text field of the dialog fragment under tag and presses its save button. */
    private static void saveDialog(MainFlashcardSetListActivity activity, int tag, int field, String text) {
        // The click that opens the dialog only posts the fragment transaction; idling runs it, so
        // findFragmentByTag can find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // Dialog fragments are added under a tag taken from a string resource, so the tag resource
        // id is turned into its text first.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(tag));
        ((EditText) dialog.getDialog().findViewById(field)).setText(text);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the save click posted, so the next assertion sees the added subject or
        // set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addSubject(MainFlashcardSetListActivity activity, String name) {
        // Subjects are added through the options menu item, while sets use the button on the
        // screen.
        shadowOf(activity).clickMenuItem(R.id.add_subject);
        saveDialog(activity, R.string.add_subject_dialog_tag, R.id.add_subject_name, name);
    }

    private static void addSet(MainFlashcardSetListActivity activity, String title) {
        activity.findViewById(R.id.add_new_flashcard_set_button).performClick();
        saveDialog(activity, R.string.add_flashcard_set_dialog_tag, R.id.add_flashcard_set_title, title);
    }

    /**
     * The list creates row views only after a layout pass. measure(0, 0) passes UNSPECIFIED specs,
     * and layout then gives the list 1000 by 2000 pixels so its rows exist. The texts come from
     * the whole decor view, depth first, and include only shown TextViews with text.
     */
    private static List<String> screen(MainFlashcardSetListActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return StartTest.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void startAsksForStorageAndReportsTheAnswer() {
        // The storage request is made while the activity starts, so it can be read back right
        // after start().
        MainFlashcardSetListActivity activity = start().get();
        assertTrue(screen(activity).contains(activity.getString(R.string.welcome)));
        assertNotNull(activity.findViewById(R.id.main_toolbar));
        assertTrue(activity.findViewById(R.id.subject_spinner) instanceof Spinner);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Read granted and write denied together still produce the rejected message.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(screen(activity).contains(activity.getString(R.string.storage_permission_rejected)));

        // With the rationale flag set for write, a newly started activity shows the reason phrase
        // instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainFlashcardSetListActivity again = start().get();
        assertTrue(screen(again).contains(again.getString(R.string.storage_reason_phrase)));

        // The user allows exactly what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The same request is answered again, this time with both permissions granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen(activity).contains(activity.getString(R.string.storage_permission_granted)));
        addSubject(activity, "Music");
        addSet(activity, "Chords");
        addSet(activity, "Scales");
        // Two sets added in a row must get distinct ids.
        List<TypedId> sets = SubjectManager.getInstance().getCurrentSubject().getFlashcardSets();
        assertNotEquals(sets.get(0), sets.get(1));
    }

    @Test
    public void listOpenedThroughTheDrawerShowsTheCurrentSubject() {
        grantStorage();
        MainFlashcardSetListActivity activity = start().get();
        addSubject(activity, "Biology");
        addSubject(activity, "Chemistry");
        NavigationView drawer = activity.findViewById(R.id.left_drawer);
        // Choosing the subject list in the drawer starts the same activity class, and its intent
        // is read back below.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.subject_list));
        // The second activity is built from the intent the first one started, as the system would
        // build it.
        MainFlashcardSetListActivity list = Robolectric.buildActivity(MainFlashcardSetListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        screen(list);
        // The last subject added becomes current, so the new screen's spinner selects Chemistry.
        assertEquals("Chemistry", ((Subject) ((Spinner) list.findViewById(R.id.subject_spinner)).getSelectedItem()).getName());
        assertEquals("Chemistry", SubjectManager.getInstance().getCurrentSubject().getName());
    }

    @Test
    public void subjectsAreAddedAndPickedAndLast() throws Exception {
        grantStorage();
        ActivityController<MainFlashcardSetListActivity> controller = start();
        MainFlashcardSetListActivity activity = controller.get();
        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        shadowOf(Looper.getMainLooper()).idle();
        // Before any subject exists, the add-exam item is disabled.
        assertFalse(toolbar.getMenu().findItem(R.id.add_exam).isEnabled());
        addSubject(activity, "Biology");
        addSet(activity, "Cells");
        // An empty name is accepted: it becomes a second subject, and that subject is selected.
        addSubject(activity, "");
        Spinner spinner = activity.findViewById(R.id.subject_spinner);
        assertEquals(2, spinner.getCount());
        assertEquals("", ((Subject) spinner.getSelectedItem()).getName());
        // The new subject has no sets, so the first-note text is shown in their place.
        assertTrue(screen(activity).contains(activity.getString(R.string.first_note_title)));
        assertTrue(toolbar.getMenu().findItem(R.id.add_exam).isEnabled());
        assertTrue(toolbar.getMenu().findItem(R.id.set_study_goal).isEnabled());

        // Position 0 is Biology here, so selecting it brings its set Cells back into the list.
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity).contains("Cells"));

        // The activity is torn down before the singletons are cleared, so everything below comes
        // from what was written to storage.
        controller.pause().stop().destroy();
        restartProcess();
        MainFlashcardSetListActivity restarted = start().get();
        Spinner restartedSpinner = restarted.findViewById(R.id.subject_spinner);
        assertEquals(2, restartedSpinner.getCount());
        // The order of the reloaded subjects is not assumed, so Biology is picked by name from the
        // first two items.
        Subject biology = (Subject) restartedSpinner.getItemAtPosition(
                "Biology".equals(((Subject) restartedSpinner.getItemAtPosition(0)).getName()) ? 0 : 1);
        assertEquals("Cells", FlashcardSetManager.getInstance()
                .getFlashcardSet(biology.getFlashcardSets().get(0)).getTitle());
    }

    @Test
    public void setsAreAddedDeletedAfterConfirmAndOpenTheirStudyScreen() {
        grantStorage();
        MainFlashcardSetListActivity activity = start().get();
        addSubject(activity, "History");
        addSet(activity, "Rome");
        addSet(activity, "Greece");
        List<String> texts = screen(activity);
        assertTrue(texts.contains("Rome"));
        // Each set's row shows the flashcards label followed by its count, here 0.
        assertTrue(texts.contains(activity.getString(R.string.flashcards) + " 0"));
        Subject subject = SubjectManager.getInstance().getCurrentSubject();

        ListView list = activity.findViewById(android.R.id.list);
        // The first set takes the empty notebook's row, and its delete button shows there too.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.delete_item).getVisibility());
        View greeceRow = list.getChildAt(1);
        greeceRow.findViewById(R.id.delete_item).performClick();
        // The delete confirmation is a support-library AlertDialog, the most recent dialog shown.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the negative button keeps the set.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(screen(activity).contains("Greece"));
        // The same row view is clicked again, this time to confirm the deletion.
        greeceRow.findViewById(R.id.delete_item).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        texts = screen(activity);
        assertFalse(texts.contains("Greece"));
        // The subject's list of set ids shrinks with the row, from two to one.
        assertEquals(1, subject.getFlashcardSets().size());

        // Clicking the remaining row starts the study screen, and the set id goes in the study_id
        // extra as a string.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent study = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashcardActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(subject.getFlashcardSets().get(0).toString(),
                study.getStringExtra(activity.getString(R.string.study_id)));
    }

    @Test
    public void deletedLastSetStaysDeletedAfterRestart() throws Exception {
        // This test grants no storage permission, yet the set and its deletion must both outlast a
        // restart.
        ActivityController<MainFlashcardSetListActivity> controller = start();
        addSubject(controller.get(), "History");
        addSet(controller.get(), "Rome");
        // The id is captured before the restart so that the manager can be asked for it
        // afterwards.
        TypedId rome = SubjectManager.getInstance().getCurrentSubject().getFlashcardSets().get(0);
        controller.pause().stop().destroy();
        restartProcess();
        controller = start();
        assertTrue(screen(controller.get()).contains("Rome"));

        ListView list = controller.get().findViewById(android.R.id.list);
        list.getChildAt(0).findViewById(R.id.delete_item).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(screen(controller.get()).contains("Rome"));
        controller.pause().stop().destroy();
        restartProcess();
        assertFalse(screen(start().get()).contains("Rome"));
        // After the restart the manager has nothing under the deleted id.
        assertNull(FlashcardSetManager.getInstance().getFlashcardSet(rome));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainFlashcardSetListActivity activity = start().get();
        // The subject is made current through the manager, without the add dialog.
        TypedId subject = SubjectManager.getInstance().addSubject(new Subject("Art"));
        SubjectManager.getInstance().setCurrentSubjectId(subject);
        NavigationView drawer = activity.findViewById(R.id.left_drawer);
        // A HashMap has no fixed iteration order. Each item is checked on its own, and
        // getNextStartedActivity consumes the intent it returns, so every pass reads only the
        // intent its own item started.
        Map<Integer, String> screens = new HashMap<>();
        screens.put(R.id.study_bluetooth, "com.pelrarel.kangaroo.bluetooth.BluetoothStudyActivity");
        screens.put(R.id.settings, SubjectPreferenceActivity.class.getName());
        screens.put(R.id.subject_list, MainFlashcardSetListActivity.class.getName());
        screens.put(R.id.study_nearby, "com.pelrarel.kangaroo.nearby.StudyNearbyActivity");
        screens.put(R.id.study_game, "com.pelrarel.kangaroo.game.FlashcardGameActivity");
        screens.put(R.id.take_quiz, "com.pelrarel.kangaroo.quiz.QuizActivity");
        for (Map.Entry<Integer, String> screen : screens.entrySet()) {
            assertTrue(activity.onNavigationItemSelected(drawer.getMenu().findItem(screen.getKey())));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen.getValue(), started.getComponent().getClassName());
            // Only the Bluetooth item is checked for the current subject's id in an extra.
            if (screen.getKey() == R.id.study_bluetooth) {
                assertEquals(subject.toString(), started.getStringExtra(activity.getString(R.string.study_subject_id)));
            }
        }
    }

    @Test
    public void subjectsExamsAndSetsSurviveTheirJson() throws Exception {
        start();
        Subject subject = new Subject("Math");
        // Ids are built by parsing "kind:serial" text, so the values written and read back are
        // known.
        subject.setId(IdGenerator.parse("subject:3"));
        subject.addFlashcardSet(IdGenerator.parse("flashcardset:4"));
        Map<TypedId, Subject> subjects = Collections.singletonMap(subject.getId(), subject);
        Subject read = SubjectJson.parseSubjects(SubjectJson.toJson(subjects)).get(subject.getId());
        assertEquals("Math", read.getName());
        assertEquals(subject.getFlashcardSets(), read.getFlashcardSets());

        Exam exam = new Exam("Final");
        exam.setId(IdGenerator.parse("exam:5"));
        exam.setExamDate(new GregorianCalendar(2027, Calendar.JUNE, 1, 9, 30));
        exam.setGradeGoal(85);
        exam.setCumulative(true);
        Exam readExam = ExamJson.parseExams(ExamJson.examsToJson(Collections.singletonMap(exam.getId(), exam)))
                .get(exam.getId());
        assertEquals("Final", readExam.getTitle());
        // Dates are compared in milliseconds, since the parsed calendar is a separate object.
        assertEquals(exam.getExamDate().getTimeInMillis(), readExam.getExamDate().getTimeInMillis());
        assertEquals(85, readExam.getGradeGoal());
        assertTrue(readExam.isCumulative());

        FlashcardSet set = new FlashcardSet("Algebra");
        set.setId(IdGenerator.parse("flashcardset:6"));
        set.setCreationDate(new GregorianCalendar(2026, Calendar.MARCH, 2, 10, 0));
        set.setQuizlet(true);
        FlashcardSet readSet = FlashcardSetJson.flashcardSetsFromJson(
                FlashcardSetJson.flashcardSetsToJson(Collections.singletonList(set), false, null), null).get(0);
        assertEquals(set.getId(), readSet.getId());
        assertEquals("Algebra", readSet.getTitle());
        assertTrue(readSet.isQuizlet());
    }

    @Test
    public void idsParseOnlyKnownKinds() {
        start();
        // The kind is matched without regard to case: "Subject" still yields a SubjectType with
        // serial 12. An unknown kind or an empty string yields null.
        TypedId id = IdGenerator.parse("Subject:12");
        assertTrue(id.getKind() instanceof SubjectType);
        assertEquals(12, id.getSerial());
        assertNull(IdGenerator.parse("planet:12"));
        assertNull(IdGenerator.parse(""));
    }
}
