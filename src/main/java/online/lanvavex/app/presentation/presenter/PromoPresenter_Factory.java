/*
 * Builds PromoPresenter instances from providers of a SessionRepository and a
 * BrandingDataRepository. The constructor and create only keep the two providers. get() passes
 * them to provideInstance, which resolves both and calls the presenter constructor.
 * newPromoPresenter builds from repositories that are already resolved.
 */
package online.lanvavex.app.presentation.presenter;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.SessionRepository;

public final class PromoPresenter_Factory
    implements Provider<PromoPresenter> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  public PromoPresenter_Factory(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
  }

  /**
   * Nothing is cached, so every call yields a new presenter.
   */
  @Override
  public PromoPresenter get() {
    return provideInstance(sessionRepositoryProvider, brandingDataRepositoryProvider);
  }

  public static PromoPresenter provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    // The session repository is resolved before the branding repository; if the first provider
    // throws, the second is never asked and no presenter is built.
    return new PromoPresenter(
        sessionRepositoryProvider.get(),
        brandingDataRepositoryProvider.get());
  }

  public static PromoPresenter_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    return new PromoPresenter_Factory(sessionRepositoryProvider, brandingDataRepositoryProvider);
  }

  public static PromoPresenter newPromoPresenter(
      SessionRepository sessionRepository,
      BrandingDataRepository brandingDataRepository) {
    return new PromoPresenter(sessionRepository, brandingDataRepository);
  }
}
