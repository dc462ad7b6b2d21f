/*
 * Supplies SmsSignInInteractor instances built from a RestApi, a SessionRepository, a
 * UserSettingsRepository and an AnalyticAggregator. Unlike in the car booking factory, the RestApi
 * provider comes first here, since each factory's parameter order follows its own target
 * constructor. Every path ends in the same four-argument constructor. get() reaches it through
 * provideInstance with providers, and newSmsSignInInteractor reaches it with objects that are
 * already resolved.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class SmsSignInInteractor_Factory implements Provider<SmsSignInInteractor> {
  /**
   * The field is named as a backend service but typed Provider<RestApi>, and it stays first in
   * every parameter list of this class.
   */
  private final Provider<RestApi> backendServiceProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public SmsSignInInteractor_Factory(Provider<RestApi> backendServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.backendServiceProvider = backendServiceProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public SmsSignInInteractor get() {
    return provideInstance(backendServiceProvider, sessionRepositoryProvider,
        userSettingsRepositoryProvider, analyticAggregatorProvider);
  }

  public static SmsSignInInteractor provideInstance(
      Provider<RestApi> backendServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // The providers are asked left to right on each call; any exception ends construction before
    // the interactor exists.
    return new SmsSignInInteractor(backendServiceProvider.get(), sessionRepositoryProvider.get(),
        userSettingsRepositoryProvider.get(), analyticAggregatorProvider.get());
  }

  public static SmsSignInInteractor_Factory create(
      Provider<RestApi> backendServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new SmsSignInInteractor_Factory(backendServiceProvider, sessionRepositoryProvider, userSettingsRepositoryProvider, analyticAggregatorProvider);
  }

  public static SmsSignInInteractor newSmsSignInInteractor(RestApi backendService,
      SessionRepository sessionRepository, UserSettingsRepository userSettingsRepository,
      AnalyticAggregator analyticAggregator) {
    return new SmsSignInInteractor(backendService, sessionRepository, userSettingsRepository, analyticAggregator);
  }
}
