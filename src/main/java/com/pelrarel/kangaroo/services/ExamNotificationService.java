/*
 * Posts an exam reminder notification for an intent that carries an exam id, unless the
 * notification preference is off (it defaults to on). The exam, its subject and the flashcard sets
 * linked to the exam are loaded through the storage singletons. The remaining time is formatted
 * and up to five set titles are listed in an inbox-style notification. Tapping the notification
 * opens the main set list. Each post uses the same notification id, so a newer reminder replaces
 * the one shown before it.
 */
package com.pelrarel.kangaroo.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.pelrarel.kangaroo.MainFlashcardSetListActivity;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.ExamManager;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;

import java.util.Calendar;
import java.util.List;

/**
 * IntentService that runs in the background.
 */
public class ExamNotificationService extends IntentService {
    public ExamNotificationService() {
        super("ExamNotificationService");
    }

    /**
     * Builds text such as "2 days 03:15:00". Example: two days plus 3 h 15 m gives daysRounded 2
     * by integer division. The 11,700,000 ms left over becomes 11,700 s, which formats as
     * "03:15:00".
     */
    private String formatTimeUntil(long differenceInMilliseconds) {
        StringBuilder builder = new StringBuilder();

        // clear the builder
        builder.setLength(0);

        // Exactly one day is not above the threshold, so it skips this branch and becomes 86,400
        // seconds of elapsed time, "24:00:00".
        if (differenceInMilliseconds > DateUtils.DAY_IN_MILLIS) {
            long daysRounded = differenceInMilliseconds / DateUtils.DAY_IN_MILLIS;

            if (daysRounded > 1) {
                builder.append(daysRounded).append(" ").append(getString(R.string.days)).append(" ");
            } else {
                builder.append(daysRounded).append(" ").append(getString(R.string.day)).append(" ");
            }

            differenceInMilliseconds = differenceInMilliseconds % DateUtils.DAY_IN_MILLIS;
        }

        // Rounds to the nearest whole second, because formatElapsedTime takes seconds, not
        // milliseconds.
        differenceInMilliseconds = Math.round((double) differenceInMilliseconds / DateUtils.SECOND_IN_MILLIS);

        builder.append(DateUtils.formatElapsedTime(differenceInMilliseconds));

        return builder.toString();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String preferencesKey = getString(R.string.preferences_key);
        SharedPreferences sharedPreferences = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        String notificationEnabledKey = getString(R.string.notification_enabled_key);
        // A missing preference counts as enabled, so only a stored false turns reminders off.
        boolean notificationsEnabled = sharedPreferences.getBoolean(notificationEnabledKey, true);

        if (notificationsEnabled) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent mainIntent = new Intent(this, MainFlashcardSetListActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);

            // An intent without an EXAM_ID extra posts nothing.
            if (intent.hasExtra("EXAM_ID")) {
                TypedId id = IdGenerator.parse(intent.getStringExtra("EXAM_ID"));
                Exam exam = ExamManager.getInstance().getExam(id);
                Subject subject = SubjectManager.getInstance().getSubject(exam.getSubjectId());
                Calendar now = Calendar.getInstance();
                String timeUntilText = formatTimeUntil(exam.getExamDate().getTimeInMillis() - now.getTimeInMillis());

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setContentTitle(exam.getTitle() + " " + getString(R.string.in) + " " + timeUntilText)
                        .setContentText(getString(R.string.exam_notification_subject) + " " + subject.getName() + " " + getString(R.string.goal) + ": " + exam.getGradeGoal())
                        .setSmallIcon(R.drawable.icon)
                        .setContentIntent(pendingIntent);

                // Shows at most five titles. With seven sets, five are listed and the summary
                // starts with 2, joined to the string with no space between. With exactly five
                // sets, the summary starts with 0.
                int max = 5;
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                List<TypedId> flashcardSetIds = SubjectManager.getInstance().getFlashcardSetsForExam(exam);
                if (flashcardSetIds.size() < max) {
                    max = flashcardSetIds.size();
                } else {
                    int additionalFlashcards = flashcardSetIds.size() - max;
                    inboxStyle.setSummaryText(additionalFlashcards + getString(R.string.exam_notification_additional_flashcards));
                }

                for (int index = 0; index < max; index++) {
                    TypedId flashcardSetId = flashcardSetIds.get(index);
                    inboxStyle.addLine(FlashcardSetManager.getInstance().getFlashcardSet(flashcardSetId).getTitle());
                }

                notificationBuilder.setStyle(inboxStyle);
                // show notifications
                notificationManager.notify(456, notificationBuilder.build());
            }
        }
    }
}
