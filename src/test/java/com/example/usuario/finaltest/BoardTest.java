package com.example.usuario.finaltest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: the tests play the clock board through Robolectric's Bluetooth
 * socket shadow, reading the bytes a screen wrote and feeding the board's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoardTest {
    BluetoothAdapter adapter;
    BluetoothDevice device;

    @Before
    public void pairBoard() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A fixed address; screens get this device through the mBTDevice extra.
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
    }

    /** LocalBroadcastManager is a static singleton: a fresh one keeps one test's screens from hearing the next's board. */
    @After
    public void forgetReceivers() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Opens a screen the way the others do: with extras demo and mBTDevice. */
    <T extends Activity> T open(Class<T> screen, int demo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("demo", demo)
                .putExtra("mBTDevice", device);
        // setup runs create, start and resume, so a demo 0 screen has already started connecting
        // on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void afterTwoSeconds() {
        // Three seconds, not two, so the 2000 ms timers have surely finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The bytes written to the board since the last call. */
    static List<Integer> written(BluetoothConnectionService link) throws IOException {
        // Reading consumes the bytes, so the next call starts empty.
        InputStream sink = shadowOf(link.mSocket).getOutputStreamSink();
        List<Integer> bytes = new ArrayList<>();
        while (sink.available() > 0)
            bytes.add(sink.read());
        return bytes;
    }

    /** The board answers with these bytes; waits until the screen shows done. */
    static void reply(BluetoothConnectionService link, BooleanSupplier done, int... bytes)
            throws IOException, InterruptedException {
        // Bytes fed here come out of the socket's input stream on the link's reader thread.
        OutputStream feeder = shadowOf(link.mSocket).getInputStreamFeeder();
        for (int b : bytes)
            feeder.write(b);
        feeder.flush();
        // At most 500 × 10 ms, about five seconds. On timeout it returns quietly and the caller's
        // assertions report.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs the broadcasts the reader thread posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<Integer> bytes(int... values) {
        List<Integer> list = new ArrayList<>();
        for (int v : values)
            list.add(v);
        return list;
    }

    /** Clicks the button that shows text, as a user would. */
    static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (view instanceof Button) {
                view.performClick();
                return;
            }
        throw new AssertionError("no button " + text);
    }
}
