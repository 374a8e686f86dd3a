package com.cylevel.zenergy.holder;

import android.bluetooth.BluetoothDevice;

/**
 * A speaker found by the scan. Two entries are equal when their devices have the same address,
 * so the scan's set keeps one entry per speaker.
 */
public class LeDevice {
    private BluetoothDevice bluetoothDevice;
    private boolean selected;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private String address() {
        return bluetoothDevice == null ? null : bluetoothDevice.getAddress();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LeDevice)) {
            return false;
        }
        String address = address();
        return address == null ? ((LeDevice) o).address() == null : address.equals(((LeDevice) o).address());
    }

    @Override
    public int hashCode() {
        return address() == null ? 0 : address().hashCode();
    }
}
