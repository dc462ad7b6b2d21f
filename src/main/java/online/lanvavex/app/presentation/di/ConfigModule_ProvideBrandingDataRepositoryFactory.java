/*
 * Builds a BrandingDataRepository on demand by asking ConfigModule.provideBrandingDataRepository
 * for it, feeding in a RestApi and an AnalyticAggregator taken from the two stored providers. The
 * instance get() goes through the static provideInstance, which resolves both providers and hands
 * the values to the static proxy method, where the null check happens.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;

public final class ConfigModule_ProvideBrandingDataRepositoryFactory implements Provider {
  private final ConfigModule module;

  private final Provider<RestApi> restApiProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public ConfigModule_ProvideBrandingDataRepositoryFactory(ConfigModule module, Provider<RestApi> restApiProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public BrandingDataRepository get() {
    return provideInstance(module, restApiProvider, analyticAggregatorProvider);
  }

  /**
   * The RestApi provider is queried before the AnalyticAggregator provider, since Java evaluates
   * arguments left to right, and both providers are queried again on every call.
   */
  public static BrandingDataRepository provideInstance(ConfigModule module, Provider<RestApi> restApiProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return proxyProvideBrandingDataRepository(module, restApiProvider.get(), analyticAggregatorProvider.get());
  }

  public static ConfigModule_ProvideBrandingDataRepositoryFactory create(ConfigModule module, Provider<RestApi> restApiProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new ConfigModule_ProvideBrandingDataRepositoryFactory(module, restApiProvider, analyticAggregatorProvider);
  }

  /**
   * Callers already holding resolved values can use this directly; a null result from the module
   * method raises NullPointerException carrying the given message instead of being returned.
   */
  public static BrandingDataRepository proxyProvideBrandingDataRepository(ConfigModule instance, RestApi restApi, AnalyticAggregator analyticAggregator) {
    return Preconditions.checkNotNull(instance.provideBrandingDataRepository(restApi, analyticAggregator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
