/*
 * Launch screen that lists the bonded Bluetooth devices, each row as name, newline, address.
 * Tapping a row opens Clock with demo 0 and that device; the Demo button opens Clock with demo 1
 * and no device.
 */
package com.example.usuario.finaltest;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Setup extends AppCompatActivity {
    /**
     * getBondedDevices gives a set; copying it here once fixes the order that both the rows and
     * the click lookup use.
     */
    ArrayList<BluetoothDevice> mBTDevices = new ArrayList<>();
    ListView lvDevices;

    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);

        // With no adapter the list stays empty; Demo still works.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
            mBTDevices.addAll(adapter.getBondedDevices());

        ArrayList<String> names = new ArrayList<>();
        for (BluetoothDevice device : mBTDevices)
            names.add(device.getName() + "\n" + device.getAddress());

        lvDevices = findViewById(R.id.lvDevices);
        lvDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mBTDevices directly, because names was filled from it in the
                // same order.
                goToClock(0, mBTDevices.get(position));
            }
        });
    }

    public void goToDemo(View v) {
        // A null device is fine, since Clock reads the device only when demo is 0.
        goToClock(1, null);
    }

    private void goToClock(int demo, BluetoothDevice device) {
        Intent intent2 = new Intent(this, Clock.class);
        intent2.putExtra("demo", demo);
        intent2.putExtra("mBTDevice", device);
        startActivity(intent2);
    }
}
