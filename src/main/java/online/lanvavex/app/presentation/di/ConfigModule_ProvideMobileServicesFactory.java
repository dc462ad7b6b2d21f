/*
 * Obtains a MobileServices object from ConfigModule.provideMobileServices, giving it the Context
 * resolved from the stored provider at call time. The instance get(), static provideInstance and
 * static proxy each add one step: hold the providers, resolve them, then call the module and check
 * the result.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.mobileservices.MobileServices;

public final class ConfigModule_ProvideMobileServicesFactory implements Provider {
  private final ConfigModule module;

  private final Provider<Context> contextProvider;

  public ConfigModule_ProvideMobileServicesFactory(ConfigModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MobileServices get() {
    return provideInstance(module, contextProvider);
  }

  /**
   * Nothing is cached here, so every get() asks the module for a MobileServices again.
   */
  public static MobileServices provideInstance(ConfigModule module, Provider<Context> contextProvider) {
    return proxyProvideMobileServices(module, contextProvider.get());
  }

  public static ConfigModule_ProvideMobileServicesFactory create(ConfigModule module, Provider<Context> contextProvider) {
    return new ConfigModule_ProvideMobileServicesFactory(module, contextProvider);
  }

  public static MobileServices proxyProvideMobileServices(ConfigModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideMobileServices(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
