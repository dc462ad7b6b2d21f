/*
 * Builds RefuelingPresenter instances from providers of a SessionRepository, a
 * BrandingDataRepository and a CarBookingInteractor. The constructor and create store the
 * providers unresolved. get() delegates to provideInstance, which resolves each one and calls the
 * presenter constructor. newRefuelingPresenter builds from dependencies that are already resolved,
 * and no presenter is cached between calls.
 */
package online.lanvavex.app.presentation.presenter;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.CarBookingInteractor;

public final class RefuelingPresenter_Factory
    implements Provider<RefuelingPresenter> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<CarBookingInteractor> carBookingInteractorProvider;

  /**
   * None of the providers is checked for null here; a null one fails with a NullPointerException
   * at the first get().
   */
  public RefuelingPresenter_Factory(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<CarBookingInteractor> carBookingInteractorProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.carBookingInteractorProvider = carBookingInteractorProvider;
  }

  @Override
  public RefuelingPresenter get() {
    return provideInstance(
        sessionRepositoryProvider,
        brandingDataRepositoryProvider,
        carBookingInteractorProvider);
  }

  public static RefuelingPresenter provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<CarBookingInteractor> carBookingInteractorProvider) {
    // Providers are resolved in parameter order, session first and car booking last; an exception
    // from one stops the rest, and no presenter is built.
    return new RefuelingPresenter(
        sessionRepositoryProvider.get(),
        brandingDataRepositoryProvider.get(),
        carBookingInteractorProvider.get());
  }

  public static RefuelingPresenter_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<CarBookingInteractor> carBookingInteractorProvider) {
    return new RefuelingPresenter_Factory(
        sessionRepositoryProvider,
        brandingDataRepositoryProvider,
        carBookingInteractorProvider);
  }

  /**
   * Skips the providers, so the caller must pass all three dependencies already built.
   */
  public static RefuelingPresenter newRefuelingPresenter(
      SessionRepository sessionRepository,
      BrandingDataRepository brandingDataRepository,
      CarBookingInteractor carBookingInteractor) {
    return new RefuelingPresenter(
        sessionRepository,
        brandingDataRepository,
        carBookingInteractor);
  }
}
