/*
 * Stand-in for Google Play services' API client: the Games sign-in it serves is not to be had here.
 * It is not connected, so the player is not signed in, until a test's own call to connect().
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {

    private boolean connected;

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }
}
