package online.lanvavex.app;

import android.content.Context;
import android.util.TypedValue;

import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;

public class Utils {
    /**
     * The Google Maps key; the loading screen sets it from its resources.
     */
    public static String KEY_GOOGLE_MAPS = "";

    public static <T> T checkNonNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    public static int pixelsFromDp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Branding to show before the backend's has arrived: no bonuses, no links.
     */
    public static BrandingInfo brandingInfoDefault() {
        return new BrandingInfo();
    }
}
