package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridgeWrapper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its host does and plays the script's side of the bridge, on the game thread
 * (the main looper here). An event that reaches it on another thread is marked so.
 */
public class ScriptSide {
    public final ActivityController<AppActivity> app;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /** Listens to the given events, then launches AppActivity through create, start and resume. */
    public ScriptSide(String... events) {
        JsbBridgeWrapper bridge = JsbBridgeWrapper.getInstance();
        bridge.removeAllListeners();
        for (String event : events) {
            bridge.addNativeEventListener(event, arg -> received.add(event + ":" + arg
                    + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the game thread")));
        }
        app = Robolectric.buildActivity(AppActivity.class).setup();
    }

    public void send(String event, String arg) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(event, arg);
    }

    /** What script has received since the last call, as "event:arg". */
    public List<String> received() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        received.drainTo(events);
        return events;
    }

    /** The next event script receives, waiting for one sent from another thread. */
    public String next() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = received.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        return null;
    }
}
