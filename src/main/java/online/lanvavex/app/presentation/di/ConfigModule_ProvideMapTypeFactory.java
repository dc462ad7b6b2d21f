/*
 * Produces the ConfigRepository.MapType value that ConfigModule.provideMapType picks for the
 * current Context. get() delegates to the static provideInstance, which resolves the Context and
 * calls the proxy method.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.ConfigRepository;

public final class ConfigModule_ProvideMapTypeFactory implements Provider {
  private final ConfigModule module;

  private final Provider<Context> contextProvider;

  public ConfigModule_ProvideMapTypeFactory(ConfigModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ConfigRepository.MapType get() {
    return provideInstance(module, contextProvider);
  }

  public static ConfigRepository.MapType provideInstance(ConfigModule module, Provider<Context> contextProvider) {
    return proxyProvideMapType(module, contextProvider.get());
  }

  public static ConfigModule_ProvideMapTypeFactory create(ConfigModule module, Provider<Context> contextProvider) {
    return new ConfigModule_ProvideMapTypeFactory(module, contextProvider);
  }

  /**
   * Any null returned by provideMapType stops here with NullPointerException, so a consumer of
   * this factory always receives a non-null MapType.
   */
  public static ConfigRepository.MapType proxyProvideMapType(ConfigModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideMapType(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
