/*
 * Builds a CarBluetoothController on each get() call by pulling a Context and a
 * UserSettingsRepository from their providers and handing both to ApplicationModule. Control runs
 * from get() to provideInstance(), which resolves the two dependencies, and then to
 * proxyProvideCarBluetoothController(), which calls the module and checks the result for null.
 * Nothing is cached here, so whether repeated calls share one controller depends on the module
 * method and the providers passed in.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class ApplicationModule_ProvideCarBluetoothControllerFactory implements Provider {
    private final Provider<Context> contextProvider;
    private final ApplicationModule module;
    private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

    public ApplicationModule_ProvideCarBluetoothControllerFactory(ApplicationModule module, Provider<Context> contextProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    }

    @Override
    public CarBluetoothController get() {
        return provideInstance(this.module, this.contextProvider, this.userSettingsRepositoryProvider);
    }

    public static CarBluetoothController provideInstance(ApplicationModule module, Provider<Context> contextProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
        // Both providers are queried on every call, context first and settings second, so any work
        // those providers do happens in that order.
        return proxyProvideCarBluetoothController(module, contextProvider.get(), userSettingsRepositoryProvider.get());
    }

    public static ApplicationModule_ProvideCarBluetoothControllerFactory create(ApplicationModule module, Provider<Context> contextProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
        return new ApplicationModule_ProvideCarBluetoothControllerFactory(module, contextProvider, userSettingsRepositoryProvider);
    }

    public static CarBluetoothController proxyProvideCarBluetoothController(ApplicationModule instance, Context context, UserSettingsRepository userSettingsRepository) {
        // A null from the module method raises a NullPointerException carrying this message
        // instead of being passed on.
        return Preconditions.checkNotNull(instance.provideCarBluetoothController(context, userSettingsRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
