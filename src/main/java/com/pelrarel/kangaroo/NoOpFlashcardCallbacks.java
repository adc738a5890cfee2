/*
 * Does nothing, so FlashcardFragment can call its callbacks while no activity is attached.
 */
package com.pelrarel.kangaroo;

final class NoOpFlashcardCallbacks implements FlashcardFragment.FlashcardCallbacks {
    @Override
    public void onCorrectnessChanged(int state) {

    }
}
