/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves: a device that
 * "connects" to the SimulatedSpeaker at the Bluetooth address and reports it on the main looper,
 * as the SDK's callbacks arrive.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SimulatedDevice implements IBluzDevice {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothDevice connected;
    private SimulatedSpeaker speaker;
    private OnConnectionListener connectionListener;
    private OnDiscoveryListener discoveryListener;

    SimulatedDevice(Context context) {
    }

    /** The speaker this device is connected to, or null. BluzManager talks to it. */
    public SimulatedSpeaker getSpeaker() {
        return speaker;
    }

    @Override
    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public boolean enable() {
        return BluetoothAdapter.getDefaultAdapter().enable();
    }

    @Override
    public boolean disable() {
        return BluetoothAdapter.getDefaultAdapter().disable();
    }

    @Override
    public void startDiscovery() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (discoveryListener != null) {
                    discoveryListener.onDiscoveryStarted();
                    discoveryListener.onDiscoveryFinished();
                }
            }
        });
    }

    @Override
    public void retry(BluetoothDevice device) {
        connect(device);
    }

    @Override
    public void connect(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        connected = device;
        speaker = SimulatedSpeaker.at(device.getAddress());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null && connected == device) {
                    connectionListener.onConnected(device);
                }
            }
        });
    }

    @Override
    public void disconnect(final BluetoothDevice device) {
        if (connected == null) {
            return;
        }
        connected = null;
        speaker = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onDisconnected(device);
                }
            }
        });
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connected;
    }

    @Override
    public BluetoothDevice getConnectedA2dpDevice() {
        return connected;
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        connectionListener = listener;
    }

    @Override
    public void setOnDiscoveryListener(OnDiscoveryListener listener) {
        discoveryListener = listener;
    }

    @Override
    public void release() {
        connected = null;
        speaker = null;
        connectionListener = null;
        discoveryListener = null;
    }
}
