/*
 * Save button of AddSubjectDialog: adds a subject named from the text field to the SubjectManager
 * singleton, then reads it back by the returned id and passes it to the dialog's listener.
 */
package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.SubjectManager;

class SubjectSaveClickListener implements DialogInterface.OnClickListener {

    final AddSubjectDialog dialog;

    SubjectSaveClickListener(AddSubjectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        TypedId subjectId = SubjectManager.getInstance().addSubject(new Subject(dialog.nameInput.getText().toString()));
        // After onDetach this is the no-op listener, so the call does not reach a detached
        // activity.
        dialog.listener.onSubjectAdded(SubjectManager.getInstance().getSubject(subjectId));
        dialog.getDialog().dismiss();
    }
}
