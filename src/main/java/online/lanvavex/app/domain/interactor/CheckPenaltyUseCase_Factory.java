/*
 * Supplies CheckPenaltyUseCase instances that each receive a SessionRepository taken from the
 * stored provider when get() runs. Both get() and the static provideInstance build a fresh use
 * case on each call. newCheckPenaltyUseCase does the same from a repository that is already
 * resolved.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.SessionRepository;

public final class CheckPenaltyUseCase_Factory implements Provider<CheckPenaltyUseCase> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  public CheckPenaltyUseCase_Factory(Provider<SessionRepository> sessionRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public CheckPenaltyUseCase get() {
    return provideInstance(sessionRepositoryProvider);
  }

  public static CheckPenaltyUseCase provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new CheckPenaltyUseCase(sessionRepositoryProvider.get());
  }

  public static CheckPenaltyUseCase_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new CheckPenaltyUseCase_Factory(sessionRepositoryProvider);
  }

  public static CheckPenaltyUseCase newCheckPenaltyUseCase(SessionRepository sessionRepository) {
    return new CheckPenaltyUseCase(sessionRepository);
  }
}
