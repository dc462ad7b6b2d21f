/*
 * Supplies CheckForAppUpdateUseCase instances from a ConfigRepository provider and creates a new
 * use case on every get(). Because it sits in the same package, it can reach the use case's
 * package-private constructor.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.ConfigRepository;

public final class CheckForAppUpdateUseCase_Factory implements Provider<CheckForAppUpdateUseCase> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  public CheckForAppUpdateUseCase_Factory(
      Provider<ConfigRepository> configRepositoryProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public CheckForAppUpdateUseCase get() {
    return provideInstance(configRepositoryProvider);
  }

  public static CheckForAppUpdateUseCase provideInstance(
      Provider<ConfigRepository> configRepositoryProvider) {
    // The repository is resolved when get() runs, not when the factory is built.
    return new CheckForAppUpdateUseCase(configRepositoryProvider.get());
  }

  public static CheckForAppUpdateUseCase_Factory create(
      Provider<ConfigRepository> configRepositoryProvider) {
    return new CheckForAppUpdateUseCase_Factory(configRepositoryProvider);
  }

  public static CheckForAppUpdateUseCase newCheckForAppUpdateUseCase(
      ConfigRepository configRepository) {
    return new CheckForAppUpdateUseCase(configRepository);
  }
}
