/*
 * Supplies a UserSettingsRepository per get() call by resolving a Context and passing it to
 * ApplicationModule.provideUserSettingsRepository. get() goes through provideInstance(), which
 * fetches the context, to proxyProvideUserSettingsRepository(), which calls the module and checks
 * for null. No repository is cached here, so identity across calls depends on the module.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class ApplicationModule_ProvideUserSettingsRepositoryFactory implements Provider {
    private final Provider<Context> contextProvider;
    private final ApplicationModule module;

    public ApplicationModule_ProvideUserSettingsRepositoryFactory(ApplicationModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public UserSettingsRepository get() {
        return provideInstance(this.module, this.contextProvider);
    }

    public static UserSettingsRepository provideInstance(ApplicationModule module, Provider<Context> contextProvider) {
        // The context provider is asked on each call; only the module and provider references
        // persist in the factory.
        return proxyProvideUserSettingsRepository(module, contextProvider.get());
    }

    public static ApplicationModule_ProvideUserSettingsRepositoryFactory create(ApplicationModule module, Provider<Context> contextProvider) {
        return new ApplicationModule_ProvideUserSettingsRepositoryFactory(module, contextProvider);
    }

    public static UserSettingsRepository proxyProvideUserSettingsRepository(ApplicationModule instance, Context context) {
        // Throws a NullPointerException with this message when the module returns null.
        return Preconditions.checkNotNull(instance.provideUserSettingsRepository(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
