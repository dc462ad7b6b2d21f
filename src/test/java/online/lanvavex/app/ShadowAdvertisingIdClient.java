package online.lanvavex.app;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play services' answer on a device whose advertising id is ID (Robolectric has no Play services).
 */
@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    static final String ID = "5d1c6f2e-test-device";

    @Implementation
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(ID, false);
    }
}
