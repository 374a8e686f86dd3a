/*
 * Updates a connected device's firmware over the air. onCreate gets a device connector, attaches
 * listeners and, after 500 ms, connects to the device that IBluetoothManager reports as connected.
 * On connection, createBluzManager builds the manager, wires custom data into the OTA updater,
 * loads the partition config and asks the device for its firmware version. A successful version
 * check picks the image source: a non-empty local file, a download, or a bundled asset.
 * startUpdate then checks version and module number before streaming the image. The updater sends
 * its outgoing packets through onSend, and replies reach it through the manager's custom-data
 * listener. finish or onDestroy releases the updater, the manager and the connector.
 */
package com.cylevel.zenergy.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnCheckFirmwareListener;
import com.actions.ibluz.ota.updater.OnSendOtaDataListener;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ibluz.ota.updater.UpdatePartConfig;
import com.cylevel.zenergy.R;
import com.cylevel.zenergy.manager.IBluetoothManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FirmwareUpdateActivity extends Activity implements OnSendOtaDataListener {
    private static final String TAG = FirmwareUpdateActivity.class.getSimpleName();
    /**
     * retry allows this many reconnect attempts; once it is reached the counter resets and retry
     * returns false.
     */
    private static final int MAX_RETRY_TIMES = 5;
    /**
     * Default image name. onCreate replaces it with the last path segment of downloadUrl when one
     * is passed. localPath, the asset copy and the download destination all use this name, so they
     * point at the same file.
     */
    private String fileName = "IBT297_V077.OTA";
    private String downloadUrl;
    /**
     * Set by enqueue. The completion receiver ignores any broadcast whose download id differs.
     */
    private long downloadId;
    private OTAUpdater otaUpdater;
    private UpdatePartConfig mUpdatePartConfig;
    private BluzManager mBluzManager;
    private IBluzDevice mBluzConnector;
    /**
     * Counts retries across connection-state callbacks. It is reset only when the limit is
     * reached.
     */
    private int mConnectRetryTimes;
    private TextView textViewStatus;
    /**
     * Filled with the device's version and module number by the firmware check, and compared
     * against the image in startUpdate. It stays empty until the check succeeds.
     */
    private String mMachineVersionName = "";
    private String mMachineModuleNum = "";

    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
        @Override
        public void onFound(BluetoothDevice device) {
        }

        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDiscoveryFinished() {
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int newState) {
            if (device != null) {
                Log.i(TAG, "onConnectionStateChanged:" + newState + "@" + device.getName());
                if (newState == 4) {
                    if (!retry(device)) {
                        Log.d(TAG, "Fail to connect. Please Retry");
                    }
                } else if (newState == 14) {
                    if (!retry(device)) {
                        Log.d(TAG, "Fail to connect for data. Please check your device");
                    }
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {

        @Override
        public void onConnected(BluetoothDevice device) {
            Log.i(TAG, "onConnected");
            // Connecting starts the whole chain: manager, then updater, then config, then version
            // check, then update.
            createBluzManager();
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            Log.i(TAG, "onDisconnected");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.firmware_update_activity);


        textViewStatus = (TextView) findViewById(R.id.textViewStatus);
        downloadUrl = getIntent().getStringExtra("downloadUrl");
        // Takes the text after the last "/", so ".../fw/A.OTA" gives "A.OTA". With no slash,
        // lastIndexOf returns -1 and the whole string is kept.
        if (downloadUrl != null)
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

        mBluzConnector = getBluzConnector();
        if (mBluzConnector == null) {
            Log.d(TAG, "NotSupport");
        } else {
            mBluzConnector.setOnConnectionListener(mOnConnectionListener);
            mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
        }

        // Waits 500 ms on the main thread before connecting. The connector's listeners are already
        // set at that point, so onConnected is not missed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice device = IBluetoothManager.getInstance(getApplicationContext()).getConnectedDevice();
                if (mBluzConnector != null)
                    mBluzConnector.connect(device);
            }
        }, 500);

    }

    /**
     * Reuses a local image if it exists and is non-empty. Otherwise, with a download URL the
     * update starts from the download-complete receiver. Without one, the bundled asset is copied
     * and the update starts at once.
     */
    private void startUpdateFirmware() {

        File file = new File(localPath());
        if (file.exists() && file.length() > 0) {
            startUpdate();
        } else {
            updateStatus("Downloading firmware ...");

            if (downloadUrl != null) {
                downloadFile();
            } else {
                copyFromAssets();
                startUpdate();
            }
        }
    }

    /**
     * Copies "ota/" + fileName from the assets to localPath. An IOException is only printed, and
     * startUpdate still runs afterwards.
     */
    private void copyFromAssets() {
        try {
            InputStream in = getAssets().open("ota/" + fileName);
            OutputStream out = new FileOutputStream(new File(localPath()));
            copyFile(in, out);
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * App-specific external Downloads folder. It is the same location that
     * setDestinationInExternalFilesDir uses for the download.
     */
    private String localPath() {
        return new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).getAbsolutePath();
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Reads 1 KB at a time until read returns -1, and writes only the `read` bytes each time,
        // so the last partial chunk is not padded. The caller closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    //ota updater
    public void initOtaUpdater() {
        Log.i(TAG, "initOtaUpdater");
        if (otaUpdater == null) {
            Log.i(TAG, "getOtaUpdater: new one");
            otaUpdater = new OTAUpdater(this, this);
            mBluzManager.setOnCustomDataListener(new BluzManagerData.OnCustomDataListener() {
                @Override
                public void onReady(byte[] data) {
                    otaUpdater.onReceive(data);
                }
            });
        }
    }

    private void initFilePartConfig() {
        try {
            // Parses the partition layout from the OTA.xml asset. On any failure mUpdatePartConfig
            // stays as it was and is passed to the builder unchanged.
            InputStream inputStream = getAssets().open("OTA.xml");
            mUpdatePartConfig = new UpdatePartConfig(inputStream);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadFile() {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // The receiver is registered before enqueue, so a quick completion is still caught once
        // downloadId is set.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this activity's own download starts the update, once.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                unregisterReceiver(this);
                startUpdate();
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        Uri download_Uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(download_Uri);
        // Allows Wi-Fi and mobile data but not roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle("Example Audio");
        request.setDescription("Downloading Firmware update");
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Asynchronous. On success it records the device's version and module number, then picks the
     * image source. On error nothing happens, so the update never starts.
     */
    private void checkFWVersion() {
        if (otaUpdater != null) {
            otaUpdater.getFirmWareVersion(new OnCheckFirmwareListener() {
                @Override
                public void onCheckFWVersionSuccess(String versionName, String moduleNum) {
                    mMachineVersionName = versionName;
                    mMachineModuleNum = moduleNum;
                    startUpdateFirmware();
                    Log.d(TAG, "mMachineVersionName: " + mMachineVersionName + " mMachineModuleNum: " + mMachineModuleNum);
                }

                @Override
                public void onCheckFWVersionError(int errorCode) {

                }
            });
        }
    }
    /**
     * Any exception, including the two checks below, is shown as the status and the updater is
     * suspended.
     */
    private void startUpdate() {

        updateStatus("Update in progress ...");
        Update.Builder builder = new Update.Builder();

        try {
            builder.addFirmware(localPath());

            builder.listener(new OnUpdateListener() {
                @Override
                public void onUpdateComplete() {
                    updateStatus("Completed.");
                    otaUpdater.confirmUpdateAndReboot();

                    File file = new File(localPath());
                    file.delete();

                    reboot();
                }

                @Override
                public void onUpdateProgress(int currentProgress, int maxProgress) {
                    Log.d(TAG, "currentProgress: " + currentProgress + " maxProgress: " + maxProgress);

                    // For example, 37 of 200 shows "Progress: 18.5%".
                    updateStatus(String.format("Progress: %.1f%%", currentProgress * 100.0 / maxProgress));
                }

                @Override
                public void onUpdateError(int errorCode) {
                    updateStatus(String.format("Error: %d", errorCode));

                }
            });

            builder.partConfig(mUpdatePartConfig);

            Update update = builder.build();

            String mFileVersion = update.getFileVersion();
            String mFileModuleNum = update.getModuleNum();
            // Refuses to flash an image whose version equals the device's reported version.
            if (mFileVersion.equals(mMachineVersionName)) {
                throw new IllegalArgumentException("Can not update machine using the same version of firmware");
            }

            // The image's module number must equal the device's, unless the image's module number
            // is that fixed literal.
            if (!(mFileModuleNum.equals(mMachineModuleNum)) && !mFileModuleNum.equals("普通分区")) {
                Log.d(TAG, "mFileModuleNum: " + mFileModuleNum + " mMachineModuleNum: " + mMachineModuleNum);
                throw new IllegalArgumentException("Can not update machine using firmware with different module num.");
            }

            otaUpdater.startUpdate(update);

        } catch (Exception e) {
            updateStatus(e.getMessage());
            otaUpdater.suspendUpdate();
        }
    }

    /**
     * Only shows a button. Pressing it opens SplashActivity and finishes, which releases all
     * Bluetooth resources.
     */
    private void reboot() {
        final Button button = (Button) findViewById(R.id.buttonReboot);
        button.setVisibility(View.VISIBLE);
        button.setText("Restart");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus("Restarting...");
                button.setVisibility(View.INVISIBLE);

                startActivity(new Intent(FirmwareUpdateActivity.this, SplashActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onSend(byte[] bytes) {
        Log.i(TAG, "onSend " + byte2HexStr(bytes, bytes.length));
        if (mBluzManager != null) {
            mBluzManager.sendCustomData(bytes);
        }
    }

    /**
     * Callbacks may arrive off the main thread, so the text change is posted to the UI thread.
     */
    private void updateStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewStatus.setText(status);
            }
        });
    }

    /**
     * Formats only the first `length` bytes, in the same "0A FF" style as the status logs.
     */
    public String byte2HexStr(byte[] data, final int length) {
        char[] mChars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < length; n++) {
            sb.append(mChars[(data[n] & 0xFF) >> 4]);
            sb.append(mChars[data[n] & 0x0F]);
            sb.append(' ');
        }
        return sb.toString().trim().toUpperCase(Locale.US);
    }

    /**
     * On two specific device models it disconnects instead and still returns true. Elsewhere it
     * retries up to MAX_RETRY_TIMES. When the limit is hit it resets the counter and returns
     * false.
     */
    private boolean retry(BluetoothDevice device) {
        boolean result = true;
        if (Build.MODEL.contains("Lenovo S939") || Build.MODEL.contains("Lenovo S898t+")) {
            mBluzConnector.disconnect(device);
        } else if (mConnectRetryTimes < MAX_RETRY_TIMES) {
            Log.i(TAG, "retry:" + mConnectRetryTimes);
            mBluzConnector.retry(device);
            mConnectRetryTimes++;
        } else {
            mConnectRetryTimes = 0;
            result = false;
        }
        return result;
    }

    /**
     * The order matters. The manager must exist before initOtaUpdater attaches a listener to it.
     * The part config must be loaded before checkFWVersion, whose success leads into startUpdate.
     */
    private void createBluzManager() {
        if (mBluzConnector == null) {
            mBluzManager = null;
        } else {
            mBluzManager = new BluzManager(this, mBluzConnector, new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                }
            });

            initOtaUpdater();
            initFilePartConfig();
            checkFWVersion();
        }
    }

    //*******************************  release  ***********************************//
    @Override
    public void finish() {
        // Releasing here covers a normal exit. onDestroy skips its own release when isFinishing is
        // true, so the release does not happen twice.
        super.finish();
        Log.v(TAG, "finish");
        releaseAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        // Covers destruction without finish, such as a configuration change.
        if (!isFinishing()) {
            Log.i(TAG, "not isFinishing");
            releaseAll();
        }
    }

    /**
     * Releases the updater first, then the manager it talks through, then the connector under
     * both.
     */
    private void releaseAll() {
        releaseOta();
        releaseManager();
        releaseDevice();
    }

    private void releaseDevice() {
        Log.i(TAG, "releaseDevice: ");
        if (mBluzConnector != null) {
            mBluzConnector.setOnConnectionListener(null);
            mBluzConnector.release();
            mBluzConnector = null;
        }
    }

    private void releaseOta() {
        Log.i(TAG, "releaseOta");
        if (otaUpdater != null) {
            otaUpdater.release();
            otaUpdater = null;
        }
    }

    private void releaseManager() {
        Log.i(TAG, "releaseManager: ");
        if (mBluzManager != null) {
            mBluzManager.setOnGlobalUIChangedListener(null);
            mBluzManager.release();
            mBluzManager = null;
        }
    }

    public IBluzDevice getBluzConnector() {
        if (mBluzConnector == null) {
            // Created lazily. The factory may return null, and onCreate then logs that the device
            // is not supported.
            mBluzConnector = BluzDeviceFactory.getDevice(this);
        }
        return mBluzConnector;
    }
}
