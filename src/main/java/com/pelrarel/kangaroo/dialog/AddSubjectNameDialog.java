/*
 * Builds the same name dialog as AddSubjectDialog from the add_subject_dialog layout, but hands
 * its buttons to CreateSubjectClickListener and CancelDialogClickListener and keeps no listener
 * field of its own.
 */
package com.pelrarel.kangaroo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.model.Subject;

public class AddSubjectNameDialog extends DialogFragment {

    /**
     * Package-visible so the save button's listener can read the typed name.
     */
    EditText nameInput;

    public interface OnSubjectNameListener {
        void onSubjectNamed(Subject subject);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null root is passed because the AlertDialog supplies the parent once setView attaches
        // the layout.
        LinearLayout contentLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.add_subject_dialog, null);
        nameInput = (EditText) contentLayout.findViewById(R.id.add_subject_name);

        builder.setView(contentLayout);

        // Add action buttons
        builder.setPositiveButton(R.string.save, new CreateSubjectClickListener(this));
        builder.setNegativeButton(R.string.cancel, new CancelDialogClickListener(this));
        return builder.create();
    }
}
