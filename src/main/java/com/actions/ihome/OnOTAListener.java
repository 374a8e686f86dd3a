package com.actions.ihome;

/**
 * Firmware update events reported by the translator.
 */
public interface OnOTAListener {
    void onOTACurrentVersion(String currentVersion);

    void onOTAUpgradeVersion(String upgradeVersion);

    void onOTAProgress(int currentProgress, int totalProgress);

    void onOTAError(int errCode);

    void onOTAComplete();
}
