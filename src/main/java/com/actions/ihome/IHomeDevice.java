/*
 * Declares the speaker connection contract the app programs against: switching the link on and
 * off, discovery, connecting and disconnecting a BluetoothDevice, asking which devices are
 * connected, and registering one listener of each kind. Only create has a body here; it hands the
 * SDK device for the given context to a BluzDeviceWrapper. Discovery progress and state changes go
 * to OnDiscoveryListener, and connect and disconnect events go to OnConnectionListener.
 */
package com.actions.ihome;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;

/**
 * The speaker connection the app works with; create wraps the SDK's device.
 */
public abstract class IHomeDevice {

    public static IHomeDevice create(Context context) {
        // Each call builds a new wrapper, and nothing here caches one.
        return new BluzDeviceWrapper(BluzDeviceFactory.getDevice(context));
    }

    public abstract IBluzDevice getBluzDevice();

    public abstract boolean isEnabled();

    public abstract boolean enable();

    public abstract boolean disable();

    public abstract void startDiscovery();

    public abstract void retry(BluetoothDevice device);

    public abstract void connect(BluetoothDevice device);

    public abstract void disconnect(BluetoothDevice device);

    public abstract BluetoothDevice getConnectedDevice();

    public abstract BluetoothDevice getConnectedA2dpDevice();

    public abstract void setOnConnectionListener(OnConnectionListener listener);

    public abstract void setOnDiscoveryListener(OnDiscoveryListener listener);

    public abstract void release();

    public interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    public interface OnDiscoveryListener {
        void onConnectionStateChanged(BluetoothDevice device, int state);

        void onDiscoveryStarted();

        void onDiscoveryFinished();

        void onFound(BluetoothDevice device);
    }
}
