package com.actions.ihome;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A translator connected to the simulated speaker at an address, as the app joins one: frames go
 * out through send and the encoded replies are collected.
 */
public class SpeakerProbe {
    final List<byte[]> replies = Collections.synchronizedList(new ArrayList<byte[]>());
    final IHomeTranslator translator;

    public SpeakerProbe(String address) {
        Context context = RuntimeEnvironment.getApplication();
        translator = IHomeTranslator.create(context, new OnDataReceiveListener() {
            @Override
            public void onDataReceive(byte[] data) {
                replies.add(data);
            }
        });
        final IHomeDevice device = IHomeDevice.create(context);
        device.setOnConnectionListener(new IHomeDevice.OnConnectionListener() {
            @Override
            public void onConnected(BluetoothDevice d) {
                translator.setConnectedDevice(device);
            }

            @Override
            public void onDisconnected(BluetoothDevice d) {
            }
        });
        device.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        idle();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void send(String hex) {
        translator.send(new BigInteger(hex, 16).toByteArray());
    }

    /** Waits for the first reply frame of the given mode and id and returns its payload. */
    public byte[] reply(int mode, int id) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            idle();
            synchronized (replies) {
                for (byte[] frame : replies) {
                    if (frame[4] == (byte) mode && frame[5] == (byte) id) {
                        replies.remove(frame);
                        return Arrays.copyOfRange(frame, 8, frame.length);
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply " + mode + "/" + Integer.toHexString(id));
    }

    /** Sends a get frame and returns the payload of its reply. */
    public byte[] get(String hex, int mode, int id) throws InterruptedException {
        Thread.sleep(100);
        idle();
        replies.clear();
        send(hex);
        return reply(mode, id);
    }

    public void close() {
        translator.setConnectedDevice(null);
    }
}
