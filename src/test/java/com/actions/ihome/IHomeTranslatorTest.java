/*
 * Robolectric tests of the protocol layer against a simulated speaker. Each test gets a new
 * address and a SpeakerProbe that connects a translator to that address. The tests send hex frames
 * and read reply payloads chosen by the mode and id bytes of the reply frame. Some tests also read
 * the speaker's state directly, through the SimulatedSpeaker object at the same address. The main
 * looper must be idled for queued callbacks and replies to arrive.
 */
package com.actions.ihome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;


import com.actions.ibluz.factory.SimulatedSpeaker;
import com.actions.ibluz.manager.BluzManager;
import com.cylevel.zenergy.utils.iHomeCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The protocol layer as the app joins it: IHomeTranslator.create, a device from IHomeDevice.create
 * connected to a simulated speaker, frames through send and replies through the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class IHomeTranslatorTest {
    /**
     * Static and atomic, so the address byte rises across all tests in the run and no test reuses
     * an earlier speaker address.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(0x10);

    private SpeakerProbe probe;
    private IHomeTranslator translator;
    private SimulatedSpeaker speaker;

    @Before
    public void connect() {
        String address = String.format("00:11:22:33:44:%02X", NEXT.getAndIncrement());
        // This handle is used only to inspect or query the speaker's own state. Frames always go
        // through the probe.
        speaker = SimulatedSpeaker.at(address);
        probe = new SpeakerProbe(address);
        translator = probe.translator;
    }

    @After
    public void disconnect() {
        probe.close();
    }

    private void send(String hex) {
        probe.send(hex);
    }

    private byte[] reply(int mode, int id) throws InterruptedException {
        return probe.reply(mode, id);
    }

    private static void idle() {
        SpeakerProbe.idle();
    }

    /**
     * Counts matching frames without removing them, unlike reply. It uses the same bytes, 4 and 5,
     * to match mode and id.
     */
    private int count(int mode, int id) {
        int n = 0;
        synchronized (probe.replies) {
            for (byte[] frame : probe.replies) {
                if (frame[4] == (byte) mode && frame[5] == (byte) id) n++;
            }
        }
        return n;
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        // Two hex characters make one byte, for example "0A05" gives {10, 5}. This is used to
        // compare payloads with the hex that was sent.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void theDeviceReportsConnectDiscoveryAndDisconnect() {
        final List<String> events = new ArrayList<>();
        IHomeDevice device = IHomeDevice.create(org.robolectric.RuntimeEnvironment.getApplication());
        device.setOnConnectionListener(new IHomeDevice.OnConnectionListener() {
            public void onConnected(android.bluetooth.BluetoothDevice d) { events.add("connected " + d.getAddress()); }
            public void onDisconnected(android.bluetooth.BluetoothDevice d) { events.add("disconnected " + d.getAddress()); }
        });
        device.setOnDiscoveryListener(new IHomeDevice.OnDiscoveryListener() {
            public void onConnectionStateChanged(android.bluetooth.BluetoothDevice d, int state) { events.add("state"); }
            public void onDiscoveryStarted() { events.add("started"); }
            public void onDiscoveryFinished() { events.add("finished"); }
            public void onFound(android.bluetooth.BluetoothDevice d) { events.add("found"); }
        });
        android.bluetooth.BluetoothDevice speaker = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:55:01");
        device.connect(speaker);
        // Each idle runs the queued main-looper callbacks, so the listener events are recorded
        // before the next step.
        idle();
        assertEquals(speaker, device.getConnectedDevice());
        device.startDiscovery();
        idle();
        device.disconnect(speaker);
        idle();
        assertEquals(null, device.getConnectedDevice());
        // The exact list means no found or state-change event may fire, and the events must come
        // in this order.
        assertEquals(Arrays.asList("connected 00:11:22:33:55:01", "started", "finished", "disconnected 00:11:22:33:55:01"), events);
    }

    @Test
    public void setsAreKeptByTheSpeakerAndGetsAnswerWithTheEncodedResponseFrame() throws Exception {
        send(iHomeCommand.SWITCH_OFF_SPEAKER + "00");
        send(iHomeCommand.GET_SPEAKER_STATE);
        // A set followed by a get of the same value shows that the speaker kept it.
        assertArrayEquals(bytes("00"), reply(0, 0x90));

        send(iHomeCommand.SET_ALARM + "01010700000101080A05");
        send(iHomeCommand.SET_ALARM + "02000615000203105832");
        // Each alarm is read back by the first byte of its payload, and the whole payload comes
        // back unchanged.
        send(iHomeCommand.GET_ALARM_INFO + "01");
        assertArrayEquals(bytes("01010700000101080A05"), reply(1, 0x85));
        send(iHomeCommand.GET_ALARM_INFO + "02");
        assertArrayEquals(bytes("02000615000203105832"), reply(1, 0x85));

        // reply returns the first matching frame. The earlier notification is taken off first so
        // the next read gets the one caused by the set.
        reply(4, 0x81); // the heartbeat's first notification
        send(iHomeCommand.SET_LIGHT_MODE + "0F00FF00");
        send(iHomeCommand.GET_LIGHT_MODE);
        assertArrayEquals(bytes("0F00FF00"), reply(4, 0x81));

        send("01FE000003020900" + "05");
        send("01FE000003010800");
        assertArrayEquals(bytes("05"), reply(3, 0x81));

        send(iHomeCommand.GET_FW_VERSION);
        // The same version appears to the OTA listener as "current 0.68".
        assertArrayEquals(new byte[]{0, 68}, reply(0, 0x83));
    }

    @Test
    public void batteryAndVolumeQueriesAreAnsweredFromTheReportedStatus() throws Exception {
        send("01FE000000140800");
        // The battery reply is compared with what the speaker itself reports, not with a fixed
        // number.
        assertArrayEquals(new byte[]{(byte) speaker.getBattery()}, reply(0, 0x94));

        send(iHomeCommand.SET_VOLUME + "0C");
        send(iHomeCommand.GET_VOLUME);
        // Hex 0C is 12. The reply and the speaker's own volume must both show it.
        assertArrayEquals(new byte[]{12}, reply(2, 0x83));
        assertEquals(12, speaker.getVolume());
    }

    @Test
    public void previewsGoOutOnlyAfterTheModeSwitch() throws Exception {
        assertNotEquals(8, speaker.getMode());
        send(iHomeCommand.SET_PRE_ALARM_TONE_PREVIEW + "03");
        // The test waits for the version reply, sent after the preview, before it reads the
        // speaker's mode and custom-command state.
        send(iHomeCommand.GET_FW_VERSION);
        reply(0, 0x83);
        assertEquals(8, speaker.getMode());
        // The custom command with this key reads back the tone sent in the preview frame.
        assertArrayEquals(new byte[]{3}, speaker.customCommand(BluzManager.buildKey(3, 168), null));

        send("01FE000001140900" + "02");
        send(iHomeCommand.GET_FW_VERSION);
        reply(0, 0x83);
        assertEquals(23, speaker.getMode());
        assertArrayEquals(new byte[]{2}, speaker.customCommand(BluzManager.buildKey(3, 170), null));
    }

    @Test
    public void radioFrequencyAndBandAreSetAndQueriedInRadioMode() throws Exception {
        send(iHomeCommand.SET_FM_FREQ + "6532");
        send("01FE000005020900" + "02");
        send(iHomeCommand.GET_RADIO_COUNTRY);
        assertArrayEquals(new byte[]{2}, reply(5, 0x81));
        assertEquals(4, speaker.getMode());
        // The frequency bytes 0x65 and 0x32, which are 101 and 50, come back in the same order in
        // the reply. The speaker holds them as 101500.
        assertEquals(101500, speaker.getChannel());

        send(iHomeCommand.GET_FM_FREQ);
        assertArrayEquals(new byte[]{101, 50}, reply(5, 0x83));
    }

    @Test
    public void aNotificationIsPassedOnOnlyWhenItsFirstByteChanges() throws Exception {
        // The first notification arrives without any frame being sent.
        assertArrayEquals(new byte[]{0, (byte) 0xFF, 0, 0}, reply(4, 0x81));
        Thread.sleep(2300);
        idle();
        // After more than two seconds with no change, no further notification has been passed on.
        assertEquals(0, count(4, 0x81));

        send(iHomeCommand.SET_LIGHT_MODE + "0300FF00");
        // Changing the first byte of the light mode lets the next notification through.
        assertArrayEquals(bytes("0300FF00"), reply(4, 0x81));
    }

    @Test
    public void otaCallsThroughTheTranslatorUpdateTheSpeaker() throws Exception {
        File file = File.createTempFile("firmware", ".OTA");
        FileOutputStream out = new FileOutputStream(file);
        out.write((SimulatedSpeaker.FIRMWARE_MAGIC + " 0.77 IBT297\n").getBytes(StandardCharsets.UTF_8));
        // The header line carries the new version, and 1000 zero bytes follow it.
        out.write(new byte[1000]);
        out.close();
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        translator.setOnOTAListener(new OnOTAListener() {
            public void onOTACurrentVersion(String v) { events.add("current " + v); }
            public void onOTAUpgradeVersion(String v) { events.add("upgrade " + v); }
            public void onOTAProgress(int c, int t) { events.add("progress " + c + "/" + t); }
            public void onOTAError(int e) { events.add("error " + e); }
            public void onOTAComplete() { events.add("complete"); }
        });

        translator.setUpgradeFile(file.getPath());
        translator.startUpgrade();
        // Every event is recorded by the time startUpgrade returns. Progress grows in steps of 256
        // until it reaches the file's total of 1021.
        assertEquals(Arrays.asList("current 0.68", "upgrade 0.77", "progress 256/1021", "progress 512/1021",
                "progress 768/1021", "progress 1021/1021", "complete"), events);

        translator.resetOtaData();
        // After resetOtaData and a reboot, the reported version is still 68.
        translator.reboot();
        send(iHomeCommand.GET_FW_VERSION);
        assertArrayEquals(new byte[]{0, 68}, reply(0, 0x83));

        translator.startUpgrade();
        translator.cancelUpgrade();
        translator.startUpgrade();
        // After a cancelled start, a second start and then a reboot, the version reported is 77,
        // which is taken from the file's header.
        translator.reboot();
        send(iHomeCommand.GET_FW_VERSION);
        assertArrayEquals(new byte[]{0, 77}, reply(0, 0x83));
    }
}
