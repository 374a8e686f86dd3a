package com.cylevel.zenergy.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.cylevel.zenergy.R;
import com.cylevel.zenergy.manager.IBluetoothManager;

/**
 * Base for screens that need Bluetooth. While in the foreground it runs the manager's periodic
 * timer and prompts the user whenever the adapter is off.
 */
public class ZenergyBaseActivity extends AppCompatActivity {
    //AlertDialog to handle the Bluetooth On and Off
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getIBluetoothManager().startPeriodicTimer();

        if (!isBluetoothAvailable()) {
            displayBluetoothDialog();
        }

        /*
         * Registers for Broadcast and handles the ON and OFF action for Bluetooth.
         */
        try {
            // The receiver is registered on every resume and unregistered in onDestroy. Any
            // IllegalArgumentException from registration is ignored so that resume still completes.
            final IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);

        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Returns false both when the device has no adapter (getDefaultAdapter() returns null) and
     * when the adapter is disabled.
     */
    public static boolean isBluetoothAvailable() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        IBluetoothManager.getInstance(getApplicationContext()).stopPeriodicTimer();
        // Device data is saved as JSON under DEVICE_DATA on every pause. commit() writes
        // synchronously, so it is stored before the method returns.
        SharedPreferences pref = getSharedPreferences(IBluetoothManager.ZENERGY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(IBluetoothManager.DEVICE_DATA, getIBluetoothManager().devicetoJson());
        edit.commit();
        getIBluetoothManager().stopPeriodicTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered while resumed; a destroyed screen no longer reacts to the adapter.
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private IBluetoothManager getIBluetoothManager() {
        return IBluetoothManager.getInstance(getApplicationContext());
    }

    /**
     * BroadcastReceiver to handle the Bluetooth On and Off event
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            //check whether Bluetooth is ON or OFF
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which falls through to the default branch and is
                // ignored, as are the TURNING_ON and TURNING_OFF states.
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);

                //Check the new Bluetooth state.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // A new dialog is built on each STATE_OFF, replacing and dismissing the
                        // one kept in alertDialog.
                        displayBluetoothDialog();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        alertDialog.dismiss();
                        // When Bluetooth comes back on, the flow restarts at DiscoverActivity if
                        // no device is connected, otherwise at MainActivity. This activity
                        // finishes in both cases.
                        if (IBluetoothManager.getInstance(getApplicationContext()).getiHomeDevice().getConnectedDevice() == null) {
                            Intent i = new Intent(ZenergyBaseActivity.this, DiscoverActivity.class);
                            ZenergyBaseActivity.this.startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(ZenergyBaseActivity.this, MainActivity.class);
                            ZenergyBaseActivity.this.startActivity(i);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Method to handle the UI, when Bluetooth is required to be turned On.
     */
    public void displayBluetoothDialog() {
        // The dialog cannot be cancelled, so the user must either open Bluetooth settings or close
        // this activity. An earlier prompt is dismissed, so only one shows.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog.Builder(ZenergyBaseActivity.this).setTitle(
                getString(R.string.dialog_bt_title))
                .setIcon(R.drawable.zenergyappicon)
                .setCancelable(false)
                .setMessage(
                        getString(R.string.dialog_bt_message))
                .setPositiveButton(getString(R.string.dialog_bt_positive_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent settingsIntent = new Intent(
                                        Settings.ACTION_BLUETOOTH_SETTINGS);
                                ZenergyBaseActivity.this.startActivity(settingsIntent);
                                // Registers for Broadcast and handles the ON and OFF action
                                // for Bluetooth.
                                final IntentFilter filter = new IntentFilter(
                                        BluetoothAdapter.ACTION_STATE_CHANGED);
                                // Listens for the adapter turning on while the user is in the
                                // settings screen.
                                registerReceiver(bluetoothStateReceiver, filter);
                            }
                        }).setNegativeButton(getString(R.string.dialog_bt_negative_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
