/*
 * Keeps the app's exams in a single in-memory map keyed by id, filled from the private file
 * "examData" when getInstance first builds the instance. saveExam gives each exam a new id, and it
 * can open the device calendar's insert screen and schedule an alarm that starts
 * ExamNotificationService before adding the exam to the map. Nothing reaches the file until
 * saveExams runs. ExamJson does the conversion in both directions, and the calendar event title is
 * read from SubjectManager.
 */
package com.pelrarel.kangaroo.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.ExamType;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.json.ExamJson;
import com.pelrarel.kangaroo.services.ExamNotificationService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamManager
{
    private static ExamManager instance;

    private Map<TypedId, Exam> exams;

    private ExamManager()
    {
        exams = new HashMap<>();
        loadExams();
    }

    /**
     * The first call constructs the instance and so reads the file. Every later call returns that
     * same object. The check and assignment are not synchronized.
     */
    public static ExamManager getInstance()
    {
        if (instance == null)
        {
            instance = new ExamManager();
        }

        return instance;
    }

    /**
     * The PendingIntent's request code is the id's serial, so exams with different serials get
     * separate alarms. The id travels as the string extra "EXAM_ID". AlarmManager.RTC takes
     * wall-clock milliseconds and does not wake the device, so an alarm that falls due while it
     * sleeps fires when it next wakes.
     */
    private void scheduleNotification(Calendar date, TypedId examId)
    {
        AlarmManager alarmManager = (AlarmManager) NumberWords.getAppContext().getSystemService(Context.ALARM_SERVICE);

        long timeToNotify = date.getTimeInMillis();

        Intent notificationIntent = new Intent(NumberWords.getAppContext(), ExamNotificationService.class);
        notificationIntent.putExtra("EXAM_ID", examId.toString());

        PendingIntent pendingIntent = PendingIntent.getService(NumberWords.getAppContext(), examId.getSerial(), notificationIntent, 0);
        alarmManager.set(AlarmManager.RTC, timeToNotify, pendingIntent);
    }

    /**
     * With a missing file or bad JSON, the map stays empty. On success it is replaced by the
     * parsed map.
     */
    private void loadExams()
    {
        String data = null;

        FileInputStream fis = null;

        try
        {
            try
            {
                // Without an app context nothing is opened and data stays null, so the map stays
                // empty.
                if (NumberWords.getAppContext() != null)
                {
                    fis = NumberWords.getAppContext().openFileInput("examData");

                    data = IOUtils.toString(fis, "UTF-8");
                }
            }
            catch (FileNotFoundException e)
            {
                Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error opening exams file: " + e.getMessage());
            }

            if (fis != null)
            {
                fis.close();
            }
        }
        catch (Exception e)
        {
            Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error opening exams file: " + e.getMessage());
        }

        if (data != null)
        {
            try
            {
                JSONObject jsonExams = new JSONObject(data);

                exams = ExamJson.parseExams(jsonExams);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public Exam getExam(TypedId id)
    {
        return exams.get(id);
    }

    /**
     * A null exam gives null. Otherwise every call assigns a fresh id that overwrites any id the
     * exam had, so saving the same object twice leaves it in the map under two keys. The change
     * lives only in memory until saveExams runs.
     */
    public TypedId saveExam(Exam exam, boolean remindMe, boolean addToCalendar)
    {
        TypedId id = null;

        if (exam != null)
        {
            id = IdGenerator.newTypedId(new ExamType());
            exam.setId(id);

            if (addToCalendar && exam.getExamDate() != null)
            {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setData(CalendarContract.Events.CONTENT_URI);
                // Started from the application context, which needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (exam.getExamDate() != null)
                {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, exam.getExamDate().getTimeInMillis());
                    // The date is cloned so that adding an hour does not move the exam's own date;
                    // an exam at 14:00 gets an event ending at 15:00.
                    Calendar endDate = (Calendar) exam.getExamDate().clone();
                    endDate.add(Calendar.HOUR_OF_DAY, 1);

                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTimeInMillis());

                    // SubjectManager must already hold the exam's subject here. Otherwise
                    // getSubject returns null and reading name throws.
                    intent.putExtra(CalendarContract.Events.TITLE, SubjectManager.getInstance().getSubject(exam.getSubjectId()).name);
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, exam.title);

                    NumberWords.getAppContext().startActivity(intent);
                }
            }

            // An alarm is set only when a reminder was asked for and the exam has a reminder date.
            if (remindMe && exam.getReminderDate() != null)
            {
                scheduleNotification(exam.getReminderDate(), exam.getId());
            }

            exams.put(exam.getId(), exam);
            id = exam.getId();
        }

        return id;
    }

    /**
     * An empty map writes nothing, so the file keeps its earlier contents. Otherwise the whole map
     * is serialized and replaces the file. getBytes uses the platform charset, which is UTF-8 on
     * Android and matches how loadExams reads the file. A failure is only logged.
     */
    public void saveExams()
    {
        if (!exams.isEmpty())
        {
            JSONObject examData = ExamJson.examsToJson(exams);

            try
            {
                FileOutputStream outputStream;

                outputStream = NumberWords.getAppContext().openFileOutput("examData", Context.MODE_PRIVATE);
                outputStream.write(examData.toString().getBytes());
                outputStream.close();
            }
            catch (Exception e)
            {
                Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error saving subjects file: " + e.getMessage());
            }
        }
    }
}
