// Stand-in for Google Play services (common: ConnectionResult), written for this project from its
// callers. Only the status code the app compares against.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
