/*
 * Start screen that runs device discovery and lets the user pick a device to connect to. The
 * discover button shows a progress indicator and asks IBluetoothManager to search, passing this
 * activity as the IDeviceNotifier. Results come back through deviceFoundSuccess or
 * deviceFoundError, which switch between the empty layout and the list layout. Tapping a listed
 * device starts a connection by address. deviceConnected then opens MainActivity and closes this
 * screen.
 */
package com.cylevel.zenergy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.zenergy.R;
import com.cylevel.zenergy.holder.LeDevice;
import com.cylevel.zenergy.manager.IBluetoothManager;
import com.cylevel.zenergy.utils.IDeviceNotifier;
import com.cylevel.zenergy.utils.Logger;
import com.cylevel.zenergy.utils.iHomeUtility;
import com.squareup.picasso.Picasso;

import java.util.HashSet;

public class DiscoverActivity extends ZenergyBaseActivity implements IDeviceNotifier {

    private ListView device_list;
    Context context;
    /**
     * Owns the progress indicator shown while a discovery or connection is running. Each result
     * callback hides it.
     */
    private iHomeUtility utility;
    private TextView app_version;
    /**
     * The first layout is the initial and no-result view. The second holds the device list. The
     * callbacks always show one and hide the other.
     */
    private RelativeLayout discovery_first_layout,discovery_second_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        utility = new iHomeUtility();

        discovery_first_layout = (RelativeLayout)findViewById(R.id.discovery_first_layout);
        discovery_second_layout = (RelativeLayout)findViewById(R.id.discovery_second_layout);
        device_list = (ListView)findViewById(R.id.device_list);
        app_version = (TextView)findViewById(R.id.app_version);

        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Appends the package's version name to whatever text the label already has.
        app_version.setText(app_version.getText()+pInfo.versionName);
        final ImageView bgImage = (ImageView) findViewById(R.id.imgBg);
        Picasso.with(getApplicationContext()).load(R.drawable.defaultbg).resize(500,500).into(bgImage);

        Button discover_button = (Button)findViewById(R.id.discover_button);
        // Clears the button's text transformation so the label shows in the case given in
        // resources.
        discover_button.setTransformationMethod(null);
        discover_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utility.showProgress(DiscoverActivity.this);
                // Runs asynchronously and reports back through this activity's IDeviceNotifier
                // methods.
                IBluetoothManager.getInstance(getApplicationContext()).doZenergyDiscovery(DiscoverActivity.this);
            }
        });

        Button learn_button = (Button)findViewById(R.id.learn_button);
        learn_button.setTransformationMethod(null);
        learn_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(DiscoverActivity.this,WebViewActivity.class);
                // WebViewActivity reads the address to open from the "weburl" extra.
                webIntent.putExtra("weburl",getResources().getString(R.string.learnmore_url));
                startActivity(webIntent);
            }
        });
    }

    @Override
    public void deviceFoundSuccess(HashSet<LeDevice> leDevices) {
        Logger.i("Zenergy","device found");
        if(leDevices != null && leDevices.size() > 0){
            discovery_second_layout.setVisibility(View.VISIBLE);
            discovery_first_layout.setVisibility(View.GONE);
            setupListView(leDevices);
        }else{
            utility.hideProgress();
            discovery_second_layout.setVisibility(View.GONE);
            discovery_first_layout.setVisibility(View.VISIBLE);
            displayNoDevicesDialog();
        }

    }

    @Override
    public void deviceFoundError() {
        Logger.i("Zenergy","device error");
        utility.hideProgress();
        discovery_second_layout.setVisibility(View.GONE);
        discovery_first_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void deviceConnected() {
        utility.hideProgress();
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void deviceDisconnected() {
    }

    /**
     * Names and addresses are filled in the same pass over the set. Index i therefore pairs a
     * displayed name with its address, and a clicked position indexes straight into
     * deviceAddresses. The list order follows the HashSet's iteration order.
     */
    private void setupListView(HashSet<LeDevice> leDevices){
        utility.hideProgress();
        String[] devices = new String[leDevices.size()];
        int i = 0;
        final String[] deviceAddresses = new String[leDevices.size()];
        for(LeDevice leDeviceItem : leDevices){
            devices[i] = leDeviceItem.getBluetoothDevice().getName();
            deviceAddresses[i]= leDeviceItem.getBluetoothDevice().getAddress();
            i++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_device_row, R.id.rowTextView,devices);
        device_list.setAdapter(adapter);

        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                utility.showProgress(DiscoverActivity.this);
                // Connects by the address at the clicked position. deviceConnected reports
                // success.
                IBluetoothManager.getInstance(getApplicationContext()).zenergyConnect(deviceAddresses[position]);
            }
        });
    }

    /**
     * Not cancelable, so Back or an outside tap cannot close it; only the positive button
     * dismisses it.
     */
    public void displayNoDevicesDialog(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setCancelable(false)
                .setMessage(getString(R.string.no_devices_msg))
                .setPositiveButton(getString(R.string.dialog_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
