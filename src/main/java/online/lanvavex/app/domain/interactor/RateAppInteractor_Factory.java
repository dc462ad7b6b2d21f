/*
 * Supplies RateAppInteractor instances that depend only on a UserSettingsRepository, fetched from
 * the stored provider each time get() runs. The static create() and newRateAppInteractor need no
 * factory instance: the first wraps a provider, and the second takes the repository directly.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class RateAppInteractor_Factory implements Provider<RateAppInteractor> {
  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public RateAppInteractor_Factory(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public RateAppInteractor get() {
    return provideInstance(userSettingsRepositoryProvider);
  }

  public static RateAppInteractor provideInstance(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // Nothing is cached, so two get() calls yield two distinct interactors.
    return new RateAppInteractor(userSettingsRepositoryProvider.get());
  }

  public static RateAppInteractor_Factory create(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new RateAppInteractor_Factory(userSettingsRepositoryProvider);
  }

  public static RateAppInteractor newRateAppInteractor(
      UserSettingsRepository userSettingsRepository) {
    return new RateAppInteractor(userSettingsRepository);
  }
}
