/*
 * No-op exit callback that GameEndFragment uses while detached from its activity.
 */
package com.pelrarel.kangaroo.game;

final class EmptyGameEndCallbacks implements GameEndFragment.Callbacks {
    public void onExitRequested() {
    }
}
