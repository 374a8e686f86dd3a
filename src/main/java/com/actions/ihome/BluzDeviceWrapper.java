/*
 * Adapts an IBluzDevice to the IHomeDevice API by forwarding each call straight to the wrapped
 * device and returning its result unchanged. The two listener setters wrap the caller's
 * IHomeDevice listener in an anonymous IBluzDevice listener that relays every callback with the
 * same arguments. Callers therefore never handle IBluzDevice types, except through getBluzDevice.
 */
package com.actions.ihome;

import android.bluetooth.BluetoothDevice;

import com.actions.ibluz.factory.IBluzDevice;

public class BluzDeviceWrapper extends IHomeDevice {

    /**
     * The only state: set once in the constructor, used by every method, and exposed by
     * getBluzDevice so RealIHomeTranslator can build its BluzManager from it.
     */
    private final IBluzDevice device;

    @Override
    public IBluzDevice getBluzDevice(){
        return device;
    }

    public BluzDeviceWrapper(IBluzDevice device){
        this.device = device;
    }

    @Override
    public boolean isEnabled() {
        return device.isEnabled();
    }
    @Override
    public boolean enable() {
        return device.enable();
    }

    @Override
    public boolean disable() {
        return device.disable();
    }

    @Override
    public void startDiscovery() {
        device.startDiscovery();
    }

    @Override
    public void retry(BluetoothDevice device) {
        this.device.retry(device);
    }

    @Override
    public void connect(BluetoothDevice device) {
        this.device.connect(device);
    }

    @Override
    public void disconnect(BluetoothDevice device) {
        this.device.disconnect(device);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return this.device.getConnectedDevice();
    }

    @Override
    public BluetoothDevice getConnectedA2dpDevice() {
        return this.device.getConnectedA2dpDevice();
    }

    @Override
    public void setOnConnectionListener(final OnConnectionListener listener) {

        // A fresh adapter is built on each call; the listener is not null-checked, so a null one
        // fails only when a callback fires.
        this.device.setOnConnectionListener(new IBluzDevice.OnConnectionListener() {
            @Override
            public void onConnected(BluetoothDevice d) {
                listener.onConnected(d);
            }

            @Override
            public void onDisconnected(BluetoothDevice d) {
                listener.onDisconnected(d);
            }
        });

    }

    @Override
    public void setOnDiscoveryListener(final OnDiscoveryListener listener) {
        device.setOnDiscoveryListener(new IBluzDevice.OnDiscoveryListener() {
            @Override
            public void onConnectionStateChanged(BluetoothDevice d, int state) {
                listener.onConnectionStateChanged(d,state);
            }

            @Override
            public void onDiscoveryStarted() {
                listener.onDiscoveryStarted();
            }

            @Override
            public void onDiscoveryFinished() {
                listener.onDiscoveryFinished();
            }

            @Override
            public void onFound(BluetoothDevice d) {
                listener.onFound(d);
            }
        });
    }

    @Override
    public void release() {
        device.release();
    }
}
