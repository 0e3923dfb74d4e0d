package com.example.usuario.finaltest;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The serial link to the clock board. startClient opens an RFCOMM client socket and reads on a
 * thread of its own; every byte received is broadcast as "incomingMessage" with the int extra
 * "incomingNumeber". writeHex sends one byte, and finish closes the link.
 */
public class BluetoothConnectionService {
    private static final String TAG = "BluetoothConnectionServ";

    private final Context mContext;
    BluetoothSocket mSocket;

    public BluetoothConnectionService(Context context) {
        mContext = context;
    }

    public void startClient(BluetoothDevice device, UUID uuid) {
        Log.d(TAG, "startClient: Started.");
        try {
            // If this throws, mSocket keeps its earlier value, null on a fresh instance, so
            // writeHex and finish then do nothing.
            mSocket = device.createInsecureRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            Log.e(TAG, "startClient: Could not create the socket", e);
            return;
        }
        // The thread keeps this socket even if a later startClient replaces mSocket.
        final BluetoothSocket socket = mSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectAndRead(socket);
            }
        }).start();
    }

    /**
     * Runs on the link's own thread until the socket is closed or the board goes away.
     */
    private void connectAndRead(BluetoothSocket socket) {
        try {
            // connect blocks until the board answers or the attempt fails, which is why this runs
            // off the main thread.
            socket.connect();
            Log.d(TAG, "connectAndRead: Connected.");
            InputStream in = socket.getInputStream();
            int incoming;
            // read() gives each byte as 0..255, so 200 goes out as 200, not -56.
            while ((incoming = in.read()) != -1) {
                Intent incomingMessage = new Intent("incomingMessage");
                incomingMessage.putExtra("incomingNumeber", incoming);
                // Broadcasts reach receivers on the main thread, in the order the bytes arrived.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(incomingMessage);
            }
        } catch (IOException e) {
            // Closing the socket in finish makes the blocked read throw, which ends the thread
            // here.
            Log.e(TAG, "connectAndRead: Link closed", e);
        }
    }

    /**
     * Writes value as one byte. Screens left behind may still call this on a link that is not up
     * or already closed: that is logged, not thrown.
     */
    public void writeHex(int value) {
        if (mSocket == null) {
            Log.e(TAG, "writeHex: No socket, " + value + " not sent");
            return;
        }
        try {
            // write(int) sends only the low eight bits, so 0x135 goes out as 0x35.
            mSocket.getOutputStream().write(value);
        } catch (IOException e) {
            Log.e(TAG, "writeHex: " + value + " not sent", e);
        }
    }

    public void finish() {
        if (mSocket == null) {
            return;
        }
        try {
            mSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "finish: Could not close the socket", e);
        }
    }
}
