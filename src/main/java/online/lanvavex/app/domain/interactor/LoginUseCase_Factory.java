/*
 * Supplies LoginUseCase instances that pair a SessionRepository with a ValidateLoginInputUseCase.
 * The validator also comes from a provider, so building a login use case asks that provider for a
 * value each time.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.SessionRepository;

public final class LoginUseCase_Factory implements Provider<LoginUseCase> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<ValidateLoginInputUseCase> validateLoginInputUseCaseProvider;

  public LoginUseCase_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ValidateLoginInputUseCase> validateLoginInputUseCaseProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.validateLoginInputUseCaseProvider = validateLoginInputUseCaseProvider;
  }

  @Override
  public LoginUseCase get() {
    return provideInstance(sessionRepositoryProvider, validateLoginInputUseCaseProvider);
  }

  public static LoginUseCase provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ValidateLoginInputUseCase> validateLoginInputUseCaseProvider) {
    // Both providers are queried on every call, so each LoginUseCase gets whatever objects the
    // providers return at that moment.
    return new LoginUseCase(sessionRepositoryProvider.get(), validateLoginInputUseCaseProvider.get());
  }

  public static LoginUseCase_Factory create(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ValidateLoginInputUseCase> validateLoginInputUseCaseProvider) {
    return new LoginUseCase_Factory(sessionRepositoryProvider, validateLoginInputUseCaseProvider);
  }

  public static LoginUseCase newLoginUseCase(SessionRepository sessionRepository,
      ValidateLoginInputUseCase validateLoginInputUseCase) {
    // Constructs directly for callers that already hold resolved dependencies; no providers are
    // involved.
    return new LoginUseCase(sessionRepository, validateLoginInputUseCase);
  }
}
