/*
 * Robolectric tests that drive the exam features through real activities, dialogs, alarms and
 * services, then check what is stored and shown: adding an exam with a reminder and calendar
 * event, the next-exam countdown, reminder notifications, the grade-goal dialog, exam JSON with
 * bad dates, and the subject colour and theme settings. setUp clears the cached manager singletons
 * by reflection, so each test builds its own subjects, exams and sets through the helpers. Work
 * posted to the main looper runs when a test calls idle or idleFor, so clicks that open or close a
 * dialog are followed by one.
 */
package com.pelrarel.kangaroo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.CalendarContract;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelrarel.app.NumberWords;
import com.pelrarel.colorpicker.BitmapUtils;
import com.pelrarel.colorpicker.ColorPickerDialog;
import com.pelrarel.colorpicker.ColorPreference;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.json.ExamJson;
import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.services.ExamNotificationService;
import com.pelrarel.kangaroo.storage.ExamManager;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.pelrarel.res.ResourceIds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Exams, reminders, the study goal and the subject settings with their colour picker. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {
    /**
     * Durations in milliseconds, e.g. DAY = 24 × 3,600,000 = 86,400,000; the helpers add them to
     * the current time.
     */
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted here; examsLastWithoutStoragePermission revokes them for
        // its own run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Points the static context read through NumberWords.getAppContext at this test's
        // application before any manager is used.
        NumberWords.setAppContext(app);
        // The private static field named instance is set to null in each of the three managers, so
        // nothing cached by an earlier test carries over.
        for (Class<?> c : new Class<?>[] {SubjectManager.class, ExamManager.class,
                FlashcardSetManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * The countdown switch, subject colour and light theme are all written and read through this
     * preferences file.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.preferences_key), Context.MODE_PRIVATE);
    }

    /**
     * Runs the tasks already due on the main looper, such as showing a dialog or a button's
     * handler.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The id returned by addSubject becomes the current subject, so screens and dialogs opened
     * afterwards act on this subject.
     */
    private Subject subject(String name) {
        Subject s = new Subject(name);
        SubjectManager.getInstance().setCurrentSubjectId(SubjectManager.getInstance().addSubject(s));
        return s;
    }

    /**
     * fromNow is an offset in milliseconds, so exam(s, "Quiz", DAY, false) is due a day from now;
     * the subject keeps the id returned by saveExam.
     */
    private Exam exam(Subject s, String title, long fromNow, boolean cumulative) {
        Exam e = new Exam(title);
        Calendar date = new GregorianCalendar();
        date.setTimeInMillis(System.currentTimeMillis() + fromNow);
        e.setExamDate(date);
        e.setCumulative(cumulative);
        e.setSubjectId(s.getId());
        s.addExam(ExamManager.getInstance().saveExam(e, false, false));
        return e;
    }

    private void set(Subject s, String title, long fromNow) {
        FlashcardSet set = new FlashcardSet(title);
        // Moving the creation date places the set in time relative to the exams, which decides
        // which exam lists it.
        set.getCreationDate().setTimeInMillis(System.currentTimeMillis() + fromNow);
        s.addFlashcardSet(FlashcardSetManager.getInstance().saveFlashcardSet(set));
    }

    /** Picks a date and time in the date/time dialog opened by the given view of the exam dialog. */
    private long pick(AlertDialog examDialog, int viewId, long fromNow) {
        // Seconds and milliseconds are zeroed because the pickers set only date, hour and minute;
        // the returned time then matches what the dialog stores, e.g. now plus three days at
        // 14:27:00.000.
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(System.currentTimeMillis() + fromNow);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The clicked field opens the date/time picker, which is then the latest dialog.
        examDialog.findViewById(viewId).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
        time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(c.get(Calendar.MINUTE));
        // Confirming hands the picked time back to the exam dialog, and idle lets that handler
        // run.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return c.getTimeInMillis();
    }

    /**
     * Adds an exam through the menu dialog, then checks the stored exam, the header, the calendar
     * insert and the reminder alarm.
     */
    @Test
    public void addExamWithReminderAndCalendarEvent() {
        // Turns on the next-exam countdown so the header can be checked.
        prefs().edit().putBoolean(app.getString(R.string.show_next_exam_countdown_key), true).commit();
        Subject biology = subject("Biology");
        MainFlashcardSetListActivity main = Robolectric.setupActivity(MainFlashcardSetListActivity.class);
        shadowOf(main).clickMenuItem(R.id.add_exam);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_exam_name)).setText("Midterm");
        // The exam is three days out and the reminder two, so each assertion can tell which time
        // went where.
        long examAt = pick(dialog, R.id.add_exam_date_value, 3 * DAY);
        long remindAt = pick(dialog, R.id.add_reminder_date_value, 2 * DAY);
        // Ticking add_to_calendar makes saving also start a calendar insert activity.
        dialog.findViewById(R.id.add_to_calendar).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The subject stores exam ids; its first one is looked up through the manager.
        Exam exam = ExamManager.getInstance().getExam(biology.getExams().get(0));
        assertEquals("Midterm", exam.getTitle());
        assertEquals(biology.getId(), exam.getSubjectId());
        View header = main.findViewById(R.id.exam_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Next exam: Midterm",
                ((TextView) header.findViewById(R.id.exam_header_title)).getText().toString());
        // The calendar event ends an hour after the exam, which itself keeps its own time.
        assertEquals(examAt, exam.getExamDate().getTimeInMillis());
        // The next started activity is an insert into CalendarContract events, and its title is
        // the subject name rather than the exam title.
        Intent calendar = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals(examAt, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(examAt + HOUR, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Biology", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // The reminder is an alarm at the picked reminder time whose pending intent starts
        // ExamNotificationService with the exam id as the string extra EXAM_ID.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(remindAt, alarm.getTriggerAtMs());
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ExamNotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals(exam.getId().toString(), service.getStringExtra("EXAM_ID"));
    }

    /**
     * For an exam two days and three hours away, the header shows a day count plus h:mm:ss, keeps
     * ticking as the clock moves, and opens that exam for study when clicked.
     */
    @Test
    public void countdownHeaderCountsDownAndStudiesTheExam() {
        prefs().edit().putBoolean(app.getString(R.string.show_next_exam_countdown_key), true).commit();
        Subject biology = subject("Biology");
        // The extra 500 ms keeps the first reading near 2 days 3:00:00; the regex also allows
        // 2:59:5x because time passes before the text is drawn.
        Exam exam = exam(biology, "Final", 2 * DAY + 3 * HOUR + 500, false);
        MainFlashcardSetListActivity main = Robolectric.setupActivity(MainFlashcardSetListActivity.class);

        View header = main.findViewById(R.id.exam_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Next exam: Final",
                ((TextView) header.findViewById(R.id.exam_header_title)).getText().toString());
        TextView countdown = (TextView) header.findViewById(R.id.exam_header_date);
        assertTrue(countdown.getText().toString(),
                countdown.getText().toString().matches("2 days (3:00:00|2:59:5\\d)"));
        // Advancing the paused clock by 61 seconds lets the countdown tick, so the minutes must
        // now read 58 or 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(countdown.getText().toString(),
                countdown.getText().toString().matches("2 days 2:5[89]:\\d\\d"));

        // Clicking the header starts FlashcardActivity with the exam id under the key named by
        // R.string.study_id.
        header.performClick();
        Intent study = shadowOf(main).getNextStartedActivity();
        assertEquals(FlashcardActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(exam.getId().toString(), study.getStringExtra(app.getString(R.string.study_id)));
    }

    /**
     * Checks the text forms directly: 90,061,500 ms is 1 day, 1 h, 1 min and 1.5 s and shows "1
     * day 1:01:02"; with zero hours the hour field is dropped and minutes are padded, "3 days
     * 05:00"; exactly one day stays "24:00:00" with no day count.
     */
    @Test
    public void countdownText() {
        SubjectContentFragment fragment =
                Robolectric.setupActivity(MainFlashcardSetListActivity.class).contentFragment;
        // The fragment gets its own TextView, so these calls are checked without the header
        // layout.
        fragment.countdownView = new TextView(app);
        fragment.updateCountdownText(DAY + HOUR + 61_500);
        assertEquals("1 day 1:01:02", fragment.countdownView.getText().toString());
        fragment.updateCountdownText(3 * DAY + 5 * 60_000);
        assertEquals("3 days 05:00", fragment.countdownView.getText().toString());
        fragment.updateCountdownText(DAY);
        assertEquals("24:00:00", fragment.countdownView.getText().toString());
        // Finishing an ExamCountdownTimer for the fragment leaves the text at 00:00.
        new ExamCountdownTimer(fragment, 1000, 1000).onFinish();
        assertEquals("00:00", fragment.countdownView.getText().toString());
    }

    /**
     * A reminder alarm fired by hand runs ExamNotificationService, whose notification names the
     * exam, the countdown, the subject, the goal and the sets to study.
     */
    @Test
    public void reminderAlarmPostsNotification() throws Exception {
        // Timeline: set Cells now, exam Quiz in one day, set Genetics in two days, and exam Final
        // in three days and one hour.
        Subject biology = subject("Biology");
        set(biology, "Cells", 0);
        exam(biology, "Quiz", DAY, false);
        set(biology, "Genetics", 2 * DAY);
        Exam exam = new Exam("Final");
        Calendar date = new GregorianCalendar();
        date.setTimeInMillis(System.currentTimeMillis() + 3 * DAY + HOUR + 500);
        exam.setExamDate(date);
        // The reminder is now, so the alarm is due at once; unlike the exam helper, saveExam gets
        // true as its first flag, and an alarm is expected afterwards.
        exam.setReminderDate(new GregorianCalendar());
        exam.setSubjectId(biology.getId());
        exam.setGradeGoal(90);
        biology.addExam(ExamManager.getInstance().saveExam(exam, true, false));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the alarm sends its pending intent, so the service intent is the next started
        // service.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedService();
        ExamNotificationService service = Robolectric.buildService(ExamNotificationService.class,
                started).create().startCommand(0, 1).get();
        // IntentService handles intents on its own looper, kept in the private field
        // mServiceLooper; idling that looper runs the handler that posts the notification.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        shadowOf((Looper) looper.get(service)).idle();

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(456);
        String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        // Either "3 days 1:00:00" or, once under an hour, "3 days 59:5x", the same form as the
        // countdown, which drops zero hours.
        assertTrue(title, title.matches("Final in 3 days (1:00:00|59:5\\d)"));
        assertEquals("Subject: Biology Goal: 90",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Only the set made between the previous exam and this one is listed.
        assertEquals("[Genetics]", Arrays.toString(
                n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
    }

    /**
     * With no earlier exam, the first exam lists every set of the subject, here Cells, made a day
     * before it.
     */
    @Test
    public void firstExamListsTheSetsMadeBeforeIt() {
        Subject biology = subject("Biology");
        set(biology, "Cells", 0);
        Exam quiz = exam(biology, "Quiz", DAY, false);
        assertEquals(biology.getFlashcardSets(), SubjectManager.getInstance().getFlashcardSetsForExam(quiz));
    }

    /**
     * Two exams with reminders at the same moment must each get an alarm carrying its own EXAM_ID,
     * so neither alarm replaces the other.
     */
    @Test
    public void eachReminderHasItsOwnAlarm() {
        List<String> examIds = new ArrayList<>();
        for (String title : new String[] {"Midterm", "Final"}) {
            Exam exam = new Exam(title);
            exam.setReminderDate(new GregorianCalendar());
            examIds.add(ExamManager.getInstance().saveExam(exam, true, false).toString());
        }
        List<String> alarmed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm :
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarmed.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXAM_ID"));
        }
        // Both lists are sorted so the order in which alarms are kept does not matter.
        Collections.sort(alarmed);
        Collections.sort(examIds);
        assertEquals(examIds, alarmed);
    }

    /**
     * Exams saved without storage permission are read back after the activity is destroyed and
     * MainScreenTest.restartProcess runs, and the header is built from them.
     */
    @Test
    public void examsLastWithoutStoragePermission() throws Exception {
        // The app's own files need no storage permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs().edit().putBoolean(app.getString(R.string.show_next_exam_countdown_key), true).commit();
        Subject biology = subject("Biology");
        Exam midterm = exam(biology, "Midterm", DAY, false);
        Exam exam = exam(biology, "Final", 2 * DAY, false);
        // Two exams saved in a row must get distinct ids.
        assertNotEquals(midterm.getId(), exam.getId());
        // Takes the activity through setup, pause, stop and destroy before the restart.
        Robolectric.buildActivity(MainFlashcardSetListActivity.class).setup().pause().stop().destroy();
        MainScreenTest.restartProcess();
        MainFlashcardSetListActivity main = Robolectric.setupActivity(MainFlashcardSetListActivity.class);
        assertEquals("Next exam: Final",
                ((TextView) main.findViewById(R.id.exam_header_title)).getText().toString());
    }

    /** The rows of the goal dialog, after its subject name and goal entry. */
    private static ViewGroup goalRow(AlertDialog dialog, int index) {
        // Children 0 and 1 of the dialog's root are the subject name and the goal entry, so exam
        // row 0 is child 2, row 1 is child 3, and so on.
        ViewGroup root = (ViewGroup) dialog.findViewById(R.id.goal_entry).getParent();
        return (ViewGroup) root.getChildAt(2 + index);
    }

    private static String goalLabel(AlertDialog dialog, int index) {
        return ((TextView) goalRow(dialog, index).findViewById(R.id.exam_goal_label)).getText().toString();
    }

    /**
     * Typing into a row's grade entry sets that exam's grade, which the goal tests read back with
     * getGrade.
     */
    private static void grade(AlertDialog dialog, int index, String grade) {
        ((EditText) goalRow(dialog, index).findViewById(R.id.exam_grade_entry)).setText(grade);
    }

    /**
     * Starts a new main activity each time, so a second call shows the dialog as built from stored
     * values.
     */
    private AlertDialog openGoalDialog() {
        MainFlashcardSetListActivity main = Robolectric.setupActivity(MainFlashcardSetListActivity.class);
        shadowOf(main).clickMenuItem(R.id.set_study_goal);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A goal of 90 over two exams needs 180 points; with 80 on the midterm, the final needs 180 -
     * 80 = 100.
     */
    @Test
    public void goalDialogShowsGradeNeededAndKeepsItWhenReopened() {
        Subject biology = subject("Biology");
        Exam midterm = exam(biology, "Midterm", DAY, false);
        exam(biology, "Final", 5 * DAY, true);
        AlertDialog dialog = openGoalDialog();
        assertEquals("Goal for Biology",
                ((TextView) dialog.findViewById(R.id.goal_subject_name)).getText().toString());
        EditText goal = (EditText) dialog.findViewById(R.id.goal_entry);
        assertEquals("", goal.getText().toString());

        goal.setText("90");
        grade(dialog, 0, "80");
        // The grade reaches the exam as soon as it is typed, before the dialog is confirmed.
        assertEquals(80, midterm.getGrade());
        assertEquals("Goal: 100", goalLabel(dialog, 1));
        // Confirming stores the goal on the subject; the reopened dialog still shows 100, so the
        // goal and the grade both persist.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(90, biology.getGradeGoal());
        assertEquals("Goal: 100", goalLabel(openGoalDialog(), 1));
    }

    /**
     * Each ungraded exam's label is the total the goal requires, minus the grades so far, split
     * over the ungraded exams.
     */
    @Test
    public void goalArithmetic() {
        Subject biology = subject("Biology");
        for (int i = 1; i <= 4; i++) {
            exam(biology, "Exam " + i, i * DAY, false);
        }
        AlertDialog dialog = openGoalDialog();
        EditText goal = (EditText) dialog.findViewById(R.id.goal_entry);
        // Without grades the goal itself is needed on every exam.
        goal.setText("90");
        assertEquals("Goal: 90", goalLabel(dialog, 3));
        // Two grades averaging 85 leave 5 points to make up over half the exams.
        grade(dialog, 0, "80");
        grade(dialog, 1, "90");
        // With a goal of 90 over four exams the total is 360; grades 80 and 90 give 170, leaving
        // 190 for two exams, 95 each.
        assertEquals("Goal: 95", goalLabel(dialog, 2));
        assertEquals("Goal: 95", goalLabel(dialog, 3));
        // A goal already beaten needs less than the goal.
        goal.setText("80");
        // At a goal of 80 the total is 320, and 320 - 170 = 150 over two exams gives 75.
        assertEquals("Goal: 75", goalLabel(dialog, 3));
        // With every exam graded none remains, and the labels show the goal itself.
        grade(dialog, 2, "70");
        grade(dialog, 3, "70");
        assertEquals("Goal: 80", goalLabel(dialog, 3));
        // No goal, nothing to compute.
        goal.setText("");
        assertEquals("Goal: ", goalLabel(dialog, 3));
    }

    /**
     * The exam date text is built with the app's own date_format pattern, so it parses back to the
     * same instant; month 5 is June because Calendar months start at 0.
     */
    @Test
    public void examJsonWithMissingOrBadDates() throws Exception {
        String date = new SimpleDateFormat(app.getString(R.string.date_format), Locale.getDefault())
                .format(new GregorianCalendar(2030, 5, 1, 9, 30).getTime());
        // Of the four entries, exam:1 has no date and exam:4 has a date that does not parse, which
        // leaves exam:2 and exam:3.
        Map<TypedId, Exam> exams = ExamJson.parseExams(new JSONObject("{\"examList\":["
                + "{\"id\":\"exam:1\",\"title\":\"No date\",\"subjectId\":\"subject:0\"},"
                + "{\"id\":\"exam:2\",\"title\":\"Bad reminder\",\"examDate\":\"" + date
                + "\",\"reminderDate\":\"soon\",\"subjectId\":\"subject:0\"},"
                + "{\"id\":\"exam:3\",\"title\":\"Good\",\"examDate\":\"" + date
                + "\",\"subjectId\":\"subject:0\"},"
                + "{\"id\":\"exam:4\",\"title\":\"Bad date\",\"examDate\":\"someday\"}]}"));
        assertEquals(2, exams.size());
        Exam bad = null, good = null;
        // Any exam not titled "Bad reminder" is taken as the good one; with two remaining, that is
        // exam:3.
        for (Exam e : exams.values()) {
            if (e.getTitle().equals("Bad reminder")) bad = e; else good = e;
        }
        // A missing or bad exam date drops the exam; a bad reminder stops reading at that field.
        assertEquals("Good", good.getTitle());
        assertEquals(new GregorianCalendar(2030, 5, 1, 9, 30).getTimeInMillis(),
                good.getExamDate().getTimeInMillis());
        assertNull(good.getReminderDate());
        assertEquals(good.getExamDate(), bad.getExamDate());
        // In exam:2 the exam date comes before the bad reminder and is kept, while subjectId comes
        // after it and stays null.
        assertNull(bad.getSubjectId());
    }

    /**
     * The preference row is built by getView, with null as the view to reuse and the fragment's
     * list as the parent; clicking it opens the colour picker, taken as the latest dialog.
     */
    private static Dialog openColorPicker(ColorPreference preference, PreferenceFragment fragment) {
        preference.getView(null, fragment.getListView()).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A colour choice reaches both the stored preference and the toolbar, a bad hex entry changes
     * neither, and ticking the light theme restarts the settings screen with a light theme.
     */
    @Test
    public void settingsColourAndLightTheme() {
        SubjectPreferenceActivity settings = Robolectric.setupActivity(SubjectPreferenceActivity.class);
        PreferenceFragment fragment =
                (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_content);
        String colorKey = app.getString(R.string.subject_color_key);
        ColorPreference color = (ColorPreference) fragment.findPreference(colorKey);
        Toolbar toolbar = (Toolbar) settings.findViewById(R.id.default_toolbar);

        Dialog picker = openColorPicker(color, fragment);
        // The fifth quick colour is picked, and the selection box confirms it; the assertions show
        // it is red.
        picker.findViewById(ResourceIds.ViewIds.quick_color_five).performClick();
        picker.findViewById(ResourceIds.ViewIds.color_selection_box).performClick();
        assertEquals(Color.RED, prefs().getInt(colorKey, 0));
        assertEquals(Color.RED, ((ColorDrawable) toolbar.getBackground()).getColor());

        picker = openColorPicker(color, fragment);
        ((EditText) picker.findViewById(ResourceIds.ViewIds.hex_text_entry)).setText("#336699");
        picker.findViewById(ResourceIds.ViewIds.color_selection_box).performClick();
        // "#336699" is stored with full alpha added, 0xFF336699.
        assertEquals(0xFF336699, prefs().getInt(colorKey, 0));
        picker = openColorPicker(color, fragment);
        ((EditText) picker.findViewById(ResourceIds.ViewIds.hex_text_entry)).setText("#33669Z");
        picker.findViewById(ResourceIds.ViewIds.color_selection_box).performClick();
        // "#33669Z" has a non-hex digit, so the stored colour and the toolbar both stay
        // 0xFF336699.
        assertEquals(0xFF336699, prefs().getInt(colorKey, 0));
        assertEquals(0xFF336699, ((ColorDrawable) toolbar.getBackground()).getColor());

        String lightKey = app.getString(R.string.light_theme_key);
        ((CheckBoxPreference) fragment.findPreference(lightKey)).setChecked(true);
        assertTrue(prefs().getBoolean(lightKey, false));
        // Changing the theme finishes the screen and starts it again with an intent for the same
        // activity.
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SubjectPreferenceActivity.class.getName(), restart.getComponent().getClassName());
        // Building the activity from that intent applies the new theme; isLightTheme resolving to
        // non-zero data shows that it is light.
        SubjectPreferenceActivity relit =
                Robolectric.buildActivity(SubjectPreferenceActivity.class, restart).setup().get();
        TypedValue light = new TypedValue();
        relit.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertNotEquals(0, light.data);
    }

    /**
     * "#00ff00" picks green and "0000FF", without a hash, picks blue; each later form leaves the
     * choice at blue, so five digits, non-hex letters and seven or eight digits are all refused.
     */
    @Test
    public void hexEntryForms() {
        // A one-element array lets the lambda record the chosen colour, since a lambda can only
        // capture effectively final locals.
        int[] chosen = {0};
        ColorPickerDialog picker = new ColorPickerDialog(
                Robolectric.setupActivity(android.app.Activity.class), c -> chosen[0] = c, Color.WHITE);
        picker.show();
        EditText hex = (EditText) picker.findViewById(ResourceIds.ViewIds.hex_text_entry);
        View box = picker.findViewById(ResourceIds.ViewIds.color_selection_box);
        String[] forms = {"#00ff00", "0000FF", "#0000f", "00ff0", "gggggg", "#12345678", "#1234567"};
        int[] expected = {Color.GREEN, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE,
                Color.BLUE};
        for (int i = 0; i < forms.length; i++) {
            hex.setText(forms[i]);
            box.performClick();
            assertEquals(forms[i], expected[i], chosen[0]);
        }
    }

    /**
     * Counts open streams to show that loadImageInto and decodeSampledBitmap both close every
     * stream they open.
     */
    @Test
    public void pictureLoadsCloseTheirStreams() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Uri picture = Uri.parse("content://media/external/images/media/21");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        int[] open = {0};
        // Each open of the picture Uri adds one to the count and each close subtracts one, so a
        // stream left open keeps the count above zero.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> {
            open[0]++;
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    open[0]--;
                }
            };
        });
        // AsyncTask work runs on the calling thread, so the decode happens inside loadImageInto;
        // idle then delivers the result to the view.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ImageView view = new ImageView(activity);
        BitmapUtils.loadImageInto(picture, 200, 200, activity, view);
        idle();
        // The 8×8 image is decoded whole: calculateInSampleSize keeps 1 because 8 / 2 = 4 is below
        // the requested 200.
        assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        BitmapUtils.decodeSampledBitmap(picture, 200, 200, activity);
        // Both passes of both loaders open a stream; none is left open.
        assertEquals(0, open[0]);
    }
}
