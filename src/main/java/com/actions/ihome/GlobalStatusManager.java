/*
 * Mirrors device status reported by BluzManager and forwards selected changes. The constructor
 * registers a global UI listener whose callbacks update the cached battery level, volume and mode,
 * so the getters return the last reported values rather than fresh reads. Battery changes are
 * encoded into an IHomeCommand and sent through the responder, and mode changes go to the listener
 * last stored by setMode. setVolume and setMode only ask the manager for a change; the caches
 * update when the manager reports back.
 */
package com.actions.ihome;

import android.util.Log;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IRadioManager;
import com.actions.ihome.command.IHomeCommand;
import com.actions.ihome.util.ByteUtils;

public class GlobalStatusManager {

    private final BluzManager bluzManager;
    private int batteryLevel;
    private int volume;
    private int mode;
    private IRadioManager radioManager;

    public GlobalStatusManager(BluzManager bluzManager,IHomeResponder responder){
        this.bluzManager = bluzManager;
        this.bluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
            @Override
            public void onBatteryChanged(int battery, boolean isCharging) {
                Log.d("GlobalStatusManager", "onBatteryChanged() called with: battery = ["
                        + battery
                        + "], isCharging = ["
                        + isCharging
                        + "]");
                // batteryLevel starts at 0, so only changes produce a response and a first report
                // of 0 sends nothing.
                if(batteryLevel != battery){
                    batteryLevel = battery;
                    IHomeCommand batteryCommand = new IHomeCommand(148, 0, ByteUtils.BatteryEncoder.encode(battery));
                    responder.respond(batteryCommand);
                }
            }

            @Override
            public void onVolumeChanged(int volume, boolean isMuted) {
                Log.d("GlobalStatusManager", "onVolumeChanged() called with: volume = ["
                        + volume
                        + "], mute = ["
                        + isMuted
                        + "]");
                // Only cached; the mute flag is logged and dropped, and no response is sent for
                // volume.
                GlobalStatusManager.this.volume = volume;
            }

            @Override
            public void onModeChanged(int mode) {
                Log.d("GlobalStatusManager", "onModeChanged: new mode"+mode);
                GlobalStatusManager.this.mode = mode;
                // This calls whatever listener setMode stored last, which starts as a no-op. That
                // listener keeps firing on every later mode change.
                modeListener.onModeChange(GlobalStatusManager.this.mode);
            }

            @Override
            public void onEQChanged(int eqMode) {

            }
        });
    }

    public int getBatteryLevel(){
        return batteryLevel;
    }


    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.bluzManager.setVolume(volume);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Starts as a no-op so onModeChanged has something to call before any setMode.
     */
    private ModeChangeListener modeListener = new ModeChangeListener() {
        @Override
        public void onModeChange(int newMode) {

        }
    };

    public void setMode(int newMode, ModeChangeListener onModeChangeListener) {
        Log.d("GlobalStatusManager", "setMode() called with: currentMode " + this.mode + " newMode = ["
                + newMode
                + "], onModeChangeListener = ["
                + onModeChangeListener
                + "]");
        this.modeListener = onModeChangeListener;
        // When already in that mode, the listener is called at once with the cached mode;
        // otherwise the manager is asked to switch and the listener runs from onModeChanged.
        if(this.mode  == newMode){
            modeListener.onModeChange(this.mode);
        }else{
            bluzManager.setMode(newMode);
        }
    }

    public void requestRadioManager(final RadioManagerCallback callback){
        // The callback receives the field, which holds the value getRadioManager returned.
        this.radioManager = this.bluzManager.getRadioManager(new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {
                callback.onRadioManager(radioManager);
            }
        });
    }

    public interface RadioManagerCallback{
        void onRadioManager(IRadioManager radioManager);
    }

    public interface ModeChangeListener {
        void onModeChange(int newMode);
    }

}
