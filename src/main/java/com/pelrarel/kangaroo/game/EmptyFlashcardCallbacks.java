/*
 * No-op answer callback that FlashcardFragment uses while detached from its activity.
 */
package com.pelrarel.kangaroo.game;

final class EmptyFlashcardCallbacks implements FlashcardFragment.Callbacks {
    public void onAnswerSubmitted(String answer) {
    }
}
