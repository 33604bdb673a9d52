package com.cocos.lib;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game engine's script bridge (the engine is not rebuilt here). Java side:
 * addScriptEventListener and dispatchEventToScript. Script side, for runs and tests:
 * addNativeEventListener receives what Java dispatches, dispatchEventToNative runs the Java
 * listeners. Safe to dispatch from any thread.
 */
public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static final JsbBridgeWrapper instance = new JsbBridgeWrapper();

    private final Map<String, List<OnScriptEventListener>> javaListeners = new ConcurrentHashMap<>();
    private final Map<String, List<OnScriptEventListener>> scriptListeners = new ConcurrentHashMap<>();

    public static JsbBridgeWrapper getInstance() {
        return instance;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        add(javaListeners, eventName, listener);
    }

    public void dispatchEventToScript(String eventName, String arg) {
        deliver(scriptListeners, eventName, arg);
    }

    public void dispatchEventToScript(String eventName) {
        dispatchEventToScript(eventName, null);
    }

    /** Script side: receives what Java dispatches to script. */
    public void addNativeEventListener(String eventName, OnScriptEventListener listener) {
        add(scriptListeners, eventName, listener);
    }

    /** Script side: runs the Java listeners of the event. */
    public void dispatchEventToNative(String eventName, String arg) {
        deliver(javaListeners, eventName, arg);
    }

    /** Script side: drops every listener, as a new engine instance has none. */
    public void removeAllListeners() {
        javaListeners.clear();
        scriptListeners.clear();
    }

    private static void add(Map<String, List<OnScriptEventListener>> listeners, String eventName,
                            OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    private static void deliver(Map<String, List<OnScriptEventListener>> listeners, String eventName, String arg) {
        List<OnScriptEventListener> list = listeners.get(eventName);
        if (list != null) {
            for (OnScriptEventListener listener : list) {
                listener.onScriptEvent(arg);
            }
        }
    }
}
