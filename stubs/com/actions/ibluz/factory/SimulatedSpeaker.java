/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves: a small simulated
 * speaker, one per Bluetooth address, shared by every device and manager connected to it.
 *
 * Custom commands: a set (key type 4) is kept per key id; a get (key type 3) is answered with the
 * bytes last set on the same key id, or, when the get carries a first byte (a slot), with the set
 * that starts with that byte. The nap (key id 174) has one record, so a nap get is answered with
 * the last nap set. A light set (key id 136) that starts with 0x64 is a new colour for the light
 * mode now on: the mode stays and the colour changes. Key id 0x60 is the heartbeat, answered with
 * the light state. Key id 130 answers the firmware version as two bytes (major, minor).
 *
 * Firmware data (custom data): 01 asks the version ("version\nmodule"), 02 starts an update,
 * 03 carries a chunk, 04 ends it (the received file is checked for its header), 05 confirms and
 * reboots into the new version, 06 resets the received data, 07 suspends the update.
 */
package com.actions.ibluz.factory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimulatedSpeaker {
    /** First line of a firmware file: "IBLUZOTA <version> <module>". */
    public static final String FIRMWARE_MAGIC = "IBLUZOTA";

    private static final Map<String, SimulatedSpeaker> SPEAKERS = new HashMap<>();

    public interface Observer {
        void onModeChanged(int mode);

        void onVolumeChanged(int volume);
    }

    private final Map<Integer, byte[]> lastSet = new HashMap<>();
    private final Map<Integer, Map<Byte, byte[]>> slotSets = new HashMap<>();
    private final List<Observer> observers = new ArrayList<>();
    private String firmwareVersion = "0.68";
    private String moduleNum = "IBT297";
    private String pendingVersion;
    private String pendingModule;
    private byte[] received = new byte[0];
    private int volume = 8;
    private int mode = 0;
    private int battery = 80;
    private int band = 0;
    private int channel = 87500;

    public static synchronized SimulatedSpeaker at(String address) {
        SimulatedSpeaker speaker = SPEAKERS.get(address);
        if (speaker == null) {
            speaker = new SimulatedSpeaker();
            SPEAKERS.put(address, speaker);
        }
        return speaker;
    }

    private SimulatedSpeaker() {
        lastSet.put(131, new byte[]{1});
        lastSet.put(136, new byte[]{0, (byte) 0xFF, 0, 0});
    }

    /** Decodes a key built by BluzManager.buildKey (or the app's KeyBuilder) and runs it. */
    public synchronized byte[] customCommand(int key, byte[] data) {
        int id = key & 0xFF;
        int type = ((key >> 8) & 0x0F) + 2;
        boolean hasData = data != null && data.length > 0;
        if (type == 4) {
            if (hasData) {
                if (id == 136 && data[0] == 0x64) {
                    data = concat(new byte[]{lastSet.get(136)[0]}, Arrays.copyOfRange(data, 1, data.length));
                }
                lastSet.put(id, data.clone());
                if (id != 174) {
                    if (!slotSets.containsKey(id)) {
                        slotSets.put(id, new HashMap<Byte, byte[]>());
                    }
                    slotSets.get(id).put(data[0], data.clone());
                }
            }
            return null;
        }
        if (id == 0x60) {
            return lastSet.get(136);
        }
        if (id == 130) {
            String[] parts = firmwareVersion.split("\\.");
            return new byte[]{(byte) Integer.parseInt(parts[0]), (byte) Integer.parseInt(parts[1])};
        }
        if (hasData && slotSets.containsKey(id) && slotSets.get(id).containsKey(data[0])) {
            return slotSets.get(id).get(data[0]);
        }
        return lastSet.get(id);
    }

    /** Sets the clock and date keys from the given time, as the SDK's setSystemTime does. */
    public synchronized void setClock(Calendar now) {
        lastSet.put(160, new byte[]{(byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND)});
        // The year goes as its two decimal digits read as hex, as the app's date frame sends it.
        int year = Integer.parseInt(String.format("%02d", now.get(Calendar.YEAR) % 100), 16);
        lastSet.put(161, new byte[]{(byte) year, (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) (now.get(Calendar.DAY_OF_WEEK) - 1)});
    }

    public synchronized byte[] firmwareData(byte[] packet) {
        switch (packet[0]) {
            case 1:
                return concat(new byte[]{(byte) 0x81},
                        (firmwareVersion + "\n" + moduleNum).getBytes(StandardCharsets.UTF_8));
            case 2:
                received = new byte[0];
                return new byte[]{(byte) 0x82};
            case 3:
                received = concat(received, Arrays.copyOfRange(packet, 1, packet.length));
                return new byte[]{(byte) 0x83};
            case 4:
                String[] header = readHeader(received);
                received = new byte[0];
                if (header == null) {
                    return new byte[]{(byte) 0x84, 1};
                }
                pendingVersion = header[1];
                pendingModule = header[2];
                return new byte[]{(byte) 0x84, 0};
            case 5:
                if (pendingVersion != null) {
                    firmwareVersion = pendingVersion;
                    if (!pendingModule.equals("普通分区")) {
                        moduleNum = pendingModule;
                    }
                    pendingVersion = null;
                }
                return null;
            case 6:
            case 7:
                received = new byte[0];
                pendingVersion = null;
                return null;
            default:
                return null;
        }
    }

    /** The header words of a firmware file (magic, version, module), or null if it has none. */
    public static String[] readHeader(byte[] file) {
        String text = new String(file, StandardCharsets.UTF_8);
        int end = text.indexOf('\n');
        String[] words = (end < 0 ? text : text.substring(0, end)).trim().split(" ");
        if (words.length != 3 || !words[0].equals(FIRMWARE_MAGIC) || !words[1].matches("\\d+\\.\\d+")) {
            return null;
        }
        return words;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    public synchronized void addObserver(Observer observer) {
        observers.add(observer);
    }

    public synchronized void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    private synchronized List<Observer> observers() {
        return new ArrayList<>(observers);
    }

    public void setMode(int mode) {
        this.mode = mode;
        for (Observer observer : observers()) {
            observer.onModeChanged(mode);
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
        for (Observer observer : observers()) {
            observer.onVolumeChanged(volume);
        }
    }

    public int getMode() {
        return mode;
    }

    public int getVolume() {
        return volume;
    }

    public int getBattery() {
        return battery;
    }

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
