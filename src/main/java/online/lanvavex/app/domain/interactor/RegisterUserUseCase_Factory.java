/*
 * Supplies RegisterUserUseCase instances that combine a SessionRepository, a RestApi and a
 * UserSettingsRepository. The constructor captures the three providers, and they are resolved only
 * inside provideInstance. As a result, creating the factory does not itself produce any repository
 * or API object. Every get() yields a new use case.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class RegisterUserUseCase_Factory implements Provider<RegisterUserUseCase> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * The field is named backendServiceProvider but typed Provider<RestApi>; it feeds the use case
   * constructor's second argument.
   */
  private final Provider<RestApi> backendServiceProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public RegisterUserUseCase_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.backendServiceProvider = backendServiceProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public RegisterUserUseCase get() {
    return provideInstance(sessionRepositoryProvider, backendServiceProvider,
        userSettingsRepositoryProvider);
  }

  public static RegisterUserUseCase provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // The resolution order is session, RestApi, then settings; an exception from one provider
    // stops the later ones from being queried.
    return new RegisterUserUseCase(sessionRepositoryProvider.get(), backendServiceProvider.get(),
        userSettingsRepositoryProvider.get());
  }

  public static RegisterUserUseCase_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new RegisterUserUseCase_Factory(sessionRepositoryProvider, backendServiceProvider, userSettingsRepositoryProvider);
  }

  public static RegisterUserUseCase newRegisterUserUseCase(SessionRepository sessionRepository,
      RestApi backendService, UserSettingsRepository userSettingsRepository) {
    return new RegisterUserUseCase(sessionRepository, backendService, userSettingsRepository);
  }
}
