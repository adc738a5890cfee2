// Stand-in for Google Play services (not served here): why a client's connection failed.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int NETWORK_ERROR = 7;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
