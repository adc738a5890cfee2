/*
 * Click handler for the first answer slot of a multiple-choice row; it passes slot 1, the row's
 * layout and the question index to the owning fragment's selectChoice.
 */
package com.pelrarel.kangaroo.quiz;

import android.view.View;
import android.widget.RelativeLayout;

class ChoiceOneClickListener implements View.OnClickListener {
    final MultipleChoiceFragment owner;
    final RelativeLayout layout;
    final int questionIndex;

    ChoiceOneClickListener(MultipleChoiceFragment parent, RelativeLayout rowLayout, int row) {
        this.owner = parent;
        this.layout = rowLayout;
        this.questionIndex = row;
    }

    @Override
    public void onClick(View view) {
        owner.selectChoice(1, layout, questionIndex);
    }
}
