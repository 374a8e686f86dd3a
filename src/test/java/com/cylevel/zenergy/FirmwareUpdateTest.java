/*
 * Runs FirmwareUpdateActivity against a connected simulated speaker, with the periodic sync
 * stopped and a SpeakerProbe reading the speaker's firmware version. The test writes the firmware
 * files itself: a header line with the simulator's magic, a version and a module name, then
 * padding. A download is played by finding the request DownloadManager received, writing the file
 * to its destination and sending the completion broadcast. The tests cover a downloaded update
 * followed by a restart to the splash, the default used when no URL is given, reuse of a file
 * already downloaded, and refusal of the same version or another module.
 */
package com.cylevel.zenergy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actions.ibluz.factory.SimulatedSpeaker;
import com.actions.ihome.SpeakerProbe;
import com.cylevel.zenergy.activity.FirmwareUpdateActivity;
import com.cylevel.zenergy.activity.SplashActivity;
import com.cylevel.zenergy.utils.iHomeCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 13: FirmwareUpdateActivity, opened as Home's firmware dialog opens it, on the simulated
 * speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Reads the speaker at the connected address; it is opened in setUp and closed in tearDown.
     */
    private SpeakerProbe probe;
    /**
     * Holds every status text the screen passes through, in order, because the final text alone
     * hides the steps before it.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHarness.freshApp();
        AppHarness.connected("iHome iZBT10");
        // Stopping the timer means no periodic sync runs during the update.
        AppHarness.manager().stopPeriodicTimer();
        probe = new SpeakerProbe(AppHarness.manager().getConnectedDevice().getAddress());
    }

    @After
    public void tearDown() {
        probe.close();
    }

    private static void writeFirmware(File file, String version, String module) throws Exception {
        // Creates the downloads folder if needed. The 3000 zero bytes after the header give the
        // file a body.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write((SimulatedSpeaker.FIRMWARE_MAGIC + " " + version + " " + module + "\n").getBytes(StandardCharsets.UTF_8));
        out.write(new byte[3000]);
        out.close();
    }

    private static File downloads(String name) {
        // This is the app's external downloads folder, where a file placed ahead of time is picked
        // up without a download.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** Opens the update screen and lets it connect and check the speaker (500 ms later). */
    private Activity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class);
        if (url != null) intent.putExtra("downloadUrl", url);
        ActivityController<FirmwareUpdateActivity> controller = Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).create();
        ((TextView) controller.get().findViewById(R.id.textViewStatus)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { statuses.add(s.toString()); }
        });
        controller.start().resume().visible();
        // 600 ms covers the 500 ms delay before the screen connects and checks the speaker.
        AppHarness.idle(600);
        return controller.get();
    }

    /** Plays the DownloadManager: the file goes where the request says, then the broadcast. */
    private void completeDownload(String version, String module) throws Exception {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = 0;
        // Download ids are scanned upward from 0 to the first one with a request, stopping at 100.
        while (shadowOf(manager).getRequest(id) == null && id < 100) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        // The file goes to the path the app asked for. The broadcast then carries the same id, so
        // the app can match it to its request.
        writeFirmware(new File(request.getDestination().getPath()), version, module);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHarness.idle(50);
    }

    private String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textViewStatus)).getText().toString();
    }

    private byte[] speakerVersion() throws Exception {
        // Returns two bytes, the parts of the version on either side of the dot, e.g. {0, 80}
        // after installing 0.80.
        return probe.get(iHomeCommand.GET_FW_VERSION, 0, 0x83);
    }

    @Test
    public void aDownloadedFirmwareUpdatesTheSpeakerAndRestartLeadsToTheSplash() throws Exception {
        Activity activity = open("http://firmware.example/ota/IBT297_V080.OTA");
        assertEquals("Downloading firmware ...", status(activity));
        // After the broadcast the update runs through. The intermediate statuses are checked in
        // the recorded list, and the final one on screen.
        completeDownload("0.80", "IBT297");

        assertTrue(statuses.toString(), statuses.contains("Update in progress ..."));
        assertTrue(statuses.toString(), statuses.contains("Progress: 100.0%"));
        assertEquals("Completed.", status(activity));
        Button restart = (Button) activity.findViewById(R.id.buttonReboot);
        assertEquals(View.VISIBLE, restart.getVisibility());
        assertEquals("Restart", restart.getText().toString());
        assertArrayEquals(new byte[]{0, 80}, speakerVersion());
        restart.performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new sync pass reads the version back with two digits per part, so 0.80 becomes 00.80.
        AppHarness.syncPass();
        assertEquals("00.80", AppHarness.manager().getZenergyDevice().getFirmware());
    }

    @Test
    public void withoutAUrlTheDefaultFirmwareComesFromTheAssets() throws Exception {
        // With no URL nothing is downloaded, and the update finishes during open, leaving version
        // 0.77 on the speaker.
        Activity activity = open(null);
        assertEquals("Completed.", status(activity));
        assertArrayEquals(new byte[]{0, 77}, speakerVersion());
    }

    @Test
    public void aFileAlreadyDownloadedIsUsedAtOnce() throws Exception {
        // The file carries the URL's last path segment as its name, so the screen uses it at once
        // and DownloadManager gets no request.
        writeFirmware(downloads("IBT297_V079.OTA"), "0.79", "IBT297");
        Activity activity = open("http://firmware.example/ota/IBT297_V079.OTA");
        assertEquals("Completed.", status(activity));
        assertTrue(shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 0);
        assertArrayEquals(new byte[]{0, 79}, speakerVersion());
    }

    @Test
    public void theSameVersionOrAnotherModuleIsRefused() throws Exception {
        // 0.68 matches the speaker's current version, so the update is refused and no restart
        // button appears.
        Activity same = open("http://firmware.example/ota/IBT297_V068.OTA");
        completeDownload("0.68", "IBT297");
        assertEquals("Can not update machine using the same version of firmware", status(same));
        assertNotEquals(View.VISIBLE, same.findViewById(R.id.buttonReboot).getVisibility());
        // The first screen is finished before a second one opens on the same speaker.
        same.finish();

        writeFirmware(downloads("OTHER_V090.OTA"), "0.90", "OTHER");
        Activity other = open("http://firmware.example/ota/OTHER_V090.OTA");
        assertEquals("Can not update machine using firmware with different module num.", status(other));
        // After both refusals the speaker still reports 0.68.
        assertArrayEquals(new byte[]{0, 68}, speakerVersion());
    }
}
