/*
 * Plain factory methods for the process-wide objects; caching is left to the component that calls
 * them. Except for the web client, which comes from WebClient.getDefault, each method constructs a
 * new object on every call. Most take only the Context, while the Bluetooth controller and the map
 * service receive other bindings as parameters, so the caller decides which shared instances they
 * get.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import online.lanvavex.app.WebClient;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.AnalyticAggregatorImpl;
import online.lanvavex.app.data.FeaturesManager;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.LocationServiceImpl;
import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.NetworkConnectivityServiceImpl;
import online.lanvavex.app.data.ResourceFeaturesManager;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.executor.NetworkExecutorImpl;
import online.lanvavex.app.data.repository.UserPreferencesRepositoryImpl;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.utils.ImageUtils;

/**
 * What lives as long as the process: settings, the network executor, analytics, images, location.
 */
class ApplicationModule {
    AnalyticAggregator provideAnalyticAggregator() {
        return new AnalyticAggregatorImpl();
    }

    /**
     * The settings repository is passed in rather than built here, so the caller controls which
     * instance the controller shares.
     */
    CarBluetoothController provideCarBluetoothController(Context context, UserSettingsRepository userSettingsRepository) {
        return new CarBluetoothController(context, userSettingsRepository);
    }

    FeaturesManager provideFeaturesManager(Context context) {
        return new ResourceFeaturesManager(context);
    }

    ImageUtils provideImageUtils(Context context) {
        return new ImageUtils(context);
    }

    LocationService provideLocationService(Context context) {
        return new LocationServiceImpl(context);
    }

    /**
     * The executor and analytics are taken as arguments; none of the three inputs is built here.
     */
    MapService provideMapService(Context context, NetworkExecutor networkExecutor, AnalyticAggregator analyticAggregator) {
        return new MapService(context, networkExecutor, analyticAggregator);
    }

    NetworkConnectivityService provideNetworkConnectivityService(Context context) {
        return new NetworkConnectivityServiceImpl(context);
    }

    NetworkExecutor provideNetworkExecutor() {
        return new NetworkExecutorImpl();
    }

    /**
     * Callers see only the UserSettingsRepository interface, not the implementation chosen here.
     */
    UserSettingsRepository provideUserSettingsRepository(Context context) {
        return new UserPreferencesRepositoryImpl(context);
    }

    WebClient provideWebClient(Context context) {
        return WebClient.getDefault(context);
    }
}
