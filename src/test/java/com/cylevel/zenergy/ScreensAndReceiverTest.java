/*
 * Checks the learn-more and science web pages, the Bluetooth-off dialog on the discovery screen,
 * and what a screen starts when the adapter comes back on. It also checks the main screen with and
 * without a connected speaker, its bottom tabs, and the manifest receiver for found and connected
 * devices. Each test starts from AppHarness.freshApp and builds its activities with Robolectric.
 * next checks which activity a screen started and returns that intent, so the test can build the
 * started activity from it. Adapter state is changed on the default adapter and announced with
 * ACTION_STATE_CHANGED broadcasts, as stateOn does.
 */
package com.cylevel.zenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.cylevel.zenergy.activity.DiscoverActivity;
import com.cylevel.zenergy.activity.MainActivity;
import com.cylevel.zenergy.activity.WebViewActivity;
import com.cylevel.zenergy.activity.ZenergyScienceActivity;
import com.cylevel.zenergy.fragment.AlarmFragment;
import com.cylevel.zenergy.fragment.HomeFragment;
import com.cylevel.zenergy.fragment.NapFragment;
import com.cylevel.zenergy.fragment.SleepFragment;
import com.cylevel.zenergy.receiver.MyGattReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 4-7 and 18: learn more, the science page, Bluetooth off, the main screen's tabs and the
 * Bluetooth receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensAndReceiverTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.freshApp();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity takes the next queued start off the shadow's queue, so each call
        // checks a different start. With none queued, the null intent makes getComponent throw and
        // the test fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void learnMoreOpensTheLearnMorePage() {
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        discover.findViewById(R.id.learn_button).performClick();
        // The web screen is built from the learn button's intent and must load the URL in
        // R.string.learnmore_url.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, next(discover, WebViewActivity.class)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        assertEquals(web.getString(R.string.learnmore_url), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void theDrawerOpensTheSciencePageWithItsImage() throws Exception {
        MainActivity main = AppHarness.connected("iHome iZBT10").get();
        main.findViewById(R.id.drawer_science).performClick();
        Activity science = Robolectric.buildActivity(ZenergyScienceActivity.class, next(main, ZenergyScienceActivity.class))
                .setup().get();
        WebView view = (WebView) science.findViewById(R.id.science_info_view);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("file:///android_asset/zenergy_science.png"));
        science.getAssets().open("zenergy_science.png").close();
    }

    @Test
    public void withBluetoothOffTheDialogLeadsToSettingsOrClosesTheScreen() {
        // The adapter is off before the discovery screen is created, so its Bluetooth dialog is
        // the latest dialog once setup returns.
        BluetoothAdapter.getDefaultAdapter().disable();
        ActivityController<DiscoverActivity> first = Robolectric.buildActivity(DiscoverActivity.class).setup();
        DiscoverActivity discover = first.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(discover.getString(R.string.dialog_bt_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle(50);
        // The positive button's start is checked by its action, the system Bluetooth settings.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(discover).getNextStartedActivity().getAction());

        ActivityController<DiscoverActivity> second = Robolectric.buildActivity(DiscoverActivity.class).setup();
        DiscoverActivity other = second.get();
        // A second discovery screen gets its own dialog, and declining it finishes that screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHarness.idle(50);
        assertTrue(other.isFinishing());

        // Screens that are gone no longer prompt when the adapter reports off.
        first.pause().stop().destroy();
        second.pause().stop().destroy();
        // Dialogs are cleared so the final null check sees only what the STATE_OFF broadcast might
        // open.
        ShadowAlertDialog.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppHarness.idle(50);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theMainScreenOpensWithNoSpeakerConnected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle(50);
        // With no connected speaker, the speaker image is GONE and the empty padding is VISIBLE.
        assertEquals(View.GONE, main.findViewById(R.id.speaker_image).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_padding).getVisibility());
    }

    @Test
    public void bluetoothTurningOnLeadsToDiscoveryOrToTheMainScreen() throws Exception {
        BluetoothAdapter.getDefaultAdapter().disable();
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Turning the adapter on dismisses the off dialog, starts a new DiscoverActivity and
        // finishes the current one.
        stateOn();
        assertFalse(dialog.isShowing());
        next(discover, DiscoverActivity.class);
        assertTrue(discover.isFinishing());

        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity main = AppHarness.connected("iHome iZBT10").get();
        BluetoothAdapter.getDefaultAdapter().disable();
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_OFF));
        AppHarness.idle(50);
        // With a speaker connected, the same off-then-on sequence starts MainActivity instead of
        // discovery.
        stateOn();
        next(main, MainActivity.class);
    }

    private static void stateOn() {
        // The adapter is enabled before the broadcast, so its state matches STATE_ON when the
        // broadcast is handled.
        BluetoothAdapter.getDefaultAdapter().enable();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppHarness.idle(50);
    }

    @Test
    public void theBottomBarShowsEachScreenInTurn() throws Exception {
        MainActivity main = AppHarness.connected("iHome iZBT10").get();
        AppHarness.manager().stopPeriodicTimer();
        Thread.sleep(300);
        AppHarness.idle(50);
        // tabs, screens and content are parallel arrays: tab i must put screens[i] in
        // content_frame with content[i] on screen. For example, tab_nap at index 1 shows
        // NapFragment with nap_save_button. Home comes last, so the loop also returns from Alarm
        // to Home.
        int[] tabs = {R.id.tab_sleep, R.id.tab_nap, R.id.tab_alarm, R.id.tab_home};
        Class<?>[] screens = {SleepFragment.class, NapFragment.class, AlarmFragment.class, HomeFragment.class};
        int[] content = {R.id.sleep_save_button, R.id.nap_save_button, R.id.alarm_save_button, R.id.home_content_layout};
        // Before any tab is clicked, the main screen shows HomeFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppHarness.idle(50);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[i], shown.getClass());
            // isShown needs the view and all its ancestors visible and attached, so a view in a
            // hidden fragment fails here.
            assertTrue(shown.getView().findViewById(content[i]).isShown());
        }
    }

    @Test
    public void theReceiverIsRegisteredAndLogsFoundAndConnectedDevices() {
        List<String> receivers = new ArrayList<>();
        for (String action : new String[]{BluetoothDevice.ACTION_FOUND, BluetoothDevice.ACTION_ACL_CONNECTED}) {
            // Takes the first receiver the package manager resolves for each action. An action
            // with no receiver fails the test at get(0).
            receivers.add(RuntimeEnvironment.getApplication().getPackageManager()
                    .queryBroadcastReceivers(new Intent(action), 0).get(0).activityInfo.name);
        }
        assertEquals(MyGattReceiver.class.getName(), receivers.get(0));
        assertEquals(MyGattReceiver.class.getName(), receivers.get(1));

        BluetoothDevice device = AppHarness.device("iHome iZBT10");
        // The found intent carries the device and a UUID string extra; the connected intent
        // carries only the device.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_UUID, "0000110b"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AppHarness.idle(50);
        List<String> lines = new ArrayList<>();
        // Collects the messages logged under the tag Zenergy. lines.toString() is passed as the
        // assertion message, so every logged line shows when an expected one is missing.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Zenergy")) {
            lines.add(item.msg);
        }
        assertTrue(lines.toString(), lines.contains("MyGattReceiver:: uuid 1 1 1 1 1 0000110b"));
        // The expected connected line ends with the extra key, the device's toString and its class
        // name in parentheses.
        assertTrue(lines.toString(), lines.contains("MyGattReceiver:: uuid 1 3 1 3 1 3 " + BluetoothDevice.EXTRA_DEVICE + " "
                + device + " (" + BluetoothDevice.class.getName() + ")"));
    }
}
