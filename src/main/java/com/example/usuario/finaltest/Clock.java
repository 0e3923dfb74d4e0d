/*
 * Lets the user set the board's clock from two pickers. When the demo extra is 0 it opens a link
 * to the mBTDevice extra and, two seconds later, sends the pickers' time as two address/value
 * pairs: hours at address 0 and minutes at 1. After that, each picker change vibrates and resends
 * its own pair. The navigation buttons vibrate, close the link when not in demo, and start the
 * next screen with the same demo and device extras, so that screen can open a link of its own.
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

public class Clock extends AppCompatActivity {
    private static final String TAG = "Clock";
    /**
     * Device chosen on Setup; read from extras only when demo is 0, and passed on unchanged by
     * every navigation button.
     */
    BluetoothDevice mBTDevice;
    NumberPicker npHours;
    NumberPicker npMinutes;
    /**
     * 0 means talk to the board; any other value, such as the 1 Setup sends for Demo, skips the
     * link, the timer and every write.
     */
    int demo = 0;
    /**
     * The Serial Port Profile service UUID, used to open the RFCOMM client socket.
     */
    private static final UUID MY_UUID_INSECURE =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    BluetoothConnectionService mBluetoothConnection;

    @Override
    public void onBackPressed() {
        // Keeps this screen alive instead of finishing it, so Back does not run onDestroy and
        // close the link.
        moveTaskToBack(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock);

        Intent incomingIntent = getIntent();
        Bundle b = incomingIntent.getExtras();

        if (b != null) {
            Log.d(TAG, "onCreate: extras is not null");
            // getInt gives 0 when the key is absent, which counts as connected.
            demo = b.getInt("demo");
            if (demo == 0) {
                mBTDevice = b.getParcelable("mBTDevice");
                // The link is created here, before the timer and the listeners below can write to
                // it.
                startConnection();
            }
        }

//Setting up NumberPickers
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY runs 0..23, matching the hours picker range set below, so no 12-hour
        // conversion is needed.
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        npHours = findViewById(R.id.npHours);
        npHours.setMinValue(0);
        npHours.setMaxValue(23);

        npMinutes = findViewById(R.id.npMinutes);
        npMinutes.setMinValue(0);
        npMinutes.setMaxValue(59);

        // These start values are what sendTime sends when the timer ends, unless the user changes
        // them first.
        npHours.setValue(hours);
        npMinutes.setValue(minutes);
//Send the current time once the timer finishes
        if (demo == 0)
            new MyCount(2000, 2000).start();


        npHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                // VibrationEffect needs API 26; older devices use the plain duration call, and 255
                // is the top amplitude.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }

                // Hours go to address 0, so picking 7 writes bytes 0 then 7.
                if (demo == 0)
                    sendValue(newVal, 0);
            }
        });

        npMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }

                // Minutes go to address 1, so picking 42 writes bytes 1 then 42.
                if (demo == 0)
                    sendValue(newVal, 1);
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
        // Uses the device read from extras in onCreate, so it must run after that read.
        startBTConnection(mBTDevice, MY_UUID_INSECURE);
    }


    public void startBTConnection(BluetoothDevice device, UUID uuid) {
        Log.d(TAG, "startBTConnection: Initializing RFCOM Bluetooth Connection.");
        // A fresh service for each connection; its reads are broadcast through this activity's
        // context.
        mBluetoothConnection = new BluetoothConnectionService(Clock.this);
        mBluetoothConnection.startClient(device, uuid);
    }

    public void goToAlarm(View v) {
        Vibrator vv = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vv.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            vv.vibrate(50);
        }

        // Closed before leaving, since the next screen opens its own link to the same device; in
        // demo there is no link to close.
        if (demo == 0)
            mBluetoothConnection.finish();
        Intent intent2 = new Intent(this, Alarm.class);
        // Passing both extras on keeps demo mode, or the chosen board, across screens.
        intent2.putExtra("demo", demo);
        intent2.putExtra("mBTDevice", mBTDevice);
        startActivity(intent2);
    }

    public void goToLamp(View v) {
        Vibrator vv = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vv.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            vv.vibrate(50);
        }

        if (demo == 0)
            mBluetoothConnection.finish();
        Intent intent2 = new Intent(this, Lamps.class);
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
        // Address first, then value, each as one byte through writeHex; value 42 at address 1 goes
        // out as 1, 42.
        mBluetoothConnection.writeHex(address);
        mBluetoothConnection.writeHex(value);
        Log.d(TAG, "sendValue: address: " + address + "  value: " + value);
    }

    /**
     * Sends hours and minutes as two address/value pairs, at the same addresses 0 and 1 as the
     * picker listeners.
     */
    private void sendTime() {
        // Reads the pickers when the timer fires, so edits made during the wait are sent as they
        // stand then.
        sendValue(npHours.getValue(), 0);
        sendValue(npMinutes.getValue(), 1);
    }

    /**
     * One-shot timer used only to delay sendTime until it finishes.
     */
    public class MyCount extends CountDownTimer {
        /**
         * With the interval equal to the whole duration, only the finish after two seconds does
         * anything, and onTick is left empty.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The timer was created in onCreate, so this runs on the main thread, where the
            // pickers can be read.
            sendTime();
        }
    }
}
