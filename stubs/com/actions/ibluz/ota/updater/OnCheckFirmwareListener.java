/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves.
 */
package com.actions.ibluz.ota.updater;

public interface OnCheckFirmwareListener {
    void onCheckFWVersionSuccess(String versionName, String moduleNum);

    void onCheckFWVersionError(int errCode);
}
