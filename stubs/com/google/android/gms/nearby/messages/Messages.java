// Stand-in for Google Play services' Nearby Messages (not served here): no radio is used; a
// message one client publishes is found by the subscribers of every connected client in this
// process, until it is unpublished or its time to live runs out. Every call succeeds at once.
package com.google.android.gms.nearby.messages;

import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Messages {

    private static final class Published {
        final GoogleApiClient client;
        final Message message;
        final long expires;

        Published(GoogleApiClient client, Message message, Strategy strategy) {
            this.client = client;
            this.message = message;
            this.expires = SystemClock.elapsedRealtime() + strategy.ttlSeconds * 1000L;
        }
    }

    private static final class Subscription {
        final GoogleApiClient client;
        final MessageListener listener;

        Subscription(GoogleApiClient client, MessageListener listener) {
            this.client = client;
            this.listener = listener;
        }
    }

    private final List<Published> published = new ArrayList<>();
    private final List<Subscription> subscriptions = new ArrayList<>();

    public PendingResult<Status> publish(GoogleApiClient client, Message message,
                                         Strategy strategy) {
        published.add(new Published(client, message, strategy));
        for (Subscription s : new ArrayList<>(subscriptions)) {
            if (s.client.isConnected()) {
                s.listener.onFound(message);
            }
        }
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> unpublish(GoogleApiClient client, Message message) {
        for (Iterator<Published> it = published.iterator(); it.hasNext(); ) {
            Published p = it.next();
            if (p.client == client && p.message == message) {
                it.remove();
                for (Subscription s : new ArrayList<>(subscriptions)) {
                    if (s.client.isConnected()) {
                        s.listener.onLost(message);
                    }
                }
            }
        }
        return new PendingResult<>(new Status(0));
    }

    /** The new subscriber finds at once, in order, what live clients still publish. */
    public PendingResult<Status> subscribe(GoogleApiClient client, MessageListener listener,
                                           Strategy strategy) {
        // The strategy passed to subscribe is ignored here, so a subscription lasts until
        // unsubscribe; in Play services the strategy's time to live applies to subscriptions as
        // well as to publications.
        subscriptions.add(new Subscription(client, listener));
        long now = SystemClock.elapsedRealtime();
        for (Published p : new ArrayList<>(published)) {
            if (p.client.isConnected() && p.expires > now) {
                listener.onFound(p.message);
            }
        }
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> unsubscribe(GoogleApiClient client, MessageListener listener) {
        for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
            Subscription s = it.next();
            if (s.client == client && s.listener == listener) {
                it.remove();
            }
        }
        return new PendingResult<>(new Status(0));
    }
}
