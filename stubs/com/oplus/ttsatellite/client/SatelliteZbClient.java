/*
 * Stand-in for the satellite radio client (com.oplus.ttsatellite.client.SatelliteZbClient), which
 * powers the satellite modem (PSD), opens a socket to it and exchanges data frames; here the state
 * is kept in plain fields: the host has no satellite modem, so the socket never connects, no
 * callback arrives and sending fails.
 */
package com.oplus.ttsatellite.client;

public class SatelliteZbClient {
    private ISatelliteZbClientCallback mCallback;
    private boolean mPsdStarted;
    private boolean mSocketConnected;

    public SatelliteZbClient() {
    }

    public void setCallback(ISatelliteZbClientCallback callback) {
        mCallback = callback;
    }

    public void startPsd() {
        mPsdStarted = true;
    }

    public void stopPsd() {
        mPsdStarted = false;
    }

    /** Tries to reach the modem's socket; with no modem it stays unconnected. */
    public void connectSocket() {
        mSocketConnected = false;
    }

    public void sendData(int type, int length, byte[] data) {
        if (!mSocketConnected) {
            throw new IllegalStateException("satellite socket is not connected");
        }
    }
}
