package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.SubjectManager;

/** Responds to a user deciding they want to create a new subject. */
class CreateSubjectClickListener implements DialogInterface.OnClickListener {

    /** The parent dialog associated with this listener. */
    final AddSubjectNameDialog dialog;
    /**
     * Create a new click listener.
     * @param d the dialog associated with this listener
     */
    CreateSubjectClickListener(AddSubjectNameDialog d) {
        dialog = d;
    }
    /**
     * Attempt to add the dialogs subject to the list of subjects.
     * @param dialogInterface the dialog taking action
     * @param i the button clicked (ignored)
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The typed name is used as is. An empty name is passed to addSubject unchanged.
        Subject subject = new Subject(dialog.nameInput.getText().toString());
        // A null result means the manager did not add the subject, and no one is notified. The
        // activity hears of it only if it implements OnSubjectNameListener.
        if (SubjectManager.getInstance().addSubject(subject) != null) {
            if (dialog.getActivity() instanceof AddSubjectNameDialog.OnSubjectNameListener) {
                ((AddSubjectNameDialog.OnSubjectNameListener) dialog.getActivity())
                        .onSubjectNamed(subject);
            }
        }
        // Dismissed whether or not the subject was added.
        dialog.getDialog().dismiss();
    }
}
