// Stand-in for Google Play services' Nearby Messages (not served here): the bytes one device
// publishes to the others.
package com.google.android.gms.nearby.messages;

public class Message {

    private final byte[] content;

    public Message(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
