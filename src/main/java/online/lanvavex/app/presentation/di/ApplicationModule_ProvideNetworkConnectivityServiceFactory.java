/*
 * Produces a NetworkConnectivityService for each get() call by resolving a Context and handing it
 * to ApplicationModule.provideNetworkConnectivityService. The call goes from get() to
 * provideInstance() to proxyProvideNetworkConnectivityService(), and the last step rejects null.
 * The factory caches nothing, so sharing between calls depends on the module method.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.NetworkConnectivityService;

public final class ApplicationModule_ProvideNetworkConnectivityServiceFactory implements Provider {
    private final Provider<Context> contextProvider;
    private final ApplicationModule module;

    public ApplicationModule_ProvideNetworkConnectivityServiceFactory(ApplicationModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public NetworkConnectivityService get() {
        return provideInstance(this.module, this.contextProvider);
    }

    public static NetworkConnectivityService provideInstance(ApplicationModule module, Provider<Context> contextProvider) {
        // The context is re-resolved on every call rather than captured once at construction.
        return proxyProvideNetworkConnectivityService(module, contextProvider.get());
    }

    public static ApplicationModule_ProvideNetworkConnectivityServiceFactory create(ApplicationModule module, Provider<Context> contextProvider) {
        return new ApplicationModule_ProvideNetworkConnectivityServiceFactory(module, contextProvider);
    }

    public static NetworkConnectivityService proxyProvideNetworkConnectivityService(ApplicationModule instance, Context context) {
        // A null from the module method becomes a NullPointerException carrying this message.
        return Preconditions.checkNotNull(instance.provideNetworkConnectivityService(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
