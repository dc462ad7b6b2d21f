/*
 * Returns a NetworkExecutor by calling ApplicationModule.provideNetworkExecutor on each get(),
 * with no other dependencies, and rejects a null result. create() and provideInstance() offer the
 * same path without holding a factory instance.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.executor.NetworkExecutor;

public final class ApplicationModule_ProvideNetworkExecutorFactory implements Provider {
    private final ApplicationModule module;

    public ApplicationModule_ProvideNetworkExecutorFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public NetworkExecutor get() {
        return provideInstance(this.module);
    }

    public static NetworkExecutor provideInstance(ApplicationModule module) {
        return proxyProvideNetworkExecutor(module);
    }

    public static ApplicationModule_ProvideNetworkExecutorFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvideNetworkExecutorFactory(module);
    }

    public static NetworkExecutor proxyProvideNetworkExecutor(ApplicationModule instance) {
        // Preconditions.checkNotNull throws a NullPointerException with this message if the module
        // yields null.
        return Preconditions.checkNotNull(instance.provideNetworkExecutor(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
