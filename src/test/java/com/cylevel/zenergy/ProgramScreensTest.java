/*
 * Drives the Sleep, Nap and Alarm screens of a connected main screen through their controls. It
 * then checks two things: the records the simulated speaker holds, read with probe.get on a
 * command plus a two-digit slot suffix, and the controls shown after AppHarness.syncPass and a
 * reopened screen. The private helpers wrap the common gestures: open reaches a tab by way of a
 * different one, pick and answer drive dialogs, and text, progress and selected read controls
 * back. Most clicks are followed by AppHarness.idle(50) before the next read. One test first seeds
 * the speaker with raw set frames, to check what a fresh app shows and which slot it reopens on.
 */
package com.cylevel.zenergy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylevel.zenergy.utils.iHomeCommand;
import com.cylevel.zenergy.utils.iHomeGallery;
import com.cylevel.zenergy.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 14-16: the Sleep, Nap and Alarm screens in MainActivity save to the simulated speaker, and
 * after a sync pass each stored value comes back to its control, on a screen opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramScreensTest extends ConnectedMainScreen {
    /** Shows the screen anew, coming from another program screen. */
    private void open(int tab) {
        // The periodic timer is stopped on every open, including the opens that come right after a
        // sync pass.
        AppHarness.manager().stopPeriodicTimer();
        // The detour tab must differ from the target. For tab_sleep and tab_alarm it is Nap, and
        // for tab_nap it is Sleep.
        view(tab == R.id.tab_nap ? R.id.tab_sleep : R.id.tab_nap).performClick();
        AppHarness.idle(50);
        view(tab).performClick();
        AppHarness.idle(50);
    }

    private static void answer(int button) {
        // Acts on whichever AlertDialog was shown last, so call it only right after the step that
        // opened the dialog. The tests pass BUTTON_POSITIVE to confirm and BUTTON_NEGATIVE to
        // decline.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHarness.idle(50);
    }

    /** Opens a picker dialog with a tap, picks a value and presses its set button. */
    private void pick(int field, int picker, int set, int value) {
        // The picker and set-button ids are passed in because the snooze dialog uses numberPicker1
        // and set_button1, not numberPicker and set_button.
        view(field).performClick();
        AppHarness.idle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(picker)).setValue(value);
        dialog.findViewById(set).performClick();
        AppHarness.idle(50);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int progress(int id) {
        return ((SeekBar) view(id)).getProgress();
    }

    private int selected(int id) {
        // Casts to iHomeGallery, so pass only gallery ids. The position read here is the index
        // tapped with AppHarness.tapItem.
        return ((iHomeGallery) view(id)).getSelectedItemPosition();
    }

    /** Leaves the app and comes back to it; no dialog opens on the way. */
    private void leaveAndComeBack() {
        // Clears earlier dialogs so the null check below sees only a dialog opened during the
        // pause, stop, restart, start and resume cycle.
        ShadowAlertDialog.reset();
        controller.pause().stop().restart().start().resume();
        AppHarness.idle(50);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sleepSavesASlotAndRestoresItAfterASync() throws Exception {
        open(R.id.tab_sleep);
        // Works on sleep slot 2, which is why the speaker reads below use the "02" suffix.
        view(R.id.sleep_button2).performClick();
        AppHarness.tapItem(view(R.id.sleep_audio_gallery), 3);
        ((WheelView) view(R.id.sleepfmwheel)).setCurrentItem(5);
        ((SeekBar) view(R.id.sleep_volumeBar)).setProgress(9);
        AppHarness.tapItem(view(R.id.sleep_light_gallery), 6);
        // The colour grid becomes visible once light item 6 is chosen, before the brightness bar
        // is set.
        assertEquals(View.VISIBLE, view(R.id.sleep_color_grid_layout).getVisibility());
        ((SeekBar) view(R.id.sleep_brightnessBar)).setProgress(30);
        pick(R.id.sleep_time_value, R.id.numberPicker, R.id.set_button, 2);
        view(R.id.sleep_switch).performClick();
        // Turns the slot on and confirms the dialog that follows. The speaker reads below come
        // after this step.
        answer(AlertDialog.BUTTON_POSITIVE);

        // The values set above appear in the record. Slot 2 comes first, then audio item 3 at
        // index 2, volume 9 at index 5, light item 6 at index 6 and brightness 30 at index 7.
        assertArrayEquals(new byte[]{2, 1, 3, 88, 50, 9, 6, 30, (byte) 0xFF, 0, 0},
                probe.get(iHomeCommand.GET_SLEEP_INFO + "02", 1, 0x90));
        // The timer record for slot 2 holds 3 for picker value 2, and the restored screen shows it
        // as "60 min".
        assertArrayEquals(new byte[]{2, 3}, probe.get(iHomeCommand.GET_SLEEP_TIMER + "02", 0, 0x95));

        AppHarness.syncPass();
        open(R.id.tab_sleep);
        // After the reopen, the test goes to slot 1 and back to slot 2 before reading the
        // controls, so the checks below are of slot 2's restored values.
        view(R.id.sleep_button1).performClick();
        view(R.id.sleep_button2).performClick();
        AppHarness.idle(50);
        assertEquals(3, selected(R.id.sleep_audio_gallery));
        assertEquals(5, ((WheelView) view(R.id.sleepfmwheel)).getCurrentItem());
        assertEquals(9, progress(R.id.sleep_volumeBar));
        assertEquals(6, selected(R.id.sleep_light_gallery));
        assertEquals(30, progress(R.id.sleep_brightnessBar));
        assertEquals("60 min", text(R.id.sleep_time_value));
        assertTrue(((CompoundButton) view(R.id.sleep_switch)).isChecked());

        view(R.id.sleep_save_button).performClick();
        // Saving and then declining the dialog turns the switch off, while the stored timer record
        // stays {2, 3}.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(((CompoundButton) view(R.id.sleep_switch)).isChecked());
        assertArrayEquals(new byte[]{2, 3}, probe.get(iHomeCommand.GET_SLEEP_TIMER + "02", 0, 0x95));
    }

    @Test
    public void napSavesStartsTheNapAndRestoresAfterASync() throws Exception {
        open(R.id.tab_nap);
        // Picker value 1 is stored as 2 in the nap record and read back as "30 mins".
        pick(R.id.nap_time_value, R.id.numberPicker, R.id.set_button, 1);
        AppHarness.tapItem(view(R.id.nap_audio_gallery), 4);
        ((SeekBar) view(R.id.nap_volumeBar)).setProgress(14);
        view(R.id.nap_switch).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        // The expected nap record is 1, then 2 for picker value 1, then audio item 4 and volume
        // 14.
        assertArrayEquals(new byte[]{1, 2, 4, 14}, probe.get(iHomeCommand.GET_NAP_INFO + "01", 1, 0x98));
        assertArrayEquals(new byte[]{0}, probe.get(iHomeCommand.GET_SPEAKER_STATE, 0, 0x90));

        AppHarness.syncPass();
        open(R.id.tab_nap);
        assertTrue(((CompoundButton) view(R.id.nap_switch)).isChecked());
        assertEquals("30 mins", text(R.id.nap_time_value));
        assertEquals(14, progress(R.id.nap_volumeBar));
        assertEquals(4, selected(R.id.nap_audio_gallery));

        // Turning the nap off is persisted too: after another sync pass and reopen, the switch
        // reads unchecked.
        view(R.id.nap_switch).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        AppHarness.syncPass();
        open(R.id.tab_nap);
        assertFalse(((CompoundButton) view(R.id.nap_switch)).isChecked());
    }

    @Test
    public void aFreshAppOpensTheSpeakersProgramsAndReopensOnSlotOne() throws Exception {
        // Seeds the simulated speaker with raw set frames before the app syncs: two sleep slots,
        // their timers, the nap and two alarms. The assertions below read these back through the
        // screens.
        probe.send(iHomeCommand.SET_SLEEP + "0101025832070114FF0000");
        probe.send(iHomeCommand.SET_SLEEP + "02010558320C0228FF0000");
        probe.send(iHomeCommand.SET_SLEEP_TIMER + "0102");
        probe.send(iHomeCommand.SET_SLEEP_TIMER + "0200");
        probe.send(iHomeCommand.SET_NAP + "0103060A");
        probe.send(iHomeCommand.SET_ALARM + "0101071E000200055832");
        probe.send(iHomeCommand.SET_ALARM + "020113050001010B5732");
        probe.get(iHomeCommand.GET_FW_VERSION, 0, 0x83);
        // start is given the device the manager reports as connected, and the sync pass that
        // follows fills the screens from the seeded frames.
        start(AppHarness.manager().getConnectedDevice());
        AppHarness.syncPass();

        view(R.id.tab_sleep).performClick();
        AppHarness.idle(50);
        assertTrue(((CompoundButton) view(R.id.sleep_button1)).isChecked());
        assertEquals(2, selected(R.id.sleep_audio_gallery));
        assertEquals(main.getResources().getStringArray(R.array.sleep_audio_mode_desc)[2], text(R.id.sleep_audio_mode_description));
        assertEquals(7, progress(R.id.sleep_volumeBar));
        assertEquals(1, selected(R.id.sleep_light_gallery));
        assertEquals("30 min", text(R.id.sleep_time_value));
        // Dialogs are cleared here so the null check after returning to slot 1 sees only dialogs
        // opened by the slot switches.
        ShadowAlertDialog.reset();
        view(R.id.sleep_button2).performClick();
        AppHarness.idle(50);
        assertEquals(5, selected(R.id.sleep_audio_gallery));
        assertEquals(12, progress(R.id.sleep_volumeBar));
        assertFalse(((CompoundButton) view(R.id.sleep_switch)).isChecked());
        view(R.id.sleep_button1).performClick();
        AppHarness.idle(50);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, selected(R.id.sleep_audio_gallery));
        assertTrue(((CompoundButton) view(R.id.sleep_switch)).isChecked());
        view(R.id.sleep_button2).performClick();
        // The app is left while slot 2 is chosen, yet on return slot 1 is chosen again, with slot
        // 1's audio item and switch.
        leaveAndComeBack();
        assertTrue(((CompoundButton) view(R.id.sleep_button1)).isChecked());
        assertEquals(2, selected(R.id.sleep_audio_gallery));
        assertTrue(((CompoundButton) view(R.id.sleep_switch)).isChecked());

        view(R.id.tab_nap).performClick();
        AppHarness.idle(50);
        assertTrue(((CompoundButton) view(R.id.nap_switch)).isChecked());
        assertEquals("60 mins", text(R.id.nap_time_value));
        assertEquals(10, progress(R.id.nap_volumeBar));
        assertEquals(6, selected(R.id.nap_audio_gallery));

        view(R.id.tab_sleep).performClick();
        AppHarness.idle(50);
        assertTrue(((CompoundButton) view(R.id.sleep_button1)).isChecked());
        assertEquals(2, selected(R.id.sleep_audio_gallery));

        view(R.id.tab_alarm).performClick();
        AppHarness.idle(50);
        // The alarm screen opens on slot 1, and its FM wheel index maps through iHomeCommand.fmUsa
        // to "88.5".
        assertEquals("88.5", iHomeCommand.fmUsa[((WheelView) view(R.id.alarmfmwheel)).getCurrentItem()]);
        view(R.id.alarm_button2).performClick();
        AppHarness.idle(50);
        assertEquals("7:05 PM", text(R.id.alarm_time));
        leaveAndComeBack();
        assertTrue(((CompoundButton) view(R.id.alarm_button1)).isChecked());
        assertEquals("7:30 AM", text(R.id.alarm_time));
        // Choosing slot 2 and then reopening through open() also lands on slot 1, as leaving the
        // app did.
        view(R.id.alarm_button2).performClick();
        open(R.id.tab_alarm);
        assertTrue(((CompoundButton) view(R.id.alarm_button1)).isChecked());
        assertEquals("7:30 AM", text(R.id.alarm_time));
    }

    @Test
    public void alarmSavesSlotTwoInOrderAndRestoresItAfterASync() throws Exception {
        open(R.id.tab_alarm);
        view(R.id.alarm_switch).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(AppHarness.manager().getZenergyDevice().getAlarmInfo1());

        view(R.id.alarm_button2).performClick();
        view(R.id.alarm_time).performClick();
        AppHarness.idle(50);
        // The latest dialog after tapping the time field is cast to TimePickerDialog.
        // updateTime(19, 5) followed by the positive button shows "7:05 PM".
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        time.updateTime(19, 5);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("7:05 PM", text(R.id.alarm_time));
        // Repeat value 1 comes back as "Weekdays". Snooze value 5 comes back as "5 mins" and as
        // the 5 in the snooze record.
        pick(R.id.repeat_alarm_value, R.id.numberPicker, R.id.set_button, 1);
        pick(R.id.alarm_snooze_time_value, R.id.numberPicker1, R.id.set_button1, 5);
        AppHarness.tapItem(view(R.id.alarm_gallery), 1);
        ((SeekBar) view(R.id.alarm_volumeBar)).setProgress(11);
        // The prewake switch makes the section below it visible before its tone and light
        // galleries are tapped.
        view(R.id.alarm_prewake_switch).performClick();
        assertEquals(View.VISIBLE, view(R.id.alaram_prewake_below_layout).getVisibility());
        AppHarness.idle(50);
        AppHarness.tapItem(view(R.id.alarm_prewake_tone_gallery), 10);
        AppHarness.tapItem(view(R.id.alarm_prewake_light_gallery), 5);
        assertEquals(View.VISIBLE, view(R.id.alarm_prewake_color_grid_layout).getVisibility());
        ((SeekBar) view(R.id.prewake_brightnessBar)).setProgress(25);
        view(R.id.alarm_switch).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        // Slot 2's alarm record holds the picked hour 19 and minute 5 at indexes 2 and 3, and
        // volume 11 at index 7.
        assertArrayEquals(new byte[]{2, 1, 19, 5, 0, 1, 1, 11, 87, 50}, probe.get(iHomeCommand.GET_ALARM_INFO + "02", 1, 0x85));
        assertArrayEquals(new byte[]{2, 1}, probe.get(iHomeCommand.GET_PRE_WAKE_INFO + "02", 1, 0x96));
        // The pre-alarm record is slot 2, tone item 10, light item 5 and brightness 25, followed
        // by the colour bytes.
        assertArrayEquals(new byte[]{2, 10, 5, 25, (byte) 0xFF, 0, 0}, probe.get(iHomeCommand.GET_PRE_ALARM_INFO + "02", 1, 0x87));
        assertArrayEquals(new byte[]{2, 5}, probe.get(iHomeCommand.GET_SNOOZE + "02", 1, 0x89));
        // A get whose first byte no set began with falls back to the last set on that key. A
        // record starting with 2 here therefore means turning slot 1 on earlier wrote no slot-1
        // alarm record.
        assertEquals(2, probe.get(iHomeCommand.GET_ALARM_INFO + "01", 1, 0x85)[0]);
        view(R.id.alarm_button1).performClick();
        view(R.id.alarm_button2).performClick();
        // Switching to slot 1 and back before any sync keeps slot 2's prewake switch on.
        assertTrue(((CompoundButton) view(R.id.alarm_prewake_switch)).isChecked());

        // After the sync pass and reopen, each control set above is checked against its restored
        // value.
        AppHarness.syncPass();
        open(R.id.tab_alarm);
        view(R.id.alarm_button1).performClick();
        view(R.id.alarm_button2).performClick();
        AppHarness.idle(50);
        assertTrue(((CompoundButton) view(R.id.alarm_switch)).isChecked());
        assertEquals("7:05 PM", text(R.id.alarm_time));
        assertEquals("Weekdays", text(R.id.repeat_alarm_value));
        assertEquals("5 mins", text(R.id.alarm_snooze_time_value));
        assertEquals(1, selected(R.id.alarm_gallery));
        assertEquals(11, progress(R.id.alarm_volumeBar));
        assertTrue(((CompoundButton) view(R.id.alarm_prewake_switch)).isChecked());
        assertEquals(10, selected(R.id.alarm_prewake_tone_gallery));
        assertEquals(5, selected(R.id.alarm_prewake_light_gallery));
        assertEquals(25, progress(R.id.prewake_brightnessBar));
    }
}
