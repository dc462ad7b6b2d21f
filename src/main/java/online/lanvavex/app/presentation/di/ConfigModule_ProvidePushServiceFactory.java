/*
 * Assembles a PushService from four dependencies (RestApi, UserSettingsRepository,
 * AnalyticAggregator and PushIdService) by way of ConfigModule.providePushService. Each dependency
 * sits behind its own provider, so none is resolved until get() runs; get() forwards the module
 * and all four providers to provideInstance, which resolves them and hands the plain values to the
 * proxy method. The proxy then calls the module and refuses a null result.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushIdService;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class ConfigModule_ProvidePushServiceFactory implements Provider {
  private final ConfigModule module;

  private final Provider<RestApi> restApiProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  private final Provider<PushIdService> pushIdServiceProvider;

  /**
   * Only stores references; no provider is called and nothing is checked for null at this point.
   */
  public ConfigModule_ProvidePushServiceFactory(ConfigModule module, Provider<RestApi> restApiProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<PushIdService> pushIdServiceProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
    this.pushIdServiceProvider = pushIdServiceProvider;
  }

  @Override
  public PushService get() {
    return provideInstance(module, restApiProvider, userSettingsRepositoryProvider, analyticAggregatorProvider, pushIdServiceProvider);
  }

  public static PushService provideInstance(ConfigModule module, Provider<RestApi> restApiProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<PushIdService> pushIdServiceProvider) {
    // Providers are queried left to right, rest API first and push id service last, so an
    // exception from an earlier provider keeps the later ones from being called and no PushService
    // is built.
    return proxyProvidePushService(module, restApiProvider.get(), userSettingsRepositoryProvider.get(), analyticAggregatorProvider.get(), pushIdServiceProvider.get());
  }

  public static ConfigModule_ProvidePushServiceFactory create(ConfigModule module, Provider<RestApi> restApiProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<PushIdService> pushIdServiceProvider) {
    return new ConfigModule_ProvidePushServiceFactory(module, restApiProvider, userSettingsRepositoryProvider, analyticAggregatorProvider, pushIdServiceProvider);
  }

  /**
   * Callers that already hold the four values can call this directly and skip the providers; a
   * null PushService from the module becomes a NullPointerException with this message.
   */
  public static PushService proxyProvidePushService(ConfigModule instance, RestApi restApi, UserSettingsRepository userSettingsRepository, AnalyticAggregator analyticAggregator, PushIdService pushIdService) {
    return Preconditions.checkNotNull(instance.providePushService(restApi, userSettingsRepository, analyticAggregator, pushIdService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
