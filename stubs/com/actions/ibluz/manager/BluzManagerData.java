/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves: the listener
 * interfaces of the SDK's manager that this project uses.
 */
package com.actions.ibluz.manager;

public class BluzManagerData {
    public interface OnManagerReadyListener {
        void onReady();
    }

    public interface OnCustomCommandListener {
        void onReady(int what, int param1, int param2, byte[] data);
    }

    public interface OnCustomDataListener {
        void onReady(byte[] data);
    }

    public interface OnGlobalUIChangedListener {
        void onBatteryChanged(int battery, boolean isCharging);

        void onVolumeChanged(int volume, boolean isMuted);

        void onModeChanged(int mode);

        void onEQChanged(int eqMode);
    }

    public interface OnRadioUIChangedListener {
        void onStateChanged(int state);

        void onChannelChanged(int channel);

        void onBandChanged(int band);
    }
}
