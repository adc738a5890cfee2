package com.pelrarel.kangaroo.dialog;

import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.pelrarel.kangaroo.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Pick the reminder date when the reminder date is clicked.
 */
class ReminderDatePickerClickListener implements View.OnClickListener {

    /** The fragment that needs to use it. */
    final AddExamDialog fragment;
    /** Responsible for inflating the date and time picker dialog. */
    final LayoutInflater inflater;

    /**
     * Create a Reminder date picker.
     * @param f the Add Exam  Dialog that uses this listener
     * @param i a LayoutInflater that can generate a Date Time Dialog
     */
    ReminderDatePickerClickListener(AddExamDialog f, LayoutInflater i) {
        fragment = f;
        inflater = i;
    }

    /**
     * Configure and show a dialog for setting the reminder day and time.
     * @param view the view holding the date
     */
    @Override
    public void onClick(View view) {
        // Opens a date and time dialog whose choice is written to reminderDateView only when Set
        // is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

        final LinearLayout layout = (LinearLayout)
                inflater.inflate(R.layout.date_time_dialog, null);
        final DatePicker reminderDatePicker = (DatePicker) layout.findViewById(R.id.date_picker);
        final TimePicker reminderTimePicker = (TimePicker) layout.findViewById(R.id.time_picker);

        // Start from the exam date shown, or now if it can't be parsed.
        Calendar calendar = new GregorianCalendar();
        try {
            calendar.setTime(fragment.dateFormat.parse(fragment.examDateView
                    .getText().toString()));
        } catch (ParseException e) {
            Log.e(fragment.getString(R.string.log_tag), "Error parsing exam date.");
        }
        // Calendar and DatePicker both count months from zero, so no conversion is needed.
        reminderDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // HOUR_OF_DAY gives 0 to 23, matching setCurrentHour.
        reminderTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        reminderTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        builder.setView(layout);
        builder.setTitle(R.string.set_reminder_date);
        builder.setPositiveButton(R.string.set, new ReminderDatePickerSetListener(this,
                reminderDatePicker, reminderTimePicker));
        // Cancel leaves the reminder date text unchanged.
        builder.setNegativeButton(R.string.cancel, new ReminderDatePickerCancelListener(this));
        AlertDialog dateTimeDialog = builder.create();
        dateTimeDialog.show();
    }
}
