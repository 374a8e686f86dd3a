/*
 * Holds one device's state as mutable fields, almost all strings plus two booleans, each reached
 * through a getter and a setter that return or store the value unchanged, with no parsing,
 * validation or locking. Every string reads null and each boolean reads false until its setter
 * runs, so readers must handle unset values. Fields ending in 1 and 2 are separate copies for two
 * numbered slots and are never linked to each other.
 */
package com.cylevel.zenergy.holder;

public class ZenergyDevice {
    /**
     * The LeDevice this state belongs to, stored by reference; setting it does not check it
     * against deviceName or reset any other field.
     */
    private LeDevice leDevice;
    private String deviceName;
    private String audioTone;
    private String audioMode;
    private String lightMode;
    /**
     * Spelled brightnesss with three s; other code reaches it only through getBrightness and
     * setBrightness, so renaming the field alone changes nothing outside this class.
     */
    private String brightnesss;
    private String volume;
    private String firmware;
    private String time;
    private String lightColor;
    /**
     * Some fields start with a capital letter, such as NapInfo and AlarmInfo1; their setters
     * assign them without this., which works because the lowercase parameter names do not shadow
     * them.
     */
    private String NapInfo;
    private String dstState;
    private String timeFormat;
    /**
     * AlarmInfo1, PreAlarmInfo1 and PreWakeState1 form the first slot's group, mirrored by the
     * fields ending in 2; writing one group never touches the other.
     */
    private String AlarmInfo1;
    private String PreAlarmInfo1;
    private String PreWakeState1;
    private String AlarmInfo2;
    private String PreAlarmInfo2;
    private String PreWakeState2;
    private String snooze1;
    private String snooze2;
    private String SleepInfo1;
    private String SleepInfo2;
    private String SleepTimerInfo1;
    private String SleepTimerInfo2;
    private String radioCountry;
    private String radioFrequency;
    /**
     * Both booleans default to false, so a new instance reports speakerState false and isConnected
     * false until a setter changes them.
     */
    private boolean speakerState;
    private boolean isConnected;


    public LeDevice getLeDevice() {
        return leDevice;
    }

    public void setLeDevice(LeDevice leDevice) {
        this.leDevice = leDevice;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The getter shares the field's name isConnected, so the bean property it forms is connected,
     * matching setConnected.
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Assigns the field without this. because the parameter is named connected, not isConnected.
     */
    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getAudioTone() {
        return audioTone;
    }

    public void setAudioTone(String audioTone) {
        this.audioTone = audioTone;
    }

    public String getAudioMode() {
        return audioMode;
    }

    public void setAudioMode(String audioMode) {
        this.audioMode = audioMode;
    }

    public String getLightMode() {
        return lightMode;
    }

    public void setLightMode(String lightMode) {
        this.lightMode = lightMode;
    }

    public String getBrightness() {
        return brightnesss;
    }

    public void setBrightness(String brightness) {
        this.brightnesss = brightness;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLightColor() {
        return lightColor;
    }

    public void setLightColor(String lightColor) {
        this.lightColor = lightColor;
    }

    public String getNapInfo() {
        return NapInfo;
    }

    public void setNapInfo(String napInfo) {
        NapInfo = napInfo;
    }

    public String getDstState() {
        return dstState;
    }

    public void setDstState(String dstState) {
        this.dstState = dstState;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getAlarmInfo1() {
        return AlarmInfo1;
    }

    public void setAlarmInfo1(String alarmInfo1) {
        AlarmInfo1 = alarmInfo1;
    }

    public String getPreAlarmInfo1() {
        return PreAlarmInfo1;
    }

    public void setPreAlarmInfo1(String preAlarmInfo1) {
        PreAlarmInfo1 = preAlarmInfo1;
    }

    public String getPreWakeState1() {
        return PreWakeState1;
    }

    public void setPreWakeState1(String preWakeState1) {
        PreWakeState1 = preWakeState1;
    }

    public String getAlarmInfo2() {
        return AlarmInfo2;
    }

    public void setAlarmInfo2(String alarmInfo2) {
        AlarmInfo2 = alarmInfo2;
    }

    public String getPreAlarmInfo2() {
        return PreAlarmInfo2;
    }

    public void setPreAlarmInfo2(String preAlarmInfo2) {
        PreAlarmInfo2 = preAlarmInfo2;
    }

    public String getPreWakeState2() {
        return PreWakeState2;
    }

    public void setPreWakeState2(String preWakeState2) {
        PreWakeState2 = preWakeState2;
    }

    public String getSnooze1() {
        return snooze1;
    }

    public void setSnooze1(String snooze1) {
        this.snooze1 = snooze1;
    }

    public String getSnooze2() {
        return snooze2;
    }

    public void setSnooze2(String snooze2) {
        this.snooze2 = snooze2;
    }

    public String getSleepInfo1() {
        return SleepInfo1;
    }

    public void setSleepInfo1(String sleepInfo1) {
        SleepInfo1 = sleepInfo1;
    }

    public String getSleepInfo2() {
        return SleepInfo2;
    }

    public void setSleepInfo2(String sleepInfo2) {
        SleepInfo2 = sleepInfo2;
    }

    public String getSleepTimerInfo1() {
        return SleepTimerInfo1;
    }

    public void setSleepTimerInfo1(String sleepTimerInfo1) {
        SleepTimerInfo1 = sleepTimerInfo1;
    }

    public String getSleepTimerInfo2() {
        return SleepTimerInfo2;
    }

    public void setSleepTimerInfo2(String sleepTimerInfo2) {
        SleepTimerInfo2 = sleepTimerInfo2;
    }

    public String getRadioCountry() {
        return radioCountry;
    }

    public void setRadioCountry(String radioCountry) {
        this.radioCountry = radioCountry;
    }

    public String getRadioFrequency() {
        return radioFrequency;
    }

    public void setRadioFrequency(String radioFrequency) {
        this.radioFrequency = radioFrequency;
    }

    /**
     * Nothing ties speakerState to isConnected, so it can stay true after setConnected(false)
     * unless a caller resets it.
     */
    public boolean isSpeakerState() {
        return speakerState;
    }

    public void setSpeakerState(boolean speakerState) {
        this.speakerState = speakerState;
    }
}
