/*
 * Supplies a ZonesRepository by resolving a RestApi and passing it to
 * SessionModule.provideZonesRepository. get() hands the stored module and provider to
 * provideInstance, which resolves the RestApi and calls the module through
 * proxyProvideZonesRepository.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.ZonesRepository;

public final class SessionModule_ProvideZonesRepositoryFactory
    implements Provider<ZonesRepository> {
  private final SessionModule module;

  private final Provider<RestApi> restApiProvider;

  public SessionModule_ProvideZonesRepositoryFactory(
      SessionModule module, Provider<RestApi> restApiProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public ZonesRepository get() {
    return provideInstance(module, restApiProvider);
  }

  public static ZonesRepository provideInstance(
      SessionModule module, Provider<RestApi> restApiProvider) {
    // The RestApi provider is resolved on every call, so each get() returns whatever that provider
    // and the module method produce at that moment.
    return proxyProvideZonesRepository(module, restApiProvider.get());
  }

  public static SessionModule_ProvideZonesRepositoryFactory create(
      SessionModule module, Provider<RestApi> restApiProvider) {
    return new SessionModule_ProvideZonesRepositoryFactory(module, restApiProvider);
  }

  public static ZonesRepository proxyProvideZonesRepository(
      SessionModule instance, RestApi restApi) {
    // A null from the module becomes a NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(instance.provideZonesRepository(restApi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
