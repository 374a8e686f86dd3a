/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves: where the updater's
 * firmware data leaves for the speaker.
 */
package com.actions.ibluz.ota.updater;

public interface OnSendOtaDataListener {
    void onSend(byte[] data);
}
