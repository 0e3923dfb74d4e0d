/*
 * Plays the board for Alarm. After the startup delay the screen asks with code 40 four times. Each
 * reply fills one address of 0x08..0x0F and brings four copies of the next code, up to 47. Replies
 * holding an effect and a volume are written back at their address, and edits then send single
 * address/value pairs.
 */
package com.example.usuario.finaltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class AlarmTest extends BoardTest {

    @Test
    public void readsBackBothAlarmsThenSendsEdits() throws Exception {
        final Alarm alarm = open(Alarm.class, 0);
        BluetoothConnectionService link = alarm.mBluetoothConnection;
        afterTwoSeconds();
        // written drains what it reads, so each later check sees only new bytes.
        assertEquals(bytes(40, 40, 40, 40), written(link));

        // Replies for 0x08..0x0F: alarm one on Monday and Sunday, alarm two off on Tuesday and Friday.
        reply(link, () -> alarm.cbFriday2.isChecked(), 7, 30, 0x35, 0xC1, 22, 45, 0x2A, 0x24);
        // The wait in reply ends once the last byte has checked the second alarm's Friday box.
        assertEquals(7, alarm.npHours.getValue());
        assertEquals(30, alarm.npMinutes.getValue());
        // 0x35 splits into effect 3 in the high nibble and volume 5 in the low one; 0x2A gives 2
        // and 10 the same way.
        assertEquals(3, alarm.npEffects.getValue());
        assertEquals(5, alarm.sbVolume.getProgress());
        assertEquals("5", alarm.tvVolumeValue.getText().toString());
        assertTrue(alarm.btnOnOff.isChecked());
        assertTrue(alarm.cbMondays.isChecked());
        assertFalse(alarm.cbTuesday.isChecked());
        assertTrue(alarm.cbSunday.isChecked());
        assertEquals(22, alarm.npHours2.getValue());
        assertEquals(45, alarm.npMinutes2.getValue());
        assertEquals(2, alarm.npEffects2.getValue());
        assertEquals(10, alarm.sbVolume2.getProgress());
        assertFalse(alarm.btnOnOff2.isChecked());
        assertTrue(alarm.cbTuesday2.isChecked());
        assertFalse(alarm.cbMondays2.isChecked());
        assertEquals(bytes(41, 41, 41, 41, 42, 42, 42, 42, 0x0A, 0x35, 43, 43, 43, 43,
                44, 44, 44, 44, 45, 45, 45, 45, 46, 46, 46, 46, 0x0E, 0x2A, 47, 47, 47, 47), written(link));

        alarm.cbMondays.performClick();
        // Unchecking Monday turns the 0xC1 read back into 0x81, clearing 0x40, sent at address
        // 0x0B.
        assertEquals(bytes(0x0B, 0x81), written(link));
    }

    @Test
    public void theTopEffectFitsItsNibbleBesideTheVolume() throws Exception {
        Alarm alarm = open(Alarm.class, 0);
        afterTwoSeconds();
        // Drops the startup requests so only the edits below are compared.
        written(alarm.mBluetoothConnection);

        alarm.npEffects.setValue(alarm.npEffects.getMaxValue());
        shadowOf(alarm.npEffects).getOnValueChangeListener().onValueChange(alarm.npEffects, 1, alarm.npEffects.getValue());
        alarm.sbVolume.setProgress(5);
        alarm.npEffects2.setValue(alarm.npEffects2.getMaxValue());
        shadowOf(alarm.npEffects2).getOnValueChangeListener().onValueChange(alarm.npEffects2, 1, alarm.npEffects2.getValue());
        alarm.sbVolume2.setProgress(5);
        // The effect change goes out while the volume is still 0, giving 0xF0; the volume edit
        // then keeps the effect, giving 0xF5.
        assertEquals(bytes(0x0A, 0xF0, 0x0A, 0xF5, 0x0E, 0xF0, 0x0E, 0xF5), written(alarm.mBluetoothConnection));
    }
}
