// Stand-in for Firebase Remote Config's fetch info (com.google.firebase:firebase-config), which no registry serves.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    int getLastFetchStatus();
}
