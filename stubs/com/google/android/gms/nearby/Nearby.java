// Stand-in for Google Play services' Nearby Messages (not served here): the entry point whose
// Messages pass published messages between the clients of this one process.
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.messages.Messages;

public final class Nearby {

    public static final Api MESSAGES_API = new Api("Nearby.MESSAGES_API");

    public static final Messages Messages = new Messages();

    private Nearby() {
    }
}
