// Stand-in for the Printooth library (com.mazenrashed.printooth), which no registry serves: only the members the app calls.
package com.mazenrashed.printooth.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mazenrashed.printooth.Printooth;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Lists the bonded devices of the default adapter; picking one pairs it and finishes with RESULT_OK. */
public class ScanningActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getBondedDevices() may return null (no Bluetooth, or nothing bonded under Robolectric).
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        final List<BluetoothDevice> devices = bonded == null ? new ArrayList<>() : new ArrayList<>(bonded);
        List<String> labels = new ArrayList<>();
        for (BluetoothDevice device : devices) labels.add(device.getName() + "\n" + device.getAddress());

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice device = devices.get(position);
            Printooth.INSTANCE.setPrinter(device.getName(), device.getAddress());
            setResult(RESULT_OK);
            finish();
        });
        setContentView(list);
    }
}
