/*
 * Builds ActivateVoucherUseCase objects from a RestApi and a SessionRepository. It holds Providers
 * for both rather than resolved objects. Each get() call asks both providers for a value and
 * passes the results to a new use case, so nothing is cached here.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;

public final class ActivateVoucherUseCase_Factory implements Provider<ActivateVoucherUseCase> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public ActivateVoucherUseCase_Factory(Provider<RestApi> restApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.restApiProvider = restApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public ActivateVoucherUseCase get() {
    // Delegates to the static path, so instance and static creation share one constructor call.
    return provideInstance(restApiProvider, sessionRepositoryProvider);
  }

  public static ActivateVoucherUseCase provideInstance(Provider<RestApi> restApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    // RestApi is fetched before SessionRepository, matching the constructor's parameter order;
    // each call yields a distinct use case.
    return new ActivateVoucherUseCase(restApiProvider.get(), sessionRepositoryProvider.get());
  }

  public static ActivateVoucherUseCase_Factory create(Provider<RestApi> restApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new ActivateVoucherUseCase_Factory(restApiProvider, sessionRepositoryProvider);
  }

  public static ActivateVoucherUseCase newActivateVoucherUseCase(RestApi restApi,
      SessionRepository sessionRepository) {
    return new ActivateVoucherUseCase(restApi, sessionRepository);
  }
}
