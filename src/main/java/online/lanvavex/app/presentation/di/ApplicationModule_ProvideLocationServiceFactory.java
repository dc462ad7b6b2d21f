/*
 * Hands out a LocationService per get() call by resolving a Context and passing it to
 * ApplicationModule.provideLocationService. The steps run from get() to provideInstance() to
 * proxyProvideLocationService(), and the last one refuses a null result. Nothing is stored between
 * calls.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.LocationService;

public final class ApplicationModule_ProvideLocationServiceFactory implements Provider {
    private final Provider<Context> contextProvider;
    private final ApplicationModule module;

    public ApplicationModule_ProvideLocationServiceFactory(ApplicationModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public LocationService get() {
        return provideInstance(this.module, this.contextProvider);
    }

    public static LocationService provideInstance(ApplicationModule module, Provider<Context> contextProvider) {
        // The context provider is consulted each time, so the factory itself keeps no state beyond
        // its two references.
        return proxyProvideLocationService(module, contextProvider.get());
    }

    public static ApplicationModule_ProvideLocationServiceFactory create(ApplicationModule module, Provider<Context> contextProvider) {
        return new ApplicationModule_ProvideLocationServiceFactory(module, contextProvider);
    }

    public static LocationService proxyProvideLocationService(ApplicationModule instance, Context context) {
        // Throws a NullPointerException with this message when the module returns null.
        return Preconditions.checkNotNull(instance.provideLocationService(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
