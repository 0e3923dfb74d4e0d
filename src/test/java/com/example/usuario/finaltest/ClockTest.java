/*
 * Checks that Clock, once two seconds pass, sends hours at address 0 and minutes at 1, then one
 * pair per picker change.
 */
package com.example.usuario.finaltest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.Calendar;

public class ClockTest extends BoardTest {

    @Test
    public void sendsTheTimeThenEachChange() throws Exception {
        Calendar now = Calendar.getInstance();
        Clock clock = open(Clock.class, 0);
        int hours = clock.npHours.getValue(), minutes = clock.npMinutes.getValue();
        // The tolerance of 1 minute covers the clock ticking over between reading now and building
        // the screen.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), hours * 60 + minutes, 1);

        afterTwoSeconds();
        assertEquals(bytes(0, hours, 1, minutes), written(clock.mBluetoothConnection));

        clock.npMinutes.setValue(42);
        // setValue alone does not call the listener, so it is called through the shadow, as a
        // user's scroll would.
        shadowOf(clock.npMinutes).getOnValueChangeListener().onValueChange(clock.npMinutes, minutes, 42);
        assertEquals(bytes(1, 42), written(clock.mBluetoothConnection));
    }
}
