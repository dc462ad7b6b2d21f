/*
 * Provides a one-shot, blocking location lookup. getLocation polls the last known fixes of the
 * GPS, network and passive providers, then the fix saved by its own listener. While none exists,
 * it posts a single requestSingleUpdate to the main looper and sleeps in half-second steps. The
 * listener runs on the main looper, stores each fix in last_location and clears
 * is_location_requested, which is the state the polling loop reads back. The result is reduced to
 * latitude and longitude, or is null when permission, providers or time run out.
 */
package online.lanvavex.app.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import online.lanvavex.app.DataModels.Coordinates;

public class LocationServiceImpl implements LocationService {
    private static final String TAG = "LocationServiceImpl";
    private LocationManager locationManager;
    private final Context mContext;

    /**
     * When non-null, this receives each fix from the listener before last_location is updated.
     */
    private LocationServiceDelegate delegate = null;
    private Location last_location = null;

    /**
     * Prevents posting another requestSingleUpdate while one is pending. It is set when a request
     * is posted and cleared on a fix, on provider disable, or when the request throws.
     */
    private boolean is_location_requested = false;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (delegate != null)
                delegate.updateWithCoordinate(location);

            last_location = location;

            Log.d(TAG, "LocationListener onLocationChanged(" + location.toString() + ")");
            is_location_requested = false;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "LocationListener onStatusChanged(" + provider + ")");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "LocationListener onProviderEnabled(" + provider + ")");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "LocationListener onProviderDisabled(" + provider + ")");
            is_location_requested = false;
        }
    };

    /**
     * Used only to pick the provider for requestSingleUpdate; the last-known lookups in
     * getLocation name their providers directly.
     */
    private final Criteria criteria;

    public LocationServiceImpl(Context context) {
        mContext = context;
        //define the criteria how to select the locatioin provider
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);

        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public interface LocationServiceDelegate {
        void updateWithCoordinate(Location location);
    }

    @Override
    public Coordinates getLocation() {
        // Null is returned only when both fine and coarse permission are denied; either one is
        // enough to continue.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "getLocation() permission not granted");
            return null;
        }
        try {
            Log.d(TAG, "getLocation()");
            String bestProvider = "NONE";
            Location foundLocation = null;
            float waitTime = 2.5f; // 2.5 seconds max wait time

            // If no GPS, network or passive provider is enabled, the loop never runs and the
            // method returns null at once.
            while (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
            {
                // GPS and network are tried whenever the provider exists, even if disabled, while
                // passive is tried only when enabled. The first non-null fix in that order wins.
                if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLocation != null) {
                        foundLocation = gpsLocation;
                        bestProvider = "GPS";
                    }
                }
                if (foundLocation == null && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (networkLocation != null) {
                        foundLocation = networkLocation;
                        bestProvider = "NETWORK";
                    }
                }
                if (foundLocation == null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (passiveLocation != null) {
                        foundLocation = passiveLocation;
                        bestProvider = "PASSIVE";
                    }
                }
                if (foundLocation == null && last_location != null) {
                    foundLocation = last_location;
                    bestProvider = "SAVED";
                }
                if (foundLocation != null)
                    break;


                // A new Handler and Runnable are built on every pass, but they are posted only
                // when no request is pending.
                final Handler handler = new Handler(mContext.getMainLooper());
                final Runnable requestUpdateRunable = new Runnable() {
                    @Override
                    public void run() {
                        // Permission is checked again because the runnable runs later on the main
                        // thread.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                Log.d(TAG, "requestSingleUpdate()");
                                // The reply reaches locationListener on the main looper, so
                                // last_location can be filled during this wait only when
                                // getLocation runs off the main thread.
                                locationManager.requestSingleUpdate(criteria, locationListener,mContext.getMainLooper());
                            } catch (Exception e) {
                                Log.e(TAG, "LOCATION FAILED: " + e.getMessage() + "\n" + e.toString());
                                is_location_requested = false;
                            }
                        }
                    }
                };

                if (!is_location_requested) {
                    is_location_requested = true;
                    Log.d(TAG, "LOCATION NULL: init Handler [" + bestProvider + "]");
                    handler.post(requestUpdateRunable);
                } else {
                    Log.d(TAG, "LOCATION NULL: already init Handler [" + bestProvider + "]");
                }

                // waitTime falls from 2.5 to 0.0 in steps of 0.5, with a 500 ms sleep per step.
                // That gives five sleeps (about 2.5 s), and the sixth pass without a fix breaks
                // out.
                if( waitTime>0 ) {
                    waitTime -= 0.5f;
                    Log.d(TAG, "LOCATION timeout:[" + waitTime + "]");
                    Thread.sleep(500);
                }else
                    break;

            }
            if (foundLocation != null) {
                Log.d(TAG, "LOCATION: " + bestProvider + " [" + foundLocation.getLatitude() + " x " + foundLocation.getLongitude() + "]");
                return new Coordinates(foundLocation.getLatitude(), foundLocation.getLongitude());
            }else{
                Log.d(TAG, "LOCATION is NULL]");
            }
        } catch (Exception e) {
            // Any failure, including an interrupt during the sleep, is logged and yields null.
            Log.e(TAG, "LOCATION FAILED: " + e.getMessage() + "\n" + e.toString());
        }
        return null;
    }
}
