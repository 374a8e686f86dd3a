/*
 * Exercises the Home screen of a MainActivity already connected by ConnectedMainScreen. The tests
 * touch its views and read the simulated speaker back through the probe to see each change arrive.
 * Values also flow the other way: settings written straight to the speaker with the probe reach
 * the screen after a sync pass and a notifyObservers call, and idle then runs the posted update on
 * the main thread. Several tests call the manager from a separate thread and join it, so
 * notifications and timer ticks come from off the main thread.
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
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.factory.SimulatedSpeaker;
import com.cylevel.zenergy.activity.FirmwareUpdateActivity;
import com.cylevel.zenergy.fragment.SleepFragment;
import com.cylevel.zenergy.utils.CompletionHandler;
import com.cylevel.zenergy.utils.iHomeColorScroller;
import com.cylevel.zenergy.utils.iHomeCommand;
import com.cylevel.zenergy.utils.iHomeGallery;
import com.cylevel.zenergy.utils.iHomeGradientView;
import com.cylevel.zenergy.utils.iHomeUtility;
import com.cylevel.zenergy.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Jobs 9-12: the Home screen in MainActivity, connected to the simulated speaker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest extends ConnectedMainScreen {
    @Test
    public void theSpeakerImageSwitchesTheSpeakerOffAndOn() throws Exception {
        // Tapping the speaker image switches the speaker off. await polls until the content layout
        // is hidden, and the probe then reads state 0.
        view(R.id.speaker_image).performClick();
        AppHarness.await(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.home_content_layout).getVisibility() == View.GONE;
            }
        });
        assertArrayEquals(new byte[]{0}, probe.get(iHomeCommand.GET_SPEAKER_STATE, 0, 0x90));
        assertEquals(View.GONE, view(R.id.bottomBar).getVisibility());

        // While off, each tick asks only for the state; its same reply is no lost sync.
        ShadowAlertDialog.reset();
        // ShadowAlertDialog.reset clears earlier dialogs, so a null latest dialog afterwards shows
        // that no no-sync dialog appeared.
        AppHarness.manager().startPeriodicTimer(60000);
        // Six ticks with identical replies would pass the four-repeat limit that
        // DiscoverConnectSyncTest checks, so a surviving timer shows these replies are not counted
        // while the speaker is off. Each tick runs on its own joined thread, and the sleep leaves
        // time for its reply.
        for (int i = 0; i < 6; i++) {
            Thread tick = new Thread(AppHarness.manager().getSyncTimerTask());
            tick.start();
            tick.join();
            Thread.sleep(150);
        }
        AppHarness.idle(50);
        assertNotNull(AppHarness.manager().getSyncTimer());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second tap switches the speaker back on; the probe reads state 1 and the content and
        // bottom bar return.
        view(R.id.speaker_image).performClick();
        AppHarness.await(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.home_content_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertArrayEquals(new byte[]{1}, probe.get(iHomeCommand.GET_SPEAKER_STATE, 0, 0x90));
        assertEquals(View.VISIBLE, view(R.id.bottomBar).getVisibility());
    }

    @Test
    public void soundItemsTheFmWheelAndTheVolumeBarReachTheSpeaker() throws Exception {
        iHomeGallery gallery = view(R.id.gallery);
        AppHarness.tapItem(gallery, 6);
        assertEquals(6, gallery.getSelectedItemPosition());
        // The description must come from the same index of audio_mode_desc as the tapped position.
        assertEquals(main.getResources().getStringArray(R.array.audio_mode_desc)[6],
                ((TextView) view(R.id.audio_mode_description)).getText().toString());
        assertArrayEquals(new byte[]{4}, probe.get(iHomeCommand.GET_AUDIO_MODE, 0, 0x92));
        assertArrayEquals(new byte[]{3}, probe.get(iHomeCommand.GET_AUDIO_TONE, 0, 0x97));

        View fm = gallery.getChildAt(2);
        // The touch lands at the horizontal centre of the gallery's third child, the FM item,
        // which opens the wheel and sets mode 3.
        AppHarness.touch(gallery, (fm.getLeft() + fm.getRight()) / 2f, 10, 0, 0);
        assertEquals(View.VISIBLE, view(R.id.wheel_layout).getVisibility());
        assertArrayEquals(new byte[]{3}, probe.get(iHomeCommand.GET_AUDIO_MODE, 0, 0x92));
        WheelView wheel = view(R.id.homeFMWheel);
        // Dragging the wheel must move it off its first item, and the speaker then holds that
        // item's frequency.
        AppHarness.touch(wheel, 50, 60, 0, -200);
        int item = wheel.getCurrentItem();
        assertTrue(item > 0);
        String[] frequency = iHomeCommand.fmUsa[item].split("\\.");
        // The expected bytes are the whole MHz and the decimal digit times ten, so 95.1 gives {95,
        // 10}.
        assertArrayEquals(new byte[]{(byte) Integer.parseInt(frequency[0]), (byte) (Integer.parseInt(frequency[1]) * 10)},
                probe.get(iHomeCommand.GET_FM_FREQ, 5, 0x83));

        ((SeekBar) view(R.id.volumeBar)).setProgress(20);
        assertArrayEquals(new byte[]{20}, probe.get(iHomeCommand.GET_VOLUME, 2, 0x83));
    }

    @Test
    public void lightItemsTheColourStripTheGradientAndTheBrightnessBarReachTheSpeaker() throws Exception {
        iHomeGallery lights = view(R.id.bottom_gallery);
        // Light item 4 opens the colour grid and sends mode 15 with red. Item 2 closes the grid
        // and sends mode 2, still with red.
        AppHarness.tapItem(lights, 4);
        assertEquals(View.VISIBLE, view(R.id.home_color_grid_layout).getVisibility());
        assertArrayEquals(new byte[]{15, (byte) 0xFF, 0, 0}, probe.get(iHomeCommand.GET_LIGHT_MODE, 4, 0x81));
        AppHarness.tapItem(lights, 2);
        assertEquals(View.GONE, view(R.id.home_color_grid_layout).getVisibility());
        assertArrayEquals(new byte[]{2, (byte) 0xFF, 0, 0}, probe.get(iHomeCommand.GET_LIGHT_MODE, 4, 0x81));

        AppHarness.tapItem(lights, 4);
        iHomeColorScroller strip = view(R.id.horizontal_grid);
        // The strip is scrolled so the touch at x 100 lands on a colour other than red. The sent
        // bytes then carry mode 15 and that colour's RGB.
        strip.scrollTo(150, 0);
        AppHarness.idle(50);
        AppHarness.touch(strip, 100, 10, 0, 0);
        int picked = Color.parseColor("#" + strip.getColor());
        assertTrue(picked != Color.RED);
        assertArrayEquals(new byte[]{15, (byte) Color.red(picked), (byte) Color.green(picked), (byte) Color.blue(picked)},
                probe.get(iHomeCommand.GET_LIGHT_MODE, 4, 0x81));

        iHomeGradientView gradient = view(R.id.top);
        // A touch two thirds across the gradient picks a colour, and mode 15 plus that colour's
        // RGB must reach the speaker.
        AppHarness.touch(gradient, gradient.getWidth() * 2 / 3f, 10, 0, 0);
        int color = gradient.getSelectedColor();
        assertArrayEquals(new byte[]{15, (byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)},
                probe.get(iHomeCommand.GET_LIGHT_MODE, 4, 0x81));

        ((SeekBar) view(R.id.brightnessBar)).setProgress(40);
        assertArrayEquals(new byte[]{40}, probe.get(iHomeCommand.GET_LIGHT_BRIGHTNESS, 4, 0x83));

        // After a sync pass, a tap on item 2 must still send its mode.
        AppHarness.syncPass();
        AppHarness.tapItem(lights, 2);
        assertEquals(2, probe.get(iHomeCommand.GET_LIGHT_MODE, 4, 0x81)[0]);
    }

    @Test
    public void onTheEuropeanBandTheFmWheelListsAndTunesEuropeanFrequencies() throws Exception {
        // Band 1 puts the simulated speaker on the European list. The probe then writes the sound
        // mode, the tone and a frequency the wheel must show as 95.1.
        SimulatedSpeaker.at(AppHarness.manager().getConnectedDevice().getAddress()).setBand(1);
        probe.send(iHomeCommand.SET_AUDIO_MODE + "03");
        probe.send(iHomeCommand.SET_AUDIO_TONE + "0D");
        probe.send(iHomeCommand.SET_FM_FREQ + "5F0A");
        probe.get(iHomeCommand.GET_FW_VERSION, 0, 0x83);
        AppHarness.syncPass();
        AppHarness.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.manager().getZenergyDevice().getRadioCountry() != null;
            }
        });
        // The pass fills in the radio country on another thread. notifyObservers and idle then
        // update the wheel on the main thread.
        AppHarness.manager().notifyObservers();
        AppHarness.idle(50);
        WheelView wheel = view(R.id.homeFMWheel);
        assertEquals(Arrays.asList(iHomeCommand.fmEurope).indexOf("95.1"), wheel.getCurrentItem());

        // A short drag must land on a European frequency that the USA list lacks, so the wheel is
        // stepping through the European list.
        AppHarness.touch(wheel, 50, 60, 0, -30);
        String tuned = iHomeCommand.fmEurope[wheel.getCurrentItem()];
        assertFalse(Arrays.asList(iHomeCommand.fmUsa).contains(tuned));
        String[] frequency = tuned.split("\\.");
        assertArrayEquals(new byte[]{(byte) Integer.parseInt(frequency[0]), (byte) (Integer.parseInt(frequency[1]) * 10)},
                probe.get(iHomeCommand.GET_FM_FREQ, 5, 0x83));
    }

    @Test
    public void theVersionShowsInADialogAndFirmwareAsksForAUrl() throws Exception {
        AppHarness.syncPass();
        TextView version = view(R.id.firmware_value);
        assertEquals("00.68", version.getText().toString());
        // Tapping the version opens a dialog naming it.
        version.performClick();
        assertEquals("Firmware version is: 00.68", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        view(R.id.firmware_text).performClick();
        AppHarness.idle(50);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel on the URL dialog must start nothing.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHarness.idle(50);
        assertNull(shadowOf(main).getNextStartedActivity());

        view(R.id.firmware_text).performClick();
        AppHarness.idle(50);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle(50);
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(FirmwareUpdateActivity.class.getName(), update.getComponent().getClassName());
        // OK starts FirmwareUpdateActivity with a downloadUrl that ends in .ota.
        assertTrue(update.getStringExtra("downloadUrl").endsWith(".ota"));

        // The back key answers as Cancel does, and each answer comes once.
        final List<Object> answers = new ArrayList<>();
        CompletionHandler record = new CompletionHandler() {
            public void handle(Object response) {
                answers.add(response);
            }
        };
        // Two fresh dialogs share one recording handler: the first is dismissed with back and the
        // second is confirmed. Exactly two answers show that neither dialog answered twice; back
        // gives null and OK gives a text ending in .ota.
        iHomeUtility.textAlertWithCompletion(main, null, null, 0, "OK", record);
        AppHarness.idle(50);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        iHomeUtility.textAlertWithCompletion(main, null, null, 0, "OK", record);
        AppHarness.idle(50);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle(50);
        assertEquals(2, answers.size());
        assertNull(answers.get(0));
        assertTrue(((String) answers.get(1)).endsWith(".ota"));
    }

    @Test
    public void aSyncPassShowsTheSpeakersValuesAndSendsNothingBack() throws Exception {
        // The values are written straight to the speaker, so the screen can only learn them
        // through the sync pass.
        probe.send(iHomeCommand.SET_VOLUME + "0C");
        probe.send(iHomeCommand.SET_AUDIO_MODE + "03");
        probe.send(iHomeCommand.SET_AUDIO_TONE + "0D");
        probe.send(iHomeCommand.SET_FM_FREQ + "5F0A");
        probe.send(iHomeCommand.SET_LIGHT_MODE + "0600FF00");
        probe.send(iHomeCommand.SET_LIGHT_BRIGHTNESS + "2D");
        probe.get(iHomeCommand.GET_FW_VERSION, 0, 0x83);

        AppHarness.syncPass();
        AppHarness.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.manager().getZenergyDevice().getRadioFrequency() != null;
            }
        });
        AppHarness.manager().notifyObservers();
        AppHarness.idle(50);
        assertEquals("00.68", ((TextView) view(R.id.firmware_value)).getText().toString());
        // The time label must show the holder's time string unchanged.
        assertEquals(AppHarness.manager().getZenergyDevice().getTime(), ((TextView) view(R.id.time_value)).getText().toString());
        assertEquals(12, ((SeekBar) view(R.id.volumeBar)).getProgress());
        assertEquals(45, ((SeekBar) view(R.id.brightnessBar)).getProgress());
        // Sound position 2 with the wheel visible means the FM item was selected from the mode
        // written to the speaker.
        assertEquals(2, ((iHomeGallery) view(R.id.gallery)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, view(R.id.wheel_layout).getVisibility());
        WheelView wheel = view(R.id.homeFMWheel);
        assertEquals("95.1", iHomeCommand.fmUsa[wheel.getCurrentItem()]);
        assertEquals(6, ((iHomeGallery) view(R.id.bottom_gallery)).getSelectedItemPosition());
        // The gradient's selected colour is the green carried by the light mode written to the
        // speaker.
        assertEquals(Color.GREEN, ((iHomeGradientView) view(R.id.top)).getSelectedColor());

        // New values go straight to the speaker, and observers are notified without a sync pass,
        // so the screen still shows the holder's old values. The sleep gives any send time to
        // land; the speaker keeping 7 and mode 1 shows that the refresh wrote nothing back.
        probe.send(iHomeCommand.SET_VOLUME + "07");
        probe.send(iHomeCommand.SET_LIGHT_MODE + "0100FF00");
        probe.get(iHomeCommand.GET_FW_VERSION, 0, 0x83);
        AppHarness.manager().notifyObservers();
        AppHarness.idle(50);
        Thread.sleep(300);
        assertArrayEquals(new byte[]{7}, probe.get(iHomeCommand.GET_VOLUME, 2, 0x83));
        assertArrayEquals(new byte[]{1, 0, (byte) 0xFF, 0}, probe.get(iHomeCommand.GET_LIGHT_MODE, 4, 0x81));

        // Each notification from the sync thread shows its values, one after another.
        for (String firmware : new String[]{"01.01", "01.02", "01.03"}) {
            // The idle between the notifying thread and the check is what lets the update posted
            // from that thread run.
            AppHarness.manager().getZenergyDevice().setFirmware(firmware);
            Thread tick = new Thread(new Runnable() {
                public void run() {
                    AppHarness.manager().notifyObservers();
                }
            });
            tick.start();
            tick.join();
            AppHarness.idle(50);
            assertEquals(firmware, ((TextView) view(R.id.firmware_value)).getText().toString());
        }
    }

    @Test
    public void aSyncTickDuringATabSwitchLeavesTheNewScreenShowing() throws Exception {
        // The tab switch happens first. One thread then fires a data notification, a speaker-state
        // notification and noSync. After idling, the sleep fragment and its switch must still be
        // shown.
        view(R.id.tab_sleep).performClick();
        Thread tick = new Thread(new Runnable() {
            public void run() {
                AppHarness.manager().notifyObservers();
                AppHarness.manager().notifyObserverForSpeakerState();
                AppHarness.manager().noSync();
            }
        });
        tick.start();
        tick.join();
        AppHarness.idle(50);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SleepFragment);
        assertTrue(view(R.id.sleep_switch).isShown());
    }
}
