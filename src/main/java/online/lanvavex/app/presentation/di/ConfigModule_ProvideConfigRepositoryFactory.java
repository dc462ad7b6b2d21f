/*
 * Supplies a ConfigRepository by calling ConfigModule.provideConfigRepository with an Android
 * Context, a NetworkConnectivityService and a UserSettingsRepository. The three providers are
 * stored at construction and only queried when get() runs, so building the factory touches no
 * dependency; get() forwards to provideInstance, which resolves them and passes the values to the
 * proxy method that rejects a null result.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class ConfigModule_ProvideConfigRepositoryFactory implements Provider {
  private final ConfigModule module;

  private final Provider<Context> contextProvider;

  private final Provider<NetworkConnectivityService> networkConnectivityServiceProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  /**
   * No argument is checked here; a null module or provider is only noticed as a
   * NullPointerException when get() first runs.
   */
  public ConfigModule_ProvideConfigRepositoryFactory(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.networkConnectivityServiceProvider = networkConnectivityServiceProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public ConfigRepository get() {
    return provideInstance(module, contextProvider, networkConnectivityServiceProvider, userSettingsRepositoryProvider);
  }

  public static ConfigRepository provideInstance(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // Dependencies are resolved in the order context, connectivity service, user settings, which
    // matches the parameter order of the module method.
    return proxyProvideConfigRepository(module, contextProvider.get(), networkConnectivityServiceProvider.get(), userSettingsRepositoryProvider.get());
  }

  public static ConfigModule_ProvideConfigRepositoryFactory create(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new ConfigModule_ProvideConfigRepositoryFactory(module, contextProvider, networkConnectivityServiceProvider, userSettingsRepositoryProvider);
  }

  public static ConfigRepository proxyProvideConfigRepository(ConfigModule instance, Context context, NetworkConnectivityService connectivityService, UserSettingsRepository userSettingsRepository) {
    // A null ConfigRepository from the module triggers NullPointerException with this message
    // rather than reaching callers.
    return Preconditions.checkNotNull(instance.provideConfigRepository(context, connectivityService, userSettingsRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
