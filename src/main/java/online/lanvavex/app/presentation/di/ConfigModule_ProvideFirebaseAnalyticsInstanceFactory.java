/*
 * Hands out a FirebaseAnalytics object by passing the Context from the stored provider to
 * ConfigModule.provideFirebaseAnalyticsInstance; get(), provideInstance and the proxy method form
 * a chain in which only the last step touches the module.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigModule_ProvideFirebaseAnalyticsInstanceFactory implements Provider {
  private final ConfigModule module;

  private final Provider<Context> contextProvider;

  public ConfigModule_ProvideFirebaseAnalyticsInstanceFactory(ConfigModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseAnalytics get() {
    return provideInstance(module, contextProvider);
  }

  /**
   * The Context provider is queried on every call; this class holds no FirebaseAnalytics of its
   * own.
   */
  public static FirebaseAnalytics provideInstance(ConfigModule module, Provider<Context> contextProvider) {
    return proxyProvideFirebaseAnalyticsInstance(module, contextProvider.get());
  }

  public static ConfigModule_ProvideFirebaseAnalyticsInstanceFactory create(ConfigModule module, Provider<Context> contextProvider) {
    return new ConfigModule_ProvideFirebaseAnalyticsInstanceFactory(module, contextProvider);
  }

  /**
   * A null from the module method is turned into a NullPointerException carrying the message
   * below.
   */
  public static FirebaseAnalytics proxyProvideFirebaseAnalyticsInstance(ConfigModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideFirebaseAnalyticsInstance(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
