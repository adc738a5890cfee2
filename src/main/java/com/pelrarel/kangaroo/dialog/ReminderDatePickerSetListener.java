package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.GregorianCalendar;

/** A listener that responds to the user setting the reminder date. */
class ReminderDatePickerSetListener implements DialogInterface.OnClickListener {

    /** The parent of this listener. */
    final ReminderDatePickerClickListener parent;
    /** A picker to set the reminder date. */
    final DatePicker datePicker;
    /** A picker to set the reminder time. */
    final TimePicker timePicker;

    /**
     * Create a listener for setting the reminder date.
     * @param p the parent who owns this listener
     * @param d the date picker that the user uses to set the reminder date
     * @param t the time picker that the user uses to set the reminder time
     */
    ReminderDatePickerSetListener(ReminderDatePickerClickListener p, DatePicker d, TimePicker t) {
        parent = p;
        datePicker = d;
        timePicker = t;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // DatePicker's zero-based month matches this constructor. Seconds and milliseconds are
        // zero, and only the fields in date_format survive formatting.
        GregorianCalendar cal = new GregorianCalendar(datePicker.getYear(),
                datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                timePicker.getCurrentMinute());
        // The text must stay in dateFormat because the save listener parses it back into the
        // reminder date.
        parent.fragment.reminderDateView.setText(parent.fragment.dateFormat.format(cal.getTime()));
        dialogInterface.dismiss();
    }
}
