/*
 * Creates a MapService on each get() call from three resolved dependencies, a Context, a
 * NetworkExecutor and an AnalyticAggregator, passed to ApplicationModule.provideMapService. get()
 * forwards the stored module and providers to provideInstance(), which calls each provider, then
 * to proxyProvideMapService(), which invokes the module and checks for null. The argument order
 * must match across the constructor, create(), provideInstance() and the module method. Since all
 * three types differ, a mismatch fails to compile instead of swapping values.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.executor.NetworkExecutor;

public final class ApplicationModule_ProvideMapServiceFactory implements Provider {
    /**
     * Kept as a provider rather than a resolved value, so each get() may receive whatever
     * aggregator that provider supplies at that moment.
     */
    private final Provider<AnalyticAggregator> analyticAggregatorProvider;
    private final Provider<Context> contextProvider;
    private final ApplicationModule module;
    private final Provider<NetworkExecutor> networkExecutorProvider;

    public ApplicationModule_ProvideMapServiceFactory(ApplicationModule module, Provider<Context> contextProvider, Provider<NetworkExecutor> networkExecutorProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.networkExecutorProvider = networkExecutorProvider;
        this.analyticAggregatorProvider = analyticAggregatorProvider;
    }

    @Override
    public MapService get() {
        return provideInstance(this.module, this.contextProvider, this.networkExecutorProvider, this.analyticAggregatorProvider);
    }

    public static MapService provideInstance(ApplicationModule module, Provider<Context> contextProvider, Provider<NetworkExecutor> networkExecutorProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
        // Providers are queried left to right, context, then executor, then aggregator. If one
        // throws, the module method is never reached.
        return proxyProvideMapService(module, contextProvider.get(), networkExecutorProvider.get(), analyticAggregatorProvider.get());
    }

    public static ApplicationModule_ProvideMapServiceFactory create(ApplicationModule module, Provider<Context> contextProvider, Provider<NetworkExecutor> networkExecutorProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
        return new ApplicationModule_ProvideMapServiceFactory(module, contextProvider, networkExecutorProvider, analyticAggregatorProvider);
    }

    public static MapService proxyProvideMapService(ApplicationModule instance, Context context, NetworkExecutor networkExecutor, AnalyticAggregator analyticAggregator) {
        // Throws a NullPointerException with this message when provideMapService returns null, so
        // no caller of get() ever sees null.
        return Preconditions.checkNotNull(instance.provideMapService(context, networkExecutor, analyticAggregator), "Cannot return null from a non-@Nullable @Provides method");
    }
}
