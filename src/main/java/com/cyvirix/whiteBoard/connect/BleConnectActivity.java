/*
 * Drives the pen service that RobotPenActivity binds. The scan button fills devices and the list
 * adapter in the same order, and a tapped row connects the device at that index. The connected-pen
 * label is refreshed when the service connects and on some state changes. showConnectedDevice can
 * be overridden, so BleConnectCopyActivity's version runs on each of these refreshes.
 */
package com.cyvirix.whiteBoard.connect;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.robotpen.pen.callback.RobotPenActivity;
import cn.robotpen.pen.model.RobotDevice;

import com.cyvirix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pen connection screen: scans through the pen service, lists the pens found, connects the
 * one tapped and shows the connected pen.
 */
public class BleConnectActivity extends RobotPenActivity {
    private TextView tvConnected;
    private ArrayAdapter<String> deviceAdapter;
    /**
     * Matches deviceAdapter's rows index for index; the click handler relies on this to find the
     * tapped device.
     */
    private final List<RobotDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_connect);
        tvConnected = findViewById(R.id.tv_connected);
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lvDevices = findViewById(R.id.lv_devices);
        lvDevices.setAdapter(deviceAdapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the device up by row position, which holds only while devices and the
                // adapter come from the same scan.
                getPenServiceBinder().connectDevice(devices.get(position).getAddress());
            }
        });
        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        findViewById(R.id.textFh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The base class handles the binding first, so the label can show a pen the service
        // already has connected.
        super.onServiceConnected(name, service);
        showConnectedDevice();
    }

    private void scan() {
        if (getPenServiceBinder() == null) {
            Toast.makeText(this, "笔服务未启动", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both lists are cleared before refilling, so each scan replaces the old rows instead of
        // adding to them.
        devices.clear();
        deviceAdapter.clear();
        for (RobotDevice device : getPenServiceBinder().scanDevice()) {
            devices.add(device);
            deviceAdapter.add(device.getName() + "  " + device.getAddress());
        }
    }

    /** The connected pen, or null when none is connected or there is no pen service. */
    protected RobotDevice showConnectedDevice() {
        RobotDevice device = null;
        try {
            // A missing binder and a RemoteException both end with null, which is shown as not
            // connected.
            device = getPenServiceBinder() == null ? null : getPenServiceBinder().getConnectedDevice();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        tvConnected.setText(device == null ? "未连接" : "已连接：" + device.getName());
        return device;
    }

    @Override
    public void onStateChanged(int state, String address) {
        // States 0 and 6 refresh the connected-pen label, state 3 shows a connection-failure
        // toast, and any other state is ignored.
        switch (state) {
            case 0:
            case 6:
                showConnectedDevice();
                break;
            case 3:
                Toast.makeText(this, "连接失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
