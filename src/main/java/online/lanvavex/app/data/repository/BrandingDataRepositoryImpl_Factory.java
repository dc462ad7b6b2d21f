/*
 * Supplies BrandingDataRepositoryImpl objects built from a RestApi and an AnalyticAggregator.
 * create stores two providers in a factory, and its get() passes them to provideInstance.
 * provideInstance calls each provider once and constructs a new repository, so every get() yields
 * a distinct repository object. newBrandingDataRepositoryImpl bypasses providers and takes
 * dependencies that are already built.
 */
package online.lanvavex.app.data.repository;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;

public final class BrandingDataRepositoryImpl_Factory implements Provider<BrandingDataRepositoryImpl> {
  private final Provider<RestApi> backendServiceProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public BrandingDataRepositoryImpl_Factory(Provider<RestApi> backendServiceProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.backendServiceProvider = backendServiceProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public BrandingDataRepositoryImpl get() {
    return provideInstance(backendServiceProvider, analyticAggregatorProvider);
  }

  /**
   * Static, so code holding providers can build an instance without first creating a factory. The
   * two get() calls run in argument order, backend service first.
   */
  public static BrandingDataRepositoryImpl provideInstance(Provider<RestApi> backendServiceProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new BrandingDataRepositoryImpl(
        backendServiceProvider.get(), analyticAggregatorProvider.get());
  }

  public static BrandingDataRepositoryImpl_Factory create(Provider<RestApi> backendServiceProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new BrandingDataRepositoryImpl_Factory(backendServiceProvider, analyticAggregatorProvider);
  }

  public static BrandingDataRepositoryImpl newBrandingDataRepositoryImpl(
      RestApi backendService, AnalyticAggregator analyticAggregator) {
    return new BrandingDataRepositoryImpl(backendService, analyticAggregator);
  }
}
