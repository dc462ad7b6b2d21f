// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry serves.
// A crash-report service: logs, keys and exceptions are accepted and sent nowhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void log(String message) {
    }

    public static void log(int priority, String tag, String message) {
    }

    public static void logException(Throwable throwable) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setString(String key, String value) {
    }

    public static void setBool(String key, boolean value) {
    }
}
