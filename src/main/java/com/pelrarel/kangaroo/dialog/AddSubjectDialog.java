/*
 * Asks for a subject name in a dialog and reports the saved subject to the host activity. onAttach
 * requires the activity to implement OnSubjectAddedListener and stores it in listener.
 * SubjectSaveClickListener reads nameInput and calls listener. onDetach swaps in a no-op listener,
 * so a click after detach reaches no activity.
 */
package com.pelrarel.kangaroo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.model.Subject;

public class AddSubjectDialog extends DialogFragment {

    EditText nameInput;
    /**
     * Starts as the no-op listener, so a call before attach or after detach does nothing; the
     * static it refers to is set at class load, before any instance exists.
     */
    OnSubjectAddedListener listener = NO_OP_LISTENER;
    private static final OnSubjectAddedListener NO_OP_LISTENER = new NoOpSubjectListener();

    public interface OnSubjectAddedListener {
        void onSubjectAdded(Subject subject);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity fails at once rather than later at save time.
        if (!(activity instanceof OnSubjectAddedListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        listener = (OnSubjectAddedListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout contentView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.add_subject_dialog, null);
        nameInput = (EditText) contentView.findViewById(R.id.add_subject_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView)
                .setPositiveButton(R.string.save, new SubjectSaveClickListener(this))
                .setNegativeButton(R.string.cancel, new SubjectCancelClickListener(this));

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = NO_OP_LISTENER;
    }
}
