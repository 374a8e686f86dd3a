/*
 * Drives discovery, connection and syncing through DiscoverActivity and MainActivity on a fresh
 * app per test. Results are read back through the screens, the shared preferences, the app's
 * IBluetoothManager and a SpeakerProbe that talks to the same simulated speaker. Connection tests
 * check that the phone's clock and date reach the speaker and that disconnection clears the sync
 * timer. Sync tests stop the periodic timer and run single passes, so the device holder's values
 * can be compared exactly. Two more tests check that repeated identical replies end syncing with a
 * dialog leading back to discovery, and that pausing stores the device data as JSON.
 */
package com.cylevel.zenergy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ihome.SpeakerProbe;
import com.cylevel.zenergy.activity.DiscoverActivity;
import com.cylevel.zenergy.activity.MainActivity;
import com.cylevel.zenergy.holder.ZenergyDevice;
import com.cylevel.zenergy.manager.IBluetoothManager;
import com.cylevel.zenergy.utils.iHomeCommand;
import com.cylevel.zenergy.utils.iHomeGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Jobs 2, 3, 8 and 17: discover, connect, sync and the saved device data, from the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverConnectSyncTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.freshApp();
    }

    @Test
    public void discoveryListsEachZenergySpeakerOnce() {
        // Five results go in: the first speaker twice, a non-speaker name and a null name. Only
        // the two speaker names may come out, once each, so duplicates, other names and a missing
        // name are all dropped.
        BluetoothDevice first = AppHarness.device("iHome iZBT10 A");
        BluetoothDevice second = AppHarness.device("iHome iZBT5 B");
        DiscoverActivity activity = AppHarness.discover(first, AppHarness.device("Headphones"), second, first,
                AppHarness.device(null));

        // The second layout is visible after a discovery that found speakers.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.discovery_second_layout).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.device_list);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i));
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("iHome iZBT10 A"));
        assertTrue(names.contains("iHome iZBT5 B"));
    }

    @Test
    public void noSpeakerFoundShowsTheNoDevicesDialog() {
        // Only a non-speaker is found, so the result counts as no devices and the first layout
        // stays visible.
        DiscoverActivity activity = AppHarness.discover(AppHarness.device("Headphones"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_devices_msg), shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.discovery_first_layout).getVisibility());
    }

    @Test
    public void discoveryWithBluetoothSwitchedOffEndsAndHidesTheProgress() {
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        // Bluetooth is disabled after the screen is set up, so the tap starts a discovery that
        // cannot find anything.
        BluetoothAdapter.getDefaultAdapter().disable();
        activity.findViewById(R.id.discover_button).performClick();
        // 5600 ms covers the discovery's run. Afterwards the newest dialog must still be the
        // progress dialog, now dismissed, so no other dialog came up in its place.
        AppHarness.idle(5600);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.discovery_first_layout).getVisibility());
    }

    @Test
    public void tappingASpeakerConnectsSetsItsClockAndOpensTheMainScreen() throws Exception {
        BluetoothDevice speaker = AppHarness.device("iHome iZBT10");
        DiscoverActivity discover = AppHarness.discover(speaker);
        MainActivity main = AppHarness.connect(discover, speaker).get();

        assertTrue(discover.isFinishing());
        assertNotNull(main.findViewById(R.id.home_content_layout));
        SharedPreferences pref = main.getSharedPreferences(IBluetoothManager.ZENERGY_PREF, 0);
        // The connected speaker's address is stored under CONNECTED_DEVICE in the app's
        // preferences.
        assertEquals(speaker.getAddress(), pref.getString(IBluetoothManager.CONNECTED_DEVICE, null));

        SpeakerProbe probe = new SpeakerProbe(speaker.getAddress());
        Calendar now = Calendar.getInstance();
        byte[] time = probe.get(iHomeCommand.GET_TIME, 1, 0x81);
        // The first two reply bytes are read as hours and minutes. The one-minute tolerance lets a
        // minute change between setting and reading, e.g. a phone at 10:00 (600) against a speaker
        // at 9:59 (599) still passes.
        int speakerMinutes = time[0] * 60 + time[1];
        int phoneMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        assertTrue(Math.abs(phoneMinutes - speakerMinutes) <= 1);
        byte[] date = probe.get("01FE000001030800", 1, 0x83);
        // The year byte is the two-digit year written in decimal and read as hex, so a year ending
        // in 24 gives 0x24 (36). The month is made 1-based, and the day of week runs from Sunday
        // as 0 to Saturday as 6.
        assertArrayEquals(new byte[]{(byte) Integer.parseInt(String.format("%02d", now.get(Calendar.YEAR) % 100), 16),
                (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) (now.get(Calendar.DAY_OF_WEEK) - 1)}, date);
        // The probe is closed before the disconnect that follows.
        probe.close();

        // Once the speaker disconnects, the periodic sync stops.
        assertNotNull(AppHarness.manager().getSyncTimer());
        // reconnectDevice is expected to drop the current link first. await polls until the
        // manager reports no connection, after which the timer must be gone.
        AppHarness.manager().reconnectDevice(discover);
        AppHarness.await(new Callable<Boolean>() {
            public Boolean call() {
                return !AppHarness.manager().isDeviceConnected();
            }
        });
        assertNull(AppHarness.manager().getSyncTimer());
    }

    @Test
    public void aSyncPassBringsEveryValueSetOnTheSpeakerIntoTheDevice() throws Exception {
        ActivityController<MainActivity> main = AppHarness.connected("iHome iZBT10");
        IBluetoothManager manager = AppHarness.manager();
        // Each call writes a value to the simulated speaker through the manager. The timer is then
        // stopped, so only the explicit sync pass below reads the values back.
        manager.setCommandToSpeaker("switchOffSpeaker", 1);
        manager.setCommandToSpeaker("setVolume", 12);
        manager.setCommandToSpeaker("setAudioMode", 4);
        manager.setCommandToSpeaker("setAudioTone", 3);
        manager.setCommandToSpeaker("setLightMode", "0F00FF00");
        manager.setCommandToSpeaker("setLightBrightness", 50);
        manager.setCommandToSpeaker("setFMFreq", "6532");
        manager.setCommandToSpeaker("setAlarm", "01010700000101080A05");
        manager.setCommandToSpeaker("setPreAlarm", "0103052800FF00");
        manager.setCommandToSpeaker("setPreWake", "0101");
        manager.setCommandToSpeaker("setSnooze", "0105");
        manager.setCommandToSpeaker("setSleep", "0201030165320C0614FF8000");
        manager.setCommandToSpeaker("setSleepTimer", "0203");
        manager.setCommandToSpeaker("setNap", "01020310");
        manager.stopPeriodicTimer();

        AppHarness.syncPass();
        final ZenergyDevice device = manager.getZenergyDevice();
        // The pass's replies arrive on another thread, so the test waits until the radio frequency
        // is filled in before checking the rest.
        AppHarness.await(new Callable<Boolean>() {
            public Boolean call() {
                return device.getRadioFrequency() != null;
            }
        });
        assertTrue(device.isSpeakerState());
        // 00.68 is the firmware the simulated speaker reports when untouched, as the firmware and
        // Home tests also expect.
        assertEquals("00.68", device.getFirmware());
        // As these expectations show, single hex bytes come back as two-digit decimal strings, and
        // multi-byte settings come back as decimal fields joined by '|'. The light setting splits
        // into a mode number and a '#RRGGBB' colour.
        assertEquals("12", device.getVolume());
        assertEquals("04", device.getAudioMode());
        assertEquals("03", device.getAudioTone());
        assertEquals("15", device.getLightMode());
        assertEquals("#00FF00", device.getLightColor());
        assertEquals("50", device.getBrightness());
        assertEquals("101|50", device.getRadioFrequency());
        assertEquals("01|01|07|00|00|01|01|08|10|05", device.getAlarmInfo1());
        assertEquals("01|03|05|40|00|255|00", device.getPreAlarmInfo1());
        assertEquals("01|01", device.getPreWakeState1());
        assertEquals("01|05", device.getSnooze1());
        assertEquals("02|01|03|01|101|50|12|06|20|255|128", device.getSleepInfo2());
        assertEquals("03", device.getSleepTimerInfo2());
        assertEquals("01|02|03|16", device.getNapInfo());
        main.pause();
    }

    @Test
    public void anIZBT5SpeakerIsSyncedOnSlotOneAndGetsItsShorterLists() throws Exception {
        ActivityController<MainActivity> main = AppHarness.connected("iHome iZBT5");
        IBluetoothManager manager = AppHarness.manager();
        // Snooze is set first with a leading 02 and then with 01. After a pass getSnooze1 holds
        // the second value and getSnooze2 stays null.
        manager.setCommandToSpeaker("setSnooze", "0203");
        manager.setCommandToSpeaker("setSnooze", "0105");
        manager.stopPeriodicTimer();
        AppHarness.syncPass();
        assertEquals("01|05", manager.getZenergyDevice().getSnooze1());
        assertNull(manager.getZenergyDevice().getSnooze2());

        iHomeGallery sounds = (iHomeGallery) main.get().findViewById(R.id.gallery);
        // Both galleries list eight items for this model.
        assertEquals(8, sounds.getAdapter().getCount());
        assertEquals(8, ((iHomeGallery) main.get().findViewById(R.id.bottom_gallery)).getAdapter().getCount());
        // Tapping the last sound item, position 7, shows its description and sets the tone the
        // probe reads back.
        AppHarness.tapItem(sounds, 7);
        assertEquals("White noise", ((TextView) main.get().findViewById(R.id.audio_mode_description)).getText().toString());
        SpeakerProbe probe = new SpeakerProbe(manager.getConnectedDevice().getAddress());
        assertArrayEquals(new byte[]{6}, probe.get(iHomeCommand.GET_AUDIO_TONE, 0, 0x97));
        probe.close();
    }

    @Test
    public void fourRepeatedRepliesInARowStopTheSyncAndShowTheNoSyncDialog() throws Exception {
        ActivityController<MainActivity> main = AppHarness.connected("iHome iZBT10");
        final IBluetoothManager manager = AppHarness.manager();
        // The 60 s period keeps timer ticks out of the way, so only these calls produce replies.
        // Counting repeats: three version requests give two repeats, the volume reply breaks the
        // run, and the next four version requests give three, still one short, so the timer stays.
        manager.startPeriodicTimer(60000);
        for (int i = 0; i < 3; i++) manager.getFWVersion();
        manager.getVolume();
        for (int i = 0; i < 4; i++) manager.getFWVersion();
        // The sleep lets the replies arrive on their thread, and the idle runs whatever they
        // posted before the timer is checked.
        Thread.sleep(500);
        AppHarness.idle(100);
        assertNotNull(manager.getSyncTimer());

        // This fifth version request in a row makes the fourth repeat, which must stop the sync
        // and bring up the no-sync dialog; await polls for that message.
        manager.getFWVersion();
        final String noSync = main.get().getString(R.string.no_sync_msg);
        AppHarness.await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && noSync.equals(String.valueOf(shadowOf(latest).getMessage()));
            }
        });
        assertNull(manager.getSyncTimer());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog must start DiscoverActivity from the main screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle(100);
        assertEquals(DiscoverActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausingABluetoothScreenSavesTheDeviceDataAsJson() throws Exception {
        ActivityController<MainActivity> main = AppHarness.connected("iHome iZBT10");
        // A marker value set on the holder must appear in the saved JSON after pause, showing that
        // pause wrote it. Pause also leaves no sync timer.
        AppHarness.manager().getZenergyDevice().setFirmware("01.02");
        main.pause();
        SharedPreferences pref = RuntimeEnvironment.getApplication()
                .getSharedPreferences(IBluetoothManager.ZENERGY_PREF, Context.MODE_PRIVATE);
        String json = pref.getString(IBluetoothManager.DEVICE_DATA, null);
        assertTrue(json, json.contains("\"firmware\":\"01.02\""));
        assertNull(AppHarness.manager().getSyncTimer());
    }
}
