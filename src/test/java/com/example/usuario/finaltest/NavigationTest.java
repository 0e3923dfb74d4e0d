/*
 * Checks what every screen change shares. A connected screen closes its link, vibrates and hands
 * demo and device to the next screen, and Back only backgrounds the task. Demo screens make no
 * link, and screens left behind do not react to another screen's board.
 */
package com.example.usuario.finaltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;

public class NavigationTest extends BoardTest {

    @Test
    public void aButtonClosesTheLinkAndPassesDemoAndDeviceOn() throws Exception {
        Alarm alarm = open(Alarm.class, 0);
        click(alarm, "Lamps");

        // By the time click returns, the socket has already been closed.
        assertFalse(alarm.mBluetoothConnection.mSocket.isConnected());
        assertTrue(shadowOf(alarm.getSystemService(Vibrator.class)).isVibrating());
        Intent next = shadowOf(alarm).getNextStartedActivity();
        assertEquals(Lamps.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("demo", -1));
        assertEquals(device, next.getParcelableExtra("mBTDevice"));

        alarm.onBackPressed();
        // moveTaskToBack leaves the screen running rather than finishing it.
        assertFalse(alarm.isFinishing());
    }

    @Test
    public void demoMakesNoLinkAndSendsNothing() {
        Lights lights = open(Lights.class, 1);
        afterTwoSeconds();
        lights.cbCover.performClick();
        // In demo there is no service at all, and the checkbox click above still completes.
        assertNull(lights.mBluetoothConnection);

        click(lights, "Clock");
        Intent next = shadowOf(lights).getNextStartedActivity();
        assertEquals(Clock.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("demo", -1));
    }

    @Test
    public void screensLeftBehindNoLongerHearTheBoard() throws Exception {
        Alarm alarm = open(Alarm.class, 1);
        click(alarm, "Lights");
        Lights lights = open(Lights.class, 1);
        click(lights, "Clock");

        // Only this screen has a link; the two before it were opened in demo.
        final Lights connected = open(Lights.class, 0);
        reply(connected.mBluetoothConnection, () -> connected.npClock.getValue() == 5, 5);
        assertEquals(5, connected.npClock.getValue());
        // turn staying 0 shows that the broadcast from the new link changed nothing on the screens
        // left behind.
        assertEquals(0, alarm.turn);
        assertEquals(0, lights.turn);
    }
}
