package com.pelrarel.kangaroo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Prompts the user to add an exam to the current subject.
 */
public class AddExamDialog extends DialogFragment {

    /**
     * Implemented by calling activities to be notified of the event.
     */
    public interface OnExamAddedListener {
        /** Called after the user has decided to save the exam dialog. */
        void onExamAdded();
    }

    /** The text entry field for the exam name. */
    EditText nameInput;
    /** The view showing the exam date. */
    TextView examDateView;
    /** The view showing the reminder date. */
    TextView reminderDateView;
    /** Whether the exam is cumulative. */
    CheckBox cumulativeCheckBox;
    /** Whether user wants a reminder. */
    CheckBox reminderCheckBox;
    /** Whether user wants the exam on their calendar. */
    CheckBox calendarCheckBox;
    /** The date display. */
    DateFormat dateFormat;

    /**
     * Create a dialog for adding an exam.
     * @param savedInstanceState the app state
     * @return a dialog that allows the user to specify an exam
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new date formatter.
        dateFormat =
                new SimpleDateFormat(NumberWords.getAppContext().getString(R.string.date_format),
                        Locale.getDefault());

        // Build the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final LinearLayout layout = (LinearLayout)
                inflater.inflate(R.layout.add_exam_dialog, null);
        nameInput = (EditText) layout.findViewById(R.id.add_exam_name);

        // Label the initial date as today.
        examDateView = (TextView) layout.findViewById(R.id.add_exam_date_value);
        // The exam date view starts at the current date and time, written with dateFormat.
        examDateView.setText(dateFormat.format(new GregorianCalendar().getTime()));

        // The picker listeners and the save listener read the date views back through dateFormat,
        // so these views must only ever hold text formatted with it.
        examDateView.setOnClickListener(new ExamDatePickerClickListener(this, inflater));

        // It's initially today by default
        reminderDateView = (TextView) layout.findViewById(R.id.add_reminder_date_value);
        reminderDateView.setText(dateFormat.format(new GregorianCalendar().getTime()));

        // Check if user has allowed notifications
        SharedPreferences settings =
                NumberWords.getAppContext().getSharedPreferences(
                        getString(R.string.preferences_key), Context.MODE_PRIVATE);
        // Reminders are offered unless the user has turned notifications off. An unset preference
        // counts as allowed.
        boolean notificationsAllowed =
                settings.getBoolean(getString(R.string.notification_enabled_key), true);
        reminderCheckBox = (CheckBox) layout.findViewById(R.id.enable_reminder_notification);
        // Checked before the toggle listener is attached, so this initial state fires no callback
        // and the reminder date view stays enabled.
        reminderCheckBox.setChecked(true);
        reminderCheckBox.setEnabled(notificationsAllowed);
        reminderCheckBox.setOnCheckedChangeListener(new ReminderToggleListener(this));
        reminderDateView.setOnClickListener(new ReminderDatePickerClickListener(this, inflater));

        // Initialize cumulative checkbox and calendar
        cumulativeCheckBox = (CheckBox) layout.findViewById(R.id.cumulative_exam);
        calendarCheckBox = (CheckBox) layout.findViewById(R.id.add_to_calendar);

        // Both button listeners keep this fragment and read the views above when clicked, so every
        // field must be set before the dialog is built.
        builder.setView(layout);
        builder.setPositiveButton(R.string.save, new SaveExamClickListener(this));
        builder.setNegativeButton(R.string.cancel, new CancelExamDialogListener(this));
        return builder.create();
    }
}
