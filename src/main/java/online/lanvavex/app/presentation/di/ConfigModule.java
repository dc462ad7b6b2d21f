/*
 * Describes how the configuration-level objects are built: the config repository, the REST
 * backend, branding and push services, Firebase analytics, push ids, mobile services and the map
 * type. The config repository sits at the base of the chain. The backend takes it as input, and
 * the branding and push services take the backend in turn. Building the config repository also
 * sets global DevConfig state, so its result and side effects shape everything built after it.
 * ConfigComponent, marked with the same scope annotation, exposes several of these results.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import online.lanvavex.app.DevConfig;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.mobileservices.MobileServices;
import online.lanvavex.app.data.mobileservices.MobileServicesImpl;
import online.lanvavex.app.data.net.BackendServiceKt;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushIdService;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.push.PushServiceImpl;
import online.lanvavex.app.data.push.firebase.FirebasePushIdService;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.BrandingDataRepositoryImpl;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.ConfigRepositoryFirebaseImpl;
import online.lanvavex.app.data.repository.TechConfigRepositoryImpl;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.utils.ImageUtils;

class ConfigModule {
    @ConfigScope
    ConfigRepository provideConfigRepository(Context context, NetworkConnectivityService networkConnectivityService, UserSettingsRepository userSettingsRepository) {
        new MobileServicesImpl(context);
        // The tech-mode flag is copied from stored settings before the check below reads it, so
        // these steps must stay in this order. The flag lives in DevConfig, so other code reading
        // DevConfig sees the same value.
        DevConfig.setTechModeEnabled(userSettingsRepository.getIsTechModeEnabled());
        // The Firebase-backed repository is built in both branches, because the tech variant wraps
        // it instead of replacing it.
        ConfigRepositoryFirebaseImpl configRepositoryFirebaseImpl = new ConfigRepositoryFirebaseImpl(context, networkConnectivityService, userSettingsRepository);
        // In tech mode the stored base URL overrides the default backend
        if (DevConfig.isTechModeEnabled()) {
            // DevConfig.baseUrl changes only on this path; when tech mode is off it keeps whatever
            // value it already had.
            DevConfig.baseUrl = userSettingsRepository.getTechBaseUrl();
            // Returns the wrapper around the Firebase repository instead of that repository
            // itself.
            return new TechConfigRepositoryImpl(configRepositoryFirebaseImpl);
        }
        return configRepositoryFirebaseImpl;
    }

    @ConfigScope
    RestApi provideBackendService(Context context, NetworkConnectivityService networkConnectivityService, ConfigRepository configRepository, UserSettingsRepository userSettingsRepository, NetworkExecutor networkExecutor, AnalyticAggregator analyticAggregator, ImageUtils imageUtils) {
        // The backend receives whichever config repository the scope supplies, so in tech mode it
        // is built against the tech wrapper.
        return new BackendServiceKt(context, networkConnectivityService, configRepository, userSettingsRepository, networkExecutor, analyticAggregator, imageUtils);
    }

    @ConfigScope
    BrandingDataRepository provideBrandingDataRepository(RestApi backendService, AnalyticAggregator analyticAggregator) {
        return new BrandingDataRepositoryImpl(backendService, analyticAggregator);
    }

    @ConfigScope
    PushService providePushService(RestApi backendService, UserSettingsRepository userSettingsRepository, AnalyticAggregator analyticAggregator, PushIdService pushIdService) {
        return new PushServiceImpl(backendService, userSettingsRepository, analyticAggregator, pushIdService);
    }

    @ConfigScope
    FirebaseAnalytics provideFirebaseAnalyticsInstance(Context context) {
        // Delegates to FirebaseAnalytics.getInstance with the given context.
        return FirebaseAnalytics.getInstance(context);
    }

    @ConfigScope
    PushIdService providePushIdService(Context context) {
        return new FirebasePushIdService();
    }

    @ConfigScope
    MobileServices provideMobileServices(Context context) {
        return new MobileServicesImpl(context);
    }

    @ConfigScope
    ConfigRepository.MapType provideMapType(Context context) {
        // Google maps are chosen only when MobileServicesImpl reports GMS available. This check
        // builds its own MobileServicesImpl rather than using the one from provideMobileServices.
        if (new MobileServicesImpl(context).isGmsAvailable()) {
            return ConfigRepository.MapType.GOOGLE;
        }
        // Any other outcome of the availability check falls back to Mapbox.
        return ConfigRepository.MapType.MAPBOX;
    }
}
