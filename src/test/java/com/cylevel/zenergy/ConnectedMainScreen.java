package com.cylevel.zenergy;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.actions.ihome.SpeakerProbe;
import com.cylevel.zenergy.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/**
 * MainActivity connected to a simulated speaker that is on, with a probe on the same speaker and
 * the periodic sync stopped.
 */
public abstract class ConnectedMainScreen {
    ActivityController<MainActivity> controller;
    MainActivity main;
    SpeakerProbe probe;

    @Before
    public void connect() throws Exception {
        start(AppHarness.device("iHome iZBT10"));
        probe = new SpeakerProbe(AppHarness.manager().getConnectedDevice().getAddress());
    }

    /** A fresh app that discovers and connects the speaker; the periodic sync stops once it is on. */
    void start(BluetoothDevice speaker) throws Exception {
        AppHarness.freshApp();
        controller = AppHarness.connect(AppHarness.discover(speaker), speaker);
        main = controller.get();
        AppHarness.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.manager().getZenergyDevice().isSpeakerState();
            }
        });
        AppHarness.manager().stopPeriodicTimer();
    }

    @After
    public void disconnect() {
        probe.close();
        AppHarness.manager().stopPeriodicTimer();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) main.findViewById(id);
    }
}
