/*
 * Plays the board for Lights: the screen asks with codes 49 through 60, four of each, and every
 * reply sets the fields for one address of 17..28.
 */
package com.example.usuario.finaltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LightsTest extends BoardTest {

    @Test
    public void readsBackEveryAddressThenSendsEdits() throws Exception {
        final Lights lights = open(Lights.class, 0);
        BluetoothConnectionService link = lights.mBluetoothConnection;
        afterTwoSeconds();
        // After each reply the next code follows. Addresses 20 to 23 and 25 to 27 are written
        // back; 20 goes out twice, as 0xA0 then 0xA3, since its two halves are set one after the
        // other.
        assertEquals(bytes(49, 49, 49, 49), written(link));

        // Replies for addresses 17..28, in the order they are asked for.
        reply(link, () -> lights.npEffects.getValue() == 3,
                5, 6, 7, 0xA3, 10, 20, 30, 0x45, 40, 50, 60, 0x35);
        assertEquals(5, lights.npClock.getValue());
        assertEquals(6, lights.npData.getValue());
        assertEquals(7, lights.npTemp.getValue());
        assertEquals(10, lights.sbBrightD.getProgress());
        // 0xA3 splits into day brightness 10 in the high nibble and night brightness 3 in the low
        // one; 0x45 gives effects 4 and 5 the same way.
        assertEquals(3, lights.sbBrightN.getProgress());
        assertEquals(30, lights.sbBD.getProgress());
        assertEquals(4, lights.npEffectD.getValue());
        assertEquals(5, lights.npEffectN.getValue());
        assertEquals(40, lights.sbRN.getProgress());
        assertEquals(60, lights.sbBN.getProgress());
        assertTrue(lights.cbAutoSensor.isChecked());
        assertFalse(lights.cbZeroLamps.isChecked());
        assertTrue(lights.cbCover.isChecked());
        // Each reply asks for the next address twice; the colour bars echo what they were set to.
        assertEquals(bytes(50, 50, 50, 50, 51, 51, 51, 51, 52, 52, 52, 52,
                20, 0xA0, 20, 0xA3, 53, 53, 53, 53, 21, 10, 54, 54, 54, 54, 22, 20, 55, 55, 55, 55,
                23, 30, 56, 56, 56, 56, 57, 57, 57, 57, 25, 40, 58, 58, 58, 58, 26, 50, 59, 59, 59, 59,
                27, 60, 60, 60, 60, 60), written(link));

        // Checking Zero lamps turns the 0x35 read back into 0x37, adding 0x02, sent at address 28.
        click(lights, "Zero lamps");
        assertEquals(bytes(28, 0x37), written(link));
    }
}
