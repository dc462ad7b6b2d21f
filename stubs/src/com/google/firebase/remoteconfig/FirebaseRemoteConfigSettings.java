// Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config), which no registry serves.
// The stand-in fetches nothing over the network, so it has no use for the timeout.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public Builder setFetchTimeoutInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
