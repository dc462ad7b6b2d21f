/*
 * Supplies LogoutUseCase instances wired with five collaborators: SessionRepository, RestApi,
 * UserSettingsRepository, BrandingDataRepository and PushService. The factory only holds
 * providers, and each get() resolves all five in that order before passing them positionally to a
 * new LogoutUseCase. The order in provideInstance, create and the constructor must therefore stay
 * aligned with the LogoutUseCase constructor. Because the five types are distinct, a mismatch
 * becomes a compile error rather than a silent swap.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class LogoutUseCase_Factory implements Provider<LogoutUseCase> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RestApi> restApiProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<PushService> pushServiceProvider;

  public LogoutUseCase_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> restApiProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<PushService> pushServiceProvider) {
    // These are plain assignments with no validation, so a null provider surfaces only when get()
    // runs.
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.restApiProvider = restApiProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.pushServiceProvider = pushServiceProvider;
  }

  @Override
  public LogoutUseCase get() {
    return provideInstance(sessionRepositoryProvider, restApiProvider,
        userSettingsRepositoryProvider, brandingDataRepositoryProvider, pushServiceProvider);
  }

  public static LogoutUseCase provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> restApiProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<PushService> pushServiceProvider) {
    // If any provider throws, the later providers are not queried and no use case is returned. For
    // example, a failing brandingDataRepositoryProvider leaves pushServiceProvider untouched.
    return new LogoutUseCase(sessionRepositoryProvider.get(), restApiProvider.get(),
        userSettingsRepositoryProvider.get(), brandingDataRepositoryProvider.get(),
        pushServiceProvider.get());
  }

  public static LogoutUseCase_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> restApiProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<PushService> pushServiceProvider) {
    return new LogoutUseCase_Factory(sessionRepositoryProvider, restApiProvider, userSettingsRepositoryProvider, brandingDataRepositoryProvider, pushServiceProvider);
  }

  /**
   * Bypasses providers entirely, for callers that already hold all five objects.
   */
  public static LogoutUseCase newLogoutUseCase(SessionRepository sessionRepository,
      RestApi restApi, UserSettingsRepository userSettingsRepository,
      BrandingDataRepository brandingDataRepository, PushService pushService) {
    return new LogoutUseCase(sessionRepository, restApi, userSettingsRepository, brandingDataRepository, pushService);
  }
}
