/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves: the firmware
 * updater. It talks to the speaker through the send listener (out) and onReceive (in), in the
 * packet format that SimulatedSpeaker describes.
 */
package com.actions.ibluz.ota.updater;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class OTAUpdater {
    public static final int ERROR_NO_FIRMWARE = 1;
    public static final int ERROR_REJECTED = 2;

    private OnSendOtaDataListener sender;
    private OnCheckFirmwareListener checkListener;
    private Update update;
    private int sent;

    public OTAUpdater(Context context, OnSendOtaDataListener sender) {
        this.sender = sender;
    }

    public void getFirmWareVersion(OnCheckFirmwareListener listener) {
        checkListener = listener;
        send(new byte[]{1});
    }

    public void startUpdate(Update update) {
        if (update.firmware == null) {
            if (update.listener != null) {
                update.listener.onUpdateError(ERROR_NO_FIRMWARE);
            }
            return;
        }
        this.update = update;
        sent = 0;
        send(new byte[]{2});
    }

    public void suspendUpdate() {
        update = null;
        send(new byte[]{7});
    }

    public void resetMachineData() {
        update = null;
        send(new byte[]{6});
    }

    public void confirmUpdateAndReboot() {
        send(new byte[]{5});
    }

    public void release() {
        sender = null;
        checkListener = null;
        update = null;
    }

    public void onReceive(byte[] data) {
        Update current = update;
        switch (data[0] & 0xFF) {
            case 0x81:
                if (checkListener != null) {
                    String[] answer = new String(data, 1, data.length - 1, StandardCharsets.UTF_8).split("\n");
                    checkListener.onCheckFWVersionSuccess(answer[0], answer[1]);
                }
                break;
            case 0x82:
                sendChunk(current);
                break;
            case 0x83:
                if (current != null) {
                    current.listener.onUpdateProgress(sent, current.firmware.length);
                    if (sent < current.firmware.length) {
                        sendChunk(current);
                    } else {
                        send(new byte[]{4});
                    }
                }
                break;
            case 0x84:
                if (current != null) {
                    update = null;
                    if (data[1] == 0) {
                        current.listener.onUpdateComplete();
                    } else {
                        current.listener.onUpdateError(ERROR_REJECTED);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void sendChunk(Update current) {
        if (current == null) {
            return;
        }
        int end = Math.min(sent + current.packetSize, current.firmware.length);
        byte[] chunk = new byte[end - sent + 1];
        chunk[0] = 3;
        System.arraycopy(current.firmware, sent, chunk, 1, end - sent);
        sent = end;
        send(chunk);
    }

    private void send(byte[] data) {
        if (sender != null) {
            sender.onSend(data);
        }
    }
}
