/*
 * Checks that Lamps sends today's date after the delay, and that it still navigates when the
 * adapter is off.
 */
package com.example.usuario.finaltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.Calendar;

public class LampsTest extends BoardTest {

    @Test
    public void sendsTheDateThenEachChange() throws Exception {
        Calendar now = Calendar.getInstance();
        Lamps lamps = open(Lamps.class, 0);

        afterTwoSeconds();
        // Addresses 3, 4 and 5 carry day, month and year. Calendar months start at 0, so March,
        // which is 2, is sent as 3, and the year is sent modulo 1000.
        assertEquals(bytes(3, now.get(Calendar.DATE), 4, now.get(Calendar.MONTH) + 1, 5, now.get(Calendar.YEAR) % 1000),
                written(lamps.mBluetoothConnection));

        lamps.npDays.setValue(17);
        shadowOf(lamps.npDays).getOnValueChangeListener().onValueChange(lamps.npDays, now.get(Calendar.DATE), 17);
        assertEquals(bytes(3, 17), written(lamps.mBluetoothConnection));
    }

    @Test
    public void withTheAdapterOffNothingIsSentAndNothingThrows() {
        shadowOf(adapter).setEnabled(false);
        Lamps lamps = open(Lamps.class, 0);
        afterTwoSeconds();
        // With the adapter off no socket is made, yet the Clock button still works, because
        // closing and writing both return early on a null socket.
        assertNull(lamps.mBluetoothConnection.mSocket);
        click(lamps, "Clock");
        assertEquals(Clock.class.getName(), shadowOf(lamps).getNextStartedActivity().getComponent().getClassName());
    }
}
