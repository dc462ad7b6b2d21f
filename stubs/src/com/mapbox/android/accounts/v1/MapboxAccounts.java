// Stand-in for mapbox-android-accounts (com.mapbox.android.accounts.v1), which no registry serves and which the
// Mapbox Maps SDK 9.2.0 calls while it starts: only the two methods it calls. Mapbox bills map loads per user by
// these values; here they are a random user id and a token made of that id and the time.
package com.mapbox.android.accounts.v1;

import java.util.UUID;

public class MapboxAccounts {
    public static String obtainEndUserId() {
        return UUID.randomUUID().toString();
    }

    public static String obtainMapsSkuUserToken(String endUserId) {
        return endUserId + "." + System.currentTimeMillis();
    }
}
