/*
 * Touch handler for one answer-bank item: a press starts a drag that carries the item's text,
 * hides the item and records it as the fragment's dragged view, unless the quiz has been graded.
 */
package com.pelrarel.kangaroo.quiz;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

class ItemTouchListener implements View.OnTouchListener {
    final MatchingQuizFragment.AnswerAdapter adapter;
    final int position;

    ItemTouchListener(MatchingQuizFragment.AnswerAdapter parent, int pos) {
        this.adapter = parent;
        this.position = pos;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean touched = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (!adapter.fragment.answered) {
                ClipData dragData = ClipData.newPlainText(String.valueOf(position), adapter.items.get(position));
                View.DragShadowBuilder shadow = new View.DragShadowBuilder(view);
                view.startDrag(dragData, shadow, view, 0);
                view.setVisibility(View.INVISIBLE);
                adapter.fragment.draggedView = view;
            }
            // Every press is consumed, even after grading when no drag starts; all other actions
            // return false.
            touched = true;
        }
        return touched;
    }
}
