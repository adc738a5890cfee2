/*
 * Flips the fragment's card with a shrink-then-grow animation. On each click it loads both
 * animations from the context returned by NumberWords.getAppContext(), then shows whichever of the
 * flipper's two children is not displayed.
 */
package com.pelrarel.kangaroo;

import android.view.View;

import com.pelrarel.app.NumberWords;

class FlipClickListener implements View.OnClickListener {
    final FlashcardFragment fragment;

    FlipClickListener(FlashcardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.flipper.setInAnimation(NumberWords.getAppContext(), R.anim.grow_from_middle);
        fragment.flipper.setOutAnimation(NumberWords.getAppContext(), R.anim.shrink_to_middle);
        if (fragment.flipper.getDisplayedChild() == 0) {
            fragment.flipper.showNext();
        } else {
            fragment.flipper.showPrevious();
        }
    }
}
