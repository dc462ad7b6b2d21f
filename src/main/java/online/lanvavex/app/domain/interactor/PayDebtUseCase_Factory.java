/*
 * Supplies PayDebtUseCase instances from a SessionRepository and a RestApi, resolving both
 * providers on each get(). Here the session repository comes first, the reverse of the
 * activate-voucher factory, because each factory's argument order follows its own use case's
 * constructor.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;

public final class PayDebtUseCase_Factory implements Provider<PayDebtUseCase> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RestApi> backendServiceProvider;

  public PayDebtUseCase_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.backendServiceProvider = backendServiceProvider;
  }

  @Override
  public PayDebtUseCase get() {
    return provideInstance(sessionRepositoryProvider, backendServiceProvider);
  }

  public static PayDebtUseCase provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider) {
    // Creates a new PayDebtUseCase on each call; nothing here caches one.
    return new PayDebtUseCase(sessionRepositoryProvider.get(), backendServiceProvider.get());
  }

  public static PayDebtUseCase_Factory create(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider) {
    return new PayDebtUseCase_Factory(sessionRepositoryProvider, backendServiceProvider);
  }

  public static PayDebtUseCase newPayDebtUseCase(SessionRepository sessionRepository,
      RestApi backendService) {
    return new PayDebtUseCase(sessionRepository, backendService);
  }
}
