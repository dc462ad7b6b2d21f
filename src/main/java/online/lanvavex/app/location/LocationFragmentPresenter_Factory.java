/*
 * Builds LocationFragmentPresenter objects for dependency injection: create() wraps a provider of
 * UserSettingsRepository, and each get() asks that provider for a repository and passes it to a
 * new presenter. newLocationFragmentPresenter skips the provider when a repository is already at
 * hand.
 */
package online.lanvavex.app.location;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class LocationFragmentPresenter_Factory implements Provider<LocationFragmentPresenter> {
  /**
   * Asked once per get(); whether the same repository comes back each time depends on how the
   * provider is scoped.
   */
  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public LocationFragmentPresenter_Factory(Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public LocationFragmentPresenter get() {
    return provideInstance(userSettingsRepositoryProvider);
  }

  public static LocationFragmentPresenter provideInstance(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new LocationFragmentPresenter(userSettingsRepositoryProvider.get());
  }

  public static LocationFragmentPresenter_Factory create(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new LocationFragmentPresenter_Factory(userSettingsRepositoryProvider);
  }

  public static LocationFragmentPresenter newLocationFragmentPresenter(
      UserSettingsRepository userSettingsRepository) {
    return new LocationFragmentPresenter(userSettingsRepository);
  }
}
