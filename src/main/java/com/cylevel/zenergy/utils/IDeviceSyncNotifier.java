/*
 * Callback pair reporting whether a device sync finished successfully or with an error.
 */
package com.cylevel.zenergy.utils;

public interface IDeviceSyncNotifier {


    void deviceSyncSuccess();

    void deviceSyncError();
}
