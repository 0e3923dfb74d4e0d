/*
 * Activity that edits a device's light settings over a Bluetooth serial link, after first reading
 * the current settings back from it. When the demo extra is 0 it opens a
 * BluetoothConnectionService to the passed device and waits two seconds before sending a first
 * request. Each number then broadcast under "incomingMessage" goes to dataProcessing, which fills
 * the next widget according to the turn counter and requests the next value, until twelve values
 * have been read. Outside demo mode each user change is sent through sendValue as an address
 * followed by a data byte. aux, aux2 and aux3 hold the packed bytes for addresses 28, 20 and 24,
 * and each listener replaces only its own bits before sending. The navigation methods close the
 * connection and the receiver before starting the next screen with the same extras.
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

import java.math.BigInteger;
import java.util.UUID;

/**
 * Holds this screen's widgets, the connection to the device and the read-back progress; the
 * listeners, the receiver and the timer all share the fields below.
 */
public class Lights extends AppCompatActivity {

    private static final String TAG = "Lights";

    //bluetooth stuff
    private static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Device received from the previous screen; it stays null in demo mode and is forwarded
     * unchanged to the next screen.
     */
    BluetoothDevice mBTDevice;
    /**
     * Created only by startBTConnection, so it exists only when demo is 0; onDestroy checks for
     * null before finishing it.
     */
    BluetoothConnectionService mBluetoothConnection;

    //widgets
    NumberPicker npClock, npData, npTemp, npEffects, npEffectD, npEffectN;
    /**
     * Bits 0, 1 and 2 of aux respectively, sent together at address 28.
     */
    CheckBox cbAutoSensor, cbZeroLamps, cbCover;
    /**
     * Brightness bars run 0-15 so each fits one nibble of aux2; the six colour bars run 0-255 and
     * are sent whole, day colours at 21-23 and night colours at 25-27.
     */
    SeekBar sbBrightD, sbBrightN, sbRD, sbGD, sbBD, sbRN, sbGN, sbBN;

    //vars
    int turn = 0;
    /**
     * 0 means a real device is connected; any other value taken from the extra turns off the
     * connection, the read-back timer and every send from the listeners.
     */
    int demo = 0;
    /**
     * Last number received; it is also the default when a broadcast lacks the extra, so a missing
     * value repeats the previous one.
     */
    int messages;
    /**
     * Packed bytes: aux for address 28 (bit 0 auto sensor, bit 1 zero lamps, bit 2 cover, high
     * nibble general effect), aux2 for address 20 (high nibble day brightness, low nibble night
     * brightness), aux3 for address 24 (high nibble day effect, low nibble night effect).
     */
    int aux = 0, aux2 = 0, aux3 = 0;

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this activity, so onDestroy
        // is not reached this way and the connection and receiver stay in place while the app is
        // hidden.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lights);

        //receiving info from the previous screen
        Intent receivedInfo = getIntent();
        Bundle extras = receivedInfo.getExtras();
        if (extras != null) {
            Log.d(TAG, "onCreate: extras is not null");
            // Bundle.getInt returns 0 when the key is absent, which selects the connected mode.
            demo = extras.getInt("demo");
            if (demo == 0) {
                mBTDevice = extras.getParcelable("mBTDevice");
                // The connection starts here, before the views and the receiver exist; the
                // read-back only begins when the timer below fires.
                startConnection();
            }
        }

        //attach components to layout
        npClock = findViewById(R.id.npClock);
        // Picker ranges match the device's packing: clock 1-100, data and temperature 0-100, and
        // the three effect pickers 0-15 so each fits in a four-bit nibble.
        npClock.setMaxValue(100);
        npClock.setMinValue(1);
        npClock.setValue(1);
        npData = findViewById(R.id.npData);
        npData.setMaxValue(100);
        npData.setMinValue(0);
        npData.setValue(0);
        npTemp = findViewById(R.id.npTemp);
        npTemp.setMaxValue(100);
        npTemp.setMinValue(0);
        npTemp.setValue(0);
        npEffects = findViewById(R.id.npEffects);
        npEffects.setMaxValue(15);
        npEffects.setMinValue(0);
        npEffects.setValue(0);
        npEffectD = findViewById(R.id.npEffectD);
        npEffectD.setMaxValue(15);
        npEffectD.setMinValue(0);
        npEffectD.setValue(0);
        npEffectN = findViewById(R.id.npEffectN);
        npEffectN.setMaxValue(15);
        npEffectN.setMinValue(0);
        npEffectN.setValue(0);
        cbAutoSensor = findViewById(R.id.cbAutoSensor);
        cbZeroLamps = findViewById(R.id.cbZeroLamps);
        cbCover = findViewById(R.id.cbCover);
        sbBrightD = findViewById(R.id.sbBrightD);
        sbBrightD.setMax(15);
        sbBrightN = findViewById(R.id.sbBrightN);
        sbBrightN.setMax(15);
        sbRD = findViewById(R.id.sbRD);
        sbRD.setMax(255);
        sbGD = findViewById(R.id.sbGD);
        sbGD.setMax(255);
        sbBD = findViewById(R.id.sbBD);
        sbBD.setMax(255);
        sbRN = findViewById(R.id.sbRN);
        sbRN.setMax(255);
        sbGN = findViewById(R.id.sbGN);
        sbGN.setMax(255);
        sbBN = findViewById(R.id.sbBN);
        sbBN.setMax(255);

        if (demo == 0) {
            //timer before requesting the current settings
            MyCount counter = new MyCount(2000, 2000);
            counter.start();
        }

        //set broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("incomingMessage"));

        //attach listeners to buttons and seekbar
        //NumberPickers
        npClock.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // Short haptic tick: on API 26 and up a 10 ms one-shot at full amplitude 255,
                // otherwise the older 25 ms vibrate call; the same pattern recurs in every picker
                // listener.
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    vibrator.vibrate(25);
                }
                if (demo == 0) {
                    // Address 17 carries the clock picker value as-is, from 1 to 100.
                    sendValue(newValue, 17);
                }
            }
        });
        npData.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    vibrator.vibrate(25);
                }
                if (demo == 0) {
                    // The data picker goes to address 18 and the temperature picker to 19, both
                    // unpacked.
                    sendValue(newValue, 18);
                }
            }
        });
        npTemp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    vibrator.vibrate(25);
                }
                if (demo == 0) {
                    sendValue(newValue, 19);
                }
            }
        });
        npEffects.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    vibrator.vibrate(25);
                }
                // Keeps the low nibble (the three checkbox bits) and replaces the high nibble with
                // the effect number; e.g. aux 5 (auto sensor and cover on) with effect 3 gives 5 +
                // 48 = 53, sent to address 28.
                aux = aux & 15;
                aux = aux + newValue * 16;
                if (demo == 0) {
                    sendValue(aux, 28);
                }
            }
        });
        npEffectD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    vibrator.vibrate(25);
                }
                // The day effect becomes the high nibble of aux3 while the night effect in the low
                // nibble is kept; e.g. aux3 2 with day effect 7 gives 2 + 112 = 114.
                aux3 = aux3 & 15;
                aux3 = aux3 + newValue * 16;
                if (demo == 0) {
                    sendValue(aux3, 24);
                }
            }
        });
        npEffectN.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, 255));
                } else {
                    vibrator.vibrate(25);
                }
                // Mask 240 keeps the day effect nibble, and the night effect is added as the low
                // nibble, so both share address 24.
                aux3 = aux3 & 240;
                aux3 = aux3 + newValue;
                if (demo == 0) {
                    sendValue(aux3, 24);
                }
            }
        });
        //Checkboxes
        cbAutoSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In demo mode the checkbox still toggles on screen, but aux is left untouched.
                if (demo == 0) {
                    if (cbAutoSensor.isChecked()) {
                        // OR with 1 sets bit 0 and AND with 254 clears it, leaving the other bits
                        // of aux, including the effect nibble, as they were.
                        aux = aux | 1;
                        sendValue(aux, 28);
                    } else {
                        aux = aux & 254;
                        sendValue(aux, 28);
                    }
                }
            }
        });
        cbZeroLamps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (demo == 0) {
                    if (cbZeroLamps.isChecked()) {
                        // Same scheme on bit 1: OR 2 sets it, AND 253 clears it.
                        aux = aux | 2;
                        sendValue(aux, 28);
                    } else {
                        aux = aux & 253;
                        sendValue(aux, 28);
                    }
                }
            }
        });
        cbCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (demo == 0) {
                    if (cbCover.isChecked()) {
                        // Same scheme on bit 2: OR 4 sets it, AND 251 clears it.
                        aux = aux | 4;
                        sendValue(aux, 28);
                    } else {
                        aux = aux & 251;
                        sendValue(aux, 28);
                    }
                }
            }
        });
        //seekbars
        sbBrightD.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Unlike the checkboxes, aux2 is updated even in demo mode; progress i (0-15)
                // becomes the high nibble, e.g. day 10 with night 7 already set gives 160 + 7 =
                // 167 at address 20.
                aux2 = aux2 & 15;
                aux2 = aux2 + i * 16;
                if (demo == 0) {
                    sendValue(aux2, 20);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbBrightN.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Night brightness replaces only the low nibble, and mask 240 keeps day
                // brightness.
                aux2 = aux2 & 240;
                aux2 = aux2 + i;
                if (demo == 0) {
                    sendValue(aux2, 20);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbRD.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (demo == 0) {
                    // Colour bars send their 0-255 progress directly as the data byte; the
                    // listener also runs when dataProcessing changes the progress (b is then
                    // false), so a value read from the device is written back to its address.
                    sendValue(i, 21);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbGD.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (demo == 0) {
                    sendValue(i, 22);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbBD.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (demo == 0) {
                    sendValue(i, 23);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbRN.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (demo == 0) {
                    sendValue(i, 25);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbGN.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (demo == 0) {
                    sendValue(i, 26);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbBN.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (demo == 0) {
                    sendValue(i, 27);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here also covers leaving through the back stack; the connection is
        // finished only when one was created.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (mBluetoothConnection != null) {
            mBluetoothConnection.finish();
        }
    }

    //setup bluetooth connection
    //Send initial information to Bluetooth Connection Service
    public void startConnection() {
        // Connects to mBTDevice with the fixed serial-port UUID; mBTDevice must already be set
        // from the extras.
        startBTConnection(mBTDevice, MY_UUID_INSECURE);
    }
    //Start Bluetooth connection
    public void startBTConnection(BluetoothDevice device, UUID uuid) {
        Log.d(TAG, "startBTConnection: Initializing RFCOM Bluetooth Connection.");
        mBluetoothConnection = new BluetoothConnectionService(Lights.this);
        mBluetoothConnection.startClient(device, uuid);
    }

    public void goToAlarm (View view) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            // Older devices get a 50 ms pulse here, twice the listeners' pulse.
            vibrator.vibrate(50);
        }
        // In demo mode no connection was ever created, so finish() is skipped. mBTDevice may be
        // null in that case, and it is passed on together with the demo flag. This screen stays
        // behind, so it stops hearing the next screen's connection.
        if (demo == 0) {
            mBluetoothConnection.finish();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        Intent goAlarm = new Intent(this, Alarm.class);
        goAlarm.putExtra("demo", demo);
        goAlarm.putExtra("mBTDevice", mBTDevice);
        startActivity(goAlarm);
    }
    /**
     * Same hand-off as goToAlarm: this screen's connection and receiver are closed before the
     * clock screen starts, and demo and mBTDevice are passed on.
     */
    public void goToClock (View view) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            vibrator.vibrate(50);
        }
        if (demo == 0) {
            mBluetoothConnection.finish();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        Intent goClock = new Intent(this, Clock.class);
        goClock.putExtra("demo", demo);
        goClock.putExtra("mBTDevice", mBTDevice);
        startActivity(goClock);
    }
    /**
     * Opens Setup with the same extras and the same teardown order.
     */
    public void goToSetup (View view) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            vibrator.vibrate(50);
        }
        if (demo == 0) {
            mBluetoothConnection.finish();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        Intent goSetup = new Intent(this, Setup.class);
        goSetup.putExtra("demo", demo);
        goSetup.putExtra("mBTDevice", mBTDevice);
        startActivity(goSetup);
    }
    /**
     * The target class is Lamps, not this Lights screen.
     */
    public void goToLamp (View view) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(10, 255));
        } else {
            vibrator.vibrate(50);
        }
        if (demo == 0) {
            mBluetoothConnection.finish();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        Intent goLamp = new Intent(this, Lamps.class);
        goLamp.putExtra("demo", demo);
        goLamp.putExtra("mBTDevice", mBTDevice);
        startActivity(goLamp);
    }

    //Send information via Bluetooth
    public void sendValue(int value, int address) {
        //sending two data bytes, address and data
        mBluetoothConnection.writeHex(address);
        // The address is written before the value, so every setting costs two writes; sendValue
        // itself does not check demo, the listeners do.
        mBluetoothConnection.writeHex(value);
        Log.d(TAG, "sendValue: address: " + address + "  value: " + value);
    }

    //incoming data processing
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            messages = intent.getIntExtra("incomingNumeber", messages);
            Log.d(TAG, "onReceive: the number received was " + messages);
            // Each broadcast advances the read-back by one step, so the values must arrive in the
            // fixed order dataProcessing expects.
            dataProcessing(messages);
        }
    };
    /**
     * turn selects which setting the incoming byte belongs to; each step shows the byte, requests
     * the next setting by sending the next request code as both address and value, twice, and
     * advances turn. Codes run from 49 (sent by the timer) through 60, one per step.
     */
    private void dataProcessing(int data) {

        if (turn == 0) {
            npClock.setValue(data);
            // Each sendValue writes the code twice, so one request is four identical writes of 50.
            sendValue(50, 50);
            sendValue(50, 50);
            turn++;
        } else if (turn == 1) {
            npData.setValue(data);
            sendValue(51, 51);  //need to send 0x33
            sendValue(51, 51);  //need to send 0x33
            turn++;
        } else if (turn == 2) {
            npTemp.setValue(data);
            sendValue(52, 52);  //need to send 0x34
            sendValue(52, 52);  //need to send 0x34
            turn++;
        } else if (turn == 3) {
            int brightDay, brightNight;
            // Brightness arrives packed like aux2: e.g. 167 gives day 160 / 16 = 10 and night 167
            // & 15 = 7. setProgress then reaches the seekbar listeners, which rebuild aux2 from
            // these two nibbles.
            brightDay = data & 240;
            brightDay = brightDay / 16;
            sbBrightD.setProgress(brightDay);
            brightNight = data & 15;
            sbBrightN.setProgress(brightNight);
            sendValue(53, 53);  //need to send 0x35
            sendValue(53, 53);  //need to send 0x35
            turn++;
        } else if (turn == 4) {
            sbRD.setProgress(data);
            sendValue(54, 54);  //need to send 0x36
            sendValue(54, 54);  //need to send 0x36
            turn++;
        } else if (turn == 5) {
            sbGD.setProgress(data);
            sendValue(55, 55);  //need to send 0x37
            sendValue(55, 55);  //need to send 0x37
            turn++;
        } else if (turn == 6) {
            sbBD.setProgress(data);
            sendValue(56, 56);  //need to send 0x38
            sendValue(56, 56);  //need to send 0x38
            turn++;
        } else if (turn == 7) {
            // The byte is stored whole in aux3, so a later edit of either effect picker replaces
            // only its own nibble of the device's byte; e.g. 53 gives night 5 and day 3.
            aux3 = data;
            int effectNight, effectDay;
            effectNight = aux3 & 15;
            npEffectN.setValue(effectNight);
            effectDay = aux3 & 240;
            effectDay = effectDay / 16;
            npEffectD.setValue(effectDay);
            sendValue(57, 57);  //need to send 0x39
            sendValue(57, 57);  //need to send 0x39
            turn++;
        } else if (turn == 8) {
            sbRN.setProgress(data);
            sendValue(58, 58);  //need to send 0x3A
            sendValue(58, 58);  //need to send 0x3A
            turn++;
        } else if (turn == 9) {
            sbGN.setProgress(data);
            sendValue(59, 59);  //need to send 0x3B
            sendValue(59, 59);  //need to send 0x3B
            turn++;
        } else if (turn == 10) {
            sbBN.setProgress(data);
            sendValue(60, 60);  //need to send 0x3C
            sendValue(60, 60);  //need to send 0x3C
            turn++;
        } else if (turn == 11) {
            int effect;
            // Flags byte: bits 0-2 tick the three checkboxes and the high nibble is the general
            // effect; e.g. 37 ticks auto sensor and cover and selects effect 2. setChecked does
            // not fire the click listeners, so nothing is sent back.
            aux = data;
            BigInteger bit = BigInteger.valueOf(aux);
            if (bit.testBit(0))
                cbAutoSensor.setChecked(true);
            if (bit.testBit(1))
                cbZeroLamps.setChecked(true);
            if (bit.testBit(2))
                cbCover.setChecked(true);
            effect = aux & 240;
            effect = effect / 16;
            npEffects.setValue(effect);
            // No request is sent at this step, so the read-back stops; with turn at 0, a further
            // broadcast would be handled as the clock value again.
            turn = 0;   // 0 to end setup process
        }
        Log.d(TAG, "dataProcess: turn = " + turn);
    }

    /**
     * Non-static inner timer, so onFinish can call this activity's sendValue; it is created only
     * when demo is 0.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            Log.d(TAG, "onFinish: called");
            // Request code 49 starts the chain; its reply is handled as turn 0, the clock value.
            sendValue(49, 49);
            sendValue(49, 49);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
