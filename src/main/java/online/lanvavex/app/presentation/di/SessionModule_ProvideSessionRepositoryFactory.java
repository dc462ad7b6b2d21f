/*
 * Supplies a SessionRepository by passing five resolved dependencies to
 * SessionModule.provideSessionRepository. get() forwards the stored module and providers to
 * provideInstance. provideInstance resolves each provider and hands the results to
 * proxyProvideSessionRepository, where the module method runs and a null result is rejected. The
 * constructor and create only store references, so no dependency is resolved before get() is
 * called.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class SessionModule_ProvideSessionRepositoryFactory
    implements Provider<SessionRepository> {
  /**
   * The module whose provideSessionRepository method builds the repository; nothing here caches
   * its result, so every get() calls it again.
   */
  private final SessionModule module;

  private final Provider<NetworkExecutor> networkExecutorProvider;

  private final Provider<RestApi> backendServiceProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<PushService> pushServiceProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public SessionModule_ProvideSessionRepositoryFactory(
      SessionModule module,
      Provider<NetworkExecutor> networkExecutorProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<PushService> pushServiceProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.module = module;
    this.networkExecutorProvider = networkExecutorProvider;
    this.backendServiceProvider = backendServiceProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.pushServiceProvider = pushServiceProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  /**
   * Each call resolves all five dependency providers afresh and asks the module for a result; this
   * class keeps no instance between calls.
   */
  @Override
  public SessionRepository get() {
    return provideInstance(
        module,
        networkExecutorProvider,
        backendServiceProvider,
        userSettingsRepositoryProvider,
        pushServiceProvider,
        analyticAggregatorProvider);
  }

  public static SessionRepository provideInstance(
      SessionModule module,
      Provider<NetworkExecutor> networkExecutorProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<PushService> pushServiceProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // Java evaluates arguments left to right, so the providers are resolved in this order: network
    // executor, RestApi, user settings, push service, analytic aggregator. If one throws, the
    // later providers are not touched and the module method never runs.
    return proxyProvideSessionRepository(
        module,
        networkExecutorProvider.get(),
        backendServiceProvider.get(),
        userSettingsRepositoryProvider.get(),
        pushServiceProvider.get(),
        analyticAggregatorProvider.get());
  }

  public static SessionModule_ProvideSessionRepositoryFactory create(
      SessionModule module,
      Provider<NetworkExecutor> networkExecutorProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<PushService> pushServiceProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new SessionModule_ProvideSessionRepositoryFactory(
        module,
        networkExecutorProvider,
        backendServiceProvider,
        userSettingsRepositoryProvider,
        pushServiceProvider,
        analyticAggregatorProvider);
  }

  /**
   * Usable without any Provider when the five dependencies are already in hand; it performs the
   * same module call and null check that get() ends in.
   */
  public static SessionRepository proxyProvideSessionRepository(
      SessionModule instance,
      NetworkExecutor networkExecutor,
      RestApi backendService,
      UserSettingsRepository userSettingsRepository,
      PushService pushService,
      AnalyticAggregator analyticAggregator) {
    // If the module method returns null, checkNotNull throws a NullPointerException carrying this
    // message, so callers of get() never receive null.
    return Preconditions.checkNotNull(instance.provideSessionRepository(
        networkExecutor,
        backendService,
        userSettingsRepository,
        pushService,
        analyticAggregator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
