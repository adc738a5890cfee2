/*
 * Posted to the UI thread when a Nearby message is lost, and running it does nothing.
 */
package com.pelrarel.kangaroo.nearby;

class EmptyRunnable implements Runnable {

    final NearbyMessageListener messageListener;

    EmptyRunnable(NearbyMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public void run() {
        // do nothing
    }
}
