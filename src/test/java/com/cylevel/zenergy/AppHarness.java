package com.cylevel.zenergy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.zenergy.activity.DiscoverActivity;
import com.cylevel.zenergy.activity.MainActivity;
import com.cylevel.zenergy.manager.IBluetoothManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app as a user does under Robolectric: Bluetooth on, speakers found by the LE scan,
 * taps on the app's own views.
 */
public class AppHarness {
    private static final AtomicInteger NEXT = new AtomicInteger(0x10);

    /** A fresh app: Bluetooth on and permitted, no manager left from an earlier test. */
    public static void freshApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        Field field = IBluetoothManager.class.getDeclaredField("bluetoothManager");
        field.setAccessible(true);
        IBluetoothManager old = (IBluetoothManager) field.get(null);
        if (old != null) {
            old.stopPeriodicTimer();
        }
        field.set(null, null);
        IBluetoothManager.speakerConnected = false;
    }

    public static IBluetoothManager manager() {
        return IBluetoothManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A speaker with a new address, advertising the given name. */
    public static BluetoothDevice device(String name) {
        String address = String.format("AA:BB:CC:00:%02X:%02X", NEXT.get() >> 8, NEXT.getAndIncrement() & 0xFF);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper and waits until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Opens DiscoverActivity, taps discover and lets the scan find the given devices. */
    public static DiscoverActivity discover(BluetoothDevice... found) {
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        activity.findViewById(R.id.discover_button).performClick();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            for (BluetoothDevice device : found) {
                callback.onLeScan(device, -50, new byte[0]);
            }
        }
        idle(5600);
        return activity;
    }

    /** Taps the listed speaker and follows the app to MainActivity once it connects. */
    public static ActivityController<MainActivity> connect(DiscoverActivity activity, BluetoothDevice speaker) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.device_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getCount(); i++) {
            if (speaker.getName().equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        final Activity discover = activity;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(discover).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(100);
        return main;
    }

    /** Discovers and connects a new speaker of the given name. */
    public static ActivityController<MainActivity> connected(String name) throws Exception {
        BluetoothDevice speaker = device(name);
        return connect(discover(speaker), speaker);
    }

    /** Runs one sync pass, as the periodic timer does, while the main looper keeps running. */
    public static void syncPass() throws Exception {
        final Thread pass = new Thread(new Runnable() {
            public void run() {
                manager().syncSpeaker();
                manager().notifyObservers();
            }
        });
        pass.start();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !pass.isAlive();
            }
        });
        Thread.sleep(200);
        idle(100);
    }

    /** A tap, or a drag by dx, dy, as a finger makes it on the view. */
    public static void touch(View view, float x, float y, float dx, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100 * i, android.view.MotionEvent.ACTION_MOVE,
                    x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(50);
    }

    /** Taps the gallery's item at a position. */
    public static void tapItem(View gallery, int position) {
        View item = ((ViewGroup) gallery).getChildAt(position);
        touch(gallery, (item.getLeft() + item.getRight()) / 2f, item.getHeight() / 2f, 0, 0);
    }

    /** The texts of the visible text views under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
