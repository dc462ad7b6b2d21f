/*
 * Builds RateSelectPresenter instances from providers of a RestApi, a BrandingDataRepository, a
 * LocationService and an Android Context. The constructor and create only store the providers.
 * get() passes them to provideInstance, which resolves all four and calls the presenter
 * constructor. newRateSelectPresenter constructs directly from dependencies already resolved.
 */
package online.lanvavex.app.presentation.presenter;

import android.content.Context;

import javax.inject.Provider;

import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;

public final class RateSelectPresenter_Factory
    implements Provider<RateSelectPresenter> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<LocationService> locationServiceProvider;

  /**
   * The Context is resolved like the other dependencies, once per get(), and handed to the
   * presenter as the provider returns it.
   */
  private final Provider<Context> contextProvider;

  public RateSelectPresenter_Factory(Provider<RestApi> restApiProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<LocationService> locationServiceProvider, Provider<Context> contextProvider) {
    this.restApiProvider = restApiProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * A new presenter is created on every call; nothing is cached.
   */
  @Override
  public RateSelectPresenter get() {
    return provideInstance(restApiProvider, brandingDataRepositoryProvider, locationServiceProvider,
        contextProvider);
  }

  public static RateSelectPresenter provideInstance(Provider<RestApi> restApiProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<LocationService> locationServiceProvider, Provider<Context> contextProvider) {
    // Resolution runs left to right: RestApi, branding data, location service, then Context. If
    // one provider throws, the later ones are not resolved and the presenter is not built.
    return new RateSelectPresenter(restApiProvider.get(), brandingDataRepositoryProvider.get(),
        locationServiceProvider.get(), contextProvider.get());
  }

  public static RateSelectPresenter_Factory create(Provider<RestApi> restApiProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<LocationService> locationServiceProvider, Provider<Context> contextProvider) {
    return new RateSelectPresenter_Factory(restApiProvider, brandingDataRepositoryProvider,
        locationServiceProvider, contextProvider);
  }

  /**
   * Takes resolved dependencies and performs no null checks on them.
   */
  public static RateSelectPresenter newRateSelectPresenter(RestApi restApi,
      BrandingDataRepository brandingDataRepository, LocationService locationService,
      Context context) {
    return new RateSelectPresenter(restApi, brandingDataRepository, locationService, context);
  }
}
