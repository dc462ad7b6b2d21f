/*
 * Supplies an AnalyticAggregator by asking the held ApplicationModule for one each time get() is
 * called, then rejecting a null result. The instance keeps only the module. The static create()
 * and provideInstance() let callers build the factory, or get a value without one.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;

public final class ApplicationModule_ProvideAnalyticAggregatorFactory implements Provider {
    private final ApplicationModule module;

    public ApplicationModule_ProvideAnalyticAggregatorFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public AnalyticAggregator get() {
        return provideInstance(this.module);
    }

    public static AnalyticAggregator provideInstance(ApplicationModule module) {
        return proxyProvideAnalyticAggregator(module);
    }

    public static ApplicationModule_ProvideAnalyticAggregatorFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvideAnalyticAggregatorFactory(module);
    }

    public static AnalyticAggregator proxyProvideAnalyticAggregator(ApplicationModule instance) {
        // If the module method returns null, Preconditions.checkNotNull throws a
        // NullPointerException with this message, so callers never receive null.
        return Preconditions.checkNotNull(instance.provideAnalyticAggregator(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
