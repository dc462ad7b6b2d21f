/*
 * Supplies CarBookingInteractor instances wired with a session repository, a RestApi, a
 * LocationService and a user settings repository. The four providers are stored at construction
 * and resolved only inside provideInstance, so the dependencies are looked up at each get() call,
 * not when the factory is built. create() and the constructor produce the same kind of factory.
 * newCarBookingInteractor skips providers entirely, for callers that already hold the four
 * objects.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class CarBookingInteractor_Factory implements Provider<CarBookingInteractor> {
  /**
   * The field names speak of session data and a backend service while the types are
   * SessionRepository and RestApi; the constructor's positional order, not the names, decides
   * where each value goes.
   */
  private final Provider<SessionRepository> sessionDataRepositoryProvider;

  private final Provider<RestApi> backendServiceProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public CarBookingInteractor_Factory(Provider<SessionRepository> sessionDataRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // There are no null checks here; a null provider is only noticed as a NullPointerException
    // when get() runs.
    this.sessionDataRepositoryProvider = sessionDataRepositoryProvider;
    this.backendServiceProvider = backendServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public CarBookingInteractor get() {
    return provideInstance(sessionDataRepositoryProvider, backendServiceProvider,
        locationServiceProvider, userSettingsRepositoryProvider);
  }

  public static CarBookingInteractor provideInstance(
      Provider<SessionRepository> sessionDataRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // Values are taken from the providers in the order session, RestApi, location, settings.
    // Swapping two providers of different types would not compile, but the order must match the
    // CarBookingInteractor constructor.
    return new CarBookingInteractor(sessionDataRepositoryProvider.get(),
        backendServiceProvider.get(), locationServiceProvider.get(),
        userSettingsRepositoryProvider.get());
  }

  public static CarBookingInteractor_Factory create(
      Provider<SessionRepository> sessionDataRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new CarBookingInteractor_Factory(sessionDataRepositoryProvider, backendServiceProvider,
        locationServiceProvider, userSettingsRepositoryProvider);
  }

  public static CarBookingInteractor newCarBookingInteractor(
      SessionRepository sessionDataRepository, RestApi backendService,
      LocationService locationService, UserSettingsRepository userSettingsRepository) {
    return new CarBookingInteractor(sessionDataRepository, backendService, locationService,
        userSettingsRepository);
  }
}
