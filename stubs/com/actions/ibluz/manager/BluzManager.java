/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves: the manager of a
 * connected SimulatedDevice. It passes custom commands and firmware data to the SimulatedSpeaker
 * and hands the replies to its listeners on the caller's thread; readiness is reported on the main
 * looper after the constructor (or getRadioManager) has returned.
 */
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.factory.SimulatedDevice;
import com.actions.ibluz.factory.SimulatedSpeaker;

import java.util.Calendar;

public class BluzManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SimulatedSpeaker speaker;
    private BluzManagerData.OnCustomCommandListener customCommandListener;
    private BluzManagerData.OnCustomDataListener customDataListener;
    private BluzManagerData.OnGlobalUIChangedListener globalListener;
    private BluzManagerData.OnRadioUIChangedListener radioListener;
    private IRadioManager radioManager;
    private boolean released;

    private final SimulatedSpeaker.Observer observer = new SimulatedSpeaker.Observer() {
        @Override
        public void onModeChanged(int mode) {
            BluzManagerData.OnGlobalUIChangedListener listener = globalListener;
            if (listener != null) {
                listener.onModeChanged(mode);
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
            BluzManagerData.OnGlobalUIChangedListener listener = globalListener;
            if (listener != null) {
                listener.onVolumeChanged(volume, false);
            }
        }
    };

    public BluzManager(Context context, IBluzDevice device, final BluzManagerData.OnManagerReadyListener listener) {
        speaker = ((SimulatedDevice) device).getSpeaker();
        speaker.addObserver(observer);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) {
                    listener.onReady();
                }
            }
        });
    }

    /** A key of the given type (3 get, 4 set) for a key id. */
    public static int buildKey(int type, int key) {
        return 0x5000 | ((type - 2) << 8) | (key & 0xFF);
    }

    public void setSystemTime() {
        speaker.setClock(Calendar.getInstance());
    }

    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        customCommandListener = listener;
    }

    public void setOnCustomDataListener(BluzManagerData.OnCustomDataListener listener) {
        customDataListener = listener;
    }

    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
        globalListener = listener;
        if (listener != null) {
            listener.onBatteryChanged(speaker.getBattery(), false);
            listener.onVolumeChanged(speaker.getVolume(), false);
            listener.onModeChanged(speaker.getMode());
        }
    }

    public void sendCustomCommand(int key, int param1, int param2, byte[] data) {
        byte[] reply = speaker.customCommand(key, data);
        BluzManagerData.OnCustomCommandListener listener = customCommandListener;
        if (reply != null && listener != null) {
            listener.onReady(key, param1, param2, reply.clone());
        }
    }

    public void sendCustomData(byte[] data) {
        byte[] reply = speaker.firmwareData(data);
        BluzManagerData.OnCustomDataListener listener = customDataListener;
        if (reply != null && listener != null) {
            listener.onReady(reply);
        }
    }

    public void setVolume(int volume) {
        speaker.setVolume(volume);
    }

    public void setMode(int mode) {
        speaker.setMode(mode);
    }

    public IRadioManager getRadioManager(final BluzManagerData.OnManagerReadyListener listener) {
        if (radioManager == null) {
            radioManager = new IRadioManager() {
                @Override
                public void setOnRadioUIChangedListener(BluzManagerData.OnRadioUIChangedListener l) {
                    radioListener = l;
                    if (l != null) {
                        l.onStateChanged(1);
                        l.onBandChanged(speaker.getBand());
                        l.onChannelChanged(speaker.getChannel());
                    }
                }

                @Override
                public void setBand(int band) {
                    speaker.setBand(band);
                    if (radioListener != null) {
                        radioListener.onBandChanged(band);
                    }
                }

                @Override
                public void select(int channel) {
                    speaker.setChannel(channel);
                    if (radioListener != null) {
                        radioListener.onChannelChanged(channel);
                    }
                }
            };
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    listener.onReady();
                }
            }
        });
        return radioManager;
    }

    public void release() {
        released = true;
        speaker.removeObserver(observer);
        customCommandListener = null;
        customDataListener = null;
        globalListener = null;
        radioListener = null;
    }
}
