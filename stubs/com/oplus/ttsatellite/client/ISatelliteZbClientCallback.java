/*
 * Stand-in for the satellite radio client's callback
 * (com.oplus.ttsatellite.client.ISatelliteZbClientCallback); here the interface only.
 */
package com.oplus.ttsatellite.client;

public interface ISatelliteZbClientCallback {
    void onServiceConnect(boolean state);

    void onRadiSataChange(boolean state);

    void onReceiveData(int type, int length, byte[] data);
}
