/*
 * Obtains an ImageUtils for each get() call from ApplicationModule, given a Context fetched from
 * the stored provider. get() forwards to provideInstance(), which resolves the context and calls
 * proxyProvideImageUtils() to invoke the module and check for null.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.utils.ImageUtils;

public final class ApplicationModule_ProvideImageUtilsFactory implements Provider {
    private final Provider<Context> contextProvider;
    private final ApplicationModule module;

    public ApplicationModule_ProvideImageUtilsFactory(ApplicationModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ImageUtils get() {
        return provideInstance(this.module, this.contextProvider);
    }

    public static ImageUtils provideInstance(ApplicationModule module, Provider<Context> contextProvider) {
        // The context is resolved fresh on each call; the factory holds only the provider.
        return proxyProvideImageUtils(module, contextProvider.get());
    }

    public static ApplicationModule_ProvideImageUtilsFactory create(ApplicationModule module, Provider<Context> contextProvider) {
        return new ApplicationModule_ProvideImageUtilsFactory(module, contextProvider);
    }

    public static ImageUtils proxyProvideImageUtils(ApplicationModule instance, Context context) {
        // A null from provideImageUtils becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideImageUtils(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
