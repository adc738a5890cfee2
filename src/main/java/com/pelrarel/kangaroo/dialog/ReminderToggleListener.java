package com.pelrarel.kangaroo.dialog;

import android.widget.CompoundButton;

/**
 * Receives and processes the user checking or unchecking the reminder checkbox.
 */
class ReminderToggleListener implements CompoundButton.OnCheckedChangeListener {

    /** The Add Exam dialog fragment using this listener. */
    final AddExamDialog fragment;

    /**
     * Create a toggle listener.
     * @param f the AddExamDialog using this listener
     */
    ReminderToggleListener(AddExamDialog f) {
        fragment = f;
    }

    /**
     * Enable or disable the reminderDateView based on whether it's checked or not.
     * @param compoundButton the reminder checkbox user either checked or unchecked
     * @param isChecked whether the button is checked
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A disabled reminder date view ignores clicks, so no reminder picker opens while the box
        // is unchecked. The date text itself stays as it was.
        fragment.reminderDateView.setEnabled(isChecked);
    }
}
