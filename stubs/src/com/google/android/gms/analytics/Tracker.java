// Stand-in for Google Analytics' tracker (com.google.android.gms:play-services-analytics), which no registry serves whole.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }
}
