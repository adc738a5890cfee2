// Stand-in for Google Play services' Nearby Messages (not served here): told when a published
// message is found and when it is lost again.
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {

    public void onFound(Message message) {
    }

    public void onLost(Message message) {
    }
}
