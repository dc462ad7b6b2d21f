// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry serves.
// There is no Remote Config server here: the getters answer from the defaults the app sets, and a fetch
// succeeds (activating nothing new) while the device has a connected network and fails without one.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;
    public static final int LAST_FETCH_STATUS_THROTTLED = 2;

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> values = new HashMap<>();
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        synchronized (values) {
            values.putAll(defaults);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Completes with false (no newer values to activate), or fails when the device is offline. */
    public Task<Boolean> fetchAndActivate() {
        if (!isOnline()) {
            lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
            return Tasks.forException(new IOException("Remote Config fetch failed: no network connection"));
        }
        lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        return Tasks.forResult(false);
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return () -> lastFetchStatus;
    }

    public String getString(String key) {
        Object value = value(key);
        return value == null ? "" : value.toString();
    }

    public boolean getBoolean(String key) {
        Object value = value(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public long getLong(String key) {
        Object value = value(key);
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? 0L : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        Object value = value(key);
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return value == null ? 0.0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private Object value(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    // The SDK reaches the app through its own start-up provider; this stand-in asks the running process.
    @SuppressWarnings("deprecation")
    private static boolean isOnline() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            return network != null && network.isConnected();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }
}
