/*
 * Builds the backend-dependent objects on top of an ApplicationComponentImpl, passing the
 * application's providers straight into ConfigModule's factories. As a result, both levels share
 * one context, settings repository, executor and analytics instance. Branding and push are built
 * through the backend provider, so they use the single RestApi this component creates. The
 * session, loading and map components beneath read its package-visible providers, and Injector
 * replaces it after destroyConfigComponent.
 */
package online.lanvavex.app.presentation.di;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.SupportMenuBottomSheetDialog;
import online.lanvavex.app.data.mobileservices.MobileServices;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushIdService;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;

/**
 * Wires ConfigModule through its factories. Every binding is @ConfigScope: built once for this
 * component, so a new component (after a server switch) builds them afresh.
 */
@SuppressWarnings("unchecked")
final class ConfigComponentImpl implements ConfigComponent {
    final ApplicationComponentImpl applicationComponent;
    final Provider<ConfigRepository> configRepositoryProvider;
    final Provider<RestApi> backendServiceProvider;
    final Provider<BrandingDataRepository> brandingDataRepositoryProvider;
    final Provider<PushService> pushServiceProvider;
    private final Provider<FirebaseAnalytics> firebaseAnalyticsProvider;
    private final Provider<ConfigRepository.MapType> mapTypeProvider;
    private final Provider<MobileServices> mobileServicesProvider;

    ConfigComponentImpl(ApplicationComponentImpl app, ConfigModule module) {
        applicationComponent = app;
        // The config repository provider is assigned first because the backend client's factory
        // takes it.
        configRepositoryProvider = DoubleCheck.provider(ConfigModule_ProvideConfigRepositoryFactory.create(module, app.contextProvider,
                app.networkConnectivityServiceProvider, app.userSettingsRepositoryProvider));
        // The backend client draws on both levels: connectivity, settings, executor, analytics and
        // image helpers from the application, and the config repository from here.
        backendServiceProvider = DoubleCheck.provider(ConfigModule_ProvideBackendServiceFactory.create(module, app.contextProvider,
                app.networkConnectivityServiceProvider, configRepositoryProvider, app.userSettingsRepositoryProvider,
                app.networkExecutorProvider, app.analyticAggregatorProvider, app.imageUtilsProvider));
        brandingDataRepositoryProvider = DoubleCheck.provider(ConfigModule_ProvideBrandingDataRepositoryFactory.create(module,
                backendServiceProvider, app.analyticAggregatorProvider));
        // The push-id provider stays a local variable; only the push service factory holds it.
        Provider<PushIdService> pushIdServiceProvider = DoubleCheck.provider(ConfigModule_ProvidePushIdServiceFactory.create(module, app.contextProvider));
        pushServiceProvider = DoubleCheck.provider(ConfigModule_ProvidePushServiceFactory.create(module, backendServiceProvider,
                app.userSettingsRepositoryProvider, app.analyticAggregatorProvider, pushIdServiceProvider));
        // These three depend only on the context, so their order does not matter.
        firebaseAnalyticsProvider = DoubleCheck.provider(ConfigModule_ProvideFirebaseAnalyticsInstanceFactory.create(module, app.contextProvider));
        mapTypeProvider = DoubleCheck.provider(ConfigModule_ProvideMapTypeFactory.create(module, app.contextProvider));
        mobileServicesProvider = DoubleCheck.provider(ConfigModule_ProvideMobileServicesFactory.create(module, app.contextProvider));
    }

    @Override
    public void inject(SupportMenuBottomSheetDialog supportMenuBottomSheetDialog) {
        // The dialog's field receives this component's cached repository, the same instance every
        // other consumer of this component gets.
        supportMenuBottomSheetDialog.configRepository = getConfigRepository();
    }

    @Override
    public RestApi getBackendService() {
        return backendServiceProvider.get();
    }

    @Override
    public BrandingDataRepository getBrandingDataRepository() {
        return brandingDataRepositoryProvider.get();
    }

    @Override
    public ConfigRepository getConfigRepository() {
        return configRepositoryProvider.get();
    }

    @Override
    public FirebaseAnalytics getFirebaseAnalyticsInstance() {
        return firebaseAnalyticsProvider.get();
    }

    @Override
    public ConfigRepository.MapType getMapType() {
        return mapTypeProvider.get();
    }

    @Override
    public MobileServices getMobileServices() {
        return mobileServicesProvider.get();
    }

    @Override
    public SessionComponent plusSessionComponent(SessionModule sessionModule, SessionDomainModule sessionDomainModule) {
        // Each call builds a new session component whose providers read this component's cached
        // ones; Injector keeps the result until the config component is dropped.
        return new SessionComponentImpl(this, sessionModule);
    }
}
