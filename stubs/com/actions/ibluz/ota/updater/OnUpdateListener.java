/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves.
 */
package com.actions.ibluz.ota.updater;

public interface OnUpdateListener {
    void onUpdateProgress(int currentProgress, int totalProgress);

    void onUpdateError(int errCode);

    void onUpdateComplete();
}
