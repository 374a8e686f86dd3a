/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves: every device it
 * gives is a SimulatedDevice that connects to the SimulatedSpeaker at the Bluetooth address.
 */
package com.actions.ibluz.factory;

import android.content.Context;

public class BluzDeviceFactory {
    public static IBluzDevice getDevice(Context context) {
        return new SimulatedDevice(context);
    }
}
