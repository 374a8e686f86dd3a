/*
 * Broadcast receiver that only logs and never changes state. It logs every incoming action. For a
 * device-found broadcast it also logs the UUID extra, and for an ACL-connected broadcast it logs
 * each extra's key, value and runtime class. Other actions get only the action line.
 */
package com.cylevel.zenergy.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylevel.zenergy.utils.Logger;

public class MyGattReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("MyGattReceiver","intent action "+intent.getAction());
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            // getStringExtra returns null when the extra is absent, and string concatenation then
            // logs the text "null".
            String uuid = intent.getStringExtra(BluetoothDevice.EXTRA_UUID);
            Logger.i("MyGattReceiver","uuid 1 1 1 1 1 "+uuid);
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            Logger.i("MyGattReceiver","uuid 1 2 1 2 1 2 "+intent.getExtras());

            for (String key : intent.getExtras().keySet())
            {
                Object value = intent.getExtras().get(key);
                Logger.i("MyGattReceiver","uuid 1 3 1 3 1 3 "+String.format("%s %s (%s)", key,
                        value.toString(), value.getClass().getName()));
            }
        }


    }

}
