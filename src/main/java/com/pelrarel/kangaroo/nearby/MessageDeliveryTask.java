/*
 * Runs on the UI thread to turn a found Nearby message's bytes into a trimmed string and pass it
 * to NearbyControlFragment.handleMessage for parsing.
 */
package com.pelrarel.kangaroo.nearby;

import com.google.android.gms.nearby.messages.Message;

class MessageDeliveryTask implements Runnable {

    final NearbyMessageListener listener;
    final Message message;

    MessageDeliveryTask(NearbyMessageListener listener, Message message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        String contents = new String(message.getContent()).trim();
        listener.fragment.handleMessage(contents);
    }
}
