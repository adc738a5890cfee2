package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.GregorianCalendar;

/** Responds to the user setting an exam date. */
class ExamDatePickerSetListener implements DialogInterface.OnClickListener {

    /** The parent that uses this listener. */
    final ExamDatePickerClickListener parent;
    /** Picks the exam date. */
    final DatePicker datePicker;
    /** Picks the exam time. */
    final TimePicker timePicker;

    /**
     * Create a listener for when the user sets the date.
     * @param p the exam date picker that uses this listener
     * @param d the datepicker that the user uses to select the exam day
     * @param t the timepicker that the user uses to select the exam time.
     */
    ExamDatePickerSetListener(ExamDatePickerClickListener p, DatePicker d, TimePicker t) {
        parent = p;
        datePicker = d;
        timePicker = t;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The month from DatePicker is zero-based, as this constructor expects. Seconds and
        // milliseconds are zero, and formatting keeps only the fields date_format holds.
        GregorianCalendar cal = new GregorianCalendar(datePicker.getYear(),
                datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                timePicker.getCurrentMinute());
        // The text must stay in dateFormat because the save listener parses it back into the exam
        // date.
        parent.fragment.examDateView.setText(parent.fragment.dateFormat.format(cal.getTime()));
        dialogInterface.dismiss();
    }
}
