/*
 * Gives out a WebClient for each get() call by resolving a Context and passing it to
 * ApplicationModule.provideWebClient. The path runs from get() to provideInstance() to
 * proxyProvideWebClient(), and that last step refuses a null result.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.WebClient;

public final class ApplicationModule_ProvideWebClientFactory implements Provider {
    private final Provider<Context> contextProvider;
    private final ApplicationModule module;

    public ApplicationModule_ProvideWebClientFactory(ApplicationModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public WebClient get() {
        return provideInstance(this.module, this.contextProvider);
    }

    public static WebClient provideInstance(ApplicationModule module, Provider<Context> contextProvider) {
        // A fresh context is pulled from the provider each time, since this class stores no value.
        return proxyProvideWebClient(module, contextProvider.get());
    }

    public static ApplicationModule_ProvideWebClientFactory create(ApplicationModule module, Provider<Context> contextProvider) {
        return new ApplicationModule_ProvideWebClientFactory(module, contextProvider);
    }

    public static WebClient proxyProvideWebClient(ApplicationModule instance, Context context) {
        // A null from provideWebClient raises a NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideWebClient(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
