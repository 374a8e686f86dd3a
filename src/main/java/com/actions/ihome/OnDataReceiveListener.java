package com.actions.ihome;

/**
 * Receives each encoded 01FE frame that the translator sends back to the app.
 */
public interface OnDataReceiveListener {
    void onDataReceive(byte[] data);
}
