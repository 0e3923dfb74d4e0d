/*
 * Checks Setup as the app's launch screen: bonded devices appear as rows, a row opens Clock
 * connected to that device, Demo opens Clock in demo mode, and with no bonded device the list is
 * empty.
 */
package com.example.usuario.finaltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

public class SetupTest extends BoardTest {

    /**
     * Builds Setup from the package's launcher intent, which also proves that Setup is the screen
     * the launcher opens.
     */
    private Setup launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Setup.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Setup.class, launch).setup().get();
    }

    @Test
    public void listsPairedDevicesAndOpensClock() {
        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(device).setName("Board");
        shadowOf(other).setName("Other");
        // A HashSet has no fixed order, so which device lands in row 1 is not known in advance.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device, other)));

        Setup setup = launch();
        ListView list = setup.findViewById(R.id.lvDevices);
        ListAdapter shown = list.getAdapter();
        assertEquals(2, shown.getCount());
        // Clicks row 1 with no view; position and id are both 1.
        list.performItemClick(null, 1, 1);

        Intent clock = shadowOf(setup).getNextStartedActivity();
        assertEquals(Clock.class.getName(), clock.getComponent().getClassName());
        assertEquals(0, clock.getIntExtra("demo", -1));
        BluetoothDevice chosen = clock.getParcelableExtra("mBTDevice");
        // Rather than naming a device, matches the chosen device's address against the text of the
        // clicked row, which ends with a newline and the address.
        assertTrue(((String) shown.getItem(1)).endsWith("\n" + chosen.getAddress()));

        setup.findViewById(R.id.btnDemo).performClick();
        clock = shadowOf(setup).getNextStartedActivity();
        assertEquals(Clock.class.getName(), clock.getComponent().getClassName());
        assertEquals(1, clock.getIntExtra("demo", -1));
    }

    @Test
    public void listIsEmptyWithNoPairedDevice() {
        // No bonded devices are set here, so the adapter shows no rows.
        assertEquals(0, ((ListView) launch().findViewById(R.id.lvDevices)).getAdapter().getCount());
    }
}
