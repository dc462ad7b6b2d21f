/*
 * Builds PersonalDataPresenterLK instances from six dependency providers: session, branding data,
 * config, change-password, analytics and logout. The constructor and create store the providers
 * without resolving them. get() hands them to provideInstance, which resolves each in turn and
 * calls the presenter constructor. newPersonalDataPresenterLK builds the same presenter from
 * dependencies already resolved. No instance is cached, so every get() returns a new presenter.
 */
package online.lanvavex.app.presentation.presenter;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.ChangePasswordInteractor;
import online.lanvavex.app.domain.interactor.LogoutUseCase;

public final class PersonalDataPresenterLK_Factory
    implements Provider<PersonalDataPresenterLK> {
  /**
   * Each dependency is kept as a Provider so that it is resolved only when a presenter is
   * requested, not when this factory is built.
   */
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<ChangePasswordInteractor> changePasswordInteractorProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  private final Provider<LogoutUseCase> logoutUseCaseProvider;

  /**
   * No argument is checked for null; a null provider surfaces as a NullPointerException on the
   * first get().
   */
  public PersonalDataPresenterLK_Factory(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ChangePasswordInteractor> changePasswordInteractorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.changePasswordInteractorProvider = changePasswordInteractorProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
    this.logoutUseCaseProvider = logoutUseCaseProvider;
  }

  /**
   * Delegates to the static path, so the instance route and the static route share one
   * construction sequence.
   */
  @Override
  public PersonalDataPresenterLK get() {
    return provideInstance(
        sessionRepositoryProvider,
        brandingDataRepositoryProvider,
        configRepositoryProvider,
        changePasswordInteractorProvider,
        analyticAggregatorProvider,
        logoutUseCaseProvider);
  }

  public static PersonalDataPresenterLK provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ChangePasswordInteractor> changePasswordInteractorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider) {
    // The six providers are resolved left to right in exactly the constructor's parameter order; a
    // provider that throws stops the sequence, leaving the later ones unresolved and no presenter
    // built.
    return new PersonalDataPresenterLK(
        sessionRepositoryProvider.get(),
        brandingDataRepositoryProvider.get(),
        configRepositoryProvider.get(),
        changePasswordInteractorProvider.get(),
        analyticAggregatorProvider.get(),
        logoutUseCaseProvider.get());
  }

  /**
   * Does nothing beyond calling the constructor with the same six providers in the same order.
   */
  public static PersonalDataPresenterLK_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ChangePasswordInteractor> changePasswordInteractorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider) {
    return new PersonalDataPresenterLK_Factory(
        sessionRepositoryProvider,
        brandingDataRepositoryProvider,
        configRepositoryProvider,
        changePasswordInteractorProvider,
        analyticAggregatorProvider,
        logoutUseCaseProvider);
  }

  /**
   * Takes already-resolved dependencies, so no provider is consulted; the caller must pass them in
   * the order of the parameter list.
   */
  public static PersonalDataPresenterLK newPersonalDataPresenterLK(
      SessionRepository sessionRepository,
      BrandingDataRepository brandingDataRepository,
      ConfigRepository configRepository,
      ChangePasswordInteractor changePasswordInteractor,
      AnalyticAggregator analyticAggregator,
      LogoutUseCase logoutUseCase) {
    return new PersonalDataPresenterLK(
        sessionRepository,
        brandingDataRepository,
        configRepository,
        changePasswordInteractor,
        analyticAggregator,
        logoutUseCase);
  }
}
