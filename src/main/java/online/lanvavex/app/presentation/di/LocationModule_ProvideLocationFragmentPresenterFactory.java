/*
 * Resolution runs as a three-step chain: get() passes the stored module and provider to the static
 * provideInstance, which resolves the UserSettingsRepository and gives it to the static proxy
 * method, and only the proxy touches the module.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.location.LocationFragmentPresenter;

/**
 * Supplies a LocationFragmentPresenter through LocationModule.provideLocationFragmentPresenter,
 * which needs only the user settings repository. The module is called again on every get(), and
 * nothing is cached.
 */
public final class LocationModule_ProvideLocationFragmentPresenterFactory implements Provider {
  private final LocationModule module;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  /**
   * Neither argument is checked here; a null module or provider is first noticed as a
   * NullPointerException inside get().
   */
  public LocationModule_ProvideLocationFragmentPresenterFactory(LocationModule module, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.module = module;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public LocationFragmentPresenter get() {
    return provideInstance(module, userSettingsRepositoryProvider);
  }

  public static LocationFragmentPresenter provideInstance(LocationModule module, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return proxyProvideLocationFragmentPresenter(module, userSettingsRepositoryProvider.get());
  }

  public static LocationModule_ProvideLocationFragmentPresenterFactory create(LocationModule module, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new LocationModule_ProvideLocationFragmentPresenterFactory(module, userSettingsRepositoryProvider);
  }

  /**
   * Usable without a provider when the repository is already at hand; a null presenter from the
   * module leads to NullPointerException with this message rather than a null return.
   */
  public static LocationFragmentPresenter proxyProvideLocationFragmentPresenter(LocationModule instance, UserSettingsRepository userSettingsRepository) {
    return Preconditions.checkNotNull(instance.provideLocationFragmentPresenter(userSettingsRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
