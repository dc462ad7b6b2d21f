/*
 * Produces a RestApi by resolving seven dependencies from their providers and passing them to
 * ConfigModule.provideBackendService, then refusing a null result. get() forwards the stored
 * module and providers to provideInstance(). That method calls each provider's get() and hands the
 * resolved values to proxyProvideBackendService(), which invokes the module. The parameter order
 * is context, connectivity service, config repository, user settings, network executor, analytic
 * aggregator and image utils. It must match across the constructor, create(), provideInstance()
 * and the proxy method. Each slot has a distinct type, so a mismatch fails to compile rather than
 * silently swapping two values.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.utils.ImageUtils;

public final class ConfigModule_ProvideBackendServiceFactory implements Provider {
    private final Provider<AnalyticAggregator> analyticAggregatorProvider;
    private final Provider<Context> contextProvider;
    private final Provider<ImageUtils> imageUtilsProvider;
    /**
     * The ConfigModule whose provideBackendService is invoked; it is held directly, unlike the
     * other dependencies, which are held as providers.
     */
    private final ConfigModule module;
    private final Provider<NetworkConnectivityService> networkConnectivityServiceProvider;
    private final Provider<NetworkExecutor> networkExecutorProvider;
    /**
     * Resolved anew on each get(), so the backend is built with whichever config repository
     * variant this provider yields at that time, the tech wrapper or the Firebase one.
     */
    private final Provider<ConfigRepository> configRepositoryProvider;
    private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

    /**
     * Only stores references; no provider is queried until get() runs, so building the factory
     * triggers none of the dependencies' own setup.
     */
    public ConfigModule_ProvideBackendServiceFactory(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<ConfigRepository> configRepositoryProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<NetworkExecutor> networkExecutorProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<ImageUtils> imageUtilsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.networkConnectivityServiceProvider = networkConnectivityServiceProvider;
        this.configRepositoryProvider = configRepositoryProvider;
        this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
        this.networkExecutorProvider = networkExecutorProvider;
        this.analyticAggregatorProvider = analyticAggregatorProvider;
        this.imageUtilsProvider = imageUtilsProvider;
    }

    @Override
    public RestApi get() {
        // Passes the stored references unchanged; all resolution happens inside provideInstance().
        return provideInstance(this.module, this.contextProvider, this.networkConnectivityServiceProvider, this.configRepositoryProvider, this.userSettingsRepositoryProvider, this.networkExecutorProvider, this.analyticAggregatorProvider, this.imageUtilsProvider);
    }

    public static RestApi provideInstance(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<ConfigRepository> configRepositoryProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<NetworkExecutor> networkExecutorProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<ImageUtils> imageUtilsProvider) {
        // Providers are asked in argument order, so the connectivity service resolves before the
        // config repository and user settings after it. A provider that throws aborts the call
        // before the module method is reached, and nothing from the partial resolution is kept.
        return proxyProvideBackendService(module, contextProvider.get(), networkConnectivityServiceProvider.get(), configRepositoryProvider.get(), userSettingsRepositoryProvider.get(), networkExecutorProvider.get(), analyticAggregatorProvider.get(), imageUtilsProvider.get());
    }

    public static ConfigModule_ProvideBackendServiceFactory create(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<ConfigRepository> configRepositoryProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<NetworkExecutor> networkExecutorProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<ImageUtils> imageUtilsProvider) {
        return new ConfigModule_ProvideBackendServiceFactory(module, contextProvider, networkConnectivityServiceProvider, configRepositoryProvider, userSettingsRepositoryProvider, networkExecutorProvider, analyticAggregatorProvider, imageUtilsProvider);
    }

    public static RestApi proxyProvideBackendService(ConfigModule instance, Context context, NetworkConnectivityService networkConnectivityService, ConfigRepository configRepository, UserSettingsRepository userSettingsRepository, NetworkExecutor networkExecutor, AnalyticAggregator analyticAggregator, ImageUtils imageUtils) {
        // A null from provideBackendService becomes a NullPointerException with this message, so
        // callers of get() never receive a null RestApi.
        return Preconditions.checkNotNull(instance.provideBackendService(context, networkConnectivityService, configRepository, userSettingsRepository, networkExecutor, analyticAggregator, imageUtils), "Cannot return null from a non-@Nullable @Provides method");
    }
}
