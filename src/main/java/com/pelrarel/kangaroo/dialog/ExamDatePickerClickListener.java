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
 * Pick the exam date when the day button is clicked.
 */
class ExamDatePickerClickListener implements View.OnClickListener {

    /** The Add Exam Dialog associated with this listener. */
    final AddExamDialog fragment;
    /** An inflater capable of creating a date and time dialog. */
    final LayoutInflater inflater;

    /**
     * Create a new click listener.
     * @param f the Add Exam Dialog that uses this listener
     * @param i a LayoutInflater capable of generating an exam date dialog
     */
    ExamDatePickerClickListener(AddExamDialog f, LayoutInflater i) {
        fragment = f;
        inflater = i;
    }

    /**
     * Create a dialog for a user to choose the exam day.
     * @param view the date view
     */
    @Override
    public void onClick(View view) {
        // Opens a nested date and time dialog. The choice is written back to examDateView only
        // when Set is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

        final LinearLayout layout = (LinearLayout)
                inflater.inflate(R.layout.date_time_dialog, null);
        final DatePicker examDatePicker = (DatePicker) layout.findViewById(R.id.date_picker);
        final TimePicker examTimePicker = (TimePicker) layout.findViewById(R.id.time_picker);

        // Start from the exam date shown, or now if it can't be parsed
        Calendar calendar = new GregorianCalendar();
        try {
            calendar.setTime(fragment.dateFormat.parse(fragment.examDateView
                    .getText().toString()));
        } catch (ParseException e) {
            Log.e(fragment.getString(R.string.log_tag), "Error parsing exam date.");
        }
        // Calendar months are zero-based, like DatePicker's, so the month passes straight through.
        examDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // HOUR_OF_DAY is 0 to 23, the range setCurrentHour takes.
        examTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        examTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        builder.setView(layout);
        builder.setTitle(R.string.set_exam_date);
        builder.setPositiveButton(R.string.set, new ExamDatePickerSetListener(this,
                examDatePicker, examTimePicker));
        // Cancel leaves the exam date text as it was.
        builder.setNegativeButton(R.string.cancel, new ExamDatePickerCancelListener(this));
        AlertDialog dateTimeDialog = builder.create();
        dateTimeDialog.show();
    }
}
