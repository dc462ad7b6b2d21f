/*
 * Yields a FeaturesManager on each get() call by resolving a Context from its provider and passing
 * it to ApplicationModule.provideFeaturesManager. The path runs from get() to provideInstance() to
 * proxyProvideFeaturesManager(), and the last step checks for null.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.FeaturesManager;

public final class ApplicationModule_ProvideFeaturesManagerFactory implements Provider {
    private final Provider<Context> contextProvider;
    private final ApplicationModule module;

    public ApplicationModule_ProvideFeaturesManagerFactory(ApplicationModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public FeaturesManager get() {
        return provideInstance(this.module, this.contextProvider);
    }

    public static FeaturesManager provideInstance(ApplicationModule module, Provider<Context> contextProvider) {
        // The context provider is asked again on every call, because this class caches no value.
        return proxyProvideFeaturesManager(module, contextProvider.get());
    }

    public static ApplicationModule_ProvideFeaturesManagerFactory create(ApplicationModule module, Provider<Context> contextProvider) {
        return new ApplicationModule_ProvideFeaturesManagerFactory(module, contextProvider);
    }

    public static FeaturesManager proxyProvideFeaturesManager(ApplicationModule instance, Context context) {
        // A null result throws a NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideFeaturesManager(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
