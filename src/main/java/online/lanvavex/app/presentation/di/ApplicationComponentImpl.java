/*
 * Builds the process-wide dependency graph from ApplicationModule's factories. The constructor
 * wires each provider, and DoubleCheck makes each one build its object on the first get() and
 * return that same object afterwards. ConfigComponentImpl and the components below it read these
 * package-visible providers directly. Branding and the backend client are not owned here: those
 * getters forward to whichever config component Injector holds at the time of the call.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.utils.ImageUtils;

/**
 * Wires ApplicationModule through its factories; each binding is built once.
 */
@SuppressWarnings("unchecked")
final class ApplicationComponentImpl implements ApplicationComponent {
    final Provider<Context> contextProvider;
    final Provider<UserSettingsRepository> userSettingsRepositoryProvider;
    final Provider<ImageUtils> imageUtilsProvider;
    final Provider<AnalyticAggregator> analyticAggregatorProvider;
    final Provider<NetworkConnectivityService> networkConnectivityServiceProvider;
    final Provider<NetworkExecutor> networkExecutorProvider;
    final Provider<CarBluetoothController> carBluetoothControllerProvider;
    final Provider<LocationService> locationServiceProvider;

    ApplicationComponentImpl(Context context) {
        ApplicationModule module = new ApplicationModule();
        // The context is captured once, so every provider that needs it gets this same object.
        contextProvider = () -> context;
        userSettingsRepositoryProvider = DoubleCheck.provider(ApplicationModule_ProvideUserSettingsRepositoryFactory.create(module, contextProvider));
        imageUtilsProvider = DoubleCheck.provider(ApplicationModule_ProvideImageUtilsFactory.create(module, contextProvider));
        analyticAggregatorProvider = DoubleCheck.provider(ApplicationModule_ProvideAnalyticAggregatorFactory.create(module));
        networkConnectivityServiceProvider = DoubleCheck.provider(ApplicationModule_ProvideNetworkConnectivityServiceFactory.create(module, contextProvider));
        networkExecutorProvider = DoubleCheck.provider(ApplicationModule_ProvideNetworkExecutorFactory.create(module));
        // This must be assigned after the settings provider above, which it takes, so the
        // controller shares the single cached settings repository.
        carBluetoothControllerProvider = DoubleCheck.provider(ApplicationModule_ProvideCarBluetoothControllerFactory.create(module, contextProvider,
                userSettingsRepositoryProvider));
        locationServiceProvider = DoubleCheck.provider(ApplicationModule_ProvideLocationServiceFactory.create(module, contextProvider));
    }

    @Override
    public UserSettingsRepository getUserSettingsRepository() {
        return userSettingsRepositoryProvider.get();
    }

    @Override
    public ImageUtils getImageUtils() {
        return imageUtilsProvider.get();
    }

    @Override
    public AnalyticAggregator getAnalyticAggregator() {
        return analyticAggregatorProvider.get();
    }

    @Override
    public CarBluetoothController getCarBluetoothController() {
        return carBluetoothControllerProvider.get();
    }

    @Override
    public BrandingDataRepository getBrandingDataRepository() {
        // Delegates to Injector instead of caching, so after destroyConfigComponent the next call
        // returns the repository of a freshly built config component.
        return Injector.getInstance().provideConfigComponent().getBrandingDataRepository();
    }

    @Override
    public RestApi getRestApi() {
        return Injector.getInstance().provideConfigComponent().getBackendService();
    }

    @Override
    public ConfigComponent plusConfigComponent(ConfigModule configModule) {
        // Each call builds a new config component with its own cached providers; Injector calls
        // this only when it holds none.
        return new ConfigComponentImpl(this, configModule);
    }
}
