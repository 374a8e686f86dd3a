package com.cylevel.zenergy;

import android.view.View;

import com.actions.ihome.SpeakerProbe;
import com.cylevel.zenergy.activity.MainActivity;

import org.junit.After;
import org.junit.Before;

/**
 * MainActivity connected to a simulated speaker that is on, with a probe on the same speaker and
 * the periodic sync stopped.
 */
public abstract class ConnectedMainScreen {
    MainActivity main;
    SpeakerProbe probe;

    @Before
    public void connect() throws Exception {
        AppHarness.freshApp();
        main = AppHarness.connected("iHome iZBT10").get();
        probe = new SpeakerProbe(AppHarness.manager().getConnectedDevice().getAddress());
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
