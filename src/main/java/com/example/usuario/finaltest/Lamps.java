/*
 * Shows a date screen with day, month and year pickers and, unless in demo mode, sends the chosen
 * values over a Bluetooth client connection opened in onCreate. onCreate reads the demo flag and
 * device from the launching intent, connects, seeds the pickers with today's date and starts a
 * two-second timer whose finish sends the whole date. Each later picker change vibrates briefly
 * and sends just that field, tagged with address 3 for day, 4 for month or 5 for year. The
 * navigation handlers close the connection and pass the flag and device on to the next screen.
 */
package com.example.usuario.finaltest;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.UUID;

public class Lamps extends AppCompatActivity {
    private static final String TAG = "Lamps";
    BluetoothDevice mBTDevice;
    NumberPicker npDays;
    NumberPicker npMonths;
    NumberPicker npYears;
    /**
     * 0 means a real device is in use; any other value skips every Bluetooth call, connection and
     * timer alike.
     */
    int demo = 0;
    /**
     * Well-known Serial Port Profile UUID, used as the RFCOMM target in startConnection.
     */
    private static final UUID MY_UUID_INSECURE =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    BluetoothConnectionService mBluetoothConnection;

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this activity, so onDestroy
        // does not run and the connection stays open.
        moveTaskToBack(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lamps);

        Intent incomingIntent = getIntent();
        Bundle b = incomingIntent.getExtras();

        if (b != null) {
            Log.d(TAG, "onCreate: extras is not null");
            demo = b.getInt("demo");

            if (demo == 0) {
                // The device is read only when demo is 0, so in demo mode mBTDevice stays null and
                // is passed on as null by the navigation handlers.
                mBTDevice = b.getParcelable("mBTDevice");
                startConnection();
            }
        }

//Setting up NumberPickers
        final Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, so adding 1 matches the picker's 1 to 12 range, e.g. March
        // gives 2 + 1 = 3.
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        npDays = findViewById(R.id.npDays);
        npDays.setMinValue(1);
        npDays.setMaxValue(31);

        npMonths = findViewById(R.id.npMonths);
        npMonths.setMinValue(1);
        npMonths.setMaxValue(12);

        npYears = findViewById(R.id.npYears);
        // The lowest selectable year is the current one, so the setValue(year) below is always in
        // range.
        npYears.setMinValue(year);
        npYears.setMaxValue(2255);

        npDays.setValue(day);
        npMonths.setValue(month);
        npYears.setValue(year);
//Send the current date once the timer finishes
        if (demo == 0)
            new MyCount(2000, 2000).start();


        npDays.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                // On Android O and later a 10 ms one-shot at full amplitude 255 is used; older
                // versions take the plain duration call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }

                if (demo == 0)
                    sendValue(newVal, 3);
            }
        });

        npMonths.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }

                if (demo == 0)
                    sendValue(newVal, 4);
            }
        });

        npYears.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }
                // Only the last three digits are sent, e.g. 2025 becomes 25 and 2130 becomes 130;
                // the picker's minimum keeps newVal positive.
                newVal = newVal % 1000;
                if (newVal < 0) newVal = newVal + 1000;
                if (demo == 0)
                    sendValue(newVal, 5);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen opens a connection of its own, so this one is closed.
        if (mBluetoothConnection != null)
            mBluetoothConnection.finish();
    }

    public void startConnection() {
        startBTConnection(mBTDevice, MY_UUID_INSECURE);
    }


    public void startBTConnection(BluetoothDevice device, UUID uuid) {
        Log.d(TAG, "startBTConnection: Initializing RFCOM Bluetooth Connection.");
        // A new service is built on each call and replaces any earlier reference in
        // mBluetoothConnection.
        mBluetoothConnection = new BluetoothConnectionService(Lamps.this);
        mBluetoothConnection.startClient(device, uuid);
    }

    public void goToAlarm(View v) {
        Vibrator vv = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vv.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            vv.vibrate(50);
        }

        // The link is closed before leaving, since the next screen gets the same device and demo
        // flag and can connect on its own.
        if (demo == 0)
            mBluetoothConnection.finish();
        Intent intent2 = new Intent(this, Alarm.class);
        intent2.putExtra("demo", demo);
        intent2.putExtra("mBTDevice", mBTDevice);
        startActivity(intent2);
    }

    public void goToClock(View v) {
        Vibrator vv = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vv.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            vv.vibrate(50);
        }

        if (demo == 0)
            mBluetoothConnection.finish();
        Intent intent2 = new Intent(this, Clock.class);
        intent2.putExtra("demo", demo);
        intent2.putExtra("mBTDevice", mBTDevice);
        startActivity(intent2);
    }

    public void goToLights(View v) {
        Vibrator vv = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vv.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            vv.vibrate(50);
        }

        if (demo == 0)
            mBluetoothConnection.finish();
        Intent intent2 = new Intent(this, Lights.class);
        intent2.putExtra("demo", demo);
        intent2.putExtra("mBTDevice", mBTDevice);
        startActivity(intent2);
    }

    public void goToSetup(View v) {
        Vibrator vv = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vv.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            vv.vibrate(50);
        }

        if (demo == 0)
            mBluetoothConnection.finish();
        Intent intent2 = new Intent(this, Setup.class);
        intent2.putExtra("demo", demo);
        intent2.putExtra("mBTDevice", mBTDevice);
        startActivity(intent2);

    }

    //address //value in hex
    public void sendValue(int value, int address) {
        // The address is written before the value, so each pair goes out as field then number;
        // swapping these calls would reverse that order.
        mBluetoothConnection.writeHex(address);
        mBluetoothConnection.writeHex(value);
        Log.d(TAG, "sendValue: address: " + address + "  value: " + value);
    }

    private void sendDate() {
        // Sends all three fields in the same order and with the same addresses the picker
        // listeners use, taking the pickers' current values.
        sendValue(npDays.getValue(), 3);
        sendValue(npMonths.getValue(), 4);
        int year = npYears.getValue();
        // Same last-three-digit trimming as the year listener, e.g. 2025 is sent as 25.
        year = year % 1000;
        if (year < 0) year = year + 100;
        sendValue(year, 5);

    }

    /**
     * Used as a one-shot delay: interval and length are both 2000 ms in onCreate, so onTick does
     * nothing and onFinish runs once.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Runs on the main thread after the delay, which gives the connection started in
            // onCreate time to come up before the date is sent.
            sendDate();
        }
    }
}
