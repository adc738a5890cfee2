// Stand-in for Google Play services' Nearby Messages (not served here): how long a published
// message stays findable.
package com.google.android.gms.nearby.messages;

public class Strategy {

    final int ttlSeconds;

    Strategy(int ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
    }

    public static class Builder {

        private int ttlSeconds = 300;

        public Builder setTtlSeconds(int ttlSeconds) {
            this.ttlSeconds = ttlSeconds;
            return this;
        }

        public Strategy build() {
            return new Strategy(ttlSeconds);
        }
    }
}
