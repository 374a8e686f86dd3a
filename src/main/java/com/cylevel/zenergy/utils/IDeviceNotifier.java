/*
 * Callback contract for device discovery and connection events; a successful discovery delivers
 * the found LeDevice instances as a set.
 */
package com.cylevel.zenergy.utils;

import com.cylevel.zenergy.holder.LeDevice;

import java.util.HashSet;

public interface IDeviceNotifier {

    void deviceFoundSuccess(HashSet<LeDevice> b40Devices);

    void deviceFoundError();

    void deviceConnected();

    void deviceDisconnected();


}
