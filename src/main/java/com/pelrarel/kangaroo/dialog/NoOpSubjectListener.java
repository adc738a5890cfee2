/*
 * Listener that ignores every added subject; AddSubjectDialog uses it while no activity is
 * attached.
 */
package com.pelrarel.kangaroo.dialog;

import com.pelrarel.kangaroo.model.Subject;

final class NoOpSubjectListener implements AddSubjectDialog.OnSubjectAddedListener {
    @Override
    public void onSubjectAdded(Subject subject) {
    }
}
