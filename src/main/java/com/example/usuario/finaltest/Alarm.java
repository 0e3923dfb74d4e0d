/*
 * An Android screen for editing two alarms on a Bluetooth device. Each alarm has an hour, a
 * minute, a byte that packs effect and volume, and a byte of on/off and weekday flags. When demo
 * is 0, the screen opens a client connection and asks for the current settings two seconds later.
 * Replies arrive by local broadcast and are read one field per message, and each field read sends
 * the next request code. Every user edit is sent at once as an address byte followed by a value
 * byte: 0x08 to 0x0B for the first alarm and 0x0C to 0x0F for the second.
 */
package com.example.usuario.finaltest;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.UUID;

/**
 * The listeners and dataProcessing share the packed bytes in aux to aux4, so an edit changes only
 * its own bits and resends the whole byte.
 */
public class Alarm extends AppCompatActivity {
    private static final String TAG = "Alarm";

    /**
     * Created by startBTConnection only when demo is 0. sendValue and the navigation methods use
     * it without a null check.
     */
    BluetoothConnectionService mBluetoothConnection;
    /**
     * The device read from the launch extras and passed on to every screen opened from here.
     */
    BluetoothDevice mBTDevice;
    /**
     * aux holds the first alarm's flags: bit 7 is on/off and bits 6 to 0 are Monday to Sunday.
     * aux4 holds the same for the second alarm. aux2 and aux3 keep the effect in the high nibble
     * and the volume in the low nibble. turn counts the fields received so far, from 0 to 7. A
     * demo value of 0 means a connected session.
     */
    int messages, turn = 0, demo = 0, aux = 0, aux2 = 0, aux3 = 0, aux4 = 0 ;

    TextView tvVolumeValue, tvVolumeValue2;
    SeekBar sbVolume, sbVolume2;
    CheckBox cbMondays,cbTuesday ,cbWednesday , cbThursday , cbFriday , cbSaturday , cbSunday ;
    CheckBox cbMondays2,cbTuesday2 ,cbWednesday2 , cbThursday2 , cbFriday2 , cbSaturday2 , cbSunday2;
    CheckBox btnOnOff, btnOnOff2;
    NumberPicker npEffects,npEffects2, npHours, npMinutes, npHours2, npMinutes2;

    /**
     * Handed to startClient by startConnection as the service id for the RFCOMM client.
     */
    private static final UUID MY_UUID_INSECURE =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Moves the whole task to the background instead of finishing this activity, so the connection
     * and the receiver stay alive.
     */
    @Override
    public void onBackPressed()
    {
        moveTaskToBack(true);

    }

    /**
     * The order matters. The connection is opened and the request timer started before the
     * receiver is registered and the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // When there are no extras, demo stays 0 and mBTDevice stays null.
        if(extras != null){
            Log.d(TAG, "onCreate: extras is not null");
            demo = extras.getInt("demo");
            // Only a connected session reads the device and opens the connection. In demo mode
            // every send in this screen is skipped.
            if(demo == 0) {
                mBTDevice = extras.getParcelable("mBTDevice");
                startConnection();
            }
        }

        if(demo == 0){
            // A single interval of 2000 ms means onFinish fires once, about two seconds after
            // creation, and sends the first request.
            final MyCount mCountDownTimer = new MyCount(2000, 2000);
            mCountDownTimer.start();
        }

        // Replies come through this app-local broadcast. The same registration is removed in
        // onDestroy and before each move to another screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("incomingMessage"));

        tvVolumeValue = findViewById(R.id.tvVolumeValue);
        sbVolume = findViewById(R.id.sbVolume);
        // A maximum of 15 fits the volume into the low nibble of aux2.
        sbVolume.setMax(15);
        cbMondays = findViewById(R.id.cbMonday);
        cbTuesday = findViewById(R.id.cbTuesday);
        cbWednesday = findViewById(R.id.cbWednesday);
        cbThursday = findViewById(R.id.cbThursday);
        cbFriday = findViewById(R.id.cbFriday);
        cbSaturday = findViewById(R.id.cbSaturday);
        cbSunday = findViewById(R.id.cbSunday);
        btnOnOff = findViewById(R.id.btnOnOff);

        npHours = findViewById(R.id.npHours);
        npHours.setMinValue(0);
        npHours.setMaxValue(23);
        npMinutes = findViewById(R.id.npMinutes);
        npMinutes.setMinValue(0);
        npMinutes.setMaxValue(59);
        npEffects = findViewById(R.id.npEffects);
        npEffects.setMinValue(1);
        // 15 is the most the high nibble of aux2 holds.
        npEffects.setMaxValue(15);

        tvVolumeValue2 = findViewById(R.id.tvVolumeValue2);
        sbVolume2 = findViewById(R.id.sbVolume2);
        sbVolume2.setMax(15);
        cbMondays2 = findViewById(R.id.cbMonday2);
        cbTuesday2 = findViewById(R.id.cbTuesday2);
        cbWednesday2 = findViewById(R.id.cbWednesday2);
        cbThursday2 = findViewById(R.id.cbThursday2);
        cbFriday2 = findViewById(R.id.cbFriday2);
        cbSaturday2 = findViewById(R.id.cbSaturday2);
        cbSunday2 = findViewById(R.id.cbSunday2);
        btnOnOff2 = findViewById(R.id.btnOnOff2);

        npHours2 = findViewById(R.id.npHours2);
        npHours2.setMinValue(0);
        npHours2.setMaxValue(23);
        npMinutes2 = findViewById(R.id.npMinutes2);
        npMinutes2.setMinValue(0);
        npMinutes2.setMaxValue(59);
        npEffects2 = findViewById(R.id.npEffects2);
        npEffects2.setMinValue(1);
        npEffects2.setMaxValue(15);

        // Each picker change gives a short haptic tick: 10 ms at full amplitude on API 26 and up,
        // otherwise 25 ms through the older call. The hour itself goes to address 0x08.
        npHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }
                if(demo == 0) {
                    sendValue(newVal,0x08);
                }
            }
        });

        // The minute goes unchanged to address 0x09.
        npMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }
                if(demo == 0) {
                    sendValue(newVal,0x09);
                }
            }
        });

        // The new effect replaces the high nibble and the volume nibble is kept.
        npEffects.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }
                // Example: aux2 is 0x25 and the effect becomes 3. 0x25 & 0x0f gives 0x05, and
                // adding 3*16 gives 0x35.
                aux2 = aux2 & 0x0f;
                aux2 = aux2 + newVal*16;
                if(demo == 0) {
                    sendValue(aux2, 0x0A);
                }
            }
        });

        // Also runs when dataProcessing calls setProgress, not only on a user drag, because
        // fromUser is ignored.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Keeps the effect nibble and puts the new volume in the low nibble. Example: aux2
                // is 0x35 and progress is 9, which gives 0x30 + 9 = 0x39, sent to 0x0A.
                aux2 = aux2 & 0xf0;
                aux2 = aux2 + progress;
                tvVolumeValue.setText("" + progress);
                if(demo == 0) {
                    sendValue(aux2,0x0A);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // Bit 7 of aux holds on/off. Each checkbox in this group sets or clears one bit and
        // resends the whole flags byte to 0x0B.
        btnOnOff.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (btnOnOff.isChecked()) {
                        // Example: with aux at 0x40 (Monday only), checking gives 0xC0. Unchecking
                        // later masks with 0x7f and returns it to 0x40.
                        aux = aux | 0x80;
                        sendValue(aux,0x0B);
                    } else {
                        aux = aux & 0x7f;
                        sendValue(aux,0x0B);
                    }
                }
            }
        });
        // Monday is bit 6. The AND masks used to clear these bits are the complement of the OR
        // masks in the low byte.
        cbMondays.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbMondays.isChecked()) {
                        aux = aux | 0x40;
                        sendValue(aux,0x0B);
                    } else {
                        aux = aux & 0xBF;
                        sendValue(aux,0x0B);
                    }
                }
            }
        });
        cbTuesday.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbTuesday.isChecked()) {
                        aux = aux | 0x20;
                        sendValue(aux,0x0B);
                    } else {
                        aux = aux & 0xdf;
                        sendValue(aux,0x0B);
                    }
                }
            }
        });
        cbWednesday.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbWednesday.isChecked()) {
                        aux = aux | 0x10;
                        sendValue(aux,0x0B);
                    } else {
                        aux = aux & 0xef;
                        sendValue(aux,0x0B);
                    }
                }
            }
        });
        // Thursday is bit 3.
        cbThursday.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbThursday.isChecked()) {
                        aux = aux | 0x08;
                        // Writes the same two bytes in the same order as sendValue, address first,
                        // but without the log line.
                        mBluetoothConnection.writeHex(0x0b);
                        mBluetoothConnection.writeHex(aux);
                    } else {
                        aux = aux & 0xf7;
                        sendValue(aux,0x0B);
                    }
                }
            }
        });
        cbFriday.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbFriday.isChecked()) {
                        aux = aux | 0x04;
                        sendValue(aux,0x0B);
                    } else {
                        aux = aux & 0xfb;
                        sendValue(aux,0x0B);
                    }
                }
            }
        });
        cbSaturday.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbSaturday.isChecked()) {
                        aux = aux | 0x02;
                        sendValue(aux,0x0B);
                    } else {
                        aux = aux & 0xfd;
                        sendValue(aux,0x0B);
                    }
                }
            }
        });
        cbSunday.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbSunday.isChecked()) {
                        aux = aux | 0x01;
                        sendValue(aux,0x0B);
                    } else {
                        aux = aux & 0xfe;
                        sendValue(aux,0x0B);
                    }
                }
            }
        });

        // The second alarm uses the same scheme as the first, with its hour at 0x0C, minute at
        // 0x0D, effect/volume at 0x0E and flags at 0x0F.
        npHours2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }
                if(demo == 0) {
                    sendValue(newVal,0x0C);
                }
            }
        });

        npMinutes2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }
                if(demo == 0) {
                    sendValue(newVal,0x0D);
                }
            }
        });

        // Same nibble packing as npEffects, but on aux3.
        npEffects2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    v.vibrate(25);
                }
                // The volume nibble is kept and the new effect goes into the top four bits.
                aux3 = aux3 & 0x0f;
                aux3 = aux3 + newVal*16;
                if(demo == 0) {
                    sendValue(aux3, 0x0E);
                }
            }
        });

        // Replaces the low nibble of aux3 with the volume and leaves the effect nibble as it was.
        sbVolume2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                aux3 = aux3 & 0xf0;
                aux3 = aux3 + progress;
                tvVolumeValue2.setText(""+progress);
                if(demo == 0) {
                    sendValue(aux3,0x0E);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // Bit 7 of aux4 holds on/off for the second alarm. The weekday boxes below use bits 6 to
        // 0, as in the first group.
        btnOnOff2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (btnOnOff2.isChecked()) {
                        aux4 = aux4 | 0x80;
                        sendValue(aux4,0x0F);
                    } else {
                        aux4 = aux4 & 0x7f;
                        sendValue(aux4,0x0F);
                    }
                }
            }
        });
        cbMondays2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbMondays2.isChecked()) {
                        aux4 = aux4 | 0x40;
                        sendValue(aux4,0x0F);
                    } else {
                        aux4 = aux4 & 0xBF;
                        sendValue(aux4,0x0F);
                    }
                }
            }
        });
        cbTuesday2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbTuesday2.isChecked()) {
                        aux4 = aux4 | 0x20;
                        sendValue(aux4,0x0F);
                    } else {
                        aux4 = aux4 & 0xdf;
                        sendValue(aux4,0x0F);
                    }
                }
            }
        });
        cbWednesday2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbWednesday2.isChecked()) {
                        aux4 = aux4 | 0x10;
                        sendValue(aux4,0x0F);
                    } else {
                        aux4 = aux4 & 0xef;
                        sendValue(aux4,0x0F);
                    }
                }
            }
        });
        cbThursday2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbThursday2.isChecked()) {
                        aux4 = aux4 | 0x08;
                        sendValue(aux4,0x0F);
                    } else {
                        aux4 = aux4 & 0xf7;
                        sendValue(aux4,0x0F);
                    }
                }
            }
        });
        cbFriday2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbFriday2.isChecked()) {
                        aux4 = aux4 | 0x04;
                        sendValue(aux4,0x0F);
                    } else {
                        aux4 = aux4 & 0xfb;
                        sendValue(aux4,0x0F);
                    }
                }
            }
        });
        cbSaturday2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbSaturday2.isChecked()) {
                        aux4 = aux4 | 0x02;
                        sendValue(aux4,0x0F);
                    } else {
                        aux4 = aux4 & 0xfd;
                        sendValue(aux4,0x0F);
                    }
                }
            }
        });
        cbSunday2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(demo == 0) {
                    if (cbSunday2.isChecked()) {
                        aux4 = aux4 | 0x01;
                        sendValue(aux4,0x0F);
                    } else {
                        aux4 = aux4 & 0xfe;
                        sendValue(aux4,0x0F);
                    }
                }
            }
        });


    }

    /**
     * Closes the connection only if one was made, so demo sessions skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if(mBluetoothConnection != null) {
            mBluetoothConnection.finish();
        }
    }

    /**
     * Opens the client connection to the device from the extras using the fixed UUID.
     */
    public void startConnection(){
        startBTConnection(mBTDevice, MY_UUID_INSECURE);
    }

    /**
     * Each call makes a new service bound to this activity and starts it as a client, replacing
     * any earlier mBluetoothConnection.
     */
    public void startBTConnection(BluetoothDevice device, UUID uuid){
        Log.d(TAG, "startBTConnection: Initializing RFCOM Bluetooth Connection.");
        mBluetoothConnection = new BluetoothConnectionService(Alarm.this);
        mBluetoothConnection.startClient(device,uuid);
    }

    /**
     * Each navigation method closes this screen's connection and stops listening, then opens the
     * next screen with demo and the device so that screen can connect again. This activity is not
     * finished.
     */
    public void goToClock(View view)
    {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            v.vibrate(50);
        }
        // Only a connected session has a connection to close. In demo mode mBluetoothConnection
        // was never created.
        if(demo == 0) {
            mBluetoothConnection.finish();
        }
        // This screen stays behind, so it stops hearing the next screen's connection.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        Log.d(TAG, "goToClock: demo = "+demo);
        // mBTDevice is passed even when it is null, as in demo mode.
        Intent intent = new Intent(this, Clock.class);
        intent.putExtra("demo", demo);
        intent.putExtra("mBTDevice", mBTDevice);
        startActivity(intent);
    }

    /**
     * Same steps as goToClock, but it opens Lights.
     */
    public void goToLights(View view)
    {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            v.vibrate(50);
        }
        if(demo == 0) {
            mBluetoothConnection.finish();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        Log.d(TAG, "goToLights: demo = "+demo);
        Intent intent = new Intent(this, Lights.class);
        intent.putExtra("demo", demo);
        intent.putExtra("mBTDevice", mBTDevice);
        startActivity(intent);
    }

    /**
     * Same steps as goToClock, but it opens Setup.
     */
    public void goToSetup(View view)
    {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            v.vibrate(50);
        }
        if(demo == 0) {
            mBluetoothConnection.finish();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        Log.d(TAG, "goToSetup: demo = "+demo);
        Intent intent = new Intent(this, Setup.class);
        intent.putExtra("demo", demo);
        intent.putExtra("mBTDevice", mBTDevice);
        startActivity(intent);
    }
    /**
     * Same steps as goToClock, but it opens Lamps.
     */
    public void goToLamp(View view)
    {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            v.vibrate(50);
        }
        if(demo == 0) {
            mBluetoothConnection.finish();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        Log.d(TAG, "goToLamp: demo = "+demo);
        Intent intent = new Intent(this, Lamps.class);
        intent.putExtra("demo", demo);
        intent.putExtra("mBTDevice", mBTDevice);
        startActivity(intent);
    }


    /**
     * Every message to the device is two bytes, the address and then the value. Reversing the two
     * writes would swap their meaning. This assumes mBluetoothConnection exists.
     */
    public void sendValue(int value, int address){
        mBluetoothConnection.writeHex(address);
        mBluetoothConnection.writeHex(value);
        Log.d(TAG, "sendValue: address: "+address+"  value: "+value);
    }

    /**
     * Used only as a one-shot delay. Only onFinish does any work.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "onFinish: called");
            // Starts the read sequence. The code 40 goes out as both address and value, twice, and
            // dataProcessing takes the next message received as the first alarm's hour.
            sendValue(40, 40);
            sendValue(40, 40);

        }
        @Override
        public void onTick(long arg0) {
        }
    }

    /**
     * Runs for each "incomingMessage" broadcast and hands its number to dataProcessing.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, getIntExtra returns the current value of messages, so the
            // last number is processed again.
            messages = intent.getIntExtra("incomingNumeber", messages);
            Log.d(TAG, "onReceive: the number received was "+messages);
            dataProcessing(messages);
        }
    };

    /**
     * Reads the eight settings in a fixed order and uses turn to know which field the message
     * holds. Each step stores the value, updates the views, and sends the next code from 41 to 47,
     * twice, as both address and value. After the eighth step turn goes back to 0 and no code is
     * sent. A message that arrives out of order is stored in whichever field turn points to.
     */
    private void dataProcessing (int messages){
        // This local variable hides the aux field. That is why the flags step writes this.aux.
        int aux = 0;
        if(turn == 0){
            npHours.setValue(messages);
            sendValue(41,41);
            sendValue(41,41);
            turn++;
        }else if(turn == 1){
            npMinutes.setValue(messages);
            sendValue(42,42);
            sendValue(42,42);
            turn++;
        }else if(turn == 2){
            // aux2 is set before setProgress because the seek bar listener rebuilds aux2 from its
            // own high nibble plus the progress. Example: message 0x3A gives effect 0x30/16 = 3
            // and volume 0x0A = 10, and the listener then produces 0x3A again.
            aux2 = messages;
            aux = messages & 0xf0;
            aux = aux/16;
            npEffects.setValue(aux);
            aux = messages & 0x0f;
            // setProgress runs onProgressChanged, which in a connected session sends aux2 to 0x0A
            // again.
            sbVolume.setProgress(aux);
            tvVolumeValue.setText("" + aux);
            sendValue(43,43);
            sendValue(43,43);
            turn++;
        }else if(turn == 3){
            // The whole flags byte is stored directly, because setChecked below does not run the
            // click listeners that would otherwise update aux.
            this.aux = messages;
            // Each set bit checks its box. A box whose bit is clear keeps its current state.
            if(BigInteger.valueOf(messages).testBit(7)) {
                btnOnOff.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(6)) {
                cbMondays.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(5)) {
                cbTuesday.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(4)) {
                cbWednesday.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(3)) {
                cbThursday.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(2)) {
                cbFriday.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(1)) {
                cbSaturday.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(0)) {
                cbSunday.setChecked(true);
            }
            // Asks for the second alarm's hour next.
            sendValue(44,44);
            sendValue(44,44);
            turn++;
        }else if(turn == 4){
            // The second alarm's fields arrive in the same order as the first: hour, minute,
            // effect/volume byte, then flags.
            npHours2.setValue(messages);
            sendValue(45,45);
            sendValue(45,45);
            turn++;
        }else if(turn == 5){
            npMinutes2.setValue(messages);
            sendValue(46,46);
            sendValue(46,46);
            turn++;
        }else if(turn == 6){
            // Set first for the same reason as aux2, because the listener on sbVolume2 rebuilds
            // aux3 from its high nibble.
            aux3 = messages;
            aux = messages & 0xf0;
            aux = aux/16;
            npEffects2.setValue(aux);
            aux = messages & 0x0f;
            sbVolume2.setProgress(aux);
            tvVolumeValue2.setText(""+aux);
            sendValue(47,47);
            sendValue(47,47);
            turn++;
        }else if(turn == 7){
            // This is the last field. The flags go into aux4 without an acknowledgement code being
            // sent.
            aux4 = messages;
            if(BigInteger.valueOf(messages).testBit(7)) {
                btnOnOff2.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(6)) {
                cbMondays2.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(5)) {
                cbTuesday2.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(4)) {
                cbWednesday2.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(3)) {
                cbThursday2.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(2)) {
                cbFriday2.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(1)) {
                cbSaturday2.setChecked(true);
            }
            if(BigInteger.valueOf(messages).testBit(0)) {
                cbSunday2.setChecked(true);
            }
            // Resetting to 0 means the next message received is again treated as the first alarm's
            // hour.
            turn = 0;
        }
        Log.d(TAG, "dataProcessing: turn = "+turn);
    }
}
