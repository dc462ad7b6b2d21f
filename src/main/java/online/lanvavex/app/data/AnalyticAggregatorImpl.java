/*
 * Routes crash-report logging, custom keys and analytics events to Crashlytics and Firebase
 * Analytics when the MobileServices check reports Google Play services available. Otherwise log
 * messages and custom keys go into a private Bundle, and analytics events are dropped.
 * Dependencies come from the Injector's config component at construction.
 */
package online.lanvavex.app.data;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.data.mobileservices.MobileServices;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.utils.KotlinUtils;

public class AnalyticAggregatorImpl implements AnalyticAggregator {

    private MobileServices mobileServices;

    private FirebaseAnalytics firebaseAnalytics;
    private Bundle messageBundle;

    /**
     * Both services and the bundle must be set before the two setCustomData calls, which consult
     * mobileServices and may write to messageBundle. The flags start as the string "false", not a
     * boolean.
     */
    public AnalyticAggregatorImpl() {
        mobileServices = Injector.getInstance().provideConfigComponent().getMobileServices();
        firebaseAnalytics = Injector.getInstance().provideConfigComponent().getFirebaseAnalyticsInstance();
        messageBundle = new Bundle();

        setCustomData("map_ready", "false");
        setCustomData("is_branding_info_fetched", "false");
    }

    @Override
    public void setupUserInfo(UserData userData) {
        if (mobileServices.isGmsAvailable()) {
            // userData is dereferenced only when services are available.
            Crashlytics.setUserIdentifier(userData.id);
            Crashlytics.setUserEmail(userData.email);
        }
    }

    @Override
    public void logException(Exception e, String customMessage) {
        // The custom message goes to KotlinUtils before the exception, and this path does not
        // depend on service availability.
        if (customMessage != null) {
            KotlinUtils.log(customMessage);
        }

        KotlinUtils.logException(e);
    }

    @Override
    public void writeLog(String msg) {
        if (mobileServices.isGmsAvailable()) {
            Crashlytics.log(Log.WARN, "lanvavex", msg);
        } else {
            // Every message uses the same key, so the bundle keeps only the latest one.
            messageBundle.putString("lanvavex", msg);
        }
    }

    @Override
    public void setCustomData(String key, String value) {
        if (mobileServices.isGmsAvailable()) {
            Crashlytics.setString(key, value);
        } else {
            messageBundle.putString(key, value);
        }
    }

    @Override
    public void setCustomData(String key, boolean value) {
        if (mobileServices.isGmsAvailable()) {
            Crashlytics.setBool(key, value);
        } else {
            messageBundle.putBoolean(key, value);
        }
    }

    @Override
    public void logEvent(String eventName, Bundle data) {
        if (mobileServices.isGmsAvailable()) {
            firebaseAnalytics.logEvent(eventName, data);
        }
    }
}
