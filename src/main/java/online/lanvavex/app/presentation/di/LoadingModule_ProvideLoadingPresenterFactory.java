/*
 * Supplies a LoadingPresenter by resolving nine dependencies from stored providers and passing
 * them to LoadingModule.provideLoadingPresenter. The constructor only saves the module and
 * providers; get() hands them to the static provideInstance, which calls get() on each provider
 * and passes the results to the static proxy method. The proxy invokes the module, whose method
 * builds a new presenter each time, and throws if the module returns null. Because the same chain
 * runs on every get(), each call yields a distinct presenter unless the caller keeps one.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.CheckForAppUpdateUseCase;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;
import online.lanvavex.app.presentation.presenter.LoadingPresenter;

public final class LoadingModule_ProvideLoadingPresenterFactory implements Provider {
  /**
   * The LoadingModule whose provideLoadingPresenter does the actual construction; that method is
   * package-private, so the call works only because both classes share this package.
   */
  private final LoadingModule module;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<CheckForAppUpdateUseCase> checkForAppUpdateUseCaseProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  private final Provider<CarBluetoothController> carBluetoothControllerProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<SmsSignInInteractor> smsSignInInteractorProvider;

  private final Provider<PushService> pushServiceProvider;

  /**
   * Stores references only; no provider is called and nothing is checked for null, so a missing
   * dependency surfaces as a NullPointerException at the first get().
   */
  public LoadingModule_ProvideLoadingPresenterFactory(LoadingModule module, Provider<ConfigRepository> configRepositoryProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<SessionRepository> sessionRepositoryProvider, Provider<CheckForAppUpdateUseCase> checkForAppUpdateUseCaseProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<CarBluetoothController> carBluetoothControllerProvider, Provider<BrandingDataRepository> brandingDataRepositoryProvider, Provider<SmsSignInInteractor> smsSignInInteractorProvider, Provider<PushService> pushServiceProvider) {
    this.module = module;
    this.configRepositoryProvider = configRepositoryProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.checkForAppUpdateUseCaseProvider = checkForAppUpdateUseCaseProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
    this.carBluetoothControllerProvider = carBluetoothControllerProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.smsSignInInteractorProvider = smsSignInInteractorProvider;
    this.pushServiceProvider = pushServiceProvider;
  }

  /**
   * Calling this twice yields two separate LoadingPresenter objects, since the module constructs a
   * new one each time.
   */
  @Override
  public LoadingPresenter get() {
    return provideInstance(module, configRepositoryProvider, userSettingsRepositoryProvider, sessionRepositoryProvider, checkForAppUpdateUseCaseProvider, analyticAggregatorProvider, carBluetoothControllerProvider, brandingDataRepositoryProvider, smsSignInInteractorProvider, pushServiceProvider);
  }

  /**
   * The providers are queried left to right in the order of the module method's parameters, from
   * the config repository to the push service; if one throws, the later ones are not reached and
   * no presenter is built.
   */
  public static LoadingPresenter provideInstance(LoadingModule module, Provider<ConfigRepository> configRepositoryProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<SessionRepository> sessionRepositoryProvider, Provider<CheckForAppUpdateUseCase> checkForAppUpdateUseCaseProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<CarBluetoothController> carBluetoothControllerProvider, Provider<BrandingDataRepository> brandingDataRepositoryProvider, Provider<SmsSignInInteractor> smsSignInInteractorProvider, Provider<PushService> pushServiceProvider) {
    return proxyProvideLoadingPresenter(module, configRepositoryProvider.get(), userSettingsRepositoryProvider.get(), sessionRepositoryProvider.get(), checkForAppUpdateUseCaseProvider.get(), analyticAggregatorProvider.get(), carBluetoothControllerProvider.get(), brandingDataRepositoryProvider.get(), smsSignInInteractorProvider.get(), pushServiceProvider.get());
  }

  /**
   * Static equivalent of the constructor with the same parameter order; it performs no validation
   * of its own.
   */
  public static LoadingModule_ProvideLoadingPresenterFactory create(LoadingModule module, Provider<ConfigRepository> configRepositoryProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<SessionRepository> sessionRepositoryProvider, Provider<CheckForAppUpdateUseCase> checkForAppUpdateUseCaseProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<CarBluetoothController> carBluetoothControllerProvider, Provider<BrandingDataRepository> brandingDataRepositoryProvider, Provider<SmsSignInInteractor> smsSignInInteractorProvider, Provider<PushService> pushServiceProvider) {
    return new LoadingModule_ProvideLoadingPresenterFactory(module, configRepositoryProvider, userSettingsRepositoryProvider, sessionRepositoryProvider, checkForAppUpdateUseCaseProvider, analyticAggregatorProvider, carBluetoothControllerProvider, brandingDataRepositoryProvider, smsSignInInteractorProvider, pushServiceProvider);
  }

  /**
   * Takes values that are already resolved, so a caller holding them can bypass the providers; a
   * null presenter from the module is turned into a NullPointerException with the message given.
   */
  public static LoadingPresenter proxyProvideLoadingPresenter(LoadingModule instance, ConfigRepository configRepository, UserSettingsRepository userSettingsRepository, SessionRepository sessionRepository, CheckForAppUpdateUseCase checkForAppUpdateUseCase, AnalyticAggregator aggregator, CarBluetoothController controller, BrandingDataRepository brandingDataRepository, SmsSignInInteractor interactor, PushService pushService) {
    return Preconditions.checkNotNull(instance.provideLoadingPresenter(configRepository, userSettingsRepository, sessionRepository, checkForAppUpdateUseCase, aggregator, controller, brandingDataRepository, interactor, pushService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
