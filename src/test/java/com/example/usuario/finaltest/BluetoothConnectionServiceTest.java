/*
 * Checks the link on its own: a byte of 200 from the board arrives at Alarm unchanged, and after
 * finish the socket is disconnected and a further write only logs.
 */
package com.example.usuario.finaltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BluetoothConnectionServiceTest extends BoardTest {

    @Test
    public void aByteFromTheBoardReachesTheScreenUnsigned() throws Exception {
        final Alarm alarm = open(Alarm.class, 0);
        reply(alarm.mBluetoothConnection, () -> alarm.messages != 0, 200);
        assertEquals(200, alarm.messages);
    }

    @Test
    public void finishClosesTheLinkAndLaterWritesDoNotThrow() {
        Lamps lamps = open(Lamps.class, 0);
        BluetoothConnectionService link = lamps.mBluetoothConnection;
        link.finish();
        assertFalse(link.mSocket.isConnected());
        // Passes as long as this call returns without throwing.
        link.writeHex(3);
    }
}
